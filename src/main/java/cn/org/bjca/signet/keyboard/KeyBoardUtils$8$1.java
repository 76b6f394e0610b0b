package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.CommonSigner;

class KeyBoardUtils$8$1 implements View.OnClickListener {
    final KeyBoardUtils$8 this$0;
    private final String val$msspID;
    private final Activity val$context;

    KeyBoardUtils$8$1(KeyBoardUtils$8 this$0, String msspID, Activity activity) {
        this.this$0 = this$0;
        this.val$msspID = msspID;
        this.val$context = activity;
    }

    /**
     * Removes the stored offline certificate, closes the tip, then reports E0001 with request code
     * 1051.
     */
    public void onClick(View v) {
        DeviceStore.removeOfflineCert(this.val$msspID, this.val$context);
        DialogUtils.closeTipWindow();
        new CommonSigner(this.val$context).msspBack("", "", "", "E0001", 1051);
    }
}
