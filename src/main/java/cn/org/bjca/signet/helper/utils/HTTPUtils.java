/*
 * Sends the library's JSON requests. postRequest serializes a request object with Gson, post sends
 * it to the configured service URL plus a path, and the reply is parsed into the given response
 * class. Every connection that open creates shares one static SSLSocketFactory, which setTrustCert
 * builds from the server certificates. Until setTrustCert succeeds, HTTPS connections keep the
 * platform's default trust. Image upload and the reachability check use the same open and read
 * helpers.
 */
package cn.org.bjca.signet.helper.utils;

import android.content.Context;

import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import cn.org.bjca.signet.SignetConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 网络请求工具：POST到SERVICE_URL + 路径，HTTPS只信任预置的服务器证书
 */
public class HTTPUtils {

    /**
     * Shared by every connection opened after it is set; null means HTTPS uses the platform's
     * default trust.
     */
    private static SSLSocketFactory sslSocketFactory;

    public static void setTrustCert(String[] certs) throws Exception {
        // Trims in place, so the caller's array is changed as well.
        for (int i = 0; i < certs.length; i++) {
            certs[i] = certs[i].trim();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null random source leave TLS defaults; the single trust manager
        // passed is an MSSPTrustManager built from the trimmed strings.
        context.init(null, new TrustManager[]{new MSSPTrustManager(certs)}, null);
        // Replaces any earlier factory; connections that are already open keep the factory they
        // were given.
        sslSocketFactory = context.getSocketFactory();
    }

    /** 服务器能否连通（任何HTTP应答都算连通） */
    public static boolean netWorkAvaliable(String url) {
        try {
            HttpURLConnection conn = open(url);
            // Any HTTP status, even 500, counts as reachable; only exceptions such as timeouts or
            // unknown hosts return false.
            conn.getResponseCode();
            conn.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static <T> T postRequest(String path, String body, Class<T> cls) throws Exception {
        // Null here covers both unparseable replies and an empty body, since Gson returns null for
        // empty input.
        T resp = JSONUtils.JSON2Object(post(path, body), cls);
        if (resp == null) {
            throw new Exception("服务器响应格式错误");
        }
        return resp;
    }

    public static <T> T postRequest(String path, Object request, Class<T> cls) throws Exception {
        // Serializes with Gson, then delegates. For String arguments the String overload wins, so
        // a prebuilt JSON string is not quoted a second time.
        return postRequest(path, JSONUtils.Object2JSON(request), cls);
    }

    /** 上传应用私有目录下的图片文件，返回服务器响应原文 */
    public static String uploadImageFile(Context context, String fileName) throws Exception {
        Map<String, String> body = new HashMap<String, String>();
        body.put("fileName", fileName);
        // Reads the whole file from the app's files directory into memory and Base64-encodes it
        // without line breaks. A missing file throws FileNotFoundException before any request is
        // sent.
        body.put("image", StringUtils.base64Encode(read(new FileInputStream(new File(context.getFilesDir(), fileName)))));
        // Returns the raw reply text without parsing; HTTP errors surface as exceptions from post.
        return post("m2/uploadimage", JSONUtils.Object2JSON(body));
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Only HTTPS connections get the custom factory, and only after setTrustCert has built
        // one.
        if (conn instanceof HttpsURLConnection && sslSocketFactory != null) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
        }
        // Both the connection attempt and each read are bounded by TIME_OUT milliseconds.
        conn.setConnectTimeout(ParamConst.TIME_OUT);
        conn.setReadTimeout(ParamConst.TIME_OUT);
        return conn;
    }

    private static String post(String path, String body) throws Exception {
        try {
            // The path is appended as is, so SERVICE_URL must end with a separator for relative
            // paths such as "m2/uploadimage".
            HttpURLConnection conn = open(SignetConfig.getSignetConfigInfo(SignetConfig.SERVICE_URL) + path);
            conn.setRequestMethod("POST");
            // Must be set before getOutputStream, which otherwise throws a ProtocolException.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // Encoded as UTF-8 to match the charset declared in Content-Type.
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Sends the request and blocks until the status line arrives.
            int code = conn.getResponseCode();
            // Any status other than 200 is an error, including other 2xx codes.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("服务器返回错误：HTTP " + code);
            }
            byte[] resp = read(conn.getInputStream());
            conn.disconnect();
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(resp, "UTF-8");
        } catch (IOException e) {
            // Only IOExceptions reach here; the non-200 exception above is not one, so it passes
            // through unchanged.
            throw new Exception("网络连接失败：" + e.getMessage(), e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // InputStream.read with a non-empty buffer returns at least one byte or -1, so the loop
        // ends only at end of stream.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        // Closes the stream itself, so callers must not use it afterwards.
        in.close();
        return buf.toByteArray();
    }
}
