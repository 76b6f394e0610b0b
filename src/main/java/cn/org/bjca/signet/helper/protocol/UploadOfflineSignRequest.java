package cn.org.bjca.signet.helper.protocol;

/**
 * 离线签名结果上传请求
 *
 */
public class UploadOfflineSignRequest extends MSSPRequestAuthBase {
}
