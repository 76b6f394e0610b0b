/*
 * Precheck response that adds a single result string to the error code and message.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 注册预检响应
 *
 */
public class PrecheckResponse extends MSSPResponseBase {

    private String result;

    public String getResult() {
        return result;
    }
}
