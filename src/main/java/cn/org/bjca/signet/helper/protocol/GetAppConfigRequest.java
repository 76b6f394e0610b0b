/*
 * Unauthenticated request for the remote app configuration, identified by its app ID.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 获取远程配置请求
 *
 */
public class GetAppConfigRequest extends MSSPRequestUnAuthBase {

    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
