/*
 * Home screen for one signed-in user that starts SDK signing and reacts to the SDK's callbacks.
 * onCreate picks one of two modes from the launching intent. A push-sign launch signs a job at
 * once, using the MSSP ID saved on the device. A normal launch shows the user's name and saves
 * that ID for later push launches. Clicks open certificate details, start a QR-code signature or
 * close the screen. Data returned through onActivityResult goes to MessageControler, and a
 * successful QR signature posts a message-push request to the app server on a background thread.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;
import cn.org.bjca.signetdemo.R;
import cn.org.bjca.signetdemo.bean.MessagePushRequest;
import cn.org.bjca.signetdemo.bean.MessagePushResponse;
import cn.org.bjca.signetdemo.utils.DeviceStoreUtils;
import cn.org.bjca.signetdemo.utils.HTTPUtils;
import cn.org.bjca.signetdemo.utils.JSONUtils;
import cn.org.bjca.signetdemo.utils.Utils;
import cn.org.bjca.signetdemo.yxadd.SP;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PersonActivity extends Activity implements SignetCallBack, View.OnClickListener
{
    /**
     * Looked up from the app_id kept in SP; every SDK call here and the check in onActivityResult
     * use it.
     */
    private SignetSDKInstance sdkInstance;
    private TextView txvName;

    /**
     * Set only on a normal launch; in push-sign mode this field and usingCert are never assigned,
     * so they stay null.
     */
    private String userMsspID;
    private String usingCert;
    /**
     * Launch mode read from the intent; signDataCallBack compares it again to decide whether to
     * close the screen.
     */
    private String reqType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_home);

        findView();

        sdkInstance = SignetSDKInstance.getInstance(SP.getPublic(this).getString("app_id"));

        String signJobId = getIntent().getStringExtra("INTENT_KEY_SIGNJOB_ID");
        reqType = getIntent().getStringExtra("INTENT_KEY_REQ_TYPE");
        // A null or empty reqType counts as a normal launch, and the match ignores case.
        if (!StringUtils.isEmpty(reqType) && reqType.equalsIgnoreCase("REQ_TYPE_PUSH_SIGN"))
        {
            // Reads the MSSP ID that a normal launch stored under this same key, because this
            // branch does not take the ID from its intent.
            String msspID = DeviceStoreUtils.getPlainInfo(this, "INTENT_KEY_USER_MSSPID");
            sdkInstance.signData(this, msspID, signJobId);
        }
        else
        {
            String userName = getIntent().getStringExtra("INTENT_KEY_USER_NAME");
            userMsspID = getIntent().getStringExtra("INTENT_KEY_USER_MSSPID");
            // Saved so that a later push-sign launch, which does not read the ID from its intent,
            // can find it.
            DeviceStoreUtils.setPlainInfo(this, "INTENT_KEY_USER_MSSPID", userMsspID);
            usingCert = getIntent().getStringExtra("INTENT_KEY_SIGN_USING_CERT");

            txvName.setText(userName);
        }
    }

    @Override
    public void onClick(View v)
    {
        // A click is handled only when Utils.isFastClick returns true; otherwise it is ignored.
        if (Utils.isFastClick())
        {
            switch (v.getId())
            {
                case R.id.person_certificate_info_layout:
                    Intent intent = new Intent();
                    intent.setClass(this, CertInfoActivity.class);
                    // The certificate text is passed on to CertInfoActivity under the same extra
                    // key it arrived with.
                    intent.putExtra("INTENT_KEY_SIGN_USING_CERT", usingCert);
                    startActivity(intent);
                    break;

                case R.id.person_area_scan_sign:
                    sdkInstance.qrSignData(this, userMsspID);
                    break;

                case R.id.txv_home_exit:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Binds the name label and registers this activity as the click listener for the exit text,
     * the scan-sign area and the certificate-info area; onClick tells the three apart by view ID.
     */
    private void findView()
    {
        txvName = (TextView) findViewById(R.id.person_home_name_tv);
        TextView txvExit = (TextView) findViewById(R.id.txv_home_exit);
        txvExit.setOnClickListener(this);
        LinearLayout areaScanSign = (LinearLayout) findViewById(R.id.person_area_scan_sign);
        areaScanSign.setOnClickListener(this);
        LinearLayout certificateInfo = (LinearLayout) findViewById(R.id.person_certificate_info_layout);
        certificateInfo.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data is passed to MessageControler.messageHandle with this activity; a
        // result that carries no data is dropped.
        if (data != null && sdkInstance != null)
            MessageControler.messageHandle(this, data);
    }

    @Override
    public void registerCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void selfRegisterCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void findBackUserCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void setHandWritingCallBack(ResultEntity resultEntity)
    {
        // Only status "0000" shows the toast (handwritten signature set); any other status does
        // nothing.
        if (resultEntity.getStatus().equalsIgnoreCase("0000"))
        {
            Toast.makeText(PersonActivity.this, "手写签名设置成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setFingerCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void loginCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void signDataCallBack(ResultEntity resultEntity)
    {
        // A push-sign launch exists only to sign one job, so the screen closes once this result
        // arrives, whatever its status; a normal launch stays open.
        if (reqType.equalsIgnoreCase("REQ_TYPE_PUSH_SIGN"))
        {
            finish();
        }

    }

    @Override
    public void signDocuCallBack(ResultEntity resultEntity)
    {
        // On status "0000" the toast names the signed document by its sign ID.
        if (resultEntity.getStatus().equalsIgnoreCase("0000"))
        {
            Toast.makeText(PersonActivity.this, "文档" + resultEntity.getSignId() + "签署成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void qrLoginCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void qrRegisterCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void qrSignDataCallBack(ResultEntity resultEntity)
    {
        // Only status "0000" triggers the toast and the message-push request; any other status
        // does nothing.
        if (resultEntity.getStatus().equalsIgnoreCase("0000"))
        {
            Toast.makeText(PersonActivity.this, "二维码签名成功", Toast.LENGTH_SHORT).show();

            // The factory makes plain threads with default settings.
            ThreadFactory mThreadFactory = new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    return new Thread(r);
                }
            };
            // A new single-thread executor is built on each successful callback and shut down
            // once the push is queued, so its worker thread ends with the task.
            ExecutorService singleThreadPool = new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    mThreadFactory);

            Runnable mRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The request carries the channel ID kept in device storage under
                    // KEY_CHANNEL_ID and the MSSP ID of the user shown on this screen.
                    MessagePushRequest request = new MessagePushRequest();
                    request.setChannelId(DeviceStoreUtils.getPlainInfo(PersonActivity.this, "KEY_CHANNEL_ID"));
                    request.setMsspId(userMsspID);

                    try
                    {
                        String json = HTTPUtils.POST("https://" + SP.getPublic(PersonActivity.this).getString("app_url") + "/messagePush.do", JSONUtils.Object2JSON2(request));
                        MessagePushResponse response = JSONUtils.JSON2Object(json, MessagePushResponse.class);
                        // Error code "0" means success; a reply that is not JSON or has no error
                        // code is a failure.
                        if (response == null || !"0".equalsIgnoreCase(response.getErrCode()))
                        {
                            // Logs the raw reply when it could not be parsed, and otherwise the
                            // server's error message; String.valueOf turns a null into the text
                            // "null".
                            Log.e("messagePush", String.valueOf(response == null ? json : response.getErrMsg()));
                        }
                        else
                        {
                            Log.e("messagePush", "success");
                        }
                    }
                    catch (IOException e)
                    {
                        // A failed request is only logged; the user has already seen the success
                        // toast for the signature itself.
                        Log.e("messagePush", String.valueOf(e.getMessage()));
                    }
                }
            };

            singleThreadPool.execute(mRunnable);
            singleThreadPool.shutdown();
        }
    }

    @Override
    public void selfRegInfoCallBack(UserEntity userEntity)
    {

    }

    @Override
    public void enterPriseSealCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean ocrInfoBean)
    {

    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity result)
    {

    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity result)
    {

    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity offlineSignResultEntity)
    {

    }

    @Override
    public void getDocuInfoCallBack(ResultEntity resultEntity)
    {

    }
}
