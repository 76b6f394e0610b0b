/*
 * Signs a document by ID in the background, using the user's PIN, a signature image and the access
 * token stored for the MSSP ID, then returns the result. The token is read from encrypted device
 * storage in the constructor, before execute. On success, the result and the stored RSA sign
 * certificate go back through msspBack with code 0000. On failure, a message dialog offers retry,
 * which reopens the document signing dialog, or cancel, which reports E0006.
 */
package cn.org.bjca.signet.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;

@SuppressLint("NewApi")
public class SignDocuTask extends AsyncTask<Void, Void, Boolean> {

    private String mToken = null;
    private ProgressDialog mProgressDialog;
    /**
     * Empty until the constructor sets it; passed both to signDocu and to the retry dialog.
     */
    private String mSignImg = "";
    private Context context = null;

    private String mSignResult;
    private String mError;
    private String msspID, mDocuId, mUserPin;
    private WebView webView;
    private int requestCode;

    public SignDocuTask() {
    }

    public SignDocuTask(String mspp_ID, Context context, String docuID, String userPin, WebView webView, String signImg, int requestCode) {
        msspID = mspp_ID;
        mDocuId = docuID;
        mUserPin = userPin;
        this.context = context;
        this.webView = webView;
        mSignImg = signImg;
        this.requestCode = requestCode;
        // The token is read once here, under KEY_ACCESS_TOKEN followed by the MSSP ID. A retry
        // goes through a new dialog rather than reusing this task.
        mToken = DeviceStore.getCipherInfo(context, "KEY_ACCESS_TOKEN" + msspID);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = DialogUtils.showProcessDialog(context, "签名中...");
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        try {
            // Signing is skipped for an empty PIN, and the fixed message below is shown instead.
            if (StringUtils.isEmpty(mUserPin)) {
                mError = "请输入6-12位口令";
                return false;
            } else {
                mSignResult = SignDataUtil.signDocu(msspID, mDocuId, mUserPin, mToken, mSignImg);
                return true;
            }
        } catch (SignetException e) {
            // Only SignetException is caught; its message is both shown and checked for the frozen
            // and locked cases.
            mError = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        DialogUtils.closeProcessDialog(mProgressDialog);
        if (result) {
            // The certificate is read under RSA_SIGN_CERT followed by the MSSP ID. The callback
            // always uses RESQ_SIGN_DOCU, not the request code given to the constructor.
            String cert = DeviceStore.getCipherInfo(context, "RSA_SIGN_CERT" + msspID);
            (new CommonSigner(context)).msspBack(mSignResult, cert, mDocuId, "0000", RequestCode.RESQ_SIGN_DOCU);
        } else {
            String title = "提示";
            String msg = mError;
            String posBtnMsg = "重试";
            View.OnClickListener posListener = new View.OnClickListener() {
                @Override
                public void onClick(View argView) {
                    DialogUtils.closeSelectWindow();
                    (new CommonSigner(context)).showSignDocuDialog(msspID, mDocuId, webView, mSignImg, requestCode);
                }
            };
            String negBtnMsg = "取消";
            View.OnClickListener negListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.closeSelectWindow();
                    (new CommonSigner(context)).msspBack("", "", "", "E0006", requestCode);
                }
            };
            // For frozen or locked accounts retry is not offered; only the cancel button is shown.
            if (msg.contains("冻结") || msg.contains("锁定")) {
                // Both dialog calls cast context to Activity, so this task needs an Activity as
                // its context.
                DialogUtils.showMsg((Activity) context, title, msg, negBtnMsg, negListener);
            } else {
                DialogUtils.showMsg((Activity) context, title, msg, posBtnMsg, posListener,
                        negBtnMsg, negListener);
            }
        }
    }
}
