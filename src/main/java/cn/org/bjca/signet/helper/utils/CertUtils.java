/*
 * Prepares client key material for certificate enrollment and signs data with keys held on the
 * device. genParamsWithPolicy picks a PIN according to the policy's algorithm and usage, has
 * Signet derive a client key, and stores base64 JSON of the result under the policy id in the
 * caller's map. genRSAP10 and genSM2P10 create a key pair, encrypt the private key through
 * encStorePriKey under a key derived from the login PIN, and return a base64 self-signed PKCS#10
 * request. genOfflineSign later recovers that key through decStorePriKey using the same alias and
 * PIN, so the two store helpers must share cipher, vector and key derivation.
 */
package cn.org.bjca.signet.helper.utils;

import android.content.Context;

import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.EncodeUtil;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.core.Signet;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.params.CertParamRSA;
import cn.org.bjca.signet.helper.params.CertParamSM2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CertUtils {
	//生成param
	 public static void genParamsWithPolicy (Context context,String userPIN, String loginPIN, String userAccount,
										Map<String,String> certParamsMap, CertPolicy certPolicy) {

		//生成登录用随机密钥
		Signet isign = new Signet (context);
		// The login random key is cached per account, so repeated calls for the same userAccount
		// reuse one value; a new one is only generated when the stored property is empty.
		String authRandomKey = isign.getProperty("TEMP_KEY_LOGIN_RANDOM"+userAccount);
		if(StringUtils.isEmpty(authRandomKey)) {
			// AUTH_KEY_LENGTH is held as a string and parsed here, so a non-numeric value throws
			// NumberFormatException before any key work starts.
			authRandomKey = isign.generateRandom(Integer.parseInt (ParamConst.AUTH_KEY_LENGTH));
			isign.setProperty("TEMP_KEY_LOGIN_RANDOM" + userAccount, authRandomKey);
		}

		// A policy whose algorithm is neither RSA nor SM2, or whose sign type is neither AUTH nor
		// SIGN, leaves the map untouched.
		if(certPolicy.getAlgoPolicy().equalsIgnoreCase("RSA")) {//RSA证书
			if(certPolicy.getSignType().equalsIgnoreCase("AUTH")) {//认证证书
				String encPin_login = "";//pin的编码
				String loginpin = "";
				// With USE_PIN the caller's login PIN protects the key, and with NO_PIN the cached
				// random key does; any other value leaves loginpin empty, and it is still passed
				// to generateClientKey.
				if(certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
					loginpin = loginPIN;
				}else if(certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
					loginpin = authRandomKey;
				}

				// The key name joins purpose, algorithm and account, e.g. account "u1" gives
				// "TEMP_KEY_LOGIN_RSAu1", so the AUTH and SIGN keys of one account stay apart.
				encPin_login = isign.generateClientKey("TEMP_KEY_LOGIN_RSA" + userAccount, userPIN,loginpin, "rsa");

				CertParamRSA bean = new CertParamRSA();
				bean.setEncPin(encPin_login);
				// The value is base64 of the bean's JSON, and an existing entry for the same
				// policy id is replaced.
				certParamsMap.put(certPolicy.getId(),
						StringUtils.base64Encode(JSONUtils.Object2JSON(bean).getBytes()));
			}else if(certPolicy.getSignType().equalsIgnoreCase("SIGN")) {//签名证书
				String encPin = "";
				String usepin = "";
				if(certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
					usepin = loginPIN;
				}else if(certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
					usepin = authRandomKey;
				}
				// Same steps as the AUTH branch, but under the SIGN key name, so the signing key
				// is kept apart from the login key.
				encPin = isign.generateClientKey("TEMP_KEY_SIGN_RSA" + userAccount, userPIN,usepin, "rsa");

				CertParamRSA bean = new CertParamRSA();
				bean.setEncPin(encPin);
				certParamsMap.put(certPolicy.getId(),StringUtils.base64Encode(JSONUtils.Object2JSON(bean).getBytes()));
			}
		}else if(certPolicy.getAlgoPolicy().equalsIgnoreCase("SM2")) {//SM2证书

			if(certPolicy.getSignType().equalsIgnoreCase("AUTH")) {//认证证书
				CertParamSM2 bean = new CertParamSM2();
				String loginpin = "";
				String sm2Parame_login = "";
				// Unlike the login random key, this random value is drawn fresh on every call and
				// not cached; calculateG turns it into the sm2Parame value that is sent along with
				// the public key.
				String p10LoginRandom = isign.generateRandom(32);//32位的随机数
				sm2Parame_login = isign.calculateG(p10LoginRandom);
				bean.setSm2Parame(sm2Parame_login);
				String sm2PubKey_login = "";
				if(certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
					loginpin = loginPIN;
				}else if(certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
					loginpin = authRandomKey;
				}
				// For SM2 the value returned by generateClientKey goes into the bean's public-key
				// field rather than an encrypted PIN field.
				sm2PubKey_login = isign.generateClientKey("TEMP_KEY_LOGIN_SM2" + userAccount, userPIN,loginpin, "sm2");
				bean.setSm2PubKey(sm2PubKey_login);
				certParamsMap.put(certPolicy.getId(),StringUtils.base64Encode(JSONUtils.Object2JSON(bean).getBytes()));
			}else if(certPolicy.getSignType().equalsIgnoreCase("SIGN")) {//签名证书
				CertParamSM2 bean = new CertParamSM2();

				String usepin = "";
				String sm2Parame = "";
				// A separate fresh random is drawn for the signing certificate, so its sm2Parame
				// differs from the one in the AUTH branch.
				String p10SignRandom = isign.generateRandom(32);//32位的随机数
				sm2Parame = isign.calculateG(p10SignRandom);
				bean.setSm2Parame(sm2Parame);
				String sm2PubKey = "";
				if(certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
					usepin = loginPIN;
				}else if(certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
					usepin = authRandomKey;
				}
				sm2PubKey = isign.generateClientKey("TEMP_KEY_SIGN_SM2" + userAccount, userPIN,usepin, "sm2");
				bean.setSm2PubKey(sm2PubKey);
				certParamsMap.put(certPolicy.getId(),StringUtils.base64Encode(JSONUtils.Object2JSON(bean).getBytes()));
			}
		}
	}

	 //生成RSAP10 自签
	public static String genRSAP10(Context context, String userDN, int keyLength, String priKeyAlias, String loginPIN) throws Exception {

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");

		// keyLength goes straight to the generator, so an unsupported size fails here and the
		// exception reaches the caller.
		kpg.initialize(keyLength);

		KeyPair kp = kpg.genKeyPair();
		PublicKey pub = kp.getPublic();
		PrivateKey pri = kp.getPrivate();

		// The encoded public key is parsed again as SubjectPublicKeyInfo so it can be placed in
		// the request body.
		SubjectPublicKeyInfo spi = new SubjectPublicKeyInfo(ASN1Sequence.getInstance(pub.getEncoded()));

//1 对私钥进行登录保护处理
		encStorePriKey(context, loginPIN, StringUtils.base64Encode(pri.getEncoded()), priKeyAlias);

		// Attributes are null, so the request carries only the subject name and the public key.
		CertificationRequestInfo cri = new CertificationRequestInfo(new X500Name(userDN), spi, null);

		// Only the DER encoding of the request info is signed, not the full request.
		byte[] tbs = cri.getEncoded();

		Signature s = Signature.getInstance("SHA1withRSA");//默认使用sha1

		s.initSign(pri);

		s.update(tbs);

		byte[] sd = s.sign();

		// The algorithm identifier must match the SHA1withRSA signature used above, or a verifier
		// will reject the request.
		CertificationRequest cr = new CertificationRequest(cri, new AlgorithmIdentifier(OIWObjectIdentifiers.sha1WithRSA), new DERBitString(sd));
		return EncodeUtil.base64Encode(cr.getEncoded());
	}

	//生成SM2P10
	public static String genSM2P10(Context context, String userDN, int keyLength, String priKeyAlias, String loginPIN) throws Exception {

		 // The SM2 key pair comes from the MSSP provider, and keyLength is passed to it unchanged.
		 KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", "MSSP");


		kpg.initialize(keyLength);

		KeyPair kp = kpg.genKeyPair();
		PublicKey pub = kp.getPublic();
		PrivateKey pri = kp.getPrivate();

//1 对私钥进行登录保护处理
		encStorePriKey(context, loginPIN, StringUtils.base64Encode(pri.getEncoded()), priKeyAlias);

		SubjectPublicKeyInfo spi = new SubjectPublicKeyInfo(ASN1Sequence.getInstance(pub.getEncoded()));

		CertificationRequestInfo cri = new CertificationRequestInfo(new X500Name(userDN), spi, null);

		byte[] tbs = cri.getEncoded();

		// No provider is named here, unlike for the key generator, so whichever installed provider
		// supplies "SM2" does the signing; the identifier below declares SM2 with SM3.
		Signature s = Signature.getInstance("SM2");

		s.initSign(pri);

		s.update(tbs);

		byte[] sd = s.sign();

		CertificationRequest cr = new CertificationRequest(cri, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3), new DERBitString(sd));
		return EncodeUtil.base64Encode(cr.getEncoded());
	}


	/**
	 * algo and hash are joined as hash+"with"+algo, e.g. SHA256 and RSA give "SHA256withRSA",
	 * which the MSSP provider must support. priKeyAlias and loginPIN must be the same values that
	 * were used when the P10 was generated, since the private key is decrypted from that store
	 * entry. sourceData is signed as UTF-8 bytes, and the signature is returned base64-encoded.
	 */
	public static String genOfflineSign(Context context, String sourceData, String algo, String hash, String signType, String loginPIN, String priKeyAlias) throws Exception {

		String algostr = hash + "with" + algo;
		KeyFactory keyFactory = KeyFactory.getInstance(algo, "MSSP");

		String priKeyCode = decStorePriKey(context,priKeyAlias,loginPIN);
		PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(StringUtils.base64Decode(priKeyCode)));

		Signature sign = Signature.getInstance(algostr,"MSSP");

		sign.initSign(privateKey);

		sign.update(sourceData.getBytes("utf-8"));

		byte[] sd = sign.sign();
		return StringUtils.base64Encode(sd);
	}

	/**
	 * An instance method, unlike the others. It only tests whether a non-empty value is stored
	 * under the name for that algorithm, usage and account. Any algoPolicy other than RSA is
	 * treated as SM2, and any usageType other than AUTH is treated as signing.
	 */
	public boolean hasOfflineCert(Context context, String userAccount, String algoPolicy, String usageType) {

		boolean result = false;
		if(algoPolicy.equalsIgnoreCase("RSA")) {//RSA证书
			if(usageType.equalsIgnoreCase("AUTH")) {
				if(!StringUtils.isEmpty(DeviceStore.getPlainInfo(context,"CERT_OFFLINE_LOGIN_RSA"+userAccount))) {
					result = true;
				}
			}else if(!StringUtils.isEmpty(DeviceStore.getPlainInfo(context,"CERT_OFFLINE_SIGN_RSA"+userAccount))) {
				result = true;
			}
		}else if(usageType.equalsIgnoreCase("AUTH")) {//SM2证书
			if(!StringUtils.isEmpty(DeviceStore.getPlainInfo(context,"CERT_OFFLINE_LOGIN_SM2"+userAccount))) {
				result = true;
			}
		}else if(!StringUtils.isEmpty(DeviceStore.getPlainInfo(context,"CERT_OFFLINE_SIGN_SM2"+userAccount))) {
			result = true;
		}
		return result;
	}

	/**
	 * The symmetric key is the first half of the SHA-256 of the base64-decoded login PIN; SHA-256
	 * gives 32 bytes, so symKey is 16 bytes, the SM4 key size. loginPIN must therefore be base64
	 * text. The encrypted key is stored base64-encoded under priKeyAlias.
	 */
	private static void encStorePriKey(Context context, String loginPIN, String priKeyCode, String priKeyAlias) {
		String SYMKEYALG = "SM4/CBC/PKCS5Padding";
		// This vector must stay identical to the one in decStorePriKey, or stored keys can no
		// longer be decrypted.
		byte[] initVector = {0x0f, 0x0e, 0x0d, 0x0c, 0x0b, 0x0a, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01, 0x00};
		// get symkey KEYHash
		byte[] pin = CipherUtil.hash("SHA256",StringUtils.base64Decode(loginPIN));
		byte[] symKey = new byte[pin.length / 2];
		System.arraycopy(pin, 0, symKey, 0, symKey.length);
		// crypto data
		Cipher c=null;
		try {
			c = Cipher.getInstance(SYMKEYALG, "MSSP");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SecretKey sk = new SecretKeySpec(symKey, SYMKEYALG);
		byte[] enData=null;
		try {
			c.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(initVector));
			enData = c.doFinal(StringUtils.base64Decode(priKeyCode));
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}

		// Encryption errors above are caught and printed rather than passed to the caller, so this
		// store call runs even when enData is still null.
		DeviceStore.setPlainInfo(context, priKeyAlias, StringUtils.base64Encode(enData));
	}

	/**
	 * Mirrors encStorePriKey with the same key derivation, algorithm and vector, and returns
	 * base64 of the decrypted PKCS#8 bytes that genOfflineSign rebuilds into a private key.
	 */
	private static String decStorePriKey(Context context, String priKeyAlias, String loginPIN) {
		String SYMKEYALG = "SM4/CBC/PKCS5Padding";
		byte[] initVector = {0x0f, 0x0e, 0x0d, 0x0c, 0x0b, 0x0a, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01, 0x00};
		// get symkey KEYHash
		byte[] pin = CipherUtil.hash ("SHA256", StringUtils.base64Decode (loginPIN));
		byte[] symKey = new byte[pin.length / 2];
		System.arraycopy(pin, 0, symKey, 0, symKey.length);

		String priKeyEncData = DeviceStore.getPlainInfo(context, priKeyAlias);

		byte[] deData;
		 try {
				Cipher c = null;
				try {
					c = Cipher.getInstance(SYMKEYALG, "MSSP");
				} catch (Exception e) {
					e.printStackTrace();
				}
				SecretKey sk = new SecretKeySpec(symKey, SYMKEYALG);
			    c.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(initVector));
			    deData = c.doFinal(StringUtils.base64Decode(priKeyEncData));
		     } catch (Exception e) {

		    	 // Any exception in decryption, such as one from a PIN that differs from the one
		    	 // used for storing, sets deData to null, and that null is then passed to
		    	 // base64Encode.
		    	 deData=null;
		 }
		return StringUtils.base64Encode (deData);
	}
}
