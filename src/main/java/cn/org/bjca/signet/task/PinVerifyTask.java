/*
 * Sends the encrypted PIN and the stored access token to the server for checking, and records the
 * result for fingerprint use. doInBackground posts the request and keeps the server's or the
 * exception's message in errMsg. On success onPostExecute sets the bcheck_finger flag to 1 and
 * reports to the MSSPMainActivity; on failure it sets the flag to 0, clears the stored fingerprint
 * result and shows a dialog whose close button reports failure. The context must be an
 * MSSPMainActivity.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.protocol.PinVerifyRequest;
import cn.org.bjca.signet.helper.protocol.PinVerifyResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;

/**
 * 手动校验pin码
 */
public class PinVerifyTask extends AsyncTask<Void, Void, Boolean> {

    private PinVerifyRequest request;

    private PinVerifyResponse response;

    private ProgressDialog pDialog;

    private String msspID;

    private String encPin;

    private String errMsg;

    private Context context;

    private PinVerifyTask() {

    }

    public PinVerifyTask(Context context, String encPin, String msspID) {
        this.context = context;
        this.encPin = encPin;
        this.msspID = msspID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = DialogUtils.showProcessDialog(context, "请稍候...");

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        request = new PinVerifyRequest();
        request.setPin(encPin);
        // Reads the token from KEY_ACCESS_TOKEN plus msspID, the same key the auto-login task
        // writes after a successful login.
        String accessToken = DeviceStore.getCipherInfo(context, "KEY_ACCESS_TOKEN" + msspID);
        request.setAccessToken(accessToken);
        //协议版本号
        request.setVersion("1.0");
        try {
            response = HTTPUtils.postRequest("m/checkpin", JSONUtils.Object2JSON(request), PinVerifyResponse.class);
            // 失败
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                // Any error code other than "0", compared ignoring case, fails the check with the
                // server's message.
                errMsg = response.getErrMsg();
                return false;
            }
        } catch (Exception e) {
            errMsg = e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(pDialog);
        if (result) {
            // The per-user flag is stored as "1" on success and "0" on failure.
            DeviceStore.setCipherInfo(context, "bcheck_finger" + msspID, "1");
            ((MSSPMainActivity) context).checkPinBack("0000", "操作成功");
        } else {
            // Failure also empties KEY_FINGER_ENC_RESULT for this user, so the stored fingerprint
            // result is removed along with the flag.
            DeviceStore.setCipherInfo(context, "bcheck_finger" + msspID, "0");
            //清空指纹信息
            DeviceStore.setCipherInfo(context, "KEY_FINGER_ENC_RESULT" + msspID, "");
            String mTitle = "提示";
            String msg = errMsg;
            String posBtnMsg = "关闭";
            View.OnClickListener posBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关闭提示信息窗口
                    DialogUtils.closeTipWindow();
                    ((MSSPMainActivity) context).checkPinBack("指纹设置失败", "指纹设置失败");

                }
            };

            // The dialog shows the server's or the exception's message, and its close button
            // reports "指纹设置失败" to the activity.
            DialogUtils.showMsg((Activity) context, mTitle, msg, posBtnMsg, posBtnListener);
        }

        super.onPostExecute(result);
    }

}
