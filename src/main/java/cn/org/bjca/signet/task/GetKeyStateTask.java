/*
 * Checks the key state for one msspId and then either opens the document-sign dialog or shows a
 * tip. The background step posts the token stored for that msspId to m2/getuserkeystate; errCode
 * "0" counts as success, and any other code or an exception fills errMsg. On the UI thread, a
 * PIN_LOCKED state shows the lock time and reports E0001 when cancelled. A failed request shows a
 * tip whose button hides the dialog view and finishes the activity. The context must be an
 * Activity, and an MSSPMainActivity in the locked case, because of the casts.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.protocol.GetKeyStateRequest;
import cn.org.bjca.signet.helper.protocol.GetKeyStateResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.main.CommonSigner;
import cn.org.bjca.signet.main.MSSPMainActivity;

/**
 * 查询密钥状态,未冻结时弹出签署文档对话框
 * 
 * 
 */
public class GetKeyStateTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;

	private String mSignImage;
	private String signId;

	private GetKeyStateRequest request;
	private GetKeyStateResponse response;
	
	private String errMsg;
	
	private WebView webView;
		
	private String msspId;
	
	private int requestCode;
	
	@SuppressWarnings("unused")
	private GetKeyStateTask() {

	};

	public GetKeyStateTask(Context context, String msspId, String signId, WebView webView, String signImage, int requestCode) {
		this.context = context;
		this.msspId = msspId;
		this.signId = signId;
		this.webView = webView;
		mSignImage = signImage;
		this.requestCode = requestCode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		request = new GetKeyStateRequest();		
		// The key is KEY_ACCESS_TOKEN followed by the msspId, so each msspId reads its own stored
		// token.
		request.setAccessToken(DeviceStore.getCipherInfo(context, "KEY_ACCESS_TOKEN" + msspId));
		
		try {
			response = HTTPUtils.postRequest("m2/getuserkeystate", JSONUtils.Object2JSON(request), GetKeyStateResponse.class);		
			
			// The comparison ignores case; any other errCode makes the server's errMsg the tip
			// text.
			if(!response.getErrCode().equalsIgnoreCase("0")){
				errMsg = response.getErrMsg();
				return false;
			}
			
			return true;
		} catch (Exception e) {
			// Any exception from building, posting or checking the request ends here, and its
			// message is shown as the tip.
			errMsg = e.getMessage();
			
			return false;
		}
	}

	@Override
	protected void onPostExecute(final Boolean result) {
	
		if(result){		
			//判断密钥是否冻结
			if(response.getState().equalsIgnoreCase("PIN_LOCKED")){
				// The lock check runs on the UI thread, so a true result can still end in a tip
				// instead of the sign dialog.
				errMsg = "密钥已冻结\n请" + AndroidUtils.showLockTime(response.getLockTime()) + "后重试";

				String title = "提示";
				String negBtnMsg = "取消";
				View.OnClickListener negListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.closeTipWindow();
						
						CommonSigner msspCaller = new CommonSigner(context);
						msspCaller.msspBack("", "", "", "E0001", requestCode);						
					}
				};
				DialogUtils.showMsg((MSSPMainActivity)context, title, errMsg, negBtnMsg, negListener);
			}
			else{
				CommonSigner msspCaller = new CommonSigner(context);
				
				msspCaller.showSignDocuDialog(msspId, signId, webView, mSignImage, requestCode);										
			}
			
		}
		else{
			String posBtnMsg = "关闭";
			View.OnClickListener posBtnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Climbs two parents from the button and casts both to LinearLayout, so the
					// tip's button must sit in a LinearLayout nested in another LinearLayout, or
					// the cast throws ClassCastException.
					final LinearLayout grandParent = (LinearLayout)
							((LinearLayout) v.getParent()).getParent();
					grandParent.setVisibility(View.INVISIBLE);
					
					((Activity)context).finish();					
				}
			};
			
			DialogUtils.showMsg((Activity)context, "提示", errMsg, posBtnMsg, posBtnListener);		
		}			
		
		super.onPostExecute(result);
	}
}
