// Stand-in for the client algorithm library's byte-array helper.
package cn.org.bjca.mssp.clientalg.util;

import java.math.BigInteger;

public class ByteArrayUtil {

	/** Equal as unsigned numbers, so leading zero bytes do not count. */
	public static boolean equalValue(byte[] a, byte[] b) {
		return new BigInteger(1, a).equals(new BigInteger(1, b));
	}
}
