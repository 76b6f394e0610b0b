/*
 * Logs a user in automatically and then fetches the signing location of one document, handing the
 * result to the hosting screen. onPreExecute sets up the configuration and the signing library and
 * shows a progress dialog. doInBackground checks that the service host is reachable and posts the
 * login. It then stores the returned token, user name and sign image under keys suffixed with
 * msspID, and posts the location request with that token. The response and errMsg fields carry the
 * outcome to onPostExecute, which closes the dialog and either calls back the context, which must
 * implement SignetCallBack, or shows a toast.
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
import cn.org.bjca.signet.helper.protocol.LocationRequest;
import cn.org.bjca.signet.helper.protocol.LocationResponse;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.sdk.DocInfoResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;

/**
 * 自动登录后获取文档的签名位置信息
 *
 */
public class ImageLocationTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;

    private UserAutoLoginRequest autoLoginRequest;

    private UserAutoLoginResponse autoLoginResponse;

    private LocationRequest request;

    private LocationResponse response;

    private ProgressDialog pDialog;

    private String msspID;

    private String docuId;

    /**
     * Set to the empty string only when the host check fails, which picks the fixed no-network
     * toast; otherwise it holds the server's or the exception's message.
     */
    private String errMsg;

    public ImageLocationTask(Context context, String msspID, String docuId) {
        mContext = context;
        this.msspID = msspID;
        this.docuId = docuId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SignetConfig.init(mContext);
        SignDataUtil.initSignet(mContext);
        pDialog = DialogUtils.showProcessDialog(mContext, "签名生成中...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Removing the /MSSPServer/ path from SERVICE_URL makes the check target only the host
        // part of the service address.
        if (!HTTPUtils.netWorkAvaliable(SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/", ""))) {
            // 空错误信息表示网络不可用
            errMsg = "";
            return false;
        }
        // 构造用户自动登录请求数据包
        autoLoginRequest = new UserAutoLoginRequest();
        // 设置应用ID
        autoLoginRequest.setAppId(DeviceStore.getCipherInfo(mContext, "KEY_APP_ID"));
        // 设置用户ID
        autoLoginRequest.setMsspID(msspID);
        // 设置设备信息
        autoLoginRequest.setDeviceInfo(AndroidUtils.getDeviceInfo(mContext));
        try {
            // 发送登录请求 并获取服务器响应数据
            autoLoginResponse = HTTPUtils.postRequest("m2/userlogin", JSONUtils.Object2JSON(autoLoginRequest), UserAutoLoginResponse.class);
            // 自动登录失败
            if (!autoLoginResponse.getErrCode().equalsIgnoreCase("0")) {
                // Any error code other than "0", compared ignoring case, ends the task with the
                // server's message before anything is written to DeviceStore.
                errMsg = autoLoginResponse.getErrMsg();
                return false;
            }
            // 保存用户登录ID在本地
            DeviceStore.setCipherInfo(mContext, "KEY_MSSP_ID", msspID);

            // 保存凭证信息到私密数据
            DeviceStore.setCipherInfo(mContext, "KEY_ACCESS_TOKEN" + msspID, autoLoginResponse.getAccessToken());
            // Per-user keys are the key name with msspID appended, so several users' credentials
            // can sit side by side.
            DeviceStore.setCipherInfo(mContext, "KEY_USER_NAME" + msspID, autoLoginResponse.getUserName());
            DeviceStore.setCipherInfo(mContext, "KEY_SIGN_IMAGE" + msspID, autoLoginResponse.getSignImage());

            // The location request takes the token just returned by the login rather than reading
            // one back from storage.
            request = new LocationRequest();
            request.setAccessToken(autoLoginResponse.getAccessToken());
            request.setId(docuId);
            request.setVersion("2.0");
            request.setImage("");

            response = HTTPUtils.postRequest("m2/getsignlocation", JSONUtils.Object2JSON(request), LocationResponse.class);
            // A second non-"0" code fails the task even though the login data above has already
            // been saved.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
                return false;
            }
        } catch (Exception e) {
            // Failures while building, sending or parsing either request end up here with the
            // exception's message.
            errMsg = e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(pDialog);
        if (result) {
            DocInfoResultEntity resultEntity = new DocInfoResultEntity();
            // response is read only on success, where the second request has set it.
            resultEntity.setDocuStatus(response.getDocuStatus());
            resultEntity.setDocuURL(response.getViewURL());
            resultEntity.setLocation(response.getLocation());
            // The base64 image gets a data-URI prefix so it can be used directly as an inline PNG
            // source.
            resultEntity.setPersionSingImage("data:image/png;base64," + response.getImage());
            resultEntity.setMsg("SUCCESS");
            resultEntity.setRequestCode(RequestCode.RESQ_PERSONAL_SIGN_IMAGE);
            resultEntity.setStatus("0000");
            ((SignetCallBack) mContext).getDocuInfoCallBack(resultEntity);

        } else
            if ("".equals(errMsg)) {

                // An empty errMsg means the host check failed rather than a server error.
                Toast.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            }

        super.onPostExecute(result);
    }

}
