/*
 * Declares transmit, passing a tag, uuid and data string to implementers.
 */
package cn.org.bjca.signetdemo.main;

public interface IWebView {

    void transmit(String tag, String uuid, String data);
}
