/*
 * Builds the SDK's popups: a two-button select message, a one-button tip, a confirm window that
 * starts a signing task, a progress spinner, and the fingerprint dialog's title, tip and image.
 * The select, tip and confirm windows each live in one static slot. A getter creates the
 * PopupWindow when the slot is empty and otherwise reuses it, and the matching close method
 * dismisses it and clears the slot so the next show builds a new one. Each of the three windows
 * registers a dismiss listener that restores the activity window's alpha to 1 through
 * setBackgroundAlpha.
 */
package cn.org.bjca.signet.helper.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.ocr.core.LiveActivity;
import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.main.CommonSigner;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.task.SignAddDataJobForM2Task;
import cn.org.bjca.signet.task.SignDataForM2Task;
import cn.org.bjca.signet.task.SignDataTask;
import cn.org.bjca.signet.view.FingerCheckDialog;

import java.io.IOException;
import java.io.InputStream;

public class DialogUtils {
	/**
	 * Holds the window of the seven-argument showMsg; only closeSelectWindow clears it.
	 */
	private static PopupWindow selectWindow = null;
	/**
	 * Holds the window of the five-argument showMsg; only closeTipWindow clears it.
	 */
	private static PopupWindow tipWindow = null;
	/**
	 * Holds the window of showConfirmDlg; closeConfirmWindow clears it.
	 */
	private static PopupWindow confirmWindow = null;

	/**
	 * Creates a window only when the slot is empty. While the slot holds one, the layout passed in
	 * is ignored and the window keeps its first content view.
	 */
	private static PopupWindow getSelectWindow(View selectWinLayout) {
		if (selectWindow == null) {
			selectWindow = new PopupWindow(selectWinLayout,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		}
		return selectWindow;
	}

	/**
	 * Does nothing when the slot is empty. Otherwise it dismisses the window, which runs its
	 * dismiss listener if it is showing, and empties the slot.
	 */
	public static void closeSelectWindow() {
		if (selectWindow != null) {
			selectWindow.dismiss();
			selectWindow = null;
		}
	}

	private static PopupWindow getTipWindow(View tipWindowLayout) {
		if (tipWindow == null) {
			tipWindow = new PopupWindow(tipWindowLayout,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		}
		return tipWindow;
	}

	/**
	 * Expects the tip slot to hold a window, as it does after the five-argument showMsg has run.
	 */
	public static void closeTipWindow() {
		tipWindow.dismiss();
		tipWindow = null;
	}

	public static PopupWindow getConfirmWindow(View confirmWinLayout) {
		// A window the back key dismissed is left in the slot; it is replaced, not shown again.
		if (confirmWindow == null || !confirmWindow.isShowing()) {
			confirmWindow = new PopupWindow(confirmWinLayout,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		}
		return confirmWindow;
	}

	public static void closeConfirmWindow() {
		if (confirmWindow != null) {
			confirmWindow.dismiss();
			confirmWindow = null;
		}
	}

	/**
	 * Only fills the builder; showing the dialog is left to the caller.
	 */
	public static void showFingerCheckDlg(Context ctxt,
			FingerCheckDialog.Builder builder) {

		builder.setTitle("验证指纹");
		builder.setTip("使用指纹来验证身份");

		AssetManager am = ctxt.getAssets();
		InputStream is_finger_dialog = null;
		// A failed open is ignored, and the stream stays null when it reaches createFromStream.
		try {
			is_finger_dialog = am.open("1-42.png");
		} catch (Exception e) {
		}
		Drawable finger_dialog = Drawable.createFromStream(is_finger_dialog, "");
		builder.setFingerDrawable(finger_dialog);
	}

	/**
	 * Works like showFingerCheckDlg, but with the failure title and tip and the asset 1-422.png.
	 */
	public static void showFingerCheckFailDlg(Context ctxt,
			FingerCheckDialog.Builder builder) {

		builder.setTitle("验证失败");
		builder.setTip("验证失败,请重试");

		AssetManager am = ctxt.getAssets();
		InputStream is_finger_dialog = null;
		try {
			is_finger_dialog = am.open("1-422.png");
		} catch (Exception e) {
		}
		Drawable finger_dialog = Drawable.createFromStream(is_finger_dialog, "");
		builder.setFingerDrawable(finger_dialog);
	}

	/**
	 * The context is cast, so it must be an Activity. If that activity is finishing, nothing is
	 * shown and null is returned; otherwise the caller gets a showing, cancelable spinner.
	 */
	public static ProgressDialog showProcessDialog(Context context, String msg) {
		ProgressDialog pDialog = null;

		if (((Activity) context).isFinishing()) {

		} else {
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(msg);
			pDialog.setCancelable(true);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}
		return pDialog;
	}

	/**
	 * Accepts null or an already dismissed dialog. Any exception from dismiss is swallowed, such
	 * as the IllegalArgumentException raised once the owning window is gone.
	 */
	public static void closeProcessDialog(ProgressDialog progressDialog) {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (final IllegalArgumentException e) {
			// Handle or log or ignore
		} catch (final Exception e) {
			// Handle or log or ignore
		} finally {
		}
	}

	/**
	 * Shows the select window with a title, a message and two buttons wired to the caller's
	 * listeners, plus a close text that cancels the flow. When the activity is finishing, only the
	 * layout is built.
	 */
	public static void showMsg(Activity activity, String title, String msg,
			String posBtnMsg, OnClickListener posListener, String negBtnMsg,
			OnClickListener negListener) {
		// The arguments are copied into finals so the anonymous listeners below can capture them.
		final Activity mActivity = activity;
		final String mTitle = title;
		final String mMsg = msg;
		final String mPosBtnMsg = posBtnMsg;
		final String mNegBtnMsg = negBtnMsg;
		final OnClickListener mPosListener = posListener;
		final OnClickListener mNegListener = negListener;

		final View selectWinLayout = LayoutUtils
				.getSelectWindowLayout(mActivity);
		if (!mActivity.isFinishing()) {
			selectWindow = getSelectWindow(selectWinLayout);

			selectWindow.setTouchable(true);
			// With focus off, the back key goes to the activity instead of closing the window, and
			// taps outside it do not dismiss it.
			selectWindow.setFocusable(false);
			selectWindow.setOutsideTouchable(false);

			// Touches outside the layout's bounds return true and are consumed; for example, a tap
			// at y = -5, or one past the layout width, is swallowed. Touches inside go on to the
			// window's views.
			selectWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getY() < 0
							|| event.getY() > selectWinLayout.getHeight()
							|| event.getX() < 0
							|| event.getX() > selectWinLayout.getWidth())
						return true;
					else
						return false;
				}
			});
			// However the window is dismissed, the activity's alpha returns to 1, and posting to
			// the UI thread keeps that window update there.
			selectWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setBackgroundAlpha(mActivity, 1f);
						}
					});
				}
			});

			AssetManager am = mActivity.getAssets();
			InputStream is_details_back = null;
			try {
				is_details_back = am.open("button_details_gohome.png");
			} catch (IOException e) {
			}
			Drawable.createFromStream(null, null);
			selectWindow.setBackgroundDrawable(null);
			selectWindow.showAtLocation(selectWinLayout, Gravity.CENTER, 0, 0);
			selectWindow.showAsDropDown(selectWinLayout);

			TextView txvMessage = (TextView) selectWinLayout
					.findViewById(ParamConst.selectWin_id_txv_msg);
			txvMessage.setText(mMsg);

			TextView txvTitle = (TextView) selectWinLayout
					.findViewById(ParamConst.selectWin_id_txv_title);
			txvTitle.setText(mTitle);

			TextView txvClose = (TextView) selectWinLayout
					.findViewById(ParamConst.selectWin_id_txv_close);
			// Close dismisses the window, clears the NO_CERT flag, then cancels through the host
			// activity's own method. An activity of neither type gets only the dismiss and the
			// flag reset.
			txvClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeSelectWindow();
					// The comparison ignores case, so a stored "no_cert" is cleared as well.
					if (DeviceStore
							.getPlainInfo(mActivity, "KEY_NO_CERT_FLAG")
							.equalsIgnoreCase("NO_CERT")) {
						DeviceStore.setPlainInfo(mActivity,
								"KEY_NO_CERT_FLAG", "");
					}

					if (mActivity instanceof MSSPMainActivity) {
						((MSSPMainActivity) mActivity).userCancel(); // 取消
					}

					if (mActivity instanceof LiveActivity) {
						((LiveActivity) mActivity).liveUserCancel(); // 取消
					}
				}
			});

			Button btnPos = (Button) selectWinLayout
					.findViewById(ParamConst.selectWin_id_btn_pos);
			btnPos.setText(mPosBtnMsg);
			// Neither button closes the window by itself, so the caller's listeners must call
			// closeSelectWindow.
			btnPos.setOnClickListener(mPosListener);

			Button btnNeg = (Button) selectWinLayout
					.findViewById(ParamConst.selectWin_id_btn_neg);
			btnNeg.setText(mNegBtnMsg);
			btnNeg.setOnClickListener(mNegListener);
		}
	}

	/**
	 * Sets up the one-button tip the same way as the select window, but keeps it in the tip slot.
	 */
	public static void showMsg(Activity activity, String title, String msg,
			String posBtnMsg, OnClickListener posListener) {
		final Activity mActivity = activity;
		final String mTitle = title;
		final String mMsg = msg;
		final String mPosBtnMsg = posBtnMsg;
		final OnClickListener mPosListener = posListener;

		final View tipWinLayout = LayoutUtils.getTipWindowLayout(mActivity);
		if (!mActivity.isFinishing()) {
			tipWindow = getTipWindow(tipWinLayout);

			tipWindow.setTouchable(true);
			tipWindow.setFocusable(false);
			tipWindow.setOutsideTouchable(false);

			tipWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getY() < 0
							|| event.getY() > tipWinLayout.getHeight()
							|| event.getX() < 0
							|| event.getX() > tipWinLayout.getWidth())
						return true;
					else
						return false;
				}
			});

			tipWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setBackgroundAlpha(mActivity, 1f);
						}
					});
				}
			});
			AssetManager am = mActivity.getAssets();
			InputStream is_details_back = null;
			try {
				is_details_back = am.open("button_details_gohome.png");
			} catch (IOException e) {
			}
			Drawable.createFromStream(null, null);
			tipWindow.setBackgroundDrawable(null);
			tipWindow.showAtLocation(tipWinLayout, Gravity.CENTER, 0, 0);
			tipWindow.showAsDropDown(tipWinLayout);

			final TextView txvTitle = (TextView) tipWinLayout
					.findViewById(ParamConst.tipWin_id_txv_title);
			txvTitle.setText(mTitle);

			final TextView txvMessage = (TextView) tipWinLayout
					.findViewById(ParamConst.tipWin_id_txv_msg);
			txvMessage.setText(mMsg);

			final TextView txvClose = (TextView) tipWinLayout
					.findViewById(ParamConst.tipWin_id_txv_close);
			txvClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shown by another activity (scanner, capture), closing acts as its button.
					if (!(mActivity instanceof MSSPMainActivity)) {
						mPosListener.onClick(v);
						return;
					}
					// In the main activity, close empties the tip slot, clears the NO_CERT flag
					// and cancels the request.
					closeTipWindow();
					if (DeviceStore
							.getPlainInfo(mActivity, "KEY_NO_CERT_FLAG")
							.equalsIgnoreCase("NO_CERT")) {
						DeviceStore.setPlainInfo(mActivity,
								"KEY_NO_CERT_FLAG", "");
					}

					((MSSPMainActivity)mActivity).userCancel();
				}
			});

			final Button btnConfirm = (Button) tipWinLayout
					.findViewById(ParamConst.tipWin_id_btn_pos);
			btnConfirm.setText(mPosBtnMsg);
			// The confirm button runs only the caller's listener, which has to call closeTipWindow
			// itself.
			btnConfirm.setOnClickListener(mPosListener);
		}
	}

	/**
	 * Shows the confirm window for a signing request and, on confirm, starts the task that matches
	 * the request code. Close and cancel both report E0006 through CommonSigner.msspBack. Only the
	 * bean for the matching branch is read, so the other two may be null.
	 */
	public static void showConfirmDlg(String msspID,View view, Activity activity,
			UserGetSignDataResponse signDataBean, String token,
			int intentRequestCode, String groupId,
			UserSignInitResponse signInitBean,
			AddSignDataJobResponse signAddDataBean) {

		final String mMsspID = msspID;
		final View mView = view;
		final UserGetSignDataResponse mSignDataBean = signDataBean;
		final String mToken = token;
		final int mIntentRequestCode = intentRequestCode;
		final UserSignInitResponse mSignInitBean = signInitBean;
		final AddSignDataJobResponse mSignAddDataBean = signAddDataBean;
		final String signDataGroupId = groupId;
		final Activity mActivity = activity;
		final View conWinLayout = LayoutUtils
				.getConfirmWindowLayout(mActivity);
		confirmWindow = getConfirmWindow(conWinLayout);

		confirmWindow.setTouchable(true);
		// Unlike the other two windows, this one takes focus, so the back key dismisses it.
		confirmWindow.setFocusable(true);
		confirmWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getY() < 0
						|| event.getY() > conWinLayout.getHeight()
						|| event.getX() < 0
						|| event.getX() > conWinLayout.getWidth())
					return true;
				else
					return false;
			}
		});

		confirmWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBackgroundAlpha(mActivity, 1f);
					}
				});
			}
		});
		AssetManager am = mActivity.getAssets();
		InputStream is_details_back = null;
		try {
			is_details_back = am.open("button_details_gohome.png");
		} catch (IOException e) {
		}
		final Drawable title_icon = Drawable.createFromStream(null, null);
		confirmWindow.setBackgroundDrawable(title_icon);
		confirmWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		confirmWindow.showAsDropDown(view);

		final TextView txvMessage = (TextView) conWinLayout
				.findViewById(ParamConst.conWin_id_message);

		String memo;
		// As the confirm button below: these six codes read the memo from signInitBean, 1036 and
		// 1050 from signAddDataBean, any other code from signDataBean.
		if (RequestCode.RESQ_SIGN_DOCU == intentRequestCode
				|| RequestCode.RESQ_LOGIN == intentRequestCode
				|| RequestCode.RESQ_SIGN == intentRequestCode
				|| RequestCode.RESQ_SIGN_GROUP == intentRequestCode
				|| RequestCode.RESQ_QR_LOGIN == intentRequestCode
				|| RequestCode.RESQ_QR_SIGN == intentRequestCode) {
			memo = mSignInitBean.getMemo();
		} else if (RequestCode.RESQ_ADD_SIGN == intentRequestCode || RequestCode.RESQ_REQ_OFFLINE_CERT == intentRequestCode) {
			memo = mSignAddDataBean.getMemo();
		} else {
			memo = mSignDataBean.getMemo();
		}

		// When StringUtils.isEmpty reports the memo empty, it becomes "", so the text is the fixed
		// prompt with nothing after the newline.
		if (StringUtils.isEmpty(memo)) {
			memo = "";
		}

		txvMessage.setText("请确认为本人操作\n" + memo);

		final TextView txvClose = (TextView) conWinLayout
				.findViewById(ParamConst.conWin_id_close);
		// Close and cancel send the same code E0006; close calls msspBack directly, while cancel
		// posts the call to the UI thread.
		txvClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeConfirmWindow();

				new CommonSigner(mActivity).msspBack("", "", "",
						"E0006", mIntentRequestCode);
			}
		});

		final Button btnConfirm = (Button) conWinLayout
				.findViewById(ParamConst.conWin_id_btn_confirm);
		// The PIN is read from the cipher store when the window is built, not when confirm is
		// pressed. The key is KEY_LOGIN_RANDOM followed directly by the ID, so ID x12 reads
		// KEY_LOGIN_RANDOMx12.
		final String pin = DeviceStore.getCipherInfo(mActivity,
				"KEY_LOGIN_RANDOM" + mMsspID);

		
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window closes before any task starts. Every branch casts the view to
				// WebView, so the view passed in must be one.
				closeConfirmWindow();

				// Same six codes as the memo choice; 1036 and 1050 use the add-data task, every
				// other code the plain sign task, which needs signDataBean.
				if ((RequestCode.RESQ_SIGN_DOCU == mIntentRequestCode)
						|| (RequestCode.RESQ_LOGIN == mIntentRequestCode)
						|| (RequestCode.RESQ_SIGN == mIntentRequestCode)
						|| (RequestCode.RESQ_SIGN_GROUP == mIntentRequestCode)
						|| (RequestCode.RESQ_QR_LOGIN == mIntentRequestCode)
						|| (RequestCode.RESQ_QR_SIGN == mIntentRequestCode)) {
					SignDataForM2Task signDataForM2Task = new SignDataForM2Task(
							mActivity, pin,mMsspID, mToken, mSignInitBean,
							(WebView) mView, mIntentRequestCode, signDataGroupId);
					signDataForM2Task.execute((Void) null);
				} else if (RequestCode.RESQ_ADD_SIGN == mIntentRequestCode || RequestCode.RESQ_REQ_OFFLINE_CERT == mIntentRequestCode) {
					SignAddDataJobForM2Task signAddDataForM2Task = new SignAddDataJobForM2Task(
							mActivity, pin, mMsspID, mToken, mSignAddDataBean,
							(WebView) mView, mIntentRequestCode, signDataGroupId);
					signAddDataForM2Task.execute((Void) null);
				} else {
					SignDataTask signDataTask = new SignDataTask(mMsspID, (WebView)mView,mActivity, mSignDataBean, mToken,
							mIntentRequestCode, pin);
					signDataTask.execute((Void) null);
				}
			}
		});
		
		final Button btnCancel = (Button) conWinLayout
				.findViewById(ParamConst.conWin_id_btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				closeConfirmWindow();

				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						new CommonSigner(mActivity).msspBack("", "", "",
								"E0006", mIntentRequestCode);
					}
				});
			}
			
		});

	}

	/**
	 * Alpha 1 is fully opaque, and in this code the dismiss listeners only ever pass 1. The change
	 * to the attributes takes effect when they are written back with setAttributes.
	 */
	static void setBackgroundAlpha(Activity activity, float bgAlpha) {
		LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}
}
