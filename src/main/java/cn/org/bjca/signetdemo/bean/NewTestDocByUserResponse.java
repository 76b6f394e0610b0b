package cn.org.bjca.signetdemo.bean;

import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;

public class NewTestDocByUserResponse extends MSSPResponseBase {

	public NewTestDocByUserResponse() {
		super();
	}

    /**
     * The field is named result, while its accessors are named signDocuInfo.
     */
    private SignDocuInfo result;

	
	/**
	 * @return the signDocuInfo
	 */
	public SignDocuInfo getSignDocuInfo() {
		return result;
	}

	/**
	 * @param signDocuInfo the signDocuInfo to set
	 */
	public void setSignDocuInfo(SignDocuInfo result) {
		this.result = result;
	}
}
