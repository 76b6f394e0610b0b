/*
 * Closes the PIN keyboard popup and hands the typed PIN to the task that matches the requested
 * function. The constructor captures every input any branch might need, and which fields matter
 * depends on the function. run compares the function string without regard to case. Signing,
 * document signing and finish functions start asynchronous tasks. checkPin encrypts the PIN with
 * the fingerprint cipher, stores the result per user ID, then starts PIN verification.
 */
package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CommonSigner;
import cn.org.bjca.signet.task.PinVerifyTask;

import javax.crypto.Cipher;

class KeyBoardSignRunnable implements Runnable{

    private final String function;
    private final String msspID;
    private final View view;
    private final Activity activity;
    private final UserGetSignDataResponse signDataBean;
    private final String token;
    private final int intentRequestCode;
    /**
     * Read with toString only when run executes, not at construction, so characters appended to
     * the buffer before then are part of the PIN.
     */
    private final StringBuffer inputBuffer;
    private final String signDataGroupId;
    private final UserSignInitResponse signInitBean;
    private final AddSignDataJobResponse signAddDataBean;
    /**
     * Only the checkPin branch reads this. If it or its crypto object is missing, the resulting
     * exception is caught there and shown in the error dialog instead of being stored.
     */
    private final FingerprintManager.AuthenticationResult result;
    private final PopupWindow popupWindow;
    /**
     * Runs the action selected by the given function once the PIN has been entered.
     *
     * @param mpopupWindow
     * @param mFunction
     * @param mMsspID
     * @param mView
     * @param mActivity
     * @param mSignDataBean
     * @param mToken
     * @param mIntentRequestCode
     * @param inputBuffer
     * @param mSignDataGroupId
     * @param mSignInitBean
     * @param mSignAddDataBean
     * @param mResult
     */
    KeyBoardSignRunnable(PopupWindow mpopupWindow, String mFunction, String mMsspID, View mView, Activity mActivity, UserGetSignDataResponse mSignDataBean, String mToken, int mIntentRequestCode, StringBuffer inputBuffer, String mSignDataGroupId, UserSignInitResponse mSignInitBean, AddSignDataJobResponse mSignAddDataBean, FingerprintManager.AuthenticationResult mResult) {
        this.popupWindow = mpopupWindow;
        function = mFunction;
        msspID = mMsspID;
        view = mView;
        activity = mActivity;
        signDataBean = mSignDataBean;
        token = mToken;
        intentRequestCode = mIntentRequestCode;
        this.inputBuffer = inputBuffer;
        signDataGroupId = mSignDataGroupId;
        signInitBean = mSignInitBean;
        signAddDataBean = mSignAddDataBean;
        result =mResult;
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        // Dismissed before any branch is chosen, so the popup closes even when the function
        // matches none of them.
        popupWindow.dismiss();
        // The branches are separate ifs, but the function names differ, so at most one matches.
        // The task branches cast view to WebView, so a view of another type throws here instead of
        // starting a task.
        if (function.equalsIgnoreCase("userSignData")) {
            KeyBoardSignDataTask task = new KeyBoardSignDataTask(msspID, (WebView) view, activity, signDataBean, token, intentRequestCode, inputBuffer.toString(),function);
            task.execute((Void) null);
        }

        if(function.equalsIgnoreCase("userSignDocu")){
            KeyBoardSignDocuTask task = new KeyBoardSignDocuTask(msspID, activity, signDataGroupId, inputBuffer.toString(), (WebView) view,function);
            task.execute((Void) null);
        }

        if (function.equalsIgnoreCase("userSignDataFinish")) {
            // Six request codes use the finish task with the sign init response. Add-sign and
            // offline-certificate codes use the add-data task with the add-data response. Any
            // other code starts nothing, though the popup is already closed.
            if (RequestCode.RESQ_SIGN_DOCU == intentRequestCode || RequestCode.RESQ_LOGIN == intentRequestCode || RequestCode.RESQ_SIGN == intentRequestCode || RequestCode.RESQ_SIGN_GROUP == intentRequestCode || RequestCode.RESQ_QR_LOGIN == intentRequestCode || RequestCode.RESQ_QR_SIGN == intentRequestCode) {
                KeyBoardSignFinishTask task = new KeyBoardSignFinishTask(activity, inputBuffer.toString(), msspID, token, function, signInitBean, (WebView) view, intentRequestCode, signDataGroupId);
                task.execute((Void) null);
            } else if (RequestCode.RESQ_ADD_SIGN == intentRequestCode || RequestCode.RESQ_REQ_OFFLINE_CERT == intentRequestCode) {
                KeyBoardSignAddDataTask task = new KeyBoardSignAddDataTask(activity, inputBuffer.toString(), msspID, token, function, signAddDataBean, (WebView) view, intentRequestCode, signDataGroupId);
                task.execute((Void) null);
            }
        }

        if (function.equalsIgnoreCase("checkPin")) {
            try {
                String pinText =  inputBuffer.toString();
                // Two forms of the PIN are made: encPinBack from SymKeyUtil goes to the
                // verification task, while the fingerprint cipher encrypts the raw PIN bytes,
                // taken in the platform default charset, for storage.
                String encPinBack = SymKeyUtil.encPin(pinText);
                byte[] userEncryptPin = null;
                Cipher tmpCipher = result.getCryptoObject().getCipher();
                // If encryption fails, nothing is stored: the failure goes to the outer catch.
                userEncryptPin = tmpCipher.doFinal(pinText.getBytes());
                String encryptvalue =  StringUtils.base64Encode(userEncryptPin);

                // The key is the fixed prefix followed by the user ID, so each user gets its own
                // entry; for ID u1 the key is KEY_FINGER_ENC_RESULTu1. The value is stored before
                // verification starts, so it is kept whatever the verification outcome.
                DeviceStore.setCipherInfo(activity, "KEY_FINGER_ENC_RESULT" + msspID, encryptvalue);
                PinVerifyTask task = new PinVerifyTask(activity, encPinBack, msspID);
                task.execute((Void) null);

            } catch (Exception e) {
                e.printStackTrace();
                // On failure, the dialog shows the exception message, and its close button reports
                // E0006 with the original request code.
                View.OnClickListener posBtnListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonSigner handler = new CommonSigner(activity);
                        DialogUtils.closeTipWindow();
                        handler.msspBack("", "", "", "E0006", intentRequestCode);

                    }
                };
                DialogUtils.showMsg(activity, "提示", e.getMessage(), "关闭", posBtnListener);
            }
        }

    }

}
