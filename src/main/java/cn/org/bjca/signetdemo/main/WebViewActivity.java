/*
 * Shows one document in a PDF viewer page inside a WebView and lets that page start its signing.
 * onCreate reads the document id, URL, status and user id from the Intent and runs
 * DownLoadFileTask, which reuses or downloads a local copy and then loads the viewer with it. The
 * page calls transmit through the "signet" JavaScript bridge, and the first userSignDocu call asks
 * the SDK to sign. signDocuCallBack then either re-enables signing or runs AddNewDocuTask, whose
 * new view URL feeds another DownLoadFileTask with status USER_SIGN_FINISH. firstSignFlag and
 * pageUrl are shared between the page's bridge thread and these UI-thread callbacks.
 */
package cn.org.bjca.signetdemo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;
import cn.org.bjca.signetdemo.R;
import cn.org.bjca.signetdemo.bean.DownLoadDocRequst;
import cn.org.bjca.signetdemo.bean.NewTestDocByUserResponse;
import cn.org.bjca.signetdemo.utils.AndroidUtils;
import cn.org.bjca.signetdemo.utils.DeviceStoreUtils;
import cn.org.bjca.signetdemo.utils.HTTPUtils;
import cn.org.bjca.signetdemo.utils.JSONUtils;
import cn.org.bjca.signetdemo.yxadd.SP;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewActivity extends Activity implements SignetCallBack {
	private ImageView imgBack;
	private ImageView imgDownLoad;
	private WebView webView;
	private String docuID;
	private String docuURL;
	private String docuStatus;
	private String msspID;
	private SignetSDKInstance sdkInstance;
	/**
	 * Guards against repeated sign requests: transmit clears it when signing starts, and only a
	 * non-success signing result sets it back.
	 */
	private boolean firstSignFlag = true;
	/**
	 * Written on the UI thread by onPageStarted and read by transmit on the JavaScript bridge
	 * thread, hence volatile.
	 */
	private volatile String pageUrl;

	/**
	 * isViewerPage accepts only a file: URL with exactly this path.
	 */
	private static final String VIEWER_PATH = "/android_asset/jspdf/web/viewer.html";

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		// The SDK instance is keyed by the app_id kept in SP, and transmit needs it to call
		// signDocu.
		sdkInstance = SignetSDKInstance
				.getInstance(SP.getPublic(this).getString("app_id"));

		docuID = getIntent().getStringExtra("INTENT_KEY_DOCU_ID");
		docuURL = getIntent().getStringExtra("INTENT_KEY_DOCU_URL");
		docuStatus = getIntent().getStringExtra(
				"INTENT_KEY_DOCU_STATUS");
		msspID = getIntent().getStringExtra("INTENT_KEY_USER_MSSPID");
		
		imgBack = (ImageView) findViewById(R.id.img_business_title_back);
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});

		/* 下载文件的点击事件 */
		imgDownLoad = (ImageView) findViewById(R.id.img_business_title_download);
		imgDownLoad.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Hands the remote document URL to whatever app handles ACTION_VIEW; the local
				// copy is not used here.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(docuURL));
				startActivity(intent);
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		AndroidUtils.initWebView(webView, this);
		// Exposes this activity's @JavascriptInterface methods to page script as window.signet, so
		// the page calls signet.transmit(...).
		webView.addJavascriptInterface(this, "signet");

		// Starts the first load; the same task class is reused after a successful signing.
		DownLoadFileTask task = new DownLoadFileTask(docuURL, docuStatus, this,
				webView);
		task.execute();

	}

	/* 页面JS调用入口，仅处理文档签署 */
	@JavascriptInterface
	public void transmit(String spaceName, String function, String param) {

		if (!isViewerPage(pageUrl)) {
			return;
		}

		// Only the first userSignDocu call, compared ignoring case, is acted on until
		// signDocuCallBack reports a failure; spaceName and param are not used.
		if (firstSignFlag && function.equalsIgnoreCase("userSignDocu")) {
			firstSignFlag = false;
			sdkInstance.signDocu(this, msspID, docuID);
		}

	}

	private static boolean isViewerPage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return "file".equalsIgnoreCase(uri.getScheme())
				&& VIEWER_PATH.equals(uri.getPath());
	}

	/**
	 * Resolves a local copy of the document, then points the WebView's viewer at it. onPreExecute
	 * decides whether a download is needed, doInBackground reuses or downloads the file off the UI
	 * thread, and onPostExecute loads the viewer or shows errMsg.
	 */
	private class DownLoadFileTask extends AsyncTask<Void, Void, Boolean> {

		private String remotePath;
		private WebView webView;
		private Activity activity;
		private String localPath;
		private String fileName;
		private String errMsg;
		private ProgressDialog pDialog;
		private String docuStatus;
		/**
		 * Both flags start true; onPreExecute may clear them, and doInBackground downloads unless
		 * both are still true.
		 */
		private boolean statusFlag = true;
		private boolean fileExistFlag = true;

		public DownLoadFileTask(String remotePath, String docuStatus,
				Activity activity, WebView webView) {
			this.remotePath = remotePath;
			this.docuStatus = docuStatus;
			this.activity = activity;
			this.webView = webView;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("文档加载中,请稍候...");
			pDialog.show();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			// The name is the prefix, the twelve digits of yyMMddHHmmss and the suffix, so an
			// existing file matches only one written with the same timestamp to the second.
			fileName = "SingnetDemo" + simpleDateFormat.format(date) + ".pd";
			File file = new File(this.activity.getFilesDir().getPath() + "/"
					+ fileName);
			if (!file.exists()) {
				fileExistFlag = false;
			}
			// A status is compared only when a non-empty one is stored for this name. A stored
			// status that differs from docuStatus (ignoring case) clears statusFlag and forces a
			// fresh download.
			if (!DeviceStoreUtils.getPlainInfo(activity, fileName)
					.equalsIgnoreCase("")) {
				if (!DeviceStoreUtils.getPlainInfo(activity, fileName)
						.equalsIgnoreCase(docuStatus)) {
					statusFlag = false;
				}
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (fileExistFlag && statusFlag) {
					localPath = this.activity.getFilesDir().getPath() + "/"
							+ fileName;
				} else {
					// statusFlag is passed on to HTTPUtils.downLoadFile, and docuStatus is then
					// stored under fileName, the key that onPreExecute reads.
					localPath = HTTPUtils.downLoadFile(remotePath, fileName,
							statusFlag, this.activity);
					DeviceStoreUtils.setPlainInfo(this.activity, fileName,
							docuStatus);
				}
				return true;
			} catch (IOException e) {
				// Only IOException is caught; errMsg is the text that onPostExecute shows.
				errMsg = "加载失败";
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			if (result) {
				final String lPath = "file://" + localPath;
				try {
					final String urlPath = URLEncoder.encode(lPath, "utf-8");
					// This client replaces the one set by AndroidUtils.initWebView, including its
					// onReceivedSslError handling.
					webView.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							// Records the URL before the page runs any script, because transmit
							// checks this value.
							pageUrl = url;
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onPageFinished(WebView view, String url) {

							// Matches any URL containing viewer.html, then passes docuStatus to
							// the page's setSignFlagFunc.
							if (url.contains("viewer.html")) {

								webView.post(new Runnable() {
									@Override
									public void run() {
										webView.loadUrl("javascript:setSignFlagFunc('"
												+ docuStatus + "')");

									}
								});

							}

						}
					});

					// Posting queues the load on the WebView's thread after the new client is in
					// place.
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("file:///android_asset/jspdf/web/viewer.html"
									+ "?file=" + urlPath);

						}
					});

				} catch (UnsupportedEncodingException e) {
					// Fallback if encoding fails: hands the unencoded file URL to the page's
					// pdfviewIniCallBack instead of loading the viewer.
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:pdfviewIniCallBack('"
									+ lPath + "')");

						}
					});
				}

			} else {
				Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs after a successful signing: it asks the server for the document again, then reloads the
	 * view with the result. doInBackground posts the id as JSON to the download path on the host
	 * stored as app_url.
	 */
	private class AddNewDocuTask extends AsyncTask<Void, Void, Boolean> {

		private String docuId;
		private NewTestDocByUserResponse resp;
		private String result;

		public AddNewDocuTask(String docuId) {
			this.docuId = docuId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			DownLoadDocRequst bean = new DownLoadDocRequst();
			bean.setDocuId(docuId);

			try {
				String appUrl = SP.getPublic(WebViewActivity.this).getString("app_url");
				result = HTTPUtils.POST("https://" + appUrl
						+ "/bjbank-Demo/hospital/download",
						JSONUtils.Object2JSON2(bean));
			} catch (IOException e) {
				return false;
			}
			resp = JSONUtils.JSON2Object(result,
					NewTestDocByUserResponse.class);
			// Success needs a parsed response whose errCode is "0". A failed POST, an unparseable
			// body (JSON2Object gives null) or any other code yields false.
			return resp != null && "0".equalsIgnoreCase(resp.getErrCode());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The returned view URL and USER_SIGN_FINISH replace the activity's fields, so the
				// download button and the next load both use the signed document.
				docuURL = resp.getSignDocuInfo().getViewURL();

				docuStatus = "USER_SIGN_FINISH";

				DownLoadFileTask task = new DownLoadFileTask(docuURL,
						docuStatus, WebViewActivity.this, webView);
				task.execute();
			} else {
				Toast.makeText(WebViewActivity.this, "下载文档失败",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are dropped; otherwise MessageControler.messageHandle processes the
		// returned Intent.
		if (data != null) {
			if (sdkInstance != null) {

				MessageControler.messageHandle(this, data);
			}

		}
	}

	/* signnetCallBack接口回调 */
	@Override
	public void loginCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void signDocuCallBack(ResultEntity resultEntity) {
		// Status "0000" counts as success and runs AddNewDocuTask for the same docuID; any other
		// status re-arms firstSignFlag so the page can ask again.
		if (resultEntity.getStatus().equalsIgnoreCase("0000")) {
			Toast.makeText(this, "文档签署成功", Toast.LENGTH_SHORT).show();
			AddNewDocuTask addNewDocuTask = new AddNewDocuTask(docuID);
			addNewDocuTask.execute();
		} else {
			firstSignFlag = true;
		}

	}

	/**
	 * This and the other empty callbacks do nothing, because this activity starts only signDocu
	 * and acts on no other SDK result.
	 */
	@Override
	public void signDataCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void selfRegInfoCallBack(UserEntity userEntity) {
	}

	@Override
	public void selfRegisterCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void findBackUserCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void registerCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void qrLoginCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void qrRegisterCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void qrSignDataCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void setHandWritingCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void enterPriseSealCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void enterPriseSealSingleCallBack(ResultEntity result) {
	}

	@Override
	public void enterPriseSealImageSingleCallBack(ResultEntity result) {
	}

	@Override
	public void reqOfflineCertCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void offlineSignCallBack(OfflineSignResultEntity offlineSignResultEntity) {
	}

	@Override
	public void setFingerCallBack(ResultEntity resultEntity) {
	}

	@Override
	public void selfRegGetOcrCallBack(OCRInfoBean ocrInfoBean) {}

	@Override
	public void getDocuInfoCallBack(ResultEntity resultEntity) {
	}

}
