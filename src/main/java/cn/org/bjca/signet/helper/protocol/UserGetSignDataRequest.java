/*
 * Request built on MSSPRequestAuthBase that fetches the data to be signed for one sign job, named
 * by its job ID.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 请求签名信息 获取签名数据
 *
 */
public class UserGetSignDataRequest extends MSSPRequestAuthBase {

    /**
     * 签名任务ID
     */
    private String signDataJobID;

    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }

}
