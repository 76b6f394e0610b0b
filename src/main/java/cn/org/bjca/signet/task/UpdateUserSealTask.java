/*
 * Uploads a new personal seal image to the server and, on success, stores it locally and reports
 * back. doInBackground builds an UpdateUserSealRequest from the stored access token and the image
 * with its PNG data-URI prefix removed. It posts the request to m/updatepersonalseal and treats
 * errCode "0" (in any case) as success. onPostExecute then saves the same stripped image encrypted
 * under KEY_SIGN_IMAGE plus the MSSP ID and calls setSignBack with 0000, or shows the error in a
 * dialog that can be closed.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.protocol.UpdateUserSealRequest;
import cn.org.bjca.signet.helper.protocol.UpdateUserSealResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.main.CommonSigner;

public class UpdateUserSealTask extends
        AsyncTask<Void, Void, Boolean> {

    /**
     * 上下文.
     */
    private Context context;
    private ProgressDialog progressDialog;
    private UpdateUserSealRequest request;
    private UpdateUserSealResponse response;
    private String imgCode;
    private String errMsg;
    private String msspID;
    private int requestCode;

    /**
     * Private and unused, so instances can only be made with the constructor that supplies the
     * image and IDs.
     */
    @SuppressWarnings("unused")
    private UpdateUserSealTask() {
    }

    /**
     * 设置用户印章.
     *
     * @param context_ 上下文
     */
    public UpdateUserSealTask(Context context_, String msspID, String imgCode_, int requestCode) {
        context = context_;
        imgCode = imgCode_;
        this.msspID = msspID;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogUtils.showProcessDialog(context, "签名更新中,请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        request = new UpdateUserSealRequest();
        request.setAccessToken(DeviceStore.getCipherInfo(context, "KEY_ACCESS_TOKEN" + msspID));
        // Only the exact prefix data:image/png;base64, is removed. For example,
        // data:image/png;base64,iVBO becomes iVBO, and a string without the prefix is sent
        // unchanged.
        request.setImage(imgCode.replace("data:image/png;base64,",""));

        try {
            response = HTTPUtils.postRequest("m/updatepersonalseal",
                    JSONUtils.Object2JSON(request),
                    UpdateUserSealResponse.class);

            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Any exception from building, posting or reading the response ends here. Its message
            // becomes the dialog text.
            e.printStackTrace();
            errMsg = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(progressDialog);
        if (result) {
            DeviceStore.setCipherInfo(context, "KEY_SIGN_IMAGE" + msspID,
                    imgCode.replace("data:image/png;base64,",""));
            CommonSigner commonSigner = new CommonSigner(context);
            commonSigner.setSignBack("0000", requestCode);
        } else {
            View.OnClickListener posBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.closeTipWindow();
                }
            };
            // context is cast to Activity for the dialog, so the task must be created with an
            // Activity.
            DialogUtils.showMsg((Activity) context, "提示", errMsg, "关闭", posBtnListener);
        }
        super.onPostExecute(result);
    }

}
