/*
 * Holds the app configuration as a single Base64 string of JSON; unlike the other responses it has
 * no base class.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 请求应用配置信息
 *
 */
public class ReqAppPolicyResponse {
    /**
     * 应用配置信息（Base64格式）（json格式）
     */
    private String appPolicy;

    public String getAppPolicy() {
        return appPolicy;
    }

    public void setAppPolicy(String appPolicy) {
        this.appPolicy = appPolicy;
    }
}
