/*
 * Hosts a local web page for managing enterprise seals and feeds it startup data. The page is
 * loaded from app assets. When a page whose URL contains "stpmgmt" finishes loading, the activity
 * clears the history. It then calls the page's setServURL and setSealList functions with the
 * configured service URL and the enterprise JSON from the intent. The page talks back through
 * transmit, which its script sees as "signet".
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

public class StampManageActivity extends Activity
{
    private WebView webView;
    private String enterpriseValue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_stpmgmt);

        // Runs before the page loads; onPageFinished later reads SERVICE_URL from SignetConfig.
        SignetConfig.init(this);

        webView = (WebView) findViewById(R.id.webview_stpmgmt);
        AndroidUtils.initWebView(webView, this);

        webView.addJavascriptInterface(this, "signet");
        enterpriseValue = getIntent().getStringExtra("INTENT_ENTERPRISE_JSON");
        loadWebView();
    }

    /**
     * Called from page script; only the "signSettingBack" function is acted on, and it closes the
     * screen, first switching a landscape request back to portrait.
     */
    @JavascriptInterface
    public void transmit(String spaceName, String function, String param)
    {
        if (function.equalsIgnoreCase("signSettingBack"))
        {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            finish();
        }
    }

    private void loadWebView()
    {
        webView.setWebViewClient(new WebViewClient()
        {
            @SuppressLint("InlinedApi")
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The three posted tasks run on the UI thread in the order they were posted, so
                // the history is cleared before the two data calls reach the page.
                if (url.contains("stpmgmt"))
                {
                    webView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            webView.clearHistory();
                        }
                    });

                    final String servURL = SignetConfig.getSignetConfigInfo("SERVICE_URL");
                    webView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Values are wrapped by jsString so that each one reaches the script
                            // as a single quoted string literal, whatever text it holds.
                            webView.loadUrl("javascript:setServURL(" + jsString(servURL) + ")");
                        }
                    });

                    webView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            webView.loadUrl("javascript:setSealList(" + jsString(enterpriseValue) + ")");
                        }
                    });
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                AndroidUtils.initSSL(StampManageActivity.this, webView, handler, error);
            }
        });
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The fragment selects the stpmgmt route, which is the URL text the check in
                // onPageFinished looks for.
                webView.loadUrl("file:///android_asset/QYQZ/index.html#/stpmgmt");
            }
        });
    }

    private static String jsString(String value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
            {
                sb.append(c);
            }
            else
            {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++)
                {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }
}
