/*
 * Device details (IMEI, IMSI, OS version, device name, Wi-Fi SSID, app version) that the precheck,
 * activation, registration and auto-login requests embed as their deviceInfo object. Gson writes
 * each private field under its declared name, so renaming a field changes the JSON key. Only the
 * IMEI can be read back here.
 */
package cn.org.bjca.signet.helper.bean;

/**
 * 设备信息
 *
 */
public class DeviceInfo {

    private String imei;
    private String imsi;
    private String osVersion;
    private String deviceName;
    private String wifiSSID;
    private String appVersion;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
