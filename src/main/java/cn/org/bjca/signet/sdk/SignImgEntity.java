/*
 * A ResultEntity plus an image code, built for RESQ_SET_SIGN_IMG results.
 */
package cn.org.bjca.signet.sdk;

public class SignImgEntity extends ResultEntity {
	private String imgCode;

	public String getImgCode() {
		return imgCode;
	}

	public void setImgCode(String imgCode) {
		this.imgCode = imgCode;
	}
	
}
