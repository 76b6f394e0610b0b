// Stands in for the signing platform at SERVICE_URL (/MSSPServer/m/..., m2/...): HTTPS on localhost, state in memory from standin-seed.json.
package standin;

import static standin.Crypto.*;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.math.ec.ECPoint;

public class StandInServer {
    static final String WRONG_PIN = "0x80004004", SIGNED = "USER_SIGN_FINISH";
    static final int MAX_PIN_ERRORS = 5;
    static final long LOCK_MS = 10 * 60 * 1000L;
    private static final char[] PASS = "standin".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String LOCATION = "{\"locationType\":\"0\",\"pageNo\":1,\"posL\":\"100\",\"posT\":\"100\",\"posR\":\"220\",\"posB\":\"180\",\"sealWidth\":120,\"sealHeight\":80}";

    final HttpsServer server;
    public DemoBusiness demo;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, String[]> apps = new HashMap<>(); // appId -> {appPolicy, appConfig} (JSON text)
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>(), selfRegCodes = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>(), jobs = new HashMap<>();
    private final Map<String, Doc> docs = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    static class User {
        String name, idCard, mobile, activeCode, account, org, orgName, signImage = "", msspID, appId, otp, encPin;
        JsonArray seals;
        int pinErrors;
        long lockUntil;
        final Map<String, Key> keys = new LinkedHashMap<>();
        final Map<String, JsonObject> offlineSigns = new LinkedHashMap<>();
    }

    /** Server half of one coordinated key: RSA (n, e, d2 = d - d1) or SM2 (d2, joint point p). */
    static class Key {
        String policyId, algo, signType, cert;
        BigInteger n, e, d2;
        ECPoint p;
        SubjectPublicKeyInfo spki;
    }

    static class Group {
        String id, msspID, algoPolicy, dataType, signType, memo;
        boolean challenge, done;
        final List<JsonObject> items = new ArrayList<>();
        final Map<String, BigInteger> ks = new HashMap<>();
    }

    static class Doc {
        String id, msspID, name, status = "USER_SIGN_WAIT", location = LOCATION, image = "", signature;
        byte[] content;
    }

    static class Fail extends Exception {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
        Fail(String msg) { this("1", msg); }
    }

    private StandInServer(int port) throws Exception {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(resource("standin-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> a : seed.getAsJsonObject("apps").entrySet())
            apps.put(a.getKey(), new String[]{a.getValue().getAsJsonObject().get("appPolicy").toString(), a.getValue().getAsJsonObject().get("appConfig").toString()});
        for (JsonElement u : seed.getAsJsonArray("users")) users.add(GSON.fromJson(u, User.class));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(resource("standin-tls.p12"), PASS);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::exchange);
        server.setExecutor(pool);
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/" + name);
        return in != null ? in : new FileInputStream("stubs/server/resources/" + name);
    }

    public static StandInServer start(int port) throws Exception {
        StandInServer s = new StandInServer(port);
        s.demo = new DemoBusiness(s);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Stand-in server: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8443).serviceUrl());
    }

    public int getPort() { return server.getAddress().getPort(); }
    public String serviceUrl() { return "https://localhost:" + getPort() + "/MSSPServer/"; }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The last activation OTP sent to the user with this msspID or mobile number. */
    public synchronized String lastOtp(String msspIdOrMobile) {
        User u = find(x -> msspIdOrMobile.equals(x.msspID) || msspIdOrMobile.equals(x.mobile));
        return u == null ? null : u.otp;
    }

    public synchronized void setAppPolicy(String appId, String appPolicyJson) {
        apps.computeIfAbsent(appId, k -> apps.values().iterator().next().clone())[0] = appPolicyJson;
    }

    /** The offline signatures (base64) the user's device has uploaded (m2/recordlocalsigndata). */
    public synchronized List<String> offlineSignatures(String msspID) {
        return new ArrayList<>(find(x -> msspID.equals(x.msspID)).offlineSigns.keySet());
    }

    /** A sign group (SDG_...) for the user (null: whoever opens it first), one job per data item. */
    public synchronized String createSignGroup(String msspID, String algoPolicy, String dataType, String signType, String memo, byte[]... data) throws Exception {
        Group g = newGroup("SDG_" + hex(8), msspID, algoPolicy, dataType, signType, memo);
        for (byte[] d : data) addItem(g, b64(d), null);
        return g.id;
    }

    /** A document to sign: DOCU_... for a personal user, ENDOCG_... (also a sign group) for an enterprise one. */
    public synchronized String createDocument(String msspID, String name, byte[] content) throws Exception {
        Doc d = new Doc();
        boolean ent = msspID != null && msspID.startsWith("ENA_");
        d.id = (ent ? "ENDOCG_" : "DOCU_") + hex(8);
        d.msspID = msspID;
        d.name = name;
        d.content = content;
        docs.put(d.id, d);
        if (ent) addItem(newGroup(d.id, msspID, "SHA256withRSA", "HASH_DATA", "SIGN", name), b64(digest("SHA-256", content)),
                json("docuName", name, "docuUrl", serviceUrl() + "docu/" + d.id));
        return d.id;
    }

    /** The final signature the platform holds for a signed document (base64), or null. */
    public synchronized String documentSignature(String docuId) { return docs.get(docuId).signature; }

    private void exchange(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), p = path.startsWith("/MSSPServer/") ? path.substring(12) : "", type = "text/plain";
        byte[] body = x.getRequestBody().readAllBytes(), out = "MSSPServer stand-in".getBytes(StandardCharsets.UTF_8);
        int status = path.equals("/") || p.isEmpty() && path.startsWith("/MSSPServer") ? 200 : 404;
        Doc d = p.startsWith("docu/") ? doc(p.substring(5)) : null;
        if (p.startsWith("m/") || p.startsWith("m2/")) {
            out = GSON.toJson(call(p, body)).getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
            status = 200;
        } else if (d != null) {
            out = d.content;
            type = "application/pdf";
            status = 200;
        }
        boolean head = "HEAD".equalsIgnoreCase(x.getRequestMethod());
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, head ? -1 : out.length);
        if (!head) x.getResponseBody().write(out);
        x.close();
    }

    private synchronized Doc doc(String id) { return docs.get(id); }

    private synchronized JsonObject call(String path, byte[] body) {
        try {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject r = dispatch(path, text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject());
            r.addProperty("errCode", "0");
            r.addProperty("errMsg", "SUCCESS");
            return r;
        } catch (Fail f) {
            return json("errCode", f.code, "errMsg", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return json("errCode", "1", "errMsg", "服务端错误: " + e);
        }
    }

    private JsonObject dispatch(String path, JsonObject q) throws Exception {
        User u;
        Group g;
        Doc d;
        Key k;
        JsonObject ui = obj(q, "userInfo"), r;
        switch (path) {
            case "m/reportbug":
                return new JsonObject();
            case "m2/getappconfig":
                return json("appConfig", app(str(q, "appId"))[1]);
            case "m2/getapppolicy":
                return json("appPolicy", app(user(q).appId)[0]);
            case "m2/uploadidcardimage":
                app(str(q, "appId"));
                return new JsonObject();
            case "m2/uploadliveimage":
                user(q);
                return new JsonObject();
            case "m2/uploadimage":
                if (isEmpty(str(q, "image"))) throw new Fail("图片为空");
                String fileId = "FILE_" + hex(8);
                files.put(fileId, b64d(str(q, "image")));
                return json("fileId", fileId);
            case "m2/precheck":
                app(str(q, "appId"));
                if (!isEmpty(str(q, "authCode"))) {
                    byAuthCode(str(q, "authCode"), str(q, "userType"));
                    return json("result", "AUTHCODE_RIGHT");
                }
                if (ui == null) throw new Fail("缺少激活码或用户信息");
                return json("result", person(str(ui, "name"), str(ui, "idCard"), null) == null ? "NO_USER" : "OLD_DEVICE");
            case "m2/regwithauthcode":
                return bind(byAuthCode(str(q, "authCode"), str(q, "userType")), str(q, "appId"));
            case "m2/activedevice": {
                JsonObject ei = obj(q, "enterpriseInfo");
                boolean ent = "ENTERPRISE".equalsIgnoreCase(str(q, "userType"));
                u = ui == null || ent && ei == null ? null : person(str(ui, "name"), str(ui, "idCard"), ent ? str(ei, "ORG") : null);
                if (u == null) throw new Fail("用户不存在");
                return bind(u, str(q, "appId"));
            }
            case "m2/regwithuseraccount": {
                String acc = ui == null ? null : str(ui, "USER_ACCOUNT"), code = str(q, "authCode");
                u = find(x -> x.account != null && x.account.equals(acc) && x.activeCode.equals(code));
                if (u == null) throw new Fail("账号或授权码错误");
                r = bind(u, str(q, "appId"));
                r.addProperty("userId", u.msspID);
                return r;
            }
            case "m2/selfreg": {
                app(str(q, "appId"));
                String idCard = ui == null ? null : str(ui, "idCard");
                if (ui == null || isEmpty(str(ui, "name")) || isEmpty(idCard) || isEmpty(str(ui, "mobile"))) throw new Fail("用户信息不完整");
                if (find(x -> idCard.equals(x.idCard)) != null) throw new Fail("用户已存在");
                u = new User();
                u.name = str(ui, "name");
                u.idCard = idCard;
                u.mobile = str(ui, "mobile");
                u.msspID = mint("MS");
                users.add(u);
                String code = "SR" + hex(8);
                selfRegCodes.put(code, u);
                return json("msspID", u.msspID, "authCode", code);
            }
            case "m/reactive":
                sendOtp(byMsspID(str(q, "msspID")));
                return new JsonObject();
            case "m2/useractive":
                return userActive(user(q), q);
            case "m2/reqcert": {
                u = user(q);
                JsonObject p10s = obj(q, "p10Map"), certs = new JsonObject();
                if (u.keys.isEmpty()) throw new Fail("请先激活用户");
                for (Key key : u.keys.values()) {
                    String p10 = p10s == null ? null : str(p10s, key.policyId);
                    if (p10 == null) throw new Fail("缺少证书请求: " + key.policyId);
                    if (!p10Key(p10, key.policyId).equals(key.spki)) throw new Fail("证书请求公钥不符: " + key.policyId);
                    key.cert = issue(subject(u), key.spki);
                    certs.addProperty(key.policyId, key.cert);
                }
                return json("certs", certs);
            }
            case "m2/userlogin":
                u = byMsspID(str(q, "msspID"));
                if (u.keys.isEmpty() || u.keys.values().stream().anyMatch(x -> x.cert == null)) throw new Fail("用户未激活");
                return json("accessToken", token(u), "userName", display(u), "signImage", u.signImage);
            case "m2/getuserkeystate":
                u = user(q);
                long left = Math.max(0, (u.lockUntil - System.currentTimeMillis() + 999) / 1000);
                return json("state", left > 0 ? "PIN_LOCKED" : u.pinErrors > 0 ? "PIN_ERROR" : "NORMAL", "times", MAX_PIN_ERRORS - u.pinErrors, "lockTime", left);
            case "m/checkpin":
                u = user(q);
                checkLock(u);
                if (u.encPin == null || !u.encPin.equals(str(q, "pin"))) throw pinError(u);
                u.pinErrors = 0;
                return new JsonObject();
            case "m2/signinit":
                u = user(q);
                g = group(u, str(q, "signDataGroupId"));
                if (g.done) throw new Fail("签名任务已完成");
                g.msspID = u.msspID;
                return groupJson(g);
            case "m2/addsigndatajob": {
                u = user(q);
                JsonArray in = arr(q, "signDataInfos");
                if (in == null || in.size() == 0) throw new Fail("待签数据为空");
                key(u, str(q, "algoPolicy"), str(q, "signType"));
                g = newGroup("SDG_" + hex(8), u.msspID, str(q, "algoPolicy"), str(q, "dataType"), str(q, "signType"), str(q, "memo"));
                for (JsonElement e : in) addItem(g, str(e.getAsJsonObject(), "data"), e.getAsJsonObject());
                return groupJson(g);
            }
            case "m2/reqchallengesign":
                u = user(q);
                key(u, "RSA", "SIGN");
                g = newGroup("SDG_" + hex(8), u.msspID, "SHA256withRSA", "CLEAR_DATA", "SIGN", "申请离线证书");
                g.challenge = true;
                addItem(g, b64(hex(32).getBytes(StandardCharsets.US_ASCII)), null);
                return groupJson(g);
            case "m2/signdatafinish":
                return signDataFinish(user(q), q);
            case "m/getsigndata":
                u = user(q);
                g = job(u, str(q, "signDataJobID"));
                r = json("algoPolicy", g.algoPolicy, "dataType", g.dataType, "signType", g.signType, "memo", g.memo);
                r.add("signDataJobID", q.get("signDataJobID"));
                r.add("data", item(g, str(q, "signDataJobID")).get("data"));
                return r;
            case "m/signdata": {
                u = user(q);
                g = job(u, str(q, "signDataJobID"));
                k = key(u, g.algoPolicy, g.signType);
                checkLock(u);
                byte[] h = hash(g, item(g, str(q, "signDataJobID")), k);
                if (k.p == null) return json("serverSignData", b64(i2osp(emsa(sha256(g.algoPolicy), h, k.n).modPow(k.d2, k.n), len(k.n))));
                // client completes s = d1*k1*s2 + d1*s3 - r with its own k1 behind signParame = k1*G
                ECPoint q1 = point(b64d(str(q, "signParame")));
                BigInteger e = new BigInteger(1, h), k2, k3, rr;
                do {
                    k2 = scalar();
                    k3 = scalar();
                    rr = e.add(q1.multiply(k3).add(G.multiply(k2)).normalize().getAffineXCoord().toBigInteger()).mod(N);
                } while (rr.signum() == 0);
                return json("serverSignData", b64(s32(rr)) + ";" + b64(s32(k.d2.multiply(k3))) + ";" + b64(s32(k.d2.multiply(rr.add(k2)))));
            }
            case "m/signdatafinish": {
                u = user(q);
                g = job(u, str(q, "signDataJobID"));
                JsonObject it = item(g, str(q, "signDataJobID"));
                k = key(u, g.algoPolicy, g.signType);
                checkLock(u);
                byte[] h = hash(g, it, k), sig = b64d(str(q, "signature"));
                if (!(k.p == null ? rsaOk(k, g.algoPolicy, h, new BigInteger(1, sig)) : sm2Ok(k, h, sig))) throw pinError(u);
                u.pinErrors = 0;
                it.addProperty("signature", b64(sig));
                g.done = g.items.stream().allMatch(x -> x.has("signature"));
                return new JsonObject();
            }
            case "m2/signdocuinit": {
                d = doc(user(q), str(q, "id"));
                if (!d.id.startsWith("DOCU_") || SIGNED.equals(d.status)) throw new Fail("文档不可签署");
                String img = str(q, "image");
                if (!isEmpty(img)) d.image = img.substring(img.indexOf(',') + 1);
                return json("signAlgo", "SHA256withRSA", "hash", b64(digest("SHA-256", d.content)));
            }
            case "m2/signdocufinish": {
                u = user(q);
                d = doc(u, str(q, "taskID"));
                k = key(u, "RSA", "SIGN");
                checkLock(u);
                JsonElement sd = q.get("signData");
                byte[] s1 = sd != null && sd.isJsonArray() ? new byte[sd.getAsJsonArray().size()] : b64d(str(q, "signData"));
                for (int i = 0; sd != null && sd.isJsonArray() && i < s1.length; i++) s1[i] = sd.getAsJsonArray().get(i).getAsByte();
                String s = rsaFinish(k, "SHA256withRSA", digest("SHA-256", d.content), s1);
                if (s == null) throw pinError(u);
                u.pinErrors = 0;
                d.status = SIGNED;
                d.signature = s;
                return new JsonObject();
            }
            case "m2/getsignlocation":
                u = user(q);
                d = doc(u, str(q, "id"));
                return json("docuStatus", d.status, "viewURL", serviceUrl() + "docu/" + d.id, "location", d.location, "image", isEmpty(d.image) ? u.signImage : d.image);
            case "m/updatepersonalseal": {
                u = user(q);
                String img = str(q, "image");
                if (isEmpty(img)) throw new Fail("签名图片为空");
                u.signImage = img.substring(img.indexOf(',') + 1);
                return new JsonObject();
            }
            case "m2/reqlocalcert": {
                u = user(q);
                g = groups.get(str(q, "signDataJobID"));
                if (g == null || !g.challenge || !g.done || !u.msspID.equals(g.msspID)) throw new Fail("挑战签名无效");
                JsonObject p10s = obj(q, "p10Map"), certs = new JsonObject();
                if (p10s == null || p10s.size() == 0) throw new Fail("缺少证书请求");
                for (Map.Entry<String, JsonElement> e : p10s.entrySet()) {
                    if (policies(u.appId, "SOFT_CERT").stream().noneMatch(p -> e.getKey().equals(str(p, "id")))) throw new Fail("证书策略不存在: " + e.getKey());
                    certs.addProperty(e.getKey(), issue(subject(u), p10Key(e.getValue().getAsString(), e.getKey())));
                }
                return json("certs", certs);
            }
            case "m2/recordlocalsigndata":
                u = user(q);
                if (arr(q, "signDataInfos") != null)
                    for (JsonElement e : arr(q, "signDataInfos")) u.offlineSigns.put(str(e.getAsJsonObject(), "signature"), e.getAsJsonObject());
                return new JsonObject();
            case "m2/getenterpriseseal": {
                u = user(q);
                if (u.org == null) throw new Fail("非企业用户");
                JsonArray seals = new JsonArray();
                for (JsonElement e : u.seals) seals.add(json("name", str(e.getAsJsonObject(), "name"), "imageID", str(e.getAsJsonObject(), "imageID")));
                return json("name", u.orgName, "enterpriseSeal", seals);
            }
            case "m2/getenterprisesealimage":
                u = user(q);
                for (JsonElement e : u.org == null ? new JsonArray() : u.seals)
                    if (str(e.getAsJsonObject(), "imageID").equals(str(q, "imageID"))) return json("image", str(e.getAsJsonObject(), "image"));
                throw new Fail("印章不存在");
            default:
                throw new Fail("接口不存在: " + path);
        }
    }

    /** Per COORDINATION policy: take the client share (OTP-encrypted), make the key, return the TBS with the server half signature. */
    private JsonObject userActive(User u, JsonObject q) throws Exception {
        JsonObject params = obj(q, "certParams"), res = new JsonObject();
        Map<String, Key> keys = new LinkedHashMap<>();
        for (JsonObject p : policies(u.appId, "COORDINATION")) {
            Key k = new Key();
            k.policyId = str(p, "id");
            k.algo = str(p, "algoPolicy").toUpperCase();
            k.signType = "AUTH".equalsIgnoreCase(str(p, "signType")) ? "AUTH" : "SIGN";
            String cp = params == null ? null : str(params, k.policyId);
            if (cp == null) throw new Fail("缺少证书参数: " + k.policyId);
            JsonObject c = JsonParser.parseString(new String(b64d(cp), StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] share;
            ECPoint p1 = null;
            try {
                share = otpDecrypt(u.otp, b64d(str(c, "RSA".equals(k.algo) ? "encPin" : "sm2PubKey")));
                if ("RSA".equals(k.algo) && share.length != 20) throw new IllegalArgumentException();
                if (!"RSA".equals(k.algo)) p1 = point(share);
            } catch (Exception e) {
                throw new Fail("验证码错误");
            }
            if (p1 == null) {
                KeyPair kp = rsa(p.has("keyLength") ? p.get("keyLength").getAsInt() : 2048);
                RSAPrivateCrtKey pk = (RSAPrivateCrtKey) kp.getPrivate();
                k.n = pk.getModulus();
                k.e = pk.getPublicExponent();
                k.d2 = pk.getPrivateExponent().subtract(new BigInteger(1, share));
                k.spki = SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded());
                byte[] tbs = tbs(subject(u), k.spki);
                res.addProperty(k.policyId, json("rsaPubKey", b64(kp.getPublic().getEncoded()), "rsaSignAlg", "SHA1withRSA", "rsaTBSCertReq", b64(tbs),
                        "rsaServerSign", b64(i2osp(emsa(false, digest("SHA-1", tbs), k.n).modPow(k.d2, k.n), len(k.n)))).toString());
            } else {
                k.d2 = scalar();
                k.p = p1.multiply(k.d2.modInverse(N)).subtract(G).normalize();
                k.spki = sm2Spki(k.p);
                byte[] tbs = tbs(subject(u), k.spki), pub = k.p.getEncoded(false);
                // P10 half (client: s = b*d1*s2 + b*s3 - r, b = the point bytes as a scalar): s2 = d2*(kk + r)/b, s3 = 0
                BigInteger e = sm2e(k.p, tbs), kk, rr;
                do {
                    kk = scalar();
                    rr = e.add(G.multiply(kk).normalize().getAffineXCoord().toBigInteger()).mod(N);
                } while (rr.signum() == 0 || rr.add(kk).equals(N));
                BigInteger s2 = k.d2.multiply(kk.add(rr)).multiply(new BigInteger(1, pub).mod(N).modInverse(N));
                res.addProperty(k.policyId, json("sm2ServerPubKey", b64(pub), "sm2TBSCertReq", b64(tbs),
                        "sm2ServerSign", b64(s32(rr)) + ";" + b64(s32(s2)) + ";" + b64(s32(BigInteger.ZERO))).toString());
            }
            keys.put(k.policyId, k);
        }
        u.keys.clear();
        u.keys.putAll(keys);
        u.encPin = str(q, "encPin4Back");
        u.pinErrors = 0; // new keys and PIN: the old key's errors and lock go with it
        u.lockUntil = 0;
        return json("userActiveResult", res);
    }

    /** Completes each item's client half (RSA s1, SM2 "r;s2;s3") into a final signature that verifies under the user's key. */
    private JsonObject signDataFinish(User u, JsonObject q) throws Exception {
        Group g = group(u, str(q, "signDataGroupId"));
        Key k = key(u, g.algoPolicy, g.signType);
        checkLock(u);
        Map<String, String> in = new HashMap<>();
        if (arr(q, "signDataInfos") != null)
            for (JsonElement e : arr(q, "signDataInfos")) in.put(str(e.getAsJsonObject(), "signDataJobID"), str(e.getAsJsonObject(), "signature"));
        List<String> sigs = new ArrayList<>();
        for (JsonObject it : g.items) {
            String c = in.get(str(it, "signDataJobID")), s = null;
            if (isEmpty(c)) throw new Fail("缺少签名数据");
            byte[] h = hash(g, it, k);
            if (k.p == null) s = rsaFinish(k, g.algoPolicy, h, b64d(c));
            else try {
                String[] part = c.split(";");
                BigInteger r = new BigInteger(1, b64d(part[0])), d2 = k.d2;
                BigInteger sv = d2.multiply(g.ks.get(str(it, "signDataJobID"))).multiply(new BigInteger(1, b64d(part[1])))
                        .add(d2.multiply(new BigInteger(1, b64d(part[2])))).subtract(r).mod(N);
                if (sm2Verify(k.p, new BigInteger(1, h), r, sv)) s = b64(der(r, sv));
            } catch (RuntimeException e) {
                // malformed client part: same as a wrong PIN
            }
            if (s == null) throw pinError(u);
            sigs.add(s);
        }
        u.pinErrors = 0;
        g.done = true;
        if (docs.containsKey(g.id)) {
            docs.get(g.id).status = SIGNED;
            docs.get(g.id).signature = sigs.get(0);
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < g.items.size(); i++) {
            g.items.get(i).addProperty("signature", sigs.get(i));
            out.add(g.items.get(i).deepCopy());
        }
        return json("signDataGroupId", g.id, "signDataInfos", out);
    }

    private Group newGroup(String id, String msspID, String algoPolicy, String dataType, String signType, String memo) throws Fail {
        String a = algoPolicy == null ? "" : algoPolicy.toLowerCase();
        if (!a.contains("rsa") && !a.contains("sm2") || "CLEAR_DATA".equalsIgnoreCase(dataType) && !a.matches(".*(sha1|sha256|sm3).*"))
            throw new Fail("算法参数错误: " + algoPolicy);
        Group g = new Group();
        g.id = id;
        g.msspID = msspID;
        g.algoPolicy = algoPolicy;
        g.dataType = dataType;
        g.signType = signType;
        g.memo = memo;
        groups.put(id, g);
        return g;
    }

    private void addItem(Group g, String dataB64, JsonObject from) {
        JsonObject it = json("signDataJobID", "SD_" + hex(8), "data", dataB64);
        for (String f : new String[]{"businessId", "docuName", "docuUrl", "serialNum"})
            if (from != null && from.has(f)) it.add(f, from.get(f));
        if (g.algoPolicy.toLowerCase().contains("sm2")) {
            BigInteger ks = scalar();
            g.ks.put(str(it, "signDataJobID"), ks);
            it.addProperty("signParame", b64(G.multiply(ks).getEncoded(false)));
        }
        g.items.add(it);
        jobs.put(str(it, "signDataJobID"), g);
    }

    private static JsonObject groupJson(Group g) {
        JsonArray items = new JsonArray();
        g.items.forEach(it -> items.add(it.deepCopy()));
        return json("signDataGroupId", g.id, "algoPolicy", g.algoPolicy, "dataType", g.dataType, "signType", g.signType, "memo", g.memo, "signDataInfos", items);
    }

    /** The digest the client signs for an item: SHA-1/SHA-256/SM3(Z_A) of clear data, else the data itself. */
    private static byte[] hash(Group g, JsonObject it, Key k) throws Exception {
        byte[] d = b64d(str(it, "data"));
        String a = g.algoPolicy.toLowerCase();
        if (!"CLEAR_DATA".equalsIgnoreCase(g.dataType)) return d;
        if (a.contains("sha1")) return digest("SHA-1", d);
        if (a.contains("sha256")) return digest("SHA-256", d);
        if (k.p != null) return s32(sm2e(k.p, d));
        throw new Fail("算法参数错误: " + g.algoPolicy);
    }

    private static boolean sha256(String algo) { return algo.toLowerCase().contains("sha256"); }
    private static int len(BigInteger n) { return (n.bitLength() + 7) / 8; }

    private static boolean rsaOk(Key k, String algo, byte[] h, BigInteger s) {
        return s.compareTo(k.n) < 0 && s.modPow(k.e, k.n).equals(emsa(sha256(algo), h, k.n));
    }

    private static String rsaFinish(Key k, String algo, byte[] h, byte[] s1) {
        BigInteger s = new BigInteger(1, s1).multiply(emsa(sha256(algo), h, k.n).modPow(k.d2, k.n)).mod(k.n);
        return rsaOk(k, algo, h, s) ? b64(i2osp(s, len(k.n))) : null;
    }

    private static boolean sm2Ok(Key k, byte[] h, byte[] der) {
        try {
            BigInteger[] rs = rs(der);
            return sm2Verify(k.p, new BigInteger(1, h), rs[0], rs[1]);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The public key of a PKCS#10 whose signature verifies under it. */
    private static SubjectPublicKeyInfo p10Key(String b64, String policyId) throws Fail {
        try {
            return p10(b64).getSubjectPublicKeyInfo();
        } catch (Exception e) {
            throw new Fail("证书请求验证失败: " + policyId);
        }
    }

    private static void checkLock(User u) throws Fail {
        long left = u.lockUntil - System.currentTimeMillis();
        if (left > 0) throw new Fail(WRONG_PIN, "密钥已冻结,请" + (left + 999) / 1000 + "秒后重试");
    }

    /** A final signature that fails to verify under the user's key means a wrong PIN. */
    private static Fail pinError(User u) {
        if (++u.pinErrors < MAX_PIN_ERRORS) return new Fail(WRONG_PIN, "口令错误," + (MAX_PIN_ERRORS - u.pinErrors) + "次后将冻结密钥");
        u.pinErrors = 0;
        u.lockUntil = System.currentTimeMillis() + LOCK_MS;
        return new Fail(WRONG_PIN, "口令错误,密钥已冻结");
    }

    private JsonObject bind(User u, String appId) throws Fail {
        app(appId);
        u.appId = appId;
        if (u.msspID == null) u.msspID = mint(u.org != null ? "ENA_" : u.account != null ? "AU" : "MS");
        sendOtp(u);
        return json("msspID", u.msspID, "accessToken", token(u), "appPolicy", apps.get(appId)[0], "mobile", u.mobile, "name", display(u));
    }

    private static void sendOtp(User u) {
        u.otp = String.format("%06d", RND.nextInt(1000000));
        System.out.println("[stand-in SMS] to " + u.mobile + " (" + u.msspID + "): activation code " + u.otp);
    }

    /** A raw self-registration code, or base64 of the activation JSON {operType, data}. */
    private User byAuthCode(String code, String userType) throws Fail {
        User u = selfRegCodes.get(code);
        if (u == null) {
            String data = null;
            try {
                data = str(JsonParser.parseString(new String(b64d(code), StandardCharsets.UTF_8)).getAsJsonObject(), "data");
            } catch (RuntimeException e) {
                // not an activation code
            }
            String c = data;
            u = find(x -> x.account == null && x.activeCode != null && x.activeCode.equals(c));
        }
        if (u == null) throw new Fail("激活码无效");
        if ((u.org != null) != "ENTERPRISE".equalsIgnoreCase(userType)) throw new Fail("激活码与用户类型不符");
        return u;
    }

    private User person(String name, String idCard, String org) {
        return find(x -> x.idCard != null && x.idCard.equals(idCard) && x.name.equals(name) && (org == null ? x.org == null : org.equals(x.org)));
    }

    private User find(Predicate<User> p) {
        for (User u : users) if (p.test(u)) return u;
        return null;
    }

    private User byMsspID(String msspID) throws Fail {
        User u = find(x -> x.msspID != null && x.msspID.equals(msspID));
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private User user(JsonObject q) throws Fail {
        User u = tokens.get(str(q, "accessToken"));
        if (u == null) throw new Fail("令牌无效,请重新登录");
        return u;
    }

    private String[] app(String appId) throws Fail {
        String[] a = apps.get(appId);
        if (a == null) throw new Fail("应用不存在: " + appId);
        return a;
    }

    private List<JsonObject> policies(String appId, String genType) throws Fail {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(app(appId)[0]).getAsJsonObject().getAsJsonArray("certPolicys"))
            if (genType.equalsIgnoreCase(str(e.getAsJsonObject(), "certGenType"))) l.add(e.getAsJsonObject());
        return l;
    }

    private static Key key(User u, String algoPolicy, String signType) throws Fail {
        String a = algoPolicy == null ? "" : algoPolicy.toUpperCase(), t = "AUTH".equalsIgnoreCase(signType) ? "AUTH" : "SIGN";
        for (Key k : u.keys.values())
            if (k.cert != null && a.contains(k.algo) && k.signType.equals(t)) return k;
        throw new Fail("用户没有对应的证书");
    }

    private Group group(User u, String id) throws Fail {
        Group g = groups.get(id);
        if (g == null || g.msspID != null && !g.msspID.equals(u.msspID)) throw new Fail("签名任务不存在");
        return g;
    }

    private Group job(User u, String jobId) throws Fail {
        Group g = jobs.get(jobId);
        if (g == null) throw new Fail("签名任务不存在");
        return group(u, g.id);
    }

    private static JsonObject item(Group g, String jobId) {
        return g.items.stream().filter(x -> str(x, "signDataJobID").equals(jobId)).findFirst().get();
    }

    private Doc doc(User u, String id) throws Fail {
        Doc d = docs.get(id);
        if (d == null || d.msspID != null && !d.msspID.equals(u.msspID)) throw new Fail("文档不存在");
        return d;
    }

    private X500Name subject(User u) { return Crypto.subject(display(u), u.msspID); }
    private static String display(User u) { return u.org != null ? u.orgName : u.name; }
    private String token(User u) { String t = "TK" + hex(16); tokens.put(t, u); return t; }
    private static String mint(String prefix) { return prefix + String.format("%010d", (RND.nextLong() >>> 1) % 10000000000L); }
    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    private static String hex(int n) {
        byte[] b = new byte[n];
        RND.nextBytes(b);
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    /** A JSON object from key/value pairs (JsonElement, Number or String values). */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else if (kv[i + 1] instanceof Number) o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else o.addProperty((String) kv[i], (String) kv[i + 1]);
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(JsonObject o, String k) { return o.get(k) != null && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null; }
    private static JsonArray arr(JsonObject o, String k) { return o.get(k) != null && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : null; }
}
