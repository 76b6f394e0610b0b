/*
 * Signs a single document, identified by id, with the user's PIN in the background, using a token
 * and signature image captured when the task is built. doInBackground calls SignDataUtil.signDocu
 * and records either success or an error message. onPostExecute then either returns code "0000"
 * with the stored RSA signing certificate through CommonSigner.msspBack under RESQ_SIGN_DOCU, or
 * shows a failure dialog. The failure dialog's buttons and the window it must close depend on the
 * text of the error message.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;

/**
 * 
 * 单个文档进行单个签名
 * 
 */  
public class KeyBoardSignDocuTask extends AsyncTask<Void, Void, Boolean> {

	private String mSignResult;// 签名结果

	private String mToken = null;

	private String mUserPin;// 证书保护口令

	private String mSignImg = "";

	private String mErrMsg;// 错误提示

	private Activity activity = null;

	/**
	 * Document ID, passed to signDocu and used as the ID in every msspBack reply and on retry.
	 */
	private String id;

	private ProgressDialog mProgressDialog;
	
	private String mMsspID = "";
	
	private WebView webView;
	
	/**
	 * Used only to reopen the numeric keyboard on retry.
	 */
	private String mFunction;

	public KeyBoardSignDocuTask() {

	}

	public KeyBoardSignDocuTask(String msspID, Activity activity, String id, String pin, WebView webView, String function) {
		mMsspID = msspID;
		this.id = id;
		this.mUserPin = pin;
		this.activity = activity;
		this.webView = webView;
		this.mFunction = function;
		// The token and signature image (the one given with a 1042 request, else the stored one)
		// are read once, when the task is built. The retry path reads the token again instead.
		this.mToken = DeviceStore.getCipherInfo(activity, "KEY_ACCESS_TOKEN" + msspID);
		String image = activity.getIntent().getStringExtra("DOCU_IMAGE");
		this.mSignImg = StringUtils.isEmpty(image) ? DeviceStore.getCipherInfo(activity, "KEY_SIGN_IMAGE" + msspID) : image;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = DialogUtils.showProcessDialog(activity, "签名中...");
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean action = false;
		try {
			// An empty PIN yields false with a prompt message, and signDocu is never called.
			if (StringUtils.isEmpty(mUserPin)) {
				mErrMsg = "请输入6-12位PIN码";
			} else {
				mSignResult = SignDataUtil.signDocu(mMsspID, id, mUserPin,
						mToken, mSignImg);
				action = true;
			}

		} catch (SignetException e) {
			action = false;
			mErrMsg = e.getMessage();
		}
		return action;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		DialogUtils.closeProcessDialog(mProgressDialog);
		if (result) {
			// The certificate is read at completion time using the MSSP ID and is sent with
			// success code "0000".
			String cert = DeviceStore.getCipherInfo(activity, "RSA_SIGN_CERT" + mMsspID);
			new CommonSigner(activity).msspBack("", cert, id, "0000", RequestCode.RESQ_SIGN_DOCU);
		} else {
			String title = "提示";
			String msg = mErrMsg;
			String posBtnMsg = "重试";
			android.view.View.OnClickListener posListener = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.closeSelectWindow();
					// Passes a null response bean and the document ID, so the keyboard restarts
					// document signing under RESQ_SIGN_DOCU.
					KeyBoardUtils.showNumKeyBoard(null, mMsspID, webView, activity, null, 
							DeviceStore.getCipherInfo(activity,
									"KEY_ACCESS_TOKEN" + mMsspID),
							RequestCode.RESQ_SIGN_DOCU, mFunction, id, null, null);
				}
			};
			String negBtnMsg = "取消";
			android.view.View.OnClickListener negListener = new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes the same kind of window that showMsg opened below: the tip window for
					// the single-button form and the select window otherwise.
					if (msg.contains("请") || msg.contains("分钟")) {
						DialogUtils.closeTipWindow();
					} else {
						DialogUtils.closeSelectWindow();
					}
					// Either way the caller receives E0006 for this document ID.
					new CommonSigner(activity).msspBack("", "", id, "E0006", RequestCode.RESQ_SIGN_DOCU);
				}
			};

			// For example, the empty-PIN prompt "请输入6-12位PIN码" contains "请", so only the cancel
			// button is offered and there is no retry.
			if (msg.contains("请") || msg.contains("分钟")) {
				DialogUtils.showMsg(activity, title, msg,
						negBtnMsg, negListener);
			} else {
				DialogUtils.showMsg(activity, title, msg,
						posBtnMsg, posListener, negBtnMsg, negListener);
			}
		}
	}

}
