/*
 * Response describing one pending sign job: its ID, sender, algorithm policy, data type and data,
 * memo, sign type, UI type and details of the requesting app. Two fields have defaults, so a
 * response that never set them still reports CLEAR_DATA as the data type and AUTH as the sign
 * type. All other fields start null.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 查询并获取：待签名数据
 *
 */
public class UserGetSignDataResponse extends MSSPResponseBase {
    /**
     * 该次任务ID
     */
    private String signDataJobID;
    /**
     * 发送方名字
     */
    private String senderName;
    /**
     * 指定了此次签名操作所应用的算法策略
     */
    private String algoPolicy;
    /**
     * 此次签名操作数据的数据类型，CLEAR_DATA/HASH_DATA，见DataTypeConst
     */
    private String dataType = DataTypeConst.CLEAR_DATA;
    /**
     * 待签名数据原文
     */
    private String data;

    /**
     * 此次签名任务的用户授权介绍
     */
    private String memo;

    /**
     * 签名类型，签名SIGN/授权AUTH，见SignTypeConst
     */
    private String signType = SignTypeConst.AUTH;
    /**
     * 该应用配置的UI界面类型
     */
    private String uiType;

    /**
     * App ID编号，由SSP平台获得
     */
    private String appId;

    /**
     * 应用地址
     */
    private String appURL;

    /**
     * 应用Icon地址
     */
    private String appIconURL;

    /**
     * app名称
     */
    private String clientName;

    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    /**
     * Returns DataTypeConst.CLEAR_DATA if setDataType was never called; passing null to the setter
     * replaces that default with null.
     */
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * How to read this value depends on getDataType: CLEAR_DATA means plain data, HASH_DATA means
     * a hash, per DataTypeConst.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Returns SignTypeConst.AUTH unless set, so a job with no sign type reads as authorization
     * only, with no signature, per the field comment.
     */
    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Stored as given; neither URL field is checked for format.
     */
    public String getAppURL() {
        return appURL;
    }

    public void setAppURL(String appURL) {
        this.appURL = appURL;
    }

    public String getAppIconURL() {
        return appIconURL;
    }

    public void setAppIconURL(String appIconURL) {
        this.appIconURL = appIconURL;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
