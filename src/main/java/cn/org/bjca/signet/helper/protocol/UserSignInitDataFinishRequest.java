/*
 * Request built on MSSPRequestAuthBase that completes a batch signature. It sends the sign group
 * task ID and the list of data items, the same two fields that UserSignInitDataFinishResponse
 * holds. The list is stored by reference, not copied.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.SignDataInfos;

import java.util.List;

/**
 * 用户完成批量签名服务接口请求实体
 *
 */
public class UserSignInitDataFinishRequest extends MSSPRequestAuthBase {
	/** 待签名数组 */
	private List<SignDataInfos> signDataInfos;
	/** 签名组任务ID */
	private String signDataGroupId;
	public List<SignDataInfos> getSignDataInfos() {
		return signDataInfos;
	}
	public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
		this.signDataInfos = signDataInfos;
	}
	public String getSignDataGroupId() {
		return signDataGroupId;
	}
	public void setSignDataGroupId(String signDataGroupId) {
		this.signDataGroupId = signDataGroupId;
	}

}
