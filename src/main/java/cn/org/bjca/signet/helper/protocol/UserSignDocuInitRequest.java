/*
 * Authenticated start of signing a document, sending an id and an image. There is no no-argument
 * constructor, so the access token must be supplied when the request is created.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 用户签署文档初始化请求
 *
 */
public class UserSignDocuInitRequest extends MSSPRequestAuthBase {

    private String id;
    private String image;

    public UserSignDocuInitRequest(String accessToken) {
        super(accessToken);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
