/*
 * Collects the user registration fields as plain string properties: name, mobile number, signature
 * image, MSSP ID, app ID and a fingerprint check flag. Every field starts as null and each setter
 * stores its argument unchanged. Any validation must therefore happen where the bean is filled or
 * read.
 */
package cn.org.bjca.signet.helper.params;

/**
 * 用户注册基础信息
 *
 */
public class ParamUserBaseInfo {
    /**
     * 用户姓名
     */
    private String userName;
    /**
     * 用户手机号
     */
    private String userMobile;
    /**
     * 用户签名图片
     */
    private String userSignImage;
    /**
     * MSSP ID编号，由SSP平台获得
     */
    private String msspID;
    /**
     * App ID编号
     * 应用标识(服务器为了标识应用)
     */
    private String appId;

    /**
     * 是否校验用户是否已经注册指紋0:不校验 1:重覆校验
     */
    private String checkFinger;

    public String getCheckFinger() {
        return checkFinger;
    }

    /**
     * The flag is a String, not a number or boolean, so callers pass the text "0" or "1" described
     * on the field; no other value is rejected here.
     */
    public void setCheckFinger(String checkFinger) {
        this.checkFinger = checkFinger;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserSignImage() {
        return userSignImage;
    }

    public void setUserSignImage(String userSignImage) {
        this.userSignImage = userSignImage;
    }

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

}
