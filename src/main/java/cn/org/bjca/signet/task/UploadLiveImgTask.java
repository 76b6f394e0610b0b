/*
 * Sends the best frame of a live face check to the server for comparison while a progress dialog
 * is shown, then either continues registration in the WebView or reports failure to the caller.
 * doInBackground loads the image path from DeviceStore, prepares a JPEG and posts it with the
 * access token; errMsg is set there only on failure and read by onPostExecute. The Context must be
 * an Activity, since the failure dialog casts it.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.ocr.utils.ImgUtil;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.helper.protocol.UploadLiveImgRequest;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.invoke.SignetFactory;
import cn.org.bjca.signet.main.CommonSigner;

public class UploadLiveImgTask extends AsyncTask<Void, Void, Boolean> {
    private WebView contentWebView;
    private Context mContext;
    private ProgressDialog pDialog;
    private String token;
    private String errMsg;
    private int requestCode;
    
    public UploadLiveImgTask(WebView contentWebView, Context context, String token, int requestCode) {
        this.contentWebView = contentWebView;
        mContext = context;
        this.token = token;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is kept in pDialog so onPostExecute can close it whichever way the upload
        // ends.
        pDialog = DialogUtils.showProcessDialog(mContext, "图片比对中,请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {

            String faceCheckPath = DeviceStore.getPlainInfo(mContext, "KEY_LIVE_CHECK_BEST_IMG");
            // The picture is loaded through zoomPic with 1600 by 1600 limits in RGB_565, then
            // passed to rotaingImageView with the degree readPictureDegree reports for that file.
            int              faceCheckDegree = ImgUtil.readPictureDegree(faceCheckPath);
            Bitmap imgFaceCheck = ImgUtil.rotaingImageView(faceCheckDegree,
                ImgUtil.zoomPic(faceCheckPath, 1600, 1600, Bitmap.Config.RGB_565));

            // The bitmap is compressed as JPEG at quality 70 and base64-encoded before it goes
            // into the request's image field.
            String imgBase64 = StringUtils.base64Encode(
                ImgUtil.bitmapToByte(imgFaceCheck, Bitmap.CompressFormat.JPEG, 70));

            UploadLiveImgRequest request = new UploadLiveImgRequest();
            request.setImage(imgBase64);
            request.setAccessToken(token);
            // Unlike the other upload tasks here, the request object is handed to postRequest
            // directly rather than first turned into JSON by JSONUtils. A null response or errCode
            // throws on the next line and ends in the catch.
            MSSPResponseBase responseBase = HTTPUtils.postRequest("m2/uploadliveimage", request,
                MSSPResponseBase.class);
            if (responseBase.getErrCode().equalsIgnoreCase("0")) {
                ret = true;
            } else {
                ret = false;
                errMsg = responseBase.getErrMsg();
            }
        }catch (Exception e){
            errMsg = e.getMessage();
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(pDialog);
        if(result){
            // On success, registration continues by passing the auth-code response kept earlier in
            // cipher storage to the "setRegwithAuthCodeResponse" call on a SignetFactory bound to
            // the WebView.
            String responseValue = DeviceStore.getCipherInfo(mContext, "TMP_AUTHCODE_RESPONSE");
            new SignetFactory(mContext, contentWebView).invoke("setRegwithAuthCodeResponse", responseValue);
        }else {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                    // Confirming the failure returns empty values with code "E0006" and the task's
                    // request code through CommonSigner.msspBack.
                    new CommonSigner(mContext).msspBack("", "", "", "E0006", requestCode);
                }
            };
            DialogUtils.showMsg((Activity) mContext, "提示", errMsg, "确认", onClickListener);
        }
        super.onPostExecute(result);
    }
}
