/*
 * Derives a client secret for split-key signing from the device identifier, a per-key random and
 * the user PIN, then wraps it under the one-time password to produce a Base64 key factor. Later
 * calls rebuild the same secret from the stored random to finish RSA or SM2 signatures that
 * combine with the server's partial signature, and to pack certificate requests. The constructor
 * must run before the secret-deriving calls: it creates the shared SignetEncode and seeds its
 * static key from the device identifier and a persisted "KEY_SEED_RANDOM". Per-key randoms and
 * other properties live in DeviceStore's cipher-info store.
 */
package cn.org.bjca.signet.core;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.org.bjca.mssp.clientalg.util.ASymUtil;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.SEMSM2Util;
import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.BJCASignetInfo.ErrorInfo;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.helper.bean.DeviceInfo;
import cn.org.bjca.signet.helper.utils.DeviceInfoUtils;
import cn.org.bjca.signet.helper.utils.FormatCheckUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

import java.util.Locale;

/**
 * 签名助手类
 * 
 */
@SuppressLint("TrulyRandom")
public class Signet implements ISignet {
	private Context context;
	/**
	 * Static, so all Signet instances share one SignetEncode, built by the first constructor that
	 * receives a context.
	 */
	private static SignetEncode encode;

	public Signet() {
	}

	public Signet(Context context) {
		this.context = context;
		if (encode == null) {
			encode = new SignetEncode(context);
		}

		// The seed random is generated once and persisted, so every later construction passes the
		// same value to SignetEncode.init and gets the same key.
		String random = DeviceStore.getPlainInfo(context, "KEY_SEED_RANDOM");
		if (StringUtils.isEmpty(random)) {
			random = SignetEncode.genRandom();
			DeviceStore.setPlainInfo(context, "KEY_SEED_RANDOM", random);
		}

		// The imei passed here is the device id with "SIGNET_SDK2.1" appended, as built by
		// getDeviceInfo.
		SignetEncode.init(getDeviceInfo().getImei(), random);

	}

	/**
	 * 生成客户端密钥因子
	 * 
	 * @param keyId
	 *            密钥标识
	 * @param otp
	 *            一次性密码
	 * @param pin
	 *            用户PIN
	 * @param keyType
	 *            密钥类型
	 * @throws SignetException
	 *             参数错误或加密失败时抛出
	 * @return BASE64格式的密钥因子
	 */
	@Override
	public String generateClientKey(String keyId, String otp, String pin, String keyType) throws SignetException {
		// Only otp is validated; pin and keyId must be non-null or getBytes/contains throw before
		// any error code is produced.
		if (!FormatCheckUtils.otpIsValid(otp)) {
			throw new SignetException(ErrorInfo.PARAM_ERROR, "generateClientKey Parame Error");
		}
		DeviceInfo devInfo = getDeviceInfo();

		byte[] devInfoArray = devInfo.getImei().getBytes();

		// generateRandom returns Base64, so decoding yields the raw 32 random bytes.
		byte[] randomArray = StringUtils.base64Decode(generateRandom(32));
		byte[] pinArray = pin.getBytes();

		// The random is stored under keyId before deriving, so regainClientSecret can rebuild the
		// identical secret later; calling again with the same keyId replaces the stored random.
		setProperty(keyId, StringUtils.base64Encode(randomArray));
		byte[] clientSecret = calcSecret(keyId, devInfoArray, randomArray, pinArray);

		byte[] clientSecretFactor = null;
		// The branch is chosen from substrings of keyId; the keyType argument is not consulted.
		if (keyId.contains("TEMP_KEY_LOGIN_RSA") || keyId.contains("TEMP_KEY_SIGN_RSA")) {
			clientSecretFactor = calcSecretFactor(otp, clientSecret);
		}
		// For SM2 ids calcSecret has already produced an SM2 point, and that point is passed
		// through generateSM2PublicKeyPoint once more before OTP encryption.
		if (keyId.contains("TEMP_KEY_LOGIN_SM2") || keyId.contains("TEMP_KEY_SIGN_SM2")) {
			clientSecretFactor = calcSecretFactor(otp, SEMSM2Util.generateSM2PublicKeyPoint(clientSecret));
		}
		return StringUtils.base64Encode(clientSecretFactor);
	}

	/**
	 * 计算客户端密钥
	 * 
	 * @param keyId
	 *            密钥标识
	 * @param devInfo
	 *            设备信息
	 * @param random
	 *            客户端随机数因子
	 * @param pin
	 *            PIN
	 * @return 客户端密钥
	 */
	private byte[] calcSecret(String keyId, byte[] devInfo, byte[] random, byte[] pin) {
		// Bytes are laid out as device id, then random, then PIN; for a 15-character device id
		// plus the 13-character suffix, 32 random bytes and a 6-digit PIN the buffer is 28 + 32 +
		// 6 = 66 bytes.
		byte[] secretArray = new byte[devInfo.length + random.length + pin.length];
		System.arraycopy(devInfo, 0, secretArray, 0, devInfo.length);
		System.arraycopy(random, 0, secretArray, devInfo.length, random.length);
		System.arraycopy(pin, 0, secretArray, devInfo.length + random.length, pin.length);

		byte[] secretHash;
		// Any keyId containing "rsa" in any case keeps the raw 20-byte SHA-1 digest; all other ids
		// turn that digest into an SM2 point.
		if (keyId.toLowerCase(Locale.getDefault()).contains("rsa")) {
			secretHash = CipherUtil.hash("sha1", secretArray);
		} else {
			secretHash = SEMSM2Util.generateSM2PublicKeyPoint(CipherUtil.hash("sha1", secretArray));
		}
		return secretHash;
	}

	/**
	 * 计算客户端密钥因子
	 * 
	 * @param otp
	 *            一次性密码
	 * @param secretHash
	 *            客户端密钥
	 * @return 客户端密钥因子
	 * @throws SignetException
	 *             签名助手异常类
	 */
	private byte[] calcSecretFactor(String otp, byte[] secretHash) throws SignetException {
		// Any failure in the OTP encryption becomes CLIENT_CIPHER_ERROR carrying only the original
		// message.
		try {
			return SymKeyUtil.encryptByOTP(otp.getBytes(), secretHash);
		} catch (Exception e) {
			throw new SignetException(ErrorInfo.CLIENT_CIPHER_ERROR, e.getMessage());
		}
	}

	/**
	 * 生成指定长度的随机数
	 * 
	 * @param length
	 *            长度
	 * @return 生成的BASE64格式的随机数
	 */
	@Override
	public String generateRandom(int length) {
		// length counts raw bytes before encoding; 32 bytes give a 44-character Base64 string.
		return StringUtils.base64Encode(SymKeyUtil.GenRandomKey(length));
	}

	/**
	 * 计算客户端密钥因子G
	 * 
	 * @param data
	 *            杂项数据，保留字段
	 * @return 客户端密钥因子G
	 */
	@Override
	public String calculateG(String data) {
		// data is ignored; each call draws fresh random bytes, so results differ between calls.
		byte[] randomArray = StringUtils.base64Decode(generateRandom(32));
		return StringUtils.base64Encode(SEMSM2Util.calckG(randomArray));
	}

	/**
	 * 计算客户端密钥
	 * 
	 * @param pin
	 *            用户PIN
	 * @param keyId
	 *            密钥标识
	 * @return 客户端密钥
	 * @throws SignetException
	 *             签名助手异常类
	 */
	public byte[] regainClientSecret(String pin, String keyId) throws SignetException {
		// Rebuilds the secret only if generateClientKey ran earlier for the same keyId on the same
		// device; a different PIN silently yields a different secret, as nothing here compares it.
		DeviceInfo devInfo = getDeviceInfo();

		String random = getProperty(keyId);

		byte[] devInfoArray = devInfo.getImei().getBytes();
		byte[] randomArray = StringUtils.base64Decode(random);
		byte[] pinArray = pin.getBytes();
		byte[] clientSecret = calcSecret(keyId, devInfoArray, randomArray, pinArray);

		return clientSecret;
	}

	/**
	 * SM2,RSA算法签名
	 * 
	 * @param keyid
	 *            密钥标识
	 * @param pin
	 *            用户PIN
	 * @param algo
	 *            算法
	 * @param dataType
	 *            数据类型
	 * @param data
	 *            待签数据
	 * @param serverSignData
	 *            服务端签名结果
	 * @param param
	 *            杂项数据，保留字段
	 * @return 签名结果
	 * @throws SignetException
	 *             签名助手异常类
	 */
	@Override
	public String clientSign(String keyid, String pin, String algo, String dataType, String data, String serverSignData, String param) throws SignetException {
		if (!FormatCheckUtils.dataTypeIsValid(dataType)) {
			throw new SignetException(ErrorInfo.PARAM_ERROR, "Parame Error");
		}

		byte[] dataHashArray;
		// "HASH" means data is already a Base64 digest used as is; any other valid type is decoded
		// and hashed with SHA-1 here.
		if (dataType.equalsIgnoreCase("HASH")) {
			dataHashArray = StringUtils.base64Decode(data);
		} else {
			dataHashArray = CipherUtil.hash("sha1", StringUtils.base64Decode(data));
		}

		byte[] fullSign;
		// algo is matched on "rsa" in any case; every other value takes the SM2 path.
		if (algo.toLowerCase(Locale.getDefault()).contains("rsa")) {
			byte[] clientSemSign;
			// Any exception in the RSA partial sign or the combine step becomes a generic
			// CLIENT_CIPHER_ERROR with the original message dropped.
			try {
				clientSemSign = ASymUtil.semSign(algo, regainClientSecret(pin, keyid), StringUtils.base64Decode(param), dataHashArray);
				fullSign = ASymUtil.combileRSASign(clientSemSign, StringUtils.base64Decode(serverSignData), StringUtils.base64Decode(param));
			} catch (Exception e) {
				throw new SignetException(ErrorInfo.CLIENT_CIPHER_ERROR, "Client Cipher Error");
			}
		} else {
			// Server data must be exactly three Base64 parts separated by ';': "A;B;C" passes,
			// "A;B" is rejected, and "A;B;" also gives two parts because split drops trailing
			// empty strings.
			String[] sm2ServSignParts = serverSignData.split(";");
			if (sm2ServSignParts.length != 3) {
				throw new SignetException(ErrorInfo.PARAM_ERROR, "Param Error");
			}

			byte[] sm2ServSignPart0 = StringUtils.base64Decode(sm2ServSignParts[0]);
			byte[] sm2ServSignPart1 = StringUtils.base64Decode(sm2ServSignParts[1]);
			byte[] sm2ServSignPart2 = StringUtils.base64Decode(sm2ServSignParts[2]);
			byte[] clientSecret = regainClientSecret(pin, keyid);
			fullSign = SEMSM2Util.clientSemSign(sm2ServSignPart0, sm2ServSignPart1, sm2ServSignPart2, clientSecret, StringUtils.base64Decode(param));
		}
		return StringUtils.base64Encode(fullSign);
	}

	/**
	 * 得到P10文件
	 * 
	 * @param algo
	 *            签名算法
	 * @param tbs
	 *            待签数据
	 * @param signature
	 *            签名结果
	 * @return p10文件
	 * @throws SignetException
	 *             签名助手异常类
	 */
	@Override
	public String GenerateP10(String algo, String tbs, String signature) throws SignetException {
		// After the keyTypeIsValid check, algo containing "rsa" uses the RSA packer and anything
		// else uses the SM2 packer.
		if (!FormatCheckUtils.keyTypeIsValid(algo)) {
			throw new SignetException(ErrorInfo.PARAM_ERROR, "Parame Error");
		}

		byte[] p10Array;
		if (algo.toLowerCase(Locale.getDefault()).contains("rsa")) {
			try {
				p10Array = ASymUtil.packCertReq(StringUtils.base64Decode(tbs), StringUtils.base64Decode(signature));
			} catch (Exception e) {
				throw new SignetException(ErrorInfo.CLIENT_CIPHER_ERROR, "Client Cipher Error");
			}
		} else {
			try {
				p10Array = SEMSM2Util.packCertReq(StringUtils.base64Decode(tbs), StringUtils.base64Decode(signature));
			} catch (Exception e) {
				throw new SignetException(ErrorInfo.CLIENT_CIPHER_ERROR, "Client Cipher Error");
			}
		}
		return StringUtils.base64Encode(p10Array);
	}

	/**
	 * 获取签名助手上下文环境中的属性
	 * 
	 * @param key
	 *            属性的键
	 * @return 属性的值
	 */
	@Override
	public String getProperty(String key) {
		// Same store that generateClientKey writes per-key randoms to, so setProperty with a keyId
		// replaces that key's random.
		return DeviceStore.getCipherInfo(context, key);

	}

	/**
	 * 设置签名助手上下文环境中的属性
	 * 
	 * @param key
	 *            属性的键
	 * @param value
	 *            属性的值
	 */
	@Override
	public void setProperty(String key, String value) {
		DeviceStore.setCipherInfo(context, key, value);
	}

	/**
	 * 预留的事件回调设置，当前未实现
	 * 
	 * @param callback
	 *            回调
	 */
	@Override
	public void setOnServerPush(String callback) {

	}

	@Override
	public void setOnSMSMsg(String callback) {

	}

	@Override
	public void setOnPause(String callback) {

	}

	@Override
	public void setOnResume(String callback) {

	}

	/**
	 * 获取设备基本信息
	 * 
	 * @return 设备基本信息
	 */
	@Override
	public DeviceInfo getDeviceInfo() {

		DeviceInfo devInfo = new DeviceInfo();
		// This value feeds every secret derivation and the SignetEncode seed, so changing the
		// device id or the suffix changes all derived keys.
		devInfo.setImei(DeviceInfoUtils.getDeviceId(context) + "SIGNET_SDK2.1");
		devInfo.setImsi(DeviceInfoUtils.getMobile(context));
		devInfo.setOsVersion(DeviceInfoUtils.getOSVersion());
		devInfo.setDeviceName(DeviceInfoUtils.getName());
		devInfo.setWifiSSID(DeviceInfoUtils.getWifiSSID(context));
		devInfo.setWifiSSID("");
		devInfo.setAppVersion("SIGNET_SDK2.1");
		return devInfo;
	}
}
