/*
 * Posts a local-signing record to the server behind a progress dialog and, only on failure, shows
 * the error and returns code "E0012" to the caller. The request is created and serialised inside
 * doInBackground, errMsg is filled there when the server or the network fails, and onPostExecute
 * reads it after closing the dialog. On success the task ends with nothing more than the dialog
 * closed.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.helper.protocol.UploadOfflineSignRequest;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.main.CommonSigner;

public class UploadOfflineSignResultTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private String msspID;
    private String cert;
    private UploadOfflineSignRequest request;
    private MSSPResponseBase response;
    private ProgressDialog pDialog;
    private String errMsg;
    private int requestCode;

    /**
     * Private so that every task is built with a context, an msspID and a request code.
     */
    private UploadOfflineSignResultTask() {

    }

    public UploadOfflineSignResultTask(Context context, String msspID, int requestCode) {
        this.context = context;
        this.msspID = msspID;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = DialogUtils.showProcessDialog(context, "");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        request = new UploadOfflineSignRequest();
        Boolean ret = false;
        try {
            response = HTTPUtils.postRequest("m2/recordlocalsigndata",
                    JSONUtils.Object2JSON(request), MSSPResponseBase.class);
            // Any errCode other than "0", compared ignoring case, counts as failure and keeps the
            // server's message; a null response throws and lands in the catch.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = e.getMessage();
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(pDialog);
        // The context is cast to Activity only here, so a non-Activity context fails only on this
        // error path.
        if (!result) {
            View.OnClickListener posBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                    // The tip window is closed before msspBack reports the failure with empty
                    // values and the original request code.
                    new CommonSigner(context).msspBack("", "", "", "E0012", requestCode);
                }
            };
            DialogUtils.showMsg((Activity) context, "提示",errMsg, "关闭", posBtnListener);
        }
        super.onPostExecute(result);
    }


}
