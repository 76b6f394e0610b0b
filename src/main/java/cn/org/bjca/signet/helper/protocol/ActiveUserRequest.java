/*
 * Authenticated user activation request carrying the encPin4Back value and a map of certificate
 * parameters, which is sent as a JSON object.
 */
package cn.org.bjca.signet.helper.protocol;

import java.util.Map;

/**
 * 用户激活请求
 *
 */
public class ActiveUserRequest extends MSSPRequestAuthBase {

    private String encPin4Back;
    private Map<String, String> certParams;

    public void setEncPin4Back(String encPin4Back) {
        this.encPin4Back = encPin4Back;
    }

    public void setCertParams(Map<String, String> certParams) {
        this.certParams = certParams;
    }
}
