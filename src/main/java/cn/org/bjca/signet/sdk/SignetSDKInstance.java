/*
 * Gives a host app one object for driving the signing SDK. Most methods put their arguments into
 * an explicit Intent for MSSPMainActivity and start it for a result, so each outcome comes back to
 * the calling Activity's onActivityResult under the same code also stored in the "requestCode"
 * extra. The enterprise seal and document coordinate methods instead save the app id in
 * DeviceStore and run task objects. The rest read local data at once: the stored user list,
 * certificates, the signature image and subject DN fields. Instances come only from getInstance,
 * which also sets the app id shared through a static field. Many methods refuse IDs starting with
 * "ENA_", which their toasts call enterprise users, and show a toast instead of launching.
 */
package cn.org.bjca.signet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.org.bjca.signet.AnonymousUserType;
import cn.org.bjca.signet.CertType;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.core.Signet;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.params.ParamUserRef;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.task.EnterPriseSealImageSingelTask;
import cn.org.bjca.signet.task.EnterPriseSealSingleTask;
import cn.org.bjca.signet.task.EnterPriseSealTask;
import cn.org.bjca.signet.task.ImageLocationTask;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;

public class SignetSDKInstance {
    /**
     * Cached instance returned by getInstance, replaced when the != check on the app id holds.
     */
    private static SignetSDKInstance appInterface = null;
    /**
     * Static, so every instance, including one obtained earlier, sends the most recently set app
     * id in its APP_ID extras and KEY_APP_ID writes.
     */
    private static String appId = "";

    /**
     * Writes the shared static field, so building any instance changes the id that all instances
     * use.
     */
    private SignetSDKInstance(String mAppId){
        appId = mAppId;
    }

    /**
     * The first call builds the instance. Later calls build a replacement and switch the shared id
     * only when the argument is != the stored id; otherwise the cached instance comes back
     * unchanged.
     */
    public static SignetSDKInstance getInstance(String mAppId) {
        if (appInterface == null) {
            appId = mAppId;
            appInterface = new SignetSDKInstance(appId);
        } else if (mAppId != appId) {
            appId = mAppId;
            appInterface = new SignetSDKInstance(appId);
        }
        return appInterface;
    }

    /** 1031 签章工具启用指纹功能
     * @param context
     */
    public void enableFingerSign(Context context, String msspID) {

        // All launch methods follow this shape: the request code goes into the extra so
        // MSSPMainActivity knows which operation to run, and into startActivityForResult so the
        // result is routed back. The context must be an Activity, or the cast throws
        // ClassCastException.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("mssp_id", msspID);
        i.putExtra("requestCode", RequestCode.RESQ_ENABLE_FINGER);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_ENABLE_FINGER);
    }

    /** 1032 签章工具禁用指纹功能
     * @param context
     */
    public void disableFingerSign(Context context, String msspID) {
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("mssp_id", msspID);
        i.putExtra("requestCode", RequestCode.RESQ_DISABLE_FINGER);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_DISABLE_FINGER);
    }

    /**1009 签章工具文件签名功能
     * @param context
     */
    @JavascriptInterface
    public void signDocu(Context context, String msspID, String docuId) {
        // Unlike signDocuInit, there is no "ENA_" check here, so any msspID is passed on with the
        // document id under DOCU_ID.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("DOCU_ID", docuId);
        i.putExtra("requestCode", RequestCode.RESQ_SIGN_DOCU);
        i.putExtra("mssp_id", msspID);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_SIGN_DOCU);
    }

    /**1042 签章工具文件签名功能 带签名图片
     * @param context
     */
    public void signDocuInit(Context context, String msspID, String docuId, String image) {
        // msspID must be non-null because startsWith is called on it. For an "ENA_" ID only a
        // short toast appears, nothing is launched, and onActivityResult is not called.
        if (msspID.startsWith("ENA_")){
            Toast.makeText(context, "企业用户不支持带图片签署文档", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent();
            i.setClass(context, MSSPMainActivity.class);
            i.putExtra("APP_ID", appId);
            i.putExtra("DOCU_ID", docuId);
            i.putExtra("DOCU_IMAGE", image);
            i.putExtra("requestCode", RequestCode.RESQ_SIGN_DOCU_IMAGE);
            i.putExtra("mssp_id", msspID);
            ((Activity) context).startActivityForResult(i, RequestCode.RESQ_SIGN_DOCU_IMAGE);
        }
    }

    /**  1010 签章工具手写签名功能
     * @param context
     */
    @JavascriptInterface
    public void setHandWriting(Context context, String msspID) {
        // Same "ENA_" guard as signDocuInit, but the refusal uses a long toast through
        // AndroidUtils.
        if (msspID.startsWith("ENA_")){
            AndroidUtils.showLongToast(context, "此接口不允许企业用户调用");
        } else {
            Intent i = new Intent();
            i.setClass(context, MSSPMainActivity.class);
            i.putExtra("APP_ID", appId);
            i.putExtra("requestCode", RequestCode.RESQ_SET_SIGN_IMG);
            i.putExtra("mssp_id", msspID);
            ((Activity) context).startActivityForResult(i, RequestCode.RESQ_SET_SIGN_IMG);
        }

    }

    /**
     * 1013 图片手写签名（企业用户目前不具备此功能）
     * @param context
     * @param msspID
     */
    public void pictureHandWriting(Context context, String msspID) {
        if (msspID.startsWith("ENA_")){
            AndroidUtils.showLongToast(context, "此接口不允许企业用户调用");
        } else {
            Intent i = new Intent();
            i.setClass(context, MSSPMainActivity.class);
            i.putExtra("APP_ID", appId);
            i.putExtra("requestCode", RequestCode.RESQ_CAP_SIGN_IMG);
            i.putExtra("mssp_id", msspID);
            ((Activity) context).startActivityForResult(i, RequestCode.RESQ_CAP_SIGN_IMG);
        }
    }
    /** 1035 数据签名入口
     * @param context
     * @param signJobId
     */
    public void signData(Context context, String msspID, String signJobId) {

        // The job id goes under SIGN_GROUP_ID, the same key login uses; the RESQ_SIGN_GROUP code
        // tells the two apart.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("SIGN_GROUP_ID", signJobId);
        i.putExtra("requestCode", RequestCode.RESQ_SIGN_GROUP);
        i.putExtra("mssp_id", msspID);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_SIGN_GROUP);
    }

    /**
     * 1036 添加签名任务入口
     * @param context
     * @param algoPolicy
     * @param dataType
     * @param signType
     * @param memo
     * @param signDataInfos
     */
    public void addsigndatajob(Context context, String msspID, String algoPolicy, String dataType, String signType, String memo, List<SignDataInfos> signDataInfos) {
        // signDataInfos is cast to Serializable for the extra, so the list must be of a
        // serializable class such as ArrayList, or the cast throws ClassCastException.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("SIGN_GROUP_POLICY", algoPolicy);
        i.putExtra("SIGN_GROUP_MEMO", memo);
        i.putExtra("SIGN_ADD_SIGN_INFOS", (Serializable) signDataInfos);
        i.putExtra("SIGN_GROUP_TYPE_DATA", dataType);
        i.putExtra("SIGN_GROUP_TYPE_SIGN", signType);
        i.putExtra("requestCode", RequestCode.RESQ_ADD_SIGN);
        i.putExtra("mssp_id", msspID);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_ADD_SIGN);
    }

    /** 1051 离线接口调用
     * @param context
     * @param algoPolicy
     * @param dataType
     * @param text
     */
    public void offlineSign(Context context, String msspID, String algoPolicy, String dataType, String text) {

        // Two guards run in order: "ENA_" IDs are refused, then an offline certificate must
        // already be stored locally, which reqOfflineCert obtains. Each failure only shows a
        // toast.
        if (msspID.startsWith("ENA_")){
            Toast.makeText(context, "企业用户不支持离线接口调用", Toast.LENGTH_SHORT).show();
        } else {
            if (DeviceStore.localHasOfflineCert(msspID, context)) {
                // algoPolicy has the form "<hash>with<encryption>"
                String encAlgoPolicy = algoPolicy.split("with")[1];
                // For "SHA256withRSA", index 1 gives "RSA" for OFFLINE_SIGN_POLICY and index 0
                // gives "SHA256" for OFFLINE_HASH_POLICY. OFFLINE_SIGN_TYPE is always the constant
                // "SIGN".
                String hashAlgoPolicy = algoPolicy.split("with")[0];
                Intent i = new Intent();
                i.setClass(context, MSSPMainActivity.class);
                i.putExtra("APP_ID", appId);
                i.putExtra("OFFLINE_SIGN_POLICY", encAlgoPolicy);
                i.putExtra("OFFLINE_HASH_POLICY", hashAlgoPolicy);
                i.putExtra("OFFLINE_DATA_TYPE", dataType);
                i.putExtra("OFFLINE_SIGN_TYPE", "SIGN");
                i.putExtra("OFFLINE_TEXT", text);
                i.putExtra("requestCode", RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN);
                i.putExtra("mssp_id", msspID);
                ((Activity) context).startActivityForResult(i, RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN);
            } else {
                Toast.makeText(context, "请先申请离线证书", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**1008 二维码签名功能
     * @param context
     */
    @JavascriptInterface
    public void qrSignData(Context context, String msspID) {

        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_QR_SIGN);
        i.putExtra("mssp_id", msspID);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_QR_SIGN);
    }

    /**1002 登录功能
     * @param context
     */
    @JavascriptInterface
    public void login(Context context, String msspID, String signJobId) {

        // signJobId travels under SIGN_GROUP_ID, the key signData also uses, with RESQ_LOGIN
        // selecting the operation.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("SIGN_GROUP_ID", signJobId);
        i.putExtra("requestCode", RequestCode.RESQ_LOGIN);
        i.putExtra("mssp_id", msspID);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_LOGIN);
    }

    /** 1004 二维码登录
     * @param context
     */
    public void qrLogin(Context context, String msspID) {

        // Only the app id and user id are sent.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_QR_LOGIN);
        i.putExtra("mssp_id", msspID);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_QR_LOGIN);
    }

    /**
     * 企业印章服务接口
     */
    public void enterpriseSeal(Context context, String msspID){

        // The task constructor receives only context and msspID, so the app id is written to the
        // device store under KEY_APP_ID first, before the task starts.
        DeviceStore.setCipherInfo(context, "KEY_APP_ID", appId);

        EnterPriseSealTask enterprise_task = new EnterPriseSealTask(context, msspID);

        enterprise_task.execute((Void) null);

    }


    /**
     * 获取印模
     */
    public void getEnterpriseSeal(Context context, String msspID){

        DeviceStore.setCipherInfo(context, "KEY_APP_ID", appId);

        // Same order as enterpriseSeal: the app id is stored before the single seal task runs.
        EnterPriseSealSingleTask enterprise_task_single = new EnterPriseSealSingleTask(context, msspID);

        enterprise_task_single.execute((Void) null);

    }


    /**
     * 获取印模图片
     */
    public void getEnterpriseSealImage(Context context, String msspID, String imageID){

        DeviceStore.setCipherInfo(context, "KEY_APP_ID", appId);

        // Same order again, with imageID handed to the task alongside the user id.
        EnterPriseSealImageSingelTask enterprise_image_task_single = new EnterPriseSealImageSingelTask(context, msspID, imageID);

        enterprise_image_task_single.execute((Void) null);

    }

    /**
     * 获取文档内坐标信息
     */
    public void getDocuInfo(Context context, String msspID, String docuId){
        // The document id goes to the task; the app id is stored under KEY_APP_ID before it
        // starts.
        DeviceStore.setCipherInfo(context, "KEY_APP_ID", appId);
        ImageLocationTask task = new ImageLocationTask(context, msspID, docuId);
        task.execute((Void)null);
    }


    /**1005 注册功能
     * @param context
     */
    @JavascriptInterface
    public void register(Context context, String activeCode) {

        // Registration has no user yet, so no mssp_id extra is added; the activation code goes
        // under ACTIVE_CODE.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("ACTIVE_CODE", activeCode);
        i.putExtra("requestCode", RequestCode.RESQ_REG);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_REG);
    }

    /** 1050 离线数字证书申请
     * @param context
     */
    public void reqOfflineCert(Context context, String msspID) {
        if (msspID.startsWith("ENA_")){
            Toast.makeText(context, "企业用户不支持离线接口调用", Toast.LENGTH_SHORT).show();
        } else {
            // An online certificate must already exist, checked with localHasCert. The working
            // sequence is online certificate, then reqOfflineCert, then offlineSign.
            if (DeviceStore.localHasCert(msspID, context)) {
                Intent i = new Intent();
                i.setClass(context, MSSPMainActivity.class);
                i.putExtra("APP_ID", appId);
                i.putExtra("mssp_id", msspID);
                i.putExtra("requestCode", RequestCode.RESQ_REQ_OFFLINE_CERT);
                ((Activity) context).startActivityForResult(i, RequestCode.RESQ_REQ_OFFLINE_CERT);
            } else {
                Toast.makeText(context, "清先申请在线证书认证身份", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 1020 匿名用户注册自然人
     * @param context
     */
    public void anonymousRegister(Context context, AnonymousUserType userType, String userAuthCode, String userID) {

        // The AnonymousUserType enum is stored as a serializable extra, and the auth code and user
        // id go under separate keys.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("ANONYMOUS_USER_TYPE", userType);
        i.putExtra("ANONYMOUS_USER_ID", userID);
        i.putExtra("ANONYMOUS_USER_AUTH_CODE", userAuthCode);
        i.putExtra("requestCode", RequestCode.RESQ_ANONYMOUS_REG);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_ANONYMOUS_REG);
    }

    /**二维码注册
     * @param context
     */
    public void qrRegister(Context context) {
        // Only the app id and request code are sent; the activity collects everything else.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_QR_REG);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_QR_REG);
    }

    /**自助注册
     * @param context
     */
    public void selfRegister(Context context) {

        // Differs from selfRegisterandBackUserInfo and selfRegGetOCR only in the request code.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_SELF_REG);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_SELF_REG);

    }

    /**自助注册并返回用户数据
     * @param context
     */
    public void selfRegisterandBackUserInfo(Context context) {

        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_SELF_REG_INFO);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_SELF_REG_INFO);

    }

    /** 自助注册OCR
     * @param context
     */
    public void selfRegGetOCR(Context context) {

        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_SELF_REG_GET_OCR);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_SELF_REG_GET_OCR);
    }

    /**按姓名和证件号找回
     * @param context
     */
    public void findBackUser(Context context, String name, String idCardNumber) {

        // Shares RESQ_FIND_BACK_USER with findbackUserWithCredential. The only difference in the
        // Intent is the ID_CARD_TYPE extra, which this method leaves out.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_FIND_BACK_USER);
        i.putExtra("USER_NAME", name);
        i.putExtra("ID_CARD_NUMBER", idCardNumber);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_FIND_BACK_USER);
    }

    /**带证书凭证找回
     * @param context
     */
    public void findbackUserWithCredential(Context context, String cardUnique,String cardType,
                                           String userName){
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_FIND_BACK_USER);
        i.putExtra("USER_NAME", userName);
        // cardUnique goes under ID_CARD_NUMBER, the key findBackUser uses for the ID card number,
        // and cardType goes under ID_CARD_TYPE.
        i.putExtra("ID_CARD_NUMBER", cardUnique);
        i.putExtra("ID_CARD_TYPE",cardType);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_FIND_BACK_USER);

    }

    /**本地证书凭证找回
     * @param context
     */
    public void findbackUserBySignet(Context context) {
        // No user details are passed; only the request code separates this from the enterprise
        // variant.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_FIND_BACK_SIGNET);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_FIND_BACK_SIGNET);
    }

    /**企业用户本地证书凭证找回
     * @param context
     */
    public void findbackEnterpriseBySignet(Context context) {
        // Uses RESQ_FIND_BACK_ENTERPRISE_SIGNET with no user details; otherwise the same as
        // findbackUserBySignet.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_FIND_BACK_ENTERPRISE_SIGNET);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_FIND_BACK_ENTERPRISE_SIGNET);

    }

    /**企业用户找回
     * @param context
     */
    public void findbackEnterprise(Context context, String name, String idCardNumber,
                             String enterpriseorg){
        // The enterprise org value goes under ENTERPRISE_NUMBER, next to the same USER_NAME and
        // ID_CARD_NUMBER keys the personal lookup uses.
        Intent i = new Intent();
        i.setClass(context, MSSPMainActivity.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("requestCode", RequestCode.RESQ_FIND_BACK_ENTERPRISE); 
        i.putExtra("USER_NAME", name);
        i.putExtra("ID_CARD_NUMBER", idCardNumber);
        i.putExtra("ENTERPRISE_NUMBER", enterpriseorg);
        ((Activity) context).startActivityForResult(i, RequestCode.RESQ_FIND_BACK_ENTERPRISE);

    }

    @JavascriptInterface
    public void clearCert(Context context, String msspID) {
        // Empty or null IDs get a toast. There is no "ENA_" guard, so enterprise IDs are accepted
        // here.
        if (StringUtils.isEmpty(msspID)) {
            Toast.makeText(context, "请传入正确的用户唯一标识", Toast.LENGTH_SHORT).show();
        } else {
            // Local data is removed only when an online certificate exists for the ID; otherwise
            // only a toast appears.
            if (DeviceStore.localHasCert(msspID, context)) {
                DeviceStore.removeLocalInfo(msspID, context);
            } else {
                Toast.makeText(context, "本地无此用户证书", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void clearOfflineCert(Context context, String msspID) {
        // msspID must be non-null for startsWith. Removal is attempted without first checking that
        // an offline certificate exists.
        if (msspID.startsWith("ENA_")){
            Toast.makeText(context, "企业用户不支持离线接口调用", Toast.LENGTH_SHORT).show();
        } else {
            DeviceStore.removeOfflineCert(msspID, context);
        }

    }

    /**
     * 证书信息解析
     * @param cert
     * @return
     */
    public HashMap<String, String> analyzeCert(String cert) {
        // On CertificateException the empty map is returned, so a caller gets the same result for
        // a parse failure and for a subject with no fields.
        HashMap<String, String> infoMap = new HashMap<>();
        X509Certificate certInstance = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream inputStream = new ByteArrayInputStream(StringUtils.base64Decode(cert));
            certInstance = (X509Certificate) cf.generateCertificate(inputStream);

        } catch (CertificateException e) {
            e.printStackTrace();
            return infoMap;
        }
        // The subject DN is split on "," and then each part on "=". For "CN=Test,O=Demo" the map
        // becomes {CN=Test, O=Demo}.
        String[] dnArray = certInstance.getSubjectDN().getName().split(",");
        for (int i = 0;i < dnArray.length;i++) {
            String[] tmp = dnArray[i].split("=");
            // A part without "=" is stored with an empty value. Only tmp[1] is kept, so "OU=a=b"
            // stores "a".
            if (tmp.length == 1) {
                infoMap.put(tmp[0], "");
            } else {
                infoMap.put(tmp[0], tmp[1]);
            }
        }
        return infoMap;
    }



    /**
     * Returns null when nothing is stored under KEY_USER_LIST; otherwise returns a map from msspID
     * to name.
     */
    public HashMap<String, String> getUserList(Context context){
        Signet signet = new Signet(context);
        HashMap<String, String> userListMap = null;
        String userInfoStr = signet.getProperty("KEY_USER_LIST");
        if (StringUtils.isEmpty(userInfoStr)) {
            userListMap = null;
        } else {
            // stored entries are JSON objects joined by "&&"
            int startIndex = userInfoStr.indexOf("{");
            // Anything before the first "{" is dropped. "x{A}&&{B}" then splits into "{A}" and
            // "{B}", each parsed as its own JSON object.
            String userInfoJson = userInfoStr.substring(startIndex, userInfoStr.length());
            String[] userInfoArray;
            if (userInfoJson.contains("&&")) {
                userInfoArray = userInfoJson.split("&&");
            } else {
                userInfoArray = new String[]{userInfoJson};

            }
            userListMap = new HashMap<>();
            for (int i = 0; i < userInfoArray.length; i++) {
                // Each entry becomes a ParamUserRef. A repeated msspID overwrites the earlier
                // entry, so the last one in the stored string wins.
                ParamUserRef userRefBean = JSONUtils.JSON2Object(userInfoArray[i], ParamUserRef.class);
                userListMap.put(userRefBean.getMsspID(), userRefBean.getName());
            }
        }
        return userListMap;
    }

    /**
     * The map holds only the requested type's entry, or all four for ALL_CERT. Each property key
     * is the type name followed directly by msspID, e.g. "RSA_SIGN_CERT" + "u1" gives
     * "RSA_SIGN_CERTu1".
     */
    public HashMap<CertType, String> getUserCert(Context context, String msspID, CertType certType){
        HashMap<CertType, String> userCertMap = new HashMap<CertType, String>();
        Signet iSignet = new Signet(context);

        switch (certType) {
            case RSA_SIGN_CERT:
                userCertMap.put(CertType.RSA_SIGN_CERT, iSignet.getProperty("RSA_SIGN_CERT"+msspID));
                break;
            case RSA_LOGIN_CERT:
                userCertMap.put(CertType.RSA_LOGIN_CERT, iSignet.getProperty("RSA_LOGIN_CERT"+msspID));
                break;
            case SM2_SIGN_CERT:
                userCertMap.put(CertType.SM2_SIGN_CERT, iSignet.getProperty("SM2_SIGN_CERT"+msspID));
                break;
            case SM2_LOGIN_CERT:
                userCertMap.put(CertType.SM2_LOGIN_CERT, iSignet.getProperty("SM2_LOGIN_CERT"+msspID));
                break;
            case ALL_CERT:
                // ALL_CERT fills all four entries, then falls through into default, which only
                // breaks.
                userCertMap.put(CertType.RSA_LOGIN_CERT, iSignet.getProperty("RSA_LOGIN_CERT"+msspID));
                userCertMap.put(CertType.RSA_SIGN_CERT, iSignet.getProperty("RSA_SIGN_CERT"+msspID));
                userCertMap.put(CertType.SM2_LOGIN_CERT, iSignet.getProperty("SM2_LOGIN_CERT"+msspID));
                userCertMap.put(CertType.SM2_SIGN_CERT, iSignet.getProperty("SM2_SIGN_CERT"+msspID));
            default:
                break;
        }
        return  userCertMap;
    }

    public String getDeviceId(Context context){
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission on Android.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        return deviceId;
    }

    public String getSignImage(Context context, String msspID){
        String signImg = "";
        // Returns "" with a toast for an empty or "ENA_" ID, and also when no image is stored.
        // Otherwise it returns the value stored under KEY_SIGN_IMAGE followed by msspID.
        if (StringUtils.isEmpty(msspID) || msspID.startsWith("ENA_")){
            Toast.makeText(context, "请传入正确的个人用户唯一标识", Toast.LENGTH_SHORT).show();
        }else{
            signImg = DeviceStore.getCipherInfo(context, "KEY_SIGN_IMAGE"+msspID);
            if (StringUtils.isEmpty(signImg)){
                signImg = "";
                Toast.makeText(context, "该用户未设置签名图片", Toast.LENGTH_SHORT).show();
            }
        }
        return signImg;
    }

}
