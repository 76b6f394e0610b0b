/*
 * Tests the handwriting signature page, handwriting taken from a camera picture, fingerprint in
 * place of the PIN, and the offline certificate with offline signing. Before each test a new
 * harness registers one user, and every test uses that id. Camera cases drive CaptureSignActivity
 * directly through its surface callbacks, reflected fields and view ids. Fingerprint cases set up
 * a shadow sensor and keystore through sensor(). touch() waits for the fingerprint dialog and
 * reports a match. signings() runs data, document and offline signing in that order and returns
 * their three status codes.
 */
package cn.org.bjca.signet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.signet.main.CaptureSignActivity;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import standin.AndroidKeyStoreProvider;

/** Handwritten signature [1010], picture handwriting [1013], fingerprint [1031, 1032], offline certificate and signing [1050, 1051]. */
@RunWith(RobolectricTestRunner.class)
public class HandwritingFingerOfflineTest {
    /**
     * Image data sent by the handwriting page; after saving, the stored sign image must equal it
     * without the data-URI prefix.
     */
    private static final String IMG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private SdkHarness h;
    private String id;

    @Before
    public void registerUser() throws Exception {
        h = new SdkHarness();
        id = h.register();
    }

    @Test
    public void handwritingPage() {
        // Registration already gave the user a sign image, and the page is later handed that
        // image.
        String old = h.sdk().getSignImage(h.host, id);
        assertFalse(old.isEmpty());
        h.sdk().setHandWriting(h.host, id);
        h.runMain();
        // The handwriting page forces landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h.main.getRequestedOrientation());
        // Finishing the page load makes the SDK load a javascript call that passes the current
        // image back to the page.
        shadowOf(h.webView()).getWebViewClient().onPageFinished(h.webView(), h.lastUrl());
        assertEquals("javascript:revertScreenCallBack('data:image/png;base64," + old + "')", h.lastUrl());
        h.page("updatepersonalseal", "data:image/png;base64," + IMG);
        assertEquals("0000", h.<ResultEntity>result("setHandWritingCallBack").getStatus());
        assertEquals(IMG, h.sdk().getSignImage(h.host, id));

        h.sdk().setHandWriting(h.host, id);
        h.runMain();
        // Leaving the page with signSettingBack ends the job with E0006 and saves nothing.
        h.page("signSettingBack", "");
        assertEquals("E0006", h.<ResultEntity>result("setHandWritingCallBack").getStatus());
    }

    @Test
    public void pictureHandwriting() throws Exception {
        String old = h.sdk().getSignImage(h.host, id);
        h.sdk().pictureHandWriting(h.host, id);
        h.runMain();
        h.<CaptureSignActivity>runSub(a -> {
            Camera.Parameters p = ReflectionHelpers.<Camera>getField(a, "mCamera").getParameters();
            // The supported modes exclude continuous-picture, so the activity must choose another
            // mode. The check below asserts the chosen mode is one of those supported.
            shadowOf(p).setSupportedFocusModes("auto", "continuous-video"); // no continuous-picture
            SurfaceHolder holder = ((SurfaceView) a.findViewById(0x60000001)).getHolder();
            a.surfaceCreated(holder);
            // The surface is created and then sized to 1280x720, as a real preview would be,
            // before the shutter is pressed.
            a.surfaceChanged(holder, 0, 1280, 720);
            assertTrue(p.getFocusMode(), p.getSupportedFocusModes().contains(p.getFocusMode()));
            // Takes the picture; pump lets the capture callback and its processing finish.
            a.findViewById(0x60000008).performClick();
            h.pump();
            Bitmap bw = ((BitmapDrawable) ((ImageView) a.findViewById(0x60000003)).getDrawable()).getBitmap();
            assertEquals(Color.BLACK, bw.getPixel(0, 0)); // the shadow camera's blank picture, thresholded
            // Accepting the picture saves it as the sign image and reports 0000.
            h.click("采用");
        });
        assertEquals("0000", h.<ResultEntity>result("setHandWritingCallBack").getStatus());
        String img = h.sdk().getSignImage(h.host, id);
        // The new image is PNG data in base64 and differs from the image stored before.
        assertTrue(img.startsWith("iVBORw0KGgo") && !img.equals(old));

        h.sdk().pictureHandWriting(h.host, id);
        h.runMain();
        // Cancelling gives E0005 and leaves the stored image as it was.
        h.<CaptureSignActivity>runSub(a -> a.findViewById(0x60000016).performClick()); // title-bar 取消
        assertEquals("E0005", h.<ResultEntity>result("setHandWritingCallBack").getStatus());
        assertEquals(img, h.sdk().getSignImage(h.host, id));
    }

    /** A camera that another app takes while busy is set. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * False at first, so the first open succeeds. The test sets it after onPause, so the
         * reopen in onResume fails.
         */
        static boolean busy;

        @Implementation
        protected static Camera open(int id) {
            // Throws the way a camera held by another app fails to open.
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            // When not busy, opens the camera as the normal shadow does.
            return ShadowCamera.open(id);
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void pictureHandwritingWhenTheCameraIsTaken() throws Exception {
        h.sdk().pictureHandWriting(h.host, id);
        h.runMain();
        CaptureSignActivity a = h.runSub(c -> {
            SurfaceHolder holder = ((SurfaceView) c.findViewById(0x60000001)).getHolder();
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 1280, 720);
            c.findViewById(0x60000008).performClick();
            h.pump();
            c.onPause(); // the home key; another app takes the camera
            BusyCamera.busy = true;
            c.onResume();
            // Retake, then the shutter with no camera, which shows a dialog; closing it ends the
            // activity.
            c.findViewById(0x60000009).performClick(); // 重拍
            c.findViewById(0x60000008).performClick(); // the shutter once more
            h.click("关闭");
        });
        // The capture activity sets result code 303 when it ends this way.
        assertEquals(303, shadowOf(a).getResultCode());
    }

    /** Fingerprint hardware with one enrolled finger. */
    private ShadowFingerprintManager sensor() {
        // Makes the AndroidKeyStore keystore available, since the fingerprint key is kept there.
        AndroidKeyStoreProvider.install();
        ShadowFingerprintManager finger = Shadow.extract(h.host.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        // One enrolled finger, so fingerprint use counts as available.
        finger.setDefaultFingerprints(1);
        return finger;
    }

    /** Turns fingerprint use on (the sensor, the PIN confirmed). */
    private ShadowFingerprintManager fingerOn() {
        ShadowFingerprintManager finger = sensor();
        h.sdk().enableFingerSign(h.host, id);
        h.runMain();
        // The finger comes first, then the PIN it will stand in for, and only then is the setting
        // made.
        touch(finger);
        h.pin(SdkHarness.PIN);
        assertEquals("0000", h.<ResultEntity>result("setFingerCallBack").getStatus());
        return finger;
    }

    @Test
    public void fingerprintInsteadOfPin() throws Exception {
        ShadowFingerprintManager finger = sensor();
        h.sdk().enableFingerSign(h.host, id);
        h.runMain();
        // The shadow passes this CryptoObject to the success callback, so the SDK gets a cipher
        // that was never initialised.
        ReflectionHelpers.setStaticField(ShadowFingerprintManager.class, "pendingCryptoObject",
                new FingerprintManager.CryptoObject(Cipher.getInstance("AES/CBC/PKCS5Padding"))); // a cipher that fails to encrypt
        touch(finger);
        h.pin(SdkHarness.PIN);
        h.click("关闭"); // the failure is shown, and the setting not made
        // After the failure dialog is closed, the main activity finishes and the finger flag stays
        // "0".
        assertTrue(h.main.isFinishing());
        assertEquals("0", DeviceStore.getCipherInfo(h.host, "bcheck_finger" + id));
        fingerOn();
        byte[] data = "finger".getBytes(StandardCharsets.UTF_8);
        // With fingerprint on, a data signature needs only the finger, with no PIN step.
        h.sdk().signData(h.host, id, SdkHarness.server.createSignGroup(id, "SHA256withRSA", "CLEAR_DATA", "SIGN", "指纹签名", data));
        h.runMain();
        touch(finger);
        ResultEntity r = h.result("signDataCallBack");
        assertEquals("0000", r.getStatus());
        // The signature must verify under the certificate returned with it.
        assertTrue(SdkHarness.verifies(r.getCert(), "SHA256withRSA", data, r.getSignDatas().get(0).getSignature()));

        // The offline certificate must exist before signings() can sign offline.
        h.sdk().reqOfflineCert(h.host, id);
        h.runMain();
        touch(finger);
        assertEquals("0000", h.<ResultEntity>result("reqOfflineCertCallBack").getStatus());
        assertEquals(Arrays.asList("0000", "0000", "0000"), signings(finger, true));

        h.sdk().disableFingerSign(h.host, id);
        h.runMain();
        touch(finger);
        assertEquals("0000", h.<ResultEntity>result("setFingerCallBack").getStatus());
        // Disabling resets the flag to "0" and clears the stored encrypted PIN for this user.
        assertEquals("0", DeviceStore.getCipherInfo(h.host, "bcheck_finger" + id));
        assertEquals("", DeviceStore.getCipherInfo(h.host, "KEY_FINGER_ENC_RESULT" + id));
    }

    /** The user's finger on the sensor once the fingerprint dialog is up; the dialog's title after the match. */
    private String touch(ShadowFingerprintManager finger) {
        // Waits for the dialog text before touching, because a success reported earlier would
        // reach no listener.
        h.until(() -> h.texts().contains("验证指纹"));
        // The dialog's title view, looked up in the latest popup window.
        TextView title = shadowOf(h.host.getApplication()).getLatestPopupWindow().getContentView().findViewById(1610612737);
        finger.authenticationSucceeds();
        h.pump();
        // Read after the match, so a failure message would show here in place of the prompt.
        return title.getText().toString();
    }

    /** Signs data, a document and offline (the offline certificate at hand), with the finger if asked; the result codes. */
    private List<String> signings(ShadowFingerprintManager finger, boolean asks) throws Exception {
        byte[] data = "finger".getBytes(StandardCharsets.UTF_8);
        h.sdk().signData(h.host, id, SdkHarness.server.createSignGroup(id, "SHA256withRSA", "CLEAR_DATA", "SIGN", "指纹签名", data));
        h.runMain();
        // When asks is false, no fingerprint dialog is expected and none is touched.
        if (asks) assertEquals("验证指纹", touch(finger)); // a match shows no failure
        String signed = h.<ResultEntity>result("signDataCallBack").getStatus();
        h.sdk().signDocu(h.host, id, SdkHarness.server.createDocument(id, "合同.pdf", data));
        h.runMain();
        if (asks) assertEquals("验证指纹", touch(finger)); // a match shows no failure
        String docu = h.<ResultEntity>result("signDocuCallBack").getStatus();
        h.sdk().offlineSign(h.host, id, "SHA256withRSA", "CLEAR_DATA", "离线签名");
        h.runMain();
        if (asks) assertEquals("验证指纹", touch(finger)); // a match shows no failure
        // The offline signing uses the offline certificate, so reqOfflineCert must have run first.
        return Arrays.asList(signed, docu, h.<OfflineSignResultEntity>result("offlineSignCallBack").getStatus());
    }

    @Test
    public void fingerprintThatCannotBeUsedEndsTheJob() throws Exception {
        h.sdk().enableFingerSign(h.host, id); // no fingerprint hardware
        h.runMain();
        // With no fingerprint hardware the SDK shows a dialog; confirming it gives E0009.
        h.click("确定");
        assertEquals("E0009", h.<ResultEntity>result("setFingerCallBack").getStatus());

        ShadowFingerprintManager finger = fingerOn();
        h.sdk().reqOfflineCert(h.host, id);
        h.runMain();
        touch(finger);
        assertEquals("0000", h.<ResultEntity>result("reqOfflineCertCallBack").getStatus());
        String pin = DeviceStore.getCipherInfo(h.host, "KEY_FINGER_ENC_RESULT" + id);
        DeviceStore.setCipherInfo(h.host, "KEY_FINGER_ENC_RESULT" + id, pin.substring(4)); // the stored PIN no longer decrypts
        // The finger matches, but the stored PIN cannot be recovered, so each of the three
        // signings ends with E0001.
        assertEquals(Arrays.asList("E0001", "E0001", "E0001"), signings(finger, true));
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        // Loads the keystore with no parameter and deletes the entry the fingerprint key is kept
        // under.
        keys.deleteEntry("mytestkey"); // the fingerprint key is gone
        // With the key gone no fingerprint dialog is shown, and all three signings still end with
        // E0001.
        assertEquals(Arrays.asList("E0001", "E0001", "E0001"), signings(finger, false));
    }

    @Test
    public void offlineCertificateAndSigning() throws Exception {
        SignetSDKInstance app = h.sdk();
        app.reqOfflineCert(h.host, id);
        h.runMain();
        h.pin(SdkHarness.PIN);
        assertEquals("0000", h.<ResultEntity>result("reqOfflineCertCallBack").getStatus());

        byte[] text = "离线签名".getBytes(StandardCharsets.UTF_8);
        app.offlineSign(h.host, id, "SHA256withRSA", "CLEAR_DATA", "离线签名");
        // runMain returns the main activity; its intent carries the app id.
        assertEquals(SdkHarness.APP_ID, h.runMain().getIntent().getStringExtra("APP_ID"));
        h.pin(SdkHarness.PIN);
        OfflineSignResultEntity r = h.result("offlineSignCallBack");
        assertEquals("0000", r.getStatus());
        assertTrue(SdkHarness.verifies(r.getSignCert(), "SHA256withRSA", text, r.getSignatrue()));
        // A new offline signature is not on the server yet.
        assertFalse(SdkHarness.server.offlineSignatures(id).contains(r.getSignatrue()));

        app.reqOfflineCert(h.host, id);
        h.runMain();
        h.pin(SdkHarness.PIN);
        assertEquals("0000", h.<ResultEntity>result("reqOfflineCertCallBack").getStatus());
        // The next reqOfflineCert uploads earlier offline signatures, so now the server lists it.
        assertTrue(SdkHarness.server.offlineSignatures(id).contains(r.getSignatrue()));

        app.clearOfflineCert(h.host, id);
        app.offlineSign(h.host, id, "SHA256withRSA", "CLEAR_DATA", "离线签名");
        // After clearOfflineCert, offlineSign only shows this toast.
        assertEquals("请先申请离线证书", ShadowToast.getTextOfLatestToast());
    }
}
