/*
 * Click handler that only calls DialogUtils.closeSelectWindow; KeyBoardUtils uses it for the "否"
 * button.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

class CloseSelectClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        DialogUtils.closeSelectWindow();
    }
}
