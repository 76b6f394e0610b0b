/*
 * Handles the "是" choice of the prompt about deleting the local certificate. On click it marks PIN
 * input as finished, dismisses the keypad popup and the selection dialog, then on the UI thread
 * stores a no-certificate flag and loads one of two configured URLs into the WebView. The msspID
 * prefix decides which URL is loaded.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.helper.utils.DialogUtils;

class ForgetPwdClickListener implements View.OnClickListener {
    private final Activity mActivity;
    private final String msspID;
    private final View mView;
    private final PopupWindow popupWindow;

    /**
     * view is cast to WebView on each click, so it must be one; msspID must be non-null because
     * startsWith is called on it.
     */
    ForgetPwdClickListener(Activity activity, PopupWindow popupWindow, String msspID, View view) {

        this.mActivity = activity;
        this.msspID = msspID;
        this.mView = view;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss, so the shared flag is already true when the popup's dismiss listener
        // runs.
        KeyBoardUtils.inputFinish = true;
        popupWindow.dismiss();
        DialogUtils.closeSelectWindow();

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DeviceStore.setPlainInfo(mActivity, "KEY_NO_CERT_FLAG", "NO_CERT");

                // Example: msspID "ENA_01" loads MSSP_ENTERPRISE_URL, while "U01" or "ena_01" (the
                // match is case-sensitive) loads MSSP_OLDUSER_URL.
                if (msspID.startsWith("ENA_")) {
                    ((WebView) mView).loadUrl(SignetConfig.getSignetConfigInfo("MSSP_ENTERPRISE_URL"));
                } else {
                    ((WebView) mView).loadUrl(SignetConfig.getSignetConfigInfo("MSSP_OLDUSER_URL"));
                }

                ((WebView) mView).clearHistory();

                Toast.makeText(mActivity,"忘记口令",Toast.LENGTH_LONG).show();
            }
        });
    }
}
