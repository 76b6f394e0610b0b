// Stands in for the signing platform's key service and CA: two-party RSA/SM2 halves, OTP decryption, P10 checks, certificates.
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

class Crypto {
    static final Provider BC = new BouncyCastleProvider();
    static final SecureRandom RND = new SecureRandom();
    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    static final BigInteger N = SM2.getN();
    static final ECPoint G = SM2.getG();
    private static final byte[] SHA1_DI = HexFormat.of().parseHex("3021300906052b0e03021a05000414");
    private static final byte[] SHA256_DI = HexFormat.of().parseHex("3031300d060960864801650304020105000420");
    private static final X500Name CA_NAME = new X500Name("CN=Stand-in CA,C=CN");
    private static final KeyPair CA = rsa(2048);

    static PublicKey caKey() { return CA.getPublic(); }

    static KeyPair rsa(int bits) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(bits);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] b64d(String s) { return Base64.getMimeDecoder().decode(s == null ? "" : s); }
    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    static byte[] digest(String alg, byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance(alg, BC);
        for (byte[] p : parts) md.update(p);
        return md.digest();
    }

    /** SM4/CBC/PKCS5Padding, key = first 16 bytes of SHA-256(otp), zero IV (the client's encryptByOTP). */
    static byte[] otpDecrypt(String otp, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("SM4/CBC/PKCS5Padding", BC);
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest("SHA-256", otp.getBytes(StandardCharsets.UTF_8)), 16), "SM4"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }

    static byte[] i2osp(BigInteger v, int len) {
        byte[] b = v.toByteArray(), out = new byte[len];
        int n = Math.min(b.length, len);
        System.arraycopy(b, b.length - n, out, len - n, n);
        return out;
    }

    /** EMSA-PKCS1-v1_5 of the last 20 (SHA-1) or 32 (SHA-256) bytes of hash, as the client's semSign pads it. */
    static BigInteger emsa(boolean sha256, byte[] hash, BigInteger n) {
        byte[] di = sha256 ? SHA256_DI : SHA1_DI;
        int h = sha256 ? 32 : 20, k = (n.bitLength() + 7) / 8;
        byte[] em = new byte[k];
        Arrays.fill(em, 2, k - di.length - h - 1, (byte) 0xFF);
        em[1] = 1;
        System.arraycopy(di, 0, em, k - di.length - h, di.length);
        System.arraycopy(hash, hash.length - h, em, k - h, h);
        return new BigInteger(1, em);
    }

    static BigInteger scalar() { return new BigInteger(256, RND).mod(N.subtract(BigInteger.ONE)).add(BigInteger.ONE); }
    static byte[] s32(BigInteger v) { return i2osp(v.mod(N), 32); }
    static ECPoint point(byte[] enc) { return SM2.getCurve().decodePoint(enc).normalize(); }

    /** e = SM3(Z_A || msg), user id 1234567812345678. */
    static BigInteger sm2e(ECPoint p, byte[] msg) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SM3", BC);
        md.update(new byte[]{0, (byte) 0x80});
        md.update("1234567812345678".getBytes(StandardCharsets.US_ASCII));
        for (ECFieldElement f : new ECFieldElement[]{SM2.getCurve().getA(), SM2.getCurve().getB(), G.getAffineXCoord(), G.getAffineYCoord(), p.getAffineXCoord(), p.getAffineYCoord()})
            md.update(f.getEncoded());
        return new BigInteger(1, digest("SM3", md.digest(), msg));
    }

    static boolean sm2Verify(ECPoint p, BigInteger e, BigInteger r, BigInteger s) {
        BigInteger t = r.add(s).mod(N);
        if (r.signum() <= 0 || s.signum() <= 0 || r.compareTo(N) >= 0 || s.compareTo(N) >= 0 || t.signum() == 0) return false;
        ECPoint x = G.multiply(s).add(p.multiply(t)).normalize();
        return !x.isInfinity() && e.add(x.getAffineXCoord().toBigInteger()).mod(N).equals(r);
    }

    static byte[] der(BigInteger r, BigInteger s) throws Exception { return new DERSequence(new ASN1Integer[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded(); }
    static BigInteger[] rs(byte[] der) {
        ASN1Sequence q = ASN1Sequence.getInstance(der);
        return new BigInteger[]{ASN1Integer.getInstance(q.getObjectAt(0)).getValue(), ASN1Integer.getInstance(q.getObjectAt(1)).getValue()};
    }

    static SubjectPublicKeyInfo sm2Spki(ECPoint p) {
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), p.getEncoded(false));
    }

    static X500Name subject(String cn, String uid) {
        return new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN").addRDN(BCStyle.UID, uid).addRDN(BCStyle.CN, cn.replaceAll("[,=+;\"<>\\\\]", " ")).build();
    }

    /** DER CertificationRequestInfo the two parties sign together at activation. */
    static byte[] tbs(X500Name subject, SubjectPublicKeyInfo spki) throws Exception { return new CertificationRequestInfo(subject, spki, new DERSet()).getEncoded(); }

    /** Parses a base64 PKCS#10 and returns it only if its signature verifies under its own key. */
    static PKCS10CertificationRequest p10(String b64) throws Exception {
        PKCS10CertificationRequest r = new PKCS10CertificationRequest(b64d(b64));
        if (!r.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(r.getSubjectPublicKeyInfo())))
            throw new IllegalArgumentException("P10 signature invalid");
        return r;
    }

    static String issue(X500Name subject, SubjectPublicKeyInfo spki) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(CA_NAME, new BigInteger(63, RND), new Date(now - 86400000L),
                new Date(now + 2 * 365 * 86400000L), subject, spki);
        return b64(b.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(CA.getPrivate())).getEncoded());
    }
}
