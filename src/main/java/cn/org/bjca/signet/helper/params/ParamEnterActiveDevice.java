/*
 * Read-only parameters for recovering an enterprise user: ORG, the person's name and ID number.
 */
package cn.org.bjca.signet.helper.params;

/**
 * 企业用户找回参数
 *
 */
public class ParamEnterActiveDevice {

    private String ORG;
    private String name;
    private String idCard;

    public String getORG() {
        return ORG;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }
}
