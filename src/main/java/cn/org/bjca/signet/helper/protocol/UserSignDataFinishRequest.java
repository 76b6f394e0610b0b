/*
 * Request built on MSSPRequestAuthBase that completes a sign job by sending the job ID with the
 * signature result. Both are plain strings, and nothing here checks that either is set.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 用户完成签名协议
 *
 */
public class UserSignDataFinishRequest extends  MSSPRequestAuthBase{
    /**
     * 签名任务ID
     */
    private String signDataJobID;

    /**
     * 签名数据的签名结果
     */
    private String signature;

    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
