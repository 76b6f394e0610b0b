/*
 * Fetches the app policy and then a challenge-sign job for one MSSP id in the background. Both
 * calls use the access token stored under "KEY_ACCESS_TOKEN" plus that id. The policy is cached in
 * DeviceStore as "APP_POLICY", and the returned sign data group id is stored under
 * "REQ_OFFLICE_CERT_SIGNID" plus the id. On success onPostExecute opens the signing dialog through
 * CommonSigner; on failure a dialog returns "E0012" to the caller.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.ReqAppPolicyResponse;
import cn.org.bjca.signet.helper.protocol.ReqSignIdRequest;
import cn.org.bjca.signet.helper.protocol.RequestBase;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.main.CommonSigner;

import java.util.List;

/***
 * 请求挑战签名任务号，成功后弹出签名对话框
 *
 */
public class ReqChallengeSignIdtask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    /**
     * Suffix for every DeviceStore key this task reads or writes, so each account's token and sign
     * id stay separate.
     */
    private String msspID;
    private int requestCode;
    private ReqSignIdRequest request;
    private AddSignDataJobResponse response;
    private ReqAppPolicyResponse reqAppPolicyResponse;
    private RequestBase reqPolicy;
    private String signId;
    private WebView contentWebView;
    private String errMsg;
    private List<SignDataInfos> resultResponse;
    private ProgressDialog pDialog;

    private ReqChallengeSignIdtask() {
    }

    public ReqChallengeSignIdtask(Context context, String msspID,
                                  int requestCode, WebView contentWebView) {
        this.context = context;
        this.msspID = msspID;
        this.requestCode = requestCode;
        this.contentWebView = contentWebView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = DialogUtils.showProcessDialog(context,
                "请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        reqPolicy = new RequestBase();
        // The token is read under the id-suffixed key, the same form RegwithAuthCodeTask writes
        // after registration.
        reqPolicy.setAccessToken(DeviceStore.getCipherInfo(context, "KEY_ACCESS_TOKEN" + msspID));

        try {
            //get appPolicy
            reqAppPolicyResponse = HTTPUtils.postRequest("m2/getapppolicy", JSONUtils.Object2JSON(reqPolicy), ReqAppPolicyResponse.class);
            //设置appPolicy
            DeviceStore.setCipherInfo(context, "APP_POLICY", reqAppPolicyResponse.getAppPolicy());
            // The sign request is built only after the policy is stored. An exception in either
            // call skips the rest and leaves errMsg set.
            request = new ReqSignIdRequest();
            request.setAccessToken(DeviceStore.getCipherInfo(context, "KEY_ACCESS_TOKEN" + msspID));
            response = HTTPUtils.postRequest("m2/reqchallengesign", JSONUtils.Object2JSON(request), AddSignDataJobResponse.class);
            // Success requires an errCode of "0", compared ignoring case. Only then is the group
            // id cached under the id-suffixed key.
            if (response.getErrCode().equalsIgnoreCase("0")) {
                signId = response.getSignDataGroupId();
                DeviceStore.setCipherInfo(context, "REQ_OFFLICE_CERT_SIGNID"
                        + msspID, signId);
                return true;
            } else {
                errMsg = response.getErrMsg();
                return false;
            }
        } catch (Exception e) {
            // Exceptions from either post or from DeviceStore keep only their message, and the
            // task reports false.
            errMsg = e.getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(pDialog);
        if (result) {
            CommonSigner commonSigner = new CommonSigner(context);
            // The group id and the full response are passed on. The access token is read from
            // DeviceStore again rather than taken from reqPolicy.
            commonSigner.showSignDialog(msspID, null, "",
                    contentWebView,
                    DeviceStore.getCipherInfo(context, "KEY_ACCESS_TOKEN" + msspID), requestCode,
                    response.getSignDataGroupId(), null, response);
        } else {
            // The cast means context must be an Activity. Pressing the button closes the tip and
            // sends "E0012" back through msspBack.
            DialogUtils.showMsg((Activity) context, "提示", errMsg, "确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                    CommonSigner commonSigner = new CommonSigner(context);
                    commonSigner.msspBack("", "", "", "E0012", requestCode);
                }
            });
        }
        super.onPostExecute(result);
    }

}
