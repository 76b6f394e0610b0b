package cn.org.bjca.signet.helper.protocol;

/**
 * 获取密钥状态请求
 *
 */
public class GetKeyStateRequest extends MSSPRequestAuthBase {
}
