/*
 * Unauthenticated anonymous-user registration with the app ID, auth code and device details. User
 * info is a free-form string map, which Gson writes as a JSON object with those keys.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.DeviceInfo;
import java.util.Map;

/**
 * 匿名用户注册请求
 *
 */
public class RegWithUserAccountRequest extends MSSPRequestUnAuthBase {

    private String appId;
    private String authCode;
    private Map<String, String> userInfo;
    private DeviceInfo deviceInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setUserInfo(Map<String, String> userInfo) {
        this.userInfo = userInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
