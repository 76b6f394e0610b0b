/*
 * Drives the web view after a successful registration step. Each public method reads the
 * "count+flag" value from the SignetResult and looks up the current user's mobile in DeviceStore.
 * It then loads either the PIN or the no-PIN activation page from SignetConfig. The WebViewClient
 * it installs passes the mobile to the page's setUserMobile function whenever a finished URL
 * contains "active". Method names mirror SignetReqBuilder because SignetFactory finds both by the
 * same name.
 */
package cn.org.bjca.signet.invoke;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.SignetConfig;

public class SignetResBuilder {

	public void setregWithUserAccountResponse(Context signetContext, WebView signetWebView, Object reqResult) {
		
		String retVal = ((SignetResult) reqResult).getProcessRetVal().toString();
		
		// Takes the flag after '+', so "3+Y" gives "Y".
		final String isNeedPIN = retVal.split("\\+")[1];

		// The current MSSP ID selects the per-user key, matching the "KEY_USER_MOBILE" + ID names
		// written by SignetReqBuilder.
		String msspID = DeviceStore.getCipherInfo(signetContext,
						"KEY_MSSP_ID");

		final String mobile = DeviceStore.getCipherInfo(signetContext,
				"KEY_USER_MOBILE" + msspID);

		final WebView webView = signetWebView;
		
		// Replaces any client set earlier on this web view, so each call resets the page hooks.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.contains("active")) {
					webView.loadUrl("javascript:setUserMobile('" + escapeJs(mobile) + "')");
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			}
		});
		
		// The loads are posted to the web view's message queue instead of running in the caller.
		webView.post(new Runnable() {
			@Override
			public void run() {

				if (isNeedPIN.equalsIgnoreCase("Y")) {
					webView.loadUrl(SignetConfig
							.getSignetConfigInfo("MSSP_ACTIVE_PAGE_PIN"));
				} else {
					webView.loadUrl(SignetConfig
							.getSignetConfigInfo("MSSP_ACTIVE_PAGE_NO_PIN"));
				}
				// Runs right after the page load is requested; onPageFinished also sets the mobile
				// once an active page has finished loading.
				webView.loadUrl("javascript:setUserMobile('" + escapeJs(mobile) + "')");
			}
		});
	}
	
	/**
	 * Same as setregWithUserAccountResponse but without the extra setUserMobile call after
	 * loading, so the mobile reaches the page only through onPageFinished.
	 */
	public void setRegwithAuthCodeResponse(Context signetContext, WebView signetWebView, Object reqResult) {
		
		String retVal = ((SignetResult) reqResult).getProcessRetVal().toString();
		
		final String isNeedPIN = retVal.split("\\+")[1];

		String msspID = DeviceStore.getCipherInfo(signetContext,
						"KEY_MSSP_ID");

		final String mobile = DeviceStore.getCipherInfo(signetContext,
				"KEY_USER_MOBILE" + msspID);

		final WebView webView = signetWebView;
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.contains("active")) {
					webView.loadUrl("javascript:setUserMobile('" + escapeJs(mobile) + "')");
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			}
		});
		
		webView.post(new Runnable() {
			@Override
			public void run() {

				if (isNeedPIN.equalsIgnoreCase("Y")) {
					webView.loadUrl(SignetConfig
							.getSignetConfigInfo("MSSP_ACTIVE_PAGE_PIN"));
				} else {
					webView.loadUrl(SignetConfig
							.getSignetConfigInfo("MSSP_ACTIVE_PAGE_NO_PIN"));
				}
			}
		});
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again. A null value becomes the text "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

}
