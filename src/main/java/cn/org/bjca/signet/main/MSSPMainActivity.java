/*
 * Hosts a WebView and serves as the entry point through which a calling app starts signing, login,
 * activation, recovery, self-registration, fingerprint, signature-image and offline requests.
 * onCreate builds the layout and finds the WebView. The first window focus starts NetCheckTask,
 * which receives this activity as its IReqProcess callback; reqProcess then copies the intent
 * extras into fields and dispatches on the "requestCode" extra. The dispatch mostly starts async
 * tasks, loads pages, or shows dialogs. Page JavaScript calls back through transmit, and
 * onActivityResult continues the flows after QR scanning, ID-card capture and signature capture.
 * Public methods such as signData, signGroup, signDocu and findBackUser read the fields that
 * reqProcess filled, so they depend on it having run first; results return to the caller through
 * setResult/finish or CommonSigner.msspBack.
 */
package cn.org.bjca.signet.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.IReqProcess;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.bean.ActiveCodeBean;
import cn.org.bjca.signet.helper.bean.EnterpriseInfo;
import cn.org.bjca.signet.helper.bean.OCRCardInfoBean;
import cn.org.bjca.signet.helper.bean.OCRConfig;
import cn.org.bjca.signet.helper.bean.ScanSignCodeBean;
import cn.org.bjca.signet.helper.bean.SelfRegUserInfo;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.bean.UserInfo;
import cn.org.bjca.signet.helper.params.ParamActiveUser;
import cn.org.bjca.signet.helper.params.ParamEnterActiveDevice;
import cn.org.bjca.signet.helper.params.ParamUserActiveDevice;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.invoke.IWebView;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;
import cn.org.bjca.signet.task.ActiveDeviceTask;
import cn.org.bjca.signet.task.ActiveUserTask;
import cn.org.bjca.signet.task.AnonymousRegTask;
import cn.org.bjca.signet.task.GainOrgDataTask;
import cn.org.bjca.signet.task.GetKeyStateTask;
import cn.org.bjca.signet.task.GetOCRConfigTask;
import cn.org.bjca.signet.task.NetCheckTask;
import cn.org.bjca.signet.task.PrecheckTask;
import cn.org.bjca.signet.task.ReActiveTask;
import cn.org.bjca.signet.task.ReqChallengeSignIdtask;
import cn.org.bjca.signet.task.SelfRegTask;
import cn.org.bjca.signet.task.UpdateUserSealTask;
import cn.org.bjca.signet.task.UploadIDPicTask;
import cn.org.bjca.signet.task.UploadIdCardInfoTask;
import cn.org.bjca.signet.task.UploadLiveImgTask;
import cn.org.bjca.signet.task.UserAutoLoginTask;
import cn.org.bjca.signet.view.FingerCheckDialog;

import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 *
 * 签名入口activity类
 *
 */
@SuppressLint("NewApi")
public class MSSPMainActivity extends Activity  implements IReqProcess ,IWebView{
    /**
     * Assigned by initView from the direct children of the DynamicLayout; most flows below load
     * pages into it, post work to it or pass it to tasks.
     */
    private WebView contentWebView;
    private ViewGroup vg;
    /**
     * Read from the APP_ID extra in reqProcess, persisted through DeviceStore under KEY_APP_ID,
     * and later handed to UploadIdCardInfoTask.
     */
    private String appId = null;
    /**
     * Read from the "mssp_id" extra; it is appended to many DeviceStore keys, such as
     * KEY_ACCESS_TOKEN, KEY_SIGN_IMAGE, KEY_FINGER_IV and bcheck_finger, so each account's data is
     * kept under its own keys.
     */
    private String msspID ;
    /**
     * Filled only when the request code is not RESQ_NO: it takes SIGN_JOB_ID, or SIGN_GROUP_ID
     * when that is empty. For example, an intent carrying only SIGN_GROUP_ID "G1" yields "G1".
     */
    private String signJobId = null;
    /**
     * Starts as RESQ_NO and is overwritten from the intent in onCreate and reqProcess; it is
     * passed to every task and echoed back to the caller as the "requestCode" extra.
     */
    private int intentRequestCode = RequestCode.RESQ_NO;
    /**
     * Set to true only in the RESQ_QR_REG branch, just before scanActiveCode, and forwarded to
     * QRScanActivity as FLAG_EXIT.
     */
    private boolean flagExit = false;
    /**
     * Passed unchanged as the first argument of each GainOrgDataTask created here.
     */
    private boolean noCertFlag = false;
    /**
     * JSON text of the ACTIVE_CODE extra, read only for RESQ_REG; reqProcess parses it into an
     * ActiveCodeBean, and certFailResult checks whether it is empty.
     */
    private String activeCode = null;
    /**
     * Ensures the network check in onWindowFocusChanged runs once per activity instance, even
     * though focus returns after every dialog or child activity.
     */
    private boolean focusState = false;
    //安全密钥箱使用------
    private KeyStore mKeyStore;

    /**
     * 指纹管理类
     */
    private FingerprintManager fingerPrintmanager;
    /**
     * Holds a one-byte placeholder until checkPin replaces it with the IV that the cipher
     * generated.
     */
    byte[] myIV = new byte[1];
    //----------------------------------------

    //SignDataGroup 承载结构
    private String algoPolicy;
    private String dataType;
    private String signType;
    private String memo;
    /**
     * Unchecked cast of the serializable SIGN_ADD_SIGN_INFOS extra; only addSign passes it on, to
     * GainOrgDataTask.
     */
    private List<SignDataInfos> signDataInfos;
    /**
     * Passed as the last GainOrgDataTask argument only by signGroup.
     */
    private String signDataGroupId;


    //外抛签名 承载结构
    private String outterSignImg;
    /**
     * Comes from the DOCU_ID extra, or from the data of a scanned SignDocu code; signDocu picks
     * its path from its prefix (ENDOCG_ or not).
     */
    private String docuID;

    private String imageID;


    //self-registration
    private String name;

    private String idCardType;

    private String idCardNumber;

    private String enterpriseorg;


    /**
     * Builds the UI and initialises configuration only. The request itself is not processed here
     * but after the first window focus, through NetCheckTask and reqProcess.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is created in code, and initView then scans its children to locate the
        // WebView that every later flow uses.
        vg = new DynamicLayout(this);
        setContentView(vg);
        initView(vg);
        SignetConfig.init(this);
        SignDataUtil.initSignet(this);
        //取签名请求进行入口判断

        intentRequestCode = this.getIntent().getIntExtra("requestCode",RequestCode.RESQ_NO);
        // Resets the OCR retry counter to "0" on every launch. messgeErrorBack increments it, and
        // the retry check in onActivityResult compares it with the configured limit.
        DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_OCR_CURRENT_TIME", "0");
    }


    /**
     * Runs the network check only on the first gain of focus. NetCheckTask receives this activity
     * twice: once as the context and once as the IReqProcess whose reqProcess performs the
     * dispatch.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !focusState) {
            NetCheckTask netTask = new NetCheckTask(this,this,intentRequestCode);
            netTask.execute((Void) null);
            focusState = true;
        }
    }

    /**
     * Searches only the direct children. If several WebViews exist, the last one wins; if there is
     * none, contentWebView stays null and onKeyDown falls back to the default key handling.
     */
    private void initView(ViewGroup vg) {
        if(vg != null){
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof WebView) {
                    contentWebView = (WebView)child;
                }
            }
        }
    }

    /**
     * Re-reads the launching intent and copies all request extras into fields before branching.
     * Each switch case either starts a task, loads a configured page, or shows a dialog whose
     * button reports an error code to the caller through CommonSigner.msspBack.
     */
    @Override
    public void reqProcess(){

        Intent i = this.getIntent();
        intentRequestCode = i.getIntExtra("requestCode",RequestCode.RESQ_NO);

        if(intentRequestCode==RequestCode.RESQ_REG){
            activeCode = i.getStringExtra("ACTIVE_CODE");
        }
        //开启webview权限
        AndroidUtils.initWebView(contentWebView, MSSPMainActivity.this);
        // Exposes this activity to page JavaScript under the global name "signet"; of the methods
        // here, only transmit is annotated @JavascriptInterface, so it is the one the pages can
        // call.
        contentWebView.addJavascriptInterface(MSSPMainActivity.this, "signet");

        appId = i.getStringExtra("APP_ID");
        DeviceStore.setCipherInfo(this, "KEY_APP_ID",appId);
        msspID = i.getStringExtra("mssp_id");
        /**************************** Begin:承载自注册相关参数 ****************************/
        name = i.getStringExtra("USER_NAME");

        idCardType = i.getStringExtra("ID_CARD_TYPE");

        idCardNumber = i.getStringExtra("ID_CARD_NUMBER");

        enterpriseorg = i.getStringExtra("ENTERPRISE_NUMBER");
        /**************************** End:承载自注册相关参数 ****************************/

        //SignDataGroup 承载结构
        /**************************** Begin:承载SignDataGroup相关参数 ****************************/

        dataType = i.getStringExtra("SIGN_GROUP_TYPE_DATA");

        signType = i.getStringExtra("SIGN_GROUP_TYPE_SIGN");

        algoPolicy = i.getStringExtra("SIGN_GROUP_POLICY");

        memo = i.getStringExtra("SIGN_GROUP_MEMO");

        signDataInfos =  (List<SignDataInfos>) i.getSerializableExtra("SIGN_ADD_SIGN_INFOS");

        signDataGroupId = i.getStringExtra("SIGN_GROUP_ID");
        imageID = i.getStringExtra("IMAGE_ID");
        /**************************** End:承载SignDataGroup相关参数 ****************************/

        if (intentRequestCode!=RequestCode.RESQ_NO) {
            signJobId = i.getStringExtra("SIGN_JOB_ID");
            if (StringUtils.isEmpty(signJobId)) {
                signJobId = i.getStringExtra("SIGN_GROUP_ID");
            }
        }
        // Read once here, but only the QR login and QR sign branch uses it; later methods read the
        // token again from DeviceStore.
        String token = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_ACCESS_TOKEN" + msspID);
        switch(intentRequestCode){
            case RequestCode.RESQ_SIGN:
            case RequestCode.RESQ_LOGIN:
            case RequestCode.RESQ_SIGN_GROUP:
            case RequestCode.RESQ_ADD_SIGN:

                // All four sign and login requests need a local certificate for msspID; without
                // one, the dialog reports E0001 when dismissed.
                if (DeviceStore.localHasCert(msspID,MSSPMainActivity.this)) {
                    // Only plain sign and login require a job id. Group and add-sign requests go
                    // straight to auto-login.
                    if (intentRequestCode == RequestCode.RESQ_SIGN ||
                            intentRequestCode == RequestCode.RESQ_LOGIN) {
                        if (StringUtils.isEmpty(signJobId)) {
                            View.OnClickListener leftDisListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DialogUtils.closeTipWindow();

                                    CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                                    commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                                }
                            };

                            DialogUtils.showMsg(this, "提示", "非法请求", "确认", leftDisListener);
                            // Leaves the switch, so no auto-login task starts for a request
                            // without a job id.
                            break;
                        }
                    }

                    // Auto-login receives the request code, so the task knows which operation
                    // follows the login.
                    UserAutoLoginTask signDataAutoLogin = new UserAutoLoginTask(MSSPMainActivity.this, msspID, intentRequestCode);
                    signDataAutoLogin.execute((Void)null);

                }else{
                    View.OnClickListener leftDisListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtils.closeTipWindow();

                            CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                            commSigner.msspBack("", "", "", "E0001", intentRequestCode);
                        }
                    };

                    DialogUtils.showMsg(this, "提示", "本地无证书", "确认", leftDisListener);
                }
                break;
            case RequestCode.RESQ_QR_REG:
                // Posting queues loadUrl on the WebView's own message queue. clearHistory runs
                // right after it in the same runnable, so Back cannot return to an earlier page.
                contentWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentWebView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_ACTIVE_URL"));
                        //添加清理历史记录
                        contentWebView.clearHistory();
                    }
                });
                // Set before scanActiveCode builds its intent, so QRScanActivity receives
                // FLAG_EXIT true.
                flagExit = true;
                scanActiveCode();
                break;
            case RequestCode.RESQ_QR_LOGIN:
            case RequestCode.RESQ_QR_SIGN:
                // QR login and QR sign need both a stored token and a local certificate; if either
                // is missing, the old-user page is loaded instead of auto-login.
                if(StringUtils.isEmpty(token) || !DeviceStore.localHasCert(msspID,MSSPMainActivity.this)){
                    String oldUserUrl = SignetConfig.getSignetConfigInfo("MSSP_OLDUSER_URL");
                    contentWebView.loadUrl(oldUserUrl);
                }
                else{
                    UserAutoLoginTask signDataAutoLogin = new UserAutoLoginTask(MSSPMainActivity.this, msspID,intentRequestCode);
                    signDataAutoLogin.execute((Void) null);
                }

                break;

            case RequestCode.RESQ_REG:


                // A registration request without ACTIVE_CODE only shows the toast "参数错误"
                // ("parameter error") and leaves the activity open with no result.
                if(StringUtils.isEmpty(activeCode)){
                    Toast.makeText(MSSPMainActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                }
                else{
                    ActiveCodeBean paramActiveCode = JSONUtils.JSON2Object(activeCode, ActiveCodeBean.class);
                    PrecheckTask precheckTask = new PrecheckTask(MSSPMainActivity.this, paramActiveCode,intentRequestCode,contentWebView);
                    precheckTask.execute((Void) null);
                }
                break;

            // Every recovery and self-registration request first fetches the OCR configuration;
            // the retry logic in onActivityResult later reads this configuration from
            // KEY_OCR_CONFIG.
            case RequestCode.RESQ_FIND_BACK_USER:
            case RequestCode.RESQ_FIND_BACK_SIGNET:
            case RequestCode.RESQ_SELF_REG:
            case RequestCode.RESQ_SELF_REG_INFO:
            case RequestCode.RESQ_SELF_REG_GET_OCR:
            case RequestCode.RESQ_FIND_BACK_ENTERPRISE_SIGNET:
            case RequestCode.RESQ_FIND_BACK_ENTERPRISE:

                //获取OCR配置
                GetOCRConfigTask getOCRConfigTask = new GetOCRConfigTask(MSSPMainActivity.this,contentWebView,intentRequestCode);
                getOCRConfigTask.execute((Void)null);

                break;

            case RequestCode.RESQ_SIGN_DOCU:
            case RequestCode.RESQ_SIGN_DOCU_IMAGE:

                //外抛签名
                docuID = getIntent().getStringExtra("DOCU_ID");
                outterSignImg = getIntent().getStringExtra("DOCU_IMAGE");
                String signImg = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_SIGN_IMAGE"+msspID);

                if(!msspID.startsWith("ENA_")) {
                    if (StringUtils.isEmpty(signImg)){
                        DialogUtils.showMsg(MSSPMainActivity.this, "提示", "请先设置手写签名", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.closeTipWindow();
                                new CommonSigner(MSSPMainActivity.this).msspBack("", "", "", "E0006", intentRequestCode);
                            }
                        });
                        break;
                    }
                }

                if(DeviceStore.localHasCert(msspID,MSSPMainActivity.this)){
                    // The document id must be non-empty and start with "DOCU_" or "ENDOCG_". For
                    // example, "DOCU_42" starts auto-login, while "X42" shows the "非法请求" (illegal
                    // request) dialog, which reports E0006.
                    if( (!StringUtils.isEmpty(docuID)) && (docuID.startsWith("DOCU_") ||docuID.startsWith("ENDOCG_"))){
                        UserAutoLoginTask task = new UserAutoLoginTask(MSSPMainActivity.this, msspID,intentRequestCode);
                        task.execute((Void) null);
                    }else{
                        View.OnClickListener leftDisListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DialogUtils.closeTipWindow();
                                CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                                commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                            }
                        };

                        DialogUtils.showMsg(this, "提示", "非法请求", "确认", leftDisListener);
                    }
                }else{
                    View.OnClickListener leftDisListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtils.closeTipWindow();

                            CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                            commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                        }
                    };

                    DialogUtils.showMsg(this, "提示", "本地无证书,请先激活设备", "确认", leftDisListener);
                }

                break;


            // Setting the signature image starts auto-login without the local-certificate check
            // that RESQ_CAP_SIGN_IMG performs below.
            case RequestCode.RESQ_SET_SIGN_IMG:

                UserAutoLoginTask setSignAutoLogin = new UserAutoLoginTask(MSSPMainActivity.this, msspID,intentRequestCode);
                setSignAutoLogin.execute((Void)null);
                break;
            case RequestCode.RESQ_CAP_SIGN_IMG:

                if(DeviceStore.localHasCert(msspID,MSSPMainActivity.this)){

                    UserAutoLoginTask capSignAutoLogin = new UserAutoLoginTask(MSSPMainActivity.this, msspID,intentRequestCode);
                    capSignAutoLogin.execute((Void)null);
                }else{
                    View.OnClickListener leftDisListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtils.closeTipWindow();

                            CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                            commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                        }
                    };

                    DialogUtils.showMsg(this, "提示", "本地无证书,请先激活设备", "确认", leftDisListener);
                }
                break;

            case RequestCode.RESQ_ANONYMOUS_REG:
                i.getSerializableExtra("ANONYMOUS_USER_TYPE");

                // The anonymous user id and authorisation code go directly to AnonymousRegTask;
                // there is no certificate or token check.
                String userID = i.getStringExtra("ANONYMOUS_USER_ID");
                String userAuthCode = i.getStringExtra("ANONYMOUS_USER_AUTH_CODE");
                AnonymousRegTask anonymousRegTask = new AnonymousRegTask(MSSPMainActivity.this, userID, userAuthCode, contentWebView,intentRequestCode);
                anonymousRegTask.execute((Void)null);
                break;

            // Enabling and disabling fingerprint both require a local certificate; the operType
            // string passed to checkPin selects what the success callback does.
            case RequestCode.RESQ_ENABLE_FINGER:

                if(DeviceStore.localHasCert(msspID,MSSPMainActivity.this)){
                    checkPin("FingerSetCallBack");
                }
                else{
                    View.OnClickListener leftDisListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtils.closeTipWindow();

                            CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                            commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                        }
                    };

                    DialogUtils.showMsg(this, "提示", "本地无证书,请先激活设备", "确认", leftDisListener);
                }
                break;

            case RequestCode.RESQ_DISABLE_FINGER:

                if(DeviceStore.localHasCert(msspID,MSSPMainActivity.this)){
                    checkPin("FingerCancelCallBack");
                }
                else{
                    View.OnClickListener leftDisListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtils.closeTipWindow();

                            CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                            commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                        }
                    };

                    DialogUtils.showMsg(this, "提示", "本地无证书,请先激活设备", "确认", leftDisListener);
                }
                break;

            case RequestCode.RESQ_REQ_OFFLINE_CERT:

                UserAutoLoginTask updateTokenTask = new UserAutoLoginTask(MSSPMainActivity.this,msspID,intentRequestCode);
                updateTokenTask.execute((Void)null);
                break;

            case RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN:

                // These locals shadow the algoPolicy, dataType and signType fields, so this branch
                // leaves the SignDataGroup values read above unchanged.
                String algoPolicy = i.getStringExtra("OFFLINE_SIGN_POLICY");
                String hashPolicy = i.getStringExtra("OFFLINE_HASH_POLICY");
                String signType = i.getStringExtra("OFFLINE_SIGN_TYPE");
                String dataType = i.getStringExtra("OFFLINE_DATA_TYPE");
                String text = i.getStringExtra("OFFLINE_TEXT");

                // Offline signing goes straight to a CommonSigner dialog, with no login task.
                CommonSigner signer = new CommonSigner(MSSPMainActivity.this);
                signer.showOfflineSignDialog(MSSPMainActivity.this,msspID,algoPolicy,hashPolicy,signType,dataType,text);
                break;
            // Unknown request codes do nothing further, and the activity stays open.
            default:
                break;
        }
    }


    /**
     * 根据版本号选择打开指纹设置或者自动开启指纹验证
     *
     * @param operType
     */
    private void checkPin(final String operType) {
        //安卓6.0以下或无指纹硬件不支持指纹设置
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || !((FingerprintManager) getSystemService(FINGERPRINT_SERVICE)).isHardwareDetected()) {
            // Because of short-circuit evaluation, getSystemService(FINGERPRINT_SERVICE) is only
            // reached on API 23 or later, where FingerprintManager exists. Unsupported devices
            // report E0009 when the dialog closes.
            DialogUtils.showMsg(MSSPMainActivity.this,"提示","设备不支持指纹","确定",new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                    CommonSigner signer = new CommonSigner(MSSPMainActivity.this);
                    signer.msspBack("", "", "", "E0009", intentRequestCode);

                }
            });
        } else {
            //判断指纹是否可用
            fingerPrintmanager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerPrintmanager.isHardwareDetected()) {
                // Creates the AES key under the alias that getKey reads next. If generation fails,
                // it only logs, and the failure shows up below as an exception.
                generateKey();
                Cipher cipher = null;
                FingerprintManager.CryptoObject cryptoObject = null;

                try {
                    mKeyStore = KeyStore.getInstance("AndroidKeyStore");
                    mKeyStore.load(null);
                    SecretKey key = (SecretKey)
                            mKeyStore.getKey("mytestkey", null);
                    cipher = Cipher.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES + "/"
                                    + KeyProperties.BLOCK_MODE_CBC + "/"
                                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                    // Initialising for encryption without an IV lets the keystore provider choose
                    // a random IV, which getIV then returns.
                    cipher.init(Cipher.ENCRYPT_MODE, key);

                    myIV = cipher.getIV();
                    String ivs= StringUtils.base64Encode(myIV);

                    // The IV is stored Base64-encoded per account so that the cipher can be
                    // rebuilt later with the same IV and key.
                    DeviceStore.setCipherInfo(MSSPMainActivity.this, "KEY_FINGER_IV"+msspID,ivs);

                    // Wrapping the cipher binds authentication to it, so the AuthenticationResult
                    // handed to KeyBoardUtils carries this CryptoObject.
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    if (key == null) {
                        return;
                    }
                } catch (Exception e) {
                    // Any keystore or cipher failure returns "指纹设置失败" ("fingerprint setup failed")
                    // to the caller in the result-code position and stops.
                    new CommonSigner(MSSPMainActivity.this).msspBack("", "", "", "指纹设置失败", intentRequestCode);
                    return;
                }
                final FingerCheckDialog.Builder builder = new FingerCheckDialog.Builder(MSSPMainActivity.this);
                final FingerCheckDialog fingerDialog = builder.create();

                //显示授权指纹
                DialogUtils.showFingerCheckDlg(MSSPMainActivity.this, builder);

                // The authentication callbacks only post codes to this handler: -1 for an error, 0
                // for a failed attempt, and 1 for success. handleMessage then does the dialog
                // work: an error dialog that reports failure, a retry prompt, or dismissing the
                // dialog.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case -1:
                                View.OnClickListener listener = new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.closeTipWindow();
                                        CommonSigner signer = new CommonSigner(MSSPMainActivity.this);
                                        signer.msspBack("", "", "", "指纹设置失败", intentRequestCode);
                                    }
                                };
                                DialogUtils.showMsg(MSSPMainActivity.this, "提示", "指纹验证失败,请稍后重试", "确认", listener);
                                break;
                            case 0:
                                DialogUtils.showFingerCheckFailDlg(MSSPMainActivity.this, builder);
                                break;
                            case 1:
                                fingerDialog.dismiss();
                                DialogUtils.showFingerCheckFailDlg(MSSPMainActivity.this, builder);
                                break;

                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };
                //授权指纹回调
                fingerPrintmanager.authenticate(cryptoObject, null, 0, new FingerprintManager.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        try {
                            Message message = new Message();
                            message.what = -1;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId,
                                                     CharSequence helpString) {
                        // Help text from the sensor, such as a request to move the finger, is
                        // shown directly as a toast.
                        Toast.makeText(MSSPMainActivity.this, helpString, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            FingerprintManager.AuthenticationResult result) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        //验证在设置指纹前提下
                        if (operType.equalsIgnoreCase("FingerSetCallBack")) {
                            KeyBoardUtils.showNumKeyBoard(result, msspID, contentWebView,MSSPMainActivity.this, null,null,0,"checkPin","",null,null);
                        } else if (operType.equalsIgnoreCase("FingerCancelCallBack")) {
                            cancelPin();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        try {
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, handler);
            }
        }
    }

    /**
     * 调用指纹管理器，KeyGenerator对象获得AndroidKeyStore的密钥
     */
    @SuppressLint("NewApi")
    private void generateKey() {
        // The alias, AES algorithm, CBC mode and PKCS7 padding here must match the transformation
        // string in checkPin, or cipher.init will fail there. Exceptions are only logged, so
        // checkPin continues regardless.
        Log.d("fingertest-key", "LocalAndroidKeyStore生成加密密钥...");
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            mKeyStore.load(null);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec
                    .Builder("mytestkey",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setUserAuthenticationRequired(false)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            keyGenerator.init(builder.build());
            keyGenerator.generateKey();

            Log.d("fingertest-key", "LocalAndroidKeyStore生成加密密钥成功");
        } catch (Exception e) {
            Log.d("fingertest-key", "LocalAndroidKeyStore生成加密密钥失败");
            e.printStackTrace();
        }
    }


    /**
     * 恢复屏幕方向
     */
    public void revertScreen(){
        // Forces landscape for the signature-settings page; signSettingBack in transmit switches
        // back to portrait when the page exits.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Both the image data URI and the callback name are read before the runnable, so the
        // injected script uses the values present when revertScreen was called.
        final String signImg = "data:image/png;base64," + DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_SIGN_IMAGE"+msspID);
        final String callBackJSFunc = SignetConfig.getSignetConfigInfo("REVERTSCREENCALLBACK");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new client stays installed for later loads. After any page whose URL
                // contains "signSetting", it calls the configured function with the image; for a
                // function named f, the script is javascript:f('data:image/png;base64,...').
                contentWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if(url.contains("signSetting")) {
                            contentWebView.loadUrl("javascript:" + callBackJSFunc + "('" + signImg + "')");
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view,
                                                   SslErrorHandler handler, SslError error) {
                    }
                });
                // Posting the load after setWebViewClient ensures the new client is in place when
                // this page finishes loading.
                contentWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentWebView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_SIGN_SETTING_PAGE"));
                    }
                });
            }
        });
    }

    /**
     * 二维码扫描
     */
    private void qrScan(){
        // Scanning a signing code returns under REQ_MAIN_QRSCAN; onActivityResult parses the
        // result as a ScanSignCodeBean.
        Intent intent = new Intent();
        intent.putExtra("USE_FLAG","SCAN_SIGNJOBID");
        intent.putExtra("FLAG_EXIT",flagExit);
        intent.setClass(MSSPMainActivity.this, QRScanActivity.class);
        intent.putExtra("REQUEST_CODE",intentRequestCode);
        startActivityForResult(intent, ParamConst.REQ_MAIN_QRSCAN);
    }

    /**
     * 扫描激活码
     */
    private void scanActiveCode(){
        // Scanning an activation code returns under REQ_MAIN_QRSCAN_ACTIVE; onActivityResult
        // passes the result to PrecheckTask, as the RESQ_REG flow does.
        Intent intent = new Intent();
        intent.putExtra("USE_FLAG","SCAN_ACTIVECODE");
        intent.putExtra("FLAG_EXIT",flagExit);
        intent.putExtra("REQUEST_CODE",intentRequestCode);
        intent.setClass(MSSPMainActivity.this, QRScanActivity.class);
        startActivityForResult(intent, ParamConst.REQ_MAIN_QRSCAN_ACTIVE);
    }

    /**
     * 证书检验失败返回函数
     */
    public void certFailResult(int operType){
        // Finishes with operType as the activity result code. RESQ_REG with an empty activeCode
        // yields E0010; every other operType yields E0004 with "FAIL".
        Intent result = new Intent();
        result.putExtra("requestCode", intentRequestCode);
        if(operType==RequestCode.RESQ_REG){
            if(StringUtils.isEmpty(activeCode)){ //参数不能为空
                result.putExtra("resultCode", "E0010");
                result.putExtra("errMsg", "参数不能为空");
            }
        }
        else {
            result.putExtra("resultCode", "E0004");
            result.putExtra("errMsg", "FAIL");
        }

        // Except for user exit, the stored login certificate of this account is returned.
        if(operType != RequestCode.RESQ_USER_EXIT){
            result.putExtra("cert", DeviceStore.getCipherInfo(MSSPMainActivity.this, "RSA_LOGIN_CERT"+msspID));
        }

        this.setResult(operType, result);
        this.finish();
    }

    /**
     * 证书检验成功返回函数
     */
    public void certFinishResult(int operType){
        Intent result = new Intent();
        result.putExtra("requestCode", intentRequestCode);
        result.putExtra("resultCode", "0000");
        result.putExtra("errMsg", "SUCCESS");

        // The msspID returned comes from the stored KEY_MSSP_ID, not from the field, so it
        // reflects what the registration or activation flow saved.
        String msspIDString = DeviceStore.getCipherInfo(MSSPMainActivity.this,"KEY_MSSP_ID");
        if(operType != RequestCode.RESQ_USER_EXIT){
            result.putExtra("msspID", msspIDString);
        }

        // Self-registration info returns the cached name and ID number along with the mobile
        // stored under the returned msspID.
        if(operType== RequestCode.RESQ_SELF_REG_INFO){
            result.putExtra("userName", DeviceStore.getPlainInfo(MSSPMainActivity.this,"KEY_USER_NAME_INFO"));
            result.putExtra("userPhoneNumber", DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_USER_MOBILE"+msspIDString));
            result.putExtra("userIdCardNumber", DeviceStore.getPlainInfo(MSSPMainActivity.this, "KEY_USER_IDNUM_INFO"));
        }
        else if(operType==RequestCode.RESQ_SELF_REG_GET_OCR){
            result.putExtra("ocrName", DeviceStore.getPlainInfo(MSSPMainActivity.this,"KEY_USER_NAME_INFO"));
            result.putExtra("ocrCardNumber",DeviceStore.getPlainInfo(MSSPMainActivity.this,"KEY_USER_IDNUM_INFO"));
            // Joins the three stored image randoms with "|*|": for example, "a", "b" and "c" give
            // "a|*|b|*|c". A missing value appears as the text "null".
            result.putExtra("ocrRequestId",
                    new StringBuilder(String.valueOf(DeviceStore.getPlainInfo(MSSPMainActivity.this, "TMP_POSPIC_RANDOM")))
                            .append("|*|").append(DeviceStore.getPlainInfo(MSSPMainActivity.this, "TMP_NEGPIC_RANDOM"))
                            .append("|*|").append(DeviceStore.getPlainInfo(MSSPMainActivity.this, "TMP_HEAD_RANDOM"))
                            .toString()
            );

        }
        this.setResult(operType, result);
        this.finish();
    }

    /**
     * 界面跳转
     */
    @Override
    @JavascriptInterface
    public void transmit(String namespace,String function,String content){

        if(function.equalsIgnoreCase("reactive")){
            ReActiveTask task = new ReActiveTask(MSSPMainActivity.this);
            task.execute((Void) null);
        }else if(function.equalsIgnoreCase("updatepersonalseal")){
            UpdateUserSealTask task = new UpdateUserSealTask(MSSPMainActivity.this,msspID,content,intentRequestCode);
            task.execute((Void) null);
        }
        //收到OCR提交的证件信息，保存并上传OCR获取的用户信息
        else if(function.equalsIgnoreCase("onSubmitIDInfo")){
            // Empty content skips caching the name and ID number, but the upload still runs.
            if(!StringUtils.isEmpty(content)){
                OCRCardInfoBean bean = JSONUtils.JSON2Object(content, OCRCardInfoBean.class);

                //已经将姓名、身份证号缓存
                DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_USER_NAME_INFO", bean.getName());
                DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_USER_IDNUM_INFO", bean.getCardNum());
            }
            upLoadImage();
        } else if(function.equalsIgnoreCase("inputNumber")){
            // content is the mobile number. Self-registration combines it with the cached name, ID
            // number and the two card-picture file ids, using card type "SF".
            if(!StringUtils.isEmpty(content)){
                //用户输入手机号后，调用用户自注册流程
                DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_USER_MOBILE", content);
                SelfRegUserInfo selfRegUserInfo = new SelfRegUserInfo();
                selfRegUserInfo.setName(DeviceStore.getPlainInfo(MSSPMainActivity.this,"KEY_USER_NAME_INFO"));
                selfRegUserInfo.setIdCard(DeviceStore.getPlainInfo(MSSPMainActivity.this,"KEY_USER_IDNUM_INFO"));
                selfRegUserInfo.setIdCardType("SF");
                selfRegUserInfo.setIdCardPositivePicture(DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_POS_FILE_ID"));
                selfRegUserInfo.setIdCardNegtivePicture(DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_NEG_FILE_ID"));
                selfRegUserInfo.setMobile(content);
                SelfRegTask selfRegTask = new SelfRegTask(MSSPMainActivity.this,selfRegUserInfo,intentRequestCode,contentWebView);
                selfRegTask.execute((Void)null);
            }
        }
        else if(function.equalsIgnoreCase("activeUser")){
            // Both activation actions require JSON content; empty content only shows a toast, and
            // nothing is returned to the caller.
            if(StringUtils.isEmpty(content)){
                Toast.makeText(MSSPMainActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            }
            else{
                ParamActiveUser paramBean = JSONUtils.JSON2Object(content, ParamActiveUser.class);
                ActiveUserTask task = new ActiveUserTask(MSSPMainActivity.this, paramBean,intentRequestCode);
                task.execute((Void) null);
            }
        }
        else if(function.equalsIgnoreCase("userActiveDevice")){

            if(StringUtils.isEmpty(content)){
                Toast.makeText(MSSPMainActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            }
            else{
                ParamUserActiveDevice paramBean = JSONUtils.JSON2Object(content, ParamUserActiveDevice.class);
                UserInfo userInfo  = new UserInfo();
                userInfo.setName(paramBean.getName());
                userInfo.setIdCard(paramBean.getIdCardNumber());
                userInfo.setIdCardType("SF");  //默认一代身份证
                ActiveDeviceTask task = new ActiveDeviceTask(MSSPMainActivity.this,contentWebView, userInfo,intentRequestCode);
                task.execute((Void) null);
            }
        }
        else if(function.equalsIgnoreCase("enterpriseActiveDevice")){
            // Enterprise activation sends the organisation code together with the person's name
            // and ID number.
            if(StringUtils.isEmpty(content)){
                Toast.makeText(MSSPMainActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            }
            else{
                ParamEnterActiveDevice paramBean = JSONUtils.JSON2Object(content, ParamEnterActiveDevice.class);
                EnterpriseInfo enterpriseInfo = new EnterpriseInfo();
                enterpriseInfo.setORG(paramBean.getORG());
                UserInfo userInfo = new UserInfo();
                userInfo.setName(paramBean.getName());
                userInfo.setIdCard(paramBean.getIdCard());
                userInfo.setIdCardType("SF");  //默认一代身份证

                ActiveDeviceTask task =new ActiveDeviceTask(MSSPMainActivity.this,contentWebView,userInfo,enterpriseInfo,intentRequestCode);
                task.execute((Void)null);
            }

        }else if(function.equalsIgnoreCase("signSettingBack")){

            // Undoes the landscape switch made by revertScreen, clears a "NO_CERT" marker, and
            // ends the request with E0006.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if(DeviceStore.getPlainInfo(MSSPMainActivity.this, "KEY_NO_CERT_FLAG").equalsIgnoreCase("NO_CERT")){
                DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_NO_CERT_FLAG", "");
            }

            CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
            commSigner.msspBack("", "", "", "E0006", intentRequestCode);

        } else if(function.equalsIgnoreCase("backToRegister")){

            AndroidUtils.showConfirmIDBackDlg(MSSPMainActivity.this, contentWebView,intentRequestCode);

        }else if(function.equalsIgnoreCase("alertError")){

            // Shows content as the message; the close button only dismisses the dialog, and
            // nothing is reported to the caller.
            String title = "提示";
            String msg = content;
            String posBtnMsg = "关闭";
            View.OnClickListener posBtnListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                }
            };
            DialogUtils.showMsg(MSSPMainActivity.this, title, msg, posBtnMsg, posBtnListener);

        } else if(function.equalsIgnoreCase("showToast")){

            Toast.makeText(MSSPMainActivity.this, content, Toast.LENGTH_SHORT).show();

        }else if(function.equalsIgnoreCase("messgeErrorBack")){

            // Increments the OCR attempt counter before restarting capture; a stored "2" becomes
            // "3". Integer.parseInt throws if the stored value is not numeric.
            String currentTime = DeviceStore.getPlainInfo(MSSPMainActivity.this, "KEY_OCR_CURRENT_TIME");
            currentTime = String.valueOf(Integer.parseInt(currentTime) + 1);
            DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_OCR_CURRENT_TIME", currentTime);

            selfReg();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled here only when a WebView exists; other keys go to the default handling.
        if(contentWebView != null){
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A local certificate marks the flag HAS_CERT. The following check then clears the
                // flag only if it still reads "no_cert" in any letter case.
                if(!StringUtils.isEmpty(msspID) && DeviceStore.localHasCert(msspID,MSSPMainActivity.this) ){
                    DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_NO_CERT_FLAG", "HAS_CERT");
                }

                if(!StringUtils.isEmpty(msspID) && (DeviceStore.getPlainInfo(MSSPMainActivity.this, "KEY_NO_CERT_FLAG").equalsIgnoreCase("no_cert")) ){
                    DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_NO_CERT_FLAG", "");
                }

                // The three QR flows end the request with E0006 on Back.
                if(intentRequestCode ==RequestCode.RESQ_QR_LOGIN ||
                        intentRequestCode ==RequestCode.RESQ_QR_SIGN ||
                        intentRequestCode ==RequestCode.RESQ_QR_REG){

                    CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                    commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                    return true;
                }

                //自注册/OCR重试的情况，点击返回键，不退出WebView
                if((intentRequestCode==RequestCode.RESQ_FIND_BACK_USER) ||(intentRequestCode==RequestCode.RESQ_FIND_BACK_ENTERPRISE && contentWebView.getUrl().contains("active"))){
                    DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_NO_CERT_FLAG", "");
                    contentWebView.goBack();
                }
                else if(intentRequestCode ==RequestCode.RESQ_FIND_BACK_USER ||
                        intentRequestCode ==RequestCode.RESQ_FIND_BACK_SIGNET ||
                        intentRequestCode ==RequestCode.RESQ_FIND_BACK_ENTERPRISE_SIGNET ||
                        intentRequestCode ==RequestCode.RESQ_FIND_BACK_ENTERPRISE){
                    DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_NO_CERT_FLAG", "");

                    CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                    commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                    return true;
                }
                else {
                    // All other request codes report E0006 and then reach the final return true.
                    CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                    commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                }


                if (intentRequestCode ==RequestCode.RESQ_FIND_BACK_USER
                        || intentRequestCode ==RequestCode.RESQ_FIND_BACK_ENTERPRISE
                        ){
                    DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_NO_CERT_FLAG", "");
                    CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                    commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }


        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 200003 comes from an activity started outside this class. Result 200006
        // reloads the old-user page for signet recovery and otherwise ends with E0006; result
        // 200005 uploads the live image.
        if(requestCode == 200003){
            if(resultCode == 200006){
                if (intentRequestCode==RequestCode.RESQ_FIND_BACK_SIGNET) {
                    contentWebView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_OLDUSER_URL"));
                } else {
                    CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                    commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                }
            }

            if(resultCode == 200005){

                // The token key uses the stored KEY_MSSP_ID, not the msspID field.
                UploadLiveImgTask task = new UploadLiveImgTask(contentWebView,MSSPMainActivity.this, DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_ACCESS_TOKEN" + DeviceStore.getCipherInfo(MSSPMainActivity.this,"KEY_MSSP_ID")), intentRequestCode);
                task.execute((Void)null);

            }


        }

        // From either ID-capture request, an exit result ends the request with E0006, and a
        // permission error shows the camera error dialog.
        if((requestCode == ParamConst.REQ_MAIN_CAPID  || requestCode == ParamConst.REQ_MAIN_CAPID_INFO) && resultCode == ParamConst.BACK_CAPID_MAIN_EXIT){
            new CommonSigner(MSSPMainActivity.this).msspBack("","","","E0006",intentRequestCode);
        }

        if((requestCode == ParamConst.REQ_MAIN_CAPID  || requestCode == ParamConst.REQ_MAIN_CAPID_INFO) && resultCode == ParamConst.BACK_CAPID_MAIN_PERMISSION_ERR){
            AndroidUtils.showCameraErr(MSSPMainActivity.this);
        }
        if(requestCode == 200003 && resultCode == ParamConst.BACK_LIVE_MAIN_PERMISSION_ERR){
            AndroidUtils.showCameraErr(MSSPMainActivity.this);
        }


        // Retry check after ID capture. ocrRetryTime -1, or fewer attempts than the limit, gives
        // false; a limit of 0, or attempts equal to the limit, gives true. With a limit of 3,
        // attempts 1, 3 and 5 give false, true and false.
        if((requestCode == ParamConst.REQ_MAIN_CAPID  || requestCode == ParamConst.REQ_MAIN_CAPID_INFO) && resultCode == ParamConst.BACK_CAPID_MAIN){
            //重试机制
            String currentConfig = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_OCR_CONFIG");
            OCRConfig ocrConfig = JSONUtils.JSON2Object(currentConfig, OCRConfig.class);
            final int ocrRetryTime = ocrConfig.getOcrRetryTime();
            final int currentRetryTime = Integer.parseInt(DeviceStore.getPlainInfo(MSSPMainActivity.this, "KEY_OCR_CURRENT_TIME"));

            // The counter values are captured as finals now. The client stays installed and
            // injects captureIdCardCallBack, with the static card info as JSON, whenever a page
            // whose URL contains "confirmID" finishes loading.
            contentWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    if(url.contains("confirmID")) {
                        contentWebView.clearCache(true);
                        //检查是否为最后一次机会
                        boolean reTryFlag = false;
                        if(ocrRetryTime == -1 || currentRetryTime < ocrRetryTime){
                            reTryFlag = false;
                        }
                        else{
                            if(ocrRetryTime==0 || currentRetryTime == ocrRetryTime){
                                reTryFlag = true;
                            }
                        }
                        contentWebView.loadUrl("javascript:captureIdCardCallBack('" + JSONUtils.Object2JSON(CaptureIdCardActivity.cardInfo) + "','"+ reTryFlag + "')");
                    }
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                }
            });
            contentWebView.post(new Runnable() {
                @Override
                public void run() {
                    contentWebView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_CONFIRM_ID_PAGE"));
                }
            });
        }
        else if((requestCode == ParamConst.REQ_MAIN_CAP_SIGN) && resultCode == ParamConst.BACK_CAP_SIGN_MAIN_NULL){

            CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
            commSigner.setSignBack("E0005",intentRequestCode);
        }
        else{
            // After a signature is captured, the image stored under KEY_SIGN_IMAGE+msspID is sent
            // through UpdateUserSealTask.
            if(requestCode == ParamConst.REQ_MAIN_CAP_SIGN && resultCode == ParamConst.BACK_CAP_SIGN_MAIN) {
                UpdateUserSealTask task = new UpdateUserSealTask(MSSPMainActivity.this, msspID, DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_SIGN_IMAGE" + msspID), intentRequestCode);
                task.execute((Void) null);
            } else{


                String token = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_ACCESS_TOKEN" + msspID);
                // These checks are not exclusive; each later one tests a different result code, so
                // at most one of them matches.
                if ((requestCode == ParamConst.REQ_MAIN_QRSCAN_ACTIVE
                            || requestCode == ParamConst.REQ_MAIN_QRSCAN)
                            && resultCode == 800) {

                        CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                    commSigner.msspBack("", "", "", "E0006", intentRequestCode);

                }
                // For an activation scan, the "SIGN_JOB_ID" extra holds the activation code JSON,
                // which follows the same PrecheckTask path as RESQ_REG.
                if (requestCode == ParamConst.REQ_MAIN_QRSCAN_ACTIVE
                            && resultCode == ParamConst.BACK_QRSCAN_MAIN) {
                    String qrCode = data.getStringExtra("SIGN_JOB_ID");
                    ActiveCodeBean paramActiveCode = JSONUtils.JSON2Object(qrCode, ActiveCodeBean.class);
                    PrecheckTask precheckTask = new PrecheckTask(MSSPMainActivity.this, paramActiveCode,intentRequestCode,contentWebView);
                    precheckTask.execute((Void) null);
                }
                //调用二维码扫描的结果 利用signJobId获取orgData的值
                if (requestCode == ParamConst.REQ_MAIN_QRSCAN
                            && resultCode == ParamConst.BACK_QRSCAN_MAIN) {
                    String qrCodeJSON = data.getStringExtra("SIGN_JOB_ID");
                    String qrCode = null;
                    //利用signJobId获取orgData的值
                    try {
                        ScanSignCodeBean qrBean = JSONUtils.JSON2Object(qrCodeJSON, ScanSignCodeBean.class);
                        if(qrBean.getOperType().equalsIgnoreCase("SignDocu")){
                            if (!msspID.startsWith("ENA_")) {
                                if(StringUtils.isEmpty(DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_SIGN_IMAGE"+msspID))){
                                    View.OnClickListener listener = new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.closeTipWindow();
                                            CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                                            commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                                        }
                                    };
                                    DialogUtils.showMsg(this, "提示", "签署文档请先设置手写签名", "确认", listener);
                                    return ;
                                }
                        }
                            docuID = qrBean.getData();
                            // An ENDOCG_ document uses the data-signing task, with docuID as both
                            // the job id and the last argument; other documents open the
                            // sign-document dialog.
                            if(docuID.startsWith("ENDOCG_")){
                                token = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_ACCESS_TOKEN" + msspID);
                                GainOrgDataTask dataTask = new GainOrgDataTask(noCertFlag, msspID, MSSPMainActivity.this, token, docuID,intentRequestCode,contentWebView,null,"","","","",docuID);
                                dataTask.execute((Void)null);
                                return;

                            }else {
                                CommonSigner signer = new CommonSigner(MSSPMainActivity.this);
                                signer.showSignDocuDialog(msspID, docuID, contentWebView, "", intentRequestCode);
                                return;
                            }

                        }else if(!qrBean.getOperType().equalsIgnoreCase("SignData") && !qrBean.getOperType().equalsIgnoreCase("SignDocu")) {
                            String qrErrMsg = "签名码不正确";
                            showScanErrDlg(qrErrMsg);
                            return;
                        }else{
                            //SignData 扫码签名处理
                            qrCode = qrBean.getData();
                        }
                    } catch (Exception e) {
                        String qrErrMsg = "签名码不正确";
                        showScanErrDlg(qrErrMsg);
                        return ;
                    }
                    token = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_ACCESS_TOKEN" + msspID);
                    GainOrgDataTask dataTask = new GainOrgDataTask(noCertFlag, msspID, MSSPMainActivity.this, token, qrCode,intentRequestCode,contentWebView,null,"","","","",qrCode);
                    dataTask.execute((Void)null);
                }
                else {
                    // A failed scan reports the error type from the QR_ERR_TYPEQR_ERR_TYPE extra
                    // together with signJobId, unless the request code is 0.
                    if (((requestCode == ParamConst.REQ_MAIN_QRSCAN_ACTIVE)
                                || (requestCode == ParamConst.REQ_MAIN_QRSCAN))
                                && resultCode == ParamConst.BACK_QRSCAN_MAIN_FAIL) {
                        if (intentRequestCode != 0) {
                            String qrErrType = data.getStringExtra("QR_ERR_TYPEQR_ERR_TYPE");
                            CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                            commSigner.msspBack("", "", signJobId, qrErrType, intentRequestCode);
                        }
                    }
                }
            }
        }
    }

    private void showScanErrDlg(String qrErrMsg) {

        // When the activity was opened without a request (RESQ_NO), confirming only closes the
        // dialog so the user can rescan; otherwise the request ends with E0006.
        View.OnClickListener leftListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.closeTipWindow();
                if(intentRequestCode == RequestCode.RESQ_NO){
                    DialogUtils.closeTipWindow();
                }else{
                    CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
                    commSigner.msspBack("", "", "", "E0006", intentRequestCode);
                }
            }
        };

        DialogUtils.showMsg(MSSPMainActivity.this, "提示", qrErrMsg, "确认", leftListener);

    }

    //  1. 自注册cancel
    public void selfRegCancel( ) {

        AndroidUtils.showConfirmIDBackDlg(MSSPMainActivity.this, contentWebView,intentRequestCode);
    }

    // 2. 自注册回调
    public void selfReg(){
        // Normalises the OCR counter: an empty value is stored as "0", and an existing value is
        // written back unchanged, before ID capture starts under REQ_MAIN_CAPID_INFO.
        int currentTime = 0;
        if(!StringUtils.isEmpty(DeviceStore.getPlainInfo(MSSPMainActivity.this, "KEY_OCR_CURRENT_TIME"))) {
            currentTime = Integer.parseInt(DeviceStore.getPlainInfo(MSSPMainActivity.this, "KEY_OCR_CURRENT_TIME"));
        }
        DeviceStore.setPlainInfo(MSSPMainActivity.this, "KEY_OCR_CURRENT_TIME", String.valueOf(currentTime));

        //调用拍摄身份证功能
        Intent intent = new Intent();
        intent.putExtra("KEY_MSSP_ID", msspID);
        intent.setClass(MSSPMainActivity.this, CaptureIdCardActivity.class);
        startActivityForResult(intent, ParamConst.REQ_MAIN_CAPID_INFO);

    }


    // 3. OCR上传身份证照片(mssp)
    public void upLoadImage() {

        // A request only for OCR info uploads the card info with appId; every other flow uploads
        // the ID-card pictures.
        if (intentRequestCode == RequestCode.RESQ_SELF_REG_GET_OCR) {
            UploadIdCardInfoTask task = new UploadIdCardInfoTask(appId,MSSPMainActivity.this, intentRequestCode);
            task.execute((Void) null);
        } else {
            // HTTP通信：OCR上传身份证照片
            UploadIDPicTask uploadIdPictask = new UploadIDPicTask(MSSPMainActivity.this, contentWebView,intentRequestCode);
            uploadIdPictask.execute((Void)null);
        }

    }

    // 4.检查指纹
    public void checkPinBack(String status, String result) {

        // Returns status as resultCode and result as errMsg, with intentRequestCode as the
        // activity result code.
        Intent intent = new Intent();
        intent.putExtra("requestCode", intentRequestCode);
        intent.putExtra("resultCode", status);
        intent.putExtra("errMsg", result);
        setResult(intentRequestCode, intent);
        finish();
    }

    // 5. 取消指纹
    private void cancelPin(){
        //操作成功后，更新引导页面的值
        DeviceStore.setCipherInfo(MSSPMainActivity.this, "bcheck_finger"+msspID, "0");
        DeviceStore.setCipherInfo(MSSPMainActivity.this, "KEY_FINGER_ENC_RESULT"+msspID, "");

        Intent intent = new Intent();
        intent.putExtra("requestCode", intentRequestCode);
        intent.putExtra("resultCode", "0000");
        intent.putExtra("errMsg", "指纹取消成功");
        this.setResult(intentRequestCode, intent);
        this.finish();
    }

    // 6.外抛签名
    public void signDocu() {

        // Relies on docuID set by reqProcess or by a QR scan. ENDOCG_ documents go through
        // GainOrgDataTask; others go through GetKeyStateTask with the outer signature image.
        if(docuID.startsWith("ENDOCG_")){
            String token = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_ACCESS_TOKEN" + msspID);
            GainOrgDataTask dataTask = new GainOrgDataTask(noCertFlag, msspID, MSSPMainActivity.this, token, docuID,intentRequestCode,contentWebView,null,"","","","",docuID);
            dataTask.execute((Void)null);

        }else {
            // HTTP通信：外抛签名
            GetKeyStateTask task = new GetKeyStateTask(MSSPMainActivity.this, msspID, docuID, contentWebView, outterSignImg, intentRequestCode);
            task.execute((Void) null);
        }
    }

    // 7.签章采集
    public void capSignImage() {
        // The captured signature returns under REQ_MAIN_CAP_SIGN and is handled in
        // onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("KEY_MSSP_ID", msspID);
        intent.setClass(MSSPMainActivity.this, CaptureSignActivity.class);
        startActivityForResult(intent, ParamConst.REQ_MAIN_CAP_SIGN);
    }

    // 8.SignDataGroup
    public void signGroup() {
        // signGroup, addSign and signData build the same task with the stored token and signJobId,
        // differing only in the trailing arguments: here, the group id.
        String token = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_ACCESS_TOKEN" + msspID);

        GainOrgDataTask dataTask = new GainOrgDataTask(noCertFlag,msspID, MSSPMainActivity.this, token, signJobId, intentRequestCode, contentWebView, null, "", "", "", "", signDataGroupId);
        dataTask.execute((Void) null);
    }

    // 9.addSign
    public void addSign() {

        String token = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_ACCESS_TOKEN" + msspID);
        // Add-sign passes the serialized sign-info list together with the policy, data type, sign
        // type and memo taken from the intent.
        GainOrgDataTask dataTask = new GainOrgDataTask(noCertFlag, msspID, MSSPMainActivity.this, token, signJobId, intentRequestCode, contentWebView, signDataInfos, algoPolicy,dataType,signType,memo,"");
        dataTask.execute((Void) null);

    }

    // 10. signData
    public void signData() {

        String token = DeviceStore.getCipherInfo(MSSPMainActivity.this, "KEY_ACCESS_TOKEN" + msspID);
        GainOrgDataTask dataTask = new GainOrgDataTask(noCertFlag,msspID, MSSPMainActivity.this, token, signJobId,intentRequestCode,contentWebView,null,"","","","","");
        dataTask.execute((Void)null);

    }

    public void reqOfflineCert(){
        //HTTP UNIT 异步发起挑战码等一系列请求
        ReqChallengeSignIdtask reqChallengeSignIdtask = new ReqChallengeSignIdtask(MSSPMainActivity.this,msspID,intentRequestCode,contentWebView);
        reqChallengeSignIdtask.execute((Void)null);

    }

    /**
     * 用户点击取消按钮
     */
    public void userCancel(){
        CommonSigner commSigner = new CommonSigner(MSSPMainActivity.this);
        commSigner.msspBack("", "", "", "E0006", intentRequestCode);
    }

    /**
     * 扫描签名码
     */
    public void qrOperation(){
        qrScan();
    }
    /**
     * 个人找回
     */
    public void findBackUser() {

        // An empty card type defaults to "SF" before the recovery data taken from the intent
        // extras is sent to ActiveDeviceTask.
        if(StringUtils.isEmpty(idCardType)){
            idCardType =  "SF";  //默认一代身份证
        }
        UserInfo userInfo  = new UserInfo();
        userInfo.setName(name);
        userInfo.setIdCard(idCardNumber);
        userInfo.setIdCardType(idCardType);
        ActiveDeviceTask task = new ActiveDeviceTask(MSSPMainActivity.this, contentWebView, userInfo,intentRequestCode);
        task.execute((Void) null);

    }


    /**
     * 传统个人找回
     */
    public void findBackUserBySignet() {

        final String oldUserUrl = SignetConfig.getSignetConfigInfo("MSSP_OLDUSER_URL");
        // Loads the configured old-user page on the WebView's queue.
        contentWebView.post(new Runnable() {
            @Override
            public void run() {
                contentWebView.loadUrl(oldUserUrl);
            }
        });

    }


    /**
     * 企业找回
     */
    public void findBackEnterprise(){

        if(idCardType == null) {
            idCardType = "SF";   //默认一代身份证
        }

        UserInfo en_userInfo  = new UserInfo();
        en_userInfo.setName(name);
        en_userInfo.setIdCard(idCardNumber);
        en_userInfo.setIdCardType("SF");

        // The enterprise number from ENTERPRISE_NUMBER becomes the organisation code of the
        // recovery request.
        EnterpriseInfo enterpriseInfo = new EnterpriseInfo();
        enterpriseInfo.setORG(enterpriseorg);

        ActiveDeviceTask en_task =new ActiveDeviceTask(MSSPMainActivity.this,contentWebView,en_userInfo,enterpriseInfo,intentRequestCode);
        en_task.execute((Void) null);
    }

    /**
     * 传统企业找回
     */

    public void findBackEnterpriseBySignet() {

        // Loads the configured enterprise page on the WebView's queue.
        final String enterpriseUrl = SignetConfig.getSignetConfigInfo("MSSP_ENTERPRISE_URL");
        contentWebView.post(new Runnable() {
            @Override
            public void run() {
                contentWebView.loadUrl(enterpriseUrl);
            }
        });

    }
}
