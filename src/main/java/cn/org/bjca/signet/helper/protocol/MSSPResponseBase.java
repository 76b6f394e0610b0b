/*
 * Common response fields: an error code, where "0" means success, and an error message. Subclasses
 * add their payload fields.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 响应基类
 *
 */
public class MSSPResponseBase {
    /** 错误码，"0"为成功 */
    private String errCode;

    /** 错误信息 */
    private String errMsg;

    public MSSPResponseBase() {
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
