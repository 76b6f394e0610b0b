package cn.org.bjca.signet.sdk;

/**
 * Holds only the service URL. The code shown never reads it.
 */
public class SignetConfigBean {

	private String signetServUrl;

	public String getSignetServUrl() {
		return signetServUrl;
	}

	public void setSignetServUrl(String signetServUrl) {
		this.signetServUrl = signetServUrl;
	}
	
	
	
}
