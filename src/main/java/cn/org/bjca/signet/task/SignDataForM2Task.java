/*
 * Finishes a signature in the background for the list of sign-data entries in a
 * UserSignInitResponse, with a progress dialog shown while it runs. The values the callbacks read
 * are stored by the full constructor, and nothing happens until execute runs onPreExecute,
 * doInBackground and onPostExecute in that order. doInBackground leaves either the signed list in
 * response or an error text in mErrMsg. onPostExecute reads those on the UI thread and either
 * reports success or offers a dialog to retry or go back.
 */
package cn.org.bjca.signet.task;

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
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;
import cn.org.bjca.signet.main.CommonSigner;

import java.util.List;

/**
 * 完成签名的异步任务
 */

public class SignDataForM2Task extends AsyncTask<Void, Void, Boolean> {

    /**
     * 存储操作完成以后的签名的数据bean.
     */

    private List<SignDataInfos> response;

    /**
     * 签名initbean.
     */

    private UserSignInitResponse mSignInitBean;

    /**
     * 用于存储用户输入的口令.
     */

    private String mUserPin;

    /**
     * 进度条dialog.
     */

    private ProgressDialog mProgressDialog;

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

    private Activity activity = null;

    /**
     * 存储token.
     */

    private String mToken = null;

    /**
     * 启动签名的activity请求码.
     */

    private int mIntentRequestCode;

    /**
     * Group ID for this signing. When it is empty, success only shows a toast instead of returning
     * results. It is also passed on unchanged to the retry dialogs and to the go-back call.
     */
    private String signDataGroupId;

    /**
     * MSSP ID passed to the signing call, to the success callback and to both retry paths.
     */
    private String msspID;

    public SignDataForM2Task() {
    }

    /**
     * Constructor of signed tasks.
     *
     * @param context      上下文
     * @param userPin      口令
     * @param token        token值
     * @param signInitBean 签名所需要的bean
     * @param webView      tab页webview
     */

    public SignDataForM2Task(Activity context, String userPin, String msspID, String token,
                             UserSignInitResponse signInitBean, WebView webView, int requestCode, String signGroupId) {
        // Only stores the arguments; the PIN, token and init bean are read later, in
        // doInBackground and in the retry listener.
        mToken = token;
        mSignInitBean = signInitBean;
        this.activity = context;
        mUserPin = userPin;
        this.msspID = msspID;
        contentWebView = webView;
        mIntentRequestCode = requestCode;
        signDataGroupId = signGroupId;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String onRunToast = "请稍候...";
        // The dialog is kept in a field so onPostExecute can close it whether signing worked or
        // failed.
        mProgressDialog = DialogUtils.showProcessDialog(activity, onRunToast);
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        try {
            // Only emptiness is checked here, and signDataFinish is not called for an empty PIN.
            // The message set here is what the failure dialog later shows.
            if (StringUtils.isEmpty(mUserPin)) {
                mErrMsg = "请输入6-12位口令";
                return false;
            } else {
                // The entries, data type, algorithm policy and sign type all come from the init
                // bean; the PIN, group ID, token and MSSP ID come from the constructor. The
                // returned list is kept for onPostExecute to forward.
                response = SignDataUtil.signDataFinish(mSignInitBean.getSignDataInfos(),
                        msspID, mSignInitBean.getDataType(), mSignInitBean.getAlgoPolicy(),
                        mSignInitBean.getSignType(), mUserPin, signDataGroupId, mToken);
                return true;
            }
        } catch (SignetException e) {
            mErrMsg = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        DialogUtils.closeProcessDialog(mProgressDialog);
        if (result) {
            // After success, two stored plain values are cleared by writing empty strings.
            DeviceStore.setPlainInfo(activity, "KEY_NO_CERT_FLAG", "");
            DeviceStore.setPlainInfo(activity, "KEY_TMP_PIN", "");
            // A success with no group ID, or with request code RESQ_NO, ends with a toast.
            // Otherwise signDataBackForM2 receives the signed list, algorithm policy, sign type
            // and group ID.
            if (StringUtils.isEmpty(signDataGroupId) || mIntentRequestCode == RequestCode.RESQ_NO) {
                String onRunToast = "签名成功";
                Toast.makeText(activity, onRunToast, Toast.LENGTH_SHORT).show();
            } else {
                CommonSigner commonSigner = new CommonSigner(activity);
                commonSigner.signDataBackForM2(msspID, mIntentRequestCode,
                        mSignInitBean.getAlgoPolicy(), response, mSignInitBean.getSignType(), signDataGroupId);
            }
        } else {
            String title = "提示";
            String msg = mErrMsg;
            String posBtnMsg = "重试";
            // Retry closes the message window and asks for input again. Sign type AUTH (in any
            // case) gets a confirmation dialog. Any other type gets the numeric keyboard with
            // action userSignDataFinish. Both reuse the same init bean and group ID.
            View.OnClickListener posListener = new View.OnClickListener() {
                @Override
                public void onClick(View argView) {
                    DialogUtils.closeSelectWindow();
                    if (mSignInitBean.getSignType().equalsIgnoreCase("AUTH")) {
                        DialogUtils.showConfirmDlg(msspID, contentWebView, activity, null, mToken,
                                mIntentRequestCode, signDataGroupId, mSignInitBean, null);
                    } else {
                        KeyBoardUtils.showNumKeyBoard(null, msspID, contentWebView, activity, null, mToken,
                                mIntentRequestCode, "userSignDataFinish", signDataGroupId, mSignInitBean,
                                null);
                    }
                }
            };
            String negBtnMsg = "返回";
            View.OnClickListener negListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back reports E0001 with the group ID through msspBack, unless the
                    // request code is RESQ_NO, in which case the window is only closed.
                    if (mIntentRequestCode != RequestCode.RESQ_NO) {
                        DialogUtils.closeSelectWindow();
                        CommonSigner commonSigner = new CommonSigner(activity);
                        commonSigner.msspBack("", "", signDataGroupId, "E0001", mIntentRequestCode);
                    } else {
                        DialogUtils.closeSelectWindow();
                    }
                }
            };
            DialogUtils.showMsg(activity, title, msg, posBtnMsg, posListener, negBtnMsg, negListener);
        }
    }
}
