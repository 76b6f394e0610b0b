/*
 * Unauthenticated self-registration request pairing an app ID with a SelfRegUserInfo. The body
 * therefore holds the identity fields, the photo file IDs and a mobile number.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.SelfRegUserInfo;

/**
 * 用户自注册请求
 *
 */
public class SelfRegRequest extends MSSPRequestUnAuthBase {

    private String appId;
    private SelfRegUserInfo userInfo;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public SelfRegUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(SelfRegUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
