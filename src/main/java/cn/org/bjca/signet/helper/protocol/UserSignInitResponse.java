/*
 * Response to starting a signing: a signature data group ID, the algorithm policy, the signature
 * and data types, a memo, and the list of data entries to sign. AddSignDataJobResponse reuses it
 * unchanged.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.SignDataInfos;
import java.util.List;

/**
 * 用户签名初始化响应
 *
 */
public class UserSignInitResponse extends MSSPResponseBase {

    private String signDataGroupId;
    private String algoPolicy;
    private String signType;
    private String dataType;
    private String memo;
    /**
     * Null, not empty, when the server sends no entries.
     */
    private List<SignDataInfos> signDataInfos;

    public String getSignDataGroupId() {
        return signDataGroupId;
    }

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public String getSignType() {
        return signType;
    }

    public String getDataType() {
        return dataType;
    }

    public String getMemo() {
        return memo;
    }

    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }
}
