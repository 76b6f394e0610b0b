/*
 * Drives a QR scan. The constructor configures the reader, starts a decode thread, and requests
 * the first preview frame and an autofocus. Frames go to decodeHandler on that thread; decode
 * posts success or failure back to this handler. This handler then either passes the result to the
 * activity and stops, or asks for another frame. Focus results re-arm autofocus in a loop.
 * quitSynchronously stops the preview and the thread and drops pending results.
 */
package cn.org.bjca.signet.main;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.camera.BJCAScanInfo;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.decoding.IScanResult;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: preview frames are decoded on a background thread until one holds a code, which goes to the activity.
 */
public final class CaptureActivityHandler extends Handler {

    private final IScanResult activity;
    /**
     * Configured in the constructor, then used only from decode on the decode thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Once false, handleMessage ignores every message, so no results are delivered and no frames
     * or focus are requested after success or shutdown.
     */
    private boolean running = true;

    public CaptureActivityHandler(IScanResult activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Falls back to QR codes only when the caller gives no formats.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null ? decodeFormats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // Started before getLooper, which returns null for a thread that is not alive.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == BJCAScanInfo.decode) {
                    // decode treats arg1 and arg2 as the frame's width and height.
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // Starts the preview before the first frame and focus requests are queued.
        CameraManager.get().startPreview();
        // A single frame is requested here, and another one only after each failed decode.
        CameraManager.get().requestPreviewFrame(decodeHandler, BJCAScanInfo.decode);
        CameraManager.get().requestAutoFocus(this, BJCAScanInfo.auto_focus);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (msg.what == BJCAScanInfo.auto_focus) {
            // Each focus result asks for focus again, which keeps autofocus cycling while the scan
            // runs.
            CameraManager.get().requestAutoFocus(this, BJCAScanInfo.auto_focus);
        } else if (msg.what == BJCAScanInfo.decode_succeeded) {
            // Cleared before handing over the result, so any later decode results and focus
            // callbacks are dropped.
            running = false;
            activity.handleDecode((Result) msg.obj, null);
        } else if (msg.what == BJCAScanInfo.decode_failed || msg.what == BJCAScanInfo.restart_preview) {
            // This is the only branch that asks for further frames.
            CameraManager.get().requestPreviewFrame(decodeHandler, BJCAScanInfo.decode);
        }
    }

    public void quitSynchronously() {
        running = false;
        // The preview stops first; quitting the decode looper then discards any frames still
        // queued on it.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a decode in progress to finish; an interrupt just ends the
            // wait.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        // Removes results the decode thread posted before quitting. Any queued focus or restart
        // messages stay, but they are ignored because running is false.
        removeMessages(BJCAScanInfo.decode_succeeded);
        removeMessages(BJCAScanInfo.decode_failed);
    }

    /**
     * Decodes the whole frame: the luminance plane of the preview's YUV data, unrotated (QR codes read at any angle).
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Reads the first width×height bytes of data as the luminance plane over the full
            // frame, with no crop, rotation or horizontal flip; decodeWithState reuses the hints
            // set in the constructor.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
        } finally {
            // Resets the reader after every frame, whether or not a code was found, so the next
            // frame starts from a clean state.
            reader.reset();
        }
        // Posts to this handler, not to the decode thread, so the outcome is handled on the looper
        // this handler was created on; on failure, obj is null.
        Message.obtain(this, result != null ? BJCAScanInfo.decode_succeeded : BJCAScanInfo.decode_failed, result).sendToTarget();
    }
}
