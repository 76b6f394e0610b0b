/*
 * Configures WebViews and their SSL-error path. initWebView turns on JavaScript, DOM storage and
 * file and content access, turns off caching, and installs a client whose onReceivedSslError works
 * like initSSL. Both let a page load despite a certificate error only when the server
 * certificate's Base64 text equals one of the certificates from getTrustCert. The remote
 * certificate is read from SslCertificate's private mX509Certificate field by reflection.
 */
package cn.org.bjca.signetdemo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

@SuppressLint("JavascriptInterface")
public class AndroidUtils {

	public static void initSSL(Context context, WebView view,
			SslErrorHandler handler, SslError error) {
		// Stays null if the assets cannot be read, and a null list skips the comparison below.
		String[] preServCertStr = null;
		try {
			preServCertStr = AndroidUtils.getTrustCert(context);

		} catch (IOException e) {
			Log.d("error", String.valueOf(e.getMessage()));
		}

		SslCertificate remoteSSLCert = error.getCertificate();

		X509Certificate remoteX509Cert = null;
		// Scans every declared field for mX509Certificate; if no such field exists or it cannot be
		// read, remoteX509Cert stays null.
		Field[] fields = remoteSSLCert.getClass().getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			if (fields[i].getName().equals("mX509Certificate")) {
				try {
					remoteX509Cert = (X509Certificate) fields[i]
							.get(remoteSSLCert);
				} catch (IllegalAccessException e) {
					Log.d("error", e.getMessage());

				} catch (IllegalArgumentException e) {
					Log.d("error", e.getMessage());

				}
			}
		}

		String remoteX509CertStr = "";

		try {
			// A missing certificate is encoded as an empty byte array rather than skipped.
			remoteX509CertStr = StringUtils
					.base64Encode(remoteX509Cert != null ? remoteX509Cert
							.getEncoded() : new byte[] {});
		} catch (CertificateEncodingException e) {
			Log.d("error", e.getMessage());
		}

		// proceed is called only on a match. The check is exact string equality, so an asset must
		// hold exactly the text that StringUtils.base64Encode produces for the DER bytes from
		// getEncoded.
		if (preServCertStr != null && !StringUtils.isEmpty(remoteX509CertStr)
				&& preServCertStr.length != 0) {
			/* 做签名证书的比对 */
			for (int i = 0; i < preServCertStr.length; i++) {
				if (preServCertStr[i].equals(remoteX509CertStr)) {
					handler.proceed();
				}
			}
		}

	}

	/**
	 * 获取文件大小
	 */
	@SuppressWarnings("unused")
	private static long getCacheFileSize(File cacheFile) {
		FileInputStream fis = null;
		long size = 0L;
		try {
			fis = new FileInputStream(cacheFile);
			// available() is taken as the file size; a missing file or a read error yields 0.
			size = fis.available();
		} catch (FileNotFoundException e) {
			size = 0L;
		} catch (IOException e) {
			size = 0L;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.d("error", e.getMessage());
				}
			}
		}
		return size;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public static void initWebView(WebView contentWebView,
			final Context mContext) {
		contentWebView.setWebChromeClient(new WebChromeClient());
		contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// File access lets the viewer asset open local document copies through file: URLs.
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setAllowContentAccess(true);
		// LOAD_NO_CACHE makes each load fetch fresh content instead of a cached copy.
		contentWebView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setDomStorageEnabled(true);
		contentWebView.getSettings().setSaveFormData(false);
		// Only onReceivedSslError changes behaviour; the other overrides just call super.
		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				String[] preServCertStr = null;

				try {
					preServCertStr = AndroidUtils.getTrustCert(mContext);
				} catch (IOException e) {
					Log.d("error", String.valueOf(e.getMessage()));
				}

				SslCertificate remoteSSLCert = error.getCertificate();

				X509Certificate remoteX509Cert = null;
				Field[] fields = remoteSSLCert.getClass().getDeclaredFields();

				for (int i = 0; i < fields.length; i++) {
					fields[i].setAccessible(true);
					if (fields[i].getName().equals("mX509Certificate")) {
						try {
							remoteX509Cert = (X509Certificate) fields[i]
									.get(remoteSSLCert);
						} catch (IllegalAccessException e) {
							Log.d("error", e.getMessage());

						} catch (IllegalArgumentException e) {
							Log.d("error", e.getMessage());

						}
					}
				}

				String remoteX509CertStr = "";

				// Unlike initSSL, a missing certificate leaves the string empty without encoding
				// anything.
				if (remoteX509Cert != null) {

					try {
						remoteX509CertStr = StringUtils
								.base64Encode(remoteX509Cert.getEncoded());
					} catch (CertificateEncodingException e) {
						Log.d("error", e.getMessage());
					}

				}

				if (preServCertStr != null
						&& !StringUtils.isEmpty(remoteX509CertStr)
						&& preServCertStr.length != 0) {
					/* 做签名证书的比对 */
					for (int i = 0; i < preServCertStr.length; i++) {
						if (preServCertStr[i].equals(remoteX509CertStr)) {
							handler.proceed();
						}
					}
				}
			}
		});

	}

	/**
	 * 从assets中读取信任的SSL证书
	 * 
	 * @param context
	 * @return String[]
	 * @throws IOException
	 */
	public static String[] getTrustCert(Context context) throws IOException {
		// Both asset names are fixed; if either asset is missing, open throws and the whole call
		// fails with IOException.
		String[] fileName = new String[] { "servercert.cer", "signet2048.cer" };

		String[] result = new String[fileName.length];

		Resources r = context.getResources();
		AssetManager assetManager = r.getAssets();

		InputStream in = null;

		for (int i = 0; i < fileName.length; i++) {
			in = assetManager.open(fileName[i]);
			// The buffer is sized by available() and filled with one read, and the bytes are kept
			// as UTF-8 text. An entry stays null if read returns -1.
			byte buff[] = new byte[in.available()];
			int read = in.read(buff);
			if (read >= 0) {
				result[i] = new String(buff, "UTF-8");
			}
			in.close();
		}
		return result;
	}

}
