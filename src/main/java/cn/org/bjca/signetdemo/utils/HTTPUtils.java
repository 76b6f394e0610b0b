/*
 * init builds one TLS socket factory whose trust manager receives the trimmed certificate strings,
 * and every later HTTPS request installs that factory. POST and both download methods share
 * request, which sends a JSON body when one is given, requires HTTP 200 and reads the whole reply
 * into memory. The download methods then write those bytes into the app files directory and return
 * the path.
 */
package cn.org.bjca.signetdemo.utils;

import android.content.Context;

import cn.org.bjca.signet.helper.utils.MSSPTrustManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Demo服务器的网络请求：HTTPS只信任assets中预置的服务器证书（servercert.cer、signet2048.cer）
 */
public class HTTPUtils {
	/**
	 * Null until init succeeds; request refuses HTTPS URLs while it is null.
	 */
	private static SSLSocketFactory sslSocketFactory;

	/** 读取预置的服务器证书，应用启动时调用 */
	public static void init(Context context) throws IOException {
		String[] trustCerts = AndroidUtils.getTrustCert(context);
		for (int i = 0; i < trustCerts.length; i++) {
			// Whitespace around each certificate string is trimmed before it reaches the trust
			// manager.
			trustCerts[i] = trustCerts[i].trim();
		}
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{new MSSPTrustManager(trustCerts)}, null);
			sslSocketFactory = sslContext.getSocketFactory();
		} catch (GeneralSecurityException e) {
			// Wrapped so that callers handle a single exception type, IOException.
			throw new IOException("SSL初始化失败：" + e.getMessage(), e);
		}
	}

	public static String POST(String url, String json) throws IOException {
		// The reply bytes are decoded as UTF-8.
		return new String(request(url, json), "UTF-8");
	}

	/** 下载到应用私有目录下的fileName，返回本地路径 */
	public static String downLoadFile(String url, String fileName, boolean statusFlag, Context context) throws IOException {
		// Sends a GET, because request writes no body when json is null.
		return save(request(url, null), fileName, context);
	}

	public static String postDownLoadFile(String url, String json, String fileName, boolean statusFlag, Context context) throws IOException {
		return save(request(url, json), fileName, context);
	}

	private static String save(byte[] data, String fileName, Context context) throws IOException {
		// A FileOutputStream without append replaces any earlier file of the same name.
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file.getPath();
	}

	private static byte[] request(String url, String json) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Plain http URLs skip both the null check and the custom factory.
		if (conn instanceof HttpsURLConnection) {
			if (sslSocketFactory == null) {
				throw new IOException("未读取预置的服务器证书");
			}
			((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
		}
		// Connecting and reading each time out after 20 seconds.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		if (json != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
		}
		int code = conn.getResponseCode();
		// Any code other than 200, including other 2xx codes, becomes an IOException.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("服务器返回错误：HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads in 4 KB chunks until read returns 0 or -1.
		for (int n; (n = in.read(b)) > 0; ) {
			buf.write(b, 0, n);
		}
		in.close();
		conn.disconnect();
		return buf.toByteArray();
	}
}
