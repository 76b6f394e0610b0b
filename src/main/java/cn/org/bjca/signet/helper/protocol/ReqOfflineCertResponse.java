/*
 * Offline certificate response mapping each policy ID to its certificate string; getCerts returns
 * null when the server sends no certs.
 */
package cn.org.bjca.signet.helper.protocol;

import java.util.Map;

/**
 * 离线证书申请响应
 *
 */
public class ReqOfflineCertResponse extends MSSPResponseBase {

    /** 策略ID与证书 */
    private Map<String, String> certs;

    public Map<String, String> getCerts() {
        return certs;
    }
}
