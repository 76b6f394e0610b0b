/*
 * Holds the RSA values used to build a P10 certificate request: the server public key, the server
 * signature over the to-be-signed request, the signature algorithm, and the to-be-signed request
 * part itself. All four are independent string properties with plain accessors. The class does no
 * decoding, so the Base64 and PEM formats named on the fields are whatever the caller stores.
 */
package cn.org.bjca.signet.helper.params;

/**
 * RSA证书返回实体
 *
 */
public class RSAP10ParamBean {

    /**
     * 服务端的公钥，Base64格式
     */
    private String rsaPubKey;


    /**
     * 服务器对tbsCertReq(PEM格式)的签名证书，Base64格式
     */
    private String rsaServerSign;


    /**
     * 令牌的签名算法
     */
    private String rsaSignAlg;

    /**
     * 生成 P10的标准格式部分
     */
    private String rsaTBSCertReq;

    public String getRsaTBSCertReq() {
        return rsaTBSCertReq;
    }

    public void setRsaTBSCertReq(String rsaTBSCertReq) {
        this.rsaTBSCertReq = rsaTBSCertReq;
    }

    /**
     * 服务端的公钥，Base64格式
     * @return
     */
    public String getRsaPubKey() {
        return rsaPubKey;
    }

    public String getRsaServerSign() {
        return rsaServerSign;
    }

    public void setRsaServerSign(String rsaServerSign) {
        this.rsaServerSign = rsaServerSign;
    }

    public String getRsaSignAlg() {
        return rsaSignAlg;
    }

    public void setRsaSignAlg(String rsaSignAlg) {
        this.rsaSignAlg = rsaSignAlg;
    }

    public void setRsaPubKey(String rsaPubKey) {
        this.rsaPubKey = rsaPubKey;
    }


}
