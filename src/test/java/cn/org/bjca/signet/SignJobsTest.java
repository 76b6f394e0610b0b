/*
 * Drives the SDK's sign jobs end to end under Robolectric and checks each job's result. Before
 * every test a fresh SdkHarness registers a user, whose msspID is kept in id. Each test then
 * starts a job through SignetSDKInstance, plays the SDK's screens (PIN keyboard, scanner, dialogs)
 * and reads the callback the host activity recorded. Jobs come from the server's createSignGroup
 * and createDocument. Signatures are checked with verifies against the certificate the SDK stored
 * on the device, under keys such as "RSA_SIGN_CERT" + msspID. result() clears the recorded
 * callbacks, so each pass of a loop reads only its own job's callback.
 */
package cn.org.bjca.signet;

import static cn.org.bjca.signet.SdkHarness.verifies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.QRScanActivity;
import cn.org.bjca.signet.sdk.DocInfoResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.task.SignDataTask;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** Login [1002], QR login and sign [1004, 1008], data groups [1035, 1036], documents [1009, 1042]; signatures checked with the user's certificate. */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest {
    /**
     * WRONG has six digits like PIN, so the SDK treats it as a wrong PIN (a "口令错误" dialog) and not
     * as a PIN of bad length.
     */
    private static final String RSA = "SHA256withRSA", SM2 = "SM3withSM2", PIN = SdkHarness.PIN, WRONG = "000000";
    /**
     * Each row pairs the algorithm name handed to verifies with the prefix of the certificate's
     * device-store key; for example {SM2, "SM2_"} is checked against "SM2_LOGIN_CERT" + id or
     * "SM2_SIGN_CERT" + id.
     */
    private static final String[][] ALGOS = {{RSA, "RSA_"}, {SM2, "SM2_"}};
    /**
     * A PNG data URL given to signDocuInit as the signer's image; the test checks only that
     * getDocuInfo returns it unchanged.
     */
    private static final String IMG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Two different UTF-8 payloads, so a two-item group shows that each signature verifies over
     * its own item, in order.
     */
    private static final byte[] A = "第一份合同".getBytes(StandardCharsets.UTF_8), B = "第二份合同".getBytes(StandardCharsets.UTF_8);
    private SdkHarness h;
    private String id;

    @Before
    public void registerUser() throws Exception {
        h = new SdkHarness();
        id = h.register();
    }

    @Test
    public void loginSignsTheJobWithTheLoginCertificate() throws Exception {
        for (String[] a : ALGOS) {
            h.sdk().login(h.host, id, group(id, a[0], "AUTH", A));
            h.runMain();
            h.pin(PIN);
            assertSigned(h.result("loginCallBack"), a[0], a[1] + "LOGIN_CERT" + id, A);
        }
        // An empty job id shows the "非法请求" dialog instead of the PIN keyboard, and confirming it
        // ends the login with E0006.
        h.sdk().login(h.host, id, "");
        h.runMain();
        assertTrue(h.texts().contains("非法请求"));
        h.click("确认");
        assertEquals("E0006", h.<ResultEntity>result("loginCallBack").getStatus());
    }

    @Test
    public void qrCodesLogInAndSignDataAndDocuments() throws Exception {
        h.sdk().qrLogin(h.host, id);
        // The expected certificate follows the job's signType: this AUTH group is checked against
        // the login certificate, and the SIGN group below against the sign certificate.
        scanAndPin(code("SignData", group(id, SM2, "AUTH", A)));
        assertSigned(h.result("qrLoginCallBack"), SM2, "SM2_LOGIN_CERT" + id, A);

        h.sdk().qrSignData(h.host, id);
        scanAndPin(code("SignData", group(id, RSA, "SIGN", A, B)));
        assertSigned(h.result("qrSignDataCallBack"), RSA, "RSA_SIGN_CERT" + id, A, B);

        // A SignDocu code read through qrSignData reports on signDocuCallBack with only a status;
        // the document's signature is kept by the server and read back with documentSignature.
        String docu = SdkHarness.server.createDocument(id, "合同.pdf", A);
        h.sdk().qrSignData(h.host, id);
        scanAndPin(code("SignDocu", docu));
        assertEquals("0000", h.<ResultEntity>result("signDocuCallBack").getStatus());
        assertTrue(verifies(cert("RSA_SIGN_CERT" + id), RSA, A, SdkHarness.server.documentSignature(docu)));

        // For an enterprise operator the same kind of SignDocu code reports on qrSignDataCallBack
        // instead, and the result carries the certificate and the signature.
        String ent = h.register("ActiveEnterpriseOperator", "200001");
        h.sdk().qrSignData(h.host, ent);
        scanAndPin(code("SignDocu", SdkHarness.server.createDocument(ent, "合同.pdf", B)));
        ResultEntity r = h.result("qrSignDataCallBack");
        assertEquals(cert("RSA_SIGN_CERT" + ent), r.getCert());
        assertTrue(verifies(r.getCert(), RSA, B, r.getSignDatas().get(0).getSignature()));

        // A well-formed code of another operType (an activation code) is refused with "签名码不正确",
        // and confirming it gives E0006.
        h.sdk().qrSignData(h.host, id);
        h.runMain();
        h.<QRScanActivity>runSub(s -> SdkHarness.scan(s, code("ActiveUser", "100001")));
        assertTrue(h.texts().contains("签名码不正确"));
        h.click("确认");
        assertEquals("E0006", h.<ResultEntity>result("qrSignDataCallBack").getStatus());

        h.sdk().qrSignData(h.host, id);
        h.runMain();
        // A code that is not JSON leaves the scanner open, so its "X" can still be clicked;
        // closing it this way ends the job with E0007.
        h.<QRScanActivity>runSub(s -> { SdkHarness.scan(s, "不是签名码"); h.click("X"); });
        assertEquals("E0007", h.<ResultEntity>result("qrSignDataCallBack").getStatus());
    }

    @Test
    public void groupIsSignedItemByItem() throws Exception {
        for (String[] a : ALGOS) {
            h.sdk().signData(h.host, id, group(id, a[0], "SIGN", A, B));
            h.runMain();
            h.pin(PIN);
            assertSigned(h.result("signDataCallBack"), a[0], a[1] + "SIGN_CERT" + id, A, B);
        }
    }

    @Test
    public void addedJobIsSignedAfterAWrongPin() throws Exception {
        for (String[] a : ALGOS) {
            // addsigndatajob builds the job on the device from SignDataInfos items holding base64
            // data, with no group id from the server.
            h.sdk().addsigndatajob(h.host, id, a[0], "CLEAR_DATA", "SIGN", "测试", Arrays.asList(item(A), item(B)));
            h.runMain();
            h.pin(WRONG);
            // startsWith is used because the message goes on with a count of the tries left; "重试"
            // then brings the keyboard back for the right PIN.
            assertTrue(h.texts().toString(), h.texts().stream().anyMatch(t -> t.startsWith("口令错误")));
            h.click("重试");
            h.pin(PIN);
            assertSigned(h.result("signDataCallBack"), a[0], a[1] + "SIGN_CERT" + id, A, B);
        }
    }

    @Test
    public void documentIsSignedOnThePlatform() throws Exception {
        String docu = SdkHarness.server.createDocument(id, "合同.pdf", A);
        h.sdk().signDocu(h.host, id, docu);
        h.runMain();
        // The first PIN box is looked up by its id in the latest popup before any digit is typed.
        TextView box = shadowOf(h.host.getApplication()).getLatestPopupWindow().getContentView().findViewById(553648128);
        assertTrue(box.getTransformationMethod() instanceof PasswordTransformationMethod); // the PIN boxes mask what they hold
        h.pin(PIN);
        assertEquals("0000", h.<ResultEntity>result("signDocuCallBack").getStatus());
        assertTrue(verifies(cert("RSA_SIGN_CERT" + id), RSA, A, SdkHarness.server.documentSignature(docu)));
    }

    @Test
    public void documentWithImageThenWrongPinsUntilLocked() throws Exception {
        String docu = SdkHarness.server.createDocument(id, "合同.pdf", B);
        h.sdk().signDocuInit(h.host, id, docu, IMG);
        h.runMain();
        h.pin(WRONG);
        // After one wrong PIN the dialog reports 4 tries left before the key is frozen.
        assertTrue(h.texts().contains("口令错误,4次后将冻结密钥"));
        h.click("重试");
        h.pin(PIN);
        assertEquals("0000", h.<ResultEntity>result("signDocuCallBack").getStatus());
        assertTrue(verifies(cert("RSA_SIGN_CERT" + id), RSA, B, SdkHarness.server.documentSignature(docu)));
        h.sdk().getDocuInfo(h.host, id, docu);
        // getDocuInfo is waited for by polling host.calls, without runMain or await, because this
        // call starts no MSSPMainActivity here.
        h.until(() -> h.host.calls.containsKey("getDocuInfoCallBack"));
        assertEquals(IMG, ((DocInfoResultEntity) h.host.calls.get("getDocuInfoCallBack")).getPersionSingImage());

        h.sdk().signDocu(h.host, id, SdkHarness.server.createDocument(id, "合同.pdf", A));
        h.runMain();
        // The earlier correct PIN reset the count, so the wrong PINs on the new document show 4,
        // 3, 2 and 1 tries left in turn. The fifth wrong PIN then shows the frozen-key dialog, and
        // its "取消" ends the job with E0006.
        for (int left = 4; left > 0; left--) {
            h.pin(WRONG);
            assertTrue(h.texts().contains("口令错误," + left + "次后将冻结密钥"));
            h.click("重试");
        }
        h.pin(WRONG);
        assertTrue(h.texts().toString(), h.texts().contains("密钥已冻结\n请10分钟后重试"));
        h.click("取消");
        assertEquals("E0006", h.<ResultEntity>result("signDocuCallBack").getStatus());
    }

    @Test
    public void noPinConfirmAfterTheBackKeyShowsTheNextRequest() throws Exception {
        // With the NO_PIN policy the job shows a confirm popup (DialogUtils.confirmWindow) instead
        // of the PIN keyboard.
        rsaSignPolicyOnly("NO_PIN");
        h.sdk().signData(h.host, id, group(id, RSA, "SIGN", A));
        h.runMain();
        View confirm = ReflectionHelpers.<PopupWindow>getStaticField(DialogUtils.class, "confirmWindow").getContentView().getRootView();
        // Back is sent to the popup's root as a down and up pair, as a real key press arrives. The
        // next request must still show its own confirm popup, whose "返回" finishes
        // MSSPMainActivity.
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        h.sdk().signData(h.host, id, group(id, RSA, "SIGN", B));
        h.runMain();
        h.click("返回");
        assertTrue(h.main.isFinishing());
        assertEquals("E0006", h.<ResultEntity>result("signDataCallBack").getStatus());
    }

    @Test
    public void jobWithoutPolicyEndsWithE0001() throws Exception {
        // the stored app policy has no SM2 SIGN entry: no sign dialog, the job ends with E0001
        rsaSignPolicyOnly("USE_PIN");
        h.sdk().signData(h.host, id, group(id, SM2, "SIGN", A));
        h.runMain();
        assertEquals("E0001", h.<ResultEntity>result("signDataCallBack").getStatus());
    }

    @Test
    public void retryAfterAnEmptyPinWithoutPolicies() {
        // An empty certPolicys list, so no cloud policy matches the job.
        DeviceStore.setCipherInfo(h.host, "APP_POLICY", "{\"certPolicys\":[]}");
        UserGetSignDataResponse job = new UserGetSignDataResponse();
        job.setAlgoPolicy(RSA);
        job.setSignType("SIGN");
        // The empty signData call only gives the task below an MSSPMainActivity and its WebView to
        // run in.
        h.sdk().signData(h.host, id, "");
        h.runMain();
        // The task is built by hand with an empty PIN, so the PIN check runs without any typing;
        // the result is the length message "请输入6-12位口令".
        new SignDataTask(id, h.webView(), h.main, job, "", 1001, "").execute();
        h.pump();
        assertTrue(h.texts().contains("请输入6-12位口令"));
        h.click("重试");
        assertTrue(h.texts().toString(), h.texts().contains("忘记口令?")); // the PIN keyboard is up again
    }

    /** Stores an app policy with one cloud policy, RSA SIGN, with this PIN policy. */
    private void rsaSignPolicyOnly(String usePINPolicy) {
        // usePINPolicy is pasted into the JSON without escaping, so callers pass plain tokens such
        // as USE_PIN or NO_PIN.
        DeviceStore.setCipherInfo(h.host, "APP_POLICY", "{\"certPolicys\":[{\"certGenType\":\"COORDINATION\",\"algoPolicy\":\"RSA\",\"signType\":\"SIGN\",\"usePINPolicy\":\"" + usePINPolicy + "\"}]}");
    }

    private void scanAndPin(String code) throws Exception {
        // runMain first, so that MSSPMainActivity starts QRScanActivity; runSub feeds it the code,
        // and the PIN is typed after the scanner has returned.
        h.runMain();
        h.<QRScanActivity>runSub(s -> SdkHarness.scan(s, code));
        h.pin(PIN);
    }

    private static String group(String msspID, String algo, String signType, byte[]... data) throws Exception {
        // Returns the id the server gives to a new group, with one CLEAR_DATA item for each byte
        // array, in order.
        return SdkHarness.server.createSignGroup(msspID, algo, "CLEAR_DATA", signType, "测试", data);
    }

    /** The platform's sign code: its signtoken holds {operType, data}. */
    private static String code(String operType, String data) {
        // The signtoken value is a JSON string that holds JSON, so Gson escapes its quotes. For
        // example ("SignData", "g") gives
        // {"signtoken":"{\"operType\":\"SignData\",\"data\":\"g\"}"}. data goes in unescaped, so
        // it must hold no quote.
        return "{\"signtoken\":" + new Gson().toJson("{\"operType\":\"" + operType + "\",\"data\":\"" + data + "\"}") + "}";
    }

    private static SignDataInfos item(byte[] data) {
        SignDataInfos i = new SignDataInfos();
        i.setData(Base64.getEncoder().encodeToString(data));
        return i;
    }

    /**
     * Reads the certificate that the SDK stored on the device under this key.
     */
    private String cert(String key) { return DeviceStore.getCipherInfo(h.host, key); }

    /** 0000, the stored certificate under certKey, one signature per item verifying over its data. */
    private void assertSigned(ResultEntity r, String algo, String certKey, byte[]... data) throws Exception {
        // The message goes into the assertion, so a failed job shows why it failed.
        assertEquals(r.getMsg(), "0000", r.getStatus());
        assertEquals(cert(certKey), r.getCert());
        assertEquals(data.length, r.getSignDatas().size());
        // Signatures are matched to data items by index, so the order of the result list must
        // follow the order of the job's items.
        for (int i = 0; i < data.length; i++) assertTrue(algo + " item " + i, verifies(r.getCert(), algo, data[i], r.getSignDatas().get(i).getSignature()));
    }
}
