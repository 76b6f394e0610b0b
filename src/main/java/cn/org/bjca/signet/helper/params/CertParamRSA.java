/*
 * Carries one encrypted PIN string for RSA certificate use through a plain getter and setter.
 */
package cn.org.bjca.signet.helper.params;

/**
 * RSA 用户解锁密码密文
 *
 */
public class CertParamRSA {
    private String encPin;

    public String getEncPin() {
        return encPin;
    }

    public void setEncPin(String encPin) {
        this.encPin = encPin;
    }
}
