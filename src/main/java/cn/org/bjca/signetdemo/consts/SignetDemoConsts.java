/*
 * Holds the string constants for the demo's service addresses and app ids in two groups (DEV and
 * BETA). It also defines the Intent extra keys and the request and result codes that the
 * activities use to pass data between screens. An activity that writes an extra and the one that
 * reads it must use the same key.
 */
package cn.org.bjca.signetdemo.consts;

/**
 * Signet demo中的常量类
 */
public class SignetDemoConsts {

	//测试环境地址
	public static final String SERVICE_DEV = "https://mssp.example:443/MSSPServer/";
	public static final String DEMO_SERVICE_DEV = "demo-service.example/dscscoredmz/api/mssg";//demo地址不包含协议和最后一个"/"


	public static final String DEMO_APP_ID_DEV = "APP_ID_PLACEHOLDER";
    public static final String DEMO_APP_ID_DEV2 = "APP_ID_PLACEHOLDER";
	
	//测试环境地址
	public static final String SERVICE_BETA = "https://mssp.example:443/MSSPServer/";
	public static final String DEMO_SERVICE_BETA = "demo-service.example/dscscoredmz/api/mssg";//demo地址不包含协议和最后一个"/"
	public static final String DEMO_APP_ID_BETA = "APP_ID_PLACEHOLDER";
    public static final String DEMO_APP_ID_BETA2 = "APP_ID_PLACEHOLDER";


	// 用于Intent传递请求类型
	public static final String INTENT_KEY_REQ_TYPE = "INTENT_KEY_REQ_TYPE";
	// 用于Intent传递签名结果
	public static final String INTENT_KEY_SIGN_RESULT = "INTENT_KEY_SIGN_RESULT";
	//用于Intent传递签名结果的证书
	public static final String INTENT_KEY_USING_CERT = "INTENT_KEY_SIGN_USING_CERT";

	

	public static final String REQ_TYPE_PUSH_SIGN = "REQ_TYPE_PUSH_SIGN";
	public static final String SCHEME = "signetdemo";
	public static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
	public static final String INTENT_KEY_USER_NAME = "INTENT_KEY_USER_NAME";
	/**
	 * BusinessActivity reads the user's MSSP id from this extra, and its sign button does nothing
	 * while that id is empty.
	 */
	public static final String INTENT_KEY_USER_MSSPID = "INTENT_KEY_USER_MSSPID";
	public static final String INTENT_ENTERPRISE_JSON = "INTENT_ENTERPRISE_JSON";
	public static final String INTENT_ENTERPRISE_IMAGE_JSON = "INTENT_ENTERPRISE_IMAGE_JSON";

	//以下是businessSign接口使用
	public static final int REQ_BUSI_SIGNINFO = 1;
	/**
	 * BusinessActivity.onActivityResult stores the signature and certificate only when the result
	 * carries this code together with the request code REQ_BUSI_SIGNINFO.
	 */
	public static final int BACK_SIGNINFO_BUSI =4097;
	public static final String INTENT_KEY_DOCU_ID ="INTENT_KEY_DOCU_ID";
	public static final String INTENT_KEY_DOCU_URL ="INTENT_KEY_DOCU_URL";
	public static final String INTENT_KEY_SIGNJOB_ID ="INTENT_KEY_SIGNJOB_ID";
	public static final String INTENT_KEY_DOCU_STATUS ="INTENT_KEY_DOCU_STATUS";
}
