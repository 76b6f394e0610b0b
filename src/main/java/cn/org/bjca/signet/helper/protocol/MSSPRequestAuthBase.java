/*
 * Base for requests that need an access token. The token is supplied through the constructor or
 * the setter, and is serialized next to the inherited version.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 有access_token请求基类
 *
 */
public class MSSPRequestAuthBase extends MSSPRequestBase {
    private String accessToken;

    public MSSPRequestAuthBase() {
        super();
    }

    public MSSPRequestAuthBase(String accessToken) {
        super();
        this.accessToken = accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
