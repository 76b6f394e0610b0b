// Stand-in for the client algorithm library's encoding helper: base64 standard, padded, no wrap.
package cn.org.bjca.mssp.clientalg.util;

import java.math.BigInteger;
import java.util.Base64;

import org.bouncycastle.util.BigIntegers;

public class EncodeUtil {

	public static byte[] base64Decode(String data) {
		return Base64.getDecoder().decode(data);
	}

	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static BigInteger byteArray2BigInteger(byte[] data) {
		return new BigInteger(1, data);
	}

	public static byte[] bigInteger2ByteArray(BigInteger value, int len) {
		return BigIntegers.asUnsignedByteArray(len, value);
	}

	public static byte[] bigInteger2ByteArray(BigInteger value) {
		return BigIntegers.asUnsignedByteArray(value);
	}
}
