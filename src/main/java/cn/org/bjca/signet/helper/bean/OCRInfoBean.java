/*
 * Adds four String fields, ocrRequestId, ocrCardNumber, ocrName and ocrPeriod, to what it inherits
 * from ResultEntity, each with a plain getter and setter and each null until set.
 */
package cn.org.bjca.signet.helper.bean;

import cn.org.bjca.signet.sdk.ResultEntity;

public class OCRInfoBean extends ResultEntity {
	private String ocrRequestId;

    private String ocrCardNumber;

    private String ocrName;

    private String ocrPeriod;

    public String getOcrPeriod() {
        return ocrPeriod;
    }

    public void setOcrPeriod(String ocrPeriod) {
        this.ocrPeriod = ocrPeriod;
    }

    public String getOcrName() {
        return ocrName;
    }

    public void setOcrName(String ocrName) {
        this.ocrName = ocrName;
    }

    public String getOcrCardNumber() {
        return ocrCardNumber;
    }

    public void setOcrCardNumber(String ocrCardNumber) {
        this.ocrCardNumber = ocrCardNumber;
    }

    public String getOcrRequestId() {
        return ocrRequestId;
    }

    /**
     * Nothing here ties the request id to the other three fields; each setter changes only its own
     * field.
     */
    public void setOcrRequestId(String ocrRequestId) {
        this.ocrRequestId = ocrRequestId;
    }
}
