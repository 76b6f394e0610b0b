package cn.org.bjca.signet.helper.protocol;

/**
 * 获取企业印章列表请求
 *
 */
public class EnterPriseSealRequest extends MSSPRequestAuthBase {
}
