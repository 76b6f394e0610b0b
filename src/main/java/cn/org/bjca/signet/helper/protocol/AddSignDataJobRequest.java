/*
 * Request built on MSSPRequestAuthBase that asks the signing service to create a sign job. It
 * carries the algorithm policy, the data type, the sign type, an optional memo and the list of
 * data items to sign. The dataType and signType values are plain strings meant to match
 * DataTypeConst and SignTypeConst, but no setter enforces that.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.SignDataInfos;

import java.util.List;

/**
 * 请求对签名服务进行数字签名
 *
 */
public class AddSignDataJobRequest extends MSSPRequestAuthBase{

    /**
     * 指定签名所需要的签名算法
     */
    private String algoPolicy;
    /**
     * 数据类型，见DataTypeConst
     */
    private String dataType;

    /**
     * 签名类型： 如果该字段为”SIGN”
     * 属于正常的签名过程。如果该字段为”AUTH”，表示仅仅对用户授权即可，不需要签名
     */
    private String signType;

    /**
     * 如果传入的字段有授权介绍（Memo）：则需要传入 否则直接为null
     */
    private String memo;

    /**
     * Base64 格式
     * 传入hash数据串或者原文
     */
    private List<SignDataInfos> signDataInfos;

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getMemo() {
        return memo;
    }

    /**
     * Null is a valid value: per the field comment, a memo is passed only when the job has an
     * authorization memo.
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Returns the held list reference, so a caller's edits to it change this request.
     */
    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }

    public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
        this.signDataInfos = signDataInfos;
    }
}
