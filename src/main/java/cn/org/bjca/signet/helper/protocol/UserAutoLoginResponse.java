/*
 * Response to automatic user login, giving the user name, signature image and access token
 * alongside the base response fields. All three are plain strings that stay null until set.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 用户自动登录响应
 *
 */
public class UserAutoLoginResponse extends MSSPResponseBase {
    private String userName;
    private String signImage;
    private String accessToken;


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSignImage() {
        return signImage;
    }

    public void setSignImage(String signImage) {
        this.signImage = signImage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


}
