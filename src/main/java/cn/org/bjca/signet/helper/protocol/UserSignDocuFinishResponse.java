package cn.org.bjca.signet.helper.protocol;

/**
 * 用户确认签名
 *
 */
public class UserSignDocuFinishResponse extends MSSPResponseBase{
}
