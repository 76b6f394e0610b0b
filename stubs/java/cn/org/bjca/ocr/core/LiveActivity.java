package cn.org.bjca.ocr.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stands in for the device OCR/liveness engine: its live-check screen accepts no licence, so it refuses every check
 * with 200006 and never calls the ResultCallBack.
 */
public class LiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveUserCancel();
    }

    public void liveUserCancel() {
        setResult(200006);
        finish();
    }
}
