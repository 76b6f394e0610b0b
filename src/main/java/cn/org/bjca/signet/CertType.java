/*
 * Certificate kinds to upload; the four specific names match ParamConst certificate key strings.
 */
package cn.org.bjca.signet;

public enum CertType {
	//上传证书的类型
	RSA_SIGN_CERT,
	RSA_LOGIN_CERT,
	SM2_SIGN_CERT,
	SM2_LOGIN_CERT,
	ALL_CERT;
}
