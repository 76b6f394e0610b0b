package cn.org.bjca.signet.sdk;

/**
 * Holds only the service URL, which SignetConfig.init reads from signet_config.json.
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
