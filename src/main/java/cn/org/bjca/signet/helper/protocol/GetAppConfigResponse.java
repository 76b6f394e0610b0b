/*
 * Response carrying the remote app configuration as one string beside the inherited base response
 * fields.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 获取远程配置
 *
 */
public class GetAppConfigResponse extends MSSPResponseBase {

    private String appConfig;

    public String getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(String appConfig) {
        this.appConfig = appConfig;
    }

}
