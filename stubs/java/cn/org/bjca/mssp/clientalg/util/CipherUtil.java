// Stand-in for the client algorithm library's digest helper (over BouncyCastle).
package cn.org.bjca.mssp.clientalg.util;

import java.security.MessageDigest;
import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CipherUtil {
	static final Provider BC = new BouncyCastleProvider();

	/** alg: "SHA1", "sha1", "SHA256", "SM3"... (BouncyCastle names, any case). */
	public static byte[] hash(String alg, byte[] data) {
		try {
			return MessageDigest.getInstance(alg, BC).digest(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
