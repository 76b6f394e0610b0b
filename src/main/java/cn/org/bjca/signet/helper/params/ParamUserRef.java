/*
 * Carries a user-info change: the MSSP ID that identifies the user and the new name to assign,
 * both plain strings stored as given.
 */
package cn.org.bjca.signet.helper.params;

/**
 * 修改用户信息
 *
 */
public class ParamUserRef {
    /**
     * MSSP ID 编号，由SSP平台获得
     */
    private String msspID;

    /**
     * 用户新名字
     */
    private String name;

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
