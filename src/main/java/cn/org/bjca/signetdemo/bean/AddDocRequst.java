package cn.org.bjca.signetdemo.bean;

/**
 * Request carrying only an msspId.
 */
public class AddDocRequst {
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
}
