package cn.org.bjca.signetdemo.bean;

/**
 * Holds docuId and docId as two separate fields with separate accessors.
 */
public class DownLoadDocRequst {
	private String docuId;
	/**
	 * @return the docuId
	 */
	public String getDocuId() {
		return docuId;
	}
	/**
	 * @param docuId the docuId to set
	 */
	public void setDocuId(String docuId) {
		this.docuId = docuId;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docuId) {
		this.docId = docuId;
	}
	private String docId;
	
}
