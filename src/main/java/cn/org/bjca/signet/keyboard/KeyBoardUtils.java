/*
 * Shows a six-digit PIN keypad in a PopupWindow over a dimmed activity and sends the entered
 * digits on to a signing or verification task. Each keypad keeps its typed digits in a local
 * buffer, shows one "*" per digit in six disabled boxes, and fires once the sixth digit arrives.
 * The task is then started from a Handler 100 ms later, after the popup is dismissed. The static
 * inputFinish flag is shared with ForgetPwdClickListener: showing a keypad resets it to false, and
 * finishing or leaving through the certificate path sets it to true. KeyBoardConsts.initMap must
 * run before the layout's key labels are read from numBoardMap. The remaining static helpers dim
 * the window and build plain key views.
 */
package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;
import cn.org.bjca.signet.task.OfflineSignTask;
import cn.org.bjca.signet.task.PinVerifyTask;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

public class KeyBoardUtils {

    /**
     * Shared by both keypads and ForgetPwdClickListener; only one value exists, so showing a
     * second keypad resets it for the first.
     */
    public static boolean inputFinish = false;

	/**
	 * Offline-signing keypad: all parameters except context are passed unchanged to
	 * OfflineSignTask together with the six-digit PIN. Cancelling reports E0006 with
	 * RESQ_REQ_OFFLINE_SINGLESIGN.
	 */
	public static void showOfflineSignNumKeyBoard(final Activity context, final String msspID, final String algoPolicy, final String hashPolicy, final String signType, final String dataType, final String text) {

		AssetManager assetManager = context.getAssets();
		// When the activity is finishing, nothing is built or shown and inputFinish keeps its
		// previous value.
		if (!context.isFinishing()) {
			inputFinish = false;
			InputStream ims = null;
			try {
				// A failure to open the asset is ignored, which leaves ims null; the close below
				// checks for that.
				ims = assetManager.open("custom_img.jpg");
			} catch (IOException e) {
			}

			Drawable title_icon = Drawable.createFromStream(ims, null);
			try {
				if (ims != null) ims.close();
			} catch (IOException e) {
			}

			// Must come before the numBoardMap lookups below, which call charValue on the result
			// and would fail on a missing key.
			KeyBoardConsts.initMap();
			//获取自定义数字输入键盘
			View keyBoardLayoutView = KeyBoardLayoutUtils.getNumLayout(context);

			View btnClose = keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_pwd);
			// INVISIBLE rather than GONE, so the button still takes its space in the layout.
			btnClose.setVisibility(View.INVISIBLE);

			// The last argument makes the popup focusable at creation; the setters below repeat
			// that.
			final PopupWindow popupWindow = new PopupWindow(keyBoardLayoutView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			    @Override
			    public boolean onTouch(View v, MotionEvent event) {

			        // Returning true consumes the event, so touches above the popup's top edge
			        // (negative y, e.g. -20) stop here, while touches inside (e.g. y = 40) go on
			        // to the keys.
			        return event.getY() < 0;
			    }
			});

			popupWindow.setBackgroundDrawable(title_icon);
			popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			popupWindow.showAsDropDown(context.getWindow().getDecorView());

			// Dims the whole activity window to 70% opacity while the keypad is up.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setBackgroundAlpha(context,0.7f);
				}
			});

			LinearLayout backArea = (LinearLayout) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_area_back);
			backArea.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The popup is dismissed, so its dismiss listener runs before the cancel
					// result E0006 is sent.
					popupWindow.dismiss();
					CommonSigner commonSigner = new CommonSigner(context);
					commonSigner.msspBack("", "", "", "E0006", RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN);
				}
			});

			Button btnBack = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_back);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					CommonSigner commonSigner = new CommonSigner(context);
					commonSigner.msspBack("", "", "", "E0006", RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN);
				}
			});

			// Holds the plain digits; the boxes only ever show "*", and every key handler below
			// shares this one buffer.
			final StringBuffer inputBuffer = new StringBuffer();
			//初始化pin码输入框
			final EditText[] inputEdits = new EditText[6];
			for (int i = 0; i < 6; i++) {
				// The six PIN boxes use consecutive ids starting at kb_id_edt_first; they are
				// disabled so only the custom keys can fill them.
				inputEdits[i] = (EditText) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_edt_first + i);
				inputEdits[i].setEnabled(false);
			}
			//数字
			final Button[] numBtn = new Button[10];
			for (int i = 0; i < 10; i++) {
				// Digit keys use consecutive ids starting at kb_id_zeroth_btn; their labels come
				// from numBoardMap, which initMap must have filled first.
				numBtn[i] = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_zeroth_btn + i);
				numBtn[i].setText(String.valueOf(KeyBoardConsts.numBoardMap.get(KeyBoardConsts.kb_id_zeroth_btn + i).charValue()));
				numBtn[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Once six digits are in, further taps (before the popup closes) are ignored,
						// so the buffer never grows beyond six.
						if(inputBuffer.length() < 6){
							// Example: with 2 digits typed, box index 2 gets "*", and the append
							// below makes the length 3.
							inputEdits[inputBuffer.length()].setText("*");
						} else {
							return;
						}

						// The digit comes from numBoardMap by the tapped view's id, the same map
						// that supplied the key's label.
						inputBuffer.append(KeyBoardConsts.numBoardMap.get(v.getId()).charValue());

						// Exactly six triggers the sign task once; later taps return above, so the
						// task is not started twice.
						if(inputBuffer.length() == 6){
							inputFinish = true;
							// The Handler is created in the click callback, so the runnable runs
							// on that thread's looper 100 ms later, after the sixth box has been
							// marked.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									popupWindow.dismiss();

									//离线签名
									// The buffer is read only now, after the delay, so it holds exactly the six characters
									// appended before this was posted.
									OfflineSignTask task = new OfflineSignTask(context, msspID, algoPolicy, hashPolicy, signType, dataType, text, inputBuffer.toString());
									task.execute((Void) null);

								}
							},100);
						}

					}
				});
			}

			//删除一个
			LinearLayout delArea = (LinearLayout) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_area_del);
			// Deletes the last digit; does nothing when the buffer is empty. Example: length 4
			// clears box index 3 and leaves length 3.
			delArea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(inputBuffer.length() != 0){
						inputEdits[inputBuffer.length() - 1].setText("");
						inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
					}
				}
			});
			Button btnDelete = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_del);
			// Same deletion as the delete area, bound to the separate delete button.
			btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(inputBuffer.length() != 0){
						inputEdits[inputBuffer.length() - 1].setText("");
						inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
					}
				}
			});

			Button btnPwdBackButton = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_pwd);
			btnPwdBackButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marked finished before the dialog opens, although the keypad popup itself
					// stays up here.
					inputFinish = true;
					// Tells the user to apply again for an offline certificate; confirming removes the
					// local one and reports E0001 with request code 1051.
					DialogUtils.showMsg(context, "提示", "请重新申请离线证书", "确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							DeviceStore.removeOfflineCert(msspID, context);
							DialogUtils.closeTipWindow();
							new CommonSigner(context).msspBack("", "", "", "E0001", RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN);
						}
					});
				}
			});

			// Registered last, so it covers every dismiss path above, including the 100 ms
			// completion and both back actions.
			popupWindow.setOnDismissListener(new DismissListener(context,context));
		}
	}

	/**
	 * Online keypad for several flows, chosen by function. view must be a WebView for the sign
	 * tasks and ForgetPwdClickListener. result is used only for "checkPin", signDataBean only for
	 * "userSignData", and signInitBean or signAddDataBean only for "userSignDataFinish".
	 * Cancelling reports E0006 with the caller's intentRequestCode.
	 */
	public static void showNumKeyBoard(final FingerprintManager.AuthenticationResult result, final String msspID, final View view, final Activity activity, final UserGetSignDataResponse signDataBean, final String token
			, final int intentRequestCode, final String function, final String signDataGroupId, final UserSignInitResponse signInitBean, final AddSignDataJobResponse signAddDataBean) {

		AssetManager assetManager = activity.getAssets();
		if (!activity.isFinishing()) {
			inputFinish = false;
			InputStream ims = null;
			try {
				ims = assetManager.open("custom_img.jpg");
			} catch (IOException e) {
			}

			Drawable title_icon = Drawable.createFromStream(ims, null);
			try {
				if (ims != null) ims.close();
			} catch (IOException e) {
			}

			KeyBoardConsts.initMap();
			//获取自定义数字输入键盘
			View keyBoardLayoutView = KeyBoardLayoutUtils.getNumLayout(activity);

			final PopupWindow popupWindow = new PopupWindow(keyBoardLayoutView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);

			popupWindow.setBackgroundDrawable(title_icon);

			// Unlike the offline keypad, outside touches are enabled here, but touches above the
			// top edge are still consumed by the interceptor below.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return event.getY() < 0;
				}
			});

			// Anchored to the caller's view rather than the activity's decor view.
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			popupWindow.showAsDropDown(view);

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setBackgroundAlpha(activity,0.7f);
				}
			});

			LinearLayout backArea = (LinearLayout) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_area_back);
			backArea.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindow.dismiss();
					CommonSigner commonSigner = new CommonSigner(activity);
					commonSigner.msspBack("", "", "", "E0006", intentRequestCode);
				}
			});

			Button btnBack = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_back);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					CommonSigner commonSigner = new CommonSigner(activity);
					commonSigner.msspBack("", "", "", "E0006", intentRequestCode);
				}
			});

			final StringBuffer inputBuffer = new StringBuffer();
			//初始化pin码输入框
			final EditText[] inputEdits = new EditText[6];
			for (int i = 0; i < 6; i++) {
				inputEdits[i] = (EditText) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_edt_first + i);
				inputEdits[i].setEnabled(false);
			}
			//数字
			final Button[] numBtn = new Button[10];
			for (int i = 0; i < 10; i++) {
				numBtn[i] = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_zeroth_btn + i);
				numBtn[i].setText(String.valueOf(KeyBoardConsts.numBoardMap.get(KeyBoardConsts.kb_id_zeroth_btn + i).charValue()));
				numBtn[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(inputBuffer.length() < 6){
							inputEdits[inputBuffer.length()].setText("*");
						} else {
							return;
						}

						inputBuffer.append(KeyBoardConsts.numBoardMap.get(v.getId()).charValue());

						if(inputBuffer.length() == 6){
							inputFinish = true;
							new Handler().postDelayed(new Runnable() {
								@SuppressLint("NewApi")
								@Override
								public void run() {
									popupWindow.dismiss();
									// The function is matched case-insensitively, so
									// "USERSIGNDATA" also matches. The names are distinct, so at
									// most one branch runs; an unmatched name only dismisses the
									// popup and starts nothing.
									if(function.equalsIgnoreCase("userSignData")){
										KeyBoardSignDataTask task = new KeyBoardSignDataTask(msspID, (WebView)view, activity,  signDataBean,  token,  intentRequestCode, inputBuffer.toString(), function);
										task.execute((Void) null);
									}
									if(function.equalsIgnoreCase("userSignDocu")){
										KeyBoardSignDocuTask task = new KeyBoardSignDocuTask(msspID, activity, signDataGroupId, inputBuffer.toString(), (WebView) view, function);
										task.execute((Void) null);
									}
									if(function.equalsIgnoreCase("userSignDataFinish")){
										// Six request codes use the finish task with signInitBean,
										// and add-sign or offline-cert codes use the add-data task
										// with signAddDataBean. Any other code starts no task.
										if(RequestCode.RESQ_SIGN_DOCU==intentRequestCode || RequestCode.RESQ_LOGIN==intentRequestCode || RequestCode.RESQ_SIGN==intentRequestCode || RequestCode.RESQ_SIGN_GROUP==intentRequestCode || RequestCode.RESQ_QR_LOGIN==intentRequestCode ||RequestCode.RESQ_QR_SIGN==intentRequestCode){
											KeyBoardSignFinishTask task = new KeyBoardSignFinishTask(activity, inputBuffer.toString(), msspID, token, function, signInitBean, (WebView)view, intentRequestCode, signDataGroupId);
											task.execute((Void) null);
										}else if(RequestCode.RESQ_ADD_SIGN==intentRequestCode || RequestCode.RESQ_REQ_OFFLINE_CERT== intentRequestCode){
											KeyBoardSignAddDataTask task = new KeyBoardSignAddDataTask(activity, inputBuffer.toString(),msspID, token, function, signAddDataBean, (WebView)view, intentRequestCode, signDataGroupId);
											task.execute((Void) null);
										}
									}
									// The PIN is encrypted two ways: SymKeyUtil.encPin for the
									// verify task, and the fingerprint-authenticated cipher for
									// local storage.
									if(function.equalsIgnoreCase("checkPin")){

										try {

											String pinText = inputBuffer.toString();

											String encPinBack = SymKeyUtil.encPin(pinText);

											byte[] userEncryptPin = null;
											// Needs the CryptoObject that came with the
											// fingerprint result; any exception from here to the
											// task start lands in the catch below.
											Cipher tmpCipher = result.getCryptoObject().getCipher();
											// If encryption fails, nothing is stored: the failure
											// goes to the catch below.
											userEncryptPin = tmpCipher.doFinal(pinText.getBytes());

											// The ciphertext is stored Base64-encoded under a key
											// ending in msspID, e.g. msspID "U1" gives
											// "KEY_FINGER_ENC_RESULTU1", so each user has a
											// separate entry.
											String  encryptvalue = StringUtils.base64Encode(userEncryptPin);

											DeviceStore.setCipherInfo(activity,
                                                    "KEY_FINGER_ENC_RESULT" + msspID, encryptvalue);

											// Started only after the encrypted PIN has been
											// stored.
											PinVerifyTask task = new PinVerifyTask(activity, encPinBack, msspID);
											task.execute((Void) null);

										}catch (Exception e){
											e.printStackTrace();
											// The error dialog's close button also reports E0006
											// with the caller's request code, the same as
											// cancelling the keypad.
											View.OnClickListener posBtnListener = new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													DialogUtils.closeTipWindow();
													CommonSigner commonSigner = new CommonSigner(activity);
													commonSigner.msspBack("", "", "","E0006",intentRequestCode);
												}
											};

											// Shows the exception's own message as the dialog
											// text.
											DialogUtils.showMsg(activity,"提示",e.getMessage(),"关闭", posBtnListener);

										}
									}
								}
							},100);
						}

					}
				});
			}

			//删除一个
			LinearLayout delArea = (LinearLayout) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_area_del);
			delArea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(inputBuffer.length() != 0){
						inputEdits[inputBuffer.length() - 1].setText("");
						inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
					}
				}
			});
			Button btnDelete = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_del);
			btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(inputBuffer.length() != 0){
						inputEdits[inputBuffer.length() - 1].setText("");
						inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
					}
				}
			});

			Button btnPwdBackButton = (Button) keyBoardLayoutView.findViewById(KeyBoardConsts.kb_id_btn_pwd);
			// Asks for confirmation before the local certificate is deleted; only the "是" choice
			// passes the popup, msspID and view on to ForgetPwdClickListener.
			btnPwdBackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showMsg(activity, "提示", "本操作将删除本地证书\n\n确认继续?", "是",
							new ForgetPwdClickListener(activity, popupWindow, msspID, view),
							"否", new CloseSelectClickListener());
				}
			});

			// Unlike the offline keypad, the listener gets the request code, matching what the
			// cancel handlers report.
			popupWindow.setOnDismissListener(new DismissListener(activity,intentRequestCode));
		}
	}

	/**
	 * Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque); the changed
	 * params take effect only when written back with setAttributes.
	 */
	public static void setBackgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Horizontal row container with a white background and centred children; its size is left to
	 * the caller's layout params.
	 */
	public static LinearLayout getKeyArea(Context context){
		LinearLayout keyLayout = new LinearLayout(context);

		keyLayout.setBackgroundColor(Color.WHITE);
		keyLayout.setGravity(Gravity.CENTER);
		keyLayout.setOrientation(LinearLayout.HORIZONTAL);
		return keyLayout;
	}

	/**
	 * A TextView used only for its background colour; it has no text or size, so the caller's
	 * layout params give it its extent.
	 */
	public static TextView getBlueLine(Context context){
		TextView txvLine = new TextView(context);

		txvLine.setBackgroundColor(0xFF0073C8);
		return txvLine;
	}

	/**
	 * The id is set here so that findViewById with KeyBoardConsts ids can find the key later; the
	 * text size is in sp, so it scales with the user's font setting.
	 */
	public static Button getButton(Context context, int id){
		Button button = new Button(context);
		button.setId(id);
		button.setBackgroundColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xFF0073C8);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		button.setVisibility(View.VISIBLE);
		return button;
	}

	/**
	 * Same as getButton apart from the background and text colours.
	 */
	public static Button getFirstRowButton(Context context, int id){
		Button button = new Button(context);
		button.setId(id);
		button.setBackgroundColor(0xFFF5F5F5);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xFF999999);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		button.setVisibility(View.VISIBLE);
		return button;
	}

	/**
	 * Same as getFirstRowButton apart from the background colour.
	 */
	public static Button getSecondRowButton(Context context, int id){
		Button button = new Button(context);
		button.setId(id);
		button.setBackgroundColor(0xFFEAEAEA);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xFF999999);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		button.setVisibility(View.VISIBLE);
		return button;
	}
}
