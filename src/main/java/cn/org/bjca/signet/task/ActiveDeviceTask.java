/*
 * Registers this device with the server on a background thread, then stores the returned account
 * data and decides the next step. The constructors and onPreExecute fill one request.
 * doInBackground posts it and keeps the reply. onPostExecute saves the policy, account id, token
 * and name in cipher storage. If the policy asks for a live check and the camera works, it starts
 * a face check that writes its images to app storage. Otherwise it hands the reply to
 * SignetFactory. On failure it shows a dialog, and closing that dialog may report E0006 back to
 * the caller.
 */
package cn.org.bjca.signet.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.mssp.clientalg.util.StringUtil;
import cn.org.bjca.ocr.callback.ResultCallBack;
import cn.org.bjca.ocr.core.Bulider;
import cn.org.bjca.ocr.core.LiveActivity;
import cn.org.bjca.ocr.utils.FileUtil;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.EnterpriseInfo;
import cn.org.bjca.signet.helper.bean.UserInfo;
import cn.org.bjca.signet.helper.protocol.ActiveDeviceRequest;
import cn.org.bjca.signet.helper.protocol.ActiveDeviceResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.invoke.SignetFactory;
import cn.org.bjca.signet.main.CommonSigner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class ActiveDeviceTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Cast to Activity in onPreExecute and onPostExecute, so callers must pass an Activity.
     */
    private Context context;

    /**
     * Filled by the constructors and onPreExecute, then serialized to JSON in doInBackground.
     */
    private ActiveDeviceRequest request = new ActiveDeviceRequest();
    /**
     * Replaced by the server reply on the background thread and read on the UI thread in
     * onPostExecute.
     */
    private ActiveDeviceResponse response = new ActiveDeviceResponse();

    /**
     * Set only on failure, from the server's errMsg or the exception message, and shown in the
     * error dialog.
     */
    private String errMsg;

    private ProgressDialog progressDialog;

    private WebView webView;

    /**
     * Passed to CommonSigner.msspBack when the user closes the error dialog and the WebView has no
     * URL.
     */
    private int requestCode;

    /**
     * Static, so all instances share it. Each live-check callback raises it by one and uses it to
     * prefix its file names, so files from different callbacks do not overwrite each other.
     */
    private static  int count=0;

    private ActiveDeviceTask(){
    }

    /**
     * Personal registration: enterprise info stays null, so onPreExecute sends user type PERSONAL.
     */
    public ActiveDeviceTask(Context context, WebView webView, UserInfo userInfo,int requestcode) {
        this.context = context;
        this.webView = webView;

        this.requestCode=requestcode;

        request.setUserInfo(userInfo);
    }

    /**
     * Enterprise registration: with enterprise info set, onPreExecute sends user type ENTERPRISE.
     */
    public ActiveDeviceTask(Context context, WebView webView, UserInfo userInfo, EnterpriseInfo enterpriseInfo,int requestcode) {
        this.context = context;
        this.webView = webView;

        this.requestCode=requestcode;

        request.setEnterpriseInfo(enterpriseInfo);
        request.setUserInfo(userInfo);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // No dialog is shown while the Activity is finishing, so progressDialog can still be null
        // when onPostExecute closes it.
        if(!((Activity)context).isFinishing()){
            progressDialog = DialogUtils.showProcessDialog(context, "请稍候...");
        }
        // App id and device info are read on the UI thread, before doInBackground serializes the
        // request.
        request.setAppId(DeviceStore.getCipherInfo(context, "KEY_APP_ID"));
        request.setDeviceInfo(AndroidUtils.getDeviceInfo(context));
        request.setUserType(request.getEnterpriseInfo()!=null?"ENTERPRISE":"PERSONAL");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            response = HTTPUtils
                    .<ActiveDeviceResponse> postRequest(
                            "m2/activedevice",
                            JSONUtils.Object2JSON(request),
                            ActiveDeviceResponse.class);

            // Only error code "0" counts as success. A null error code throws inside the try and
            // is reported like any other exception.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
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
        DialogUtils.closeProcessDialog(progressDialog);

        if (result) {
            String appPolicyJSON = response.getAppPolicy();
            DeviceStore.setCipherInfo(context, "APP_POLICY", appPolicyJSON);

            // The token and user name keys end with the returned msspID, so each account keeps its
            // own entries.
            DeviceStore.setCipherInfo(context, "KEY_MSSP_ID", response.getMsspID());
            DeviceStore.setCipherInfo(context, "KEY_ACCESS_TOKEN" + response.getMsspID(), response.getAccessToken());
            if (request.getUserInfo() != null) {
                DeviceStore.setCipherInfo(context, "KEY_USER_NAME" + response.getMsspID(), request.getUserInfo().getName());
            }
            // When both user and enterprise info are set, the enterprise name is written second
            // and replaces the user name.
            if (request.getEnterpriseInfo() != null) {
                DeviceStore.setCipherInfo(context, "KEY_USER_NAME" + response.getMsspID(), request.getEnterpriseInfo().getNAME());
            }

            // The stored policy JSON is parsed again here, and its live-check flag picks the
            // branch below.
            AppPolicy appPolicy = JSONUtils.JSON2Object(appPolicyJSON, AppPolicy.class);
            if (appPolicy.isMobileLiveCheck()) {
                if(AndroidUtils.cameraIsCanUse()){
                    // The whole response, token included, is kept in cipher storage, because this
                    // method returns right after starting the live check. Code handling request
                    // 200003 can read it back there.
                    DeviceStore.setCipherInfo(context, "TMP_AUTHCODE_RESPONSE", JSONUtils.Object2JSON(response));
                    // For example, an action string "1;3" becomes the integers [1, 3] in the loop
                    // below. A part that is not an integer throws NumberFormatException on the UI
                    // thread.
                    String[] liveActionArray = appPolicy.getLiveCheckAction().split(";");
                    // The pattern resolves to the minute, so callbacks within the same minute
                    // share one folder and only the count prefix keeps their files apart.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
                    int liveCount=3;
                    int liveLevel=2;
                    String licence ="MDAxMDE4gf0nCYQuQ0Lvs1L0gPcyvlo5BH/x3+Vz8+yg2+fn1jlt5Bb+9zAc5Nmh8Rvb3nlc9hskhgDd0wkh8cep4+Dv6pll1tEh1+Aw8qPa8aqt9+it2+CY1+ku0+uo7/Dj6bct0mm=";
                    ResultCallBack resultCallBack=new ResultCallBack() {
                        @Override
                        public void result(boolean isLivePass, boolean isVerfyPass, String faceSessionId, double face_score, int resultType, byte[] bestFace, HashMap<Integer, byte[]> liveDatas) {
                            // Runs when the live check reports a result. It writes images under
                            // the app's files directory in cloudwalk/<minute>.
                            String dataLocation = context.getFilesDir().getAbsolutePath();
                            String publicFilePath = dataLocation + File.separator + "cloudwalk" + File.separator + sdf.format(new Date());
                            FileUtil.mkDir(publicFilePath);
                            // The count is raised before any file is written, so all files from
                            // one callback share a prefix. For example, the third callback writes
                            // 3bestface.jpg, 3eye.jpg and so on.
                            count++;
                            //操作bestFace
                            if (bestFace != null && bestFace.length > 0) {
                                FileUtil.writeByteArrayToFile(bestFace, publicFilePath + "/" + count + "bestface.jpg");
                                // Only the best-face path is stored, as plain info, so later code
                                // can find the image. The motion images are just written to disk.
                                DeviceStore.setPlainInfo(context, "KEY_LIVE_CHECK_BEST_IMG", publicFilePath + "/" + count + "bestface.jpg");

                            }
                            //操作liveDatas
                            if (liveDatas != null && liveDatas.size() > 0) {
                                for (Iterator iter = liveDatas.entrySet().iterator(); iter.hasNext(); ) {
                                    Map.Entry<Integer, byte[]> entry = (Map.Entry) iter.next();
                                    int key = entry.getKey();
                                    byte[] val = entry.getValue();
                                    String saveName = null;
                                    // motion codes reported by the live check
                                    switch (key) {
                                        case 700:
                                            saveName = "/" + count + "mouth.jpg";
                                            break;
                                        case 701:
                                            saveName = "/" + count + "eye.jpg";
                                            break;
                                        case 702:
                                            saveName = "/" + count + "headup.jpg";
                                            break;
                                        case 703:
                                            saveName = "/" + count + "headdown.jpg";
                                            break;
                                        case 704:
                                            saveName = "/" + count + "headleft.jpg";
                                            break;
                                        case 705:
                                            saveName = "/" + count + "headright.jpg";
                                            break;
                                    }
                                    FileUtil.writeByteArrayToFile(val, publicFilePath + saveName);
                                }
                            }

                        }
                    };
                    ArrayList liveList = new ArrayList();
                    for (int i = 0; i < liveActionArray.length; i++)
                        liveList.add(Integer.parseInt(liveActionArray[i]));
                    // Starts LiveActivity with request code 200003, passing the parsed actions, a
                    // count of 3 and a level of 2 to setLives. The callback above is attached
                    // before the activity starts.
                    new Bulider()
                            .setLicence(licence)
                            .isResultPage(true)
                            .setLives(liveList,liveCount,true,true,liveLevel)
                            .setResultCallBack(resultCallBack)
                            .startActivity((Activity)context, LiveActivity.class, 200003);
                    // Returns without calling SignetFactory. The flow continues through the result
                    // for request 200003, using the response stored above.
                    return;
                }else{
                    // When the camera can't be used, only an error is shown. The values stored
                    // above stay in cipher storage.
                    AndroidUtils.showCameraErr(context);
                    return;
                }
            }else{
                // With no live check, the whole response is passed as JSON to the
                // setRegwithAuthCodeResponse call on the WebView side.
                new SignetFactory(context, webView).invoke("setRegwithAuthCodeResponse", JSONUtils.Object2JSON(response));
            }


        }
        else {

            View.OnClickListener posBtnListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                    // The caller is notified with E0006 and the stored requestCode only when the
                    // WebView has no URL loaded. Otherwise the dialog just closes.
                    if (StringUtil.isEmpty(webView.getUrl())){
                        new CommonSigner(context).msspBack("", "", "", "E0006", requestCode);
                    }
                }
            };
            DialogUtils.showMsg((Activity) context, "提示",
                    errMsg, "关闭", posBtnListener);
        }
        super.onPostExecute(result);
    }



}
