/*
 * Common result handed to most SignetCallBack methods. APPUtils.onSuccess fills status, msg,
 * signData, requestCode, signId, cert, msspID and signDatas. For codes that carry extra data it
 * builds subclasses instead.
 */
package cn.org.bjca.signet.sdk;

import cn.org.bjca.signet.helper.bean.EnterpriseResultInfo;
import cn.org.bjca.signet.helper.bean.EnterpriseSeal;
import cn.org.bjca.signet.helper.bean.SignDataReturnInfo;

import java.util.List;

public class ResultEntity {

	/**
	 * Set to E0006 when the activity returned no Intent.
	 */
	private String status;						/*状态码 S0000为成功 其他请参照文档*/
	
	private String msg; 						/*状态描述  */
	
	/**
	 * The cancel result stores empty strings here and in cert and signId, rather than null.
	 */
	private String signData;                   /* base64签名数据  签名格式PKCS#7 Detach */
	
	/**
	 * MessageControler selects the callback by this value; it stays 0 for the cancel result.
	 */
	private int requestCode;                /*请求数值*/
	
	private String signId;                 /*签名ID*/ 

    private String cert;                   /*签名证书*/
    
    private String msspID;                  /*商户ID*/
    
    /**
     * Null rather than empty when no sign data came back, and each item repeats the top-level
     * cert.
     */
    private List<SignDataReturnInfo> signDatas;
    
    /**
     * onSuccess never sets this field or the enterprise fields that follow, so they stay null
     * unless some other code sets them.
     */
    private String enterpriseName;
    
    private String enterpriseImage;
    
    private List<EnterpriseSeal> enterpriseSeal;

    private EnterpriseResultInfo enterPriseResultInfo;

    public EnterpriseResultInfo getEnterPriseResultInfo() {
        return enterPriseResultInfo;
    }

    public void setEnterPriseResultInfo(EnterpriseResultInfo enterPriseResultInfo) {
        this.enterPriseResultInfo = enterPriseResultInfo;
    }



    public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getSignData() {
		return signData;
	}

	public void setSignData(String signData) {
		this.signData = signData;
	}

	public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

	public List<SignDataReturnInfo> getSignDatas() {
		return signDatas;
	}

	public void setSignDatas(List<SignDataReturnInfo> signDatas) {
		this.signDatas = signDatas;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getEnterpriseImage() {
		return enterpriseImage;
	}

	public void setEnterpriseImage(String enterpriseImage) {
		this.enterpriseImage = enterpriseImage;
	}

	public List<EnterpriseSeal> getEnterpriseSeal() {
		return enterpriseSeal;
	}

	public void setEnterpriseSeal(List<EnterpriseSeal> enterpriseSeal) {
		this.enterpriseSeal = enterpriseSeal;
	}
}
