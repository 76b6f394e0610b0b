/*
 * Shared string keys for the Intent extras exchanged with the Signet activities, plus the log tag.
 * APPUtils and MessageControler read results through the SIGNET_* and OFFLINE_* keys. Sender and
 * reader must use the same constant, because a mismatched key makes getStringExtra return null.
 */
package cn.org.bjca.signet.sdk;

public class MSSPConst {

    /**
     * APPUtils reads this key as a Serializable List of SignDataInfos, not as a string.
     */
    public static final String SIGNET_SIGNDATAS = "signDatas";

    public static final String SIGNET_SIGNID = "signId";

    public static final String SIGNET_SIGNDATA = "signData";

    public static final String SIGNET_CERT = "cert";

    /**
     * This has the same value as SIGNET_REQUEST_CODE, so both constants address one extra.
     */
    public static final String SIGNET_REQUEST = "requestCode";

    /**
     * Its value becomes the status of both ResultEntity and OfflineSignResultEntity.
     */
    public static final String SIGNET_RESULT_CODE = "resultCode";

    /**
     * The key is errMsg, yet its value fills msg on every result, whether or not it succeeded.
     */
    public static final String SIGNET_RESULT_MSG = "errMsg";

    public static final String SIGNET_REQUEST_CODE = "requestCode";

    public static final String SIGNET_MSSP_ID = "msspID";

    /**
     * This key and the next two are read only for RESQ_SELF_REG_INFO results.
     */
    public static final String SIGNET_RESULT_NAME = "userName";

    public static final String SIGNET_RESULT_PHONE = "userPhoneNumber";

    public static final String SIGNET_RESULT_IDNUMBER = "userIdCardNumber";

    /**
     * APPUtils reads none of these three enterprise keys, so onSuccess leaves the enterprise
     * fields of ResultEntity unset.
     */
    public static final String SIGNET_ENTERPRISE_IMAGE = "image";

    public static final String SIGNET_ENTERPRISES_NAME = "enterpriseName";

    public static final String SIGNET_ENTERPRISESEALINFO = "enterprisesealinfo";

    //MSSPID
    public static final String MSSP_ID = "mssp_id";


    public static final String DOCU_ID = "DOCU_ID";
    public static final String ANONYMOUS_USER_ID = "ANONYMOUS_USER_ID";
    public static final String ANONYMOUS_USER_TYPE = "ANONYMOUS_USER_TYPE";
    public static final String ANONYMOUS_USER_AUTH_CODE = "ANONYMOUS_USER_AUTH_CODE";
    public static final String IMAGE_ID = "IMAGE_ID";
    public static final String DOCU_IMAGE = "DOCU_IMAGE";
    public static final String APP_ID = "APP_ID";
    public static final String ACTIVE_CODE = "ACTIVE_CODE";
    /**
     * 日志Tag定义
     */
    public static final String TAG = "SignetLog";
    /**
     * 签署相关常量定义
     */
    //签署说明
    public static final String SIGN_ADD_SIGN_MEMO = "SIGN_GROUP_MEMO";
    //签署策略
    public static final String SIGN_ADD_SIGN_POLICY = "SIGN_GROUP_POLICY";
    //签章类型
    public static final String SIGN_ADD_SIGN_TYPE_SIGN = "SIGN_GROUP_TYPE_SIGN";
    //摘要类型
    public static final String SIGN_ADD_SIGN_TYPE_DATA = "SIGN_GROUP_TYPE_DATA";
    //签署Id
    public static final String SIGN_GROUP_ID = "SIGN_GROUP_ID";
    public static final String SIGN_JOB_ID = "SIGN_JOB_ID";
    //商户相关信息
    public static final String USER_NAME = "USER_NAME";
    public static final String ENTERPRISE_NUMBER = "ENTERPRISE_NUMBER";
    public static final String ID_CARD_TYPE = "ID_CARD_TYPE";
    public static final String ID_CARD_NUMBER = "ID_CARD_NUMBER";
    public static final String OCR_REQ_ID = "OCR_REQ_ID";
    public static final String SIGN_ADD_SIGN_INFOS = "SIGN_ADD_SIGN_INFOS";
    public static final String SIGN_PLAIN_TEXT = "SIGN_PLAIN_TEXT";

    /**
     * 离线签名使用到的常量
     */

    //离线签名Plain
    public static final String OFFLINE_TEXT = "OFFLINE_TEXT";
    //离线签名返回HASH值
    public static final String OFFLINE_HASH_DATA = "OFFLINE_HASH_DATA";
    //离线签名用户证书
    public static final String OFFLINE_USER_CERT = "OFFLINE_USER_CERT";
    //离线签名类型
    public static final String OFFLINE_DATA_TYPE = "OFFLINE_DATA_TYPE";
    //离线签名策略
    public static final String OFFLINE_SIGN_POLICY = "OFFLINE_SIGN_POLICY";
    //离线签名签名类型
    public static final String OFFLINE_SIGN_TYPE = "OFFLINE_SIGN_TYPE";
    //离线签名Hash策略
    public static final String OFFLINE_HASH_POLICY = "OFFLINE_HASH_POLICY";
    //离线签名值
    public static final String OFFLINE_SIGNATURE = "OFFLINE_SIGNATURE";

}
