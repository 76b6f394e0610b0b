/*
 * Key state response: a state string, the remaining lock time and the remaining retry count. The
 * numeric fields stay 0 when the JSON omits them.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 获取密钥状态响应
 *
 */
public class GetKeyStateResponse extends MSSPResponseBase {

    /** PIN_ERROR、PIN_LOCKED等 */
    private String state;
    /** 冻结剩余秒数 */
    private long lockTime;
    /** 剩余重试次数 */
    private int times;

    public String getState() {
        return state;
    }

    public long getLockTime() {
        return lockTime;
    }

    public int getTimes() {
        return times;
    }
}
