/*
 * Registers the device with an activation-code request built by the caller. It posts the request
 * to "m2/regwithauthcode" in the background behind a progress dialog. On success, onPostExecute
 * stores the returned MSSP id, access token and user name in DeviceStore, then parses the app
 * policy carried in the response. If the policy asks for a live check and the camera is usable,
 * the response is parked in DeviceStore and a liveness activity is launched; its callback writes
 * face images to app storage. Otherwise the response goes straight to the WebView through
 * SignetFactory, and any failure returns "E0004" to the caller.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.ocr.callback.ResultCallBack;
import cn.org.bjca.ocr.core.Bulider;
import cn.org.bjca.ocr.core.LiveActivity;
import cn.org.bjca.ocr.utils.FileUtil;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.protocol.RegWithAuthCodeResponse;
import cn.org.bjca.signet.helper.protocol.RegwithAuthCodeRequest;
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

public class RegwithAuthCodeTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private RegwithAuthCodeRequest request;
    private WebView webView;

    private ProgressDialog progressDialog;

    private RegWithAuthCodeResponse response;
    private String errMsg;
    /**
     * The original caller's request code, used only by the failure dialog's msspBack.
     */
    private int requestCode;

    private RegwithAuthCodeTask() {
    }

    public RegwithAuthCodeTask(Context context,
                               RegwithAuthCodeRequest request, WebView webView, int reqCode) {
        this.context = context;
        this.request = request;
        this.webView = webView;
        this.requestCode = reqCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogUtils.showProcessDialog(context, "请稍候...");
    }

    /**
     * 发送激活码和设备信息，获取用户的accessToken和msspId
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            response = HTTPUtils.postRequest("m2/regwithauthcode", JSONUtils.Object2JSON(request), RegWithAuthCodeResponse.class);
            // Only an errCode of "0", compared ignoring case, counts as success; otherwise the
            // server's errMsg is kept.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errMsg = response.getErrMsg();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Exceptions from the post or from parsing keep only their message and fall through to
            // return false.
            errMsg = e.getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(progressDialog);
        if (result) {
            String appPolicyJSON = response.getAppPolicy();
            // The MSSP id goes under a fixed key. The token and name keys get that id appended, so
            // id "abc" stores its token under "KEY_ACCESS_TOKENabc" and each id has its own
            // entries.
            DeviceStore.setCipherInfo(context, "KEY_MSSP_ID",
                    response.getMsspID());
            DeviceStore.setCipherInfo(context, "KEY_ACCESS_TOKEN"
                    + response.getMsspID(), response.getAccessToken());
            DeviceStore.setCipherInfo(context, "KEY_USER_NAME"
                    + response.getMsspID(), response.getName());

            // The policy arrives as a JSON string inside the response and is parsed only after the
            // credentials above are stored.
            AppPolicy app = JSONUtils.JSON2Object(appPolicyJSON, AppPolicy.class);
            if (app.isMobileLiveCheck()) {
                if (AndroidUtils.cameraIsCanUse()) {
                    // The whole response is saved as JSON before the liveness activity starts. On
                    // this branch this task does not pass the response to the WebView.
                    DeviceStore.setCipherInfo(context, "TMP_AUTHCODE_RESPONSE", JSONUtils.Object2JSON(response));
                    // The policy lists the actions as integers separated by semicolons, so
                    // "700;701" becomes the list [700, 701]. A non-numeric item makes parseInt
                    // throw on the UI thread.
                    String[] lives = app.getLiveCheckAction().split(";");
                    // The pattern yields a ten-digit folder name precise to the minute, so
                    // callbacks in the same minute share one folder.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
                    String licence = "YOUR_LIVE_CHECK_LICENCE";
                    // 保存活体检测得到的最佳人脸及各动作图片
                    final ResultCallBack callBack = new ResultCallBack() {
                        @Override
                        public void result(boolean hasLive, boolean isPassLive, String verfyID, double simiar, int stopStyle, byte[] bestFace, HashMap<Integer, byte[]> images) {
                            // Images go under the app's private files directory, in "cloudwalk"
                            // plus the timestamp. The folder name is taken when the callback runs,
                            // not when the check started.
                            String baseDir = RegwithAuthCodeTask.this.context.getFilesDir().getAbsolutePath();
                            String rootPath = baseDir.concat(File.separator).concat("cloudwalk")
                                    .concat(File.separator).concat(sdf.format(new Date()));
                            FileUtil.mkDir(rootPath);
                            // count is static, so it rises with every callback in the process and
                            // prefixes each file name. For example, the third callback writes
                            // "3bestface.jpg", which keeps results in the same minute folder
                            // apart.
                            count++;
                            if (bestFace != null && bestFace.length > 0) {
                                FileUtil.writeByteArrayToFile(bestFace, rootPath + "/" + count + "bestface" + ".jpg");
                                // Only the best-face path is recorded, through setPlainInfo rather
                                // than the cipher store, for later code to read.
                                DeviceStore.setPlainInfo(RegwithAuthCodeTask.this.context, "KEY_LIVE_CHECK_BEST_IMG", rootPath + "/" + count + "bestface" + ".jpg");
                            }
                            if (images != null && images.size() > 0) {
                                Iterator iter = images.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry<Integer, byte[]> entry = (Map.Entry<Integer, byte[]>) iter.next();
                                    int key = entry.getKey();
                                    byte[] val = entry.getValue();
                                    String fileName = null;
                                    // Keys 700 to 705 each map to one action file name, such as
                                    // 700 to "mouth.jpg" with the count prefix.
                                    switch (key) {
                                        case 700:
                                            fileName = "/" + count + "mouth.jpg";
                                            break;
                                        case 701:
                                            fileName = "/" + count + "eye.jpg";
                                            break;
                                        case 702:
                                            fileName = "/" + count + "headup.jpg";
                                            break;
                                        case 703:
                                            fileName = "/" + count + "headdown.jpg";
                                            break;
                                        case 704:
                                            fileName = "/" + count + "headleft.jpg";
                                            break;
                                        case 705:
                                            fileName = "/" + count + "headright.jpg";
                                            break;
                                        default:
                                            break;

                                    }

                                    FileUtil.writeByteArrayToFile(val, rootPath + fileName);
                                }
                            }
                        }
                    };
                    ArrayList<Integer> array = new ArrayList<Integer>();
                    int live_check_count_store = 3;
                    int face_samples_count = 2;

                    boolean isFacelivesSingle = true;

                    for (int i = 0; i < lives.length; i++) {
                        array.add(Integer.parseInt(lives[i]));
                    }

                    // The cast means context must be an Activity here. The activity is started
                    // with request code 200003, and its results come back through callBack.
                    new Bulider().setLicence(licence).isResultPage(true).setLives(array, live_check_count_store, isFacelivesSingle, true, face_samples_count).setResultCallBack(callBack).startActivity((Activity) context, LiveActivity.class, 200003);


                } else {
                    // The policy requires a live check but the camera is unusable, so only a
                    // camera error is shown. The credentials stored above are kept.
                    AndroidUtils.showCameraErr(context);
                }
            } else {
                // No live check is required, so the response JSON goes to the page through the
                // "setRegwithAuthCodeResponse" invocation.
                SignetFactory signetFactory = new SignetFactory(context, webView);
                signetFactory.invoke("setRegwithAuthCodeResponse",
                        JSONUtils.Object2JSON(response));
            }

        } else {
            View.OnClickListener posBtnListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.closeTipWindow();
                    CommonSigner commonSigner = new CommonSigner(context);
                    // Pressing the button reports "E0004" to the caller through msspBack.
                    commonSigner.msspBack("", "", "", "E0004", requestCode);
                }
            };
            DialogUtils.showMsg((Activity) context, "提示", errMsg, "关闭",
                    posBtnListener);
        }
        super.onPostExecute(result);
    }

    /**
     * Shared by all instances and never reset in this class, so file numbering continues for the
     * life of the process.
     */
    private static int count = 0;

}
