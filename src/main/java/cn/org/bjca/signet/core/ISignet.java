/*
 * Declares the device-side operations of the signing engine: building a P10 request, the client
 * half of a signature, client key generation, random bytes and the SM2 g^k value. It also receives
 * push, SMS and app resume or pause notifications, and exposes device information and a string
 * key/value property store.
 */
package cn.org.bjca.signet.core;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.helper.bean.DeviceInfo;

public interface ISignet {
    String GenerateP10(String algo, String tbs, String signature)  throws SignetException;

    String calculateG(String data); //计算g^k （sm2）

    String clientSign(String keyId, String pin, String algo, String dataType, String data, String serverSignData, String param)  throws SignetException;

    String generateClientKey(String keyId, String otp, String pin, String keyType)  throws SignetException;
    String generateRandom(int len);

    void setOnServerPush(String pushMsg); // 接收服务端推送消息
    void setOnSMSMsg(String smsMsg); // 接收短信信息
    void setOnResume(String msg); // 当应用正常显示时，设置此参数
    void setOnPause(String msg); // 当应用隐藏时，设置此参数

    DeviceInfo getDeviceInfo();

    String getProperty(String key);
    void setProperty(String key, String value);
}
