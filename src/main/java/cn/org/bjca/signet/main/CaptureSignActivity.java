/*
 * Runs a camera screen for photographing a handwritten signature and turning it into a stored
 * black-and-white image. onCreate builds the whole view tree in code. onResume opens the camera,
 * and the SurfaceHolder callbacks attach it to the surface and start preview through initCamera.
 * Tapping the capture icon takes a JPEG; HandleImgtask decodes it into originBitmap and thresholds
 * it, and each slider release reruns the threshold through HandleRatioTask using the shared
 * threaShold. The camera handle mCamera is shared state: the retake button and onResume open it,
 * while onPause and surfaceDestroyed release it and set it to null.
 */
package cn.org.bjca.signet.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.CamParaUtil;
import cn.org.bjca.signet.helper.utils.DisplayUtils;
import cn.org.bjca.signet.helper.utils.ImageUtil;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.view.CapSignView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Full-screen camera activity: previews the camera, takes one JPEG, shows a black/white version
 * whose cut-off is set by a seek bar, and on "采用" stores it as a PNG data URI under
 * "KEY_SIGN_IMAGE" + msspID. Accept finishes with result 312; cancel and the hardware back key
 * finish with 313.
 */
public class CaptureSignActivity extends Activity implements Callback {

	/**
	 * View IDs given to the views built in createView through setId; the class reaches its views
	 * through fields or locals and looks none up by these IDs.
	 */
	private static final int id_surface_camera = 0x60000001;
	private static final int id_cpv_view = 0x60000002;
	private static final int id_img_sign = 0x60000003;
	private static final int id_layout_center = 0x60000004;
	private static final int id_layout_title = 0x60000005;
	private static final int id_ll_cap_btn_area = 0x60000006;
	private static final int id_fl_cap_btn_area = 0x60000007;
	private static final int id_imgv_capture = 0x60000008;
	private static final int id_btn_capture = 0x60000009;

	private static final int id_ll_capsign_tip = 0x60000010;
	private static final int id_fl_capsign_tip = 0x60000011;
	
	
	private static final int id_ll_skb_area = 0x60000012;
	private static final int id_txv_ratio = 0x60000013;
	private static final int id_skb_ratio = 0x60000014;
	private static final int id_txv_capsign_tip = 0x60000015;
	
	private static final int id_btn_capsign_back = 0x60000016;
	private static final int id_txv_capsign_title = 0x60000017;
	private static final int id_btn_capsign_sure = 0x60000018;

	/**
	 * Set in onCreate so that screenWidth holds the longer window side and screenHeight the
	 * shorter; createView declares locals with the same names, so the layout does not read these
	 * fields.
	 */
	private int screenHeight;
	private int screenWidth;
	
	private FrameLayout capSignLayout;
	
	private LinearLayout layoutCenter;
	
	private LinearLayout layoutTitle;
	private Button btnTitleBack;
	private TextView txvCapSignTitle;
	private Button btnTitleUseSign;
	
	private LinearLayout layoutCapTipArea;
	private FrameLayout flayoutCapTipArea;
	private TextView txvCapsignTip;
	
	private LinearLayout layoutSkbArea;
	private TextView txvRatio;
	private SeekBar skbRatio;
	
	private LinearLayout layoutCapBtnArea;
	private FrameLayout flayoutCapBtnArea;
	private ImageView imgvCapture;
	private Button btnUseSign;
		
	/**
	 * Overlay drawn above the live preview while shooting and hidden during review; what it draws
	 * is defined in CapSignView.
	 */
	private CapSignView cpvSign;
	/**
	 * Shows the thresholded result. The accept button reads its drawable back, so whatever
	 * HandleImgtask or HandleRatioTask set last is what gets stored.
	 */
	private ImageView imgSign;
	private Camera.Parameters mParams;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Last SurfaceView size measured by getDisplayRate, which is the only place that writes them.
	 */
	private int mSurfaceViewW;
	private int mSurfaceViewH;
	
	/**
	 * Set to null whenever opening fails or after a release, so every caller checks it before use.
	 */
	private Camera mCamera=null;
	/**
	 * Full-size decoded capture, kept so the slider can re-threshold without a new shot;
	 * HandleImgtask writes it on its worker thread.
	 */
	private Bitmap originBitmap;
	
	/**
	 * Cut-off in the range 0..255 passed to ImageUtil.toBlackWhite; it starts at 75 and changes
	 * only when a slider drag ends.
	 */
	private int threaShold=75;
	
	/**
	 * Chosen in initCamera. Both tasks pass its width and height to the threshold step, so a
	 * capture must come after at least one initCamera call.
	 */
	private Camera.Size pictureSize;
	private Camera.Size previewSize;
	
	private String msspID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// createView must run before the holder calls below, because it is where surfaceView is
		// created.
		View layoutView = createView();
		setContentView(layoutView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Intent intent = getIntent();
		// If the intent has no such extra, getStringExtra returns null and replaces the default
		// "". The storage key then becomes "KEY_SIGN_IMAGEnull" through string concatenation.
		msspID = intent.getStringExtra("KEY_MSSP_ID");
		
		screenHeight = DisplayUtils.getWindowHeight(this);
		screenWidth = DisplayUtils.getWindowWidth(this);
		// Example: a 1080x1920 portrait window gives screenWidth 1920 and screenHeight 1080, while
		// a 1920x1080 landscape window keeps its values.
		if(DisplayUtils.getWindowHeight(this)>=DisplayUtils.getWindowWidth(this)){
			screenWidth = DisplayUtils.getWindowHeight(this);
			screenHeight = DisplayUtils.getWindowWidth(this);
		}else{
			screenWidth = DisplayUtils.getWindowWidth(this);
			screenHeight = DisplayUtils.getWindowHeight(this);
		}
		
		
		surfaceHolder = surfaceView.getHolder();
		// When the surface appears after onResume has opened the camera, surfaceCreated attaches
		// the preview and surfaceChanged starts it.
		surfaceHolder.addCallback(this);
		// Camera preview surfaces needed push buffers on old platform versions; newer versions set
		// the type automatically and ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private View createView(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		// Raw display size in pixels at the current orientation, never swapped. In portrait, every
		// "width" fraction below is therefore taken from the short side.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		
		// The FrameLayout stacks children in the order they are added: preview, CapSignView
		// overlay, white result image, and the control column on top.
		capSignLayout = new FrameLayout(this);
		capSignLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		surfaceView = new SurfaceView(this);
		surfaceView.setId(id_surface_camera);
		capSignLayout.addView(surfaceView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		
		cpvSign = new CapSignView(this, null);
		cpvSign.setId(id_cpv_view);
		capSignLayout.addView(cpvSign, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	
		imgSign = new ImageView(this);
		imgSign.setId(id_img_sign);
		imgSign.setBackgroundColor(Color.WHITE);
		// Stays hidden until HandleImgtask has a result. When shown, this full-size white view
		// covers the preview.
		imgSign.setVisibility(View.INVISIBLE);
		capSignLayout.addView(imgSign, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		


		// Vertical column: title bar at 12% of height, capture row with weight 0.77, and
		// tip/slider area at 23%.
		layoutCenter = new LinearLayout(this);
		layoutCenter.setId(id_layout_center);
		layoutCenter.setOrientation(LinearLayout.VERTICAL);


		//标题区域
		layoutTitle = new LinearLayout(this);
		layoutTitle.setId(id_layout_title);
		layoutTitle.setOrientation(LinearLayout.HORIZONTAL);
		layoutTitle.setBackgroundColor(0xfff8f8f8);
		layoutTitle.setGravity(Gravity.CENTER);
		// Hidden until the first capture is processed. Invisible views receive no touches, so
		// cancel and accept cannot be tapped before then.
		layoutTitle.setVisibility(View.INVISIBLE);

		btnTitleBack = new Button(this);
		btnTitleBack.setId(id_btn_capsign_back);
		btnTitleBack.setBackgroundColor(0xfff8f8f8);
		btnTitleBack.setEnabled(true);
		btnTitleBack.setPadding(10, 10, 10, 10);
		btnTitleBack.setText("取消");
		btnTitleBack.setTextColor(0xff999999);
		btnTitleBack.setTextSize(TypedValue.COMPLEX_UNIT_SP	, 18);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(ParamConst.BACK_CAP_SIGN_MAIN_NULL);
				finish();
			}
		});
		// The title bar is split 10% cancel, 80% title and 10% accept across the display width.
		layoutTitle.addView(btnTitleBack, new LinearLayout.LayoutParams((int)(screenWidth * 0.1), (int)(screenHeight * 0.12)));
		
		txvCapSignTitle = new TextView(this);
		txvCapSignTitle.setId(id_txv_capsign_title);
		txvCapSignTitle.setBackgroundColor(0xfff8f8f8);
		txvCapSignTitle.setGravity(Gravity.CENTER);
		txvCapSignTitle.setPadding(10, 10, 10, 10);
		txvCapSignTitle.setText("拍照签名");
		txvCapSignTitle.setTextColor(0xff999999);
		txvCapSignTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP	, 18);

		layoutTitle.addView(txvCapSignTitle, new LinearLayout.LayoutParams((int)(screenWidth*0.8),(int)(screenHeight * 0.12)));
		
		btnTitleUseSign= new Button(this);
		btnTitleUseSign.setId(id_btn_capsign_sure);
		btnTitleUseSign.setBackgroundColor(0xfff8f8f8);
		btnTitleUseSign.setEnabled(true);
		btnTitleUseSign.setPadding(10, 10, 10, 10);
		btnTitleUseSign.setText("采用");
		btnTitleUseSign.setTextColor(0xff999999);
		btnTitleUseSign.setTextSize(TypedValue.COMPLEX_UNIT_SP	, 18);
		btnTitleUseSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast holds because imgSign only gets images through setImageBitmap, which
				// wraps them in a BitmapDrawable.
				BitmapDrawable signDrawable = (BitmapDrawable) imgSign.getDrawable();
				Bitmap bitmap = signDrawable.getBitmap();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				// PNG is lossless, so the quality value 100 has no effect and the black and white
				// pixels are kept exactly.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				byte[] pngBytes = bos.toByteArray();
				String imgCode = StringUtils.base64Encode(pngBytes);

				// The stored value is the whole data URI, prefix included, under a key that
				// differs for each msspID.
				DeviceStore.setCipherInfo(CaptureSignActivity.this,"KEY_SIGN_IMAGE" + msspID, "data:image/png;base64," + imgCode);

				setResult(ParamConst.BACK_CAP_SIGN_MAIN);
				finish();
			}
		});
		layoutTitle.addView(btnTitleUseSign, new LinearLayout.LayoutParams((int)(screenWidth * 0.1),( int)(screenHeight * 0.12)));

		layoutCenter.addView(layoutTitle,new LinearLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.12)));


		


		layoutCapBtnArea = new LinearLayout(this);
		layoutCapBtnArea.setOrientation(LinearLayout.HORIZONTAL);
		layoutCapBtnArea.setId(id_ll_cap_btn_area);
		layoutCapBtnArea.setGravity(Gravity.RIGHT);
		// A blank spacer 90% of the width wide pushes the button column into the right-hand tenth.
		layoutCapBtnArea.addView(
				new LinearLayout(this),
				new LinearLayout.LayoutParams((int)(screenWidth*0.9),(int) (screenHeight * 0.77)));
		
		LinearLayout btnCapBtnAreaRight = new LinearLayout(this);
		btnCapBtnAreaRight.setGravity(Gravity.CENTER);

		flayoutCapBtnArea = new FrameLayout(this);
		flayoutCapBtnArea.setId(id_fl_cap_btn_area);

		imgvCapture = new ImageView(this);
		imgvCapture.setId(id_imgv_capture);
		AssetManager assetManager = getAssets();
		InputStream ims = null;
		try {
			// If the asset cannot be opened, the exception is only printed and ims stays null.
			ims = assetManager.open("shoot_capture.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 将输入流转换为Drawable类型
		Drawable imgvCapSignDrawable = Drawable.createFromStream(ims, null);
		imgvCapture.setImageDrawable(imgvCapSignDrawable);
		imgvCapture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing if the camera failed to open; the three callbacks are invoked in
				// shutter, raw, JPEG order.
				if (mCamera != null)
					mCamera.takePicture(mShutterCallback, mRawCallback,
							mJpegPictureCallback);
			}
		});
		flayoutCapBtnArea.addView(
				imgvCapture,
				new FrameLayout.LayoutParams((int)(screenWidth * 0.15),(int) (screenHeight * 0.15), Gravity.CENTER));

		// Starts hidden with the label 确定. After a capture, HandleImgtask relabels it 重拍 and shows
		// it, so it works as the retake button.
		btnUseSign = new Button(this);
		btnUseSign.setId(id_btn_capture); 
		btnUseSign.setGravity(Gravity.CENTER_VERTICAL);
		btnUseSign.setBackgroundColor(Color.WHITE);
		btnUseSign.setText("确定");
		btnUseSign.setTextColor(0xff008ce6);
		btnUseSign.setTextSize(TypedValue.COMPLEX_UNIT_SP	, 15);
		btnUseSign.setVisibility(View.INVISIBLE);
		btnUseSign.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {

				// Undoes HandleImgtask.onPostExecute and returns the screen to shooting mode.
				imgvCapture.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.VISIBLE);
				layoutSkbArea.setVisibility(View.INVISIBLE);
				
				// Hiding the SurfaceView during review destroys its surface, so surfaceDestroyed
				// has already released the camera and it has to be opened again here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					try {
						mCamera = Camera.open(0);
					} catch (Exception e) {
						e.printStackTrace();
						AndroidUtils.showCameraErr(CaptureSignActivity.this);
					}
				} else {
					// On older platforms the no-argument open is used, and a failure there is not
					// caught.
					mCamera = Camera.open();
				}

				surfaceHolder = surfaceView.getHolder();
				surfaceHolder.addCallback(CaptureSignActivity.this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

				if (mCamera != null) {
					try {
						// The preview is attached here and again in surfaceCreated once the
						// surface is rebuilt. Both paths end in initCamera, which sets orientation
						// 0.
						mCamera.setPreviewDisplay(surfaceHolder);
						mCamera.setDisplayOrientation(0);
					} catch (IOException e) {
						e.printStackTrace();
						AndroidUtils.showCameraErr(CaptureSignActivity.this);
					}
					// An INVISIBLE SurfaceView keeps its layout size, so the aspect ratios
					// computed in initCamera are not divided by zero.
					initCamera();
				}
				
				imgSign.setVisibility(View.INVISIBLE);
				btnUseSign.setVisibility(View.INVISIBLE);
				cpvSign.setVisibility(View.VISIBLE);
				txvCapsignTip.setVisibility(View.VISIBLE);
			}
		});
		flayoutCapBtnArea.addView(
				btnUseSign,
				new FrameLayout.LayoutParams((int)(screenWidth * 0.15), (int)(screenHeight * 0.77)));
		
		btnCapBtnAreaRight.addView(
				flayoutCapBtnArea,
				new LinearLayout.LayoutParams((int)(screenWidth * 0.1), (int)(screenHeight * 0.77)));
		
		layoutCapBtnArea.addView(
				btnCapBtnAreaRight,
				new FrameLayout.LayoutParams((int)(screenWidth * 0.1), (int)(screenHeight * 0.77)));				

		// A height of 0 with weight 0.77 lets this row take the space left after the fixed-height
		// title and tip rows.
		layoutCenter.addView(layoutCapBtnArea, 
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 0.77f));

		layoutCapTipArea = new LinearLayout(this);
		layoutCapTipArea.setId(id_ll_capsign_tip);
		layoutCapTipArea.setGravity(Gravity.CENTER);
		layoutCapTipArea.setBackgroundColor(Color.WHITE);
		layoutCapTipArea.setOrientation(LinearLayout.VERTICAL);
		layoutCapTipArea.setVisibility(View.VISIBLE);
		
		flayoutCapTipArea = new FrameLayout(this);
		flayoutCapTipArea.setId(id_fl_capsign_tip);
		
		flayoutCapBtnArea.setVisibility(View.VISIBLE);
		
		layoutSkbArea = new LinearLayout(this);
		layoutSkbArea.setId(id_ll_skb_area);
		layoutSkbArea.setOrientation(LinearLayout.VERTICAL);
		layoutSkbArea.setGravity(Gravity.CENTER);
		// Shares one frame slot with txvCapsignTip. Review mode shows this slider area and hides
		// the tip; shooting mode does the reverse.
		layoutSkbArea.setVisibility(View.INVISIBLE);
		
		txvRatio = new TextView(this);
		txvRatio.setId(id_txv_ratio);
		txvRatio.setGravity(Gravity.CENTER);
		txvRatio.setTextSize(TypedValue.COMPLEX_UNIT_SP	, 15);
		txvRatio.setTextColor(0xFF999999);
		txvRatio.setText("滑动调整对比度");
		layoutSkbArea.addView(txvRatio,new LinearLayout.LayoutParams(screenWidth,(int) (screenHeight * 0.06)));
		
		skbRatio = new SeekBar(this);
		skbRatio.setId(id_skb_ratio);
		// A SeekBar's default maximum is 100, so releasing at 30 gives a threshold of 76, close to
		// the field's starting value of 75.
		skbRatio.setProgress(30);
		
		skbRatio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Example: progress 50 gives (50/100)*255 = 127.5, cast to 127; progress 0 gives 0
				// and progress 100 gives 255.
				threaShold=(int) ((seekBar.getProgress()/100f)*255);
				// The task reads threaShold and originBitmap from the activity when it runs.
				HandleRatioTask handleRatioTask=new HandleRatioTask(threaShold);
				handleRatioTask.execute(new Void[]{null});
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			// Work starts only when a drag ends, so each gesture reprocesses the image once
			// instead of once per step.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
		});
		LinearLayout skbAreaLayout = new LinearLayout(this);
		skbAreaLayout.setOrientation(LinearLayout.HORIZONTAL);
		skbAreaLayout.setGravity(Gravity.CENTER);
		// Empty TextViews 10% wide on each side centre the 80%-wide slider.
		skbAreaLayout.addView(new TextView(this), (int)(screenWidth*0.1),
				(int)(screenHeight * 0.08));
		skbAreaLayout.addView(skbRatio,new LinearLayout.LayoutParams
				((int)(screenWidth*0.8),(int) (screenHeight * 0.08)));
		skbAreaLayout.addView(new TextView(this), (int)(screenWidth*0.1),(int) (screenHeight * 0.08));
		
		layoutSkbArea.addView(skbAreaLayout, 
				screenWidth,(int) (screenHeight * 0.08));
		
		TextView txvNullRatio = new TextView(this);
		txvNullRatio.setGravity(Gravity.CENTER);
		txvNullRatio.setTextSize(TypedValue.COMPLEX_UNIT_SP	, 15);
		txvNullRatio.setTextColor(0xFF999999);
		layoutSkbArea.addView(txvNullRatio,new LinearLayout.LayoutParams(screenWidth,(int) (screenHeight * 0.06)));
		
		flayoutCapTipArea.addView(layoutSkbArea, new LinearLayout.LayoutParams(screenWidth,
				(int) (screenHeight * 0.23)));
		
		txvCapsignTip = new TextView(this);
		txvCapsignTip.setId(id_txv_capsign_tip);
		txvCapsignTip.setGravity(Gravity.CENTER);
		txvCapsignTip.setText("请将签名完整放于取景框内");
		txvCapsignTip.setTextColor(0xFF999999);
		txvCapsignTip.setTextSize(TypedValue.COMPLEX_UNIT_SP	, 18);
		
		flayoutCapTipArea.addView(txvCapsignTip, new LinearLayout.LayoutParams(screenWidth, 
				(int) (screenHeight * 0.23)));
		
		layoutCapTipArea.addView(
				flayoutCapTipArea,
				new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.23)));
		
		layoutCenter.addView(layoutCapTipArea, new LinearLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.23)));
		
		capSignLayout.addView(layoutCenter, new LinearLayout.LayoutParams(
				screenWidth, screenHeight));
		
		return capSignLayout;
	}

	/**
	 * Measures the same SurfaceView as getDisplayRate, in dip, so the picture size targets the
	 * on-screen aspect as the preview size does.
	 */
	private float getPictureRate() {
		float picWidth =   DisplayUtils.px2dip(this, surfaceView.getWidth());
		float picHeight = DisplayUtils.px2dip(this, surfaceView.getHeight());

		float rate = picWidth / picHeight;
		return rate;
	}

	private float getDisplayRate() {
		// The result is width/height, e.g. 1920x1080 gives about 1.78.
		mSurfaceViewW = surfaceView.getWidth();
		mSurfaceViewH = surfaceView.getHeight();
		// Casting before dividing avoids integer division, which would give 1 for 1920/1080
		// instead of about 1.78.
		float rate = (float) mSurfaceViewW / mSurfaceViewH;
		return rate;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
				// The 90 set here does not last: surfaceChanged always follows surfaceCreated and
				// calls initCamera, which sets 0.
				mCamera.setDisplayOrientation(90);
			} catch (Exception e) {
				e.printStackTrace();
				AndroidUtils.showCameraErr(CaptureSignActivity.this);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			// Runs on every size or format change, reapplying sizes and restarting preview.
			initCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Because of the null guard, whichever of onPause and surfaceDestroyed runs second does
		// nothing.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void initCamera() {
		// Precondition: mCamera is open and the SurfaceView has been laid out. Callers check the
		// first condition.
		float previewRate = getDisplayRate();
		float pictureRate = getPictureRate();
		mParams = mCamera.getParameters();

		mParams.setPictureFormat(ImageFormat.JPEG);
		// Picks from the supported picture sizes by pictureRate. The extra arguments -1 and 1600
		// are passed only for the picture size, not the preview size.
		pictureSize = CamParaUtil.getInstance().getPropSize(
				mParams.getSupportedPictureSizes(), pictureRate, -1, 1600);
		mParams.setPictureSize(pictureSize.width,
				pictureSize.height);
		
		previewSize = CamParaUtil.getInstance().getPropSize(
				mParams.getSupportedPreviewSizes(), previewRate);
		mParams.setPreviewSize(previewSize.width, previewSize.height);
		
		// Landscape display orientation, overriding the 90 set in surfaceCreated.
		mCamera.setDisplayOrientation(0);

		CamParaUtil.getInstance().printSupportFocusMode(mParams);
		List<String> focusModes = mParams.getSupportedFocusModes();
		// "continuous-picture" is set only where the camera reports it.
		if (focusModes.contains("continuous-picture")) {
			mParams.setFocusMode("continuous-picture");
		}
		// Parameters are applied before startPreview because the preview size cannot change while
		// preview is running.
		mCamera.setParameters(mParams);

		try {
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			AndroidUtils.showCameraErr(CaptureSignActivity.this);
		}
	}

	

	@Override
	public void onPause() {
		super.onPause();

		if (mCamera != null) {
			mCamera.stopPreview();
			// Releasing in onPause frees the camera while the activity is in the background;
			// onResume opens it again.
			mCamera.release();
			mCamera = null;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				// A failure here shows the camera error and leaves mCamera null, which the capture
				// tap and the surface callbacks check.
				mCamera = Camera.open(0);
			} catch (Exception e) {
				e.printStackTrace();
				AndroidUtils.showCameraErr(CaptureSignActivity.this);
			}
		} else {
			mCamera = Camera.open();
		}
	}
	
	/**
	 * 系统返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports 313, the cancel code, as the title-bar cancel does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(ParamConst.BACK_CAP_SIGN_MAIN_NULL);
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	
	private ShutterCallback mShutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};
	private PictureCallback mRawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};
	private PictureCallback mJpegPictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Stopping the preview on the UI thread, where onPause releases the camera, freezes it
			// so the captured frame stays the subject until retake.
			camera.stopPreview();
			// Decoding and thresholding run off the UI thread in HandleImgtask; the JPEG bytes are
			// its only parameter.
			HandleImgtask handleImgtask = new HandleImgtask();
			handleImgtask.execute(new byte[][] { data });
		}
	};

	/**
	 * Decodes the captured JPEG into originBitmap, thresholds it, and switches the screen to
	 * review mode.
	 */
	private class HandleImgtask extends AsyncTask<byte[], Integer, Boolean> {

		private ProgressDialog pDialog;
		private Bitmap resultImage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The modal dialog stays up until onPostExecute dismisses it on the UI thread.
			pDialog = ProgressDialog.show(CaptureSignActivity.this, null, "签名处理中...");
		}

		@Override
		protected Boolean doInBackground(byte[]... jpegs) {
			// A null JPEG leaves the previous originBitmap in place.
			if(null!=jpegs[0]){
				originBitmap = BitmapFactory.decodeByteArray(jpegs[0], 0, jpegs[0].length);
			}
			// Uses threaShold as it currently stands: 75 before any slider drag, otherwise the
			// value from the last drag.
			resultImage = ImageUtil.toBlackWhite(originBitmap,threaShold,pictureSize.width,pictureSize.height);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			// Review mode: the capture icon, tip and frame overlay are hidden, and the retake
			// button, slider and title bar are shown.
			imgvCapture.setVisibility(View.INVISIBLE);
			btnUseSign.setVisibility(View.VISIBLE);
			layoutSkbArea.setVisibility(View.VISIBLE);
			txvCapsignTip.setVisibility(View.INVISIBLE);
			layoutTitle.setVisibility(View.VISIBLE);
			cpvSign.setVisibility(View.INVISIBLE);
			
			if(result){
				imgSign.setImageBitmap(resultImage);
				// Hiding the SurfaceView destroys its surface, so surfaceDestroyed releases the
				// camera.
				surfaceView.setVisibility(View.INVISIBLE);
				imgSign.setVisibility(View.VISIBLE);
				btnUseSign.setText("重拍");
				btnUseSign.setTextColor(0xff0073c8);
				btnUseSign.setBackgroundColor(Color.WHITE);
				txvCapsignTip.setVisibility(View.INVISIBLE);
			}else{
				Toast.makeText(CaptureSignActivity.this, "失败...", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Re-thresholds the kept originBitmap after a slider drag. The slider is only visible in
	 * review mode, by which time originBitmap and pictureSize are set.
	 */
	private class HandleRatioTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog pDialog;
		private Bitmap bitmap = null;

		public HandleRatioTask(int currentRatio) {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(CaptureSignActivity.this, null, "签名处理中...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			bitmap = ImageUtil.toBlackWhite(originBitmap,threaShold,pictureSize.width,pictureSize.height);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Replacing imgSign's image means the next accept stores this version.
			imgSign.setImageBitmap(bitmap);
			pDialog.dismiss();
			super.onPostExecute(result);
		}

	}
}
