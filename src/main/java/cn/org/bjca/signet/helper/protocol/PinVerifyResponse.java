package cn.org.bjca.signet.helper.protocol;

/**
 * PIN码验证结果
 *
 */
public class PinVerifyResponse extends MSSPResponseBase {
}
