package cn.org.bjca.ocr.callback;

import java.util.HashMap;

/**
 * Stands in for the device OCR/liveness engine: its live-check result callback.
 */
public interface ResultCallBack {

    void result(boolean isLivePass, boolean isVerfyPass, String faceSessionId, double faceScore, int resultType,
                byte[] bestFace, HashMap<Integer, byte[]> liveDatas);
}
