/*
 * Response describing a sign group: the group task ID and the list of data items to sign. Its two
 * fields have the same types as those of UserSignInitDataFinishRequest, so their values can be set
 * directly on that request.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.SignDataInfos;

import java.util.List;

/**
 * 待签名组信息实体
 *
 */
public class UserSignInitDataFinishResponse extends MSSPResponseBase {
	/** 签名组任务ID */
	private String signDataGroupId;
	/** 待签名数组 */
	private List<SignDataInfos> signDataInfos;
	
	public String getSignDataGroupId() {
		return signDataGroupId;
	}
	public void setSignDataGroupId(String signDataGroupId) {
		this.signDataGroupId = signDataGroupId;
	}
	public List<SignDataInfos> getSignDataInfos() {
		return signDataInfos;
	}
	public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
		this.signDataInfos = signDataInfos;
	}
	

}
