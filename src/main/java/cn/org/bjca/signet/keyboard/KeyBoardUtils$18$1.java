package cn.org.bjca.signet.keyboard;

import android.app.Activity;

class KeyBoardUtils$18$1 implements Runnable {
    private final Activity val$context;
    final KeyBoardUtils$18 this$0;

    KeyBoardUtils$18$1(KeyBoardUtils$18 this$0, Activity activity) {
        this.this$0 = this$0;
        this.val$context = activity;
    }

    /**
     * Restores full background opacity once the popup has closed.
     */
    public void run() {
        KeyBoardUtils.setBackgroundAlpha(this.val$context, 1.0f);
    }
}
