/*
 * operType starts as ActiveUser, so a caller normally sets only data before serializing the bean.
 */
package cn.org.bjca.signetdemo.bean;

/**
 * 激活码，JSON与SDK的ActiveCodeBean一致
 */
public class ActiveCodeBean {
	private String operType = "ActiveUser";
	private String data;

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
