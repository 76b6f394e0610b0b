/*
 * Registers a new user for this app and, on success, continues registration with the returned auth
 * code. doInBackground posts the app ID from DeviceStore and the given user info to m2/selfreg.
 * onPostExecute then stores the user's name under the returned MSSP ID and starts
 * RegwithAuthCodeTask with the auth code, device info and user type PERSONAL, passing the WebView
 * and request code through. On failure a dialog shows the error, and its button only closes it.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.bean.SelfRegUserInfo;
import cn.org.bjca.signet.helper.protocol.RegwithAuthCodeRequest;
import cn.org.bjca.signet.helper.protocol.SelfRegRequest;
import cn.org.bjca.signet.helper.protocol.SelfRegResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;

/**
 * 用户自注册的异步任务
 */
public class SelfRegTask extends
        AsyncTask<Void, Void, Boolean> {

    private ProgressDialog pDialog;

    /**
     * Registration data sent as given; its name is later saved locally.
     */
    private SelfRegUserInfo selfRegUserInfo;

    private Context context;

    /**
     * Kept as a field because onPostExecute reads the app ID and user name back from it after the
     * request.
     */
    private SelfRegRequest request;

    private SelfRegResponse response;

    private String errMsg;

    private WebView webView;

    private int requestCode;

    private SelfRegTask() {
    }

    /**
     * context must be an Activity, since the error dialog casts it.
     */
    public SelfRegTask(Context context, SelfRegUserInfo selfRegUserInfo,
            int requestCode, WebView webView) {
        this.context = context;
        this.selfRegUserInfo = selfRegUserInfo;
        this.webView = webView;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = DialogUtils.showProcessDialog(context, "请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        request = new SelfRegRequest();
        request.setAppId(DeviceStore
                .getCipherInfo(context, "KEY_APP_ID"));
        request.setUserInfo(selfRegUserInfo);

        try {
            response = HTTPUtils.postRequest("m2/selfreg",
                    JSONUtils.Object2JSON(request), SelfRegResponse.class);
            // Any error code other than 0 fails with the server's message.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = e.getMessage();
        }

        // Reached only after an exception, with errMsg holding its message.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean succ) {
        DialogUtils.closeProcessDialog(pDialog);
        if (succ) {
            String userName = request.getUserInfo().getName();
            // Saved under KEY_USER_NAME plus the new MSSP ID, so each account keeps its own name.
            DeviceStore.setCipherInfo(
                    context,
                    "KEY_USER_NAME" + response.getMsspID(),
                    userName);
            RegwithAuthCodeRequest regwithAuthCodeRequest = new RegwithAuthCodeRequest();
            regwithAuthCodeRequest.setAppId(request.getAppId());
            regwithAuthCodeRequest.setAuthCode(response.getAuthCode());
            regwithAuthCodeRequest.setDeviceInfo(AndroidUtils
                    .getDeviceInfo(context));
            regwithAuthCodeRequest.setUserType("PERSONAL");
            RegwithAuthCodeTask regwithAuthCodeTask = new RegwithAuthCodeTask(
                    context, regwithAuthCodeRequest, webView, requestCode);
            // Registration goes on in a second task, so this task's dialog is already closed while
            // the next one runs.
            regwithAuthCodeTask.execute((Void) null);
        } else {
            View.OnClickListener posBtnListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                }
            };
            DialogUtils.showMsg((Activity) context, "提示", errMsg, "关闭",
                    posBtnListener);

        }
        super.onPostExecute(succ);
    }
}
