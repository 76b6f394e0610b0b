package cn.org.bjca.signetdemo.bean;

import java.security.SecureRandom;

public class LoginRequestBean {

	private String accessToken;
	private String signtoken;
	private String hash;
	private String data;
	private String signature;
	private String cert;
	private String des;
	/**
	 * Defaults are keyType "SIGN" and operType "AUTH" until changed by the setters.
	 */
	private String keyType = "SIGN";
	private String operType="AUTH";
	/**
	 * Fills des with a random int from SecureRandom as a decimal string, which may be negative,
	 * e.g. "-12345".
	 */
	public LoginRequestBean() {
		super();
		SecureRandom r = new SecureRandom();
		int randomInt= r.nextInt();
		this.des="" + randomInt;
	}

	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @param accessToken
	 *            the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @return the signtoken
	 */
	public String getSigntoken() {
		return signtoken;
	}

	/**
	 * @param signtoken
	 *            the signtoken to set
	 */
	public void setSigntoken(String signtoken) {
		this.signtoken = signtoken;
	}

	/**
	 * @return the hash
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * @param hash
	 *            the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(String data) {
		this.data = data;
	}

	/**
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * @param signature
	 *            the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * @return the cert
	 */
	public String getCert() {
		return cert;
	}

	/**
	 * @param cert
	 *            the cert to set
	 */
	public void setCert(String cert) {
		this.cert = cert;
	}

	/**
	 * @return the des
	 */
	public String getDes() {
		return des;
	}

	/**
	 * @param des
	 *            the des to set
	 */
	public void setDes(String des) {
		this.des = des;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}
	
	
}
