/*
 * Response to activating the runtime environment, adding an encrypted access token, the app
 * policy, an encrypted mobile number and the MSSP ID to the fields inherited from
 * MSSPResponseBase. Each value is stored and returned as received, with no decryption here.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 激活运行环境返回结果
 *
 */
public class ActiveDeviceResponse extends MSSPResponseBase {

    /**
     * 加密Access Token
     */
    private String accessToken;
    private String appPolicy;
    /**
     * 加密手机号
     */
    private String mobile;
    /**
     * Starts null until set; no accessor derives it from the other fields.
     */
    private String msspID;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAppPolicy() {
        return appPolicy;
    }

    public void setAppPolicy(String appPolicy) {
        this.appPolicy = appPolicy;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

}
