/*
 * Unauthenticated device activation request carrying the app ID, device details and user type,
 * plus a personal UserInfo and an enterprise EnterpriseInfo. Both of the last two can be read
 * back, so callers can check what was attached.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.DeviceInfo;
import cn.org.bjca.signet.helper.bean.EnterpriseInfo;
import cn.org.bjca.signet.helper.bean.UserInfo;

/**
 * 设备激活请求
 *
 */
public class ActiveDeviceRequest extends MSSPRequestUnAuthBase {

    private String appId;
    private DeviceInfo deviceInfo;
    private String userType;
    private UserInfo userInfo;
    /**
     * Gson omits null fields by default, so an unset userInfo or enterpriseInfo is absent from the
     * JSON rather than sent as null.
     */
    private EnterpriseInfo enterpriseInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public EnterpriseInfo getEnterpriseInfo() {
        return enterpriseInfo;
    }

    public void setEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        this.enterpriseInfo = enterpriseInfo;
    }
}
