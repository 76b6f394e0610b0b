/*
 * Holds one stored offline signature: algorithm code, signing certificate, hash algorithm, hash,
 * signature value and signing time, set and read through plain accessors.
 */
package cn.org.bjca.signet.helper.bean;

public class OfflineSignStoreBean {

    //签名算法：0表示SM2，1表示RSA
    private String algoPolicy;

    //签名证书值
    private String signCert;

    //哈希算法
    private String hashPolicy;

    //原文哈希值
    private String hash;

    //签名值
    private String signatrue;

    //签名时间，时间戳（精确到毫秒）
    private Long signDate;


    /**
     * A boxed Long, null until set; unboxing a null result into a long throws
     * NullPointerException.
     */
    public Long getSignDate() {
        return signDate;
    }

    public void setSignDate(Long signDate) {
        this.signDate = signDate;
    }

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getHashPolicy() {
        return hashPolicy;
    }

    public void setHashPolicy(String hashPolicy) {
        this.hashPolicy = hashPolicy;
    }

    /**
     * The field and accessors use the spelling "signatrue", so bean-style tools that go by
     * accessor names see the property under that spelling.
     */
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
