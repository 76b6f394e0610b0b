/*
 * Authenticated request for a signature position, sending an id and an image string.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 获取签章位置请求
 *
 */
public class LocationRequest extends MSSPRequestAuthBase {

    private String id;
    private String image;

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
