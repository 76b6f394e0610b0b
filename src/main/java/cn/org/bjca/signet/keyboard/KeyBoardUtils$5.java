package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Key press handler for the six-digit PIN pad; each click masks one field and appends the digit
 * mapped from the view id.
 */
class KeyBoardUtils$5 implements View.OnClickListener
{
    private final StringBuffer val$inputBuffer;
    private final EditText[] val$inputEdits;
    private final Activity val$context;
    private final String val$msspID;
    private final String val$algoPolicy;
    private final String val$hashPolicy;
    private final String val$signType;
    private final String val$dataType;
    private final String val$text;
    private final PopupWindow val$popupWindow;
    
    KeyBoardUtils$5(final StringBuffer inputBuffer, final EditText[] inputEdits, final PopupWindow popupWindow, final Activity context, final String msspID, final String algoPolicy, final String hashPolicy, final String signType, final String dataType, final String text) {
        this.val$inputBuffer = inputBuffer;
        this.val$inputEdits = inputEdits;
        this.val$popupWindow = popupWindow;
        this.val$context = context;
        this.val$msspID = msspID;
        this.val$algoPolicy = algoPolicy;
        this.val$hashPolicy = hashPolicy;
        this.val$signType = signType;
        this.val$dataType = dataType;
        this.val$text = text;
    }
    
    @Override
    public void onClick(final View v) {
        // Masks the field at the current length before appending, e.g. length 2 stars field index
        // 2; the guard keeps the index within the six fields.
        if (this.val$inputBuffer.length() < 6) {
            this.val$inputEdits[this.val$inputBuffer.length()].setText("*");
        }
        // Appends even past six, so length can exceed six; the equality check below then never
        // fires again for later presses.
        this.val$inputBuffer.append(KeyBoardConsts.numBoardMap.get(Integer.valueOf(v.getId())).charValue());
        // Six digits entered: close the keyboard and start signing shortly after
        if (this.val$inputBuffer.length() == 6) {
            // Set before posting so the dismiss listener sees a finished entry and reports no
            // cancellation.
            KeyBoardUtils.inputFinish = true;
            // The 100 ms delay lets the last star render before the popup closes.
            new Handler().postDelayed(new KeyBoardUtils$5$1(this, this.val$popupWindow, this.val$context, this.val$msspID, this.val$algoPolicy, this.val$hashPolicy, this.val$signType, this.val$dataType, this.val$text, this.val$inputBuffer), 100L);
        }
    }
}
