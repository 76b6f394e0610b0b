/*
 * Runs a server precheck of the user's identity or activation code off the UI thread, then picks
 * the next enrollment step from the server's answer. onPreExecute shows a progress dialog and
 * creates a version "2.0" request. doInBackground fills in the user type, app id, auth code and
 * device info, and posts the request to "m2/precheck". onPostExecute runs on the UI thread:
 * "AUTHCODE_RIGHT" starts a RegwithAuthCodeTask, "NO_USER" sends the WebView to the phone-input
 * page, and any other result starts an ActiveDeviceTask. The request, response and errMsg fields
 * carry state from the background step to the post step.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.helper.bean.ActiveCodeBean;
import cn.org.bjca.signet.helper.bean.UserInfo;
import cn.org.bjca.signet.helper.bean.UserInfoBean;
import cn.org.bjca.signet.helper.protocol.PrecheckRequest;
import cn.org.bjca.signet.helper.protocol.PrecheckResponse;
import cn.org.bjca.signet.helper.protocol.RegwithAuthCodeRequest;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;

import java.util.HashSet;
import java.util.Set;

public class PrecheckTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Forwarded to the follow-up tasks and to msspBack. The two self-registration codes suppress
     * the msspBack callback on failure.
     */
    private int intentRequestCode;
    private Set<String> resultSet;
    /**
     * Set only by the first constructor. When it is non-null it decides the user type and becomes
     * the Base64 auth code.
     */
    private ActiveCodeBean activeCodeBean;
    private Context context;
    private WebView webView;

    private PrecheckRequest request;
    private PrecheckResponse response;
    private String errMsg;

    /**
     * Set only by the second constructor and null otherwise. It is sent as the request's user info
     * and read again when a device is activated.
     */
    private UserInfoBean userInfoBean = null;

    private ProgressDialog progressDialog;

    private PrecheckTask() {
    }

    public PrecheckTask(Context context, ActiveCodeBean activeCodeBean,
                        int intentRequestCode, WebView webView) {
        this.context = context;
        this.intentRequestCode = intentRequestCode;
        this.activeCodeBean = activeCodeBean;
        this.webView = webView;
    }

    public PrecheckTask(Context context, UserInfoBean userInfoBean,
                        int intentRequestCode, WebView webView) {
        this.context = context;
        this.intentRequestCode = intentRequestCode;
        this.webView = webView;
        this.userInfoBean = userInfoBean;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = DialogUtils.showProcessDialog(context,
                "身份信息校验中,请稍候...");

        request = new PrecheckRequest();
        request.setVersion("2.0");

        resultSet = new HashSet<String>();
        resultSet.add("MOBILE_CHANGED");
        resultSet.add("NEW_USER");
        resultSet.add("USER_GEN_KEY");
        resultSet.add("OLD_DEVICE");
        resultSet.add("ADD_DEVICE");
        resultSet.add("REPLACE_DEVICE");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The comparison ignores case. Without an activation code the user type is always
        // PERSONAL.
        if (activeCodeBean != null
                && activeCodeBean.getOperType().equalsIgnoreCase(
                "ActiveEnterpriseOperator"))
            request.setUserType("ENTERPRISE");
        else
            request.setUserType("PERSONAL");

        request.setUserInfo(userInfoBean);
        request.setAppId(DeviceStore
                .getCipherInfo(context, "KEY_APP_ID"));
        try {
            if (activeCodeBean != null) {
                // The bean is turned into JSON, then UTF-8 bytes, then Base64, so the server
                // receives one text field.
                request.setAuthCode(StringUtils.base64Encode(JSONUtils
                        .Object2JSON(activeCodeBean).getBytes("utf-8")));
            } else {
                // With no activation code the auth code is the empty string, not null.
                request.setAuthCode("");
            }
            request.setDeviceInfo(AndroidUtils.getDeviceInfo(context));
            // This is a blocking post of the JSON request. An errCode of "0", compared ignoring
            // case, means success; any other value keeps the server's errMsg for the error dialog.
            response = HTTPUtils.postRequest("m2/precheck",
                    JSONUtils.Object2JSON(request), PrecheckResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Any exception from encoding, network or parsing keeps only its message and falls
            // through to return false.
            errMsg = e.getMessage();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(progressDialog);
        // result is true only when errCode was "0", so response is always set on this branch.
        if (result) {
            if (response.getResult().equalsIgnoreCase("AUTHCODE_RIGHT")) {
                RegwithAuthCodeRequest regwithAuthCodeRequest = new RegwithAuthCodeRequest();
                regwithAuthCodeRequest.setAppId(DeviceStore.getCipherInfo(
                        context, "KEY_APP_ID"));
                // Reuses the auth code and user type computed for the precheck, so the
                // registration request matches what was checked.
                regwithAuthCodeRequest.setAuthCode(request.getAuthCode());
                regwithAuthCodeRequest.setDeviceInfo(AndroidUtils
                        .getDeviceInfo(context));
                regwithAuthCodeRequest.setUserType(request.getUserType());
                // async请求的时候注意：
                // 第一必须在Ui线程调用该方法
                // 第二AsynsTask对象必须在Ui线程中创建

                RegwithAuthCodeTask regwithAuthCodeTask = new RegwithAuthCodeTask(
                        context, regwithAuthCodeRequest, webView,
                        intentRequestCode);
                regwithAuthCodeTask.execute(new Void[]{null});
            } else if (response.getResult().equalsIgnoreCase("NO_USER")) {
                // The page load is queued through webView.post, so it runs on the view's own
                // thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(SignetConfig
                                .getSignetConfigInfo("MSSP_INPUT_PHONE_PAGE"));
                    }
                });
            } else {
                // Any result other than the two above is treated as an existing user. Name, ID
                // card and card type are copied from userInfoBean to drive device activation.
                UserInfo userInfo = new UserInfo();
                userInfo.setName(userInfoBean.getName());
                userInfo.setIdCard(userInfoBean.getIdCard());
                userInfo.setIdCardType(userInfoBean.getIdCardType());
                ActiveDeviceTask activeDeviceTask = new ActiveDeviceTask(
                        context, webView, userInfo, intentRequestCode);
                activeDeviceTask.execute(new Void[]{null});
            }
        } else {
            View.OnClickListener posBtnListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();

                    // For the two self-registration request codes, pressing the button only
                    // dismisses the dialog. Otherwise the caller gets error code "E0004" through
                    // msspBack.
                    if (intentRequestCode != RequestCode.RESQ_SELF_REG
                            && intentRequestCode != RequestCode.RESQ_SELF_REG_INFO) {
                        CommonSigner commonSigner = new CommonSigner(context);
                        commonSigner.msspBack("", "", "", "E0004",
                                intentRequestCode);
                    }
                }
            };

            // The cast means context must be an Activity whenever the precheck fails.
            DialogUtils.showMsg((Activity) context, "提示", errMsg, "关闭",
                    posBtnListener);
        }
        super.onPostExecute(result);
    }

}
