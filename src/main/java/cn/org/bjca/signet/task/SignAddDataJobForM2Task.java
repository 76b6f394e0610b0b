/*
 * Finishes a pending sign data job with the user's PIN and routes the outcome. doInBackground
 * rejects an empty PIN, then hands the job's data, algorithm, sign type, group ID and token to
 * SignDataUtil.signDataFinish and keeps the signed list it returns. On success onPostExecute
 * clears two stored flags and then starts ReqOfflineCertTask, returns the list through
 * CommonSigner, or just shows a toast. On failure a dialog offers retry, which reopens the confirm
 * dialog or the numeric keyboard with the same job, or return, which reports E0001 when a caller
 * is waiting.
 */
package cn.org.bjca.signet.task;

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
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;
import cn.org.bjca.signet.main.CommonSigner;

import java.util.List;

/**
 * 完成签名数据任务（M2）的异步任务
 */
public class SignAddDataJobForM2Task extends
        AsyncTask<Void, Void, Boolean> {
    private String mErrMsg;

    private ProgressDialog mProgressDialog;

    /**
     * Copied from the job in the constructor and null when no job was given; it picks the retry
     * path in the failure dialog.
     */
    private String mSignType;

    /**
     * Job returned when the data was added; its sign data, data type, algorithm and sign type feed
     * both signing and the retry dialogs.
     */
    private AddSignDataJobResponse mSignAddDataBean;

    /**
     * Signed entries from signDataFinish, sent back through signDataBackForM2.
     */
    private List<SignDataInfos> response;

    private String mToken = null;

    private Activity activity = null;

    private String mUserPin;

    private String msspID;

    private String signDataGroupId;

    private WebView contentWebView;

    /**
     * Request code of the caller; it selects the success route and whether the return button
     * reports an error.
     */
    private int mIntentRequestCode;

    public SignAddDataJobForM2Task() {
    }

    public SignAddDataJobForM2Task(Activity activity, String userPin,
            String msspID, String token, AddSignDataJobResponse signAddDataBean,
            WebView contentWebView, int intentRequestCode, String groupId) {
        this.mToken = token;
        this.mSignAddDataBean = signAddDataBean;
        this.mSignType = signAddDataBean != null ? signAddDataBean.getSignType() : null;
        this.activity = activity;
        this.mUserPin = userPin;
        this.msspID = msspID;
        this.contentWebView = contentWebView;
        this.mIntentRequestCode = intentRequestCode;
        this.signDataGroupId = groupId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String onRunToast = "请稍候...";
        mProgressDialog = DialogUtils.showProcessDialog(this.activity,
                onRunToast);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Only an empty PIN is rejected here, before any signing; its length is not checked in
            // this method.
            if (StringUtils.isEmpty(mUserPin)) {
                mErrMsg = "请输入6-12位口令";
                return false;
            }
            // Only SignetException is caught, and its message is shown in the failure dialog.
            response = SignDataUtil.signDataFinish(
                    mSignAddDataBean.getSignDataInfos(), msspID,
                    mSignAddDataBean.getDataType(),
                    mSignAddDataBean.getAlgoPolicy(),
                    mSignAddDataBean.getSignType(), mUserPin, signDataGroupId,
                    mToken);
            return true;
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
            // Both stored flags are reset to empty strings once signing succeeds.
            DeviceStore.setPlainInfo(this.activity,
                    "KEY_NO_CERT_FLAG", "");
            DeviceStore.setPlainInfo(this.activity, "KEY_TMP_PIN", "");
            // Results go back through CommonSigner only when there is a group ID and a real
            // request code. A request code of -1 means no caller is waiting, so only a toast is
            // shown. 1050 goes on to the offline certificate, as in KeyBoardSignAddDataTask.
            if (mIntentRequestCode == RequestCode.RESQ_REQ_OFFLINE_CERT) {
                // Passes the same PIN on and uses the group ID as the sign data job ID of the
                // certificate request.
                new ReqOfflineCertTask(activity, mUserPin, msspID, signDataGroupId, mIntentRequestCode).execute((Void) null);
            } else if (!StringUtils.isEmpty(signDataGroupId)
                    && mIntentRequestCode != RequestCode.RESQ_NO) {
                CommonSigner commonSigner = new CommonSigner(activity);
                commonSigner.signDataBackForM2(msspID, mIntentRequestCode,
                        mSignAddDataBean.getAlgoPolicy(), response,
                        mSignAddDataBean.getSignType(), signDataGroupId);
            } else {
                String onRunToast = "签名成功";
                Toast.makeText(activity, onRunToast, Toast.LENGTH_SHORT).show();
            }
        } else {
            String title = "提示";
            String msg = mErrMsg;
            String posBtnMsg = "重试";
            View.OnClickListener posListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the layout two levels above the button, so the button must sit inside
                    // two nested LinearLayouts or the cast fails.
                    LinearLayout parent = (LinearLayout) v.getParent();
                    LinearLayout grandParent = (LinearLayout) parent
                            .getParent();
                    grandParent.setVisibility(View.INVISIBLE);
                    // AUTH jobs retry through the confirm dialog and all others through the
                    // numeric keyboard, each with the same job, token, group ID and request code.
                    if ("AUTH".equalsIgnoreCase(mSignType)) {
                        DialogUtils.showConfirmDlg(msspID, contentWebView,
                                activity, null, mToken, mIntentRequestCode,
                                signDataGroupId, null, mSignAddDataBean);
                    } else {
                        KeyBoardUtils.showNumKeyBoard(null, msspID,
                                contentWebView, activity, null, mToken,
                                mIntentRequestCode,
                                "userSignDataFinish",
                                signDataGroupId, null, mSignAddDataBean);
                    }
                }
            };
            String negBtnMsg = "返回";
            View.OnClickListener negListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // E0001 is reported with the group ID only when a caller is waiting; with
                    // RESQ_NO the window just closes.
                    if (mIntentRequestCode != RequestCode.RESQ_NO) {
                        DialogUtils.closeSelectWindow();
                        CommonSigner commonSigner = new CommonSigner(activity);
                        commonSigner.msspBack("", "", signDataGroupId, "E0001",
                                mIntentRequestCode);
                    } else {
                        DialogUtils.closeSelectWindow();
                    }
                }
            };
            DialogUtils.showMsg(this.activity, title, msg, posBtnMsg,
                    posListener, negBtnMsg, negListener);
        }
    }

}
