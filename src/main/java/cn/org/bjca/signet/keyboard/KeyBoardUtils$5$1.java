package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.PopupWindow;

import cn.org.bjca.signet.task.OfflineSignTask;

class KeyBoardUtils$5$1 implements Runnable {
    private final PopupWindow val$popupWindow;
    private final Activity val$context;
    private final String val$msspID;
    private final String val$algoPolicy;
    private final String val$hashPolicy;
    private final String val$signType;
    private final String val$dataType;
    private final String val$text;
    private final StringBuffer val$inputBuffer;
    final KeyBoardUtils$5 this$1;

    KeyBoardUtils$5$1(KeyBoardUtils$5 this$1, PopupWindow popupWindow, Activity activity, String msspID, String algoPolicy, String hashPolicy, String signType, String dataType, String text, StringBuffer stringBuffer) {
        this.this$1 = this$1;
        this.val$popupWindow = popupWindow;
        this.val$context = activity;
        this.val$msspID = msspID;
        this.val$algoPolicy = algoPolicy;
        this.val$hashPolicy = hashPolicy;
        this.val$signType = signType;
        this.val$dataType = dataType;
        this.val$text = text;
        this.val$inputBuffer = stringBuffer;
    }

    /**
     * Dismisses the keyboard first, then runs offline signing with the six collected digits as the
     * PIN string.
     */
    @SuppressLint({"NewApi"})
    public void run() {
        this.val$popupWindow.dismiss();
        // The buffer is read only now, after the delay, so it holds exactly the six characters
        // appended before this was posted.
        new OfflineSignTask(this.val$context, this.val$msspID, this.val$algoPolicy, this.val$hashPolicy, this.val$signType, this.val$dataType, this.val$text, this.val$inputBuffer.toString()).execute(new Void[]{null});
    }
}
