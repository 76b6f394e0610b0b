/*
 * Result of anonymous registration: access token, app policy, mobile, name and a userId. The
 * auth-code variant returns msspID here instead.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 匿名用户注册响应
 *
 */
public class RegWithUserAccountResponse extends MSSPResponseBase {

    private String accessToken;
    private String appPolicy;
    private String mobile;
    private String name;
    private String userId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppPolicy() {
        return appPolicy;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }
}
