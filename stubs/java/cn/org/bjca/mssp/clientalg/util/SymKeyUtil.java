// Stand-in for the client algorithm library's symmetric helper (random keys, OTP encryption, PIN backup).
package cn.org.bjca.mssp.clientalg.util;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SymKeyUtil {

	public static byte[] GenRandomKey(int len) {
		byte[] key = new byte[len];
		new SecureRandom().nextBytes(key);
		return key;
	}

	// encryptByOTP(otp, data) = SM4/CBC/PKCS5Padding (BouncyCastle), key = first 16 bytes of SHA-256(otp), IV = 16 zero bytes.
	public static byte[] encryptByOTP(byte[] otp, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("SM4/CBC/PKCS5Padding", CipherUtil.BC);
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(CipherUtil.hash("SHA256", otp), 16), "SM4"), new IvParameterSpec(new byte[16]));
		return c.doFinal(data);
	}

	// encPin(pin) = base64 (standard alphabet, padded, no line breaks) of SM3(pin as UTF-8 bytes).
	public static String encPin(String pin) throws Exception {
		return EncodeUtil.base64Encode(CipherUtil.hash("SM3", pin.getBytes("UTF-8")));
	}
}
