/*
 * Builds a full-screen QR scanning screen in code, runs the camera and decode handler, and returns
 * what was scanned to the calling activity as a result. onCreate reads the intent extras and
 * initializes CameraManager. The camera opens either in onResume, when a preview surface already
 * exists, or in surfaceCreated, and onPause stops the handler and closes the driver. Decoded text
 * reaches handleDecode through the IScanResult callback, which interprets it according to the
 * USE_FLAG extra. It then either finishes with the value under SIGN_JOB_ID or shows a dialog that
 * finishes with a failure code, while Cancel and the back key finish with result 800.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import cn.org.bjca.signet.helper.bean.ActiveCodeImageBean;
import cn.org.bjca.signet.helper.bean.QRImageBean;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decoding.IScanResult;
import com.google.zxing.decoding.InactivityTimer;
import com.google.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class QRScanActivity extends Activity implements Callback, IScanResult{

	/**
	 * Created lazily in initCamera and quit and cleared in onPause, so each resume builds a fresh
	 * handler; it is null whenever the camera is not open.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, or in onResume when opening the
	 * camera fails; it decides whether onResume opens the camera itself or waits for the surface
	 * callback.
	 */
	private boolean hasSurface;
	/**
	 * These two and characterSet are only ever null here, so the handler is always built with null
	 * formats and a null character set.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	/**
	 * Read from the FLAG_EXIT extra, default false, and consulted only by onKeyDown.
	 */
	private boolean flagExit=false;
	/**
	 * Chooses how handleDecode reads the scanned text: SCAN_SIGNJOBID or SCAN_ACTIVECODE, compared
	 * case-insensitively; it must be supplied as an extra, since handleDecode calls a method on
	 * it.
	 */
	private String useFlag=null;
    private SurfaceView surfaceView;
    private FrameLayout qrScanLayout;
    private int requestcode=0;
	/**
	 * Ids for the surface and viewfinder views, which are created in code rather than inflated.
	 */
	private static final int svId = 1;
	private static final int vfinderViewId = 2;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View qrScanView = createView();
        setContentView(qrScanView);
        useFlag = getIntent().getStringExtra("USE_FLAG");
        flagExit = getIntent().getBooleanExtra("FLAG_EXIT", false);
        requestcode = getIntent().getIntExtra("REQUEST_CODE", 0);
        // Must precede every CameraManager.get() call, which happens first in onResume or
        // surfaceCreated, both after onCreate.
        CameraManager.init(getApplication());
        inactivityTimer = new InactivityTimer(this);
    }

    /**
     * The FrameLayout draws its children in the order added: the camera surface, then the
     * viewfinder overlay, the title bar and the tip text on top.
     */
    private View createView(){
    	qrScanLayout = new FrameLayout(this);
    	qrScanLayout.setLayoutParams(new ViewGroup.LayoutParams(
                 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         
         surfaceView = new SurfaceView(this);
         FrameLayout.LayoutParams svLayoutParam = new FrameLayout.LayoutParams(
        		 ViewGroup.LayoutParams.WRAP_CONTENT, 
        		 ViewGroup.LayoutParams.WRAP_CONTENT);
         surfaceView.setId(svId);
         qrScanLayout.addView(surfaceView, svLayoutParam);
         viewfinderView = new ViewfinderView(this, null);
         viewfinderView.setId(vfinderViewId);
         qrScanLayout.addView(viewfinderView, svLayoutParam);
         
         WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
         int titleWidth = wm.getDefaultDisplay().getWidth();
         // The title bar is 8% of the display height; on a 1920-pixel-high display, 1920*0.08 =
         // 153.6, truncated to 153.
         int titleHeight = (int) (wm.getDefaultDisplay().getHeight()*0.08);
         
         FrameLayout titleAreaLayout = new FrameLayout(this);
         // ARGB colour: black at alpha 0x99, about 60% opaque, so the preview shows through the
         // bar.
         titleAreaLayout.setBackgroundColor(0x99000000);
         
         LinearLayout backArea = new LinearLayout(this);
         backArea.setOrientation(LinearLayout.HORIZONTAL);
         backArea.setGravity(Gravity.CENTER);
         //返回侧的空白
         TextView txvNull = new TextView(this);
         LinearLayout.LayoutParams txvNullCodePm = new 
 	    		LinearLayout.LayoutParams((int)(titleWidth*0.04), titleHeight);
 	    backArea.addView(txvNull,txvNullCodePm);
 	    //取消按钮
     	TextView txvBack = new TextView(this);
     	txvBack.setText("取消");
     	txvBack.setTextColor(0xFFFFFFFF);
     	txvBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
     	txvBack.setGravity(Gravity.CENTER);

     	txvBack.setOnClickListener(new View.OnClickListener() {

             public void onClick(View view) {
                 // Result 800 marks a user cancel, the same code the back key returns.
                 setResult(800);
                 finish();
             }
         });
 	    backArea.addView(txvBack, new LinearLayout.LayoutParams((int)(titleWidth*0.1), titleHeight)); 
 	    titleAreaLayout.addView(backArea, new LinearLayout.LayoutParams((int)(titleWidth*0.14), titleHeight));
 	    
 	    LinearLayout titleTxtArea = new LinearLayout(this);
 	    titleTxtArea.setOrientation(LinearLayout.HORIZONTAL);
 	    titleTxtArea.setGravity(Gravity.CENTER);
 	    //标题
 	    TextView txvTitle = new TextView(this);
 	    txvTitle.setText("扫描二维码");
 	    txvTitle.setTextColor(0xFFFFFFFF);
 	    txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
 	    txvTitle.setGravity(Gravity.CENTER);

 	    titleTxtArea.addView(txvTitle, new LinearLayout.LayoutParams(titleWidth,titleHeight));
 	    titleAreaLayout.addView(titleTxtArea, new FrameLayout.LayoutParams(titleWidth,titleHeight));
 	    qrScanLayout.addView(titleAreaLayout,new FrameLayout.LayoutParams(titleWidth,titleHeight));
 	    
 	    LinearLayout tipLayout = new LinearLayout(this);
 	    tipLayout.setOrientation(LinearLayout.VERTICAL);
 	    tipLayout.setGravity(Gravity.CENTER);
 	    int winWidth = wm.getDefaultDisplay().getWidth();
 	    int winHeight = wm.getDefaultDisplay().getHeight();
 	    
 	    TextView txvNullTwo = new TextView(this);
 	    // The empty view takes the top 40% of the screen, so the tip is centred in the lower 60%;
 	    // at 1920 high that is 768 and 1152 pixels.
 	    tipLayout.addView(txvNullTwo,new LinearLayout.LayoutParams(winWidth, (int)(winHeight*0.4)));
 	    TextView txvTip = new TextView(this);
 	    txvTip.setText("请将二维码放入框内");
 	    txvTip.setTextColor(0xFFFFFFFF);
 	    txvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
 	    txvTip.setGravity(Gravity.CENTER);
 	    tipLayout.addView(txvTip,new LinearLayout.LayoutParams(winWidth, (int)(winHeight*0.6)));
    	
        qrScanLayout.addView(tipLayout,new FrameLayout.LayoutParams(winWidth, winHeight));
         return qrScanLayout;
     }
     
    public void handleDecode(Result result, Bitmap barcode) {
        // Records activity with the inactivity timer before the result is handled.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        // An empty resultString means failure; qrErrMsg keeps "Error" if USE_FLAG matches neither
        // mode, or if a parsed sign QR has an empty token.
        String resultString="";
        String qrErrMsg = "Error";
        if (useFlag.equalsIgnoreCase("SCAN_SIGNJOBID")) {
        	
            // Sign mode returns only the signtoken field of the parsed JSON, not the raw text.
            QRImageBean bnQr = JSONUtils.JSON2Object(result.getText(), QRImageBean.class);
            if(bnQr!=null) {
            	resultString = bnQr.getSigntoken();
            } else {//格式不对弹框，确认退出
            	qrErrMsg = "签名码不正确";
            }
        }
        
        if (useFlag.equalsIgnoreCase("SCAN_ACTIVECODE")) {
            // Activation mode parses only as a format check and returns the full raw text.
            ActiveCodeImageBean actCodeQr = JSONUtils.JSON2Object(result.getText(), ActiveCodeImageBean.class);
            if(actCodeQr!=null) {
            	resultString = result.getText();
            } else {//格式不对弹框，确认退出
            	qrErrMsg = "激活码不正确";
            }
        }

        try{
        	if(!StringUtils.isEmpty(resultString)){
            	Intent qrIntent=new Intent();
                // Both modes return their value under the SIGN_JOB_ID key.
                qrIntent.putExtra("SIGN_JOB_ID",resultString);
                setResult(ParamConst.BACK_QRSCAN_MAIN, qrIntent);
                finish();
	        }else{//格式不对弹框，确认退出
	        	// The activity stays open until the dialog button is tapped, which closes the
	        	// dialog and finishes with BACK_QRSCAN_MAIN_FAIL and code E0007.
	        	DialogUtils.showMsg(QRScanActivity.this, "提示",qrErrMsg,"确定",new View.OnClickListener() {
		            public void onClick(View v) {
		            	DialogUtils.closeTipWindow();
		            	Intent data=new Intent();
		            	data.putExtra("QR_ERR_TYPEQR_ERR_TYPE", "E0007");		            	
		            	setResult(ParamConst.BACK_QRSCAN_MAIN_FAIL, data);
		    	        finish();
					}
	    		});
	        }
        } catch (Exception e) {
        	// This handler hides the dialog by climbing two LinearLayout parents of the tapped
        	// button instead of calling closeTipWindow, then fails with the same E0007 code.
        	DialogUtils.showMsg(QRScanActivity.this, "提示","格式错误", "确定", new View.OnClickListener() {
    			public void onClick(View v) {
    				((LinearLayout)((LinearLayout)v.getParent()).getParent()).setVisibility(View.INVISIBLE);
    				Intent data=new Intent();
	            	data.putExtra("QR_ERR_TYPEQR_ERR_TYPE", "E0007");		            	
	            	setResult(ParamConst.BACK_QRSCAN_MAIN_FAIL, data);
	    	        finish();	
    			}
    		});
        }
       
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface survived a pause, the camera is opened here; otherwise the callback is
        // registered and surfaceCreated opens it.
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
        	try{
        		initCamera(surfaceHolder);
        	}catch(Exception e){
        		// On failure, it clears the flag and returns before the beep setup; the dialog
        		// finishes the activity with code E0008.
        		hasSurface=false;
        		showCameraErr();
        		return ;
        	}
        } else {// 创建callback
            surfaceHolder.addCallback(this);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is skipped in silent or vibrate ringer modes, but vibration stays enabled.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }
    
    private void showCameraErr(){
    	String title = "提示";
		String posBtnMsg = "关闭";
		View.OnClickListener posListener = new View.OnClickListener() {
    		public void onClick(View v) {
            	DialogUtils.closeTipWindow();
            	Intent data=new Intent();
            	data.putExtra("QR_ERR_TYPEQR_ERR_TYPE", "E0008");		            	
        		setResult(ParamConst.BACK_QRSCAN_MAIN_FAIL, data);
        		finish();
    		}
		};
    	DialogUtils.showMsg(QRScanActivity.this, title, "摄像头不可用,请在设置中开启摄像头权限\n",posBtnMsg,posListener);
    }
    
    /**
     * Any failure from openDriver is rethrown as a plain Exception for both callers; the handler
     * is created only when none exists.
     */
    private void initCamera(SurfaceHolder surfaceHolder) throws Exception{
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception ioe) {
        	throw new Exception();
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only on the first callback while no surface is recorded; the flag stays
        // set even when opening fails.
        if (!hasSurface) {
            hasSurface = true;
            try{
            	initCamera(holder);
             }catch(Exception e){
               showCameraErr();
             }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is closed in onPause.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
    }

    @Override
    public Handler getHandler() {
        // This is null before the camera opens and after onPause.
        return handler;
    }

    private void initBeepSound() {
        // The player is built once and reused across resumes; playBeep is checked again at play
        // time.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
				
            try {
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A player that fails to prepare is released and dropped, so playBeepSoundAndVibrate
                // then skips the sound and keeps the vibration.
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                // Any other failure during setup drops the player the same way as an IOException.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepSoundAndVibrate() {
        // Sound plays only if the player survived preparation.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final OnCompletionListener beepListener = new OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding lets the next start() replay the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with result 800 whatever flagExit holds; other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && flagExit) {
        	setResult(800);
            finish();
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
        	setResult(800);
            finish();
        }else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back key so the default back handling does not also run.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The decode handler is stopped before the camera driver closes, and nulling it makes
            // initCamera build a new one on the next resume.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        // The inactivity timer is shut down before the activity itself is torn down.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

}
