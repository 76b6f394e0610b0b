package cn.org.bjca.signet;

/**
 * 匿名用户类型
 * */
public enum AnonymousUserType {
	//手机号匿名注册
	ANONYMOUS_MOBILE_USER,
	//邮箱号匿名注册
	ANONYMOUS_MAIL_USER;
}
