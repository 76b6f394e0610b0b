/*
 * Request built on MSSPRequestAuthBase that starts signing for a sign group, named only by its
 * group task ID.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 用户签名初始化实体
 *
 */
public class UserSignInitRequest extends MSSPRequestAuthBase {
	/** 签名组任务ID */
	private String signDataGroupId;

	public String getSignDataGroupId() {
		return signDataGroupId;
	}

	public void setSignDataGroupId(String signDataGroupId) {
		this.signDataGroupId = signDataGroupId;
	}
	

}
