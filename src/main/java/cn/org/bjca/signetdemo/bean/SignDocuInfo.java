/*
 * MainActivity copies all three strings into the intent for DocuSignatureActivity exactly as
 * received, with no parsing or checking.
 */
package cn.org.bjca.signetdemo.bean;

/**
 * 待签文档：ID、下载地址及状态
 */
public class SignDocuInfo {
	private String docuId;
	private String viewURL;
	private String docuStatus;

	public String getDocuId() {
		return docuId;
	}

	public void setDocuId(String docuId) {
		this.docuId = docuId;
	}

	public String getViewURL() {
		return viewURL;
	}

	public void setViewURL(String viewURL) {
		this.viewURL = viewURL;
	}

	public String getDocuStatus() {
		return docuStatus;
	}

	public void setDocuStatus(String docuStatus) {
		this.docuStatus = docuStatus;
	}
}
