/*
 * Tests QRScanActivity on its own, with no SDK job behind it. It is started with the
 * scan-active-code extras, and its camera is opened by calling surfaceCreated directly. Preview
 * frames are then fed through the shadow camera. A frame holding a QR code finishes the activity
 * with result code 302 and the decoded text in the SIGN_JOB_ID extra. A blank frame leaves it
 * scanning for a later frame.
 */
package cn.org.bjca.signet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The scanner started as MSSPMainActivity.scanActiveCode starts it, fed camera preview frames. */
@RunWith(RobolectricTestRunner.class)
public class QRScanActivityTest {

    private static final String CODE = "{\"operType\":\"ActiveCode\",\"data\":\"20240501\"}";

    private ActivityController<QRScanActivity> controller;
    private QRScanActivity activity;
    private Camera camera;

    @Before
    public void startScanner() {
        // The same extras MSSPMainActivity passes when it scans an activation code, including its
        // request code.
        Intent intent = new Intent().putExtra("USE_FLAG", "SCAN_ACTIVECODE").putExtra("FLAG_EXIT", true).putExtra("REQUEST_CODE", 1003);
        controller = Robolectric.buildActivity(QRScanActivity.class, intent).setup();
        activity = controller.get();
        // The SurfaceView with id 1 gets no real surface under Robolectric, so its callback is
        // called by hand; this opens the camera that CameraManager holds, which is then read by
        // reflection.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(1)).getHolder());
        camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    @After
    public void stopScanner() {
        // Pausing after each test runs the scanner's onPause before the next test builds a new
        // scanner.
        controller.pause();
    }

    @Test
    public void frameWithCodeReturnsItsContent() throws Exception {
        feed(CODE);
        assertEquals(302, shadowOf(activity).getResultCode());
        assertEquals(CODE, shadowOf(activity).getResultIntent().getStringExtra("SIGN_JOB_ID"));
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        // A blank frame must not finish the activity. The same activity must still decode a later
        // frame, so it asked for another preview.
        feed(null);
        assertFalse(activity.isFinishing());
        feed(CODE);
        assertEquals(302, shadowOf(activity).getResultCode());
    }

    /** Sends one YUV preview frame (blank, or with the QR code of content drawn in it) and lets the decoding finish. */
    private void feed(String content) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame: width × height luma bytes plus half as many chroma bytes; for example
        // 640 × 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xFF makes every luma byte white; the chroma bytes do not affect decoding.
        Arrays.fill(frame, (byte) 0xFF);
        if (content != null) {
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // The code is drawn into the top-left square of side min(width, height),
                    // writing only luma bytes: dark where the matrix bit is set.
                    frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 0xFF;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        camera.setOneShotPreviewCallback(null); // a one-shot callback is used up by its frame
        // Idling every looper lets the decode thread run, and then the main looper handles the
        // result that the decoding posts.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
