/*
 * A demo signing screen. It joins the text of five fields into one string and posts it to the
 * server's sendSigndata.do, which returns a sign-job id. It then asks the Signet SDK to sign that
 * job for the current MSSP id. When signDataCallBack reports success, it opens SignFinishActivity
 * with the first signature and certificate. If onActivityResult receives the expected codes, it
 * stores both and relabels the button. The next click posts the same text, the certificate and the
 * signature to signVerify.do. flagSigned decides which of the two tasks a click starts, and both
 * tasks share the one progress dialog field.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;
import cn.org.bjca.signetdemo.R;
import cn.org.bjca.signetdemo.bean.ClientResponseBean;
import cn.org.bjca.signetdemo.bean.LoginRequestBean;
import cn.org.bjca.signetdemo.consts.SignetDemoConsts;
import cn.org.bjca.signetdemo.utils.HTTPUtils;
import cn.org.bjca.signetdemo.utils.JSONUtils;
import cn.org.bjca.signetdemo.view.SignetDialog;
import cn.org.bjca.signetdemo.yxadd.SP;

import java.io.IOException;

public class BusinessActivity extends Activity implements SignetCallBack {
	/**
	 * Set from the launching Intent in initdata. The sign button ignores clicks while this is
	 * empty.
	 */
	private String msspID = "";
	private SignetSDKInstance sdkInstance;
	private ProgressDialog pDialog;
	/**
	 * Only onActivityResult sets this, and nothing resets it. After the first successful signing,
	 * every click runs verification.
	 */
	private boolean flagSigned = false;
	private String signResult;
	private String cert;
	private Button btnConfirm;
	private EditText edtPayName, edtPayCount, edtRecName, edtRecCount, edtRecNumber;
	private TextView tvPayName,tvPayCount,tvRecName,tvRecCount,tvRecNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		initdata();

	}

	/**
	 * findView must run before initData, because initData writes into the views that findView
	 * looks up. The SDK instance is created here, before any click can use it.
	 */
	private void initdata(){
		msspID = getIntent().getStringExtra(
				SignetDemoConsts.INTENT_KEY_USER_MSSPID);
		findView();
		initData();
		sdkInstance = SignetSDKInstance.getInstance(SP.getPublic(this)
				.getString("app_id"));
	}

	private void initData(){
		// Ids that start with "ENA" get report-style labels and prefilled text. All other ids keep
		// the layout's labels. The number field is hidden but still joined into the signed text.
		if (msspID.startsWith("ENA")){
			tvPayName.setText("报告主题");
			tvPayCount.setText("单位名称");
			tvRecName.setText("年度");
			tvRecCount.setText("报告内容");
			tvRecNumber.setVisibility(View.GONE);

			edtPayName.setText("北京市民办非企业单位年度检查报告书");
			edtPayCount.setText("北京艾迪学校");
			edtRecName.setText("2016");
			edtRecCount.setText("本报告书根据《民办非企业单位登记管理条例》、《民办非企业单位年度检查办法》等有关规定编制，并保证本报告书内容真实、准确、完整。");
			edtRecNumber.setVisibility(View.GONE);
		}
	}

	private void findView() {
		ImageView imgBack = (ImageView) findViewById(R.id.img_business_title_back);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageView imgDownLoad = (ImageView)findViewById(R.id.img_business_title_download);
		imgDownLoad.setEnabled(false);
		imgDownLoad.setVisibility(View.INVISIBLE);
		edtPayName = (EditText) findViewById(R.id.edt_business_pay_name);
		edtPayCount = (EditText) findViewById(R.id.edt_business_pay_acount);
		edtRecName = (EditText) findViewById(R.id.edt_business_rec_name);
		edtRecCount = (EditText) findViewById(R.id.edt_business_rec_count);
		edtRecNumber = (EditText) findViewById(R.id.edt_business_pay_number);

		tvPayName = (TextView) findViewById(R.id.tv_business_pay_name);
		tvPayCount = (TextView)findViewById(R.id.tv_business_pay_acount);
		tvRecName =(TextView)findViewById(R.id.tv_business_rec_name);
		tvRecCount = (TextView)findViewById(R.id.tv_business_rec_count);
		tvRecNumber = (TextView)findViewById(R.id.tv_business_pay_number);


		btnConfirm = (Button) findViewById(R.id.btn_business_sign);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without an MSSP id neither task starts, so nothing is sent to the server.
				if (!StringUtils.isEmpty(msspID)) {
					if (!flagSigned) {
						LoginTask task = new LoginTask();
						task.execute();
					} else {
						VerifySignatureTask task = new VerifySignatureTask();
						task.execute();
					}
				}
			}
		});

	}

	/**
	 * Sends the text to be signed to the server and, if the server accepts it, hands the returned
	 * sign-job id to the SDK for signing.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Boolean> {

		private String URL;
		private String result ="";
		private ClientResponseBean resp;
		private String data;
		/**
		 * Default message, kept when the response is not JSON or its errCode is not "0".
		 */
		private String errMsg = "协议不匹配";

		public LoginTask() {
			URL = "https://" + SP.getPublic(BusinessActivity.this).getString("app_url") + "/sendSigndata.do";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BusinessActivity.this);
			pDialog.setMessage("签名中,请稍候...");
			pDialog.show();
			// The fields are read here on the UI thread and joined with no separator. For example,
			// "A", "B", "2016", "C" and an empty field give "AB2016C". VerifySignatureTask joins
			// them the same way, so the text it verifies matches the signed text as long as the
			// fields are unchanged.
			data = edtPayName.getText().toString() + edtPayCount.getText().toString() +
			edtRecName.getText().toString()+edtRecCount.getText().toString()
					+edtRecNumber.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			LoginRequestBean dataBean = new LoginRequestBean();
			dataBean.setData(data);
			try
			{
				result = HTTPUtils.POST(URL, JSONUtils.Object2JSON2(dataBean));
				resp = JSONUtils.JSON2Object(result, ClientResponseBean.class);
				// Only errCode "0" counts as success, compared ignoring case.
				return resp != null && "0".equalsIgnoreCase(resp.getErrCode());
			}
			catch (IOException e)
			{
				errMsg = "网络连接异常";
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (result) {
				// resp is not null here, because doInBackground returns true only when resp is not
				// null and its errCode is "0".
				String signJobId = resp.getSignId();
				sdkInstance.signData(BusinessActivity.this,msspID,signJobId);

			} else {
				// errMsg is either the default text or the network message set when the POST threw
				// an IOException.
				new SignetDialog(BusinessActivity.this, "", errMsg, null,
						false).show();
			}
		}
	}

	

	/**
	 * Sends the same joined text, together with the certificate and signature stored by
	 * onActivityResult, to signVerify.do. It reports success only when the response's errCode is
	 * "0".
	 */
	private class VerifySignatureTask extends AsyncTask<Void, Void, Boolean> {

		private String URL;
		private String result = "";
		private ClientResponseBean resp;
		private String data;
		private String errMsg = "验签失败,数据被篡改";

		public VerifySignatureTask() {
			URL ="https://"+ SP.getPublic(BusinessActivity.this).getString("app_url")+"/signVerify.do";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BusinessActivity.this);
			pDialog.setMessage("验签中,请稍候...");
			pDialog.show();
			data = edtPayName.getText().toString() + edtPayCount.getText().toString() +
					edtRecName.getText().toString()+edtRecCount.getText().toString()
					+edtRecNumber.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			LoginRequestBean dataBean = new LoginRequestBean();
			dataBean.setData(data);
			// cert and signResult are set only in onActivityResult, which runs before flagSigned
			// lets this task start.
			dataBean.setCert(cert);
			dataBean.setSignature(signResult);
			try
			{
				result = HTTPUtils.POST(URL, JSONUtils.Object2JSON2(dataBean));
				resp = JSONUtils.JSON2Object(result, ClientResponseBean.class);
				return resp != null && "0".equalsIgnoreCase(resp.getErrCode());
			}
			catch (IOException e)
			{
				// No check took place, so the dialog says the network failed, not the data.
				errMsg = "网络连接异常";
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (result) {
				new SignetDialog(BusinessActivity.this, "", "验签成功,签名有效", null,
						false).show();
			} else {
				new SignetDialog(BusinessActivity.this, "", errMsg,
						null, false).show();
			}
		}
	}

	/**
	 * 处理签名结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent returns early, so neither the SDK nor the signed-state update sees it.
		if (data == null) {
			return;
		}

		if (sdkInstance != null) {

			MessageControler.messageHandle(this, data);
		}

		// Both codes must match. Any other request or result leaves flagSigned and the stored
		// signature unchanged.
		if (requestCode == SignetDemoConsts.REQ_BUSI_SIGNINFO && resultCode == SignetDemoConsts.BACK_SIGNINFO_BUSI) {
			btnConfirm.setText("验证签名");
			flagSigned = true;
			signResult = data.getStringExtra(SignetDemoConsts.INTENT_KEY_SIGN_RESULT);
			cert = data.getStringExtra(SignetDemoConsts.INTENT_KEY_USING_CERT);
		}
	}

	@Override
	public void signDataCallBack(ResultEntity result) {
		// The status "0000" is compared ignoring case, and only the first entry of getSignDatas is
		// used.
		if (result.getStatus().equalsIgnoreCase("0000"))
		{
			Intent intent = new Intent();
			intent.setClass(this, SignFinishActivity.class);
			// These literal keys equal the values of INTENT_KEY_USING_CERT and
			// INTENT_KEY_SIGN_RESULT, so they must be kept in step with those constants.
			intent.putExtra("INTENT_KEY_SIGN_USING_CERT", result.getSignDatas().get(0).getCert());
			intent.putExtra("INTENT_KEY_SIGN_RESULT", result.getSignDatas().get(0).getSignature());
			// REQ_BUSI_SIGNINFO is the request code that onActivityResult checks, and it accepts
			// the result only when it comes back with BACK_SIGNINFO_BUSI.
			startActivityForResult(intent, SignetDemoConsts.REQ_BUSI_SIGNINFO);
		}
		else
		{
			Toast.makeText(this, "签名失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This and the remaining SignetCallBack methods are empty. This screen reacts only to
	 * signDataCallBack.
	 */
	@Override
	public void signDocuCallBack(ResultEntity result) {
		
	}

	@Override
	public void registerCallBack(ResultEntity result) {
		
	}

	@Override
	public void loginCallBack(ResultEntity result) {
		
	}

	@Override
	public void findBackUserCallBack(ResultEntity result) {
		
	}

	@Override
	public void selfRegisterCallBack(ResultEntity result) {
		
	}

	@Override
	public void setHandWritingCallBack(ResultEntity result) {
		
	}

	@Override
	public void setFingerCallBack(ResultEntity result) {
		
	}

	@Override
	public void selfRegInfoCallBack(UserEntity result) {
		
	}

	@Override
	public void enterPriseSealCallBack(ResultEntity result) {
		
	}

	@Override
	public void selfRegGetOcrCallBack(OCRInfoBean result) {
		
	}

	@Override
	public void qrLoginCallBack(ResultEntity result) {
		
	}

	@Override
	public void qrRegisterCallBack(ResultEntity result) {
		
	}

	@Override
	public void qrSignDataCallBack(ResultEntity result) {
		
	}

	@Override
	public void enterPriseSealSingleCallBack(
			ResultEntity result) {
		
	}

	@Override
	public void enterPriseSealImageSingleCallBack(
			ResultEntity result) {

	}

	@Override
	public void reqOfflineCertCallBack(ResultEntity resultEntity){}

	@Override
	public void offlineSignCallBack(OfflineSignResultEntity offlineSignResultEntity){}
	@Override
	public void getDocuInfoCallBack(ResultEntity resultEntity){}
}
