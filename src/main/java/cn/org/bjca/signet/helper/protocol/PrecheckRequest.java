/*
 * Unauthenticated registration precheck. It carries the app ID, auth code, user type, the user's
 * identity with ID photo file IDs, and device details. Only the auth code and the user type can be
 * read back.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.DeviceInfo;
import cn.org.bjca.signet.helper.bean.UserInfoBean;

/**
 * 注册预检请求
 *
 */
public class PrecheckRequest extends MSSPRequestUnAuthBase {

    private String appId;
    private String authCode;
    private String userType;
    private UserInfoBean userInfo;
    private DeviceInfo deviceInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
