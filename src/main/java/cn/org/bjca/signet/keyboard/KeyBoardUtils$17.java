package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/**
 * Click handler that asks for confirmation before the local certificate is deleted; only the "是"
 * choice passes the popup, msspID and view on to the follow-up handler.
 */
class KeyBoardUtils$17 implements View.OnClickListener {
    private final Activity val$context;
    private final PopupWindow val$popupWindow;
    private final String val$msspID;
    private final View val$convertView;

    KeyBoardUtils$17(Activity activity, PopupWindow popupWindow, String msspID, View view) {
        this.val$context = activity;
        this.val$popupWindow = popupWindow;
        this.val$msspID = msspID;
        this.val$convertView = view;
    }

    public void onClick(View v) {
        DialogUtils.showMsg(this.val$context, "提示", "本操作将删除本地证书\n\n确认继续?", "是",
                new KeyBoardUtils$17$1(this, this.val$popupWindow, this.val$context, this.val$msspID, this.val$convertView),
                "否", new KeyBoardUtils$17$2(this));
    }
}
