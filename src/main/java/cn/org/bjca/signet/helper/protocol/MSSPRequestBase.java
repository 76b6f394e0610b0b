/*
 * Root request body holding the protocol version, which subclasses serialize along with their own
 * fields.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 请求基类
 *
 */
public class MSSPRequestBase {
    /** 协议版本 */
    private String version;

    public MSSPRequestBase() {
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
