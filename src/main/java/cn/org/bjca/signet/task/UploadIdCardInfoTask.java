/*
 * Uploads the user's stored name, identity number and base64 head image to the server and, on
 * success, hands the stored OCR fields back to the calling Activity as its result. onPreExecute
 * builds the request on the UI thread from DeviceStore plain values, doInBackground posts it, and
 * onPostExecute reads the success flag together with errMsg, which only the background step sets.
 * The Activity given to the constructor is both the store context and the one finished on success.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.helper.protocol.UploadIdCardInfoRequest;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;

public class UploadIdCardInfoTask extends AsyncTask<Void, Void, Boolean> {

    private String appId;
    private UploadIdCardInfoRequest request;
    private MSSPResponseBase responseBase;
    private Activity mActivity;
    private int intentRequestCode;
    private String errMsg;

    public UploadIdCardInfoTask(String appId, Activity activity, int requestCode) {
        mActivity = activity;
        intentRequestCode = requestCode;
        this.appId = appId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String userName = DeviceStore.getPlainInfo(mActivity, "KEY_USER_NAME_INFO");
        String idCard = DeviceStore.getPlainInfo(mActivity, "KEY_USER_IDNUM_INFO");
        String imageBase64 = DeviceStore.getPlainInfo(mActivity, "KEY_IDCARD_HEAD_CODE");
        request = new UploadIdCardInfoRequest();
        request.setAppId(appId);
        request.setIdCard(idCard);
        // The card type is the fixed code "SF" for every upload; only the other four fields vary,
        // taken from the values read above.
        request.setIdCardType("SF");
        request.setImage(imageBase64);
        request.setName(userName);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {
            responseBase =
                HTTPUtils.postRequest("m2/uploadidcardimage", JSONUtils.Object2JSON(request),
                    MSSPResponseBase.class);
            // Success is an errCode of "0" in any letter case; any other code keeps the server's
            // errMsg for the dialog. A null response or null errCode throws here and is handled by
            // the catch below like a network failure.
            if (responseBase.getErrCode().equalsIgnoreCase("0")) {
                ret = true;
            } else {
                ret = false;
                errMsg = responseBase.getErrMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message, which may be null, becomes the dialog text.
            errMsg = e.getMessage();
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Intent intent = new Intent();
            intent.putExtra("requestCode", intentRequestCode);
            intent.putExtra("resultCode", "0000");
            intent.putExtra("errMsg", "SUCCESS");
            intent.putExtra("ocrName", DeviceStore.getPlainInfo(mActivity, "KEY_USER_NAME_INFO"));
            intent.putExtra("ocrCardNumber", DeviceStore.getPlainInfo(mActivity, "KEY_USER_IDNUM_INFO"));
            intent.putExtra("ocrPeriod", DeviceStore.getPlainInfo(mActivity, "KEY_USER_PERIOD_INFO"));
            // The same intentRequestCode is given both as the Activity result code and as the
            // "requestCode" extra, while the "resultCode" extra holds "0000".
            mActivity.setResult(intentRequestCode, intent);
            mActivity.finish();
        } else {
            // On any failure the reason is shown, and the task runs again with the same
            // arguments when the user taps retry.
            DialogUtils.showMsg(mActivity, "提示", errMsg, "重试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                    // A fresh task is built because an AsyncTask instance can execute only once;
                    // the new task's onPreExecute reads the stored values again.
                    new UploadIdCardInfoTask(appId, mActivity, intentRequestCode).execute(new Void[]{null});
                }
            });
        }
        super.onPostExecute(result);
    }
}
