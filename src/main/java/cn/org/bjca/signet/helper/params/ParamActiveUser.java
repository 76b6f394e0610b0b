/*
 * Holds the inputs for a PIN reset or change: a one-time password and the PIN entered twice.
 */
package cn.org.bjca.signet.helper.params;

/**
 * 密码重置、修改密码
 *
 */
public class ParamActiveUser {

    private String otp; // OTP

    private String pinOne; // 第一次PIN码

    private String pinTwo; // 第二次PIN码

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getPinOne() {
        return pinOne;
    }

    /**
     * Nothing in this class compares pinOne with pinTwo; each is stored as given, so any match
     * check belongs to the caller.
     */
    public void setPinOne(String pinOne) {
        this.pinOne = pinOne;
    }

    public String getPinTwo() {
        return pinTwo;
    }

    public void setPinTwo(String pinTwo) {
        this.pinTwo = pinTwo;
    }

}
