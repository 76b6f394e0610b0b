/*
 * Registers a user account with the server off the UI thread, then passes the result to a WebView
 * bridge or shows an error dialog. onPreExecute shows a progress dialog. doInBackground builds and
 * posts the request and leaves the parsed response and any error text in fields. onPostExecute
 * reads those fields back on the UI thread. Unlike the seal tasks, it makes no reachability check
 * before posting.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.protocol.RegWithUserAccountRequest;
import cn.org.bjca.signet.helper.protocol.RegWithUserAccountResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.invoke.SignetFactory;
import cn.org.bjca.signet.main.CommonSigner;

import java.util.HashMap;
import java.util.Map;

public class AnonymousRegTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private ProgressDialog progressDialog;

    private String userID;
    private String userAuthCode;
    private String errMsg;

    private RegWithUserAccountRequest request;
    private RegWithUserAccountResponse response;

    private WebView webView;
    private int requestCode;

    /**
     * Because this constructor is private, callers outside the class must use the five-argument
     * one.
     */
    private AnonymousRegTask() {

    }

    public AnonymousRegTask(Context context, String userID, String userAuthCode, WebView webView,
                            int requestCode) {
        this.context = context;
        this.userID = userID;
        this.userAuthCode = userAuthCode;
        this.webView = webView;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogUtils.showProcessDialog(context, "请稍候");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        request = new RegWithUserAccountRequest();
        request.setAuthCode(userAuthCode);
        request.setAppId(DeviceStore.getCipherInfo(context, "KEY_APP_ID"));
        request.setVersion("2.0");
        // The user ID goes into a one-entry map keyed USER_ACCOUNT instead of a field of its own.
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("USER_ACCOUNT", userID);
        request.setUserInfo(userInfo);
        request.setDeviceInfo(AndroidUtils.getDeviceInfo(context));

        Boolean b = false;
        try {
            response = HTTPUtils.postRequest("m2/regwithuseraccount",
                                    JSONUtils.Object2JSON(request), RegWithUserAccountResponse.class);
            // Any errCode other than "0" (case ignored) is a failure, and the server's message
            // becomes errMsg. An exception also leaves b false, with the exception's message as
            // errMsg.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
            } else {
                b = true;
            }
        } catch (Exception e) {
            errMsg = e.getMessage();
        }
        return b;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(progressDialog);
        if (result) {
            // On success the whole response is turned back into JSON and passed through
            // SignetFactory under the name setregWithUserAccountResponse.
            new SignetFactory(context, webView).invoke("setregWithUserAccountResponse"
                    , JSONUtils.Object2JSON(response));
        } else {
            View.OnClickListener posBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                    new CommonSigner(context).msspBack("", "", "", "E0006", requestCode);
                }
            };

            // The cast needs context to be an Activity. Closing the dialog reports code E0006,
            // with empty strings and the caller's requestCode, through msspBack.
            DialogUtils.showMsg((Activity) context, "提示", errMsg, "关闭", posBtnListener);
        }
        super.onPostExecute(result);
    }
}
