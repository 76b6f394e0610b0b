// Stand-in for the client algorithm library's mediated RSA: d = d1 + d2, partial = EMSA-PKCS1-v1_5(DigestInfo(hash))^share mod n.
package cn.org.bjca.mssp.clientalg.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

public class ASymUtil {

	/** Client partial signature: EM(DigestInfo(hash))^clientSecret mod n; algo e.g. "SHA1withRSA", "SHA256withRSA". */
	public static byte[] semSign(String algo, byte[] clientSecret, byte[] publicKey, byte[] hash) throws Exception {
		BigInteger n = modulus(publicKey);
		int k = (n.bitLength() + 7) / 8;
		byte[] t = hash;
		if (hash.length != 35 && hash.length != 51) {
			t = Arrays.concatenate(Hex.decode(algo.toLowerCase(Locale.ROOT).startsWith("sha256")
					? "3031300d060960864801650304020105000420" : "3021300906052b0e03021a05000414"), hash);
		}
		byte[] em = new byte[k];
		Arrays.fill(em, (byte) 0xff);
		em[0] = 0;
		em[1] = 1;
		em[k - t.length - 1] = 0;
		System.arraycopy(t, 0, em, k - t.length, t.length);
		return BigIntegers.asUnsignedByteArray(k, new BigInteger(1, em).modPow(new BigInteger(1, clientSecret), n));
	}

	/** Full signature = client part * server part mod n. */
	public static byte[] combileRSASign(byte[] clientSign, byte[] serverSign, byte[] publicKey) throws Exception {
		BigInteger n = modulus(publicKey);
		return BigIntegers.asUnsignedByteArray((n.bitLength() + 7) / 8, new BigInteger(1, clientSign).multiply(new BigInteger(1, serverSign)).mod(n));
	}

	/** PKCS#10 from the DER CertificationRequestInfo and its SHA1withRSA signature. */
	public static byte[] packCertReq(byte[] tbs, byte[] signature) throws Exception {
		return new CertificationRequest(CertificationRequestInfo.getInstance(tbs),
				new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE), new DERBitString(signature)).getEncoded();
	}

	private static BigInteger modulus(byte[] publicKey) throws Exception {
		return ((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey))).getModulus();
	}
}
