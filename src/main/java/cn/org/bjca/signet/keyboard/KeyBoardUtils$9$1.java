package cn.org.bjca.signet.keyboard;

import android.app.Activity;

class KeyBoardUtils$9$1 implements Runnable {
    private final Activity val$context;
    final KeyBoardUtils$9 this$0;

    KeyBoardUtils$9$1(KeyBoardUtils$9 this$0, Activity activity) {
        this.this$0 = this$0;
        this.val$context = activity;
    }

    /**
     * Resets the background alpha to fully opaque after the popup closes.
     */
    public void run() {
        KeyBoardUtils.setBackgroundAlpha(this.val$context, 1.0f);
    }
}
