/*
 * Read-only parameters for recovering a personal user: name and ID card number.
 */
package cn.org.bjca.signet.helper.params;

/**
 * 个人用户找回参数
 *
 */
public class ParamUserActiveDevice {

    private String name;
    private String idCardNumber;

    public String getName() {
        return name;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }
}
