// Stands in for the demo's business server and its push service at https://{app_url} (below DEMO_SERVICE_DEV's path), over the platform's state.
package standin;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.Crypto.*;
import static standin.StandInServer.json;
import static standin.StandInServer.str;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import cn.org.bjca.signetdemo.consts.SignetDemoConsts;

public class DemoBusiness {
    static final String PATH = SignetDemoConsts.DEMO_SERVICE_DEV.substring(SignetDemoConsts.DEMO_SERVICE_DEV.indexOf('/')) + "/";
    private static final String PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>移动签章</title></head>
            <body><p>待签数据：%s</p><button onclick="signet.transmit('signet','websigndata','%s')">签章</button></body></html>
            """;

    private final StandInServer platform;
    private final Map<String, byte[]> pdfs = new HashMap<>();
    private final Map<String, String> pushes = new HashMap<>();
    private String pageGroup;

    DemoBusiness(StandInServer platform) {
        this.platform = platform;
        platform.server.createContext(PATH, this::exchange);
    }

    /** The demo's app_url for this server: host and path, no scheme, no trailing "/". */
    public String appUrl() { return "localhost:" + platform.getPort() + PATH.substring(0, PATH.length() - 1); }

    /** The last messagePush.do request (JSON) received for this msspId, or null. */
    public synchronized String lastPush(String msspId) { return pushes.get(msspId); }

    /** The sign group the last mobileSeal.html.do page asks to sign. */
    public synchronized String lastPageGroup() { return pageGroup; }

    private void exchange(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring(PATH.length()), text = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
        Object r;
        try {
            r = answer(name, text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject());
        } catch (Exception e) {
            e.printStackTrace();
            r = result("1", "服务端错误: " + e);
        }
        byte[] out = r instanceof byte[] ? (byte[]) r : String.valueOf(r == null ? "Not found" : r).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "application/pdf" : r instanceof String ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8");
        x.sendResponseHeaders(r == null ? 404 : 200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    /** A JSON answer, an HTML page, a file's bytes, or null (404). */
    private synchronized Object answer(String name, JsonObject q) throws Exception {
        String data = str(q, "data");
        switch (name) {
            case "sendSigndata.do": { // login (keyType AUTH, data = msspID) or the business form (keyType SIGN, any user)
                boolean login = "AUTH".equalsIgnoreCase(str(q, "keyType"));
                if (data == null || data.isEmpty()) return result("1", "待签数据为空");
                return result("0", "SUCCESS", "signId", platform.createSignGroup(login ? data : null, "SHA256withRSA", "CLEAR_DATA",
                        login ? "AUTH" : "SIGN", login ? "登录" : "业务数据签名", data.getBytes(UTF_8)));
            }
            case "signVerify.do":
                return verify(data, str(q, "cert"), str(q, "signature")) ? result("0", "SUCCESS") : result("1", "验签失败");
            case "messagePush.do":
                pushes.put(str(q, "msspId"), q.toString());
                return result("0", "SUCCESS");
            case "mobileSeal.html.do": {
                String d = "移动签章 " + new Date();
                pageGroup = platform.createSignGroup(null, "SHA256withRSA", "CLEAR_DATA", "SIGN", "移动签章", d.getBytes(UTF_8));
                return String.format(PAGE, d, pageGroup);
            }
            case "newTestDocByUser.do": {
                String m = str(q, "msspId");
                if (m == null || m.isEmpty()) return result("1", "用户为空");
                byte[] pdf = pdf("Stand-in test document for " + m + ", " + new Date());
                String id = platform.createDocument(m, "测试文档.pdf", pdf);
                pdfs.put(id, pdf);
                return result("0", "SUCCESS", "result", json("docuId", id, "viewURL", platform.serviceUrl() + "docu/" + id, "docuStatus", "USER_SIGN_WAIT"));
            }
            case "commitSign.do": { // the document followed by the platform's signature over it, once signed
                String id = str(q, "docId"), s = pdfs.containsKey(id) ? platform.documentSignature(id) : null;
                if (s == null) return null;
                byte[] pdf = pdfs.get(id), sig = ("%signature " + s + "\n").getBytes(US_ASCII), out = new byte[pdf.length + sig.length];
                System.arraycopy(pdf, 0, out, 0, pdf.length);
                System.arraycopy(sig, 0, out, pdf.length, sig.length);
                return out;
            }
            default:
                return null;
        }
    }

    private static JsonObject result(String code, String msg, Object... kv) {
        JsonObject o = json(kv);
        o.addProperty("errCode", code);
        o.addProperty("errMsg", msg);
        return o;
    }

    /** The certificate is the stand-in CA's and the signature over data verifies under it. */
    private static boolean verify(String data, String cert, String signature) {
        try {
            X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509", BC).generateCertificate(new ByteArrayInputStream(b64d(cert)));
            c.checkValidity();
            c.verify(caKey(), BC);
            Signature s = Signature.getInstance("RSA".equals(c.getPublicKey().getAlgorithm()) ? "SHA256withRSA" : "SM3withSM2", BC);
            s.initVerify(c.getPublicKey());
            s.update(data.getBytes(UTF_8));
            return s.verify(b64d(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** A one-page PDF showing one line of ASCII text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 50 780 Td (" + text + ") Tj ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + content.length() + ">>stream\n" + content + "\nendstream\n"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj").append(objs[i]).append("endobj\n");
        }
        int at = b.length();
        return b.append(xref).append("trailer<</Size 6/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n").toString().getBytes(US_ASCII);
    }
}
