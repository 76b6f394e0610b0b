/*
 * Makes sure the network is up before a request goes ahead and, when it is, uploads a pending
 * crash log first. Offline single-sign requests skip the check entirely. doInBackground returns
 * true whenever the host is reachable, even if the log upload fails, and onPostExecute then runs
 * the supplied IReqProcess. When the host is unreachable it shows a tip dialog instead, whose
 * close button reports error E0006 through CommonSigner for the same request code.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cn.org.bjca.signet.IReqProcess;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.helper.protocol.ReportBugResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.main.CommonSigner;

import java.io.File;
import java.io.FileInputStream;

public class NetCheckTask extends AsyncTask<Void, Void, Boolean> {
    private Activity mActivity;

    private int intentRequestCode;

    private IReqProcess ireq;

    public NetCheckTask(Activity activity, IReqProcess ireq, int intentRequestCode) {
        mActivity = activity;
        this.ireq = ireq;
        this.intentRequestCode = intentRequestCode;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // 离线签名不需要网络
        if (intentRequestCode == RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN) {
            return true;
        }

        ReportBugResponse response;
        // Only the host part of SERVICE_URL is checked, with the /MSSPServer/ path removed.
        String sdkDomain = SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/", "");

        if (!HTTPUtils.netWorkAvaliable(sdkDomain)) {
            return false;
        } else {
            try {
                // The log lives in the app's private files directory; if it is absent, the upload
                // is simply skipped.
                String fileName = mActivity.getFilesDir().getPath() + "/" + "msspcrash.log";
                File file = new File(fileName);
                if (file.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(file);

                        // available() serves as the file size and is capped at 16 KiB, so for a
                        // 40000-byte log only the first 16384 bytes are sent.
                        int length = fis.available();
                        if (length > 16 * 1024)
                            length = 16 * 1024;
                        byte[] tempArray = new byte[length];
                        fis.read(tempArray, 0, length);
                        fis.close();

                        response = HTTPUtils.postRequest("m/reportbug", new String(tempArray),
                                ReportBugResponse.class);
                        // The file is deleted only after the server answers with code "0", so a
                        // log that failed to upload is tried again on the next run.
                        if (response.getErrCode().equals("0")) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                        // Upload errors are logged and swallowed, so the task still returns true
                        // and the request goes on.
                        Log.e(this.getClass().getName(), "错误日志上传失败。", ex);
                    }
                }
            } catch (Exception efile) {
                Log.e(this.getClass().getName(), "上传错误文件错误", efile);
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // Runs on the UI thread and continues with the caller's actual request.
            ireq.reqProcess();
        } else {
            // 回调提示
            String mTitle = "提示";
            String msg = "当前网络不可用，请检查网络连接";
            String posBtnMsg = "关闭";
            View.OnClickListener posBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关闭提示信息窗口
                    DialogUtils.closeTipWindow();
                    // Reports failure code E0006 back through CommonSigner with empty values for
                    // the other fields.
                    new CommonSigner(mActivity).msspBack("", "", "", "E0006", intentRequestCode);
                }
            };

            DialogUtils.showMsg(mActivity, mTitle, msg, posBtnMsg, posBtnListener);
        }
    }
}
