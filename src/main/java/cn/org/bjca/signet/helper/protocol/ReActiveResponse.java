package cn.org.bjca.signet.helper.protocol;

/**
 * 发送激活验证码响应
 *
 */
public class ReActiveResponse extends MSSPResponseBase {
}
