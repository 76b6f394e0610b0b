/*
 * Declares no members of its own, so only the inherited response fields are carried.
 */
package cn.org.bjca.signetdemo.bean;

import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;

public class MessagePushResponse extends MSSPResponseBase {
}
