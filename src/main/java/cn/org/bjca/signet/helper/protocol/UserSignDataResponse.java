/*
 * Response carrying the server-side signature result as one string on top of the base response
 * fields.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 用户签名协议响应
 *
 */
public class UserSignDataResponse extends MSSPResponseBase {
    /**
     * 服务端签名结果
     */
    private String serverSignData;

    public String getServerSignData() {
        return serverSignData;
    }

    public void setServerSignData(String serverSignData) {
        this.serverSignData = serverSignData;
    }

}
