package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.widget.PopupWindow;

import cn.org.bjca.signet.main.CommonSigner;

class KeyBoardUtils$18 implements PopupWindow.OnDismissListener {
    private final Activity val$context;
    private final int val$intent_request_code;

    KeyBoardUtils$18(Activity activity, int requestCode) {
        this.val$context = activity;
        this.val$intent_request_code = requestCode;
    }

    public void onDismiss() {
        // Alpha is reset on the UI thread because the dismiss callback may touch window
        // attributes.
        this.val$context.runOnUiThread(new KeyBoardUtils$18$1(this, this.val$context));
        // Closed before the input was completed: report cancellation
        if (!KeyBoardUtils.inputFinish) {
            new CommonSigner(this.val$context).msspBack("", "", "", "E0006", this.val$intent_request_code);
        }
    }
}
