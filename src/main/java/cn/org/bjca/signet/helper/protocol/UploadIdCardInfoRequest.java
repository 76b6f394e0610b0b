/*
 * Unauthenticated upload of ID card details: app ID, name, number, type and an image string.
 * Unlike the authenticated image uploads, it carries no access token.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 上传证件信息请求
 *
 */
public class UploadIdCardInfoRequest extends MSSPRequestUnAuthBase {

    private String appId;
    private String name;
    private String idCard;
    private String idCardType;
    private String image;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
