/*
 * Fetches the app configuration behind a progress dialog, keyed by the stored KEY_APP_ID, by
 * posting to m2/getappconfig. On errCode "0" it saves the returned config under KEY_OCR_CONFIG
 * with DeviceStore.setCipherInfo. It then resumes the MSSPMainActivity flow chosen by the request
 * code. Any error code or exception becomes errMsg in a tip, and closing that tip reports E0006
 * only when the WebView has no page loaded.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.mssp.clientalg.util.StringUtil;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.protocol.GetAppConfigRequest;
import cn.org.bjca.signet.helper.protocol.GetAppConfigResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.main.CommonSigner;
import cn.org.bjca.signet.main.MSSPMainActivity;

public class GetOCRConfigTask extends AsyncTask<Void, Void, Boolean> {
	
	private Context context;
	private WebView webView;
	
	private GetAppConfigRequest request;
	private GetAppConfigResponse response;

	private ProgressDialog pDialog;

	private String errMsg;
	
	private int requestCode;
	
	@SuppressWarnings("unused")
	private GetOCRConfigTask(){
		
	}
	
	public GetOCRConfigTask(Context context,WebView webView, int requestCode){
		this.context = context;
		this.webView = webView;
		this.requestCode = requestCode;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pDialog = DialogUtils.showProcessDialog(context, "请稍候...");
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// 获得相关的参数 初始化当前的request类
		request = new GetAppConfigRequest();
		// The app ID read from DeviceStore is the only field set on the request.
		request.setAppId(DeviceStore.getCipherInfo(context, "KEY_APP_ID"));
		
		try {
			response = HTTPUtils.postRequest("m2/getappconfig", JSONUtils.Object2JSON(request), GetAppConfigResponse.class);
			
			// The check ignores case; any other errCode makes the server's errMsg the tip text.
			if (response.getErrCode().equalsIgnoreCase("0")){						
				return true;
			}
			else{
				errMsg = response.getErrMsg();
				return false;
			}	
		} catch (Exception e){
			e.printStackTrace();
			errMsg = e.getMessage();			
			return false;
		}		
	}

	@Override
	protected void onPostExecute(final Boolean result) {
				
		DialogUtils.closeProcessDialog(pDialog);
					
		if(result){						
			String ocrConfig = response.getAppConfig();
			// The config is saved before the switch, so it is already in DeviceStore when the
			// chosen MSSPMainActivity method runs.
			DeviceStore.setCipherInfo(context, "KEY_OCR_CONFIG", ocrConfig);
			
			// The context is cast to MSSPMainActivity in each case. The three self-registration
			// codes all call selfReg, and a code not listed saves the config without starting any
			// flow.
			switch(requestCode){
			case RequestCode.RESQ_FIND_BACK_USER:
				((MSSPMainActivity)context).findBackUser();		
				break;	
			case RequestCode.RESQ_FIND_BACK_SIGNET:
				((MSSPMainActivity)context).findBackUserBySignet();		
				break;			
		    case RequestCode.RESQ_SELF_REG:
		    case RequestCode.RESQ_SELF_REG_INFO:
		    case RequestCode.RESQ_SELF_REG_GET_OCR:
			((MSSPMainActivity)context).selfReg();	
			break;
		    case RequestCode.RESQ_FIND_BACK_ENTERPRISE_SIGNET:
				((MSSPMainActivity)context).findBackEnterpriseBySignet();		
			break;
		
		    case RequestCode.RESQ_FIND_BACK_ENTERPRISE:
		    	((MSSPMainActivity)context).findBackEnterprise();		
			break;
			default:
				break;		
			}															
		}								
		else{
			String title ="提示";
			String posBtnMsg = "关闭";
			View.OnClickListener posBtnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.closeTipWindow();
					
					// With no URL loaded, closing the tip ends the call with E0006; if the WebView
					// already shows a page, the tip just closes and the page stays.
					if(StringUtil.isEmpty(webView.getUrl())){
						CommonSigner msspCaller = new CommonSigner(context);
						msspCaller.msspBack("", "", "", "E0006", requestCode);
					}
				}
			};
			DialogUtils.showMsg((Activity)context, title, errMsg, posBtnMsg, posBtnListener);
		}
			
		super.onPostExecute(result);
	}

}
