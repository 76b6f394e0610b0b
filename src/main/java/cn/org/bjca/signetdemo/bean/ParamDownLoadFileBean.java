package cn.org.bjca.signetdemo.bean;

/**
 * Holds a document URL and its status, both as strings.
 */
public class ParamDownLoadFileBean {
	
	private String docuURL;
	private String docuStatus;
	
	public String getDocuURL() {
		return docuURL;
	}
	public void setDocuURL(String docuURL) {
		this.docuURL = docuURL;
	}
	/**
	 * @return the docuStatus
	 */
	public String getDocuStatus() {
		return docuStatus;
	}
	/**
	 * @param docuStatus the docuStatus to set
	 */
	public void setDocuStatus(String docuStatus) {
		this.docuStatus = docuStatus;
	}

}
