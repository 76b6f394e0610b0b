/*
 * Read-only content of a scanned signing code: the operation type plus a signing job ID or
 * document ID.
 */
package cn.org.bjca.signet.helper.bean;

/**
 * 扫码签名内容
 *
 */
public class ScanSignCodeBean {

    /** SignData或SignDocu */
    private String operType;
    /** 签名任务ID或文档ID */
    private String data;

    public String getOperType() {
        return operType;
    }

    public String getData() {
        return data;
    }
}
