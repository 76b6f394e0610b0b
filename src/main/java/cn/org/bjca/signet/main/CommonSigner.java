/*
 * Drives the user's confirmation step before a signing job and returns the outcome to the calling
 * activity. Each show*Dialog method first checks a per-msspID flag in DeviceStore. When the flag
 * is "1", a fingerprint prompt unlocks an AES/CBC cipher from the Android keystore, and that
 * cipher decrypts a stored PIN. For any other value, a numeric keyboard collects the PIN instead.
 * The recovered PIN goes to a task that performs the signing. The msspBack family puts the results
 * into an Intent, sets it as the activity result and finishes the activity, so those calls need
 * the constructor's context to be an MSSPMainActivity.
 */
package cn.org.bjca.signet.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyProperties;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;
import cn.org.bjca.signet.task.OfflineSignTask;
import cn.org.bjca.signet.task.SignAddDataJobForM2Task;
import cn.org.bjca.signet.task.SignDataForM2Task;
import cn.org.bjca.signet.task.SignDataTask;
import cn.org.bjca.signet.task.SignDocuTask;
import cn.org.bjca.signet.view.FingerCheckDialog;

import java.io.Serializable;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class CommonSigner {

    /**
     * Context used for storage lookups, system services and dialogs. Several methods cast it to
     * Activity and the result methods cast it to MSSPMainActivity, so any other Context type fails
     * there with ClassCastException.
     */
    private Context context = null;

    public CommonSigner(Context context) {
        this.context = context;
    }


    /**
     * Confirms the signing of document docuId and does nothing if the activity is already
     * finishing. With the fingerprint flag set, the decrypted PIN goes to SignDocuTask together
     * with the caller's requestCode. Otherwise the numeric keyboard is shown with the stored
     * access token, the RESQ_SIGN_DOCU code and the "userSignDocu" operation. If the flag is "1"
     * but the device reports no fingerprint hardware, the method returns without showing either
     * prompt.
     */
    @SuppressLint("NewApi")
    public void showSignDocuDialog(final String msspID, final String docuId, final WebView webView, final String image, final int requestCode) {

        if (!((Activity) this.context).isFinishing()) {

            // Stored per msspID; only the value "1" enables the fingerprint path, and any other
            // value falls back to the keyboard.
            String bCheckFinger = DeviceStore.getCipherInfo(this.context, "bcheck_finger" + msspID);

            if (bCheckFinger.equalsIgnoreCase("1")) {

                FingerprintManager fingerPrintmanager = (FingerprintManager) this.context.getSystemService(Context.FINGERPRINT_SERVICE);

                if (fingerPrintmanager.isHardwareDetected()) {

                    final Cipher cipher;

                    final FingerprintManager.CryptoObject crypto;

                    try {

                        // The AndroidKeyStore provider must be loaded with a null parameter before
                        // any key can be read from it.
                        final KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");

                        mKeyStore.load(null);

                        // The AES key under alias "mytestkey" works together with the IV and
                        // ciphertext stored for this msspID; all three must belong together for
                        // the stored PIN to decrypt.
                        SecretKey key = (SecretKey) mKeyStore.getKey("mytestkey", null);

                        //使用Cipher创建实例化对象，通过init初始化实例化对象
                        cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                        // The IV is kept Base64-encoded in DeviceStore. CBC decryption needs the
                        // same IV that was used when the PIN was encrypted, otherwise the
                        // recovered bytes are wrong.
                        IvParameterSpec iv = new IvParameterSpec(StringUtils.base64Decode(DeviceStore.getCipherInfo(this.context, "KEY_FINGER_IV" + msspID)));

                        cipher.init(Cipher.DECRYPT_MODE, key, iv);

                        // Wrapping the initialised cipher in a CryptoObject ties it to this
                        // fingerprint authentication; the same cipher object is used later in
                        // onAuthenticationSucceeded.
                        crypto = new FingerprintManager.CryptoObject(cipher);

                        if (null == key) {
                            return;
                        }
                    } catch (Exception e) {
                        // Any failure to open the keystore, fetch the key, read the IV or
                        // initialise the cipher ends the activity with result code E0001.
                        msspBack("", "", "", "E0001", requestCode);
                        return;

                    }

                    // fingerDialog is created from the builder before DialogUtils shows the
                    // prompt, and the handler dismisses it once authentication succeeds.
                    final FingerCheckDialog.Builder builder = new FingerCheckDialog.Builder(this.context);

                    final FingerCheckDialog fingerDialog = builder.create();

                    DialogUtils.showFingerCheckDlg(this.context, builder);


                    // Created without a Looper argument, so it binds to the calling thread's
                    // looper. It is also passed to authenticate, so the fingerprint callbacks and
                    // the UI updates they post run on that thread. Message codes: -1 comes from
                    // onAuthenticationError, 0 from onAuthenticationFailed and 1 from
                    // onAuthenticationSucceeded.
                    final Handler handler = new Handler() {

                        @Override

                        public void handleMessage(Message msg) {

                            switch (msg.what) {

                                case -1:

                                    DialogUtils.showFingerCheckFailDlg(CommonSigner.this.context, builder);

                                    break;

                                case 1:

                                    fingerDialog.dismiss();

                                    break;

                                case 0:

                                    DialogUtils.showFingerCheckFailDlg(CommonSigner.this.context, builder);

                                    break;

                            }

                            // Handler's default handleMessage does nothing, so this call has no
                            // further effect.
                            super.handleMessage(msg);

                        }

                    };

                    // A null CancellationSignal and flags of 0 mean the prompt stays active until
                    // the framework ends it with a success or error callback.
                    fingerPrintmanager.authenticate(crypto, null, 0, new FingerprintManager.AuthenticationCallback() {

                        //当出现错误的时候回调此函数，比如多次尝试都失败了的时候，errString是错误信息

                        @Override

                        public void onAuthenticationError(int errorCode, CharSequence errString) {

                            try {

                                Message message = new Message();

                                message.what = -1;

                                handler.sendMessage(message);

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                        }

                        //当指纹的图片被读取时，回调此函数 helpString是帮助信息

                        @Override

                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

                            // Framework hints are only shown as a toast; the dialog and the
                            // pending authentication are unchanged.
                            Toast.makeText(CommonSigner.this.context, helpString, Toast.LENGTH_SHORT).show();

                        }


                        //当指纹验证成功的时候回调该函数

                        @Override

                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

                            Message message = new Message();

                            message.what = 1;

                            // The dismissal is only queued here; because the callback runs on the
                            // handler's thread, the decryption and the task below run before the
                            // handler processes this message.
                            handler.sendMessage(message);

                            byte[] decrypted = null;

                            try {

                                // doFinal on the fingerprint-bound cipher decrypts the Base64
                                // ciphertext stored under KEY_FINGER_ENC_RESULT plus msspID. A
                                // mismatched key, IV or corrupted data surfaces as
                                // BadPaddingException or IllegalBlockSizeException.
                                decrypted = cipher.doFinal(StringUtils.base64Decode(DeviceStore.getCipherInfo(CommonSigner.this.context, "KEY_FINGER_ENC_RESULT" + msspID)));

                            } catch (IllegalBlockSizeException | BadPaddingException e) {

                                e.printStackTrace();

                                // A failed decryption reports E0001 and finishes the activity, so
                                // no signing task is started.
                                msspBack("", "", "", "E0001", requestCode);

                                return;

                            }

                            // Converts the plaintext with the platform default charset; the
                            // resulting string is used as the PIN.
                            String pin = new String(decrypted);

                            SignDocuTask signDocuTask = new SignDocuTask(msspID, CommonSigner.this.context, docuId, pin, webView, image, requestCode);

                            signDocuTask.execute((Void) null);

                        }

                        //当指纹匹配失败的时候回调此函数

                        @Override

                        public void onAuthenticationFailed() {

                            try {

                                Message message = new Message();

                                // 0 marks one unrecognised finger; authentication keeps running,
                                // so the user can try again after the failure dialog.
                                message.what = 0;

                                handler.sendMessage(message);

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                        }

                    }, handler);

                }

            } else {

                // Keyboard fallback: the PIN is typed on screen, and the stored access token and
                // docuId are passed along for the "userSignDocu" operation.
                KeyBoardUtils.showNumKeyBoard(null, msspID, webView, (Activity) this.context, null, DeviceStore.getCipherInfo(this.context, "KEY_ACCESS_TOKEN" + msspID), RequestCode.RESQ_SIGN_DOCU, "userSignDocu", docuId, null, null);

            }

        }

    }


    /**
     * Confirms a data-signing job and routes the PIN by mIntentRequestCode to one of three tasks
     * or keyboard modes. The codes RESQ_SIGN_DOCU, RESQ_LOGIN, RESQ_SIGN, RESQ_SIGN_GROUP,
     * RESQ_QR_LOGIN and RESQ_QR_SIGN use signInitBean with signDataGroupId. RESQ_ADD_SIGN and
     * RESQ_REQ_OFFLINE_CERT use addSignBean, and any other code uses signDataBean. For example,
     * RESQ_QR_SIGN fails the first test and goes to SignDataForM2Task, while RESQ_ADD_SIGN passes
     * it and takes the addSignBean branch. The fingerprint setup and dialog handling match
     * showSignDocuDialog.
     */
    @SuppressLint("NewApi")
    public void showSignDialog(final String msspID, UserGetSignDataResponse signDataBean, final String dlgTitle, final WebView contentWebView,
                               final String token, final int mIntentRequestCode, final String signDataGroupId, final UserSignInitResponse signInitBean, AddSignDataJobResponse addSignBean) {

        if (!((Activity) this.context).isFinishing()) {


            String bCheckFinger = DeviceStore.getCipherInfo(this.context, "bcheck_finger" + msspID);

            // Same per-msspID flag as in showSignDocuDialog: "1" selects the fingerprint, anything
            // else the keyboard.
            if (bCheckFinger.equalsIgnoreCase("1")) {

                FingerprintManager fingerPrintmanager = (FingerprintManager) this.context.getSystemService(Context.FINGERPRINT_SERVICE);

                if (fingerPrintmanager.isHardwareDetected()) {

                    final Cipher cipher;

                    final FingerprintManager.CryptoObject crypto;

                    try {

                        final KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");

                        mKeyStore.load(null);

                        SecretKey key = (SecretKey) mKeyStore.getKey("mytestkey", null);

                        //使用Cipher创建实例化对象，通过init初始化实例化对象
                        cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                        IvParameterSpec iv = new IvParameterSpec(StringUtils.base64Decode(DeviceStore.getCipherInfo(this.context, "KEY_FINGER_IV" + msspID)));

                        cipher.init(Cipher.DECRYPT_MODE, key, iv);

                        crypto = new FingerprintManager.CryptoObject(cipher);

                        if (null == key) {
                            return;
                        }
                    } catch (Exception e) {
                        // Setup failures report E0001 under the caller's request code and then
                        // finish the activity.
                        msspBack("", "", "", "E0001", mIntentRequestCode);
                        return;

                    }

                    final FingerCheckDialog.Builder builder = new FingerCheckDialog.Builder(this.context);

                    final FingerCheckDialog fingerDialog = builder.create();

                    DialogUtils.showFingerCheckDlg(this.context, builder);


                    final Handler handler = new Handler() {

                        @Override

                        public void handleMessage(Message msg) {

                            switch (msg.what) {

                                case -1:

                                    DialogUtils.showFingerCheckFailDlg(CommonSigner.this.context, builder);

                                    break;

                                case 1:

                                    fingerDialog.dismiss();

                                    break;

                                case 0:

                                    DialogUtils.showFingerCheckFailDlg(CommonSigner.this.context, builder);

                                    break;

                            }

                            super.handleMessage(msg);

                        }

                    };

                    fingerPrintmanager.authenticate(crypto, null, 0, new FingerprintManager.AuthenticationCallback() {

                        //当出现错误的时候回调此函数，比如多次尝试都失败了的时候，errString是错误信息

                        @Override

                        public void onAuthenticationError(int errorCode, CharSequence errString) {

                            try {

                                Message message = new Message();

                                message.what = -1;

                                handler.sendMessage(message);

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                        }

                        //当指纹的图片被读取时，回调此函数 helpString是帮助信息

                        @Override

                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

                            Toast.makeText(CommonSigner.this.context, helpString, Toast.LENGTH_SHORT).show();

                        }


                        //当指纹验证成功的时候回调该函数

                        @Override

                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

                            Message message = new Message();

                            message.what = 1;

                            handler.sendMessage(message);

                            byte[] decrypted = null;

                            try {

                                // Decrypts the stored PIN ciphertext with the fingerprint-bound
                                // cipher; on failure, E0001 is returned under mIntentRequestCode
                                // and no task runs.
                                decrypted = cipher.doFinal(StringUtils.base64Decode(DeviceStore.getCipherInfo(CommonSigner.this.context, "KEY_FINGER_ENC_RESULT" + msspID)));

                            } catch (IllegalBlockSizeException | BadPaddingException e) {

                                e.printStackTrace();

                                msspBack("", "", "", "E0001", mIntentRequestCode);

                                return;

                            }

                            String pin = new String(decrypted);

                            // This test matches the one in the keyboard branch below, so a given
                            // request code reaches the same bean whether the PIN comes from the
                            // fingerprint or from the keyboard.
                            if (RequestCode.RESQ_SIGN_DOCU != mIntentRequestCode && RequestCode.RESQ_LOGIN != mIntentRequestCode && RequestCode.RESQ_SIGN != mIntentRequestCode && RequestCode.RESQ_SIGN_GROUP != mIntentRequestCode &&
                                    RequestCode.RESQ_QR_LOGIN != mIntentRequestCode && RequestCode.RESQ_QR_SIGN != mIntentRequestCode) {

                                // 1036 and 1050 finish the added data job using addSignBean.
                                if (RequestCode.RESQ_ADD_SIGN == mIntentRequestCode || RequestCode.RESQ_REQ_OFFLINE_CERT == mIntentRequestCode) {

                                    SignAddDataJobForM2Task signAddDataJobForM2Task = new SignAddDataJobForM2Task((Activity) CommonSigner.this.context, pin, msspID, token, addSignBean, contentWebView, mIntentRequestCode, signDataGroupId);

                                    signAddDataJobForM2Task.execute((Void) null);

                                } else {

                                    // Any other request code signs the data described by
                                    // signDataBean with the given token.
                                    SignDataTask signDataTask = new SignDataTask(msspID, contentWebView, (Activity) CommonSigner.this.context, signDataBean, token, mIntentRequestCode, pin);

                                    signDataTask.execute((Void) null);

                                }

                            } else {

                                // Login, sign, group and QR codes finish the job described by
                                // signInitBean under signDataGroupId.
                                SignDataForM2Task sigDataForM2Task = new SignDataForM2Task((Activity) CommonSigner.this.context, pin, msspID, token, signInitBean, contentWebView, mIntentRequestCode, signDataGroupId);

                                sigDataForM2Task.execute((Void) null);

                            }
                        }

                        //当指纹匹配失败的时候回调此函数

                        @Override

                        public void onAuthenticationFailed() {

                            try {

                                Message message = new Message();

                                message.what = 0;

                                handler.sendMessage(message);

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                        }

                    }, handler);

                }

            } else {

                // Keyboard fallback with the same three-way split. The operation name passed to
                // the keyboard separates finishing an existing job ("userSignDataFinish") from
                // signing signDataBean directly ("userSignData").
                if (RequestCode.RESQ_SIGN_DOCU != mIntentRequestCode && RequestCode.RESQ_LOGIN != mIntentRequestCode && RequestCode.RESQ_SIGN != mIntentRequestCode && RequestCode.RESQ_SIGN_GROUP != mIntentRequestCode &&
                        RequestCode.RESQ_QR_LOGIN != mIntentRequestCode && RequestCode.RESQ_QR_SIGN != mIntentRequestCode) {

                    if (RequestCode.RESQ_ADD_SIGN == mIntentRequestCode || RequestCode.RESQ_REQ_OFFLINE_CERT == mIntentRequestCode) {

                        // signDataGroupId and addSignBean travel with the keyboard so that the
                        // entered PIN can finish the added job.
                        KeyBoardUtils.showNumKeyBoard(null, msspID, contentWebView, (Activity) this.context, null, token, mIntentRequestCode, "userSignDataFinish", signDataGroupId, null, addSignBean);

                    } else {

                        KeyBoardUtils.showNumKeyBoard(null, msspID, contentWebView, (Activity) this.context, signDataBean, token, mIntentRequestCode, "userSignData", "", null, null);

                    }

                } else {

                    // For the six listed codes, signInitBean is passed in the slot that the branch
                    // above fills with addSignBean.
                    KeyBoardUtils.showNumKeyBoard(null, msspID, contentWebView, (Activity) this.context, null, token, mIntentRequestCode, "userSignDataFinish", signDataGroupId, signInitBean, null);

                }
            }

        }
    }


    /**
     * Offline signing of text under the given algorithm, hash, sign-type and data-type values. It
     * uses the Activity argument instead of the stored context for storage, services, toasts and
     * dialogs. Setup and decryption errors are reported with RESQ_REQ_OFFLINE_SINGLESIGN as the
     * request code, and msspBack then finishes the activity held in the field.
     */
    @SuppressLint("NewApi")
    public void showOfflineSignDialog(final Activity context, final String msspID, final String algoPolicy, final String hashPolicy, final String signType, final String dataType, final String text) {

        if (!context.isFinishing()) {

            String bCheckFinger = DeviceStore.getCipherInfo(context, "bcheck_finger" + msspID);

            if (bCheckFinger.equalsIgnoreCase("1")) {

                FingerprintManager fingerPrintmanager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

                if (fingerPrintmanager.isHardwareDetected()) {

                    final Cipher cipher;

                    final FingerprintManager.CryptoObject crypto;

                    try {

                        final KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");

                        mKeyStore.load(null);

                        SecretKey key = (SecretKey) mKeyStore.getKey("mytestkey", null);

                        //使用Cipher创建实例化对象，通过init初始化实例化对象
                        cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                        IvParameterSpec iv = new IvParameterSpec(StringUtils.base64Decode(DeviceStore.getCipherInfo(context, "KEY_FINGER_IV" + msspID)));

                        cipher.init(Cipher.DECRYPT_MODE, key, iv);

                        crypto = new FingerprintManager.CryptoObject(cipher);

                        if (null == key) {
                            return;
                        }
                    } catch (Exception e) {
                        // The offline flow has no caller request code, so errors are reported
                        // under RESQ_REQ_OFFLINE_SINGLESIGN.
                        msspBack("", "", "", "E0001", RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN);
                        return;

                    }

                    final FingerCheckDialog.Builder builder = new FingerCheckDialog.Builder(context);

                    final FingerCheckDialog fingerDialog = builder.create();

                    DialogUtils.showFingerCheckDlg(context, builder);


                    final Handler handler = new Handler() {

                        @Override

                        public void handleMessage(Message msg) {

                            switch (msg.what) {

                                case -1:

                                    DialogUtils.showFingerCheckFailDlg(context, builder);

                                    break;

                                case 1:

                                    fingerDialog.dismiss();

                                    break;

                                case 0:

                                    DialogUtils.showFingerCheckFailDlg(context, builder);

                                    break;

                            }

                            super.handleMessage(msg);

                        }

                    };

                    fingerPrintmanager.authenticate(crypto, null, 0, new FingerprintManager.AuthenticationCallback() {

                        //当出现错误的时候回调此函数，比如多次尝试都失败了的时候，errString是错误信息

                        @Override

                        public void onAuthenticationError(int errorCode, CharSequence errString) {

                            try {

                                Message message = new Message();

                                message.what = -1;

                                handler.sendMessage(message);

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                        }

                        //当指纹的图片被读取时，回调此函数 helpString是帮助信息

                        @Override

                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

                            Toast.makeText(context, helpString, Toast.LENGTH_SHORT).show();

                        }


                        //当指纹验证成功的时候回调该函数

                        @Override

                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

                            Message message = new Message();

                            message.what = 1;

                            handler.sendMessage(message);

                            byte[] decrypted = null;

                            try {

                                decrypted = cipher.doFinal(StringUtils.base64Decode(DeviceStore.getCipherInfo(context, "KEY_FINGER_ENC_RESULT" + msspID)));

                            } catch (IllegalBlockSizeException | BadPaddingException e) {

                                e.printStackTrace();

                                msspBack("", "", "", "E0001", RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN);

                                return;

                            }

                            String pin = new String(decrypted);

                            // All policy arguments and the text pass through unchanged together
                            // with the decrypted PIN.
                            OfflineSignTask task = new OfflineSignTask(context, msspID, algoPolicy, hashPolicy, signType, dataType, text, pin);

                            task.execute((Void) null);

                        }

                        //当指纹匹配失败的时候回调此函数

                        @Override

                        public void onAuthenticationFailed() {

                            try {

                                Message message = new Message();

                                message.what = 0;

                                handler.sendMessage(message);

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                        }

                    }, handler);

                }

            } else {

                // Without the fingerprint flag, the offline keyboard collects the PIN and receives
                // the same parameters.
                KeyBoardUtils.showOfflineSignNumKeyBoard(context, msspID, algoPolicy, hashPolicy, signType, dataType, text);

            }

        }

    }

    /**
     * Ends the current flow by putting the signature, certificate, job id and result code into an
     * Intent, setting it as the activity result and finishing the activity. requestCode is passed
     * to setResult as the result code and is also stored as an extra. Codes E0001, E0003, E0004,
     * E0006, E0007, E0008 and E0012 get an errMsg; other codes, including "0000", get none. A null
     * resultCode throws NullPointerException.
     */
    public void msspBack(String signature, String cert, String signJobId, String resultCode, int requestCode) {

        Intent intent = new Intent();

        intent.putExtra("requestCode", requestCode);

        intent.putExtra("signData", signature);

        intent.putExtra("cert", cert);

        intent.putExtra("resultCode", resultCode);

        intent.putExtra("signId", signJobId);

        // The codes are distinct, so at most one of these checks adds errMsg. In order, the
        // messages mean: not yet registered, certificate generation failed, signing error, QR code
        // format error, QR code permission error, user cancelled, and offline certificate
        // application failed.
        if (resultCode.equalsIgnoreCase("E0003"))
            intent.putExtra("errMsg", "您尚未注册");

        if (resultCode.equalsIgnoreCase("E0004"))
            intent.putExtra("errMsg", "证书生成失败");

        if (resultCode.equalsIgnoreCase("E0001"))
            intent.putExtra("errMsg", "签名错误");

        if (resultCode.equalsIgnoreCase("E0007"))
            intent.putExtra("errMsg", "二维码格式错误");

        if (resultCode.equalsIgnoreCase("E0008"))
            intent.putExtra("errMsg", "二维码权限错误");

        if (resultCode.equalsIgnoreCase("E0006"))
            intent.putExtra("errMsg", "用户取消操作");

        if (resultCode.equalsIgnoreCase("E0012"))
            intent.putExtra("errMsg", "离线证书申请失败");

        ((MSSPMainActivity) this.context).setResult(requestCode, intent);

        ((MSSPMainActivity) this.context).finish();

    }


    /**
     * Multi-signature variant of msspBack. The list goes under "signDatas" rather than "signData",
     * and only E0001, E0003, E0006, E0007 and E0008 get an errMsg.
     */
    public void msspBackForM2(List<SignDataInfos> signatures, String cert, String signJobId, String resultCode, int requestCode) {

        Intent intent = new Intent();

        intent.putExtra("requestCode", requestCode);

        // The cast only selects putExtra(String, Serializable); the runtime list, such as an
        // ArrayList, must itself be serializable when the Intent is parcelled.
        intent.putExtra("signDatas", (Serializable) signatures);

        intent.putExtra("cert", cert);

        intent.putExtra("resultCode", resultCode);

        intent.putExtra("signId", signJobId);

        if (resultCode.equalsIgnoreCase("E0003"))
            intent.putExtra("errMsg", "您尚未注册");

        if (resultCode.equalsIgnoreCase("E0001"))
            intent.putExtra("errMsg", "签名错误");

        if (resultCode.equalsIgnoreCase("E0007"))
            intent.putExtra("errMsg", "二维码格式错误");

        if (resultCode.equalsIgnoreCase("E0008"))
            intent.putExtra("errMsg", "二维码权限错误");

        if (resultCode.equalsIgnoreCase("E0006"))
            intent.putExtra("errMsg", "用户取消操作");

        ((MSSPMainActivity) this.context).setResult(requestCode, intent);

        ((MSSPMainActivity) this.context).finish();

    }

    /**
     * Reports the outcome of a setting change with no signature data. "0000" gets a success
     * message and E0005 a signature-setting-failed message; then the result is set and the
     * activity finishes.
     */
    public void setSignBack(String resultCode, int requestCode) {

        Intent intent = new Intent();

        intent.putExtra("requestCode", requestCode);

        intent.putExtra("resultCode", resultCode);

        if (resultCode.equalsIgnoreCase("0000"))
            intent.putExtra("errMsg", "操作成功");

        if (resultCode.equalsIgnoreCase("E0005"))
            intent.putExtra("errMsg", "签名设置失败");

        ((MSSPMainActivity) this.context).setResult(requestCode, intent);

        ((MSSPMainActivity) this.context).finish();

    }


    /**
     * Picks the certificate to return with a successful signature and always reports "0000". An
     * algo containing "rsa" (checked first) selects the RSA certificates, one containing "sm2"
     * selects the SM2 ones, and any other algo leaves cert empty. signType "AUTH", in any letter
     * case, selects the login certificate; anything else selects the signing certificate. For
     * example, algo "SM2" with signType "sign" returns the entry SM2_SIGN_CERT plus msspID.
     */
    public void signDataBack(String msspID, int intentRequestCode, String algo, String signature, String signType, String signJobId) {

        String cert = "";

        // Lowercasing first makes the substring test case-insensitive, so "RSA" and "rsa" both
        // match.
        if (algo.toLowerCase(Locale.getDefault()).contains("rsa")) {

            if (signType.equalsIgnoreCase("AUTH"))
                cert = DeviceStore.getCipherInfo(context, "RSA_LOGIN_CERT" + msspID);
            else
                cert = DeviceStore.getCipherInfo(context, "RSA_SIGN_CERT" + msspID);

        } else if (algo.toLowerCase(Locale.getDefault()).contains("sm2")) {

            if (signType.equalsIgnoreCase("AUTH"))
                cert = DeviceStore.getCipherInfo(context, "SM2_LOGIN_CERT" + msspID);
            else
                cert = DeviceStore.getCipherInfo(context, "SM2_SIGN_CERT" + msspID);

        }

        msspBack(signature, cert, signJobId, "0000", intentRequestCode);

    }


    /**
     * Same certificate selection as signDataBack, but for a list of signatures returned through
     * msspBackForM2.
     */
    public void signDataBackForM2(String msspID, int intentRequestCode, String algo, List<SignDataInfos> signatures, String signType, String signJobId) {

        String cert = "";

        if (algo.toLowerCase(Locale.getDefault()).contains("rsa")) {

            if (signType.equalsIgnoreCase("AUTH"))
                cert = DeviceStore.getCipherInfo(context, "RSA_LOGIN_CERT" + msspID);
            else
                cert = DeviceStore.getCipherInfo(context, "RSA_SIGN_CERT" + msspID);

        } else if (algo.toLowerCase(Locale.getDefault()).contains("sm2")) {

            if (signType.equalsIgnoreCase("AUTH"))
                cert = DeviceStore.getCipherInfo(context, "SM2_LOGIN_CERT" + msspID);
            else
                cert = DeviceStore.getCipherInfo(context, "SM2_SIGN_CERT" + msspID);

        }

        msspBackForM2(signatures, cert, signJobId, "0000", intentRequestCode);

    }

}
