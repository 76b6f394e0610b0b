/*
 * Encrypts and decrypts byte arrays with SM4 in CBC mode with PKCS5 padding through the MSSP
 * provider, keyed by the first 16 bytes of SHA-1 over device id, "#" and a persisted random. The
 * key lives in the static initSeed shared by all instances; Signet's constructor calls init, and
 * both cipher methods seed it themselves if it is still null. Failures return null instead of
 * throwing.
 */
package cn.org.bjca.signet.core;

import android.content.Context;

import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.mssp.msspjce.jce.provider.MSSPProvider;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.utils.StringUtils;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignetEncode {
	public final static String SPLIT = "#";
	public final static int RANDOM_LEN = 32;
	private static final String SYMKEYALG = "SM4";
	private static final String SYMALG = "SM4/CBC/PKCS5Padding";
	private Context context;
	/**
	 * Every encryption and decryption uses this same IV, so the same key and plaintext always give
	 * the same ciphertext.
	 */
	private static byte[] initVector = new byte[] { 0x0f, 0x0e, 0x0d, 0x0c, 0x0b, 0x0a, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01, 0x00 };
	private static byte[] initSeed;//设备标识 + # + 随机数 的SHA1摘要前16字节

	static {
		// Registered at class load so Cipher.getInstance(..., "MSSP") can find the provider.
		Security.addProvider(new MSSPProvider());
	}
	
	public SignetEncode(Context context) {
		this.context = context;
	}

	public static void init(String deviceID, String random) {
		// SHA-1 gives 20 bytes; only the first 16 are kept as the SM4 key, e.g. the digest of
		// "ID#R" for deviceID "ID" and random "R".
		byte[] seedHash = CipherUtil.hash("SHA1", (deviceID + SPLIT + random).getBytes());
		
		initSeed = new byte[16];
		System.arraycopy(seedHash, 0, initSeed, 0, 16);
	}

	public byte[] signetEncrypt(byte[] orgData) {
		
		// 密钥种子尚未初始化时先行初始化
		if(null == initSeed)
		{
			// Constructing Signet already runs init with the same persisted random, so the steps
			// below recompute the same seed.
			Signet signet = new Signet(context);
			String random = DeviceStore.getPlainInfo(context, "KEY_SEED_RANDOM");
			if (StringUtils.isEmpty(random)) {
				random = genRandom();
				DeviceStore.setPlainInfo(context, "KEY_SEED_RANDOM", random);
			}
			init(signet.getDeviceInfo().getImei(), random);
		}

		Cipher c = null;
		try {
			// If getInstance fails, c stays null and the init call below throws, which is caught
			// and ends in a null return.
			c = Cipher.getInstance(SYMALG, "MSSP");
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
			} catch (Exception e) {
				return null;
			}

		}

		try {
			SecretKey sk = new SecretKeySpec(initSeed, SYMKEYALG);
			c.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(initVector));
			// Any failure here, such as bad padding when the key does not match, is swallowed and
			// null is returned.
			return c.doFinal(orgData);
		} catch (Exception e1) {

		}
		return null;
	}
	
	public byte[] signetDecrypt(byte[] enData) {

		// 密钥种子尚未初始化时先行初始化
		if(null == initSeed)
		{
			Signet signet = new Signet(context);
			String random = DeviceStore.getPlainInfo(context, "KEY_SEED_RANDOM");
			if (StringUtils.isEmpty(random)) {
				random = genRandom();
				DeviceStore.setPlainInfo(context, "KEY_SEED_RANDOM", random);
			}
			init(signet.getDeviceInfo().getImei(), random);
		}
		
		Cipher c = null;
		try {
			c = Cipher.getInstance(SYMALG, "MSSP");
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
			} catch (Exception e) {
				return null;
			}

		}

		try {
			SecretKey sk = new SecretKeySpec(initSeed, SYMKEYALG);
			c.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(initVector));
			// Decryption fails into the same null return when the seed differs from the one used
			// to encrypt.
			return c.doFinal(enData);
		} catch (Exception e1) {
		

		}
		return null;
	}
	
	public static String genRandom(){
		// 32 random bytes, returned as a 44-character Base64 string.
		return StringUtils.base64Encode(SymKeyUtil.GenRandomKey(RANDOM_LEN));
	}
}
