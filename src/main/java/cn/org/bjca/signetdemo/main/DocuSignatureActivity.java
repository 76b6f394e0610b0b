/*
 * Shows a document in a WebView viewer page and lets that page trigger signing through
 * SignetSDKInstance. onCreate reads the document ID, URL and status and the user's MSSP ID from
 * the intent, exposes this activity to JavaScript as "signet", and starts DownLoadFileTask, which
 * reuses or downloads the file and loads it into viewer1.html. When the page calls transmit with
 * "userSignDocu", signDocu runs, and its result is passed through onActivityResult to
 * MessageControler. In signDocuCallBack a success starts CommitSignTask, which fetches the file
 * from the commitSign.do address and shows it in the same viewer with status USER_SIGN_FINISH.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;
import cn.org.bjca.signetdemo.R;
import cn.org.bjca.signetdemo.bean.DownLoadDocRequst;
import cn.org.bjca.signetdemo.utils.AndroidUtils;
import cn.org.bjca.signetdemo.utils.DeviceStoreUtils;
import cn.org.bjca.signetdemo.utils.HTTPUtils;
import cn.org.bjca.signetdemo.utils.JSONUtils;
import cn.org.bjca.signetdemo.yxadd.SP;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DocuSignatureActivity extends Activity implements SignetCallBack {

    private WebView webView;
    private ImageView imgBack;
    private ImageView imgDownLoad;
    /**
     * Blocks a second signing while one is running or already done. It is cleared before signDocu
     * and set back only when signing fails.
     */
    private boolean firstSignFlag = true;

    private SignetSDKInstance sdkInstance;

    private String docuID;
    private String docuURL;
    private String docuStatus;
    private String msspID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The app ID is the value ConfigurationActivity saves under "app_id".
        sdkInstance = SignetSDKInstance.getInstance(SP.getPublic(this).getString("app_id"));

        docuID = getIntent().getStringExtra("INTENT_KEY_DOCU_ID");
        docuURL = getIntent().getStringExtra("INTENT_KEY_DOCU_URL");
        docuStatus = getIntent().getStringExtra("INTENT_KEY_DOCU_STATUS");
        msspID = getIntent().getStringExtra("INTENT_KEY_USER_MSSPID");
        imgBack = (ImageView) findViewById(R.id.img_business_title_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocuSignatureActivity.this.finish();
            }
        });
        imgDownLoad = (ImageView) findViewById(R.id.img_business_title_download);
        // The download icon stays hidden on this screen.
        imgDownLoad.setVisibility(View.INVISIBLE);
        webView = (WebView) findViewById(R.id.webview);
        //初始化WebView
        AndroidUtils.initWebView(webView, DocuSignatureActivity.this);

        //添加暴露使用的JS Api
        webView.addJavascriptInterface(this, "signet");
        // The task shows a progress dialog and loads the document into the viewer when it
        // finishes.
        DownLoadFileTask dlfTask = new DownLoadFileTask(docuURL, docuStatus, this, webView);
        dlfTask.execute();
    }

    @JavascriptInterface
    public void transmit(String spaceName, String function, String param) {
        // Page JavaScript calls this through the "signet" bridge, on the WebView's bridge thread
        // rather than the main thread. spaceName and param are ignored, and the function name is
        // compared without regard to case.
        if (firstSignFlag && function.equalsIgnoreCase("userSignDocu")) {
            firstSignFlag = false;
            sdkInstance.signDocu(this, msspID, docuID);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The returned intent goes to MessageControler.messageHandle together with this activity,
        // which implements SignetCallBack. A null intent is ignored.
        if (intent != null && sdkInstance != null)
            MessageControler.messageHandle(this, intent);
    }

    /**
     * Of the SignetCallBack methods, only signDocuCallBack has a body; all the others are empty.
     */
    @Override
    public void findBackUserCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void loginCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void qrLoginCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void qrRegisterCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void qrSignDataCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void registerCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void selfRegisterCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void setFingerCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void setHandWritingCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void signDataCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void signDocuCallBack(ResultEntity resultEntity) {
        // "0000" is the only status treated as success. On success the activity's docuStatus and
        // docuURL are replaced, so later reads of them see USER_SIGN_FINISH and the commit
        // address.
        if (resultEntity.getStatus().equalsIgnoreCase("0000")) {
            Toast.makeText(DocuSignatureActivity.this, "文档签署成功", Toast.LENGTH_SHORT).show();
            docuStatus = "USER_SIGN_FINISH";
            docuURL = "https://" + SP.getPublic(DocuSignatureActivity.this).getString("app_url") + "/commitSign.do";
            CommitSignTask csTask = new CommitSignTask(docuURL, docuStatus, DocuSignatureActivity.this, webView);
            csTask.execute();
        } else
        {
            Toast.makeText(DocuSignatureActivity.this, "文档签署失败", Toast.LENGTH_SHORT).show();
            // Re-arming the flag lets the page trigger another signing attempt.
            firstSignFlag = true;
        }
    }

    @Override
    public void selfRegInfoCallBack(UserEntity entity) {

    }

    @Override
    public void enterPriseSealCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean ocrInfoBean) {

    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity result) {

    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity result) {

    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity resultEntity) {

    }

    @Override
    public void getDocuInfoCallBack(ResultEntity resultEntity) {

    }

    /**
     * Shows the document at the given remote path, reusing the copy in the app's files directory
     * while its recorded status still matches. The task's own docuStatus field shadows the
     * activity's, so the status it records and sends to the page is the one passed in at
     * construction.
     */
    private class DownLoadFileTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog pDialog;
        private String errMsg;
        private String localPath;
        private String remotePath;
        private String docuStatus;
        private boolean statusFlag = true;
        private boolean fileExistFlag = true;
        private String fileName;
        private Activity activity;
        private WebView webView;

        public DownLoadFileTask(String remotePath, String docuStatus, Activity activity, WebView webView) {
            this.remotePath = remotePath;
            this.docuStatus = docuStatus;
            this.activity = activity;
            this.webView = webView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(this.activity);
            pDialog.setMessage("文档加载中,请稍候...");
            pDialog.show();
            String[] remotePathArray = remotePath.split("/");
            fileName = remotePathArray[remotePathArray.length - 1];
            File file = new File(activity.getFilesDir().getPath() + "/" + fileName);
            if (!file.exists())
            {
                fileExistFlag = false;
            }
            // A stored status that differs from the current one means the cached file is stale
            if (!DeviceStoreUtils.getPlainInfo(activity, fileName).equalsIgnoreCase(""))
            {
                // With no recorded status (an empty string), statusFlag stays true. A recorded
                // status that differs from docuStatus, compared without regard to case, marks the
                // cached file stale, e.g. recorded "A" against current "B".
                if (!DeviceStoreUtils.getPlainInfo(activity, fileName).equalsIgnoreCase(docuStatus))
                    statusFlag = false;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The cached file is used only when it exists and its status matches. Otherwise
                // HTTPUtils downloads it, receiving statusFlag, and the current status is recorded
                // for the next visit.
                if ((fileExistFlag) && (statusFlag))
                {
                    localPath = activity.getFilesDir().getPath() + "/" + fileName;
                }
                else {
                    localPath = HTTPUtils.downLoadFile(remotePath, fileName, statusFlag, activity);
                    DeviceStoreUtils.setPlainInfo(activity, fileName, docuStatus);
                }
                return true;
            } catch (IOException e) {
                // Any IOException makes the task return false, and onPostExecute shows this
                // message as a toast.
                errMsg = "加载失败";
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed on both outcomes.
            pDialog.dismiss();
            if (result) {
                final String lPath = "file://" + localPath;
                final String urlPath;
                try {
                    urlPath = URLEncoder.encode(lPath,"utf-8");

                    // The client is installed before the load starts. Its onPageFinished can then
                    // see viewer1.html finish and call setSignFlagFunc with the document status.
                    webView.setWebViewClient(new WebViewClient(){
                        public void onPageFinished(WebView view, String url) {
                            if(url.contains("viewer1.html")){
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:setSignFlagFunc('"+ docuStatus + "')");
                                    }
                                });
                            }
                        }
                    });

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl( "file:///android_asset/jspdf/web/viewer1.html?file=" + urlPath);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the raw path is passed to pdfviewIniCallBack on whatever
                    // page is loaded at that moment.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:pdfviewIniCallBack('"+ lPath + "')");
                        }
                    });
                }

            } else {
                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the file after signDocuCallBack succeeds. It posts the activity's docuID and shows
     * the returned file in the same viewer, the same way DownLoadFileTask does.
     */
    private class CommitSignTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog pDialog;
        private String errMsg;
        private String localPath;
        private String remotePath;
        private String docuStatus;
        private boolean statusFlag = true;
        private boolean fileExistFlag = true;
        private String fileName;
        private Activity activity;
        private WebView webView;
        private String result;

        public CommitSignTask(String remotePath, String docuStatus, Activity activity, WebView webView) {
            this.remotePath = remotePath;
            this.docuStatus = docuStatus;
            this.activity = activity;
            this.webView = webView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(this.activity);
            pDialog.setMessage("文档加载中,请稍候...");
            pDialog.show();
            String[] remotePathArray = remotePath.split("/");
            // ".pd" is appended to the last segment, so ".../commitSign.do" is saved as
            // "commitSign.do.pd" in the files directory.
            fileName = remotePathArray[remotePathArray.length - 1] + ".pd";
            File file = new File(activity.getFilesDir().getPath() + "/" + fileName);
            if (!file.exists())
            {
                fileExistFlag = false;
            }
            if (!DeviceStoreUtils.getPlainInfo(activity, fileName).equalsIgnoreCase(""))
            {
                if (!DeviceStoreUtils.getPlainInfo(activity, fileName).equalsIgnoreCase(docuStatus))
                    statusFlag = false;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // docuID is read from the enclosing activity, not from the task.
            DownLoadDocRequst bean = new DownLoadDocRequst();
            bean.setDocId(docuID);
            try {
                // The request is sent on each run. The statusFlag worked out in onPreExecute is
                // passed to HTTPUtils, and the status is recorded after a successful download.
                localPath = HTTPUtils.postDownLoadFile(remotePath, JSONUtils.Object2JSON2(bean), fileName, statusFlag, activity);

                DeviceStoreUtils.setPlainInfo(activity, fileName, docuStatus);
                return true;
            } catch (IOException e) {
                errMsg = "加载失败";
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();
            if (result) {
                final String lPath = "file://" + localPath;
                final String urlPath;
                try {
                    urlPath = URLEncoder.encode(lPath,"utf-8");

                    webView.setWebViewClient(new WebViewClient(){
                        public void onPageFinished(WebView view, String url) {
                            if(url.contains("viewer1.html")){
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // docuStatus here is the task's own field, set to
                                        // USER_SIGN_FINISH by signDocuCallBack, so the viewer
                                        // receives that status.
                                        webView.loadUrl("javascript:setSignFlagFunc('"+ docuStatus + "')");
                                    }
                                });
                            }
                        }
                    });

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl( "file:///android_asset/jspdf/web/viewer1.html?file=" + urlPath);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:pdfviewIniCallBack('"+ lPath + "')");
                        }
                    });
                }

            } else {
                // A failed request shows errMsg, and the viewer keeps the page it had.
                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

}
