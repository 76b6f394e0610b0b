/*
 * Request built on MSSPRequestAuthBase that completes a document signature, carrying the task ID
 * and the document signature package as raw bytes.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 用户请求签章服务信息
 *
 */
public class UserSignDocuFinishRequest extends MSSPRequestAuthBase {

    /**
     * 签名任务ID
     */
    private String taskID;

    /**
     * 文档签名包
     */
    private byte[] signData;

    public UserSignDocuFinishRequest() {
        super();
    }

    /**
     * The token goes straight to the parent constructor; this class keeps no copy of its own.
     */
    public UserSignDocuFinishRequest(String accessToken) {
        super(accessToken);
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public byte[] getSignData() {
        return signData;
    }

    /**
     * Keeps the array reference, not a copy.
     */
    public void setSignData(byte[] signData) {
        this.signData = signData;
    }

}
