/*
 * Shared string and number constants for the signing SDK, grouped by purpose into nested
 * interfaces: request and storage key names, server endpoint paths, error codes, user types, ID
 * prefixes, user states, operation types and certificate policy values. Fields in an interface are
 * implicitly public static final, so every constant is fixed at class load. DeviceStore builds
 * per-user SharedPreferences keys by appending an mssp id to ParamConst and CertPolicyConst names,
 * for example RSA_SIGN_CERT followed by the id. Success codes are kept as strings, so results are
 * compared with equals rather than ==.
 */
package cn.org.bjca.signet;

import cn.org.bjca.signet.helper.utils.StringUtils;

public interface BJCASignetInfo {

	/**
	 * Same value as ServInterfaceConst.RESP_SUCCESS, so either constant matches a "0" result code.
	 */
	public static final String SUCESS = "0";
	
	public static final String SP = "signet";
	
	/**
	 * Two-letter ID document type codes sent as string values; the short comments give the meaning
	 * of the known ones.
	 */
	interface IdTypeConst{
		
		/*legal person*/
		public static final String  IDCARD_TYPE_HZ = "HZ";
		
		/*agency code*/
		public static final String  IDCARD_TYPE_JG = "JG";
		
		/*identification*/
		public static final String  IDCARD_TYPE_SF = "SF";
		
		/*username and password*/
		public static final String IDCARD_TYPE_JL = "JL";
		
		/*hongkong*/
		public static final String IDCARD_TYPE_HK = "HK";
		
		/*taiwan*/
		public static final String IDCARD_TYPE_JI = "JI";
		
		public static final String IDCARD_TYPE_SG = "SG";
		
		public static final String IDCARD_TYPE_SB = "SB";
		
		/*other*/
		public static final String IDCARD_TYPE_WZ = "WZ";
	}
	
	/**
	 * Mixes map and intent parameter names, SharedPreferences key prefixes, algorithm names,
	 * Android request and result codes, and dialog view IDs in one namespace.
	 */
	interface ParamConst {
		/**
		 * Held as the string "16", so any numeric use has to parse it first.
		 */
		public final static String AUTH_KEY_LENGTH = "16";
		
		public static final String RESULT_CODE = "resultCode";
		
		public static final String DOCU_IMAGE = "DOCU_IMAGE";
		
		public static final String DOCU_ID = "DOCU_ID";
		
		public static final String DATA_TYPE_TEXT = "TEXT";
		
		public static final String DATA_TYPE_HASH = "HASH";
		
		public static final String KEY_POS_FILE_ID = "KEY_POS_FILE_ID";
		
		public static final String KEY_NEG_FILE_ID = "KEY_NEG_FILE_ID";
		
		public static final String SIGN_TYPE_SIGN = "SIGN";
		
		public static final String SIGN_TYPE_AUTH = "AUTH";
		
		public static final String ACTIVE_CODE = "ACTIVE_CODE";
		
		public static final String USER_NAME = "USER_NAME";
		
		/**
		 * Lower-case "mssp_id" is a different key from KEY_MSSP_ID, so the two are not
		 * interchangeable in a map.
		 */
		public static final String MSSP_ID = "mssp_id";
		
		public static final String SIGN_JOB_ID = "SIGN_JOB_ID";
		
		public static final String SIGN_GROUP_ID = "SIGN_GROUP_ID";
		
		public static final String SIGN_ADD_SIGN_POLICY = "SIGN_GROUP_POLICY";
		
		public static final String SIGN_ADD_SIGN_MEMO = "SIGN_GROUP_MEMO";
		
		public static final String SIGN_ADD_SIGN_TYPE_SIGN = "SIGN_GROUP_TYPE_SIGN";
		
		public static final String SIGN_ADD_SIGN_TYPE_DATA = "SIGN_GROUP_TYPE_DATA";
		
		public static final String SIGN_ADD_SIGN_INFOS = "SIGN_ADD_SIGN_INFOS";
		
		/*企业编码*/
		public static final String ENTERPRISE_NUMBER = "ENTERPRISE_NUMBER";

		/*证件号码*/
		public static final String ID_CARD_NUMBER = "ID_CARD_NUMBER";
		
		/*证件类型*/
		public static final String ID_CARD_TYPE = "ID_CARD_TYPE";
		
		/*身份证头像图*/
		public static final String ID_CARD_PIC_HEAD = "ID_CARD_PIC_HEAD";
		
		/*身份证正面图*/
		public static final String ID_CARD_PIC_POSITIVE = "ID_CARD_PIC_POSITIVE";
		/*身份证反面图*/
		public static final String ID_CARD_PIC_NEGTIVE = "ID_CARD_PIC_NEGTIVE";
		
		public static final String SIGN_ID = "signId";
		
		public static final String SIGN_DATA = "signData";
		
		public static final String SIGN_DATAS = "signDatas";
		
		public static final String FINGER_SET_CALLBACK = "FingerSetCallBack";
		
		public static final String FINGER_CANCEL_CALLBACK = "FingerCancelCallBack";
		
		public static final String KEY_MSSP_ID = "KEY_MSSP_ID";
		
		/**
		 * DeviceStore.removeLocalInfo suffixes this with the mssp id, so each user has a separate
		 * access-token entry.
		 */
		public static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
		
		public static final String CERT = "cert";
		
		/**
		 * Stored encrypted through DeviceStore.setCipherInfo; entries are JSON-like segments
		 * joined by "&&", and removeLocalInfo rebuilds the list without a given user.
		 */
		public static final String KEY_USER_LIST = "KEY_USER_LIST";
		
		/**
		 * Stored per user as this name followed by the mssp id, as is KEY_USER_NAME below.
		 */
		public static final String KEY_USER_MOBILE = "KEY_USER_MOBILE";
		
		public static final String KEY_USER_NAME = "KEY_USER_NAME";
		
		public static final String KEY_LOGIN_RANDOM = "KEY_LOGIN_RANDOM";
		
		public static final String KEY_SEED_RANDOM = "KEY_SEED_RANDOM";
		
		public static final String KEY_IDCARD_HEAD_CODE = "KEY_IDCARD_HEAD_CODE";
		
		public static final String KEY_TMP_PIN = "KEY_TMP_PIN";
		
		public static final String KEY_FINGER_IV = "KEY_FINGER_IV";
		
		public static final String KEY_FINGER_ENC_RESULT = "KEY_FINGER_ENC_RESULT";
		
		public static final String KEY_SIGN_IMAGE = "KEY_SIGN_IMAGE";
		
		public static final String KEY_LOGIN_RSA = "KEY_LOGIN_RSA";
		
		public static final String KEY_SIGN_RSA = "KEY_SIGN_RSA";
		
		public static final String KEY_LOGIN_SM2 = "KEY_LOGIN_SM2";
		
		public static final String KEY_SIGN_SM2 = "KEY_SIGN_SM2";
		
		/**
		 * Used without an mssp id suffix, so blanking it for one user clears it for the whole
		 * device.
		 */
		public static final String KEY_NO_CERT_FLAG = "KEY_NO_CERT_FLAG";
		
		/**
		 * The KEY_OFFLINE_* values are different strings from CertPolicyConst.CERT_OFFLINE_*,
		 * which DeviceStore uses for offline certificate entries.
		 */
		public static final String KEY_OFFLINE_SIGN_RSA = "KEY_OFFLINE_SIGN_RSA"; 
		
		public static final String KEY_OFFLINE_SIGN_SM2 = "KEY_OFFLINE_SIGN_SM2";
		
		public static final String KEY_OFFLINE_LOGIN_RSA = "KEY_OFFLINE_LOGIN_RSA"; 
		
		public static final String KEY_OFFLINE_LOGIN_SM2 = "KEY_OFFLINE_LOGIN_SM2";
		
		public static final String KEY_USER_NAME_INFO = "KEY_USER_NAME_INFO";
		
		public static final String KEY_USER_IDNUM_INFO = "KEY_USER_IDNUM_INFO";
		
		public static final String KEY_USER_PERIOD_INFO = "KEY_USER_PERIOD_INFO";
		
		public static final String ENTERPRISE_SEAL_IMAGEID = "IMAGE_ID";
		
		/**
		 * Embeds the same "2.1" as SDK_VERSION_NUM, so a version change has to edit both
		 * constants.
		 */
		public static final String APP_VERSION = "SIGNET_SDK2.1";
		
		/**
		 * Lower-case algorithm names; CertPolicyConst uses upper case, and DeviceStore compares
		 * policy values with equalsIgnoreCase, so either spelling matches there.
		 */
		public static final String ALGO_RSA = "rsa";
		
		public static final String ALGO_SM2 = "sm2";
		
		public static final String ALGO_SHA1 = "sha1";
		
		public static final String ALGO_SHA256 = "sha256";
		
		public static final String ALGO_SM3 = "sm3";
		
		public static final String APP_ID = "APP_ID";
		
		public static final String KEY_APP_ID = "KEY_APP_ID";
		/**算法类型 SM2*/
		public static final String KEY_TYPE_SM2 = "sm2";
		/**算法类型 RSA*/
		public static final String KEY_TYPE_RSA= "rsa";
		/**分隔符 **/
		public final static String OCR_ID_SPLIT = "|*|";
		/**OCR result**/
		public static final String KEY_OCR_CARD_NUMBER = "ocrCardNumber";
		public static final String KEY_OCR_NAME = "ocrName";
		public static final String KEY_OCR_PERIOD = "ocrPeriod";
		public static final String KEY_OCR_REQUEST_ID = "ocrRequestId";
		public static final String KEY_OCR_CONFIG = "KEY_OCR_CONFIG";
		public static final String KEY_OCR_CURRENT_TIME = "KEY_OCR_CURRENT_TIME";
		/**活体检测 图片**/
		public static final String KEY_LIVE_CHECK_BEST_IMG = "KEY_LIVE_CHECK_BEST_IMG";
		public static final String LIVE_CHECK_LICENSE = "MDAxMDE4gf0nCYQuQ0Lvs1L0gPcyvlo5BH/x3+Vz8+yg2+fn1jlt5Bb+9zAc5Nmh8Rvb3nlc9hskhgDd0wkh8cep4+Dv6pll1tEh1+Aw8qPa8aqt9+it2+CY1+ku0+uo7/Dj6bct0mm=";
		public static final String TMP_HEAD_RANDOM = "TMP_HEAD_RANDOM";
		public static final String TMP_POSPIC_RANDOM = "TMP_POSPIC_RANDOM";
		public static final String TMP_NEGPIC_RANDOM = "TMP_NEGPIC_RANDOM";
		/**
		 * Computed once at class load from a fixed-length prefix of the base64 form of each
		 * literal, giving a two-segment absolute path; its value depends on
		 * StringUtils.base64Encode output.
		 */
		public static final String OFFLINE_SIGN_CACHE_FOLDER = "/" + StringUtils.base64Encode("BJCA".getBytes()).substring(0, 4)+ "/" + StringUtils.base64Encode("offlineSignCache".getBytes()).substring(0, 6);
		
		public static final String REQ_OFFLICE_CERT_SIGNID = "REQ_OFFLICE_CERT_SIGNID";
		/**
		 * Key of an encrypted JSON document that DeviceStore.localHasCert parses into AppPolicy to
		 * find the required certificates.
		 */
		public static final String APP_POLICY ="APP_POLICY";
		
		/**
		 * Plain per-user certificate keys, suffixed with the mssp id; the names match the first
		 * four CertType constants exactly.
		 */
		public static final String RSA_SIGN_CERT = "RSA_SIGN_CERT";
		public static final String RSA_LOGIN_CERT = "RSA_LOGIN_CERT";
		public static final String SM2_SIGN_CERT = "SM2_SIGN_CERT";
		public static final String SM2_LOGIN_CERT = "SM2_LOGIN_CERT";
		public static final String SDK_VERSION_NUM="2.1";
		
		public static final String CLEAR_DATA="CLEAR_DATA";
		
		public final static String QR_ERR_TYPE = "QR_ERR_TYPEQR_ERR_TYPE";
		
		/*扫二维码返回码*/
		/**扫二维码 成功*/
		public static final  int BACK_QRSCAN_MAIN=302;
		/**扫二维码 失败*/
		public static final  int BACK_QRSCAN_MAIN_FAIL=303;
		
		//个人印章列表返回
		public static final  int BACK_CAPID_MAIN=308;
		//个人印章列表关闭界面
		public static final  int BACK_CAPID_MAIN_EXIT=309;
		//个人印章列表返回--imageId 为空,跳转到证书激活
		public static final  int BACK_CAP_SIGN_MAIN_NULL=313;
		/**
		 * Result codes sit in the 300s next to the request codes below, so a new code must not
		 * reuse any of these numbers.
		 */
		public static final  int BACK_CAP_SIGN_MAIN=312;
		
		/*扫二维码请求码*/
		/**请求扫码*/
		public static final  int REQ_MAIN_QRSCAN=301;
		/**登录、激活验证扫码*/
		public static final  int REQ_MAIN_QRSCAN_ACTIVE=304;
		/**企业印章列表返回*/
		public static final  int REQ_MAIN_CAPID=307;
		/**个人印章列表返回*/
		public static final  int REQ_MAIN_CAP_SIGN=311;
		/**个人印章详情返回*/
		public static final  int REQ_MAIN_CAPID_INFO=314;
		
		//手机号登录获取印章权限
		public static final  int BACK_CAPID_MAIN_PERMISSION_ERR=330;
		public static final  int BACK_LIVE_MAIN_PERMISSION_ERR=331;
		
		/*消息对话框ID 取值范围(0X40000000,0X80000000) */
		public static final int conWin_id_title = 1073741824 + 1;
		/**
		 * The base 1073741824 is 0x40000000, so this ID is 0x40000002 and the title above is
		 * 0x40000001, inside the stated range.
		 */
		public static final int conWin_id_message = 1073741824 + 2;
		public static final int conWin_id_btn_confirm = 1073741824 + 3;
		public static final int conWin_id_btn_cancel = 1073741824 + 4;
		public static final int conWin_id_close = 1073741824 + 5;
		
		public final static String TAG_ID_FRAG_INFO = "TAG_ID_FRAG_INFO";
		
		/**
		 * Same names as the KEY_* entries with a TEMP_ prefix, so they never collide with the
		 * permanent keys.
		 */
		public static final String TEMP_KEY_LOGIN_RANDOM = "TEMP_KEY_LOGIN_RANDOM";
		public static final String TEMP_KEY_SIGN_RSA = "TEMP_KEY_SIGN_RSA";
		public static final String TEMP_KEY_LOGIN_RSA = "TEMP_KEY_LOGIN_RSA";
		public static final String TEMP_KEY_SIGN_SM2 = "TEMP_KEY_SIGN_SM2";
		public static final String TEMP_KEY_LOGIN_SM2 = "TEMP_KEY_LOGIN_SM2";
		
		//网络超时时间
		public static final int TIME_OUT = 20000;
		
		/*询问对话框ID 取值范围(0X50000000,0X60000000) */
		public static final int selectWin_id_txv_title = 1342177280 +1;
		/**
		 * The base 1342177280 is 0x50000000; offsets 1 to 5 give 0x50000001 to 0x50000005.
		 */
		public static final int selectWin_id_txv_msg = 1342177280 +2;
		public static final int selectWin_id_btn_pos = 1342177280 +3;
		public static final int selectWin_id_btn_neg = 1342177280 +4;
		public static final int selectWin_id_txv_close = 1342177280 +5;
		
		/*指纹对话框ID 取值范围(0X60000000,0X80000000) */
		public static final int fwin_id_title = 1610612736 + 1;
		/**
		 * The base 1610612736 is 0x60000000; the offsets used are 1, 2, 4 and 5, so 0x60000003 is
		 * not taken by this group.
		 */
		public static final int fwin_id_finger = 1610612736 + 2;
		public static final int fwin_id_finger_tip = 1610612736 + 4;
		public static final int fwin_id_btn = 1610612736 + 5;
		
		/*提示对话框ID 取值范围(0X20000000,0X40000000) */
		public static final int tipWin_id_txv_title = 536870912 + 1;
		/**
		 * The base 536870912 is 0x20000000; offsets 1 to 4 give 0x20000001 to 0x20000004.
		 */
		public static final int tipWin_id_txv_msg = 536870912 + 2;
		public static final int tipWin_id_btn_pos = 536870912 + 3;
		public static final int tipWin_id_txv_close = 536870912 + 4;
		
		/**请求码*/
		public static final String SIGNET_REQUEST_CODE = "requestCode";
		/**错误信息*/
		public static final String SIGNET_ERROR_MSG = "errMsg";
		
		/**
		 * PIN码长度
		 */
		public static final int OTP_LENGTH = 6;
	}
	
	/**
	 * Relative endpoint paths with no leading slash, under two prefixes, "m2/" and "m/".
	 */
	interface ServInterfaceConst {
		
		/**设备激活*/
		public static final String REQ_ACTIVE_DEVICE = "m2/activedevice";
		
		/**用户激活*/
		public static final String REQ_USER_ACTIVE = "m2/useractive";
		
		/**用户自动登录*/
		public static final String REQ_USER_AUTOLOGIN = "m2/userlogin";
		
		/**RESQ同步签名状态*/
		public static final String RESQ_GET_KEY_STATE = "m2/getuserkeystate";
		
		/**RESQ个人印章*/
		public static final String RESQ_UPDATE_PERSONAL_SEAL = "m/updatepersonalseal";

		/**请求预检信息*/
		public static final String REQ_PRECHECK = "m2/precheck";
		
		/**获取电子印章图片**/
		public static final String REQ_ENTERPRISE_SEAL_IMAGE = "m2/getenterprisesealimage";
		
		/**获取电子印章**/
		public static final String REQ_ENTERPRISE_SEAL = "m2/getenterpriseseal";
		
		/**
		 * Fetches application configuration; the policy stored under APP_POLICY comes from the
		 * endpoint below.
		 */
		public static final String REQ_GET_APP_CONFIG = "m2/getappconfig";
		
		public static final String REQ_GET_APP_POLICY = "m2/getapppolicy";

		/**请求激活码*/
		public static final String REQ_REACTIVE = "m/reactive";
		
		/**请求带有服务器返回码响应的激活方法*/
		public static final String REQ_REG_WITH_AUTHCODE = "m2/regwithauthcode";
		
		/**客户端生成数据签名注册方法*/
		public static final String REQ_SELF_REG = "m2/selfreg";
		
		/**匿名用户注册方法*/
		public static final String REQ_ANONYMOUS_REG = "m2/regwithuseraccount";
		
		/**请求证书信息*/
		public static final String REQ_REQUEST_CERT = "m2/reqcert";
		
		/**离线证书请求信息*/
		public static final String REQ_OFFLINE_CERT = "m2/reqlocalcert";

		/**请求签名数据*/
		public static final String REQ_SIGN_DATA_INIT = "m2/signinit";
		
		/*请求保存二维码签名信息(普通签名和离线)*/
		public static final String REQ_SIGN_DATA_FINISH = "m2/signdatafinish";
		
		/*请求保存二维码签名信息(普通签名和离线)*/
		public static final String REQ_SIGN_DATA_FINISH_M1 = "m/signdatafinish";
		
		/**请求保存离线签名信息*/
		public static final String REQ_UPLOAD_OFFLINE_SIGN = "m2/recordlocalsigndata";

		
		/**WYS请求挑战码签名ID*/
		public static final String REQ_GET_CHALLENGE_SIGNID = "m2/reqchallengesign";
		
		/**WYS请求获取签名数据*/
		public static final String REQ_GET_SIGN_DATA = "m/getsigndata";
		
		/**WYS请求保存签名数据*/
		public static final String REQ_SIGN_DATA = "m/signdata";
		
		/**
		 * Returns where a signature is placed, a step of the document-signing flow with
		 * REQ_SIGNDOCU_INIT and REQ_SIGNDOCU_FINISH.
		 */
		public static final String REQ_GET_SIGN_LOCATION = "m2/getsignlocation";
		/**发起等签检查执行结果*/
		public static final String REQ_SIGNDOCU_INIT = "m2/signdocuinit";

		public static final String REQ_SIGNDOCU_FINISH = "m2/signdocufinish";
		
		/*添加签名信息(普通签名和离线)*/
		public static final String REQ_ADD_SIGN_JOB = "m2/addsigndatajob";
		
		/*上传活体图片*/
		public static final String REQ_UPLOAD_LIVE_IMG= "m2/uploadliveimage";
		
		/*校验PIN码*/
		public static final String REQ_CHECK_PIN= "m/checkpin";
		
		/**
		 * Uploads ID card images, alongside REQ_UPLOAD_LIVE_IMG above.
		 */
		public static final String REQ_UPLOAD_ID_CARD_IMG = "m2/uploadidcardimage";
		
		/**服务请求返回值，成功返回字串*/
		public static final String RESP_SUCCESS = "0";
		
		
	}
	
	/**
	 * Numeric error codes in the 2000s, unlike the string "0" used for success.
	 */
	interface ErrorInfo {
		
		/**返回状态，平台异常*/
		public static final int SIGNETFACTORY_EXCEPTION = 2001;
		
		/**返回状态，加密解密异常*/
		public static final int CLIENT_CIPHER_ERROR = 2002;
		
		/**返回状态，参数错误*/
		public static final int PARAM_ERROR = 2003;
		
		/**
		 * 2998 lies outside the 2001 to 2003 block used for the specific errors above.
		 */
		public static final int UNKNOW_EXCEPTION = 2998;
	}
	
	interface UserTypeConst {
		
		/**个人类型*/
		public static final String USER_TYPE_PERSONAL = "PERSONAL";
		
		/**法人类型*/
		public static final String USER_TYPE_ENTERPRISE = "ENTERPRISE";
	}
	
	/** 常量管理  群体用户的组id和应用用户的账号区分开*/
	interface PrefixConst{
		/** 常量管理  应用用户的账号*/
		public static final String ENTER_ID_PREFIX = "ENA_";
		/** 常量管理  群体用户的组id*/
		public static final String GROUP_ID_PREFIX = "SDG_";
		/** 常量管理  文档id*/
		public static final String DOCU_ID_PREFIX = "DOCU_";
		/** 常量管理  CB文档id*/
		public static final String EN_DOCU_ID_PREFIX = "ENDOCG_";
		
		/**
		 * Prefixes prepended to generated IDs; a value can be told apart by its leading text, such
		 * as "SD_" for a sign ID.
		 */
		public static final String SIGN_ID_PREFIX = "SD_";
		
		/**
		 * Data URI header; putting it before base64 PNG bytes yields a string an image view or web
		 * page can render directly.
		 */
		public static final String SIGN_IMG_PREFIX = "data:image/png;base64,";
		
		
	}
	
/**
 * States a user or device registration can be in, compared as plain strings.
 */
interface UserStateConst {
		
		public static final String NEW_USER = "NEW_USER";
		
		public static final String REPLACE_DEVICE = "REPLACE_DEVICE";
		
		public static final String ADD_DEVICE = "ADD_DEVICE";
		
		public static final String OLD_DEVICE = "OLD_DEVICE";
		
		public static final String USER_GEN_KEY = "USER_GEN_KEY";
		
		public static final String MOBILE_CHANGED = "MOBILE_CHANGED";
	}
	

	interface TmpParamConst{
		public static final String TMP_AUTHCODE_RESPONSE = "TMP_AUTHCODE_RESPONSE";
	}
	/**
	 * Operation type names used to tell apart the activation paths: normal, anonymous scan and
	 * legal-person scan.
	 */
	interface OperTypeConst{
		/**激活状态*/
		public static final String ACTIVE_USER = "ActiveUser";
		/**扫码匿名注册激活*/
		public static final String ACTIVE_ANONYMOUS = "ActiveAnonyUser";
		/**法人扫码激活*/
		public static final String ACTIVE_ENTERPRISE = "ActiveEnterpriseOperator";
	}

	interface CertPolicyConst{
		/**
		 * Values found in certificate policies; DeviceStore.localHasCert compares the sign type
		 * and algorithm against these ignoring case.
		 */
		public static final String CP_USE_PIN = "USE_PIN";
		public static final String CP_NO_PIN = "NO_PIN";
		public static final String CP_AUTH_TYPE = "AUTH";
		public static final String CP_SIGN_TYPE = "SIGN";
		public static final String CP_ALGO_RSA = "RSA";
		public static final String CP_ALGO_SM2 = "SM2";
		/**
		 * Certificate generation types; localHasCert checks only policies of the COORDINATION type
		 * and skips the rest.
		 */
		public static final String CERT_GENTYPE_SOFT_CERT = "SOFT_CERT";
		public static final String CERT_GENTYPE_COORDINATE = "COORDINATION";
		public static final String CERT_GENTYPE_AUTHORIZE = "AUTHORIZE";
		/**
		 * Prefixes for offline certificate keys, suffixed with the mssp id; in each value the
		 * LOGIN or SIGN word comes before the algorithm, the reverse of the constant name.
		 */
		public static final String CERT_OFFLINE_SM2_LOGIN = "CERT_OFFLINE_LOGIN_SM2";
		public static final String CERT_OFFLINE_SM2_SIGN = "CERT_OFFLINE_SIGN_SM2";
		public static final String CERT_OFFLINE_RSA_LOGIN = "CERT_OFFLINE_LOGIN_RSA";
        public static final String CERT_OFFLINE_RSA_SIGN = "CERT_OFFLINE_SIGN_RSA";
        
        /**
         * Key names for a certificate policy and its count.
         */
        public static final String CERT_POLICY = "CERT_POLICY";
        public static final String CERT_POLICY_COUNT = "CERT_POLICY_COUNT";
	}

}
