/*
 * Unauthenticated auto-login request. It identifies the user by msspID, the value that
 * registration by auth code returns, together with the app ID and device details.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.DeviceInfo;

/**
 * 用户自动登录请求
 *
 */
public class UserAutoLoginRequest extends MSSPRequestUnAuthBase {

    private String appId;
    private String msspID;
    private DeviceInfo deviceInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
