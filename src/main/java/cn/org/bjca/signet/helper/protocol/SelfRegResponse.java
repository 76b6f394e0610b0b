/*
 * Response to self-registration, returning the user authorization code and the MSSP ID on top of
 * the base response fields, both stored exactly as received.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 自主注册响应实体
 *
 */
public class SelfRegResponse extends MSSPResponseBase {
    /**
     * 用户授权码
     *
     */
    private String authCode;
    /**
     * 用户ID
     */
    private String msspID;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }
}
