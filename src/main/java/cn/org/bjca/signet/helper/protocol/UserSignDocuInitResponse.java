/*
 * Response to document signing setup, giving the signature algorithm and the hash of the document
 * signature package, each as a plain string.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 获取签章服务信息响应
 *
 */
public class UserSignDocuInitResponse extends MSSPResponseBase {


    /**
     * 签名算法
     */
    private String signAlgo;

    /**
     * 文档签名包的哈希值
     */
    private String hash;

    public String getSignAlgo() {
        return signAlgo;
    }

    public void setSignAlgo(String signAlgo) {
        this.signAlgo = signAlgo;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }


}
