/*
 * Signs one sign-data job from a server response with the user's PIN on a background thread and
 * reports the outcome on the UI thread. onPreExecute shows a progress dialog, doInBackground calls
 * SignDataUtil.signData and leaves either mSignature or mErrMsg in fields, and onPostExecute reads
 * those fields, which AsyncTask guarantees are written before it runs. On success the result is
 * shown as a toast or handed back through CommonSigner.signDataBack. On failure a dialog offers a
 * retry, which reopens PIN entry or a confirm dialog, or a return to the caller with an error
 * code.
 */
package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;

/**
 *
 * 对服务器响应报文逐条签名
 *
 */
public class KeyBoardSignDataTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Access token passed to signData and reused when a retry reopens the keyboard or the confirm
     * dialog.
     */
    private String mToken;

    private UserGetSignDataResponse signDataBean;

    private WebView contentWebView;

    private Activity activity;

    private String mUserPin;

    /**
     * RequestCode.RESQ_NO selects local handling: a toast on success and a plain close on "返回",
     * with no result sent back to a caller.
     */
    private int mIntentRequestCode;

    /**
     * Set only when signData returns without throwing, so it is read in onPostExecute only on the
     * success branch.
     */
    private String mSignature;

    private String mSignType;

    private ProgressDialog progressDialog;

    /**
     * Holds either the empty-PIN prompt or a SignetException message, and becomes the body of the
     * failure dialog.
     */
    private String mErrMsg;

    private String mMsspID = "";

    /**
     * Leaves signDataBean null, and doInBackground reads it, so execute needs the full
     * constructor.
     */
    public KeyBoardSignDataTask() {

    }

    public KeyBoardSignDataTask(String msspID, WebView webView, Activity activeActivity,
                                UserGetSignDataResponse signDataBean, String token, int ruquestCode, String srcPin, String function) {
        mMsspID = msspID;
        this.signDataBean = signDataBean;
        this.contentWebView = webView;
        this.mToken = token;
        this.mUserPin = srcPin;
        this.mIntentRequestCode = ruquestCode;
        this.activity = activeActivity;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String onRunToast = "请稍候...";
        // The dialog is created on the UI thread before the background work starts; onPostExecute
        // closes it in both outcomes.
        progressDialog = DialogUtils.showProcessDialog(activity, onRunToast);
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        // Stays false on the empty-PIN path, so onPostExecute shows the error dialog without any
        // signing attempt.
        boolean action = false;
        try {
            // 重试时需要用到签名类型，PIN为空时也要先取出
            mSignType = signDataBean.getSignType();
            if (!StringUtils.isEmpty(mUserPin)) {
                // 对数据进行逐条签名
                mSignature = SignDataUtil.signData(mMsspID, mToken, signDataBean
                        .getAlgoPolicy(), signDataBean.getSignDataJobID(),
                        signDataBean.getData(), mUserPin, signDataBean
                                .getDataType(), signDataBean.getSignType());

                // Reached only after signData returns normally; any SignetException skips it and
                // lands in the catch block.
                action = true;
            } else {
                mErrMsg = "请输入6-12位口令";
            }
        } catch (SignetException e) {
            action = false;
            mErrMsg = e.getMessage();
        }
        return action;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        DialogUtils.closeProcessDialog(progressDialog);
        if (result) {
            // The two stored values are cleared only after a successful signature.
            DeviceStore.setPlainInfo(activity, "KEY_NO_CERT_FLAG", "");
            DeviceStore.setPlainInfo(activity, "KEY_TMP_PIN", "");

            // For example, an empty job ID gives a toast even when the request code is not
            // RESQ_NO, because the signature has no job to be returned against.
            if (StringUtils.isEmpty(signDataBean.getSignDataJobID()) || mIntentRequestCode == RequestCode.RESQ_NO) {
                String onRunToast = "签名成功";
                Toast.makeText(activity, onRunToast, Toast.LENGTH_SHORT).show();
            } else {
                new CommonSigner(activity).signDataBack(mMsspID, mIntentRequestCode, signDataBean.getAlgoPolicy(),
                        mSignature, signDataBean.getSignType(), signDataBean.getSignDataJobID());
            }
        } else {
            String msg = mErrMsg;
            String title = "提示";
            String posBtnMsg = "重试";
            View.OnClickListener posListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked button sits in a LinearLayout inside another LinearLayout, and
                    // that outer layout is hidden rather than closed before the next dialog opens.
                    LinearLayout layer = (LinearLayout) v.getParent();
                    LinearLayout contentLayout = (LinearLayout) layer.getParent();
                    contentLayout.setVisibility(View.INVISIBLE);
                    // Uses mSignType, which was captured even when the PIN was empty. AUTH reopens
                    // the confirm dialog, and any other type reopens the numeric keyboard under
                    // the "userSignData" function with the same bean and token.
                    if (mSignType.equalsIgnoreCase("AUTH")) {
                        DialogUtils.showConfirmDlg(mMsspID, contentWebView, activity,
                                signDataBean, mToken, mIntentRequestCode, "", null, null);
                    } else {
                        KeyBoardUtils.showNumKeyBoard(null, mMsspID, contentWebView, activity, signDataBean, mToken,
                                mIntentRequestCode, "userSignData", "", null, null);
                    }
                }
            };
            String negBtnMsg = "返回";
            View.OnClickListener negListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A real caller receives error code E0001 with the job ID after the window
                    // closes, while RESQ_NO only closes the window.
                    if (mIntentRequestCode != RequestCode.RESQ_NO) {
                        DialogUtils.closeSelectWindow();
                        new CommonSigner(activity).msspBack("", "", signDataBean.getSignDataJobID(), "E0001", mIntentRequestCode);
                    } else {
                        DialogUtils.closeSelectWindow();
                    }
                }
            };
            DialogUtils.showMsg(activity, title, msg, posBtnMsg, posListener, negBtnMsg, negListener);
        }
    }

}
