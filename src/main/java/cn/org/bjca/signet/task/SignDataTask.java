/*
 * Signs one data item in the background for a UserGetSignDataResponse, then reports the signature
 * or offers a retry. onPreExecute shows a progress dialog. doInBackground copies the sign type,
 * checks the PIN and calls SignDataUtil.signData, keeping either mSignature or mErrMsg.
 * onPostExecute runs on the UI thread, closes the dialog and branches on the boolean result. On
 * failure, the retry button picks the next input dialog from the APP_POLICY stored on the device,
 * matched against the bean's algorithm policy and sign type.
 */
package cn.org.bjca.signet.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;

import java.util.List;

/**
 * 完成签名的异步任务
 */
@SuppressLint("NewApi")
public class SignDataTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * 响应的signDataBean
     */
    private UserGetSignDataResponse signDataBean;

    /**
     * 签名结果.
     */
    private String mSignature;

    /**
     * 用于存储用户输入的口令.
     */
    private String mUserPin;

    /**
     * 进度条dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * 包含tab页的容器webview.
     */
    private WebView contentWebView;

    /**
     * 发送错误消息.
     */
    private String mErrMsg;

    /**
     * activity上下文.
     */
    private Activity activity;

    /**
     * 存储token.
     */
    private String mToken;

    /**
     * 启动签名的activity请求码.
     */
    private int mIntentRequestCode;

    /**
     * 存储mspp服务端ID.
     */
    private String userMmspID;

    /**
     * Copied from the bean at the start of doInBackground, before the PIN check, because the retry
     * path without cert policies reads it.
     */
    private String mSignType;


    /**
     * Leaves every field null or zero; only the full constructor supplies what doInBackground and
     * onPostExecute read.
     */
    public SignDataTask() {
    }

    /**
     * Constructor of signed tasks.
     *
     * @param contentWebView 页面webView
     * @param context        context
     * @param signDataBean   签名bean
     * @param token          token
     */
    public SignDataTask(String mspp_ID, WebView contentWebView, Activity context, UserGetSignDataResponse signDataBean,
                        String token, int intentRequestCode, String userPin) {
        // Only stores references. The job ID, algorithm policy, data and sign type are read from
        // signDataBean when they are needed, not copied here.
        userMmspID = mspp_ID;
        this.signDataBean = signDataBean;
        this.contentWebView = contentWebView;
        mToken = token;
        mUserPin = userPin;
        mIntentRequestCode = intentRequestCode;
        activity = context;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String onRunToast = "请稍候...";
        // The dialog is kept in a field so onPostExecute can close it on both outcomes.
        progressDialog = DialogUtils.showProcessDialog(activity, onRunToast);
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        try {
            mSignType = signDataBean.getSignType();
            // An empty PIN is rejected before signing.
            if (StringUtils.isEmpty(mUserPin)) {
                mErrMsg = "请输入6-12位口令";
                return false;
            } else {
                // The signature string comes from the MSSP ID, token and PIN together with the
                // bean's algorithm policy, job ID, data, data type and sign type. It is kept for
                // onPostExecute to forward.
                mSignature = SignDataUtil.signData(userMmspID, mToken,
                        signDataBean.getAlgoPolicy(), signDataBean.getSignDataJobID(),
                        signDataBean.getData(), mUserPin, signDataBean.getDataType(), signDataBean.getSignType());
                return true;
            }
        } catch (SignetException e) {
            // Only SignetException is caught, and its message becomes the text of the failure
            // dialog.
            mErrMsg = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        DialogUtils.closeProcessDialog(progressDialog);
        if (result) {
            // After success, two stored plain values are cleared by writing empty strings.
            DeviceStore.setPlainInfo(activity, "KEY_NO_CERT_FLAG", "");
            DeviceStore.setPlainInfo(activity, "KEY_TMP_PIN", "");

            // Without a sign job ID, or with request code RESQ_NO, success ends with a toast.
            // Otherwise signDataBack gets the signature keyed by the job ID.
            if (StringUtils.isEmpty(signDataBean.getSignDataJobID()) || mIntentRequestCode == RequestCode.RESQ_NO) {
                String onRunToast = "签名成功";
                Toast.makeText(activity, onRunToast, Toast.LENGTH_SHORT)
                        .show();
            } else {
                CommonSigner commonSigner = new CommonSigner(activity);
                commonSigner.signDataBack(userMmspID, mIntentRequestCode, signDataBean.getAlgoPolicy(),
                        mSignature, signDataBean.getSignType(), signDataBean.getSignDataJobID());
            }
        } else {
            String title = "提示";
            String msg = mErrMsg;
            String posBtnMsg = "重试";
            View.OnClickListener posListener = new View.OnClickListener() {
                @Override
                public void onClick(View argView) {
                    DialogUtils.closeSelectWindow();
                    // The app policy is read from encrypted device storage under APP_POLICY and
                    // parsed into an AppPolicy to decide which dialog the retry opens.
                    AppPolicy appPolicy = JSONUtils.JSON2Object(DeviceStore.getCipherInfo(activity,
                            "APP_POLICY"), AppPolicy.class);
                    List<CertPolicy> certPolicyList = appPolicy.getCertPolicys();
                    if (certPolicyList.size() != 0) {

                        // A policy matches if the bean's algorithm policy string contains the
                        // policy's algorithm policy, or if the sign types are equal ignoring case.
                        // The loop does not stop at the first match. A matching policy with
                        // USE_PIN opens the PIN sign dialog, and one with NO_PIN opens a
                        // confirmation dialog. A match with any other PIN policy value opens
                        // nothing.
                        for (CertPolicy policy : certPolicyList) {
                            if (signDataBean.getAlgoPolicy().contains(
                                    policy.getAlgoPolicy())
                                    || signDataBean.getSignType().equalsIgnoreCase(
                                    policy.getSignType())) {

                                if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                                    new CommonSigner(activity).showSignDialog(userMmspID, signDataBean, "",
                                            contentWebView, mToken, mIntentRequestCode, "", null, null);
                                } else if (policy.getUsePINPolicy().equalsIgnoreCase(
                                        "NO_PIN")) {
                                    DialogUtils.showConfirmDlg(userMmspID, contentWebView, activity, signDataBean, mToken,
                                            mIntentRequestCode, "", null, null);

                                }

                            }
                        }
                    } else {
                        // With no cert policies at all, the choice falls back to sign type.
                        if (mSignType.equalsIgnoreCase("AUTH")) {
                            DialogUtils.showConfirmDlg(userMmspID, contentWebView, activity, signDataBean, mToken,
                                    mIntentRequestCode, "", null, null);
                        } else {
                            // Any sign type other than AUTH reopens the PIN sign dialog, with the
                            // same bean, token and request code.
                            new CommonSigner(activity).showSignDialog(userMmspID, signDataBean, "",
                                    contentWebView, mToken, mIntentRequestCode, "", null, null);
                        }
                    }
                }
            };
            String negBtnMsg = "返回";
            View.OnClickListener negListener = new View.OnClickListener() {
                @Override
                public void onClick(View argView) {
                    // Going back reports E0001 with the bean's job ID through msspBack, unless the
                    // request code is RESQ_NO, in which case the window is only closed.
                    if (mIntentRequestCode != RequestCode.RESQ_NO) {
                        DialogUtils.closeSelectWindow();
                        CommonSigner commonSigner = new CommonSigner(activity);
                        commonSigner.msspBack("", "", signDataBean.getSignDataJobID(), "E0001", mIntentRequestCode);
                    } else {
                        DialogUtils.closeSelectWindow();
                    }
                }
            };
            DialogUtils.showMsg(activity, title, msg, posBtnMsg, posListener,
                    negBtnMsg, negListener);
        }
    }
}
