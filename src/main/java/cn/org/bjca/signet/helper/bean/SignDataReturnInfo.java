/*
 * Holds the outcome of one signing job in a Serializable holder: the job id, signature, business
 * id and certificate, all Strings that are null until set.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class SignDataReturnInfo implements Serializable {

    /**
     * Fixed at 1, so older serialized forms keep loading after fields change.
     */
    private static final long serialVersionUID = 1L;

    private String            signDataJobID;   //签名任务ID

    private String            signature;

    private String            businessId;

    private String            cert;

    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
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

    public String getCert() {
        return cert;
    }

    /**
     * Stores the certificate text as given; its format is not checked here.
     */
    public void setCert(String cert) {
        this.cert = cert;
    }
}
