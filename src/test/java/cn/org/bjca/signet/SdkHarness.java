package cn.org.bjca.signet;

// Use: SdkHarness h = new SdkHarness(); h.sdk().register(h.host, code); h.runMain(); then play the parts: h.page(fn, content),
// h.pin("123456"), h.click("关闭"), h.runSub(a -> ...) (each pumps the tasks; h.until(cond) waits for more);
// ResultEntity r = h.await("registerCallBack") hands MSSPMainActivity's result to the host app. h.register() = a registered user's msspID.

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.main.QRScanActivity;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;
import cn.org.bjca.signetdemo.consts.SignetDemoConsts;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;

/**
 * One harness per test, but the server, the task executor and the pending counter are static, so
 * every harness in the JVM shares them.
 */
public class SdkHarness {
    public static final String APP_ID = SignetDemoConsts.DEMO_APP_ID_DEV, PIN = "123456";
    public static StandInServer server;
    private static final Provider BC = new BouncyCastleProvider();
    public final HostActivity host;
    public MSSPMainActivity main;
    private ShadowActivity.IntentForResult mainStart;
    /**
     * A single thread runs AsyncTask background work one piece at a time, in submission order, as
     * the serial executor would.
     */
    private static final ExecutorService TASKS = Executors.newSingleThreadExecutor();
    /**
     * Counts work submitted but not yet finished; until() reads it to tell whether background work
     * is still under way.
     */
    private static final AtomicInteger pending = new AtomicInteger();

    public SdkHarness() throws Exception {
        if (server == null) server = startServer();
        SignetConfig.configMap.put(SignetConfig.SERVICE_URL, server.serviceUrl());
        // DialogUtils keeps its windows in static fields, so they are cleared here; otherwise a
        // window left from an earlier test's activity could be found again.
        for (String f : new String[]{"tipWindow", "selectWindow", "confirmWindow"}) ReflectionHelpers.setStaticField(DialogUtils.class, f, null);
        ShadowPausedAsyncTask.overrideExecutor(r -> { // AsyncTask's serial executor, counting the work not yet done
            // Counted before it is queued, so pending is already above zero when until() looks,
            // even if the task has not started.
            pending.incrementAndGet();
            // Decremented in finally so a task that throws does not leave until() waiting out its
            // whole time limit.
            TASKS.execute(() -> { try { r.run(); } finally { pending.decrementAndGet(); } });
        });
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** A stand-in server. Its JDK TLS sets up its named groups once per JVM; that fails with Conscrypt (Robolectric's) first. */
    public static StandInServer startServer() throws Exception {
        // The first provider is taken out only while NamedGroup is loaded and initialized
        // (bootstrap loader, initialize=true).
        Provider first = Security.getProviders()[0];
        Security.removeProvider(first.getName());
        try {
            Class.forName("sun.security.ssl.NamedGroup", true, null);
        } finally {
            // Put back at position 1 in finally, so the provider order is the same afterwards even
            // if the class fails to load.
            Security.insertProviderAt(first, 1);
        }
        // Port 0 lets the system choose a free port.
        return StandInServer.start(0);
    }

    public SignetSDKInstance sdk() { return SignetSDKInstance.getInstance(APP_ID); }

    /** Runs the MSSPMainActivity the last SDK call started (create, first focus: NetCheckTask, reqProcess) and pumps. */
    public MSSPMainActivity runMain() {
        // Consumes the intent the host started last; it is kept because await() needs its request
        // code. If the SDK call started nothing, this is null and the next line throws.
        mainStart = shadowOf(host).getNextStartedActivityForResult();
        main = Robolectric.buildActivity(MSSPMainActivity.class, mainStart.intent).setup().get();
        main.onWindowFocusChanged(true);
        pump();
        return main;
    }

    public WebView webView() { return ReflectionHelpers.getField(main, "contentWebView"); }
    public String lastUrl() { return shadowOf(webView()).getLastLoadedUrl(); }

    /** Plays a page: what its script sends through signet.transmit. */
    public void page(String function, String content) {
        main.transmit("signet", function, content);
        pump();
    }

    /** Plays the activation page (active_pin.html): the OTP the stand-in sent and the PIN twice. */
    public void activate(String pin) {
        // The OTP is looked up by the msspID the SDK stored on the device, so runMain must already
        // have run the registration.
        String otp = server.lastOtp(DeviceStore.getCipherInfo(main, "KEY_MSSP_ID"));
        // Built by concatenation without escaping, so the OTP and PIN must not contain quotes or
        // backslashes.
        page("activeUser", "{\"otp\":\"" + otp + "\",\"pinOne\":\"" + pin + "\",\"pinTwo\":\"" + pin + "\"}");
    }

    /** Registers a seeded user by activation code (operType ActiveUser or ActiveEnterpriseOperator) with PIN; returns its msspID. */
    public String register(String operType, String code) {
        sdk().register(host, "{\"operType\":\"" + operType + "\",\"data\":\"" + code + "\"}");
        runMain();
        activate(PIN);
        ResultEntity r = await("registerCallBack");
        // The message shows the status and text, so a failed registration is visible in the test
        // output.
        assertTrue(r.getStatus() + " " + r.getMsg(), "0000".equals(r.getStatus()));
        return r.getMsspID();
    }

    public String register() { return register("ActiveUser", "100001"); }

    /** Types the digits on the SDK's PIN keyboard (KeyBoardUtils: key buttons 536875008..+9, labels shuffled). */
    public void pin(String digits) {
        // Only the first key is looked up globally; the other keys are then searched within its
        // root, which keeps the search inside the keyboard's window.
        View kb = find(v -> v.getId() == 536875008);
        assertTrue("no PIN keyboard shown", kb != null);
        View root = kb.getRootView();
        for (char c : digits.toCharArray())
            for (int i = 0; i < 10; i++) {
                TextView key = root.findViewById(536875008 + i);
                if (key.getText().toString().equals(String.valueOf(c))) { key.performClick(); break; }
            }
        pump();
    }

    /** Clicks the shown view (dialog button, close "X") with this text. */
    public void click(String text) {
        // Only shown views with a click listener count, and newer windows are searched first, so a
        // dialog button wins over the same text in a window underneath.
        View v = find(x -> x instanceof TextView && x.isShown() && text.contentEquals(((TextView) x).getText()) && x.hasOnClickListeners());
        assertTrue("nothing to click: " + text + " in " + texts(), v != null);
        v.performClick();
        pump();
    }

    /** The texts of all shown windows (dialogs, popups, keyboard). */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        // The test always returns false, so find() visits every view of every window and collects
        // texts from the newest window first.
        find(v -> { if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString()); return false; });
        return out;
    }

    /** Runs the sub-activity MSSPMainActivity started last, lets play act on it, then hands its result back to onActivityResult. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runSub(Consumer<T> play) throws Exception {
        // Consumes the start; a second call with no new start returns null.
        ShadowActivity.IntentForResult s = shadowOf(main).getNextStartedActivityForResult();
        assertTrue("no sub-activity started", s != null);
        T a = (T) Robolectric.buildActivity((Class<T>) Class.forName(s.intent.getComponent().getClassName()), s.intent).setup().get();
        pump();
        // play may be null when the sub-activity finishes on its own.
        if (play != null) play.accept(a);
        pump();
        // play (or the activity itself) must finish it, otherwise no result exists to hand back.
        assertTrue(a.getClass().getSimpleName() + " has not finished", a.isFinishing());
        // Delivered with the request code MSSPMainActivity used, as the system would deliver it.
        shadowOf(main).callOnActivityResult(s.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        pump();
        return a;
    }

    /** Shows the scanner camera frames holding this QR code, turned a quarter each time, while it asks for another frame (for runSub on QRScanActivity). */
    public static void scan(QRScanActivity a, String content) {
        // The surface callback is called by hand; the camera is read from CameraManager only
        // afterwards.
        a.surfaceCreated(((SurfaceView) a.findViewById(1)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square on the shorter side so it fits the frame. For example, a 640x480
        // preview gets a 480x480 code in its top-left corner.
        int side = Math.min(size.width, size.height);
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Stops once the scanner no longer has a preview callback (it stopped asking for frames),
        // or after all four rotations.
        for (int turn = 0; turn < 4 && ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null; turn++) {
            // A YUV 4:2:0 frame is width*height luma bytes plus half as many chroma bytes. For
            // example, 640x480 gives 307200 + 153600 = 460800 bytes, all set to 0xFF (white).
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 0xFF);
            for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) {
                int u = x, v = y;
                // Each turn rotates the sampling point a quarter: (u, v) becomes (side-1-v, u).
                // With side 3 and one turn, (0, 0) reads the module at (2, 0).
                for (int t = 0; t < turn; t++) { int w = u; u = side - 1 - v; v = w; }
                // Only the luma plane is drawn; dark modules become 0.
                if (code.get(u, v)) frame[y * size.width + x] = 0;
            }
            shadowOf(camera).invokePreviewCallback(frame);
            // A one-shot callback is used up by its frame, so the shadow's copy is cleared as
            // well.
            camera.setOneShotPreviewCallback(null);
            // Every looper runs first so the decoding thread handles the frame; the main looper
            // then runs again to pick up what that thread posted back.
            for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for MSSPMainActivity to finish, hands its result to the host (onActivityResult → MessageControler), returns the callback's argument. */
    @SuppressWarnings("unchecked")
    public <T> T await(String callback) {
        // Bounded by until()'s 60-second limit.
        until(() -> main.isFinishing());
        // The host gets the result by hand; its onActivityResult passes it to MessageControler,
        // which calls the callback.
        shadowOf(host).callOnActivityResult(mainStart.requestCode, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        assertTrue(callback + " not called; host got " + host.calls.keySet(), host.calls.containsKey(callback));
        // The cast is unchecked: asking for the wrong T fails only where the caller uses the
        // value.
        return (T) host.calls.get(callback);
    }

    /** await, then forgets the callbacks so the next job's are its own. */
    public <T> T result(String callback) {
        T r = await(callback);
        // await() only checks that the key is present, so a callback left from an earlier job
        // would otherwise pass for the next one.
        host.calls.clear();
        return r;
    }

    /** Whether the signature (base64) over data verifies under the certificate (base64 DER) with algo (SHA256withRSA, SM3withSM2). */
    public static boolean verifies(String cert, String algo, byte[] data, String signature) throws Exception {
        // BouncyCastle is named explicitly, so SM3withSM2 resolves whatever providers are
        // installed.
        Signature s = Signature.getInstance(algo, BC);
        s.initVerify(CertificateFactory.getInstance("X.509", BC).generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(cert))));
        s.update(data);
        return s.verify(Base64.getDecoder().decode(signature));
    }

    /**
     * The condition is always true, so this returns as soon as no background work is pending and
     * no main-looper post is due within a second.
     */
    public void pump() { until(() -> true); }

    /** Runs the main looper (and its near delayed posts) and waits for the AsyncTasks' background work until done holds. */
    public void until(BooleanSupplier done) {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Sampled before idle(): work that finishes while the looper runs may post results, so
            // it earns one more round.
            boolean busy = pending.get() > 0;
            l.idle();
            // A next-task time of 0 means nothing is scheduled. Posts due within a second are run
            // by moving the clock forward; later ones stay queued.
            long next = l.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            if (l.getNextScheduledTaskTime().toMillis() > 0 && next < 1000) {
                // Math.max covers posts already overdue.
                l.idleFor(Duration.ofMillis(Math.max(0, next)));
                continue;
            }
            // Checked again after the looper has run, since looper tasks may have started new
            // AsyncTasks.
            busy |= pending.get() > 0;
            if (!busy && done.getAsBoolean()) return;
            // The limit is real time, not looper time; the message lists the texts still shown.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; shown: " + texts());
            // The short sleep lets the executor thread make progress.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    private interface Match { boolean test(View v); }

    /** The first view, newest window first, that matches. */
    private static View find(Match m) {
        // WindowManagerGlobal is hidden API, so it is reached by reflection. mViews holds the root
        // of every added window, oldest first, and is copied before iteration.
        Object wmg = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(SdkHarness.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(wmg, "mViews"));
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), m);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Depth first, each parent before its children, so the first match in tree order wins.
     */
    private static View find(View v, Match m) {
        if (m.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), m);
            if (f != null) return f;
        }
        return null;
    }

    /** The app's part: an activity implementing SignetCallBack that records each callback by name. */
    public static class HostActivity extends Activity implements SignetCallBack {
        /**
         * Keeps callbacks in arrival order; a second call with the same name replaces the first
         * one's argument.
         */
        public final Map<String, Object> calls = new LinkedHashMap<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result goes to MessageControler, whatever its request or result code.
            MessageControler.messageHandle(this, data);
        }

        private void rec(String name, Object arg) { calls.put(name, arg); }
        public void loginCallBack(ResultEntity r) { rec("loginCallBack", r); }
        public void signDataCallBack(ResultEntity r) { rec("signDataCallBack", r); }
        public void registerCallBack(ResultEntity r) { rec("registerCallBack", r); }
        public void qrLoginCallBack(ResultEntity r) { rec("qrLoginCallBack", r); }
        public void qrSignDataCallBack(ResultEntity r) { rec("qrSignDataCallBack", r); }
        public void qrRegisterCallBack(ResultEntity r) { rec("qrRegisterCallBack", r); }
        public void signDocuCallBack(ResultEntity r) { rec("signDocuCallBack", r); }
        public void setHandWritingCallBack(ResultEntity r) { rec("setHandWritingCallBack", r); }
        public void findBackUserCallBack(ResultEntity r) { rec("findBackUserCallBack", r); }
        public void selfRegisterCallBack(ResultEntity r) { rec("selfRegisterCallBack", r); }
        public void selfRegInfoCallBack(UserEntity r) { rec("selfRegInfoCallBack", r); }
        public void selfRegGetOcrCallBack(OCRInfoBean r) { rec("selfRegGetOcrCallBack", r); }
        public void setFingerCallBack(ResultEntity r) { rec("setFingerCallBack", r); }
        public void getDocuInfoCallBack(ResultEntity r) { rec("getDocuInfoCallBack", r); }
        public void enterPriseSealCallBack(ResultEntity r) { rec("enterPriseSealCallBack", r); }
        public void enterPriseSealSingleCallBack(ResultEntity r) { rec("enterPriseSealSingleCallBack", r); }
        public void enterPriseSealImageSingleCallBack(ResultEntity r) { rec("enterPriseSealImageSingleCallBack", r); }
        public void reqOfflineCertCallBack(ResultEntity r) { rec("reqOfflineCertCallBack", r); }
        public void offlineSignCallBack(OfflineSignResultEntity r) { rec("offlineSignCallBack", r); }
    }
}
