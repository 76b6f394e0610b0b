/*
 * Declares one operation that takes a method name, client request data and a callback name.
 */
package cn.org.bjca.signet.invoke;

public interface IWebView {
	public void transmit(String method, String clientRequestData, String callBack);
}
