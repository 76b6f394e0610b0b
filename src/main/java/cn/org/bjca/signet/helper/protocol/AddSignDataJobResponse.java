package cn.org.bjca.signet.helper.protocol;

/**
 * 添加签名任务响应
 *
 */
public class AddSignDataJobResponse extends UserSignInitResponse {
}
