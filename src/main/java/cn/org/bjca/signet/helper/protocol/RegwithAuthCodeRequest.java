/*
 * Unauthenticated registration with an authorization code, carrying the app ID, auth code, user
 * type and device details. Unlike PrecheckRequest, it has no user identity fields.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.DeviceInfo;

/**
 * 授权码注册请求
 *
 */
public class RegwithAuthCodeRequest extends MSSPRequestUnAuthBase {

    private String appId;
    private String authCode;
    private String userType;
    private DeviceInfo deviceInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
