/*
 * Response carrying the requested enterprise seal image as a string.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 获取企业印章图片响应
 *
 */
public class EnterPriseSealImageResponse extends MSSPResponseBase {

    private String image;

    public String getImage() {
        return image;
    }
}
