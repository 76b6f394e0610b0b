/*
 * Extends UserInfo with the file IDs of the ID card's front and back photos, as PrecheckRequest
 * carries them; the photo IDs can be set but not read here.
 */
package cn.org.bjca.signet.helper.bean;

/**
 * 用户身份信息（含证件照片文件ID）
 *
 */
public class UserInfoBean extends UserInfo {

    /** 证件正面照片文件ID */
    private String idCardPositivePicture;
    /** 证件反面照片文件ID */
    private String idCardNegtivePicture;

    public void setIdCardPositivePicture(String idCardPositivePicture) {
        this.idCardPositivePicture = idCardPositivePicture;
    }

    public void setIdCardNegtivePicture(String idCardNegtivePicture) {
        this.idCardNegtivePicture = idCardNegtivePicture;
    }
}
