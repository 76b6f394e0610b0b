package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/**
 * Tells the user to apply again for an offline certificate; confirming removes the local one and
 * reports back.
 */
class KeyBoardUtils$8 implements View.OnClickListener {
    private final Activity val$context;
    private final String val$msspID;
    private final Activity val$mContext;

    KeyBoardUtils$8(Activity activity, String msspID, Activity activity2) {
        this.val$context = activity;
        this.val$msspID = msspID;
        this.val$mContext = activity2;
    }

    public void onClick(View v) {
        DialogUtils.showMsg(this.val$context, "提示", "请重新申请离线证书", "确定", new KeyBoardUtils$8$1(this, this.val$msspID, this.val$mContext));
    }
}
