/*
 * Logs a user in by mssp ID and fetches the enterprise's seal list, then returns the list and the
 * enterprise name to the calling context through SignetCallBack without downloading any images.
 * The work is split across threads. onPreExecute shows a progress dialog and initialises the
 * config. doInBackground runs the reachability check, the login and the seal request, and leaves
 * the responses and errMsg in fields. onPostExecute then reads them on the UI thread. The
 * background steps match EnterPriseSealTask; only the handling of the result differs.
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
import cn.org.bjca.signet.helper.bean.EnterpriseSeal;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealRequest;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealResponse;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;

import java.util.List;

public class EnterPriseSealSingleTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String msspID;
    private ProgressDialog progressDialog;

    private UserAutoLoginRequest autoLoginRequest;
    private UserAutoLoginResponse autoLoginResponse;
    private EnterPriseSealRequest request;
    private EnterPriseSealResponse response;
    /**
     * An empty value after a false result means the server was judged unreachable.
     */
    private String errMsg = "";

    public EnterPriseSealSingleTask(Context mContext, String msspID) {
        this.mContext = mContext;
        this.msspID = msspID;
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
        // Removing /MSSPServer/m/ from SERVICE_URL gives the base address checked for
        // reachability. If the check fails, nothing is posted and errMsg stays empty.
        String url = SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/m/", "");
        success = HTTPUtils.netWorkAvaliable(url);
        if (success) {
            autoLoginRequest = new UserAutoLoginRequest();
            autoLoginRequest.setAppId(DeviceStore.getCipherInfo(mContext, "KEY_APP_ID"));
            autoLoginRequest.setMsspID(msspID);
            autoLoginRequest.setDeviceInfo(AndroidUtils.getDeviceInfo(mContext));
            try {
                autoLoginResponse = HTTPUtils.postRequest("m2/userlogin", JSONUtils.Object2JSON(autoLoginRequest), UserAutoLoginResponse.class);
                // A login failure is any errCode other than "0" (case ignored); the seal request
                // is then skipped.
                if (!autoLoginResponse.getErrCode().equalsIgnoreCase("0")) {
                    errMsg = autoLoginResponse.getErrMsg();
                    success = false;
                } else {
                    // The session is stored before the seal request, keyed by appending msspID
                    // (for "u1", KEY_USER_NAMEu1), so it stays even when the next request fails.
                    DeviceStore.setCipherInfo(mContext, "KEY_MSSP_ID", msspID);
                    DeviceStore.setCipherInfo(mContext, "KEY_ACCESS_TOKEN" + msspID, autoLoginResponse.getAccessToken());
                    DeviceStore.setCipherInfo(mContext, "KEY_USER_NAME" + msspID, autoLoginResponse.getUserName());
                    DeviceStore.setCipherInfo(mContext, "KEY_SIGN_IMAGE" + msspID, autoLoginResponse.getSignImage());

                    request = new EnterPriseSealRequest();
                    request.setAccessToken(autoLoginResponse.getAccessToken());
                    request.setVersion("2.0");

                    // An exception thrown anywhere in the two posts ends in the catch below, which
                    // keeps the exception's message.
                    response = HTTPUtils.postRequest("m2/getenterpriseseal", JSONUtils.Object2JSON(request), EnterPriseSealResponse.class);
                    if (!response.getErrCode().equalsIgnoreCase("0")) {
                        errMsg = response.getErrMsg();
                        success = false;
                    } else {
                        success = true;
                    }
                }
            } catch (Exception e) {
                errMsg = e.getMessage();
                success = false;
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(progressDialog);
        if (result) {
            // The response's list, possibly null, is what the caller receives.
            List<EnterpriseSeal> mList = response.getEnterpriseSeal();
            // The enterprise name travels with the list. The result is tagged
            // RESQ_ENTERPRISESEAL_SINGLE with status "0000", and the cast below needs mContext to
            // implement SignetCallBack.
            ResultEntity mResult = new ResultEntity();
            mResult.setEnterpriseSeal(mList);
            mResult.setEnterpriseName(response.getName());
            mResult.setMsg("SUCCESS");
            mResult.setRequestCode(RequestCode.RESQ_ENTERPRISESEAL_SINGLE);
            mResult.setStatus("0000");
            //通知给sdk类
            ((SignetCallBack)mContext) .enterPriseSealSingleCallBack(mResult);
        } else {
            // The empty-errMsg check separates the unreachable case, which gets a fixed network
            // message, from server or exception text.
            if ("".equals(errMsg)) {
                Toast.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
        super.onPostExecute(result);
    }
}
