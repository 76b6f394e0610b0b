/*
 * Carries one signing job's data in a Serializable holder: job id, data, signing parameters,
 * document name and URL, signature, business id, serial number, and an error code and message. All
 * fields are Strings with plain getters and setters, null until set, and nothing here checks or
 * links them.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class SignDataInfos implements Serializable {

    /**
     * Fixed at 1, so serialized forms still load after fields change, with new fields left null.
     */
    private static final long serialVersionUID = 1L;

    private String signDataJobID;    //签名任务ID


    private String data;

    private String signParame;

    private String docuName;

    private String docuUrl;

    private String signature;

    private String businessId;

    private String serialNum;

    private String errCode;

    /**
     * These error accessors sit before the errMsg field, which is declared further down; Java
     * allows a field to be declared after the methods that use it.
     */
    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    private String errMsg;
    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSignParame() {
        return signParame;
    }

    public void setSignParame(String signParame) {
        this.signParame = signParame;
    }

    public String getDocuName() {
        return docuName;
    }

    public void setDocuName(String docuName) {
        this.docuName = docuName;
    }

    public String getDocuUrl() {
        return docuUrl;
    }

    public void setDocuUrl(String docuUrl) {
        this.docuUrl = docuUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        // Stores the serial number as text, so leading zeros are kept as given.
        this.serialNum = serialNum;
    }
}
