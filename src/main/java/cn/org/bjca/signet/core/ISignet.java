package cn.org.bjca.signet.core;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.helper.bean.DeviceInfo;

/**
 * Device-side key and property operations used by the signing flows.
 */
public interface ISignet {
    String GenerateP10(String msspID, String userPin, String CONTAINER)  throws SignetException;

    /**
     * Returns the client's g^k share for SM2 collaborative signing.
     */
    String calculateG(String userPin); //计算g^k （sm2）

    String clientSign(String msspID, String opuID, String signAlgo, String signDataJobID, String signDataArray, String userPin, String hashType)  throws SignetException;

    String generateClientKey(String CONTAINER, String keystr, String keyType, String algorithm)  throws SignetException;
    String generateRandom(int len);

    void setOnServerPush(String pushMsg); // 接收服务端推送消息
    void setOnSMSMsg(String smsMsg); // 接收短信信息
    void setOnResume(String msg); // 当应用正常显示时，设置此参数
    void setOnPause(String msg); // 当应用隐藏时，设置此参数

    DeviceInfo getDeviceInfo();

    /**
     * The key is a prefix plus an mssp ID, as in "RSA_SIGN_CERT" + msspID in SignDataUtil.
     */
    String getProperty(String opuID);
    void setProperty(String opuID, String bjcaCert);
}
