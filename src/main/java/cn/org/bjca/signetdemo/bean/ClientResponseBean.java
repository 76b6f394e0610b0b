/*
 * Adds signId to the inherited error fields; MainActivity passes it to the SDK login.
 */
package cn.org.bjca.signetdemo.bean;

import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;

/**
 * Demo服务器的响应：错误码及签名任务ID
 */
public class ClientResponseBean extends MSSPResponseBase {
	private String signId;

	public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}
}
