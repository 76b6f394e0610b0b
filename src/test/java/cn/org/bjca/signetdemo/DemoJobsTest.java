/*
 * Runs the demo app's jobs from its MainActivity launcher under Robolectric, against the server
 * that SdkHarness points the SDK at. The demo's settings (app id, service URL, business app URL)
 * are written before the launcher is built. A step taps a button, and open() then builds the
 * activity that was started and records how to hand its result back. close() waits for that
 * activity to finish and replays its result into its opener, as Android would. When the opened
 * activity is MSSPMainActivity it becomes h.main, so the harness's pin and activate act on it.
 * Outcomes are read from toasts, views, dialogs and the server's records.
 */
package cn.org.bjca.signetdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.bjca.signet.CertType;
import cn.org.bjca.signet.SdkHarness;
import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.main.QRScanActivity;
import cn.org.bjca.signet.sdk.APPUtils;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signetdemo.main.BusinessActivity;
import cn.org.bjca.signetdemo.main.CertInfoActivity;
import cn.org.bjca.signetdemo.main.ConfigurationActivity;
import cn.org.bjca.signetdemo.main.DocuSignatureActivity;
import cn.org.bjca.signetdemo.main.EnterpriseActivity;
import cn.org.bjca.signetdemo.main.InputInviteCodeActivity;
import cn.org.bjca.signetdemo.main.MainActivity;
import cn.org.bjca.signetdemo.main.PersonActivity;
import cn.org.bjca.signetdemo.main.SignFinishActivity;
import cn.org.bjca.signetdemo.main.SignInfoActivity;
import cn.org.bjca.signetdemo.main.StampManageActivity;
import cn.org.bjca.signetdemo.main.WebSignActivity;
import cn.org.bjca.signetdemo.utils.HTTPUtils;
import cn.org.bjca.signetdemo.utils.Utils;
import cn.org.bjca.signetdemo.yxadd.SP;
import cn.org.bjca.signetdemo.yxadd.ShareStorage;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

/** The demo's jobs from its launcher, tapped through its screens, against the stand-in (platform and business side). */
@RunWith(RobolectricTestRunner.class)
public class DemoJobsTest {
    private static final String PIN = SdkHarness.PIN;
    private SdkHarness h;
    private StandInServer server;
    private ActivityController<MainActivity> launcher;
    /**
     * Maps each activity that open() built to a runnable that delivers its result to its opener;
     * close() looks the activity up here, so it works only for activities that came through
     * open().
     */
    private final Map<Activity, Runnable> results = new HashMap<>();

    @Before
    public void startLauncher() throws Exception {
        h = new SdkHarness();
        server = SdkHarness.server;
        // The settings are stored before the launcher is built, so the demo starts against the
        // server from its first screen.
        ShareStorage settings = SP.getPublic(RuntimeEnvironment.getApplication());
        settings.put("app_id", SdkHarness.APP_ID);
        settings.put("app_service_url", server.serviceUrl());
        settings.put("app_url", server.demo.appUrl());
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void configureClearsTheOldEnvironmentsCertificates() throws Exception {
        h.register();
        assertEquals(List.of("张三"), listed());
        ConfigurationActivity c = open(tap(R.id.btn_main_config));
        TextView appId = c.findViewById(R.id.et), url = c.findViewById(R.id.et_url);
        assertEquals(SdkHarness.APP_ID, appId.getText().toString());
        // A single space counts as an empty app id and is refused with a toast.
        appId.setText(" ");
        c.findViewById(R.id.btn).performClick();
        assertEquals("AppID不能为空", ShadowToast.getTextOfLatestToast());
        ListView ids = c.findViewById(R.id.lv), urls = c.findViewById(R.id.lv_url);
        // Tapping the first entry of each history list copies it into its field, as the next two
        // checks show.
        shadowOf(ids).performItemClick(0);
        shadowOf(urls).performItemClick(0);
        assertEquals(ids.getItemAtPosition(0), appId.getText().toString());
        assertEquals(urls.getItemAtPosition(0), url.getText().toString());
        url.setText("");
        c.findViewById(R.id.btn).performClick();
        assertEquals("Url不能为空", ShadowToast.getTextOfLatestToast());
        url.setText(server.serviceUrl());
        // The saved app id is the history entry, because the blank one was replaced. Once the
        // screen returns, the launcher reports that the environment changed, lists no user and
        // shows its empty view.
        c.findViewById(R.id.btn).performClick();
        close(c);
        assertEquals("环境已切换，本地证书已清除", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), listed());
        assertEquals(View.VISIBLE, launcher.get().findViewById(R.id.txv_main_empty).getVisibility());
        assertEquals(ids.getItemAtPosition(0), SP.getPublic(c).getString("app_id"));
        // The new service URL reaches the SDK's SignetConfig as well as the demo's stored
        // settings.
        assertEquals(server.serviceUrl(), SignetConfig.configMap.get(SignetConfig.SERVICE_URL));
    }

    @Test
    public void registerByTypedCodeAndByQr() throws Exception {
        InputInviteCodeActivity reg = open(tap(R.id.btn_main_register));
        ((TextView) reg.findViewById(R.id.edt_invcode_input)).setText("100001");
        // "下一步" starts MSSPMainActivity from the invite screen; open(reg) runs it, and activate
        // types the OTP and the PIN twice on the activation page.
        reg.findViewById(R.id.btn_invcode_next).performClick();
        open(reg);
        h.activate(PIN);
        close(h.main);
        assertEquals("用户注册成功", ShadowToast.getTextOfLatestToast());
        // The invite screen takes the SDK's result, shows the success toast and finishes.
        assertTrue(reg.isFinishing());

        reg = open(tap(R.id.btn_main_register));
        // The scan button starts MSSPMainActivity, which starts QRScanActivity; runSub feeds it an
        // activation code for a second seeded user.
        reg.findViewById(R.id.btn_invcode_scan).performClick();
        open(reg);
        h.<QRScanActivity>runSub(a -> SdkHarness.scan(a, "{\"operType\":\"ActiveUser\",\"data\":\"100002\"}"));
        h.activate(PIN);
        close(h.main);
        assertEquals("二维码注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.isFinishing());
        assertEquals(List.of("张三", "李四"), listed());
    }

    @Test
    public void loginOpensTheHomeAndItsCertificate() throws Exception {
        // Pairs of msspID and expected name; enterprise ids begin with "ENA_", which picks
        // EnterpriseActivity and its view ids.
        String[][] cases = {{h.register(), "张三"}, {h.register("ActiveEnterpriseOperator", "200001"), "示例科技有限公司"}};
        for (String[] c : cases) {
            Activity home = login(c[0]);
            boolean ent = c[0].startsWith("ENA_");
            assertEquals(ent ? EnterpriseActivity.class : PersonActivity.class, home.getClass());
            assertEquals(c[1], text(home, ent ? R.id.enterprise_home_name_tv : R.id.person_home_name_tv));
            CertInfoActivity info = open(homeTap(home, ent ? R.id.enterprise_certificate_info_layout : R.id.person_certificate_info_layout));
            // The shown details are compared with the RSA login certificate that getUserCert
            // returns for this user.
            X509Certificate cert = cert(h.sdk().getUserCert(home, c[0], CertType.RSA_LOGIN_CERT).get(CertType.RSA_LOGIN_CERT));
            SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
            assertEquals(c[1], text(info, R.id.tv_cart_info1));
            // The validity line is two dates in the pattern yyyy年MM月dd日, joined by "到" and a line
            // break.
            assertEquals(day.format(cert.getNotBefore()) + "到\n" + day.format(cert.getNotAfter()), text(info, R.id.tv_cart_info2));
            assertEquals(c[0], text(info, R.id.tv_cart_info3));
            assertEquals("C=CN,CN=Stand-in CA", text(info, R.id.tv_cart_info4));
        }
    }

    /** First with a push reply that is not JSON (the platform's plain text page); each push's thread ends, and none throws. */
    @Test
    public void scanToSignFromBothHomes() throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread, push threads included, are collected here; the old
        // handler is restored in finally, and the list must be empty at the end.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            for (String id : new String[]{h.register(), h.register("ActiveEnterpriseOperator", "200001")}) {
                Activity home = login(id);
                // Each user signs once for each app_url value, so the push after signing goes to
                // each address in turn.
                for (String appUrl : new String[]{"localhost:" + server.getPort() + "/MSSPServer-", server.demo.appUrl()}) {
                    SP.getPublic(home).put("app_url", appUrl);
                    // Threads present before the scan are left alone; only threads started by this
                    // round are joined and checked.
                    Set<Thread> before = pushThreads();
                    open(homeTap(home, id.startsWith("ENA_") ? R.id.enterprise_area_scan_sign : R.id.person_area_scan_sign));
                    String code = "{\"operType\":\"SignData\",\"data\":\"" + group(id, "扫码数据") + "\"}";
                    // The scanned text wraps the inner JSON as an escaped string under signtoken,
                    // the form the scanner hands back for signing.
                    h.<QRScanActivity>runSub(a -> SdkHarness.scan(a, "{\"signtoken\":" + new Gson().toJson(code) + "}"));
                    h.pin(PIN);
                    close(h.main);
                    assertEquals("二维码签名成功", ShadowToast.getTextOfLatestToast());
                    for (Thread t : pushThreads()) {
                        if (!before.contains(t)) t.join(30000); // longer than the push request's 20 s timeouts
                        // Every thread this round started must have ended by now.
                        assertTrue(t.getName(), before.contains(t) || !t.isAlive());
                    }
                }
                // The business side recorded a push whose JSON names this user's msspId.
                assertTrue(server.demo.lastPush(id).contains("\"msspId\":\"" + id + "\""));
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void pushedJobIsSignedForTheStoredUser() throws Exception {
        String id = h.register();
        // The login comes first, and the home it opens is finished, so the activity built from the
        // push intent is the only home left running.
        login(id).finish();
        String job = group(id, "推送的签名任务");
        // These extras make PersonActivity start the signing of the pushed job as soon as it is
        // set up.
        PersonActivity push = Robolectric.buildActivity(PersonActivity.class, new Intent()
                .putExtra("INTENT_KEY_REQ_TYPE", "REQ_TYPE_PUSH_SIGN").putExtra("INTENT_KEY_SIGNJOB_ID", job)).setup().get();
        open(push);
        h.pin(PIN);
        // The result is read straight from MSSPMainActivity's intent with APPUtils.onSuccess,
        // before close delivers it to the push activity.
        ResultEntity r = APPUtils.onSuccess(shadowOf(h.main).getResultIntent());
        close(h.main);
        assertTrue(push.isFinishing());
        // analyzeCert's UID field equals the msspID the job was signed for.
        assertEquals(id, h.sdk().analyzeCert(r.getCert()).get("UID"));
        assertTrue(SdkHarness.verifies(r.getCert(), "SHA256withRSA", "推送的签名任务".getBytes(StandardCharsets.UTF_8), r.getSignDatas().get(0).getSignature()));
    }

    @Test
    public void businessFormsSignAndVerify() throws Exception {
        for (String id : new String[]{h.register(), h.register("ActiveEnterpriseOperator", "200001")}) {
            boolean ent = id.startsWith("ENA_");
            select(id);
            BusinessActivity b = open(tap(R.id.btn_main_business));
            // The enterprise form shows a different first label, and its fields are left as they
            // are; only the personal form is filled in.
            assertEquals(ent ? "报告主题" : "付款人", text(b, R.id.tv_business_pay_name));
            int[] form = {R.id.edt_business_pay_name, R.id.edt_business_pay_acount, R.id.edt_business_rec_name, R.id.edt_business_rec_count, R.id.edt_business_pay_number};
            String[] values = {"张三", "6222000000000001", "李四", "6228000000000002", "100.00"};
            for (int i = 0; !ent && i < form.length; i++) ((TextView) b.findViewById(form[i])).setText(values[i]);
            TextView sign = b.findViewById(R.id.btn_business_sign);
            sign.performClick();
            // The click may start background work, so the harness pumps before open(b) picks up
            // the MSSPMainActivity it started.
            h.pump();
            open(b);
            h.pin(PIN);
            close(h.main);
            // Once the SDK's result is back, the business screen opens SignFinishActivity.
            SignFinishActivity f = open(b);
            assertTrue(text(f, R.id.txv_sign_finish_cert_user), text(f, R.id.txv_sign_finish_cert_user).contains("CN=" + h.sdk().getUserList(f).get(id)));
            f.findViewById(R.id.btn_sign_finish_check_sign).performClick();
            SignInfoActivity info = open(f);
            String shown = text(info, R.id.txv_sign_info);
            // The info screen shows the signature, then a line break and "cert : " followed by the
            // user's RSA sign certificate from getUserCert.
            assertTrue(shown.startsWith("signature : ") && shown.endsWith("\ncert : " + h.sdk().getUserCert(b, id, CertType.RSA_SIGN_CERT).get(CertType.RSA_SIGN_CERT)));
            info.findViewById(R.id.img_siginfo_title_back).performClick();
            assertTrue(info.isFinishing());
            f.onBackPressed();
            close(f);
            // Back on the business screen the same button now verifies ("验证签名").
            assertEquals("验证签名", sign.getText().toString());
            sign.performClick();
            h.pump();
            assertEquals("验签成功,签名有效", dialog());
            if (!ent) {
                ((TextView) b.findViewById(R.id.edt_business_pay_number)).append("0");
                sign.performClick();
                h.pump();
                assertEquals("验签失败,数据被篡改", dialog());
            }
        }
    }

    @Test
    public void webSealPageSigns() throws Exception {
        // As the toast branch below shows, the user with code 100002 has no handwriting image, so
        // that user's web signing stops before the SDK starts.
        String noImage = h.register("ActiveUser", "100002"), withImage = h.register();
        for (String id : new String[]{noImage, withImage}) {
            select(id);
            WebSignActivity w = open(tap(R.id.btn_main_websign));
            String url = shadowOf((WebView) w.findViewById(R.id.websign_webview)).getLastLoadedUrl();
            assertEquals("https://" + server.demo.appUrl() + "/mobileSeal.html.do", url);
            // The page is fetched again with HTTPUtils, to check that it embeds the server's
            // latest group id in its websigndata call.
            String page = new String(Files.readAllBytes(Paths.get(HTTPUtils.downLoadFile(url, "seal.html", true, w))), StandardCharsets.UTF_8);
            assertTrue(page.contains("'websigndata','" + server.demo.lastPageGroup() + "'"));
            WebView web = w.findViewById(R.id.websign_webview);
            // While another page is loading, a websigndata call from the page must start nothing.
            shadowOf(web).getWebViewClient().onPageStarted(web, "https://other.example/page.html", null);
            w.transmit("signet", "websigndata", "other page's data");
            assertEquals(null, shadowOf(w).getNextStartedActivityForResult());
            // Once the seal page itself is loading, the same call with the group id is accepted.
            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
            w.transmit("signet", "websigndata", server.demo.lastPageGroup());
            // Identity comparison works here because id comes from the same array that holds
            // noImage.
            if (id == noImage) {
                assertEquals("请先设置签名笔迹", ShadowToast.getTextOfLatestToast());
                continue;
            }
            open(w);
            h.pin(PIN);
            close(h.main);
            assertEquals("签名成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void documentIsSignedAndCommitted() throws Exception {
        String id = h.register();
        select(id);
        DocuSignatureActivity d = open(tap(R.id.btn_main_docusign));
        // The document id the business side created is carried in the intent of
        // DocuSignatureActivity.
        String docu = d.getIntent().getStringExtra("INTENT_KEY_DOCU_ID");
        WebView web = d.findViewById(R.id.webview);
        // Before signing, the viewer is flagged USER_SIGN_WAIT and the file it loads holds the
        // document text for this user.
        assertTrue(viewed(web, "USER_SIGN_WAIT").contains("Stand-in test document for " + id));
        // The call the viewer page's script would make to start the document signing.
        d.transmit("signet", "userSignDocu", "");
        open(d);
        h.pin(PIN);
        close(h.main);
        assertEquals("文档签署成功", ShadowToast.getTextOfLatestToast());
        // After signing, the viewer is flagged USER_SIGN_FINISH, and its file ends with the
        // server's signature for the document.
        assertTrue(viewed(web, "USER_SIGN_FINISH").endsWith("%signature " + server.documentSignature(docu) + "\n"));
    }

    @Test
    public void enterpriseSealsAreManaged() throws Exception {
        String id = h.register("ActiveEnterpriseOperator", "200001");
        Activity home = login(id);
        // enterpriseSeal starts the seal manager from the home; the pump lets its work finish
        // before open(home).
        h.sdk().enterpriseSeal(home, id);
        h.pump();
        StampManageActivity s = open(home);
        String json = s.getIntent().getStringExtra("INTENT_ENTERPRISE_JSON");
        assertTrue(json, json.contains("示例科技有限公司") && json.contains("合同专用章"));
        WebView web = s.findViewById(R.id.webview_stpmgmt);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/QYQZ/index.html#/stpmgmt", page);
        // onPageFinished queues work on the main looper. Tasks are run one at a time so each
        // javascript: URL is seen before the next replaces it: after two tasks the service URL is
        // set, after a third the seal list.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // js() builds the literal through StampManageActivity's own private jsString, so the
        // expected URL is quoted the same way.
        assertEquals("javascript:setServURL(" + js(server.serviceUrl()) + ")", shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:setSealList(" + js(json) + ")", shadowOf(web).getLastLoadedUrl());
        // The page's "signSettingBack" call finishes the seal manager.
        s.transmit("signet", "signSettingBack", "");
        assertTrue(s.isFinishing());
    }

    /** Selects the user on the launcher, logs in (PIN) and returns the home it opens. */
    private Activity login(String id) throws Exception {
        select(id);
        open(tap(R.id.btn_main_login));
        h.pin(PIN);
        close(h.main);
        // After the login result is delivered, the launcher starts the user's home, which is
        // opened and returned.
        return open(launcher.get());
    }

    /** Refreshes the launcher as on return to it (onResume); its user list. */
    private ListView refresh() {
        // pause then resume runs the launcher's onResume, which refills its user list.
        launcher.pause().resume();
        return launcher.get().findViewById(R.id.lv_main_users);
    }

    /** The names the launcher lists, sorted. */
    private List<String> listed() {
        ListView users = refresh();
        List<String> names = new ArrayList<>();
        // Each row's text starts with the name before its first space; select() matches rows on
        // their ending msspID.
        for (int i = 0; i < users.getCount(); i++) names.add(users.getItemAtPosition(i).toString().split(" ")[0]);
        Collections.sort(names);
        return names;
    }

    private void select(String id) {
        ListView users = refresh();
        // Clicks every row whose text ends with the id.
        for (int i = 0; i < users.getCount(); i++) if (users.getItemAtPosition(i).toString().endsWith(id)) shadowOf(users).performItemClick(i);
    }

    private Activity tap(int button) {
        launcher.get().findViewById(button).performClick();
        // Pumps so that anything the tap started runs, then returns the launcher for open().
        h.pump();
        return launcher.get();
    }

    private static Activity homeTap(Activity home, int area) {
        // Utils.lastClickTime is set to 0 before each tap, so the tap does not depend on when the
        // previous tap happened.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        home.findViewById(area).performClick();
        return home;
    }

    /** Opens the activity `from` started last (MSSPMainActivity: as the SDK's screen, first focus) and keeps how to hand its result back. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from) throws Exception {
        // The started intent is taken from the queue, so each call picks up the next activity, and
        // a second call on the same opener finds the one after that.
        ShadowActivity.IntentForResult s = shadowOf(from).getNextStartedActivityForResult();
        assertTrue(from.getClass().getSimpleName() + " started nothing; toast " + ShadowToast.getTextOfLatestToast() + ", " + h.texts(), s != null);
        T a = Robolectric.buildActivity((Class<T>) Class.forName(s.intent.getComponent().getClassName()), s.intent).setup().get();
        // The runnable keeps the opener and the request code; its result code and intent are read
        // only when close() runs it, after the activity has finished.
        results.put(a, () -> shadowOf(from).callOnActivityResult(s.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()));
        if (a instanceof MSSPMainActivity) {
            h.main = (MSSPMainActivity) a;
            // First focus starts MSSPMainActivity's work, as runMain does in SdkHarness.
            h.main.onWindowFocusChanged(true);
        }
        h.pump();
        return a;
    }

    /** Waits for the activity to finish and hands its result to the one that opened it. */
    private void close(Activity a) {
        // Waits while pumping the main looper and background tasks, then delivers the result and
        // pumps again, so the opener's handling runs before the next step.
        h.until(a::isFinishing);
        results.get(a).run();
        h.pump();
    }

    /** The file the PDF viewer page is loaded with, after the page's load set its sign flag to status. */
    private String viewed(WebView web, String status) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl(), prefix = "file:///android_asset/jspdf/web/viewer1.html?file=";
        assertTrue(url, url.startsWith(prefix));
        // Finishing the page load makes the activity set the sign flag through a javascript: URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        h.pump();
        assertEquals("javascript:setSignFlagFunc('" + status + "')", shadowOf(web).getLastLoadedUrl());
        String file = URLDecoder.decode(url.substring(prefix.length()), "UTF-8").substring("file://".length());
        // ISO-8859-1 maps each byte to one character, so text markers in a binary PDF can be
        // matched.
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1);
    }

    private String group(String id, String data) throws Exception {
        // One-item RSA SIGN group over the UTF-8 bytes of data; returns the server's group id.
        return server.createSignGroup(id, "SHA256withRSA", "CLEAR_DATA", "SIGN", "测试", data.getBytes(StandardCharsets.UTF_8));
    }

    /** The idle or busy threads of pools with the default thread names (the demo's push pools). */
    private static Set<Thread> pushThreads() {
        Set<Thread> s = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            if (e.getKey().getName().startsWith("Thread-") && (Arrays.toString(e.getValue()).contains("ThreadPoolExecutor")
                    || Arrays.stream(e.getValue()).allMatch(f -> f.getClassName().equals("java.lang.Thread")))) s.add(e.getKey()); // a worker not yet running has no pool frame
        return s;
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String js(String value) {
        // Calls StampManageActivity's private static jsString by reflection.
        return ReflectionHelpers.callStaticMethod(StampManageActivity.class, "jsString", ClassParameter.from(String.class, value));
    }

    private static X509Certificate cert(String b64) throws Exception {
        // Decodes the base64 DER certificate the SDK returns into an X509Certificate for its
        // dates.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(b64)));
    }
}
