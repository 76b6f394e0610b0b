/*
 * Authenticated upload of a liveness-detection image, sent as a string field.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 上传活体检测图片请求
 *
 */
public class UploadLiveImgRequest extends MSSPRequestAuthBase {

    private String image;

    public void setImage(String image) {
        this.image = image;
    }
}
