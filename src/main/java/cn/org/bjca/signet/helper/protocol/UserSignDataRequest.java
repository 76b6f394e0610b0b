/*
 * Request built on MSSPRequestAuthBase that asks the server to sign for one job. It carries the
 * job ID, the algorithm policy, the hash data and an encrypted sign parameter. Per the field
 * comments, the hash and the parameter are Base64 strings. The class neither encodes nor checks
 * them, so callers must supply them already encoded.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 传入后台加密签名数据，请签名操作服务对签名数据进行数字签名
 *
 */
public class UserSignDataRequest extends MSSPRequestAuthBase {
    /**
     * 签名任务ID
     */
    private String signDataJobID;

    /**
     * 指定此次签名操作所应用的算法策略
     */
    private String signAlgo;

    /**
     * 输入的Hash数据，Base64格式
     */
    private String hashData;

    /**
     * base64
     * 签名需要的参数（加密串）
     */
    private String signParame;

    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }

    public String getSignAlgo() {
        return signAlgo;
    }

    public void setSignAlgo(String signAlgo) {
        this.signAlgo = signAlgo;
    }

    public String getHashData() {
        return hashData;
    }

    public void setHashData(String hashData) {
        this.hashData = hashData;
    }

    public String getSignParame() {
        return signParame;
    }

    public void setSignParame(String signParame) {
        this.signParame = signParame;
    }
}
