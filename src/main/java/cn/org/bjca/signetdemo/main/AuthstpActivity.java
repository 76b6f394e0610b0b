/*
 * Shows an authorization page in a WebView and registers this activity as the page's "signet"
 * JavaScript object. When a page whose URL contains "authstp" finishes loading, the native side
 * posts three steps in order: clear the history, push the SDK's SERVICE_URL into the page, then
 * ask the page for the sign-job info. The page ends the screen by calling transmit with
 * "signSettingBack". SSL errors are passed on to AndroidUtils.
 */
package cn.org.bjca.signetdemo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signetdemo.R;
import cn.org.bjca.signetdemo.utils.AndroidUtils;

/**
 * 授权界面
 */
public class AuthstpActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The SDK config is set up before the page can finish loading, because onPageFinished
        // reads SERVICE_URL from it.
        SignetConfig.init(this);

        webView = (WebView) findViewById(R.id.websign_webview);

        AndroidUtils.initWebView(webView, this);
        //注入JS与native接口
        webView.addJavascriptInterface(this, "signet");

        loadWebView();
    }

    @JavascriptInterface
    public void transmit(String spaceName, String function, String param) {
        // The name is matched ignoring case, and any other function name is ignored. spaceName and
        // param are not used.
        if (function.equalsIgnoreCase("signSettingBack")) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            finish();
        }
    }

    private void loadWebView() {
        webView.setWebViewClient(new WebViewClient() {

            @SuppressLint("InlinedApi")
            @Override
            public void onPageFinished(WebView view, String url) {
                // This is a substring test, so any URL that contains "authstp" anywhere triggers
                // the three steps.
                if (url.contains("authstp")) {
                    // Each post queues its Runnable on the view's thread, so the three steps run
                    // in the order they were posted: clearing history, then setServURL, then
                    // getSignJobInfo_shuju.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.clearHistory();
                        }
                    });

                    final String servURL = SignetConfig.getSignetConfigInfo("SERVICE_URL");
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The URL is placed between single quotes inside the JavaScript call,
                            // so the page receives it as a string argument.
                            webView.loadUrl("javascript:setServURL('" + servURL + "')");
                        }
                    });

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:getSignJobInfo_shuju()");
                        }
                    });
                }
            }

            // https请求的证书错误交给AndroidUtils处理
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                AndroidUtils.initSSL(AuthstpActivity.this, webView, handler, error);
            }
        });
    }
}
