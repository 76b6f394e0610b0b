/*
 * Holds one offline signing job's record: job id, algorithm, signing time, hash and signature, as
 * plain fields with accessors and no checks.
 */
package cn.org.bjca.signet.helper.bean;

public class OfflineSignDataInfos {

    private String signDataJobID;	//离线签名任务ID
    
    private String algoPolicy; //算法/签名方式

    /**
     * A boxed Long, so it is null until set, and assigning the getter's null result to a long
     * throws NullPointerException.
     */
    private Long signDate; //签名时间

    private String hash; //待签名哈希值

    private String signature; //签名值

    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public Long getSignDate() {
        return signDate;
    }

    public void setSignDate(Long signDate) {
        this.signDate = signDate;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        // Stores the signature text as given; nothing here checks that it matches the hash.
        this.signature = signature;
    }

}
