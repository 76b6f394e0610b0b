/*
 * Runs one signing job's preparation off the UI thread. While a progress dialog shows, it checks
 * the token and local certificate, checks the key state, and fetches the data to sign through one
 * of three server calls chosen by the request code. The chosen call fills one response field and
 * signType, and onPostExecute reads them to decide the next step. On failure it shows errMsg, and
 * confirming the tip reports E0001 through CommonSigner. On success it either starts a follow-up
 * task with the stored temporary PIN, or matches the stored app policy against the response to
 * open a PIN sign dialog or a confirm dialog.
 */
package cn.org.bjca.signet.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.GetKeyStateResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;

import java.util.List;

/**
 * 检查密钥状态、获取待签数据,并发起签名流程
 * 
 */
@SuppressLint("NewApi")
public class GainOrgDataTask extends AsyncTask<Void, Void, Boolean> {

	private Activity mActivity;
	private String mSignJobId;
	/**
	 * Only one of these three responses is filled per run, by the request-code branch in
	 * doInBackground; the other two stay null, so onPostExecute must use the same grouping to read
	 * the filled one.
	 */
	private UserGetSignDataResponse getSignDataResp;
	private UserSignInitResponse getSignInitDataResp;
	private AddSignDataJobResponse getAddSignDataJobResp;
	private ProgressDialog progressDialog;
	private String errMsg;
	private String mToken;
	/**
	 * Comes from the server response, or from mSignType for RESQ_ADD_SIGN; the no-policy branch of
	 * onPostExecute tests it for AUTH.
	 */
	private String signType;
	private String msspID;
	private int mIntentRequestCode;
	private WebView contentWebView;
	
	private GetKeyStateResponse response;
	
	private boolean noCertFlag; // special flag for No Certificate
	private List<SignDataInfos> mDataInfos;
	private String mAlgoPolicy;
	private String mDataType;
	private String mSignType;
	private String mMemo;
	/**
	 * Starts as the constructor argument but is replaced by mSignJobId for RESQ_LOGIN and
	 * RESQ_SIGN before the sign-init call.
	 */
	private String mSignDataGroupId;

	public GainOrgDataTask() {
	}

	/**
	 * signTypeadd is stored as mSignType, and the caller-supplied data list, algo policy, data
	 * type and memo are used only by the RESQ_ADD_SIGN request.
	 */
	public GainOrgDataTask(boolean noCertFlag, String msspID, Activity activity, String token, String signJobId,
			int intentRequestCode, WebView contentWebView, 
			List<SignDataInfos> dataInfos,  String AlgoPolicy,	String dataType,
			String signTypeadd, String memo, String signDataGroupId) {
		this.msspID = msspID;
		mToken = token;
		mSignJobId = signJobId;
		mIntentRequestCode = intentRequestCode;
		mActivity = activity;
		this.contentWebView = contentWebView;
		this.noCertFlag = noCertFlag;	
		
		mDataInfos = dataInfos;
		mAlgoPolicy = AlgoPolicy;
		mDataType = dataType;
		mSignType = signTypeadd;
		mMemo = memo;
		mSignDataGroupId = signDataGroupId;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog stays up for the whole background call; it is closed first thing in
		// onPostExecute on both outcomes.
		progressDialog = DialogUtils.showProcessDialog(mActivity, "请稍候...");
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// With no token or no local certificate for this msspID, it reports E0003 straight away
		// and returns false; the activity is then finishing, so DialogUtils.showMsg in
		// onPostExecute shows no tip.
		if (StringUtils.isEmpty(mToken) 
				|| !DeviceStore.localHasCert(msspID, mActivity)) {
			
			CommonSigner msspCaller = new CommonSigner(mActivity);			
			msspCaller.msspBack("", "", mSignJobId, "E0003", mIntentRequestCode);					
			
			return false;
		}
		
		try {			
			// A SignetException from this or any of the data calls below ends in the catch, whose
			// message becomes errMsg for the tip.
			response = SignDataUtil.checkKeyState(mToken);
			
			// A locked key stops the run before any sign data is fetched; the message embeds the
			// lock time from the response, formatted by AndroidUtils.showLockTime.
			if(response.getState().equalsIgnoreCase("PIN_LOCKED")){
				errMsg = "密钥已冻结\n请" + AndroidUtils.showLockTime(response.getLockTime()) + "后重试";
				return false;
			}
			else{
				// Six request codes share the sign-init path, RESQ_ADD_SIGN has its own call, and
				// every other code falls through to getSignData by job ID.
				if (RequestCode.RESQ_SIGN_DOCU == mIntentRequestCode || RequestCode.RESQ_LOGIN == mIntentRequestCode || RequestCode.RESQ_SIGN == mIntentRequestCode
						|| RequestCode.RESQ_SIGN_GROUP == mIntentRequestCode
						|| RequestCode.RESQ_QR_LOGIN ==mIntentRequestCode
						|| RequestCode.RESQ_QR_SIGN ==mIntentRequestCode){
					// 1002、1001 以签名任务ID作为签批组ID
					if (RequestCode.RESQ_LOGIN == mIntentRequestCode || RequestCode.RESQ_SIGN == mIntentRequestCode) {									
						mSignDataGroupId = mSignJobId;
					}
					
					getSignInitDataResp = SignDataUtil.getSignInitData(mToken,
							mSignDataGroupId);
					signType = getSignInitDataResp.getSignType();
				}else if(RequestCode.RESQ_ADD_SIGN == mIntentRequestCode){
					getAddSignDataJobResp = SignDataUtil.getAddSignDataJob(mAlgoPolicy, mDataType, mSignType, mMemo, mDataInfos, mToken);				
					// For an add-sign job the sign type is the caller's value, not one read back
					// from the server.
					signType = mSignType;
				}
				else{
					getSignDataResp = SignDataUtil.getSignData(mToken,
								mSignJobId);			
					signType = getSignDataResp.getSignType();
				}
				return true;
			}					
		} catch (SignetException svce) {
			errMsg = svce.getMessage();
			return false;
		}
	}

	@Override
	protected void onPostExecute(final Boolean result) {

		//关闭菊花
		DialogUtils.closeProcessDialog(progressDialog);
		
		// A false result can come from the key lock, a SignetException, or the missing
		// token/certificate case, which leaves errMsg unset.
		if(!result){			
			View.OnClickListener listener = new View.OnClickListener() {									
				@Override
				public void onClick(View v) {
					DialogUtils.closeTipWindow();	
					
					CommonSigner msspCaller = new CommonSigner(mActivity);
					// E0001 is sent with an empty job ID whatever caused the failure, and only
					// after the user presses confirm.
					msspCaller.msspBack("", "", "", "E0001", mIntentRequestCode);						
				}
			};
			DialogUtils.showMsg(mActivity, "提示", errMsg, "确认", listener);			
		}
		else{				
			// special flag for No Certificate
			if(noCertFlag || DeviceStore.getPlainInfo(mActivity, "KEY_NO_CERT_FLAG").equalsIgnoreCase("NO_CERT"))
			{
				// This is reached when noCertFlag is set or the stored KEY_NO_CERT_FLAG equals
				// NO_CERT ignoring case. The follow-up task is picked by the same request-code
				// grouping as doInBackground and receives the PIN stored under KEY_TMP_PIN.
				if (RequestCode.RESQ_SIGN_DOCU == mIntentRequestCode || RequestCode.RESQ_LOGIN == mIntentRequestCode || RequestCode.RESQ_SIGN == mIntentRequestCode
						|| RequestCode.RESQ_SIGN_GROUP == mIntentRequestCode
						|| RequestCode.RESQ_QR_LOGIN ==mIntentRequestCode
						|| RequestCode.RESQ_QR_SIGN ==mIntentRequestCode){					
					SignDataForM2Task dataForM2Task = new SignDataForM2Task(mActivity,
							DeviceStore.getCipherInfo(mActivity, "KEY_TMP_PIN"),
							msspID, mToken, 
							getSignInitDataResp, this.contentWebView, mIntentRequestCode,mSignDataGroupId);
					// The next AsyncTask is started from this task's post-execute, so its
					// background work only begins after this task has finished.
					dataForM2Task.execute((Void) null);
				}				
				//签批组
				else if(RequestCode.RESQ_ADD_SIGN == mIntentRequestCode){
					SignAddDataJobForM2Task dataForM2Task = new SignAddDataJobForM2Task(mActivity,
							DeviceStore.getCipherInfo(mActivity, "KEY_TMP_PIN"),
							msspID, mToken, 
							getAddSignDataJobResp, this.contentWebView, mIntentRequestCode,mSignDataGroupId);
					dataForM2Task.execute((Void) null);
				} 
				else					
				{
					SignDataTask signDataTask = new SignDataTask(msspID,
							this.contentWebView, mActivity, getSignDataResp, mToken, 
							mIntentRequestCode, DeviceStore.getCipherInfo(mActivity, "KEY_TMP_PIN"));
					signDataTask.execute((Void) null);												
				}								
			}else{
				//算法策略信息。				
				String tempAppPolicyJson = null;
				// The policy is read only when msspID starts with AU or APP_POLICY is stored.
				// Otherwise, or if the stored value is empty, tempAppPolicyJson stays null or
				// empty and the no-policy branch below runs.
				if (msspID.startsWith("AU") || !StringUtils.isEmpty(DeviceStore.getCipherInfo(mActivity, "APP_POLICY")))
					tempAppPolicyJson = DeviceStore.getCipherInfo(mActivity, "APP_POLICY");				
				if(!StringUtils.isEmpty(tempAppPolicyJson)){			
					AppPolicy appPolicy =  JSONUtils.JSON2Object(tempAppPolicyJson, AppPolicy.class);					
					List<CertPolicy> tempCertPolicys =  appPolicy.getCertPolicys();				
					// Becomes true once any COORDINATION policy fits the response. The loop has no
					// break, so each fitting policy is acted on in list order.
					boolean matched = false;
					// 然后开始遍历这个Policys根据证书签名方式来弹出签名页面
					for (CertPolicy policy : tempCertPolicys) {											
						//云证书
						if (policy.getCertGenType().equalsIgnoreCase("COORDINATION")) {
							// A policy fits when its algo policy is a substring of the response's
							// (contains, so a response value "AB" fits a policy "B") and its sign
							// type equals the response's, ignoring case.
							if(RequestCode.RESQ_SIGN_DOCU == mIntentRequestCode || RequestCode.RESQ_LOGIN == mIntentRequestCode || RequestCode.RESQ_SIGN == mIntentRequestCode
									|| RequestCode.RESQ_SIGN_GROUP == mIntentRequestCode
									|| RequestCode.RESQ_QR_LOGIN ==mIntentRequestCode
									|| RequestCode.RESQ_QR_SIGN ==mIntentRequestCode){
								//判断签名算法是否为当前的这个策略
								if (getSignInitDataResp.getAlgoPolicy().contains(policy.getAlgoPolicy())
										&& getSignInitDataResp.getSignType().equalsIgnoreCase(policy.getSignType())) {
									matched = true;
									//判断是否使用PIN码				
									if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {																			
										// USE_PIN opens the CommonSigner sign dialog for PIN
										// entry, and NO_PIN opens the confirm dialog instead; both
										// receive the sign-init response and the group ID.
										CommonSigner msspCaller = new CommonSigner(mActivity);
										msspCaller.showSignDialog(msspID,null, "", this.contentWebView, mToken, mIntentRequestCode,mSignDataGroupId,getSignInitDataResp,null);
									} else if (policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {										
										DialogUtils.showConfirmDlg(msspID, this.contentWebView, mActivity, null, mToken, 
												mIntentRequestCode, mSignDataGroupId, getSignInitDataResp, null);
									}			
								}
							}else if(RequestCode.RESQ_ADD_SIGN == mIntentRequestCode){
								//判断签名算法是否为当前的这个策略
								if (getAddSignDataJobResp.getAlgoPolicy().contains(policy.getAlgoPolicy())
										&& getAddSignDataJobResp.getSignType().equalsIgnoreCase(policy.getSignType())) {
									matched = true;
									if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
										CommonSigner msspCaller = new CommonSigner(mActivity);
										// For add-sign, the group ID passed on is the one returned
										// in the add-job response, not mSignDataGroupId.
										msspCaller.showSignDialog(msspID,null, "", this.contentWebView, mToken, 
												mIntentRequestCode,getAddSignDataJobResp.getSignDataGroupId(),null,getAddSignDataJobResp);
									} else if (policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {										
										DialogUtils.showConfirmDlg(msspID, this.contentWebView, mActivity, null, mToken, 
												mIntentRequestCode,getAddSignDataJobResp.getSignDataGroupId(), null,getAddSignDataJobResp );
									}
								}
							}
							else{
								//判断签名算法是否为当前的这个策略 
								if (getSignDataResp.getAlgoPolicy().contains(policy.getAlgoPolicy())
										&& getSignDataResp.getSignType().equalsIgnoreCase(policy.getSignType())) {
									matched = true;
									// 判断是否使用PIN码
									if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
										CommonSigner msspCaller = new CommonSigner(mActivity);
										// The plain sign path passes getSignDataResp with an empty
										// group ID and no init or add-job response.
										msspCaller.showSignDialog(msspID,this.getSignDataResp, "", this.contentWebView, mToken, mIntentRequestCode,"",null,null);
									} else if (policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {										
										DialogUtils.showConfirmDlg(msspID, this.contentWebView, mActivity, getSignDataResp, mToken,
												mIntentRequestCode, "", null,null);
									}
								}
							}							
						}						
					}
					// No policy for this algorithm and sign type: no dialog, so the job ends here.
					if (!matched) {
						new CommonSigner(mActivity).msspBack("", "", mSignJobId, "E0001", mIntentRequestCode);
					}
				}
				//无策略弹框。
				else{		
					//判断signType值是否是AUTH值
					if(signType.equalsIgnoreCase("AUTH")){
						// With no stored policy, an AUTH sign type (ignoring case) gets the
						// confirm dialog and any other type gets the sign dialog, each split three
						// ways by request code like above.
						if(RequestCode.RESQ_SIGN_DOCU == mIntentRequestCode || RequestCode.RESQ_LOGIN == mIntentRequestCode || RequestCode.RESQ_SIGN == mIntentRequestCode
								|| RequestCode.RESQ_SIGN_GROUP == mIntentRequestCode
								|| RequestCode.RESQ_QR_LOGIN ==mIntentRequestCode
								|| RequestCode.RESQ_QR_SIGN ==mIntentRequestCode){
							DialogUtils.showConfirmDlg(msspID, this.contentWebView, mActivity, null, mToken, 
									mIntentRequestCode, mSignDataGroupId, getSignInitDataResp, null);
						}
						else if(RequestCode.RESQ_ADD_SIGN == mIntentRequestCode){
							DialogUtils.showConfirmDlg(msspID, this.contentWebView, mActivity, null, mToken, 
									mIntentRequestCode, getAddSignDataJobResp.getSignDataGroupId(), null, getAddSignDataJobResp);
						}else{
							DialogUtils.showConfirmDlg(msspID, this.contentWebView, mActivity, getSignDataResp, mToken, 
									mIntentRequestCode,"", null,null);
						}									
					}else if((RequestCode.RESQ_SIGN_DOCU == mIntentRequestCode || RequestCode.RESQ_LOGIN == mIntentRequestCode || RequestCode.RESQ_SIGN == mIntentRequestCode
							|| RequestCode.RESQ_SIGN_GROUP == mIntentRequestCode
							|| RequestCode.RESQ_QR_LOGIN ==mIntentRequestCode
							|| RequestCode.RESQ_QR_SIGN ==mIntentRequestCode)){
						CommonSigner msspCaller = new CommonSigner(mActivity);
						msspCaller.showSignDialog(msspID,null, "", this.contentWebView, mToken, mIntentRequestCode,mSignDataGroupId,getSignInitDataResp,null);
					}
					else if(RequestCode.RESQ_ADD_SIGN == mIntentRequestCode){
						CommonSigner msspCaller = new CommonSigner(mActivity); 
						msspCaller.showSignDialog(msspID,null, "", this.contentWebView, mToken, 
								mIntentRequestCode,getAddSignDataJobResp.getSignDataGroupId(),null,getAddSignDataJobResp);
					}
					else{
						CommonSigner msspCaller = new CommonSigner(mActivity); 
						msspCaller.showSignDialog(msspID,this.getSignDataResp, "", this.contentWebView, mToken, mIntentRequestCode,"",null,null);
					}										
				}
			}//else				
			
		}//else		
		super.onPostExecute(result);
	}
}
