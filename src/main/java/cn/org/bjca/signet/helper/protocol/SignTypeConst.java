package cn.org.bjca.signet.helper.protocol;

/**
 * 签名类型 签名：SIGN 授权（不进行签名）：AUTH
 *
 */
public class SignTypeConst {
    /**
     * 签名
     */
    public static final String SIGN = "SIGN";
    /**
     * 授权
     */
    public static final String AUTH = "AUTH";


}
