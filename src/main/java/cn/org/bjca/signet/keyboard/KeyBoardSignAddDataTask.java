/*
 * Runs the final signing step off the UI thread once a PIN has been entered, then routes the
 * outcome. onPreExecute shows a progress dialog. doInBackground sends the job data from
 * AddSignDataJobResponse, with the PIN, id, group id and token, to SignDataUtil.signDataFinish.
 * onPostExecute closes the dialog and acts on the boolean result. On success it hands the signed
 * list back through CommonSigner, starts an offline-certificate task or shows a toast, chosen by
 * the request code. On failure it shows a dialog with retry and back buttons. The error text and
 * result list are written on the worker thread and read on the UI thread, and AsyncTask makes
 * those writes visible there.
 */
package cn.org.bjca.signet.keyboard;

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
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;
import cn.org.bjca.signet.task.ReqOfflineCertTask;

import java.util.List;

public class KeyBoardSignAddDataTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Message for the failure dialog, set either for an empty PIN or from a SignetException.
     */
    private String mErrMsg;
    private String mToken = null;
    private Activity activity = null;
    private AddSignDataJobResponse mSignAddDataBean;
    private String mUserPin;
    private String msspID;
    private ProgressDialog mProgressDialog;
    private WebView contentWebView;
    private int mIntentRequestCode;
    private String signDataGroupId;
    /**
     * Set to SIGN only in doInBackground, for the offline-certificate request code, and read by
     * the retry handler to choose which dialog to reopen.
     */
    private String mSignType;
    /**
     * Signed results from signDataFinish, null until the background step succeeds, and passed on
     * only in the CommonSigner branch.
     */
    private List<SignDataInfos> response;

    public KeyBoardSignAddDataTask() {
    }

    /**
     * The retry handler reuses these stored values, passing the same token, bean and group id back
     * when it reopens the keypad.
     */
    public KeyBoardSignAddDataTask(Activity context, String UserPin, String
            msspId, String token, String function, AddSignDataJobResponse signAddDataBean,
                                   WebView contentWebView, int intentRequestCode, String
                                           signDataGroupId) {
        mToken = token;
        mSignAddDataBean = signAddDataBean;
        activity = context;
        mUserPin = UserPin;
        msspID = msspId;
        this.contentWebView = contentWebView;
        mIntentRequestCode = intentRequestCode;
        this.signDataGroupId = signDataGroupId;
    }

    /**
     * Runs on the UI thread before the background work, and the dialog it opens is closed in
     * onPostExecute.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        String onRunToast = "请稍候...";
        mProgressDialog = DialogUtils.showProcessDialog(activity, onRunToast);
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {

        try {
            // An empty PIN fails early with a message asking for a 6 to 12 digit PIN, and no
            // signing call is made.
            if (StringUtils.isEmpty(mUserPin)) {
                mErrMsg = "请输入6-12位口令";
            } else {
                if (mIntentRequestCode == RequestCode.RESQ_REQ_OFFLINE_CERT) {
                    mSignType = "SIGN";
                }
                // A SignetException from this call ends in false, with its message kept for the
                // dialog.
                response = SignDataUtil.signDataFinish(mSignAddDataBean.getSignDataInfos(),
                        msspID, mSignAddDataBean.getDataType(), mSignAddDataBean
                                .getAlgoPolicy(), mSignAddDataBean.getSignType
                                (), mUserPin, signDataGroupId, mToken);
                return true;
            }
        } catch (SignetException e) {
            mErrMsg = e.getMessage();
        }
        return false;
    }


    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        DialogUtils.closeProcessDialog(mProgressDialog);
        if (result) {
            // Both stored entries are blanked to empty strings once signing succeeds.
            DeviceStore.setPlainInfo(activity, "KEY_NO_CERT_FLAG", "");
            DeviceStore.setPlainInfo(activity, "KEY_TMP_PIN", "");
            // Order matters: the first branch excludes the offline code, so an offline request
            // always reaches the second branch even when it has a group id. A non-empty group id
            // with any other code except RESQ_NO goes to CommonSigner. An empty group id, or
            // RESQ_NO, falls through to the success toast.
            if (!StringUtils.isEmpty(signDataGroupId) && mIntentRequestCode != RequestCode.RESQ_NO &&
                    mIntentRequestCode != RequestCode.RESQ_REQ_OFFLINE_CERT) {
                CommonSigner signer = new CommonSigner(activity);
                signer.signDataBackForM2(msspID, mIntentRequestCode, mSignAddDataBean.getAlgoPolicy(), response, mSignAddDataBean
                        .getSignType(), signDataGroupId);
            } else if (mIntentRequestCode == RequestCode.RESQ_REQ_OFFLINE_CERT) {
                // The offline-certificate task gets the same PIN and runs as a separate AsyncTask.
                ReqOfflineCertTask reqOfflineCertTask = new ReqOfflineCertTask(activity,
                        mUserPin, msspID, signDataGroupId, mIntentRequestCode);
                reqOfflineCertTask.execute((Void) null);
            } else {
                String onRunToast = "签名成功";
                Toast.makeText(activity, onRunToast, Toast.LENGTH_SHORT).show();
            }
        } else {
            String title = "提示";
            String msg = mErrMsg;
            String posBtnMsg = "重试";
            View.OnClickListener posListener = new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogUtils.closeSelectWindow();

                    // Retry closes the current window first, then reopens the keypad in
                    // "userSignDataFinish" mode, the mode that started this task.
                    if ("AUTH".equalsIgnoreCase(mSignType)) {
                        DialogUtils.showConfirmDlg
                                (msspID, contentWebView, activity, null,
                                        mToken, mIntentRequestCode, signDataGroupId, null, mSignAddDataBean);
                    } else {
                        if (mIntentRequestCode == RequestCode.RESQ_REQ_OFFLINE_CERT) {
                            KeyBoardUtils.showNumKeyBoard
                                    (null, msspID,
                                            contentWebView,
                                            activity, null, mToken,
                                            mIntentRequestCode, "userSignDataFinish", signDataGroupId,
                                            null, mSignAddDataBean);
                        } else {
                            KeyBoardUtils.showNumKeyBoard
                                    (null, msspID,
                                            contentWebView,
                                            activity, null, mToken,
                                            mIntentRequestCode, "userSignDataFinish", signDataGroupId,
                                            null, mSignAddDataBean);
                        }
                    }
                }
            };
            String negBtnMsg = "返回";
            View.OnClickListener negListener = new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With a real request code, back closes the window and reports code E0001
                    // through msspBack. With RESQ_NO it only closes the window.
                    if (mIntentRequestCode != RequestCode.RESQ_NO) {
                        DialogUtils.closeSelectWindow();
                        CommonSigner signer = new CommonSigner(activity);
                        signer.msspBack("", "", signDataGroupId, "E0001", mIntentRequestCode);
                    } else {
                        DialogUtils.closeSelectWindow();
                    }
                }
            };
            // The error dialog shows mErrMsg, with the positive button retrying and the negative
            // one going back.
            DialogUtils.showMsg(activity, title, msg, posBtnMsg,
                    posListener, negBtnMsg, negListener);
        }
    }
}
