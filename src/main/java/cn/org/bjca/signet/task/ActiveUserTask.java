/*
 * Activates a user and gets certificates in two server round trips, on a background thread.
 * doInBackground encrypts the PIN and builds certificate parameters for each COORDINATION policy.
 * It then posts m2/useractive, signs each returned to-be-signed request with a temporary key to
 * make a P10, and posts the P10s to m2/reqcert. onPostExecute stores each issued certificate by
 * algorithm and usage and adds the account to the user list. It then copies the temporary keys to
 * permanent keys, clears the temporary ones and starts UserAutoLoginTask. The policy list and the
 * Signet instance are shared between the background and UI phases.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.core.Signet;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.params.ParamActiveUser;
import cn.org.bjca.signet.helper.params.ParamUserRef;
import cn.org.bjca.signet.helper.params.RSAP10ParamBean;
import cn.org.bjca.signet.helper.params.SM2P10ParamBean;
import cn.org.bjca.signet.helper.protocol.ActiveUserRequest;
import cn.org.bjca.signet.helper.protocol.ActiveUserResponse;
import cn.org.bjca.signet.helper.protocol.UserReqCertRequest2;
import cn.org.bjca.signet.helper.protocol.UserReqCertResponse2;
import cn.org.bjca.signet.helper.utils.CertUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveUserTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Supplies the PIN and OTP, read at the start of doInBackground.
     */
    private ParamActiveUser paramBean;
    private Context context;
    private ActiveUserRequest activeUserRequest;
    private ActiveUserResponse activeUserResponse;

        /**
         * Built and filled during the second round trip. The response's certificate map is read in
         * onPostExecute.
         */
        private UserReqCertResponse2 userReqCertResponse;
        private UserReqCertRequest2 userReqCertRequest;

    /**
     * Created in doInBackground and reused in onPostExecute for all property reads and writes.
     */
    private Signet isign;
    private String otp;
    private String pin;
    /**
     * Read from DeviceStore, it keys the temporary keys and is passed to UserAutoLoginTask.
     * onPostExecute stores certificates under a separate msspId read through isign.
     */
    private String msspID;
    private String token;
    private String errMsg;
    /**
     * Walked three times: to build parameters, to build P10s and to store certificates. Each walk
     * pairs data with policies by policy id.
     */
    private List<CertPolicy> certPolicyList;
    private ProgressDialog pDialog;

    /**
     * Forwarded unchanged to UserAutoLoginTask.
     */
    private int intentRequestCode;

    private ActiveUserTask() {

    }

    public ActiveUserTask(Context context, ParamActiveUser paramBean, int requestCode) {
        this.context = context;
        this.paramBean = paramBean;
        this.intentRequestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = DialogUtils.showProcessDialog(context, "证书申请中,请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        isign = new Signet(context);
        pin = this.paramBean.getPinOne();
        otp = this.paramBean.getOtp();
        msspID = DeviceStore
                .getCipherInfo(context, "KEY_MSSP_ID");
        token = DeviceStore.getCipherInfo(context,
                "KEY_ACCESS_TOKEN" + msspID);
        // Stays empty when no PIN was entered or when encryption throws. The activation request is
        // still sent in both cases.
        String encPinBack = "";
        if (!StringUtils.isEmpty(pin)) {
            try {
                encPinBack = SymKeyUtil.encPin(pin);
            } catch (Exception e) {
            }
        }
        activeUserRequest = new ActiveUserRequest();
        activeUserRequest.setAccessToken(token);
        activeUserRequest.setEncPin4Back(encPinBack);

        Map<String, String> certParamsMap = new HashMap<>();

        String appPolicyStr = DeviceStore.getCipherInfo(context, "APP_POLICY");
        // Depends on the APP_POLICY entry that ActiveDeviceTask saves after device registration.
        AppPolicy appPolicy = JSONUtils.JSON2Object(appPolicyStr, AppPolicy.class);

        certPolicyList = appPolicy.getCertPolicys();

        // Only COORDINATION policies add parameters here. Other types are skipped in every later
        // loop as well.
        for (CertPolicy tmpPolicy : certPolicyList) {
            String certGenType = tmpPolicy.getCertGenType();
            if (certGenType.equalsIgnoreCase("COORDINATION")) {
                CertUtils.genParamsWithPolicy(context, otp, pin, msspID, certParamsMap, tmpPolicy);
            }
        }

        activeUserRequest.setCertParams(certParamsMap);
        try {
            activeUserResponse = HTTPUtils
                    .<ActiveUserResponse> postRequest(
                            "m2/useractive",
                            JSONUtils.Object2JSON(activeUserRequest),
                            ActiveUserResponse.class);

            // Any error code other than "0" stops the task before any signing, and the server
            // message is kept for the dialog.
            if (!activeUserResponse.getErrCode().equalsIgnoreCase("0")) {
                errMsg = activeUserResponse.getErrMsg();
                return false;
            }
        } catch (Exception e) {
            errMsg = e.getMessage();
            return false;
        }

        // Used as the key password for policies marked NO_PIN in place of the user's PIN.
        String authRandomKey = isign
                .getProperty("TEMP_KEY_LOGIN_RANDOM" + msspID);
        // Keyed by policy id. Each value is the JSON of the P10 parameters for that policy, parsed
        // below as an RSA or SM2 bean.
        Map<String, String> tbsMap = activeUserResponse.getUserActiveResult();
        Map<String, String> p10Map = new HashMap<>();
        String dataType = "TEXT";
        // For each policy, algorithm and usage select the key alias, and the PIN policy selects
        // the password. For example, an RSA AUTH NO_PIN policy signs with TEMP_KEY_LOGIN_RSA plus
        // msspID, using authRandomKey. Each resulting P10 is stored under the policy id.
        for (CertPolicy policy : certPolicyList) {
            String certGenType = policy.getCertGenType();
            if (certGenType.equalsIgnoreCase("COORDINATION")) {
                if (policy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
                    // Stays empty when the PIN policy is neither USE_PIN nor NO_PIN, and that
                    // empty value is passed to clientSign.
                    String userPin = "";
                    if (policy.getSignType().equalsIgnoreCase("SIGN")) {
                        if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            userPin = pin;
                        } else if (policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            userPin = authRandomKey;
                        }
                        RSAP10ParamBean rsaBean = JSONUtils.JSON2Object(
                                tbsMap.get(policy.getId()), RSAP10ParamBean.class);


                        // The client signature is made over the server's to-be-signed request, its
                        // signature and its public key. The full signature is then wrapped into
                        // the P10 with the same algorithm.
                        String rsaFullSign = isign.clientSign(
                                "TEMP_KEY_SIGN_RSA" + msspID, userPin,
                                rsaBean.getRsaSignAlg(), dataType,
                                rsaBean.getRsaTBSCertReq(),
                                rsaBean.getRsaServerSign(),
                                rsaBean.getRsaPubKey());

                        String rsaP10 = isign.GenerateP10(
                                rsaBean.getRsaSignAlg(),
                                rsaBean.getRsaTBSCertReq(), rsaFullSign);
                        p10Map.put(policy.getId(), rsaP10);

                    } else if (policy.getSignType().equalsIgnoreCase("AUTH")) {

                        if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            userPin = pin;
                        } else if (policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            userPin = authRandomKey;
                        }
                        RSAP10ParamBean rsaBeanLogin = JSONUtils.JSON2Object(
                                tbsMap.get(policy.getId()), RSAP10ParamBean.class);

                        String rsaFullSignLogin = isign.clientSign(
                                "TEMP_KEY_LOGIN_RSA" + msspID, userPin,
                                rsaBeanLogin.getRsaSignAlg(), dataType,
                                rsaBeanLogin.getRsaTBSCertReq(),
                                rsaBeanLogin.getRsaServerSign(),
                                rsaBeanLogin.getRsaPubKey());

                        String rsaP10Login = isign.GenerateP10(
                                rsaBeanLogin.getRsaSignAlg(),
                                rsaBeanLogin.getRsaTBSCertReq(),
                                rsaFullSignLogin);
                        p10Map.put(policy.getId(), rsaP10Login);
                    }
                } else if (policy.getAlgoPolicy().equalsIgnoreCase("SM2")) {

                    String userPin = "";

                    if (policy.getSignType().equalsIgnoreCase("SIGN")) {
                        if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            userPin = pin;
                        } else if (policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            userPin = authRandomKey;
                        }
                        SM2P10ParamBean sm2Bean = JSONUtils
                                .JSON2Object(tbsMap.get(policy.getId()),
                                        SM2P10ParamBean.class);


                        // For SM2, the algorithm name is fixed to "sm2" and the server's SM2
                        // public key is used in place of the RSA key.
                        String sm2FullSign = isign.clientSign("TEMP_KEY_SIGN_SM2"
                                        + msspID, userPin, "sm2", dataType,
                                sm2Bean.getSm2TBSCertReq(),
                                sm2Bean.getSm2ServerSign(),
                                sm2Bean.getSm2ServerPubKey());

                        String sm2P10 = isign.GenerateP10("sm2",
                                sm2Bean.getSm2TBSCertReq(), sm2FullSign);
                        p10Map.put(policy.getId(), sm2P10);
                    } else if (policy.getSignType().equalsIgnoreCase("AUTH")) {
                        if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            userPin = pin;
                        } else if (policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            userPin = authRandomKey;
                        }
                        SM2P10ParamBean sm2BeanLogin = JSONUtils
                                .JSON2Object(tbsMap.get(policy.getId()),
                                        SM2P10ParamBean.class);

                        String sm2FullSignLogin = isign.clientSign(
                                "TEMP_KEY_LOGIN_SM2" + msspID, userPin,
                                "sm2", dataType, sm2BeanLogin.getSm2TBSCertReq(),
                                sm2BeanLogin.getSm2ServerSign(),
                                sm2BeanLogin.getSm2ServerPubKey());

                        String sm2P10Login = isign.GenerateP10("sm2",
                                sm2BeanLogin.getSm2TBSCertReq(),
                                sm2FullSignLogin);
                        p10Map.put(policy.getId(), sm2P10Login);
                    }
                }
            }
        }

        // The second request carries version 2.0, the P10s keyed by policy id, and an access token
        // read through isign rather than DeviceStore.
        userReqCertRequest = new UserReqCertRequest2();
        userReqCertRequest.setVersion("2.0");
        userReqCertRequest.setAccessToken(isign.getProperty("KEY_ACCESS_TOKEN" + msspID));
        userReqCertRequest.setP10Map(p10Map);

        try {
            userReqCertResponse = HTTPUtils
                    .<UserReqCertResponse2> postRequest(
                            "m2/reqcert",
                            JSONUtils.Object2JSON(userReqCertRequest),
                            UserReqCertResponse2.class);

            if (!userReqCertResponse.getErrCode().equalsIgnoreCase("0")) {
                errMsg = userReqCertResponse.getErrMsg();
                return false;
            }
        } catch (Exception e) {
            errMsg = e.getMessage();
            return false;
        }

        return true;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(pDialog);
        if (result) {
            // Keyed by policy id, like the P10 map, so each certificate is matched to the policy
            // that asked for it.
            Map<String, String> certMap = userReqCertResponse.getCerts();

            String msspId = isign.getProperty("KEY_MSSP_ID");
            String userName = "";
            // save each issued cert under its algorithm and usage key
            for (CertPolicy policy : certPolicyList) {
                String certGenType = policy.getCertGenType();
                if (certGenType.equalsIgnoreCase("COORDINATION")) {
                    if (policy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
                        if (policy.getSignType().equalsIgnoreCase("SIGN")) {
                            isign.setProperty("RSA_SIGN_CERT" + msspId,
                                    certMap.get(policy.getId()));
                        } else if (policy.getSignType().equalsIgnoreCase("AUTH")) { // login
                            isign.setProperty("RSA_LOGIN_CERT" + msspId,
                                    certMap.get(policy.getId()));
                        }
                    } else if (policy.getAlgoPolicy().equalsIgnoreCase("SM2")) {
                        if (policy.getSignType().equalsIgnoreCase("SIGN")) {
                            isign.setProperty("SM2_SIGN_CERT" + msspId,
                                    certMap.get(policy.getId()));
                        } else if (policy.getSignType().equalsIgnoreCase("AUTH")) {
                            isign.setProperty("SM2_LOGIN_CERT" + msspId,
                                    certMap.get(policy.getId()));
                        }
                    }
                }
            }
            // For ids starting with ENA_, the name is the CN of the stored RSA signing
            // certificate. Otherwise it is the name that ActiveDeviceTask stored.
            if(msspId.startsWith("ENA_")){
                userName = SignetSDKInstance.getInstance(DeviceStore.getCipherInfo(context, "KEY_APP_ID")).
                        analyzeCert(isign.getProperty("RSA_SIGN_CERT" + msspId)).get("CN");
            }else{
                userName = isign.getProperty("KEY_USER_NAME" + msspId);
            }



            ParamUserRef refBean = new ParamUserRef();
            refBean.setMsspID(msspId);
            refBean.setName(userName);
            // Entries are joined with "&&". The check for this id's msspID field stops the same
            // account from being added twice.
            String currentReInfo = isign.getProperty("KEY_USER_LIST");
            // For example, id abc is searched for as "msspID":"abc". If absent, a list L becomes
            // L&&{refBean JSON}.
            if(!currentReInfo.contains("\"msspID\":" + JSONUtils.Object2JSON(msspId))){
                isign.setProperty("KEY_USER_LIST", currentReInfo + "&&" +JSONUtils.Object2JSON(refBean) );
            }
            // The temporary keys are copied to their permanent names first. They must be read
            // before they are cleared below.
            isign.setProperty("KEY_LOGIN_RANDOM" + msspId,
                    isign.getProperty("TEMP_KEY_LOGIN_RANDOM" + msspId));
            isign.setProperty("KEY_SIGN_RSA" + msspId,
                    isign.getProperty("TEMP_KEY_SIGN_RSA" + msspId));
            isign.setProperty("KEY_SIGN_SM2" + msspId,
                    isign.getProperty("TEMP_KEY_SIGN_SM2" + msspId));
            isign.setProperty("KEY_LOGIN_RSA" + msspId,
                    isign.getProperty("TEMP_KEY_LOGIN_RSA" + msspId));
            isign.setProperty("KEY_LOGIN_SM2" + msspId,
                    isign.getProperty("TEMP_KEY_LOGIN_SM2" + msspId));

            // Emptied only after the copy, so the temporary keys are not left behind once
            // activation succeeds.
            isign.setProperty("TEMP_KEY_LOGIN_RANDOM" + msspId, "");
            isign.setProperty("TEMP_KEY_LOGIN_RSA" + msspId, "");
            isign.setProperty("TEMP_KEY_LOGIN_SM2" + msspId, "");
            isign.setProperty("TEMP_KEY_SIGN_RSA" + msspId, "");
            isign.setProperty("TEMP_KEY_SIGN_SM2" + msspId, "");
            DeviceStore.setCipherInfo(context, "bcheck_finger" + msspId, "0"); // 设置默认
            // 没设置指纹
            DeviceStore.setCipherInfo(context, "KEY_FINGER_ENC_RESULT" + msspId,
                    "");

            // Keeps the entered PIN under KEY_TMP_PIN only when the plain flag KEY_NO_CERT_FLAG
            // equals NO_CERT.
            if(DeviceStore.getPlainInfo(context,"KEY_NO_CERT_FLAG").equalsIgnoreCase("NO_CERT")){
                isign.setProperty("KEY_TMP_PIN",pin);
            }

            // Login starts only after every property above is written, using the msspID field and
            // the original request code.
            UserAutoLoginTask task = new UserAutoLoginTask(context, msspID, this.intentRequestCode);
            task.execute(new Void[] { null });


        } else {
            // On failure, the dialog only closes. Unlike ActiveDeviceTask, nothing is reported
            // back to the caller.
            View.OnClickListener posBtnListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                }
            };
            DialogUtils.showMsg((Activity) context, "提示",
                    errMsg, "关闭", posBtnListener);
        }
        super.onPostExecute(result);
    }

}
