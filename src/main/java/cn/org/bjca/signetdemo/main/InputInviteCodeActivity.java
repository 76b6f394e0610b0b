/*
 * Lets a user register with the signing SDK either by typing an invite code or by scanning a QR
 * code. The code field's text is wrapped in an ActiveCodeBean, serialized to JSON and passed to
 * sdkInstance.register, while the scan button calls qrRegister. Both calls pass this activity,
 * which implements SignetCallBack. Data returned to the activity goes to
 * MessageControler.messageHandle, and the two registration callbacks close the screen after a
 * successful status. The other callbacks are left empty.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import cn.org.bjca.signetdemo.bean.ActiveCodeBean;
import cn.org.bjca.signetdemo.utils.JSONUtils;
import cn.org.bjca.signetdemo.yxadd.SP;

public class InputInviteCodeActivity extends Activity implements SignetCallBack{

    private ImageView img_business_title_back;
    private ImageView img_business_title_download;
    private EditText edtInvCode;
    private Button btnScan;
    private Button btnNext;
    private SignetSDKInstance sdkInstance;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_input_invite_code );
        // The SDK instance comes from the app_id in public preferences and is set before findView
        // attaches the button handlers that use it.
        sdkInstance = SignetSDKInstance.getInstance(SP.getPublic( this ).getString("app_id"));
        findView();
    }

    private void findView(){
        img_business_title_back = (ImageView)findViewById( R.id.img_business_title_back );
        img_business_title_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );
        img_business_title_download = (ImageView)findViewById( R.id.img_business_title_download );
        // The download icon of the shared title bar is hidden with INVISIBLE rather than GONE, so
        // it still takes up its space and the title layout does not shift.
        img_business_title_download.setVisibility(View.INVISIBLE);

        //邀请码文本框
        edtInvCode = (EditText)findViewById( R.id.edt_invcode_input );
        edtInvCode.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                // The hint is cleared the first time the field gains focus and is never restored,
                // even if the field is later left empty.
                if(hasFocus){
                    edtInvCode.setHint( "" );
                }
            }
        });
        //扫描二维码按钮
        btnScan = (Button)findViewById( R.id.btn_invcode_scan );
        btnScan.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // qrRegisterCallBack is the method that handles the outcome of a scanned
                // registration.
                sdkInstance.qrRegister( InputInviteCodeActivity.this );
            }
        } );
        //注册按钮
        btnNext = (Button)findViewById( R.id.btn_invcode_next );
        btnNext.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                ActiveCodeBean bean = new ActiveCodeBean();
                // The text is sent as entered, with no trimming or empty check, so an empty field
                // still leads to a register call.
                bean.setData( edtInvCode.getText().toString() );
                String activeJson = JSONUtils.Object2JSON2( bean );
                // registerCallBack is the method this screen uses for the outcome of a typed-code
                // registration.
                sdkInstance.register( InputInviteCodeActivity.this, activeJson );
            }
        } );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Returned data is passed on only when the activity got an intent back and the SDK
        // instance has been set.
        if( null != data && null != sdkInstance ) {
            MessageControler.messageHandle( this, data );
        }
    }

    /**
     * These empty callbacks exist only because SignetCallBack requires each of its methods to be
     * implemented.
     */
    @Override
    public void signDataCallBack( ResultEntity result ) {

    }

    @Override
    public void qrSignDataCallBack( ResultEntity result ) {

    }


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
        // Only status "0000" shows a message and closes the screen, and any other status leaves
        // the user here with no message.
        if( result.getStatus().equalsIgnoreCase( "0000" ) ) {
            Toast.makeText( this, "二维码注册成功", Toast.LENGTH_SHORT ).show();
            this.finish();
        }
    }


    @Override
    public void registerCallBack( ResultEntity result ) {
        // As with QR registration, only status "0000" gives feedback and finishes the activity,
        // and any other status is silent.
        if( result.getStatus().equalsIgnoreCase( "0000" ) ) {
            Toast.makeText( this, "用户注册成功", Toast.LENGTH_SHORT ).show();
            this.finish();
        }
    }

    @Override
    public void selfRegisterCallBack( ResultEntity result ) {

    }

    @Override
    public void setFingerCallBack( ResultEntity result ) {

    }

    @Override
    public void setHandWritingCallBack( ResultEntity result ) {

    }

    @Override
    public void signDocuCallBack( ResultEntity result ) {

    }

    @Override
    public void selfRegInfoCallBack( UserEntity userEntity ) {

    }

    @Override
    public void enterPriseSealCallBack(ResultEntity result) {

    }

    @Override
    public void selfRegGetOcrCallBack( OCRInfoBean ocrInfo ) {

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
    public void offlineSignCallBack(OfflineSignResultEntity offlineSignResultEntity) {

    }

    @Override
    public void getDocuInfoCallBack(ResultEntity resultEntity) {

    }

}
