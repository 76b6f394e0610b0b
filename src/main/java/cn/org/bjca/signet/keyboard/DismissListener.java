package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.widget.PopupWindow;

import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.main.CommonSigner;

/**
 * Dismiss handler of the number keyboards: restores the background and, if the popup closed before
 * the input was completed, reports cancellation.
 */
class DismissListener implements PopupWindow.OnDismissListener {
    /**
     * context gets the background restored and mContext receives the cancellation; they differ
     * only for the offline keyboard.
     */
    private final Activity context;
    private final Activity mContext;
    private final int requestCode;

    // Offline keyboard: unlike the online one, this reports on mContext with the fixed request
    // code 1051.
    DismissListener(Activity activity, Activity reportActivity) {
        this.context = activity;
        this.mContext = reportActivity;
        this.requestCode = RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN;
    }

    DismissListener(Activity activity, int requestCode) {
        this.context = activity;
        this.mContext = activity;
        this.requestCode = requestCode;
    }

    public void onDismiss() {
        // Alpha is reset on the UI thread because the dismiss callback may touch window
        // attributes.
        this.context.runOnUiThread(new Runnable() {
            /**
             * Restores full background opacity once the popup has closed.
             */
            public void run() {
                KeyBoardUtils.setBackgroundAlpha(context, 1.0f);
            }
        });
        // Closed before the input was completed: report cancellation
        if (!KeyBoardUtils.inputFinish) {
            // Reports empty values with code E0006 on mContext. This runs on the calling thread,
            // not in the posted runnable, so it can run before the alpha is restored.
            new CommonSigner(this.mContext).msspBack("", "", "", "E0006", this.requestCode);
        }
    }
}
