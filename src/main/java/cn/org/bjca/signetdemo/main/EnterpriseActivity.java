/*
 * Shows the home screen for a logged-in enterprise user and starts its actions through the signing
 * SDK instance, passing this activity, which implements SignetCallBack, so that the callback
 * methods below can react to results. onCreate reads the launching intent. A push-sign request
 * starts signing at once with the user ID kept in device storage, while any other launch stores
 * the intent's user ID and keeps its certificate for later screens. Clicks start QR signing or
 * open the certificate screen, and data returned to the activity is handed to
 * MessageControler.messageHandle. A successful QR signature also posts a message-push request to
 * the configured server on a background thread.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.signet.helper.bean.EnterpriseResultInfo;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;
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

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EnterpriseActivity extends Activity implements SignetCallBack, View.OnClickListener {

    private LinearLayout areaScanSign;
    private LinearLayout certificateInfo;

    /**
     * BJCA sdk
     */
    private SignetSDKInstance sdkInstance;
    private TextView txvExit;
    private TextView txvName;

    /**
     * 当前登录用户的证书信息
     */
    private String usingCert;
    /**
     * 本次请求类型
     */
    private String reqType;
    /**
     * 用户唯一ID
     */
    private String userMsspID;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_enterprise );
        // initView must run before initIntentValue, because the normal-launch branch writes to
        // txvName and would throw a NullPointerException on an unset view.
        initView();
        initIntentValue();
        initData();
        setOnClickListerner();
    }

    private void initIntentValue() {
        // The SDK instance is looked up with the app_id saved in public preferences; onClick and
        // onActivityResult use the instance set here.
        sdkInstance = SignetSDKInstance.getInstance( SP.getPublic( this ).getString("app_id") );
        String signJobId = getIntent().getStringExtra( "INTENT_KEY_SIGNJOB_ID" );
        this.reqType = getIntent().getStringExtra( "INTENT_KEY_REQ_TYPE" );
        // The comparison ignores case, and a missing or empty request type takes the else branch,
        // which shows the normal home screen.
        if( !TextUtils.isEmpty( reqType ) && reqType.equalsIgnoreCase( "REQ_TYPE_PUSH_SIGN" ) ) {
            // This branch reads the user ID from device storage instead of the intent, so it gets
            // the value an earlier normal launch stored under the same key.
            String msspID = DeviceStoreUtils.getPlainInfo( this, "INTENT_KEY_USER_MSSPID" );
            // Signing starts straight away with no user action, and signDataCallBack closes the
            // screen in this mode.
            sdkInstance.signData( this, msspID, signJobId );
        } else {
            String userName = getIntent().getStringExtra( "INTENT_KEY_USER_NAME" );
            userMsspID = getIntent().getStringExtra( "INTENT_KEY_USER_MSSPID" );
            // Storing the ID here is what lets a later push-sign launch find the user.
            DeviceStoreUtils.setPlainInfo( this,
                    "INTENT_KEY_USER_MSSPID",userMsspID );
            // The certificate is kept only to pass on to CertInfoActivity when the certificate
            // area is tapped.
            this.usingCert = getIntent().getStringExtra( "INTENT_KEY_SIGN_USING_CERT" );
            txvName.setText( userName );

        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        txvExit = (TextView)findViewById( R.id.txv_home_exit );
        txvName = (TextView)findViewById( R.id.enterprise_home_name_tv );
        areaScanSign = (LinearLayout) findViewById(R.id.enterprise_area_scan_sign);
        certificateInfo = (LinearLayout)findViewById(R.id.enterprise_certificate_info_layout);
    }

    private void initData() {

    }

    private void setOnClickListerner() {
        txvExit.setOnClickListener( this );
        areaScanSign.setOnClickListener(this);
        certificateInfo.setOnClickListener(this);
    }

    @Override
    public void onClick( View v ) {
        // Every click is gated by Utils.isFastClick, and nothing is handled when it returns false.
        if( Utils.isFastClick() ) {
            switch( v.getId() ) {
                case R.id.txv_home_exit:
                    finish();
                    break;
                case R.id.enterprise_area_scan_sign:
                    // qrSignDataCallBack is the method that handles a QR signing result for this
                    // user.
                    sdkInstance.qrSignData(this, userMsspID);
                    break;
                case R.id.enterprise_certificate_info_layout:
                    Intent intent = new Intent();
                    intent.setClass(this, CertInfoActivity.class);
                    intent.putExtra( "INTENT_KEY_SIGN_USING_CERT", usingCert );
                    startActivity( intent );
                    break;
                default:
                    break;
            }
        }

    }

    /**
     *  接受扫描结果
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Returned data is passed on only when the activity got an intent back and the SDK
        // instance has been set.
        if( null != data && null != sdkInstance ) {
            MessageControler.messageHandle( this, data );
        }
    }

    @Override
    public void signDataCallBack( ResultEntity result ) {
        // The result's status is not checked, so in push-sign mode the screen closes whether or
        // not signing succeeded.
        if( this.reqType.equalsIgnoreCase( "REQ_TYPE_PUSH_SIGN" ) ) {
              finish();
        }
    }

    /**
     * 二维码扫描回调方法
     */
    @Override
    public void qrSignDataCallBack( ResultEntity result ) {
        // Only status "0000" is acted on, and any other QR signing status is ignored without a
        // message.
        if( result.getStatus().equalsIgnoreCase( "0000" ) ) {
            Toast.makeText( this, "二维码签名成功", Toast.LENGTH_SHORT ).show();
            ThreadFactory mThreadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return  new Thread(r);
                }
            };
            // A fresh single-thread pool is built on every successful scan and shut down once the
            // push is queued, so its thread ends with it. The HTTP call runs off the UI thread
            // because Android forbids network access on the main thread.
            ExecutorService singleThreadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), mThreadFactory);
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request pairs the channel ID saved on the device under
                        // KEY_CHANNEL_ID with the current user's ID.
                        MessagePushRequest request = new MessagePushRequest();
                        request.setChannelId(DeviceStoreUtils.getPlainInfo(EnterpriseActivity.this,"KEY_CHANNEL_ID"));
                        request.setMsspId(userMsspID);
                        String resMsg = HTTPUtils.POST("https://"+SP.getPublic( EnterpriseActivity.this ).getString("app_url")+"/messagePush.do", JSONUtils.Object2JSON2(request));
                        MessagePushResponse response = JSONUtils.JSON2Object(resMsg, MessagePushResponse.class);
                        // Only errCode "0" counts as success; a reply that is not JSON is a failure.
                        // The outcome is only logged, so the user never sees whether the push failed.
                        if(response == null || !"0".equalsIgnoreCase(response.getErrCode())){
                            Log.d("messagePush",String.valueOf(response == null ? resMsg : response.getErrMsg()));
                        }else {
                            Log.d("messagePush","success");
                        }
                    } catch (IOException e) {
                        // A network failure is logged and dropped, and the push is not retried.
                        Log.d("messagePush",String.valueOf(e.getMessage()));
                    }
                }
            };
            singleThreadPool.execute(mRunnable);
            // shutdown lets the task already queued finish but accepts no new ones, so the pool's
            // one thread exits after this single push.
            singleThreadPool.shutdown();
        }
    }

    /**
     * The empty callbacks are required by SignetCallBack, and this screen takes no action on those
     * results.
     */
    @Override
    public void findBackUserCallBack( ResultEntity result ) {

    }

    @Override
    public void loginCallBack( ResultEntity result ) {

    }

    @Override
    public void qrLoginCallBack( ResultEntity result ) {

    }

    @Override
    public void qrRegisterCallBack( ResultEntity result ) {

    }


    @Override
    public void registerCallBack( ResultEntity result ) {

    }

    @Override
    public void selfRegisterCallBack( ResultEntity result ) {

    }

    @Override
    public void setFingerCallBack( ResultEntity result ) {

    }

    @Override
    public void setHandWritingCallBack( ResultEntity result ) {
        // Only a successful handwriting setup shows a toast, and a failure stays silent.
        if( result.getStatus().equalsIgnoreCase( "0000" ) ) {
            Toast.makeText( this, "手写签名设置成功", Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void signDocuCallBack( ResultEntity result ) {
        if( result.getStatus().equalsIgnoreCase( "0000" ) ) {
            // The message includes the signed document's ID taken from the result.
            Toast.makeText( this, "文档" + result.getSignId() + "签署成功", Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void selfRegInfoCallBack( UserEntity userEntity ) {

    }

    @Override
    public void enterPriseSealCallBack(ResultEntity result) {
        // On success the enterprise seal info is turned into a JSON string with Gson, because the
        // intent extra carries a String rather than the object.
        if (result.getStatus().equalsIgnoreCase("0000") ) {
            Intent intent = new Intent();
            intent.setClass(this, StampManageActivity.class);
            intent.putExtra("INTENT_ENTERPRISE_JSON", makeJson(result.getEnterPriseResultInfo()));
            startActivity(intent);
        } else {
            Toast.makeText( this, "获得签章信息失败", Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void selfRegGetOcrCallBack( OCRInfoBean ocrInfo ) {

    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity result) {
        // Both single-seal callbacks report only pass or fail, judged by the status.
        if (result.getStatus().equalsIgnoreCase("0000") ) {
            Toast.makeText( this, "成功", Toast.LENGTH_SHORT ).show();
        } else {
            Toast.makeText( this, "失败", Toast.LENGTH_SHORT ).show();
        }

    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity result) {
        if (result.getStatus().equalsIgnoreCase("0000") ) {
            Toast.makeText( this, "成功", Toast.LENGTH_SHORT ).show();
        } else {
            Toast.makeText( this, "失败", Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity resultEntity) {

    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity offlineSignResultEntity) {

    }

    @Override
    public void getDocuInfoCallBack(ResultEntity resultEntity) {

    }

    /**
     * A new Gson is created on each call, and a null info gives the JSON text null.
     */
    private String makeJson(EnterpriseResultInfo info) {
        Gson gson = new Gson();
        return gson.toJson(info);
    }
}
