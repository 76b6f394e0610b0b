/*
 * Starts the two-step enterprise seal flow: it logs the user in by mssp ID, fetches the seal list,
 * and hands the list to EnterPriseSealImageTask to download each image. The progress dialog covers
 * only this first step and is closed before the image task starts. doInBackground leaves
 * autoLoginResponse, response and errMsg in fields for onPostExecute, which runs after it on the
 * UI thread. A failure ends here with a toast and no callback.
 */
package cn.org.bjca.signet.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealRequest;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealResponse;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;

public class EnterPriseSealTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private ProgressDialog progressDialog;
    private String msspID;

    private UserAutoLoginRequest autoLoginRequest;
    private UserAutoLoginResponse autoLoginResponse;
    private EnterPriseSealRequest request;
    private EnterPriseSealResponse response;
    private String errMsg = "";

    public EnterPriseSealTask(Context mContext, String msspId) {
        this.mContext = mContext;
        this.msspID = msspId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogUtils.showProcessDialog(mContext, "请稍候");
        SignetConfig.init(mContext);
        SignDataUtil.initSignet(mContext);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean success = false;
        // A SERVICE_URL ending in /MSSPServer/m/ is cut back to the part before it for the
        // reachability check. An unreachable result skips all posts and leaves errMsg empty.
        String url = SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/m/", "");
        success = HTTPUtils.netWorkAvaliable(url);
        if (success) {
            autoLoginRequest = new UserAutoLoginRequest();
            autoLoginRequest.setAppId(DeviceStore.getCipherInfo(mContext, "KEY_APP_ID"));
            autoLoginRequest.setMsspID(msspID);
            autoLoginRequest.setDeviceInfo(AndroidUtils.getDeviceInfo(mContext));

            try {
                autoLoginResponse = HTTPUtils.postRequest("m2/userlogin",
                        JSONUtils.Object2JSON(autoLoginRequest), UserAutoLoginResponse.class);
                // Only errCode "0" (case ignored) lets the flow continue; any other code keeps the
                // server's message and skips the seal request.
                if (!autoLoginResponse.getErrCode().equalsIgnoreCase("0")) {
                    errMsg = autoLoginResponse.getErrMsg();
                    success = false;
                } else {
                    // Session data is saved per user by appending msspID to each key, for example
                    // KEY_SIGN_IMAGEu1 for "u1", and KEY_MSSP_ID records that ID. This happens
                    // before the seal request, so it stays even if that request fails.
                    DeviceStore.setCipherInfo(mContext, "KEY_MSSP_ID", msspID);
                    DeviceStore.setCipherInfo(mContext, "KEY_ACCESS_TOKEN" + msspID, autoLoginResponse.getAccessToken());
                    DeviceStore.setCipherInfo(mContext, "KEY_USER_NAME" + msspID, autoLoginResponse.getUserName());
                    DeviceStore.setCipherInfo(mContext, "KEY_SIGN_IMAGE" + msspID, autoLoginResponse.getSignImage());

                    request = new EnterPriseSealRequest();
                    request.setAccessToken(autoLoginResponse.getAccessToken());
                    request.setVersion("2.0");
                    response = HTTPUtils.postRequest("m2/getenterpriseseal",
                            JSONUtils.Object2JSON(request), EnterPriseSealResponse.class);
                    if (!response.getErrCode().equalsIgnoreCase("0")) {
                        errMsg = response.getErrMsg();
                        success = false;
                    } else {
                        success = true;
                    }
                }
            } catch (Exception e) {
                success = false;
                errMsg = e.getMessage();
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(progressDialog);
        if (result) {
            // The image task receives the token from this login's response, plus the seal list and
            // the enterprise name. It reports back to mContext itself.
            EnterPriseSealImageTask task = new EnterPriseSealImageTask(mContext, autoLoginResponse.getAccessToken(),
                    response.getEnterpriseSeal(),response.getName());
            // onPostExecute runs on the UI thread, so execute is called from there. The single
            // null is the Void argument, which the image task's doInBackground does not read.
            task.execute(new Void[]{null});
        } else {
            // An empty errMsg means the reachability check failed, so a fixed network message is
            // shown instead of server text.
            if ("".equals(errMsg)) {
                Toast.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
        super.onPostExecute(result);
    }
}
