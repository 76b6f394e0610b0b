/*
 * Authenticated request that replaces the user's personal seal with the given image string.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 更新个人签章请求
 *
 */
public class UpdateUserSealRequest extends MSSPRequestAuthBase {

    private String image;

    public void setImage(String image) {
        this.image = image;
    }
}
