/*
 * Certificate request built on MSSPRequestAuthBase, carrying P10 data as a string-to-string map
 * that is stored and returned by reference.
 */
package cn.org.bjca.signet.helper.protocol;

import java.util.Map;

/**
 * 申请证书协议
 *
 */
public class UserReqCertRequest2 extends MSSPRequestAuthBase{
    /**
     * P10 数据
     */
    private Map<String, String> p10Map;

    public Map<String, String> getP10Map() {
        return p10Map;
    }

    public void setP10Map(Map<String, String> p10Map) {
        this.p10Map = p10Map;
    }
}
