/*
 * Builds the numeric PIN pad view in code, without XML. A root vertical LinearLayout stacks four
 * parts: a thin spacer, a title row, a PIN entry area and a two-row keypad. Each part is sized as
 * a fraction of the screen's portrait width or height. getNumLayout only creates and arranges
 * views; KeyBoardUtils supplies the key areas, buttons and blue divider lines, and the ids from
 * KeyBoardConsts make the boxes, keys and areas findable in the returned tree. Three PNG icons are
 * read from the app assets, turned into drawables, and their streams are closed right away.
 * Nothing is cached, so each call returns a fresh view tree.
 */
package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Has no fields and a single static builder method, so calling it keeps no state between calls.
 */
public class KeyBoardLayoutUtils {

    /**
     * Returns an unattached root layout, which the caller must add to a window or parent. The
     * NewApi suppression covers calls such as View.setBackground, which needs API 16.
     */
    @SuppressLint("NewApi")
    public static LinearLayout getNumLayout(Context context) {
        LinearLayout keyBoardLayout = new LinearLayout(context);

        // The deprecated Display getters give the pixel size for the current rotation, so the next
        // block normalizes it before any sizes are derived.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        int width, height;

        // Forces portrait metrics, so width is always the shorter side and height the longer,
        // whatever the rotation. For example, a 1920×1080 landscape display and a 1080×1920
        // portrait one both give width 1080 and height 1920. A square display takes the else
        // branch with the same result.
        if (wm.getDefaultDisplay().getHeight() > wm.getDefaultDisplay().getWidth()) {
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        } else {
            width = wm.getDefaultDisplay().getHeight();
            height = wm.getDefaultDisplay().getWidth();
        }

        // The root takes the full portrait size, but its children use only 0.01 + 0.06 + 0.19 +
        // 0.18 = 0.44 of the height. CENTER gravity places that stack in the middle.
        keyBoardLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        keyBoardLayout.setBackgroundColor(Color.WHITE);
        keyBoardLayout.setGravity(Gravity.CENTER);
        keyBoardLayout.setOrientation(LinearLayout.VERTICAL);
        keyBoardLayout.setVisibility(View.VISIBLE);

        LinearLayout titleNullLayout = new LinearLayout(context);
        titleNullLayout.setBackgroundColor(Color.WHITE);
        // Blank spacer above the title row, 1% of the height (19 px for height 1920).
        keyBoardLayout.addView(titleNullLayout, new LinearLayout.LayoutParams(width, (int)(0.01 * height)));


        // Title row, 6% of the height, holding the back button area, the lock icon area and the
        // title text from left to right.
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setBackgroundColor(Color.WHITE);
        // The back area is a square of 0.06·height holding a square icon button of 0.03·height,
        // which is 115 and 57 px for height 1920. Both the area and the button carry ids.
        LinearLayout btnBackArea = KeyBoardUtils.getKeyArea(context);
        btnBackArea.setId(KeyBoardConsts.kb_id_area_back);
        btnBackArea.setGravity(Gravity.END);
        Button btnTitleBack = new Button(context);
        btnTitleBack.setId(KeyBoardConsts.kb_id_btn_back);
        btnTitleBack.setBackgroundColor(Color.rgb(242, 242, 242));
        btnTitleBack.setGravity(Gravity.END);
        AssetManager assetManager = context.getAssets();
        InputStream ims = null;
        try {
            // The asset name is relative to the APK assets folder. An IOException is only logged
            // and leaves ims null.
            ims = assetManager.open("1-25.png");
        } catch (IOException e) {
            e.printStackTrace();

        }
        // 将InputStream转换成Drawable
        Drawable titleBackIcon = Drawable.createFromStream(ims, null);
        try {
            // Drawable.createFromStream has already decoded the image at this point, so the stream
            // can be closed. Any error while closing is ignored.
            if (ims != null) ims.close();
        } catch (IOException e) {
        }
        btnTitleBack.setBackground(titleBackIcon);
        btnBackArea.addView(btnTitleBack, new LinearLayout.LayoutParams(
                (int) (height * 0.03), (int) (height * 0.03)));
        titleLayout.addView(btnBackArea, new LinearLayout.LayoutParams(
                (int) (height * 0.06), (int) (height * 0.06)));



        // Lock icon area, a quarter of the width wide and as tall as the row, with a square icon
        // of 0.035·height (67 px for height 1920).
        LinearLayout lockArea = KeyBoardUtils.getKeyArea(context);
        lockArea.setGravity(Gravity.END);
        lockArea.setBackgroundColor(Color.WHITE);

        TextView txvLock = new TextView(context);

        // ims is reused here; the first stream was closed once its drawable was built.
        try {
            ims = assetManager
                    .open("5-1.png");
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the first load, this catch takes any Exception and resets ims explicitly, so
            // the close step below is skipped.
            ims = null;
        }
        Drawable lockIcon = Drawable.createFromStream(ims, null);
        try {
            if (ims != null) ims.close();
        } catch (IOException e) {
        }
        txvLock.setGravity(Gravity.END);
        txvLock.setBackground(lockIcon);
        txvLock.setVisibility(View.VISIBLE);

        lockArea.addView(txvLock, new LinearLayout.LayoutParams(
                (int) (height * 0.035), (int) (height * 0.035)));
        titleLayout.addView(lockArea, new LinearLayout.LayoutParams(
                (int) (width * 0.25), (int) (height * 0.06)));



        // Title text in gray 15sp, given 70% of the width. Its id makes it findable in the
        // returned tree.
        TextView txvTitle = new TextView(context);
        txvTitle.setId(KeyBoardConsts.kb_id_title);
        txvTitle.setBackgroundColor(Color.WHITE);
        txvTitle.setGravity(Gravity.START);
        txvTitle.setTextColor(Color.rgb(153, 153, 153));
        txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txvTitle.setText("  信步云数字证书认证");
        txvTitle.setVisibility(View.VISIBLE);
        titleLayout.addView(txvTitle, new LinearLayout.LayoutParams(
                (int) (width * 0.7), (int) (height * 0.06)));

        keyBoardLayout.addView(titleLayout, new LinearLayout.LayoutParams(
                width, (int) (height * 0.06)));



        // PIN entry area, 19% of the height: a top blue line, the row of boxes, a bottom blue line
        // and the link row beneath them.
        LinearLayout inputAreaLayout = new LinearLayout(context);
        inputAreaLayout.setBackgroundColor(Color.WHITE);
        inputAreaLayout.setGravity(Gravity.CENTER);
        inputAreaLayout.setOrientation(LinearLayout.VERTICAL);
        // The horizontal frame lines are (int)(0.72·width) + 12 px wide so they span the boxes and
        // their vertical separators. For width 1080 that is 777 + 12 = 789 px, against six 129-px
        // boxes plus seven 2-px lines = 788 px.
        inputAreaLayout.addView(KeyBoardUtils.getBlueLine(context),
                new LinearLayout.LayoutParams(
                        (int) (width * 0.72) + 12, 2));

        LinearLayout editsArea = new LinearLayout(context);
        editsArea.setBackgroundColor(Color.WHITE);
        editsArea.setGravity(Gravity.CENTER);
        editsArea.setOrientation(LinearLayout.HORIZONTAL);

        // The row alternates 2-px vertical blue lines with boxes, starting and ending with a line,
        // so six boxes need seven lines.
        editsArea.addView(KeyBoardUtils.getBlueLine(context),
                new LinearLayout.LayoutParams(
                        2, (int) (width * 0.12)));
        // Each box holds one masked digit. LengthFilter(1) caps the text at one character, the
        // numeric password input type hides it, and the box is a square of (int)(0.12·width) px
        // (129 for width 1080).
        EditText edtFirst = new EditText(context);
        edtFirst.setId(KeyBoardConsts.kb_id_edt_first);
        edtFirst.setBackgroundColor(Color.WHITE);
        edtFirst.setGravity(Gravity.CENTER);
        edtFirst.setScrollX(5);
        edtFirst.setScrollY(5);
        edtFirst.setSingleLine();
        edtFirst.setMaxEms(1);
        edtFirst.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        edtFirst.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        // Not focusable, so tapping a box neither focuses it nor raises the system keyboard. Its
        // text has to be set from code.
        edtFirst.setFocusable(false);
        edtFirst.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        edtFirst.setTextColor(Color.rgb(51, 51, 51));
        editsArea.addView(edtFirst,
                new LinearLayout.LayoutParams(
                        (int) (width * 0.12), (int) (width * 0.12)));
        editsArea.addView(KeyBoardUtils.getBlueLine(context),
                new LinearLayout.LayoutParams(
                        2, (int) (width * 0.12)));


        // The second to sixth boxes repeat the first box's setup line for line and differ only in
        // their id, so a change to how one box looks has to be made in all six.
        EditText edtSecond = new EditText(context);
        edtSecond.setId(KeyBoardConsts.kb_id_edt_second);
        edtSecond.setBackgroundColor(Color.WHITE);
        edtSecond.setGravity(Gravity.CENTER);
        edtSecond.setScrollX(5);
        edtSecond.setScrollY(5);
        edtSecond.setSingleLine();
        edtSecond.setMaxEms(1);
        edtSecond.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        edtSecond.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        edtSecond.setFocusable(false);
        edtSecond.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        edtSecond.setTextColor(Color.rgb(51, 51, 51));
        editsArea.addView(edtSecond,
                new LinearLayout.LayoutParams(
                        (int) (width * 0.12), (int) (width * 0.12)));
        editsArea.addView(KeyBoardUtils.getBlueLine(context),
                new LinearLayout.LayoutParams(
                        2, (int) (width * 0.12)));


        EditText edtThird = new EditText(context);
        edtThird.setId(KeyBoardConsts.kb_id_edt_third);
        edtThird.setBackgroundColor(Color.WHITE);
        edtThird.setGravity(Gravity.CENTER);
        edtThird.setScrollX(5);
        edtThird.setScrollY(5);
        edtThird.setSingleLine();
        edtThird.setMaxEms(1);
        edtThird.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        edtThird.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        edtThird.setFocusable(false);
        edtThird.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        edtThird.setTextColor(Color.rgb(51, 51, 51));
        editsArea.addView(edtThird,
                new LinearLayout.LayoutParams(
                        (int) (width * 0.12), (int) (width * 0.12)));
        editsArea.addView(KeyBoardUtils.getBlueLine(context),
                new LinearLayout.LayoutParams(
                        2, (int) (width * 0.12)));


        EditText edtForth = new EditText(context);
        edtForth.setId(KeyBoardConsts.kb_id_edt_forth);
        edtForth.setBackgroundColor(Color.WHITE);
        edtForth.setGravity(Gravity.CENTER);
        edtForth.setScrollX(5);
        edtForth.setScrollY(5);
        edtForth.setSingleLine();
        edtForth.setMaxEms(1);
        edtForth.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        edtForth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        edtForth.setFocusable(false);
        edtForth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        edtForth.setTextColor(Color.rgb(51, 51, 51));
        editsArea.addView(edtForth,
                new LinearLayout.LayoutParams(
                        (int) (width * 0.12), (int) (width * 0.12)));
        editsArea.addView(KeyBoardUtils.getBlueLine(context),
                new LinearLayout.LayoutParams(
                        2, (int) (width * 0.12)));


        EditText edtFifth = new EditText(context);
        edtFifth.setId(KeyBoardConsts.kb_id_edt_fifth);
        edtFifth.setBackgroundColor(Color.WHITE);
        edtFifth.setGravity(Gravity.CENTER);
        edtFifth.setScrollX(5);
        edtFifth.setScrollY(5);
        edtFifth.setSingleLine();
        edtFifth.setMaxEms(1);
        edtFifth.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        edtFifth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        edtFifth.setFocusable(false);
        edtFifth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        edtFifth.setTextColor(Color.rgb(51, 51, 51));
        editsArea.addView(edtFifth,
                new LinearLayout.LayoutParams(
                        (int) (width * 0.12), (int) (width * 0.12)));
        editsArea.addView(KeyBoardUtils.getBlueLine(context),
                new LinearLayout.LayoutParams(
                        2, (int) (width * 0.12)));


        EditText edtSixth = new EditText(context);
        edtSixth.setId(KeyBoardConsts.kb_id_edt_sixth);
        edtSixth.setBackgroundColor(Color.WHITE);
        edtSixth.setGravity(Gravity.CENTER);
        edtSixth.setScrollX(5);
        edtSixth.setScrollY(5);
        edtSixth.setSingleLine();
        edtSixth.setMaxEms(1);
        edtSixth.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        edtSixth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        edtSixth.setFocusable(false);
        edtSixth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        edtSixth.setTextColor(Color.rgb(51, 51, 51));
        editsArea.addView(edtSixth,
                new LinearLayout.LayoutParams(
                        (int) (width * 0.12), (int) (width * 0.12)));

        // The closing separator after the sixth box completes the row of seven lines.
        editsArea.addView(KeyBoardUtils.getBlueLine(context),
                new LinearLayout.LayoutParams(
                        2, (int) (width * 0.12)));
        // The box row is as wide as the frame lines and as tall as one box, so the lines above and
        // below meet the vertical separators.
        inputAreaLayout.addView(editsArea,
                new LinearLayout.LayoutParams(
                        (int) (width * 0.72) + 12, (int) (width * 0.12)));

        inputAreaLayout.addView(KeyBoardUtils.getBlueLine(context),
                new LinearLayout.LayoutParams(
                        (int) (width * 0.72) + 12, 2));

        LinearLayout pwdBackLayout = new LinearLayout(context);
        pwdBackLayout.setBackgroundColor(Color.WHITE);
        pwdBackLayout.setGravity(Gravity.END);
        pwdBackLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Right-aligned text button with its own id, 0.82·width wide and 0.09·height tall. Its
        // blue 15sp "forgot PIN?" text reads as a link.
        Button btnPwdBack = KeyBoardUtils.getButton(context, KeyBoardConsts.kb_id_btn_pwd);
        btnPwdBack.setBackgroundColor(Color.WHITE);
        btnPwdBack.setGravity(Gravity.END);
        btnPwdBack.setText("忘记口令?");
        btnPwdBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnPwdBack.setTextColor(Color.rgb(0, 115, 200));
        pwdBackLayout.addView(btnPwdBack, new LinearLayout.LayoutParams(
                (int) (width * 0.82), (int) (height * 0.09)));

        inputAreaLayout.addView(
                pwdBackLayout,
                new LinearLayout.LayoutParams((int) (width * 0.82),
                        (int) (height * 0.09)));

        // The area's 0.19·height covers 2 + box height + 2 + 0.09·height. For 1080×1920 that is 2
        // + 129 + 2 + 172 = 305 px within the 364 allotted.
        keyBoardLayout.addView(inputAreaLayout,
                new LinearLayout.LayoutParams(width, (int) (height * 0.19)));



        // Keypad, 18% of the height, made of two rows of six keys, each row 0.09·height tall.
        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setBackgroundColor(Color.WHITE);
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);


        // The id on the whole key block lets it be found as one unit.
        LinearLayout numBoardLayout = KeyBoardUtils.getKeyArea(context);
        numBoardLayout.setId(KeyBoardConsts.kb_id_area_number);
        numBoardLayout.setOrientation(LinearLayout.VERTICAL);



        // The first row holds digits 1 to 6. Each key is width/6 wide by integer division (180 px
        // for width 1080) and (int)(0.09·height) tall (172 px for height 1920).
        LinearLayout firstRowKeyLayout = KeyBoardUtils.getKeyArea(context);
        firstRowKeyLayout.setOrientation(LinearLayout.HORIZONTAL);
        Button btnFirst = KeyBoardUtils.getFirstRowButton(context, KeyBoardConsts.kb_id_first_btn);
        btnFirst.setText("1");
        firstRowKeyLayout.addView(btnFirst, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));
        Button btnSecond = KeyBoardUtils.getFirstRowButton(context, KeyBoardConsts.kb_id_second_btn);
        btnSecond.setText("2");
        firstRowKeyLayout.addView(btnSecond, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));
        Button btnThird = KeyBoardUtils.getFirstRowButton(context, KeyBoardConsts.kb_id_third_btn);
        btnThird.setText("3");
        firstRowKeyLayout.addView(btnThird, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));
        Button btnForth = KeyBoardUtils.getFirstRowButton(context, KeyBoardConsts.kb_id_forth_btn);
        btnForth.setText("4");
        firstRowKeyLayout.addView(btnForth, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));
        Button btnFifth = KeyBoardUtils.getFirstRowButton(context, KeyBoardConsts.kb_id_fifth_btn);
        btnFifth.setText("5");
        firstRowKeyLayout.addView(btnFifth, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));
        Button btnSixth = KeyBoardUtils.getFirstRowButton(context, KeyBoardConsts.kb_id_sixth_btn);
        btnSixth.setText("6");
        firstRowKeyLayout.addView(btnSixth, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));

        numBoardLayout.addView(firstRowKeyLayout,
                new LinearLayout.LayoutParams(width, (int) (height * 0.09)));


        // The second row holds a confirm key with empty text, then 7, 8, 9 and 0, then the delete
        // area, so like the first row it fills six slots of width/6.
        LinearLayout secondRowKeyLayout = KeyBoardUtils.getKeyArea(context);

        Button btnConfirm = KeyBoardUtils.getSecondRowButton(context, KeyBoardConsts.kb_id_btn_confirm);
        btnConfirm.setText("");
        secondRowKeyLayout.addView(btnConfirm, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));

        Button btnSeventh = KeyBoardUtils.getSecondRowButton(context, KeyBoardConsts.kb_id_seventh_btn);
        btnSeventh.setText("7");
        secondRowKeyLayout.addView(btnSeventh, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));

        Button btnEighth = KeyBoardUtils.getSecondRowButton(context, KeyBoardConsts.kb_id_eighth_btn);
        btnEighth.setText("8");
        secondRowKeyLayout.addView(btnEighth, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));

        Button btnNinth = KeyBoardUtils.getSecondRowButton(context, KeyBoardConsts.kb_id_ninth_btn);
        btnNinth.setText("9");
        secondRowKeyLayout.addView(btnNinth, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));

        Button btnZeroth = KeyBoardUtils.getSecondRowButton(context, KeyBoardConsts.kb_id_zeroth_btn);
        btnZeroth.setText("0");
        secondRowKeyLayout.addView(btnZeroth, new LinearLayout.LayoutParams(
                width / 6, (int) (height * 0.09)));

        // The delete slot is a gray area of width/6 holding an icon button half as wide and half
        // as tall: width/12 by 0.045·height, or 90 by 86 px for 1080×1920.
        LinearLayout delBtnArea = KeyBoardUtils.getKeyArea(context);
        delBtnArea.setId(KeyBoardConsts.kb_id_area_del);
        delBtnArea.setBackgroundColor(Color.rgb(234, 234, 234));
        Button btnDelete = KeyBoardUtils.getSecondRowButton(context, KeyBoardConsts.kb_id_btn_del);
        btnDelete.setGravity(Gravity.NO_GRAVITY);
        // This third asset load uses its own stream variable. An IOException here is caught
        // without logging and leaves ims2 null.
        InputStream ims2 = null;
        try {
            ims2 = assetManager.open("1-21.png");
        } catch (IOException e) {

        }
        Drawable deleteIcon = Drawable.createFromStream(ims2, null);
        try {
            if (ims2 != null) ims2.close();
        } catch (IOException e) {
        }
        btnDelete.setBackground(deleteIcon);
        delBtnArea.addView(btnDelete, new LinearLayout.LayoutParams(width / 12,
                (int) (height * 0.045)));
        secondRowKeyLayout.addView(delBtnArea,
                new LinearLayout.LayoutParams(width / 6, (int) (height * 0.09)));
        numBoardLayout.addView(secondRowKeyLayout,
                new LinearLayout.LayoutParams(width, (int) (height * 0.09)));

        // Two rows of (int)(0.09·height) can come to a pixel less than (int)(0.18·height). For
        // height 1920 that is 344 px of 345.
        bottomLayout.addView(numBoardLayout, new LinearLayout.LayoutParams(width,
                (int) (height * 0.18)));

        keyBoardLayout.addView(bottomLayout, new LinearLayout.LayoutParams(width,
                (int) (height * 0.18)));

        // The view tree is returned without any click listeners, so key handling must be attached
        // by the caller through the ids.
        return keyBoardLayout;
    }
}
