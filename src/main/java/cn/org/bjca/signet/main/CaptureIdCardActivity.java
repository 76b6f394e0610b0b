/*
 * Runs a two-step capture in which onResume opens camera 0 and the preview starts once both the
 * camera and the surface exist. The hasSurface flag and a non-null mCamera decide whether
 * surfaceCreated or onResume starts it, because either callback may come first. Each shutter tap
 * hands a JPEG to mJpegPictureCallback, which treats the first shot as the portrait side and the
 * second as the emblem side. It stores each random file suffix in DeviceStore so later screens can
 * rebuild the names. onPause releases the camera on every pause, and any failure to open or
 * configure it finishes the activity with the permission-error result.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.bean.OCRCardInfoBean;
import cn.org.bjca.signet.helper.utils.CamParaUtil;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.view.CapIdCardView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Full-screen camera activity for the ID card: takes the front, then the back, writes both as JPEG files in
 * getFilesDir() and finishes with 308. Text recognition is a device engine that is not here, so cardInfo starts
 * empty and the confirm page lets the user type it. Cancel and back finish with 309, a camera that cannot be
 * used with 330.
 */
public class CaptureIdCardActivity extends Activity implements Callback {

	/**
	 * Static and shared with other screens: it is null until a back side has been captured, and it
	 * is then replaced by a new bean whose fields are left unset.
	 */
	public static OCRCardInfoBean cardInfo;

	private SurfaceView surfaceView;
	private TextView txvTip;
	private ImageView imgvCapture;
	private Camera mCamera;
	/**
	 * True only between surfaceCreated and surfaceDestroyed, so onResume knows whether it can
	 * start the preview itself.
	 */
	private boolean hasSurface;
	/**
	 * False until the front side is saved; it picks which branch of mJpegPictureCallback handles
	 * the next picture.
	 */
	private boolean backSide;
	/**
	 * Read once in createView and used both for the layout fractions and for the preview aspect
	 * ratio in startPreview.
	 */
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createView());
		surfaceView.getHolder().addCallback(this);
	}

	/**
	 * Children are added bottom to top, so the buttons and tip drawn after the CapIdCardView
	 * overlay stay above it and can receive taps.
	 */
	private View createView() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		FrameLayout layout = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		layout.addView(surfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.addView(new CapIdCardView(this, null), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView txvBack = new TextView(this);
		txvBack.setText("取消");
		txvBack.setTextColor(0xFFFFFFFF);
		txvBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txvBack.setGravity(Gravity.CENTER);
		txvBack.setBackgroundColor(0x99000000);
		txvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(ParamConst.BACK_CAPID_MAIN_EXIT);
				finish();
			}
		});
		// No gravity is given, so the button sits top-left; on a 1080x1920 screen it is 216 by 153
		// pixels.
		layout.addView(txvBack, new FrameLayout.LayoutParams((int) (screenWidth * 0.2), (int) (screenHeight * 0.08)));

		// Below the card frame (25%-55% of the height) come the tip and the shutter.
		txvTip = new TextView(this);
		txvTip.setText("请将身份证人像面放入框内");
		txvTip.setTextColor(0xFFFFFFFF);
		txvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		txvTip.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.08));
		// For example, 1920 * 0.57 puts the tip 1094 pixels from the top.
		tipParams.topMargin = (int) (screenHeight * 0.57);
		layout.addView(txvTip, tipParams);

		imgvCapture = new ImageView(this);
		try {
			// If the asset cannot be opened, only a stack trace is printed; the shutter view stays
			// clickable but has no image.
			imgvCapture.setImageDrawable(Drawable.createFromStream(getAssets().open("shoot_capture.png"), null));
		} catch (IOException e) {
			e.printStackTrace();
		}
		imgvCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled before takePicture so a second tap cannot start another capture while
				// one is running; only the front-side branch enables it again.
				imgvCapture.setEnabled(false);
				mCamera.takePicture(null, null, mJpegPictureCallback);
			}
		});
		// A square whose side is 20% of the width, placed at 72% of the height: 216 px at x 1080
		// and 1382 px down on a 1920 px screen.
		FrameLayout.LayoutParams capParams = new FrameLayout.LayoutParams((int) (screenWidth * 0.2), (int) (screenWidth * 0.2), Gravity.CENTER_HORIZONTAL);
		capParams.topMargin = (int) (screenHeight * 0.72);
		layout.addView(imgvCapture, capParams);
		return layout;
	}

	private PictureCallback mJpegPictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// A UUID without hyphens gives 32 hex characters, used both as the file-name suffix
			// and as the stored value that locates the file.
			String random = UUID.randomUUID().toString().replace("-", "");
			if (!backSide) {
				DeviceStore.setPlainInfo(CaptureIdCardActivity.this, "TMP_POSPIC_RANDOM", random);
				writeFile("ID_CARD_PIC_POSITIVE" + random + ".jpg", data);
				// Without the engine no portrait is cut out: the head photo is the front side as taken.
				DeviceStore.setPlainInfo(CaptureIdCardActivity.this, "TMP_HEAD_RANDOM", random);
				// The whole front JPEG is also stored Base64-encoded, in addition to the file.
				DeviceStore.setPlainInfo(CaptureIdCardActivity.this, "KEY_IDCARD_HEAD_CODE", StringUtils.base64Encode(data));
				backSide = true;
				txvTip.setText("请将身份证国徽面放入框内");
				imgvCapture.setEnabled(true);
				// takePicture leaves the preview stopped, so it must be restarted before the back
				// side can be framed.
				camera.startPreview();
			} else {
				DeviceStore.setPlainInfo(CaptureIdCardActivity.this, "TMP_NEGPIC_RANDOM", random);
				writeFile("ID_CARD_PIC_NEGTIVE" + random + ".jpg", data);
				// The period info is cleared, since no recognition fills it.
				DeviceStore.setPlainInfo(CaptureIdCardActivity.this, "KEY_USER_PERIOD_INFO", "");
				cardInfo = new OCRCardInfoBean();
				setResult(ParamConst.BACK_CAPID_MAIN);
				finish();
			}
		}
	};

	/**
	 * Writes into the app's private files directory; an IOException is only printed, so callers
	 * are not told when the write fails.
	 */
	private void writeFile(String name, byte[] data) {
		try {
			FileOutputStream out = openFileOutput(name, MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a non-null mCamera and a live surface. Any exception, including a failed size lookup,
	 * ends the activity with the permission-error result.
	 */
	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			// A rotation of 90 degrees shows the landscape sensor image upright in this portrait
			// layout.
			mCamera.setDisplayOrientation(90);
			// The camera is turned by 90 degrees, so its sizes are compared with height/width of the screen.
			float rate = (float) screenHeight / screenWidth;
			Camera.Parameters params = mCamera.getParameters();
			params.setPictureFormat(ImageFormat.JPEG);
			Camera.Size pictureSize = CamParaUtil.getInstance().getPropSize(params.getSupportedPictureSizes(), rate, -1, 1600);
			params.setPictureSize(pictureSize.width, pictureSize.height);
			Camera.Size previewSize = CamParaUtil.getInstance().getPropSize(params.getSupportedPreviewSizes(), rate);
			params.setPreviewSize(previewSize.width, previewSize.height);
			mCamera.setParameters(params);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			setResult(ParamConst.BACK_CAPID_MAIN_PERMISSION_ERR);
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the camera is not open yet, onResume starts the preview once it is.
		hasSurface = true;
		if (mCamera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; the camera itself is released in onPause.
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The camera is reopened on every resume because onPause releases it.
			mCamera = Camera.open(0);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(ParamConst.BACK_CAPID_MAIN_PERMISSION_ERR);
			finish();
			return;
		}
		if (hasSurface) {
			startPreview(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The field is set to null so a later surfaceCreated does not use a released camera.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the activity the same way the cancel button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(ParamConst.BACK_CAPID_MAIN_EXIT);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
