/*
 * SM2 counterpart of the RSA P10 bean, holding the server public key, the server signature over
 * the to-be-signed request, and the to-be-signed request part, each as a plain string.
 */
package cn.org.bjca.signet.helper.params;

/**
 * SM2证书返回实体
 *
 */
public class SM2P10ParamBean {
    /**
     * SM2的服务端证书公钥
     */
    private String sm2ServerPubKey;

    /**
     * 服务器对tbsCertReq(PEM格式)的签名证书，Base64格式
     */
    private String sm2ServerSign;

    /**
     * 生成 P10的标准格式部分
     */
    private String sm2TBSCertReq;

    public String getSm2TBSCertReq() {
        return sm2TBSCertReq;
    }

    public void setSm2TBSCertReq(String sm2tbsCertReq) {
        // No this. is needed because the parameter differs in case from the field sm2TBSCertReq,
        // so it does not shadow it.
        sm2TBSCertReq = sm2tbsCertReq;
    }

    public String getSm2ServerPubKey() {
        return sm2ServerPubKey;
    }

    public void setSm2ServerPubKey(String sm2ServerPubKey) {
        this.sm2ServerPubKey = sm2ServerPubKey;
    }

    public String getSm2ServerSign() {
        return sm2ServerSign;
    }

    public void setSm2ServerSign(String sm2ServerSign) {
        this.sm2ServerSign = sm2ServerSign;
    }

}
