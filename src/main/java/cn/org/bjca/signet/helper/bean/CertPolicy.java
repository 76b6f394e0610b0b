/*
 * Holds one certificate policy: generation type, algorithm, key length, signing type, PIN-use
 * policy and an id, all set and read through plain accessors without checks.
 */
package cn.org.bjca.signet.helper.bean;

public class CertPolicy {
    private String certGenType;
    private String algoPolicy;
    /**
     * An int, so it reads 0 until set, while every String field here reads null until set.
     */
    private int keyLength;
    private String signType;
    private String usePINPolicy;

    private String id;

    public String getCertGenType() {
        return certGenType;
    }

    public void setCertGenType(String certGenType) {
        this.certGenType = certGenType;
    }

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getUsePINPolicy() {
        return usePINPolicy;
    }

    public void setUsePINPolicy(String usePINPolicy) {
        this.usePINPolicy = usePINPolicy;
    }

    public String getId() {
        return id;
    }

    /**
     * Stores the id as given; nothing here checks that it is unique among policies.
     */
    public void setId(String id) {
        this.id = id;
    }
}
