package cn.org.bjca.signetdemo.bean;

import cn.org.bjca.signet.helper.protocol.MSSPRequestAuthBase;

/**
 * Adds msspId and appId to the fields inherited from MSSPRequestAuthBase.
 */
public class NewTestDocByUserRequest extends MSSPRequestAuthBase {
	private String msspId;

	/**
	 * @return the msspId
	 */
	public String getMsspId() {
		return msspId;
	}

	/**
	 * @param msspId the msspId to set
	 */
	public void setMsspId(String msspId) {
		this.msspId = msspId;
	}
	
	
	
	private String appId;
	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public NewTestDocByUserRequest() {
		super();
	}
}
