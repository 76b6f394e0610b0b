/*
 * Holds the key string naming the user-account info value type.
 */
package cn.org.bjca.signet;

public class UserInfoValueTypeConst {
    /**
     * 用户账号
     */
    public static final String USER_ACCOUNT = "USER_ACCOUNT";
}
