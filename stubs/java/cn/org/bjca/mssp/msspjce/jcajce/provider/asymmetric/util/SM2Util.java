// Stand-in for the SDK's SM2 helper: the SM2 message digest e = SM3(Z_A || msg), user id 1234567812345678.
package cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.math.ec.ECPoint;

public class SM2Util {
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	private static final byte[] USER_ID = "1234567812345678".getBytes();

	public static byte[] SM3ForSignature(byte[] msg, ECPoint pub) throws Exception {
		ECPoint p = pub.normalize();
		ECPoint g = SM2.getG().normalize();
		SM3Digest d = new SM3Digest();
		d.update((byte) (USER_ID.length * 8 >> 8));
		d.update((byte) (USER_ID.length * 8));
		d.update(USER_ID, 0, USER_ID.length);
		for (byte[] b : new byte[][] { SM2.getCurve().getA().getEncoded(), SM2.getCurve().getB().getEncoded(),
				g.getAffineXCoord().getEncoded(), g.getAffineYCoord().getEncoded(),
				p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded() }) {
			d.update(b, 0, b.length);
		}
		byte[] e = new byte[32];
		d.doFinal(e, 0);
		d.update(e, 0, 32);
		d.update(msg, 0, msg.length);
		d.doFinal(e, 0);
		return e;
	}
}
