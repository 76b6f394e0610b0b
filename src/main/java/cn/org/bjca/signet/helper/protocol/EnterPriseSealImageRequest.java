/*
 * Authenticated request for one enterprise seal image, selected by its imageID.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 获取企业印章图片请求
 *
 */
public class EnterPriseSealImageRequest extends MSSPRequestAuthBase {

    private String imageID;

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }
}
