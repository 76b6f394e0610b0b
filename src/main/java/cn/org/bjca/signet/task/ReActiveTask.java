/*
 * Asks the server to re-activate this device and reports the outcome only as a short toast.
 * doInBackground builds the request from the app id and MSSP id stored encrypted in DeviceStore
 * plus the device info, then posts it to "m/reactive". errMsg carries the server or exception
 * message to onPostExecute.
 */
package cn.org.bjca.signet.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.protocol.ReActiveRequest;
import cn.org.bjca.signet.helper.protocol.ReActiveResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;

public class ReActiveTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private ReActiveRequest request;
    private ReActiveResponse response;

    private String errMsg;

    private ReActiveTask() {
    }

    public ReActiveTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        request = new ReActiveRequest();
        request.setAppId(DeviceStore.getCipherInfo(context, "KEY_APP_ID"));
        request.setDeviceInfo(AndroidUtils.getDeviceInfo(context));
        request.setMsspID(DeviceStore.getCipherInfo(context, "KEY_MSSP_ID"));

        try {
            // The request object itself is passed here, while the other tasks pass a JSON string.
            // An errCode of "0", compared ignoring case, is success.
            response = HTTPUtils.postRequest("m/reactive", request, ReActiveResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            errMsg = e.getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result) {
            // If the exception had no message, errMsg is null and the toast text ends in "null".
            AndroidUtils.showShortToast(context, "验证码发送失败 :" + errMsg);
        } else {
            AndroidUtils.showShortToast(context, "发送验证码成功");
        }
        super.onPostExecute(result);
    }
}
