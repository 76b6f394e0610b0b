/*
 * Response to the OTP verification call, carrying its result as a string-to-string map on top of
 * the inherited base response fields.
 */
package cn.org.bjca.signet.helper.protocol;

import java.util.Map;

/**
 * OTP验证接口响应
 *
 */
public class ActiveUserResponse extends MSSPResponseBase{
    private Map<String,String> userActiveResult;

    public Map<String, String> getUserActiveResult() {
        return userActiveResult;
    }

    public void setUserActiveResult(Map<String, String> userActiveResult) {
        this.userActiveResult = userActiveResult;
    }
}
