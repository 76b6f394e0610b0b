/*
 * Builds and shows a popup that prompts for a fingerprint, with a title, tip text, an image and a
 * cancel button. The Builder stores the title, tip and drawable; create() inflates the layout,
 * shows the popup, looks up the child views and applies the stored values. The setters also push
 * new values into the views, but only once create() has bound them, so values set before create()
 * are applied there. Cancelling dismisses the popup and reports code E0006 through CommonSigner.
 */
package cn.org.bjca.signet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.utils.LayoutUtils;
import cn.org.bjca.signet.main.CommonSigner;

import java.io.IOException;
import java.io.InputStream;

public class FingerCheckDialog extends PopupWindow {

    public FingerCheckDialog(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public static class Builder {
        private String title;
        private String tip;
        private Drawable fingerDrawable;

        /**
         * Null until create() finds them in the inflated layout; the setters test for null to
         * decide whether to update the screen too.
         */
        private TextView txvTitle;
        private TextView txvTip;
        private Button btnCancel;
        private ImageView fingerImg;


        Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            if (txvTitle != null) {
                txvTitle.setText(title);
            }
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            if (txvTip != null) {
                txvTip.setText(tip);
            }
            return this;
        }

        @SuppressLint("NewApi")
        public Builder setFingerDrawable(Drawable drawable) {
            this.fingerDrawable = drawable;
            if (fingerImg != null) {
                fingerImg.setBackground(this.fingerDrawable);
            }
            return this;
        }

        public FingerCheckDialog create() {
            final FingerCheckDialog fingerDialog = new FingerCheckDialog(mContext);
            final View dlgLayout = LayoutUtils.getFingerDlgLayout(mContext);
            fingerDialog.setContentView(dlgLayout);
            fingerDialog.setFocusable(true);
            // Touches outside the layout's bounds return true and are consumed here, so they are
            // not passed on to the popup; touches inside return false and proceed normally.
            fingerDialog.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getY() < 0 || event.getY() > dlgLayout.getHeight())
                        return true;
                    if (event.getX() < 0 || event.getX() > dlgLayout.getWidth())
                        return true;
                    return false;
                }
            });

            AssetManager am = mContext.getAssets();
            InputStream ims = null;
            // If the asset cannot be opened, the exception is swallowed and ims stays null; the
            // close step below checks for that.
            try {
                ims = am.open("button_details_gohome.png");
            } catch (IOException e) {
            }

            Drawable title_icon = Drawable.createFromStream(ims, null);
            try {
                if (ims != null) ims.close();
            } catch (IOException e) {
            }
            fingerDialog.setBackgroundDrawable(title_icon);
            fingerDialog.showAtLocation(dlgLayout, Gravity.CENTER, 0, 0);
            fingerDialog.showAsDropDown(dlgLayout);

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int winHeight = wm.getDefaultDisplay().getHeight();
            int winWidth = wm.getDefaultDisplay().getWidth();

            // Views are looked up by fixed numeric ids in the layout from LayoutUtils, so these
            // ids must match that layout, or the casts and setText calls fail.
            txvTitle = (TextView) dlgLayout.findViewById(1610612737);
            txvTitle.setText(title);
            txvTip = (TextView) dlgLayout.findViewById(1610612740);
            txvTip.setText(tip);
            btnCancel = (Button) dlgLayout.findViewById(1610612741);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fingerDialog.dismiss();
                    // A new CommonSigner is built from the builder's context on each cancel, and
                    // msspBack gets empty strings for its first three arguments plus the E0006
                    // code and the finger request code.
                    CommonSigner commonSigner = new CommonSigner(mContext);
                    commonSigner.msspBack("", "", "", "E0006", RequestCode.RESQ_ENABLE_FINGER);
                }
            });
            fingerImg = (ImageView) dlgLayout.findViewById(1610612738);
            fingerImg.setBackground(fingerDrawable);
            return fingerDialog;
        }
    }
}
