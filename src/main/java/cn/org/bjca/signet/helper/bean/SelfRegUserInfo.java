/*
 * Self-registration user info: inherits the name, ID and photo fields, and adds a mobile number.
 */
package cn.org.bjca.signet.helper.bean;

/**
 * 自注册用户信息
 *
 */
public class SelfRegUserInfo extends UserInfoBean {

    /** 手机号 */
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
