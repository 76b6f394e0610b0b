/*
 * Holds OCR settings: the ocrRetryTime and policyExptime ints and a list of IdCardTypeInfo
 * entries, with no checks on any of them.
 */
package cn.org.bjca.signet.helper.bean;

import java.util.List;

public class OCRConfig {

    private int ocrRetryTime;
    private int policyExptime;
    /**
     * Null until set; the getter returns this same list, not a copy.
     */
    private List<IdCardTypeInfo> idcardType;

    public int getOcrRetryTime() {
        return ocrRetryTime;
    }

    public void setOcrRetryTime(int ocrRetryTime) {
        this.ocrRetryTime = ocrRetryTime;
    }

    public int getPolicyExptime() {
        return policyExptime;
    }

    public void setPolicyExptime(int policyExptime) {
        this.policyExptime = policyExptime;
    }

    public List<IdCardTypeInfo> getIdcardType() {
        return idcardType;
    }

    public void setIdcardType(List<IdCardTypeInfo> idcardType) {
        this.idcardType = idcardType;
    }
}
