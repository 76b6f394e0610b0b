/*
 * Authenticated request that sends a PIN to be verified.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * PIN码校验请求
 *
 */
public class PinVerifyRequest extends MSSPRequestAuthBase {

    private String pin;

    public void setPin(String pin) {
        this.pin = pin;
    }
}
