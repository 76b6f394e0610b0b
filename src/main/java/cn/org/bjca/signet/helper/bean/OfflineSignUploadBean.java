/*
 * Authenticated upload of offline signing results. It inherits the access token and protocol
 * version, and adds the MSSP ID, the signing certificate and a list of signed-data entries.
 */
package cn.org.bjca.signet.helper.bean;

import cn.org.bjca.signet.helper.protocol.MSSPRequestAuthBase;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线签名结果上传请求
 *
 */
public class OfflineSignUploadBean extends MSSPRequestAuthBase {

    private String msspId;
    private String signCert;
    /**
     * Starts as an empty ArrayList and has no setter, so callers add entries to the list that
     * getSignDataInfos returns.
     */
    private List<OfflineSignDataInfos> signDataInfos = new ArrayList<OfflineSignDataInfos>();

    public void setMsspId(String msspId) {
        this.msspId = msspId;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public List<OfflineSignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }
}
