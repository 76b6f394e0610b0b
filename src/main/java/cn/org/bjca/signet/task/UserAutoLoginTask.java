/*
 * Logs a user in again from a stored msspID and, once the server accepts it, saves the session
 * details and resumes whichever operation of MSSPMainActivity the request code stands for.
 * doInBackground builds the request from the stored app id, the msspID and the device info and
 * posts it; the parsed response is kept in a field because onPostExecute reads the token, name and
 * sign image from it. On failure the error is shown and code "E0006" goes back to the caller. The
 * Context must be an MSSPMainActivity for the success path and an Activity for the error dialog.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.main.CommonSigner;
import cn.org.bjca.signet.main.MSSPMainActivity;

public class UserAutoLoginTask extends AsyncTask<Void, Void, Boolean> {

    private UserAutoLoginRequest request;
    private UserAutoLoginResponse response;
    private Context context;
    private ProgressDialog progressDialog;
    private String msspID;
    private String errMsg;
    private int intentRequestCode;

    /**
     * Private so that a task cannot be created without a context, an msspID and a request code.
     */
    private UserAutoLoginTask() {

    }

    public UserAutoLoginTask(Context context, String msspID, int requestCode) {
        this.context = context;
        this.msspID = msspID;
        this.intentRequestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogUtils.showProcessDialog(context, "请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        request = new UserAutoLoginRequest();
        // The app id is read from cipher storage on the background thread, just before the request
        // is serialised.
        request.setAppId(DeviceStore.getCipherInfo(context, "KEY_APP_ID"));
        request.setMsspID(msspID);
        request.setDeviceInfo(AndroidUtils.getDeviceInfo(context));
        Boolean ret = false;
        try {
            response = HTTPUtils.postRequest("m2/userlogin",
                    JSONUtils.Object2JSON(request), UserAutoLoginResponse.class);
            // An errCode of "0", compared ignoring case, is success; otherwise the server's
            // message is kept. If the response or its errCode is null the call throws and the
            // catch records the exception message instead.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = e.getMessage();
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(progressDialog);
        if (result) {
            // The session values are written before the switch, so they are in the store when the
            // follow-up method runs. Per-user keys append the msspID, e.g. msspID "u1" gives the
            // key "KEY_ACCESS_TOKENu1".
            DeviceStore.setCipherInfo(context, "KEY_MSSP_ID", msspID);
            DeviceStore.setCipherInfo(context, "KEY_ACCESS_TOKEN" + msspID,
                    response.getAccessToken());
            DeviceStore.setCipherInfo(context, "KEY_USER_NAME" + msspID,
                    response.getUserName());
            DeviceStore.setCipherInfo(context, "KEY_SIGN_IMAGE" + msspID,
                    response.getSignImage());
            // Continue the operation that required the login, keyed by the original request code
            switch (intentRequestCode) {
                // Several request codes share one follow-up through fall-through: plain sign,
                // login and group sign all go to signGroup. Each cast throws ClassCastException if
                // the context is not an MSSPMainActivity.
                case RequestCode.RESQ_SIGN:
                case RequestCode.RESQ_LOGIN:
                case RequestCode.RESQ_SIGN_GROUP:
                    ((MSSPMainActivity) context).signGroup();
                    break;
                case RequestCode.RESQ_QR_LOGIN:
                case RequestCode.RESQ_QR_SIGN:
                    ((MSSPMainActivity) context).qrOperation();
                    break;
                case RequestCode.RESQ_SIGN_DOCU:
                case RequestCode.RESQ_SIGN_DOCU_IMAGE:
                    ((MSSPMainActivity) context).signDocu();
                    break;
                case RequestCode.RESQ_SET_SIGN_IMG:
                    ((MSSPMainActivity) context).revertScreen();
                    break;
                case RequestCode.RESQ_CAP_SIGN_IMG:
                    ((MSSPMainActivity) context).capSignImage();
                    break;
                case RequestCode.RESQ_ADD_SIGN:
                    ((MSSPMainActivity) context).addSign();
                    break;
                case RequestCode.RESQ_REQ_OFFLINE_CERT:
                    ((MSSPMainActivity) context).reqOfflineCert();
                    break;
                // Any code not listed above is handed to certFinishResult with its value, so that
                // method handles it.
                default:
                    ((MSSPMainActivity) context).certFinishResult(intentRequestCode);
                    break;
            }

        } else {
            View.OnClickListener posBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                    // Closing the error removes the tip window and reports "E0006" with empty
                    // values and the original request code.
                    new CommonSigner(context).msspBack("", "", "", "E0006", intentRequestCode);
                }
            };

            DialogUtils.showMsg((Activity) context, "提示",errMsg, "关闭", posBtnListener);
        }
        super.onPostExecute(result);
    }
}
