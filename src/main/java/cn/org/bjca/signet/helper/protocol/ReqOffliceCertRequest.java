/*
 * Request for an offline certificate, linking a sign job ID with P10 data held as a
 * string-to-string map.
 */
package cn.org.bjca.signet.helper.protocol;

import java.util.Map;

/**
 * 用户请求离线证书申请（证书）
 *
 */
public class ReqOffliceCertRequest extends RequestBase{
    /**
     * 签名任务ID
     */
    private String signDataJobID;

    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }

    /**
     * P10 数据
     */
    private Map<String, String> p10Map;

    public Map<String, String> getP10Map() {
        return p10Map;
    }

    /**
     * Stores the caller's map reference, so later edits to that map change the request.
     */
    public void setP10Map(Map<String, String> p10Map) {
        this.p10Map = p10Map;
    }


}
