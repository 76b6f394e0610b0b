/*
 * Response holding the server signature information and the hash of the client's document
 * signature package, both as strings on top of the base response fields.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 获取签章服务信息响应
 *
 */
public class UserSignDocuHashResponse extends MSSPResponseBase{
    /**
     * 服务器签名信息
     */
    private String serverSignData;

    /**
     * 客户端文档签名包的哈希值
     */
    private String hash;

    public String getServerSignData() {
        return serverSignData;
    }

    public void setServerSignData(String serverSignData) {
        this.serverSignData = serverSignData;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
