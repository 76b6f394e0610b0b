/*
 * Shows the server's mobile seal page in a WebView and lets that page ask the SDK to sign data.
 * onCreate builds the page URL from the app_url in SP, remembers its host:port and loads it.
 * onPageStarted records each page URL so that transmit can check which page is calling. A valid
 * "websigndata" call passes its param to signData for the user given in the intent, and
 * signDataCallBack shows the outcome as a toast.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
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
import cn.org.bjca.signetdemo.utils.AndroidUtils;
import cn.org.bjca.signetdemo.utils.StringUtils;
import cn.org.bjca.signetdemo.yxadd.SP;

public class WebSignActivity extends Activity implements SignetCallBack
{
    private WebView webView;
    private SignetSDKInstance sdkInstance;
    private ImageView img_business_title_back;
    private ImageView img_business_title_download;

    private String userName;
    private String userMsspID;
    // The page shown (set in onPageStarted) and the server's host:port; only its pages may ask to sign.
    private volatile String pageUrl;
    private String serverAuthority;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_sign);

        // Keyed by the app_id in SP; transmit and onActivityResult both use it.
        sdkInstance = SignetSDKInstance.getInstance(SP.getPublic(this).getString("app_id"));

        img_business_title_back = (ImageView) findViewById(R.id.img_business_title_back);
        img_business_title_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        img_business_title_download = (ImageView) findViewById(R.id.img_business_title_download);
        img_business_title_download.setVisibility(View.INVISIBLE);

        webView = (WebView) findViewById(R.id.websign_webview);
        AndroidUtils.initWebView(webView, this);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Runs on the UI thread, while transmit runs on the WebView's JavaScript thread,
                // which is why pageUrl is volatile.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Certificate errors are handed to AndroidUtils.initSSL together with this
                // activity and the handler.
                AndroidUtils.initSSL(WebSignActivity.this, view, handler, error);
            }
        });

        // Exposes transmit under the name "signet" to every page loaded in this view; transmit
        // itself filters callers by pageUrl.
        webView.addJavascriptInterface(this, "signet");

        userName = getIntent().getStringExtra("INTENT_KEY_USER_NAME");
        userMsspID = getIntent().getStringExtra("INTENT_KEY_USER_MSSPID");
        String sealUrl = "https://" + SP.getPublic(this).getString("app_url") + "/mobileSeal.html.do";
        // Only the authority is kept, so any path on that same host:port passes the check in
        // transmit. If app_url holds just a host and port, the authority is that same text.
        serverAuthority = Uri.parse(sealUrl).getEncodedAuthority();
        webView.loadUrl(sealUrl);
    }

    /**
     * Called by the page's script. In "websigndata", param is passed to signData as the data to
     * sign. Signing is refused until the user has set a handwritten signature image, and calls
     * from a page that is not on the server's https host are ignored.
     */
    @JavascriptInterface
    public void transmit(String spaceName, String function, String param)
    {
        // Before any page has started, pageUrl is null; String.valueOf makes it "null", which
        // parses with no scheme, so the check fails and the call is ignored.
        Uri page = Uri.parse(String.valueOf(pageUrl));
        // Case is ignored in all three comparisons; a call that fails any one of them does
        // nothing.
        if ("https".equalsIgnoreCase(page.getScheme()) && serverAuthority.equalsIgnoreCase(page.getEncodedAuthority())
                && function.equalsIgnoreCase("websigndata"))
        {
            // The handwriting image is fetched for the user from the intent; a null or empty image
            // counts as not set.
            String signImage = sdkInstance.getSignImage(this, userMsspID);
            if (StringUtils.isEmpty(signImage))
            {
                Toast.makeText(this, "请先设置签名笔迹", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // param is passed through exactly as the page gave it; it is not checked here.
                sdkInstance.signData(this, userMsspID, param);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returned data is handed to MessageControler.messageHandle with this activity; a result
        // without data is dropped.
        if (data != null && sdkInstance != null)
            MessageControler.messageHandle(this, data);
    }

    @Override
    public void registerCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void selfRegisterCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void findBackUserCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void setHandWritingCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void setFingerCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void loginCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void signDataCallBack(ResultEntity resultEntity)
    {
        // Any status other than "0000" is shown as a failure toast.
        if (resultEntity.getStatus().equalsIgnoreCase("0000"))
        {
            Toast.makeText(this, "签名成功", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, "签名失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void signDocuCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void qrLoginCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void qrRegisterCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void qrSignDataCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void selfRegInfoCallBack(UserEntity userEntity)
    {

    }

    @Override
    public void enterPriseSealCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean ocrInfoBean)
    {

    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity result)
    {

    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity result)
    {

    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity resultEntity)
    {

    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity offlineSignResultEntity)
    {

    }

    @Override
    public void getDocuInfoCallBack(ResultEntity resultEntity)
    {

    }
}
