package cn.org.bjca.signet.helper.protocol;

/**
 * 获取挑战签名任务请求
 *
 */
public class ReqSignIdRequest extends MSSPRequestAuthBase {
}
