package cn.org.bjca.signet.helper.protocol;

/**
 * 带access_token的请求
 *
 */
public class RequestBase extends MSSPRequestAuthBase {
}
