/*
 * Builds four dialog view trees in code: a fingerprint prompt, a two-button select window, a
 * one-button tip window and a two-button confirm window. Each static method reads the default
 * display size and derives a box from its shorter side. It then stacks rows, whose heights are
 * fixed fractions of that box, inside a vertical LinearLayout and returns that layout. Views the
 * caller needs to reach (titles, message, close mark, image and buttons) carry ids from
 * ParamConst, so findViewById on the returned layout finds them. The methods share no state and
 * can be called in any order; the fingerprint image is loaded from an asset file.
 */
package cn.org.bjca.signet.helper.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import java.io.InputStream;

/**
 * Holds only static builders, and each call creates new views bound to the given Context, so a
 * returned layout can be attached to only one parent.
 */
public class LayoutUtils {

    /**
     * Returns a white fingerprint prompt with, from top to bottom, a title, a centered fingerprint
     * image, a tip line, a thin divider and a cancel button. mContext must supply both
     * WINDOW_SERVICE and assets, because the size comes from the display and the image from the
     * asset file.
     */
    public static LinearLayout getFingerDlgLayout(Context mContext) {
        LinearLayout linearLayoutAll = new LinearLayout(mContext);

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // Which display side lands in which variable does not change the result, because both
        // branches below keep only the smaller value.
        int width = wm.getDefaultDisplay().getHeight();
        int height = wm.getDefaultDisplay().getWidth();

        // Dialog width is 80% of the shorter screen side
        if (width > height) {
            // On a 1080x1920 portrait display, width is 1920 and height is 1080 here. Width
            // becomes 864 and height becomes 691, since 864*0.8 = 691.2 and the cast truncates it.
            width = (int) (height * 0.8);
            height = (int) (width * 0.8);
        } else {
            // When the first value is the smaller one it is scaled instead, and the height is 80%
            // of the resulting width in both branches, giving a 5:4 box.
            width = (int) (width * 0.8);
            height = (int) (width * 0.8);
        }

        // Every child size below is a fraction of these same width and height values, so changing
        // the 0.8 factors rescales the whole dialog.
        linearLayoutAll.setLayoutParams(new LinearLayout.LayoutParams(width,
                height));
        linearLayoutAll.setGravity(Gravity.CENTER);
        linearLayoutAll.setBackgroundColor(Color.WHITE);
        linearLayoutAll.setOrientation(LinearLayout.VERTICAL);
        linearLayoutAll.setVisibility(View.VISIBLE);

        TextView txvTitle = new TextView(mContext);
        // findViewById on the returned layout matches this id, and the ids set on the views below
        // work the same way.
        txvTitle.setId(ParamConst.fwin_id_title);
        txvTitle.setGravity(Gravity.CENTER);
        txvTitle.setText("验证指纹");
        txvTitle.setTextColor(0xff656565);
        txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        txvTitle.setVisibility(View.VISIBLE);

        // Rows take 20%, 45%, 15% and 20% of the height (title, image, tip, button). At 864x691
        // that is 138, 310, 103 and 138 pixels, and the 2-pixel divider comes on top of these.
        linearLayoutAll.addView(txvTitle, new LinearLayout.LayoutParams(width,
                (int) (height * 0.2)));


        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setBackgroundColor(0xffffffff);
        frameLayout.setVisibility(View.VISIBLE);

        // Stays null if the asset cannot be opened, because the empty catch below lets the method
        // continue.
        InputStream is1 = null;

        AssetManager am = mContext.getAssets();
        try {
            // The name is looked up relative to the assets root. Renaming or moving the image
            // makes the open fail, and the catch hides that failure.
            is1 = am.open("1-42.png");
        } catch (Exception e) {
        }

        // The stream must still be open while the drawable is decoded, which is why close() comes
        // only after this call.
        Drawable drawable=Drawable.createFromStream(is1, "");
        try {
            // If opening failed, is1 is still null here, and the NullPointerException thrown by
            // close() is swallowed by this catch.
            is1.close();
        } catch (Exception e) {
        }

        try {
            am.open("1-422.png").close();
        } catch (Exception e) {
        }

        ImageView imgVFinger = new ImageView(mContext);
        imgVFinger.setId(ParamConst.fwin_id_finger);
        // Set as the background rather than as the image content, so the drawable is stretched to
        // the exact square size given below instead of following ImageView's scale type.
        imgVFinger.setBackgroundDrawable(drawable);
        imgVFinger.setVisibility(View.VISIBLE);

        LinearLayout linearLayoutImgFinger = new LinearLayout(mContext);
        linearLayoutImgFinger.setGravity(Gravity.CENTER);
        linearLayoutImgFinger.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutImgFinger.setVisibility(View.VISIBLE);
        // The image is a square whose side is 20% of the dialog width (172 px at width 864), and
        // this row's CENTER gravity centers it.
        linearLayoutImgFinger.addView(imgVFinger, new LinearLayout.LayoutParams(
                (int) (width * 0.2), (int) (width * 0.2)));

        // The frame gets the same size as the band it fills in the root, so the centered image
        // sits in the middle of the 45% band.
        frameLayout.addView(linearLayoutImgFinger, new FrameLayout.LayoutParams(
                width, (int) (height * 0.45)));

        linearLayoutAll.addView(frameLayout, new LinearLayout.LayoutParams(
                width, (int) (height * 0.45)));

        TextView txvTip = new TextView(mContext);
        txvTip.setId(ParamConst.fwin_id_finger_tip);
        txvTip.setGravity(Gravity.CENTER);
        txvTip.setText("使用指纹来验证身份");
        txvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txvTip.setTextColor(0xff656565);
        txvTip.setVisibility(View.VISIBLE);

        linearLayoutAll.addView(txvTip, new LinearLayout.LayoutParams(width,
                (int) (height * 0.15)));

        // This empty LinearLayout, coloured by its background, acts as a 2-pixel horizontal
        // divider above the button.
        LinearLayout linearLayoutLine = new LinearLayout(mContext);
        linearLayoutLine.setBackgroundColor(0xffe4e4e4);
        linearLayoutAll.addView(linearLayoutLine, new LinearLayout.LayoutParams(
                width, 2));

        Button btnCancel = new Button(mContext);
        btnCancel.setId(ParamConst.fwin_id_btn);
        // A background with alpha 0 removes the default button look, leaving only the blue text on
        // the white dialog.
        btnCancel.setBackgroundColor(0x00ffffff);
        btnCancel.setText("取消");
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btnCancel.setTextColor(0xff1b6aa5);
        btnCancel.setVisibility(View.VISIBLE);

        linearLayoutAll.addView(btnCancel, new LinearLayout.LayoutParams(width,
                (int) (height * 0.2)));
        return linearLayoutAll;
    }

    /**
     * Returns a grey dialog with a title row ending in an "X" close mark, a divider, a message
     * band, another divider, and a row of two equal buttons split by a 1-pixel vertical line. The
     * height ratio is 0.618 instead of 0.8, so the box is flatter than the fingerprint dialog.
     */
    public static LinearLayout getSelectWindowLayout(Context mContext) {
        LinearLayout linearLayoutAll = new LinearLayout(mContext);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getHeight();
        int height = wm.getDefaultDisplay().getWidth();
        if (width > height) {
            width = (int) (height * 0.8);
            // On a 1080x1920 display this gives 864x533, since 864*0.618 = 533.95 and the cast
            // truncates it.
            height = (int) (width * 0.618);
        } else {
            width = (int) (width * 0.8);
            height = (int) (width * 0.618);
        }

        linearLayoutAll.setLayoutParams(new LinearLayout.LayoutParams(width,
                height));
        linearLayoutAll.setGravity(Gravity.CENTER);
        linearLayoutAll.setBackgroundColor(0xffebebeb);
        linearLayoutAll.setOrientation(LinearLayout.VERTICAL);
        linearLayoutAll.setVisibility(View.VISIBLE);

        LinearLayout linearLayoutTitle = new LinearLayout(mContext);
        linearLayoutTitle.setGravity(Gravity.CENTER);
        linearLayoutTitle.setBackgroundColor(0xffebebeb);
        linearLayoutTitle.setVisibility(View.VISIBLE);
        linearLayoutTitle.setOrientation(LinearLayout.HORIZONTAL);

        TextView txvTitle = new TextView(mContext);
        txvTitle.setId(ParamConst.selectWin_id_txv_title);
        txvTitle.setBackgroundColor(0xffebebeb);
        // Padding values are raw pixels, unlike the text sizes in sp, so the padding does not
        // scale with screen density.
        txvTitle.setPadding(20, 10, 0, 10);
        txvTitle.setGravity(Gravity.CENTER);
        txvTitle.setTextColor(0xff717171);
        txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txvTitle.setText("登录");
        txvTitle.setVisibility(View.VISIBLE);

        // The title and the close column share this row. The close column is height*0.125 wide and
        // the title gets the rest: 797 px and 66 px at 864x533. The two values are truncated
        // separately from 797.375 and 66.625, so they total 863.
        linearLayoutTitle.addView(txvTitle, new LinearLayout.LayoutParams(
                (int) (width - height * 0.125), (int) (height * 0.25)));

        LinearLayout linearLayoutClose = new LinearLayout(mContext);
        // TOP gravity pins the square close mark to the top of its column, which is twice as tall
        // as the mark (133 px against 66 px at height 533).
        linearLayoutClose.setGravity(Gravity.TOP);
        linearLayoutClose.setBackgroundColor(0xffebebeb);
        linearLayoutClose.setOrientation(LinearLayout.VERTICAL);
        linearLayoutClose.setVisibility(View.VISIBLE);

        TextView txvClose = new TextView(mContext);
        txvClose.setId(ParamConst.selectWin_id_txv_close);
        txvClose.setGravity(Gravity.CENTER);
        txvClose.setPadding(0, 0, 0, 0);
        txvClose.setText("X");
        txvClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txvClose.setBackgroundColor(0xffebebeb);
        txvClose.setTextColor(0xff717171);

        linearLayoutClose.addView(txvClose, new LinearLayout.LayoutParams(
                (int) (height * 0.125), (int) (height * 0.125)));

        linearLayoutTitle.addView(linearLayoutClose,
                new LinearLayout.LayoutParams((int) (height * 0.125),
                        (int) (height * 0.25)));

        linearLayoutAll.addView(linearLayoutTitle, new LinearLayout.LayoutParams(
                width, (int) (height * 0.25)));

        // This 1-pixel-high view, coloured by its background, serves as the divider line under the
        // title row.
        TextView txvLineOne = new TextView(mContext);
        txvLineOne.setLayoutParams(new LinearLayout.LayoutParams(width, 1));
        txvLineOne.setBackgroundColor(0xffdddddd);
        linearLayoutAll.addView(txvLineOne, new LinearLayout.LayoutParams(width,
                1));

        LinearLayout linearLayoutEdit = new LinearLayout(mContext);
        linearLayoutEdit.setGravity(Gravity.CENTER);
        linearLayoutEdit.setBackgroundColor(0xffebebeb);
        linearLayoutEdit.setVisibility(View.VISIBLE);

        // Created without text, so it shows nothing until text is set through its id. wrap_content
        // together with the parent's CENTER gravity keeps any text centered in the 50% band.
        TextView msg = new TextView(mContext);
        msg.setId(ParamConst.selectWin_id_txv_msg);
        msg.setBackgroundColor(0xffebebeb);
        msg.setGravity(Gravity.CENTER);
        msg.setTextColor(0xff717171);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msg.setVisibility(View.VISIBLE);

        linearLayoutEdit.addView(msg, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The vertical bands are 25%, 50% and 25% of the height, plus the two 1-pixel dividers. At
        // height 533 that is 133, 266 and 133 px.
        linearLayoutAll.addView(linearLayoutEdit, new LinearLayout.LayoutParams(
                width, (int) (height * 0.5)));

        TextView txvLineTwo = new TextView(mContext);
        txvLineTwo.setLayoutParams(new LinearLayout.LayoutParams(width, 1));
        txvLineTwo.setBackgroundColor(0xffdddddd);
        linearLayoutAll.addView(txvLineTwo, new LinearLayout.LayoutParams(width,
                1));

        LinearLayout linearLayoutBtn = new LinearLayout(mContext);
        linearLayoutBtn.setGravity(Gravity.CENTER);
        linearLayoutBtn.setBackgroundColor(0xffebebeb);
        linearLayoutBtn.setVisibility(View.VISIBLE);
        linearLayoutBtn.setOrientation(LinearLayout.HORIZONTAL);

        Button btnPos = new Button(mContext);
        btnPos.setId(ParamConst.selectWin_id_btn_pos);
        // The dialog's own grey replaces the default button background, so the buttons look flat.
        btnPos.setBackgroundColor(0xffebebeb);
        btnPos.setGravity(Gravity.CENTER);
        btnPos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btnPos.setVisibility(View.VISIBLE);
        btnPos.setText("确认");
        btnPos.setTextColor(0xff717171);

        // Each button takes half the width, with the 1-pixel separator between them. At width 864
        // the row content is 432 + 1 + 432 = 865 px.
        linearLayoutBtn.addView(btnPos, new LinearLayout.LayoutParams(
                (int) (width * 0.5), (int) (height * 0.25)));

        TextView v = new TextView(mContext);
        v.setBackgroundColor(0xffdddddd);
        linearLayoutBtn.addView(v, new LinearLayout.LayoutParams(1,
                (int) (height * 0.25)));

        Button btnNeg = new Button(mContext);
        btnNeg.setId(ParamConst.selectWin_id_btn_neg);
        btnNeg.setBackgroundColor(0xffebebeb);
        btnNeg.setGravity(Gravity.CENTER);
        btnNeg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btnNeg.setVisibility(View.VISIBLE);
        btnNeg.setText("返回");
        btnNeg.setTextColor(0xff717171);

        linearLayoutBtn.addView(btnNeg, new LinearLayout.LayoutParams(
                (int) (width * 0.5), (int) (height * 0.25)));

        linearLayoutAll.addView(linearLayoutBtn, new LinearLayout.LayoutParams(
                width, (int) (height * 0.25)));

        return linearLayoutAll;
    }

    /**
     * Builds the same structure as getSelectWindowLayout down to the second divider, but with
     * tipWin ids and a single confirm button.
     */
    public static LinearLayout getTipWindowLayout(Context mContext) {
        LinearLayout linearLayoutAll = new LinearLayout(mContext);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // Uses the same formula as getSelectWindowLayout, so the select, tip and confirm windows
        // share one box size on a given display.
        int width = wm.getDefaultDisplay().getHeight();
        int height = wm.getDefaultDisplay().getWidth();

        if (width > height) {
            width = (int) (height * 0.8);
            height = (int) (width * 0.618);
        } else {
            width = (int) (width * 0.8);
            height = (int) (width * 0.618);
        }

        linearLayoutAll.setLayoutParams(new LinearLayout.LayoutParams(width,
                height));
        linearLayoutAll.setGravity(Gravity.CENTER);
        linearLayoutAll.setBackgroundColor(0xffebebeb);
        linearLayoutAll.setOrientation(LinearLayout.VERTICAL);
        linearLayoutAll.setVisibility(View.VISIBLE);

        LinearLayout linearLayoutTitle = new LinearLayout(mContext);
        linearLayoutTitle.setGravity(Gravity.CENTER);
        linearLayoutTitle.setBackgroundColor(0xffebebeb);
        linearLayoutTitle.setVisibility(View.VISIBLE);
        linearLayoutTitle.setOrientation(LinearLayout.HORIZONTAL);

        TextView txvTitle = new TextView(mContext);
        txvTitle.setId(ParamConst.tipWin_id_txv_title);
        txvTitle.setBackgroundColor(0xffebebeb);
        txvTitle.setPadding(20, 10, 0, 10);
        txvTitle.setGravity(Gravity.CENTER);
        txvTitle.setTextColor(0xff717171);
        txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txvTitle.setText("登录");
        txvTitle.setVisibility(View.VISIBLE);

        linearLayoutTitle.addView(txvTitle, new LinearLayout.LayoutParams(
                (int) (width - height * 0.125), (int) (height * 0.25)));

        LinearLayout linearLayoutClose = new LinearLayout(mContext);
        linearLayoutClose.setGravity(Gravity.TOP);
        linearLayoutClose.setBackgroundColor(0xffebebeb);
        linearLayoutClose.setOrientation(LinearLayout.VERTICAL);
        linearLayoutClose.setVisibility(View.VISIBLE);

        TextView txvClose = new TextView(mContext);
        txvClose.setId(ParamConst.tipWin_id_txv_close);
        txvClose.setGravity(Gravity.CENTER);
        txvClose.setPadding(0, 0, 0, 0);
        txvClose.setText("X");
        txvClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txvClose.setBackgroundColor(0xffebebeb);
        txvClose.setTextColor(0xff717171);

        linearLayoutClose.addView(txvClose, new LinearLayout.LayoutParams(
                (int) (height * 0.125), (int) (height * 0.125)));

        linearLayoutTitle.addView(linearLayoutClose,
                new LinearLayout.LayoutParams((int) (height * 0.125),
                        (int) (height * 0.25)));

        linearLayoutAll.addView(linearLayoutTitle, new LinearLayout.LayoutParams(
                width, (int) (height * 0.25)));

        TextView txvLineOne = new TextView(mContext);
        txvLineOne.setLayoutParams(new LinearLayout.LayoutParams(width, 1));
        txvLineOne.setBackgroundColor(0xffdddddd);
        linearLayoutAll.addView(txvLineOne, new LinearLayout.LayoutParams(width,
                1));

        LinearLayout linearLayoutEdit = new LinearLayout(mContext);
        linearLayoutEdit.setGravity(Gravity.CENTER);
        linearLayoutEdit.setBackgroundColor(0xffebebeb);
        linearLayoutEdit.setVisibility(View.VISIBLE);

        // As in the select window, this message view starts empty and is centered in the 50% band.
        TextView msg = new TextView(mContext);
        msg.setId(ParamConst.tipWin_id_txv_msg);
        msg.setBackgroundColor(0xffebebeb);
        msg.setGravity(Gravity.CENTER);
        msg.setTextColor(0xff717171);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msg.setVisibility(View.VISIBLE);

        linearLayoutEdit.addView(msg, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayoutAll.addView(linearLayoutEdit, new LinearLayout.LayoutParams(
                width, (int) (height * 0.5)));

        TextView txvLineTwo = new TextView(mContext);
        txvLineTwo.setLayoutParams(new LinearLayout.LayoutParams(width, 1));
        txvLineTwo.setBackgroundColor(0xffdddddd);
        linearLayoutAll.addView(txvLineTwo, new LinearLayout.LayoutParams(width,
                1));

        LinearLayout linearLayoutBtn = new LinearLayout(mContext);
        linearLayoutBtn.setGravity(Gravity.CENTER);
        linearLayoutBtn.setBackgroundColor(0xffebebeb);
        linearLayoutBtn.setVisibility(View.VISIBLE);
        linearLayoutBtn.setOrientation(LinearLayout.HORIZONTAL);

        Button btnConfirm = new Button(mContext);
        btnConfirm.setId(ParamConst.tipWin_id_btn_pos);
        btnConfirm.setBackgroundColor(0xffebebeb);
        btnConfirm.setGravity(Gravity.CENTER);
        btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setText("确认");
        btnConfirm.setTextColor(0xff717171);

        // The lone button is half the width and is centered by the row's CENTER gravity, which
        // leaves a quarter of the width empty on each side.
        linearLayoutBtn.addView(btnConfirm, new LinearLayout.LayoutParams(
                (int) (width * 0.5), (int) (height * 0.25)));

        linearLayoutAll.addView(linearLayoutBtn, new LinearLayout.LayoutParams(
                width, (int) (height * 0.25)));

        return linearLayoutAll;
    }

    /**
     * Same layout as getSelectWindowLayout, with two buttons and a 1-pixel separator, but every id
     * comes from the conWin set, so code handling this dialog must look views up by those ids.
     */
    public static LinearLayout getConfirmWindowLayout(Context mContext) {
        LinearLayout linearLayoutAll = new LinearLayout(mContext);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getHeight();
        int height = wm.getDefaultDisplay().getWidth();
        if (width > height) {
            width = (int) (height * 0.8);
            height = (int) (width * 0.618);
        } else {
            width = (int) (width * 0.8);
            height = (int) (width * 0.618);
        }
        linearLayoutAll.setLayoutParams(new LinearLayout.LayoutParams(width,
                height));
        linearLayoutAll.setGravity(Gravity.CENTER);
        linearLayoutAll.setBackgroundColor(0xffebebeb);
        linearLayoutAll.setOrientation(LinearLayout.VERTICAL);
        linearLayoutAll.setVisibility(View.VISIBLE);

        LinearLayout linearLayoutTitle = new LinearLayout(mContext);
        linearLayoutTitle.setGravity(Gravity.CENTER);
        linearLayoutTitle.setBackgroundColor(0xffebebeb);
        linearLayoutTitle.setVisibility(View.VISIBLE);
        linearLayoutTitle.setOrientation(LinearLayout.HORIZONTAL);

        TextView txvTitle = new TextView(mContext);
        txvTitle.setId(ParamConst.conWin_id_title);
        txvTitle.setBackgroundColor(0xffebebeb);
        txvTitle.setPadding(20, 10, 0, 10);
        txvTitle.setGravity(Gravity.CENTER);
        txvTitle.setTextColor(0xff717171);
        txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txvTitle.setText("登录");
        txvTitle.setVisibility(View.VISIBLE);

        linearLayoutTitle.addView(txvTitle, new LinearLayout.LayoutParams(
                (int) (width - height * 0.125), (int) (height * 0.25)));

        LinearLayout linearLayoutClose = new LinearLayout(mContext);
        linearLayoutClose.setGravity(Gravity.TOP);
        linearLayoutClose.setBackgroundColor(0xffebebeb);
        linearLayoutClose.setOrientation(LinearLayout.VERTICAL);
        linearLayoutClose.setVisibility(View.VISIBLE);

        TextView txvClose = new TextView(mContext);
        txvClose.setId(ParamConst.conWin_id_close);
        txvClose.setGravity(Gravity.CENTER);
        txvClose.setPadding(0, 0, 0, 0);
        txvClose.setText("X");
        txvClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txvClose.setBackgroundColor(0xffebebeb);
        txvClose.setTextColor(0xff717171);

        linearLayoutClose.addView(txvClose, new LinearLayout.LayoutParams(
                (int) (height * 0.125), (int) (height * 0.125)));

        linearLayoutTitle.addView(linearLayoutClose,
                new LinearLayout.LayoutParams((int) (height * 0.125),
                        (int) (height * 0.25)));

        linearLayoutAll.addView(linearLayoutTitle, new LinearLayout.LayoutParams(
                width, (int) (height * 0.25)));

        TextView txvLineOne = new TextView(mContext);
        txvLineOne.setLayoutParams(new LinearLayout.LayoutParams(width, 1));
        txvLineOne.setBackgroundColor(0xffdddddd);
        linearLayoutAll.addView(txvLineOne, new LinearLayout.LayoutParams(width,
                1));

        LinearLayout linearLayoutEdit = new LinearLayout(mContext);
        linearLayoutEdit.setGravity(Gravity.CENTER);
        linearLayoutEdit.setBackgroundColor(0xffebebeb);
        linearLayoutEdit.setVisibility(View.VISIBLE);

        TextView msg = new TextView(mContext);
        msg.setId(ParamConst.conWin_id_message);
        msg.setBackgroundColor(0xffebebeb);
        msg.setGravity(Gravity.CENTER);
        msg.setTextColor(0xff717171);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msg.setVisibility(View.VISIBLE);

        linearLayoutEdit.addView(msg, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayoutAll.addView(linearLayoutEdit, new LinearLayout.LayoutParams(
                width, (int) (height * 0.5)));

        TextView txvLineTwo = new TextView(mContext);
        txvLineTwo.setLayoutParams(new LinearLayout.LayoutParams(width, 1));
        txvLineTwo.setBackgroundColor(0xffdddddd);
        linearLayoutAll.addView(txvLineTwo, new LinearLayout.LayoutParams(width,
                1));

        LinearLayout linearLayoutBtn = new LinearLayout(mContext);
        linearLayoutBtn.setGravity(Gravity.CENTER);
        linearLayoutBtn.setBackgroundColor(0xffebebeb);
        linearLayoutBtn.setVisibility(View.VISIBLE);
        linearLayoutBtn.setOrientation(LinearLayout.HORIZONTAL);

        Button confirm = new Button(mContext);
        confirm.setId(ParamConst.conWin_id_btn_confirm);
        confirm.setBackgroundColor(0xffebebeb);
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText("确认");
        confirm.setTextColor(0xff717171);

        linearLayoutBtn.addView(confirm, new LinearLayout.LayoutParams(
                (int) (width * 0.5), (int) (height * 0.25)));

        // A vertical 1-pixel separator between the two buttons, as tall as the button row.
        TextView txvLineThree = new TextView(mContext);
        txvLineThree.setBackgroundColor(0xffdddddd);
        linearLayoutBtn.addView(txvLineThree, new LinearLayout.LayoutParams(1,
                (int) (height * 0.25)));

        Button btnCancel = new Button(mContext);
        btnCancel.setId(ParamConst.conWin_id_btn_cancel);
        btnCancel.setBackgroundColor(0xffebebeb);
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText("返回");
        btnCancel.setTextColor(0xff717171);

        linearLayoutBtn.addView(btnCancel, new LinearLayout.LayoutParams(
                (int) (width * 0.5), (int) (height * 0.25)));
        linearLayoutAll.addView(linearLayoutBtn, new LinearLayout.LayoutParams(
                width, (int) (height * 0.25)));
        return linearLayoutAll;
    }
}
