/*
 * Completes signing for a whole group of sign-data entries from a sign-init response with the
 * user's PIN, in one background call to SignDataUtil.signDataFinish that returns a list of
 * results. onPreExecute shows a progress dialog, doInBackground fills response or mErrMsg, and
 * onPostExecute reads them after the work finishes. Success either shows a toast or returns the
 * list with the group ID through CommonSigner.signDataBackForM2. Failure offers a retry, which
 * reopens the confirm dialog or the keyboard with the same init bean, or a return with code E0001.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;

import java.util.List;

/**
 * 
 * 签名结束类
 *
 */
public class KeyBoardSignFinishTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Set only when signDataFinish returns normally, and passed whole to signDataBackForM2.
	 */
	private List<SignDataInfos> response;

	private String mToken = null;

	private String mUserPin;

	private String mErrMsg;

	private Activity activity = null;

	private WebView contentWebView;

	private ProgressDialog mProgressDialog;

	/**
	 * Supplies the entries, data type, algorithm policy and sign type for signing, and is handed
	 * back unchanged on retry.
	 */
	private UserSignInitResponse mSignInitBean;

	private int mIntentRequestCode;

	private String msspID;

	/**
	 * Group ID: when empty, success ends in a toast instead of a reply, and it is the ID sent with
	 * E0001.
	 */
	private String signDataGroupId;

	public KeyBoardSignFinishTask() {

	}

	public KeyBoardSignFinishTask(Activity activeActivity, String srcPin,
								  String msspId, String token, String function, UserSignInitResponse signInitBean,
								  WebView webView, int ruquestCode, String signDataGroupId) {
		this.mToken = token;
		this.mSignInitBean = signInitBean;
		this.activity = activeActivity;
		this.mUserPin = srcPin;
		this.msspID = msspId;
		this.contentWebView = webView;
		this.mIntentRequestCode = ruquestCode;
		this.signDataGroupId = signDataGroupId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String onRunToast = "请稍候...";
		mProgressDialog = DialogUtils.showProcessDialog(activity, onRunToast);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean action = false;
		try {
			if (StringUtils.isEmpty(mUserPin)) {
				mErrMsg = "请输入6-12位口令";
			} else {
				// All entries in getSignDataInfos are signed by this single call with the same
				// PIN, policy and sign type.
				response = SignDataUtil.signDataFinish(mSignInitBean.getSignDataInfos(),
						msspID, mSignInitBean.getDataType(), mSignInitBean
								.getAlgoPolicy(),
						mSignInitBean.getSignType(), mUserPin, signDataGroupId, mToken);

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
			DeviceStore.setPlainInfo(activity, "KEY_NO_CERT_FLAG", "");
			DeviceStore.setPlainInfo(activity, "KEY_TMP_PIN", "");

			// For example, a null or empty group ID with a caller's request code still only shows
			// the toast, because there is no group to answer for.
			if (StringUtils.isEmpty(signDataGroupId) || mIntentRequestCode == RequestCode.RESQ_NO) {
				String onRunToast = "签名成功";
				Toast.makeText(activity, onRunToast, Toast.LENGTH_SHORT).show();
			} else {
				new CommonSigner(activity).signDataBackForM2(msspID, mIntentRequestCode, mSignInitBean.getAlgoPolicy(),
						response, mSignInitBean.getSignType(), signDataGroupId);
			}
		} else {
			String msg = mErrMsg;
			String title = "提示";
			String posBtnMsg = "重试";
			View.OnClickListener posListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The select window is closed before the next dialog opens, so the two windows
					// are not stacked.
					DialogUtils.closeSelectWindow();
					// AUTH reopens the confirm dialog with the group ID and init bean; other sign
					// types reopen the numeric keyboard under "userSignDataFinish".
					if (mSignInitBean.getSignType().equalsIgnoreCase("AUTH")) {
						DialogUtils.showConfirmDlg(msspID, contentWebView, activity,
								null, mToken, mIntentRequestCode, signDataGroupId, mSignInitBean, null);
					} else {
						KeyBoardUtils.showNumKeyBoard(null, msspID, contentWebView, activity, null, mToken,
								mIntentRequestCode, "userSignDataFinish", signDataGroupId, mSignInitBean, null);
					}
				}
			};
			String negBtnMsg = "返回";
			View.OnClickListener negListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A real caller receives E0001 with the group ID, while RESQ_NO only closes
					// the window.
					if (mIntentRequestCode != RequestCode.RESQ_NO) {
						DialogUtils.closeSelectWindow();
						new CommonSigner(activity).msspBack("", "", signDataGroupId, "E0001", mIntentRequestCode);
					} else {
						DialogUtils.closeSelectWindow();
					}
				}
			};
			DialogUtils.showMsg(activity, title, msg, posBtnMsg, posListener,
					negBtnMsg, negListener);
		}
	}

}
