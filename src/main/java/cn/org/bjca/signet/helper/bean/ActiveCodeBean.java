/*
 * Carries an activation code's operation type and data; only the operation type can be read back
 * here.
 */
package cn.org.bjca.signet.helper.bean;

/**
 * 激活码
 *
 */
public class ActiveCodeBean {

    /** 操作类型 */
    private String operType;
    /** 激活码数据 */
    private String data;

    public String getOperType() {
        return operType;
    }
}
