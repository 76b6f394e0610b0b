package cn.org.bjca.ocr.core;

import android.app.Activity;
import android.content.Intent;

import cn.org.bjca.ocr.callback.ResultCallBack;

import java.util.List;

/**
 * Stands in for the device OCR/liveness engine: its builder, which takes the live-check settings and opens the check.
 */
public class Bulider {

    public Bulider setLicence(String licence) {
        return this;
    }

    public Bulider isResultPage(boolean resultPage) {
        return this;
    }

    public Bulider setLives(List<Integer> lives, int liveCount, boolean single, boolean random, int level) {
        return this;
    }

    public Bulider setResultCallBack(ResultCallBack callBack) {
        return this;
    }

    public void startActivity(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }
}
