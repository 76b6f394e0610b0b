// Stand-in for the client algorithm library's two-party SM2 (sm2p256v1, id 1234567812345678): d = (d1*d2)^-1 - 1, P1 = d1^-1*G.
package cn.org.bjca.mssp.clientalg.util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SecureRandom;

import cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util.SM2Util;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

public class SEMSM2Util {
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	private static final BigInteger N = SM2.getN();
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] sm3ForSM2(PublicKey pub, byte[] msg) throws Exception {
		return SM2Util.SM3ForSignature(msg, getPoint(pub));
	}

	/** k*G */
	public static byte[] calckG(byte[] k) {
		return SM2.getG().multiply(num(k)).normalize().getEncoded(false);
	}

	/** Client public share P1 = x^-1*G. */
	public static byte[] generateSM2PublicKeyPoint(byte[] x) {
		return SM2.getG().multiply(num(x).modInverse(N)).normalize().getEncoded(false);
	}

	/** Completes the server's (r, s2, s3): s = d1*k1*s2 + d1*s3 - r; DER(r, s). */
	public static byte[] clientSemSign(byte[] r, byte[] s2, byte[] s3, byte[] k1, byte[] d1) {
		BigInteger d = num(d1);
		BigInteger s = d.multiply(num(k1)).multiply(num(s2)).add(d.multiply(num(s3))).subtract(num(r)).mod(N);
		return der(num(r), s);
	}

	/** Client as second party over the server's Q = ks*G: {r, s2 = d1*k3, s3 = d1*(r + k2)}. */
	public static byte[][] semsign2(byte[] q, byte[] d1, byte[] e) throws Exception {
		BigInteger d = num(d1);
		BigInteger k2 = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), RANDOM);
		BigInteger k3 = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), RANDOM);
		ECPoint p = SM2.getCurve().decodePoint(q).multiply(k3).add(SM2.getG().multiply(k2)).normalize();
		BigInteger r = num(e).add(p.getAffineXCoord().toBigInteger()).mod(N);
		return new byte[][] { BigIntegers.asUnsignedByteArray(32, r), BigIntegers.asUnsignedByteArray(32, d.multiply(k3).mod(N)),
				BigIntegers.asUnsignedByteArray(32, d.multiply(r.add(k2)).mod(N)) };
	}

	/** PKCS#10 from the DER CertificationRequestInfo and its DER SM2 signature. */
	public static byte[] packCertReq(byte[] tbs, byte[] signature) throws Exception {
		return new CertificationRequest(CertificationRequestInfo.getInstance(tbs),
				new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3), new DERBitString(signature)).getEncoded();
	}

	public static ECPoint getPoint(PublicKey pub) {
		return SM2.getCurve().decodePoint(SubjectPublicKeyInfo.getInstance(pub.getEncoded()).getPublicKeyData().getBytes());
	}

	/** SM2 verification of a DER signature against a precomputed e. */
	public static boolean verify(PublicKey pub, byte[] sig, byte[] e) throws Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(sig);
		BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
		BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
		BigInteger t = r.add(s).mod(N);
		if (r.signum() <= 0 || r.compareTo(N) >= 0 || s.signum() <= 0 || s.compareTo(N) >= 0 || t.signum() == 0) {
			return false;
		}
		ECPoint x = SM2.getG().multiply(s).add(getPoint(pub).multiply(t)).normalize();
		return num(e).add(x.getAffineXCoord().toBigInteger()).mod(N).equals(r);
	}

	private static BigInteger num(byte[] b) {
		return new BigInteger(1, b).mod(N);
	}

	private static byte[] der(BigInteger r, BigInteger s) {
		try {
			return new DERSequence(new ASN1Integer[] { new ASN1Integer(r), new ASN1Integer(s) }).getEncoded();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
