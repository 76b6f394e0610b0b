package cn.org.bjca.signet.helper.protocol;

/**
 * 印章更新
 *
 */
public class UpdateUserSealResponse extends MSSPResponseBase {

}
