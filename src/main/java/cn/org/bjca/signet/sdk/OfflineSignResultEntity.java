/*
 * Carries an offline single-sign result. MessageControler fills every field from the OFFLINE_*
 * extras plus the shared result code and message, then hands it to offlineSignCallBack. It does
 * not extend ResultEntity, so it has no requestCode.
 */
package cn.org.bjca.signet.sdk;

public class OfflineSignResultEntity {
    /**
     * Filled from the same resultCode extra as ResultEntity.status.
     */
    private String status;						/*状态码 S0000为成功 其他请参照文档*/

    private String msg; 						/*状态描述  */

    private String hashPolicy;                 /* Hash算法 */

    private String signCert;                   /* 签名证书 */

    private String text;                     /* 签名原文*/

    /**
     * Filled from OFFLINE_SIGNATURE; the accessors keep the spelling signatrue.
     */
    private String signatrue;                /* 签名值 */

    /**
     * Filled from the OFFLINE_HASH_DATA extra.
     */
    private String hash;                /* hash 值 */

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getHashPolicy() {
        return hashPolicy;
    }

    public void setHashPolicy(String hashPolicy) {
        this.hashPolicy = hashPolicy;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSignatrue() {
        return signatrue;
    }

    public void setSignatrue(String signatrue) {
        this.signatrue = signatrue;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
