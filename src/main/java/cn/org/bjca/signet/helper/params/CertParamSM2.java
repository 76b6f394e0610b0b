/*
 * Carries two SM2 strings, a parameter and a public key, as plain properties with no checks or
 * conversion.
 */
package cn.org.bjca.signet.helper.params;

/**
 * SM2参数
 *
 */
public class CertParamSM2 {
    private String sm2Parame;
    private String sm2PubKey;

    /**
     * mec16
     * @return
     */
    public String getSm2PubKey() {
        // Returned exactly as set; nothing here checks the noted format.
        return sm2PubKey;
    }

    public void setSm2PubKey(String sm2PubKey) {
        this.sm2PubKey = sm2PubKey;
    }

    /**
     * base64
     * @return
     */
    public String getSm2Parame() {
        return sm2Parame;
    }

    public void setSm2Parame(String sm2Parame) {
        this.sm2Parame = sm2Parame;
    }
}
