/*
 * Certificate request response mapping each policy ID to its issued certificate string.
 */
package cn.org.bjca.signet.helper.protocol;

import java.util.Map;

/**
 * 用户申请证书响应
 *
 */
public class UserReqCertResponse2 extends MSSPResponseBase {

    /** 策略ID与证书 */
    private Map<String, String> certs;

    public Map<String, String> getCerts() {
        return certs;
    }
}
