/*
 * Result of registration by auth code: an access token of the kind MSSPRequestAuthBase carries,
 * the app policy, and the user's mobile, msspID and name.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 授权码注册响应
 *
 */
public class RegWithAuthCodeResponse extends MSSPResponseBase {

    private String accessToken;
    private String appPolicy;
    private String mobile;
    private String msspID;
    private String name;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppPolicy() {
        return appPolicy;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMsspID() {
        return msspID;
    }

    public String getName() {
        return name;
    }
}
