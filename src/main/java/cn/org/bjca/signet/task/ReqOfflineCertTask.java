/*
 * Requests offline certificates for one MSSP account and then uploads signatures that were cached
 * while offline. In the background it builds a PKCS#10 request for each software-certificate
 * policy in the stored app policy and posts them all in one call to m2/reqlocalcert. It stores
 * each returned certificate under a key built from algorithm, sign type and msspID. It then sends
 * each cached signature file to m2/recordlocalsigndata, deleting a file once the server accepts
 * it. Any failure records errMsg and returns false, and onPostExecute either finishes the calling
 * Activity with a success result or shows the error with an E0012 callback.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import cn.org.bjca.signet.BJCASignetInfo;
import cn.org.bjca.signet.CertType;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.bean.OfflineSignDataInfos;
import cn.org.bjca.signet.helper.bean.OfflineSignStoreBean;
import cn.org.bjca.signet.helper.bean.OfflineSignUploadBean;
import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.helper.protocol.ReqOffliceCertRequest;
import cn.org.bjca.signet.helper.protocol.ReqOfflineCertResponse;
import cn.org.bjca.signet.helper.utils.CertUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请离线证书并回传本地缓存签名的异步任务
 */
public class ReqOfflineCertTask extends
        AsyncTask<Void, Void, Boolean> {
    /**
     * Progress dialog opened in onPreExecute and closed in onPostExecute on both outcomes.
     */
    private ProgressDialog pDialog;
    /**
     * User PIN handed to CertUtils when each offline key pair and P10 is generated.
     */
    private String userPin;
    /**
     * Account ID; it suffixes every DeviceStore key read or written here, and its first nine
     * characters name the cache folder.
     */
    private String msspID;
    /**
     * Sent as the sign data job ID of the certificate request.
     */
    private String groupId;
    /**
     * Request code of the original call, passed to msspBack only on failure; success always
     * reports RESQ_REQ_OFFLINE_CERT instead.
     */
    private int requestCode;
    private Context context;
    private ReqOffliceCertRequest request;
    private ReqOfflineCertResponse response;
    private MSSPResponseBase uploadResponse;
    /**
     * Set on every path where doInBackground returns false and shown in the error dialog; it can
     * be null when the caught exception had no message.
     */
    private String errMsg;

    /**
     * Hidden so the task is only built with all of its inputs.
     */
    private ReqOfflineCertTask() {
    }

    /**
     * context must be an Activity, since onPostExecute casts it to set the result, finish, or show
     * a dialog.
     */
    public ReqOfflineCertTask(Context context, String userPin, String msspID,
            String groupId, int requestCode) {
        this.context = context;
        this.userPin = userPin;
        this.msspID = msspID;
        this.groupId = groupId;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = DialogUtils.showProcessDialog(context, "请稍候...");
    }

    @SuppressWarnings("resource")
    @Override
    protected Boolean doInBackground(Void... params) {
        request = new ReqOffliceCertRequest();
        // The access token stored for this account authorises the request.
        request.setAccessToken(DeviceStore
                .getCipherInfo(context, "KEY_ACCESS_TOKEN"
                        + msspID));
        request.setSignDataJobID(groupId);
        Map<String, String> certP10Map = new HashMap<String, String>();
        // The app policy is kept as JSON in DeviceStore; its certificate policies drive both the
        // P10 loop and the storing loop below, so both walk the same list in the same order.
        AppPolicy policy = JSONUtils.JSON2Object(
                DeviceStore.getCipherInfo(context, "APP_POLICY"),
                AppPolicy.class);
        List<CertPolicy> list = policy.getCertPolicys();
        // The signing certificate and its DN do not depend on the policy, yet they are fetched
        // again on every pass. Each P10 therefore carries the same DN, for example
        // "C=CN,CN=name,UID=id".
        for (CertPolicy each : list) {
            SignetSDKInstance sdkInstance = SignetSDKInstance
                    .getInstance(DeviceStore.getCipherInfo(context,
                            "KEY_APP_ID"));
            String userCert = sdkInstance.getUserCert(context, msspID,
                    CertType.RSA_SIGN_CERT).get(CertType.RSA_SIGN_CERT);
            Map<String, String> dnInfos = sdkInstance.analyzeCert(userCert);// 从服务器获取的证书中解析出DN信息
            String dn = "C=" + dnInfos.get("C") + "," + "CN="
                    + dnInfos.get("CN") + "," + "UID="
                    + dnInfos.get("UID");
            // Only SOFT_CERT policies get a P10; any other generation type adds nothing to
            // certP10Map. RSA selects genRSAP10 and every other algorithm genSM2P10; AUTH selects
            // a LOGIN key alias and every other sign type a SIGN alias. Example: a SOFT_CERT, RSA,
            // AUTH policy with id p1 and key length 2048 maps p1 to a P10 whose key is kept as
            // KEY_OFFLINE_LOGIN_RSA plus msspID.
            if (each.getCertGenType().equalsIgnoreCase("SOFT_CERT")) {
                try {
                    if (each.getAlgoPolicy().equalsIgnoreCase(
                            "RSA")) {
                        if (each.getSignType().equalsIgnoreCase(
                                "AUTH")) {
                            certP10Map.put(
                                    each.getId(),
                                    CertUtils.genRSAP10(context, dn,
                                            each.getKeyLength(),
                                            "KEY_OFFLINE_LOGIN_RSA"
                                                    + msspID, userPin));// 生成证书请求p10
                        } else {
                            certP10Map.put(
                                    each.getId(),
                                    CertUtils.genRSAP10(context, dn,
                                            each.getKeyLength(),
                                            "KEY_OFFLINE_SIGN_RSA"
                                                    + msspID, userPin));// 生成证书请求p10
                        }
                    } else {
                        if (each.getSignType().equalsIgnoreCase(
                                "AUTH")) {
                            certP10Map.put(
                                    each.getId(),
                                    CertUtils.genSM2P10(context, dn,
                                            each.getKeyLength(),
                                            "KEY_OFFLINE_LOGIN_SM2"
                                                    + msspID, userPin));// 生成证书请求p10
                        } else {
                            certP10Map.put(
                                    each.getId(),
                                    CertUtils.genSM2P10(context, dn,
                                            each.getKeyLength(),
                                            "KEY_OFFLINE_SIGN_SM2"
                                                    + msspID, userPin));// 生成证书请求p10
                        }
                    }
                } catch (Exception e) {
                    // A failed key or P10 generation aborts the whole task before anything is
                    // sent.
                    errMsg = e.getMessage();
                    e.printStackTrace();
                    return false;
                }
            }
        }
        // Map from policy id to P10; the server's certificates are looked up by the same ids
        // below.
        request.setP10Map(certP10Map);
        try {
            // Network or parse errors end the task here, before any certificate is stored.
            response = HTTPUtils.postRequest("m2/reqlocalcert",
                    JSONUtils.Object2JSON(request),
                    ReqOfflineCertResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = e.getMessage();
            return false;
        }

        // Only error code 0 counts as success; any other code returns false with the server's
        // message.
        if (response.getErrCode().equalsIgnoreCase("0")) {
            // Stores each returned certificate with the same four-way choice as the P10 loop, so a
            // certificate lands under the CERT_ key that pairs with its KEY_ alias. Two policies
            // with the same algorithm and sign type share one key, and the later one overwrites
            // the earlier.
            for (CertPolicy each : list) {
                if (each.getCertGenType().equalsIgnoreCase(
                        "COORDINATION")) {
                    // 协同证书在此不做处理
                } else if (each.getCertGenType().equalsIgnoreCase(
                        "SOFT_CERT")) {
                    if (each.getAlgoPolicy().equalsIgnoreCase(
                            "RSA")) {
                        if (each.getSignType().equalsIgnoreCase(
                                "AUTH")) {
                            DeviceStore
                                    .setCipherInfo(
                                            context,
                                            "CERT_OFFLINE_LOGIN_RSA"
                                                    + msspID,
                                            response.getCerts().get(
                                                    each.getId()));
                        } else {
                            DeviceStore
                                    .setCipherInfo(
                                            context,
                                            "CERT_OFFLINE_SIGN_RSA"
                                                    + msspID,
                                            response.getCerts().get(
                                                    each.getId()));
                        }
                    } else {
                        if (each.getSignType().equalsIgnoreCase(
                                "AUTH")) {
                            DeviceStore
                                    .setCipherInfo(
                                            context,
                                            "CERT_OFFLINE_LOGIN_SM2"
                                                    + msspID,
                                            response.getCerts().get(
                                                    each.getId()));
                        } else {
                            DeviceStore
                                    .setCipherInfo(
                                            context,
                                            "CERT_OFFLINE_SIGN_SM2"
                                                    + msspID,
                                            response.getCerts().get(
                                                    each.getId()));
                        }
                    }
                }
            }
            // 本地缓存的（离线状态下）签名回传MSSP
            String appId = DeviceStore.getCipherInfo(this.context,
                    "KEY_APP_ID");
            // The folder is external storage, then the offline cache folder, then the app ID, then
            // the first nine characters of msspID, so msspID must be at least nine characters or
            // substring throws. Example: msspID abcdefghijk uses folder abcdefghi.
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + BJCASignetInfo.ParamConst.OFFLINE_SIGN_CACHE_FOLDER
                    + "/"
                    + appId
                    + "/"
                    + msspID.substring(0, 9);
            File file = new File(path);
            // Creating a missing folder leaves it empty, so the next check returns true with
            // nothing to upload.
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] files = file.listFiles();
            // listFiles returns null when the path is not a readable directory; that case is
            // treated like an empty folder.
            if (files == null || files.length == 0) {
                return true;
            } else {
                // One bean is reused for all files; its certificate and token are filled in once.
                OfflineSignUploadBean bean = new OfflineSignUploadBean();
                bean.setMsspId(msspID);
                try {
                    // Each file is uploaded in its own request, carrying that file's signature
                    // only.
                    int len = files.length;
                    for (int i = 0; i < len; i++) {
                        File each = files[i];
                        FileInputStream fis = new FileInputStream(each);
                        byte[] data = new byte[fis.available()];
                        try {
                            fis.read(data);
                        } finally {
                            fis.close();
                        }
                        String json = new String(data, "utf-8");
                        OfflineSignStoreBean signStoreBean = JSONUtils
                                .JSON2Object(json, OfflineSignStoreBean.class);
                        // signCert is empty only for the first file, so later files are sent under
                        // the first file's certificate and token.
                        if (StringUtils.isEmpty(bean.getSignCert())) {
                            bean.setSignCert(signStoreBean.getSignCert());
                            bean.setAccessToken(DeviceStore.getCipherInfo(
                                    this.context,
                                    "KEY_ACCESS_TOKEN" + msspID));
                        }
                        OfflineSignDataInfos single = new OfflineSignDataInfos();
                        single.setHash(signStoreBean.getHash());
                        // Joins the two policies, for example SHA256 and RSA give SHA256withRSA.
                        single.setAlgoPolicy(signStoreBean.getHashPolicy()
                                + "with" + signStoreBean.getAlgoPolicy());
                        single.setSignature(signStoreBean.getSignatrue());
                        single.setSignDate(signStoreBean.getSignDate());
                        bean.getSignDataInfos().clear();
                        bean.getSignDataInfos().add(single);
                        uploadResponse = HTTPUtils.postRequest(
                                "m2/recordlocalsigndata",
                                JSONUtils.Object2JSON(bean),
                                MSSPResponseBase.class);
                        // A rejected upload stops the loop: files already sent are deleted, while
                        // this file and later ones stay for the next run.
                        if (!uploadResponse.getErrCode().equalsIgnoreCase(
                                "0")) {
                            errMsg = uploadResponse.getErrMsg();
                            return false;
                        }
                        // Deleted only after the server accepted it, so a failed upload never
                        // loses the cached signature.
                        each.delete();
                    }
                } catch (FileNotFoundException e) {
                    // Any read, parse or upload exception ends the task with its message; files
                    // processed before it stay deleted.
                    errMsg = e.getMessage();
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    errMsg = e.getMessage();
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    errMsg = e.getMessage();
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        } else {
            errMsg = response.getErrMsg();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(pDialog);
        // Success returns RESQ_REQ_OFFLINE_CERT as the Activity result code, with resultCode 0000
        // and the msspID in the Intent, then closes the Activity.
        if (result) {
            Intent intent = new Intent();
            intent.putExtra("requestCode", RequestCode.RESQ_REQ_OFFLINE_CERT);
            intent.putExtra("resultCode", "0000");
            intent.putExtra("errMsg", "SUCCESS");
            intent.putExtra("msspID", msspID);
            ((Activity) context).setResult(
                    RequestCode.RESQ_REQ_OFFLINE_CERT, intent);
            ((Activity) context).finish();
        } else {
            // Failure shows errMsg; confirming closes the tip window and reports E0012 to the
            // caller with the original request code.
            DialogUtils.showMsg((Activity) context, "提示", errMsg, "确定",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtils.closeTipWindow();
                            CommonSigner commonSigner = new CommonSigner(context);
                            commonSigner
                                    .msspBack("", "", "", "E0012", requestCode);
                        }
                    });
        }
        super.onPostExecute(result);
    }
}
