/*
 * Request to re-activate the runtime environment, bundling the app ID, the user's MSSP ID and the
 * device information. Unlike most requests here it extends no base class, so it carries only these
 * three fields.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.DeviceInfo;

/**
 * 激活运行环境协议
 *
 */
public class ReActiveRequest {
    /**
     * App ID编号，由SSP平台获得
     *
     * 应用标识(服务器为了标识应用)
     */
    private String appId;

    /**
     * 当前用户唯一编号
     */
    private String msspID;

    /**
     * 设备信息
     */
    private DeviceInfo deviceInfo;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
