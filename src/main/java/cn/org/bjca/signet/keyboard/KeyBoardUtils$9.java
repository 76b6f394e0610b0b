package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.widget.PopupWindow;

import cn.org.bjca.signet.main.CommonSigner;

class KeyBoardUtils$9 implements PopupWindow.OnDismissListener {
    private final Activity val$context;
    private final Activity val$mContext;

    KeyBoardUtils$9(Activity activity, Activity activity2) {
        this.val$context = activity;
        this.val$mContext = activity2;
    }

    public void onDismiss() {
        // Unlike the other dismiss listener, this one reports on mContext with the fixed request
        // code 1051.
        this.val$context.runOnUiThread(new KeyBoardUtils$9$1(this, this.val$context));
        // Closed before the input was completed: report cancellation
        if (!KeyBoardUtils.inputFinish) {
            new CommonSigner(this.val$mContext).msspBack("", "", "", "E0006", 1051);
        }
    }
}
