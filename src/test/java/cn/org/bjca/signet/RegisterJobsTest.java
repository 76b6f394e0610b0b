/*
 * Tests registration: by activation code, by QR code, anonymous, self-registration from ID-card
 * photos in three variants, and error paths. Each test makes new harnesses and drives the SDK
 * call, then the main activity's pages, the PIN activation, and the awaited callback. assertCert
 * is also used by the find-back tests; it checks the stored certificate against the CA and the
 * msspID. selfRegStart runs self-registration up to the confirm page's submit and can first point
 * SERVICE_URL at a stopped server. selfRegFinish then enters the phone number and activates with
 * the PIN.
 */
package cn.org.bjca.signet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.CaptureIdCardActivity;
import cn.org.bjca.signet.main.QRScanActivity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Random;

import standin.StandInServer;

/** Registration jobs (1005, 1003, 1012, 1014, 1015, 1020) from an app activity through MSSPMainActivity to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /** Asserts the user's stored RSA sign certificate names it (UID = msspID) and verifies under the stand-in CA. */
    static void assertCert(SdkHarness h, String msspID) throws Exception {
        // Reads the base64 RSA sign certificate from the device's local store.
        String b64 = h.sdk().getUserCert(h.host, msspID, CertType.RSA_SIGN_CERT).get(CertType.RSA_SIGN_CERT);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(StringUtils.base64Decode(b64)));
        // The CA key pair is read through reflection from the static CA field of standin.Crypto.
        cert.verify(ReflectionHelpers.<KeyPair>getStaticField(Class.forName("standin.Crypto"), "CA").getPublic());
        // The certificate's UID must equal the msspID it is stored under.
        assertEquals(msspID, h.sdk().analyzeCert(b64).get("UID"));
    }

    @Test
    public void registerTwoUsersByActivationCode() throws Exception {
        SdkHarness h = new SdkHarness();
        // Two registrations in one harness; both users must stay in the user list afterwards.
        String one = h.register("ActiveUser", "100001"), two = h.register("ActiveUser", "100002");
        // host.calls keeps only the last registerCallBack, which here is the second user's.
        assertEquals("SUCCESS", ((ResultEntity) h.host.calls.get("registerCallBack")).getMsg());
        Map<String, String> users = h.sdk().getUserList(h.host);
        assertEquals("张三", users.get(one));
        assertEquals("李四", users.get(two));
        assertCert(h, one);
        assertCert(h, two);
    }

    @Test
    public void qrRegister() throws Exception {
        SdkHarness h = new SdkHarness();
        h.sdk().qrRegister(h.host);
        h.runMain();
        // Scans this QR content in the scan activity; the flow then moves to the activation page.
        h.<QRScanActivity>runSub(a -> SdkHarness.scan(a, "{\"operType\":\"ActiveUser\",\"data\":\"100002\"}"));
        assertTrue(h.lastUrl(), h.lastUrl().endsWith("active_pin.html"));
        h.activate(SdkHarness.PIN);
        ResultEntity r = h.await("qrRegisterCallBack");
        assertEquals("0000", r.getStatus());
        assertEquals("李四", h.sdk().getUserList(h.host).get(r.getMsspID()));
        assertCert(h, r.getMsspID());
    }

    @Test
    public void anonymousRegister() throws Exception {
        SdkHarness h = new SdkHarness();
        h.sdk().anonymousRegister(h.host, AnonymousUserType.ANONYMOUS_MOBILE_USER, "300001", "anon001");
        h.runMain();
        // An anonymous mobile registration first passes the user's mobile number to the page
        // through a javascript call.
        assertEquals("javascript:setUserMobile('13800000003')", h.lastUrl());
        h.activate(SdkHarness.PIN);
        ResultEntity r = h.await("registerCallBack");
        // The result carries request code 1020.
        assertEquals(1020, r.getRequestCode());
        assertEquals("0000", r.getStatus());
        // Anonymous users get an msspID that starts with "AU".
        assertTrue(r.getMsspID().startsWith("AU"));
        assertCert(h, r.getMsspID());
    }

    /** Self-registration up to the confirm page's submit (to a stopped server if down): ID card photos (front, back), then the recognised data as typed. */
    private static SdkHarness selfRegStart(int code, String name, String idCard, boolean down) throws Exception {
        SdkHarness h = new SdkHarness();
        // The code picks the entry point: 1012 for selfRegister, 1014 for
        // selfRegisterandBackUserInfo, and any other value for selfRegGetOCR.
        if (code == 1012) h.sdk().selfRegister(h.host);
        else if (code == 1014) h.sdk().selfRegisterandBackUserInfo(h.host);
        else h.sdk().selfRegGetOCR(h.host);
        h.runMain();
        h.<CaptureIdCardActivity>runSub(a -> {
            // The capture callback is called twice, once for each side of the card, and then the
            // flow goes on to confirmID.html.
            Camera.PictureCallback shot = ReflectionHelpers.getField(a, "mJpegPictureCallback");
            byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
            shot.onPictureTaken(jpeg, ReflectionHelpers.getField(a, "mCamera"));
            shot.onPictureTaken(jpeg, ReflectionHelpers.getField(a, "mCamera"));
        });
        assertTrue(h.lastUrl(), h.lastUrl().endsWith("confirmID.html"));
        if (down) {
            // A server that is started and then stopped gives a URL with nothing listening.
            // Putting it in the global config makes the submit's request fail.
            StandInServer gone = SdkHarness.startServer();
            gone.stop();
            SignetConfig.configMap.put(SignetConfig.SERVICE_URL, gone.serviceUrl());
        }
        // Submits the name and card number as if the user had typed them.
        h.page("onSubmitIDInfo", "{\"name\":\"" + name + "\",\"cardNum\":\"" + idCard + "\"}");
        return h;
    }

    /**
     * The prefix is fixed and eight random digits are zero-padded, so 42 gives
     * "110101199500000042". Each run uses a new id number.
     */
    private static String newIdCard() { return String.format("1101011995%08d", new Random().nextInt(100000000)); }

    /** A new person: the phone number page, self-registration, then the activation page. */
    private static void selfRegFinish(SdkHarness h, String mobile) {
        assertTrue(h.lastUrl(), h.lastUrl().endsWith("inputPhoneNum.html"));
        // Sends the phone number from inputPhoneNum.html and then activates with the PIN.
        h.page("inputNumber", mobile);
        h.activate(SdkHarness.PIN);
    }

    @Test
    public void selfRegister() throws Exception {
        SdkHarness h = selfRegStart(1012, "赵六", newIdCard(), false);
        selfRegFinish(h, "13900000006");
        ResultEntity r = h.await("selfRegisterCallBack");
        assertEquals("0000", r.getStatus());
        assertEquals("赵六", h.sdk().getUserList(h.host).get(r.getMsspID()));
        assertCert(h, r.getMsspID());
    }

    @Test
    public void selfRegisterWithUserInfoBack() throws Exception {
        String idCard = newIdCard();
        SdkHarness h = selfRegStart(1014, "钱七", idCard, false);
        selfRegFinish(h, "13900000007");
        // The callback returns the typed name and id number along with the phone number entered.
        UserEntity u = h.await("selfRegInfoCallBack");
        assertEquals("0000", u.getStatus());
        assertEquals("钱七", u.getUserName());
        assertEquals("13900000007", u.getUserPhoneNumber());
        assertEquals(idCard, u.getUserIdCardNumber());
        assertCert(h, u.getMsspID());
    }

    @Test
    public void selfRegisterOcrInfoOnly() throws Exception {
        String idCard = newIdCard();
        SdkHarness h = selfRegStart(1015, "孙八", idCard, false);
        OCRInfoBean o = h.await("selfRegGetOcrCallBack");
        assertEquals("0000", o.getStatus());
        assertEquals("SUCCESS", o.getMsg());
        assertEquals("孙八", o.getOcrName());
        assertEquals(idCard, o.getOcrCardNumber());
        // OCR only: no user or certificate is stored, so the list is null.
        assertNull(h.sdk().getUserList(h.host));

        // no network at the submit: the failure is shown, and the upload runs again only on retry
        h = selfRegStart(1015, "孙八", idCard, true);
        // The server is still down, so retrying fails again. The retry button is shown again and
        // the main activity stays open.
        h.click("重试");
        assertTrue(h.texts().contains("重试"));
        assertFalse(h.main.isFinishing());
    }

    @Test
    public void registerErrors() throws Exception {
        // an unknown activation code: the precheck's refusal is shown, closing it ends the job with E0004
        SdkHarness h = new SdkHarness();
        // An activation code the server does not know; the precheck refuses it.
        h.sdk().register(h.host, "{\"operType\":\"ActiveUser\",\"data\":\"999999\"}");
        h.runMain();
        assertTrue(h.texts().contains("激活码无效"));
        h.click("关闭");
        assertEquals("E0004", h.<ResultEntity>await("registerCallBack").getStatus());

        // a wrong OTP: useractive refuses and no certificate is stored
        h = new SdkHarness();
        h.sdk().register(h.host, "{\"operType\":\"ActiveUser\",\"data\":\"100002\"}");
        h.runMain();
        // The msspID the precheck stored, used to look up the OTP the server last issued for it.
        String id = DeviceStore.getCipherInfo(h.main, "KEY_MSSP_ID");
        // The wrong OTP is whichever of "000000" and "111111" differs from the real one, so it can
        // never match. For a real "000000" it sends "111111".
        String otp = SdkHarness.server.lastOtp(id), wrong = otp.equals("000000") ? "111111" : "000000";
        h.page("activeUser", "{\"otp\":\"" + wrong + "\",\"pinOne\":\"123456\",\"pinTwo\":\"123456\"}");
        assertTrue(h.texts().toString(), h.texts().contains("验证码错误"));
        // A refused activation stores neither a certificate nor a user list.
        assertFalse(DeviceStore.localHasCert(id, h.host));
        assertNull(h.sdk().getUserList(h.host));

        // an empty activation code
        h = new SdkHarness();
        // An empty string fails the parameter check, which shows a toast.
        h.sdk().register(h.host, "");
        h.runMain();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        // no network: the stand-in stopped
        h = new SdkHarness();
        // As in selfRegStart, the SDK is pointed at a server that is no longer running.
        StandInServer gone = SdkHarness.startServer();
        gone.stop();
        SignetConfig.configMap.put(SignetConfig.SERVICE_URL, gone.serviceUrl());
        h.sdk().register(h.host, "{\"operType\":\"ActiveUser\",\"data\":\"100001\"}");
        h.runMain();
        // The network-error message is shown; closing it ends the job with E0006.
        assertTrue(h.texts().contains("当前网络不可用，请检查网络连接"));
        h.click("关闭");
        ResultEntity r = h.await("registerCallBack");
        assertEquals("E0006", r.getStatus());
    }
}
