/*
 * Uploads the front and back ID card pictures, then the card holder's details, and on success
 * starts a PrecheckTask. The pictures are uploaded one after the other. Each file name is built
 * from a fixed prefix, a random value saved in plain device storage, and .jpg. The back picture is
 * only tried once the front one returns errCode 0. The file IDs, name and card number are kept in
 * fields so onPostExecute can store them and build the UserInfoBean.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.bean.UploadIDPicBean;
import cn.org.bjca.signet.helper.bean.UserInfoBean;
import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.helper.protocol.UploadIdCardInfoRequest;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;

public class UploadIDPicTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * 上传身份证 正面图片id.
     */
    private String posFileId;
    /**
     * 上传身份证 反面图片id.
     */
    private String negFileId;

    private Context context;
    private ProgressDialog pDialog;
    /**
     * Starts false and becomes true only when both uploads report errCode 0. Any exception sets it
     * back to false. It is also the value doInBackground returns.
     */
    private boolean upResult = false;
    private WebView webView;

    private String errMsg;

    private UploadIDPicBean posPicBean = null;
    private UploadIDPicBean negPicBean = null;

    /**
     * 个人姓名.
     */

    private String name;
    /**
     * 个人身份证号.
     */

    private String cardNumber;
    /**
     * 证件头像照片.
     */

    private String headImage;


    private int requestCode;

    public UploadIDPicTask(Context context, WebView webView, int requestCode) {
        this.context = context;
        this.webView = webView;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = DialogUtils.showProcessDialog(context, "请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The front upload response is parsed into UploadIDPicBean. A null bean gets a fixed
            // network message, and otherwise the server's errMsg is used.
            posPicBean = JSONUtils.JSON2Object(HTTPUtils
                    .uploadImageFile(
                            context,
                            "ID_CARD_PIC_POSITIVE"
                                    + DeviceStore
                                    .getPlainInfo(
                                            context,
                                            "TMP_POSPIC_RANDOM")
                                    + ".jpg"), UploadIDPicBean.class);
            if (posPicBean != null
                    && posPicBean.getErrCode().equalsIgnoreCase("0")) {
                posFileId = posPicBean.getFileId();
                // The back picture is uploaded only after the front one succeeds. Its file name
                // uses its own prefix and the TMP_NEGPIC_RANDOM value.
                negPicBean = JSONUtils
                        .JSON2Object(
                                HTTPUtils
                                        .uploadImageFile(
                                                context,
                                                "ID_CARD_PIC_NEGTIVE"
                                                        + DeviceStore
                                                        .getPlainInfo(
                                                                context,
                                                                "TMP_NEGPIC_RANDOM")
                                                        + ".jpg"),
                                UploadIDPicBean.class);
                if (negPicBean != null
                        && negPicBean.getErrCode().equalsIgnoreCase("0")) {
                    negFileId = negPicBean.getFileId();
                    upResult = true;
                } else {
                    upResult = false;

                    // A null back bean gets the same fixed network message as the front one;
                    // otherwise the server's message is kept.
                    if (negPicBean == null) {
                        errMsg = "网络不可用";
                    } else {
                        errMsg = negPicBean.getErrMsg();
                    }

                }

                /*
                 * 调用上传身份证信息接口
                 */
                name = DeviceStore.getPlainInfo(context, "KEY_USER_NAME_INFO");
                cardNumber = DeviceStore.getPlainInfo(context, "KEY_USER_IDNUM_INFO");
                headImage = DeviceStore.getPlainInfo(context, "KEY_IDCARD_HEAD_CODE");

                // The details request uses the stored app ID, card type SF, and the head image,
                // name and ID number read from plain storage. Its return value is not used; only
                // an exception from it changes upResult.
                UploadIdCardInfoRequest uploadIdCardInfoRequest = new UploadIdCardInfoRequest();
                uploadIdCardInfoRequest.setAppId(DeviceStore.getCipherInfo(context, "KEY_APP_ID"));
                uploadIdCardInfoRequest.setIdCard(cardNumber);
                uploadIdCardInfoRequest.setIdCardType("SF");
                uploadIdCardInfoRequest.setImage(headImage);
                uploadIdCardInfoRequest.setName(name);

                HTTPUtils.postRequest("m2/uploadidcardimage",
                        JSONUtils.Object2JSON(uploadIdCardInfoRequest), MSSPResponseBase.class);

            } else {
                upResult = false;
                if (posPicBean == null) {
                    errMsg = "网络不可用";
                } else {
                    errMsg = posPicBean.getErrMsg();
                }
            }
        } catch (Exception e) {
            // Any exception from either upload, the parsing or the details post ends here, so the
            // result is false and the message is shown.
            errMsg = e.getMessage();
            upResult = false;
        }

        return upResult;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(pDialog);
        // This is the same value that was passed in as result, since doInBackground returns
        // upResult.
        if (upResult) {
            // Both file IDs are stored encrypted before the precheck starts.
            DeviceStore.setCipherInfo(context, "KEY_POS_FILE_ID",
                    posFileId);
            DeviceStore.setCipherInfo(context, "KEY_NEG_FILE_ID",
                    negFileId);
            UserInfoBean userInfoBean = new UserInfoBean();
            userInfoBean.setIdCard(cardNumber);
            userInfoBean.setName(name);
            userInfoBean.setIdCardType("SF");
            userInfoBean.setIdCardNegtivePicture(negFileId);
            userInfoBean.setIdCardPositivePicture(posFileId);

            // The next step runs as a separate PrecheckTask, given the built user info, request
            // code and WebView. This task does nothing further on success.
            PrecheckTask precheckTask = new PrecheckTask(context, userInfoBean, requestCode, webView);
            precheckTask.execute((Void) null);

        } else {
            View.OnClickListener posBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.closeTipWindow();
                }
            };
            // context is cast to Activity for the dialog, so the task must be created with an
            // Activity.
            DialogUtils.showMsg((Activity) context, "提示", errMsg, "关闭",
                    posBtnListener);
        }
        super.onPostExecute(result);
    }

}
