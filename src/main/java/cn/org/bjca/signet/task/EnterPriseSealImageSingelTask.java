/*
 * Fetches one enterprise seal image by ID after logging the user in, and returns it to the calling
 * context through SignetCallBack. onPreExecute shows a progress dialog and initialises
 * SignetConfig and SignDataUtil; doInBackground then reads the service URL from that config. The
 * background step checks reachability, posts a login, stores the session under the mssp ID, then
 * posts the image request with the new access token. It leaves the responses and errMsg in fields
 * for onPostExecute.
 */
package cn.org.bjca.signet.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealImageRequest;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealImageResponse;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;

public class EnterPriseSealImageSingelTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private ProgressDialog progressDialog;
    private String msspID;

    private UserAutoLoginRequest autoLoginRequest;
    private UserAutoLoginResponse autoLoginResponse;
    private EnterPriseSealImageRequest request;
    private EnterPriseSealImageResponse response;
    /**
     * Starts as "" so that an empty value can mark the unreachable-server case; every other
     * failure path sets it.
     */
    private String errMsg = "";
    private String imageID;

    public EnterPriseSealImageSingelTask(Context mContext, String msspId, String imageID) {
        this.mContext = mContext;
        this.msspID = msspId;
        this.imageID = imageID;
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
        // A SERVICE_URL ending in /MSSPServer/m/ loses that suffix, and the remaining base address
        // is what netWorkAvaliable is given. If that check fails, nothing is posted and errMsg
        // stays empty.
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
                // Only errCode "0" (case ignored) counts as success. Any other code keeps the
                // server's message, and the image request is never sent.
                if (!autoLoginResponse.getErrCode().equalsIgnoreCase("0")) {
                    errMsg = autoLoginResponse.getErrMsg();
                    success = false;
                } else {
                    // Per-user entries are keyed by appending the mssp ID, so for msspID "u1" the
                    // token is stored under KEY_ACCESS_TOKENu1, while KEY_MSSP_ID holds the latest
                    // ID. These writes happen before the image request, so they remain even if
                    // that request fails.
                    DeviceStore.setCipherInfo(mContext, "KEY_MSSP_ID", msspID);
                    DeviceStore.setCipherInfo(mContext, "KEY_ACCESS_TOKEN" + msspID, autoLoginResponse.getAccessToken());
                    DeviceStore.setCipherInfo(mContext, "KEY_USER_NAME" + msspID, autoLoginResponse.getUserName());
                    DeviceStore.setCipherInfo(mContext, "KEY_SIGN_IMAGE" + msspID, autoLoginResponse.getSignImage());

                    request = new EnterPriseSealImageRequest();
                    // The token comes straight from this login's response, not from the stored
                    // copy.
                    request.setAccessToken(autoLoginResponse.getAccessToken());
                    request.setVersion("2.0");
                    request.setImageID(imageID);

                    response = HTTPUtils.postRequest("m2/getenterprisesealimage",
                            JSONUtils.Object2JSON(request), EnterPriseSealImageResponse.class);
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
        if(result){
            // The result is delivered by casting mContext, so the context must implement
            // SignetCallBack. Status "0000" and msg SUCCESS mark the success case.
            ResultEntity mResult = new ResultEntity();
            // The server's base64 text is returned as a PNG data URI: for example, "abc" becomes
            // "data:image/png;base64,abc".
            mResult.setEnterpriseImage("data:image/png;base64,"+response.getImage());
            mResult.setMsg("SUCCESS");
            mResult.setRequestCode(RequestCode.RESQ_ENTERPRISESEAL_IMAGE_SINGLE);
            mResult.setStatus("0000");

            ((SignetCallBack)mContext).enterPriseSealImageSingleCallBack(mResult);
        }else {
            // An empty errMsg after a false result can only come from the failed reachability
            // check, so a fixed network message is shown. Otherwise the server or exception text
            // is shown.
            if("".equals(errMsg)){
                Toast.makeText(mContext,"当前网络不可用，请检查网络连接",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(mContext,errMsg,Toast.LENGTH_SHORT).show();
            }
        }
        super.onPostExecute(result);
    }
}
