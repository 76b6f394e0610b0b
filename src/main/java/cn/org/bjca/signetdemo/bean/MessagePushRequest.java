/*
 * Pairs a push channel ID with a user's msspId, with plain accessors and no defaults or checks.
 */
package cn.org.bjca.signetdemo.bean;

public class MessagePushRequest {
	private String channelId;
	private String msspId;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getMsspId() {
		return msspId;
	}

	public void setMsspId(String msspId) {
		this.msspId = msspId;
	}
}
