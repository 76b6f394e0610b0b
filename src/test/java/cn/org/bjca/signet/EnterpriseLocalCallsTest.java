/*
 * Runs the SDK's enterprise-seal, document-info and local calls against a harness and checks what
 * each callback receives. Each test starts with a new SdkHarness and registers a user. It then
 * makes an SDK call with the harness host as context and waits for the named callback, which the
 * SDK records in host.calls. Calls the SDK makes directly on the context are taken out of that map
 * by direct(), so a repeated callback is always waited for afresh. Some cases also start app
 * activities through Robolectric, read the latest toast, or write DeviceStore entries to set up
 * edge states.
 */
package cn.org.bjca.signet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.telephony.TelephonyManager;

import cn.org.bjca.signet.helper.bean.EnterpriseResultInfo;
import cn.org.bjca.signet.helper.bean.EnterpriseSeal;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.sdk.DocInfoResultEntity;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.task.EnterPriseSealImageTask;
import cn.org.bjca.signetdemo.main.EnterpriseActivity;
import cn.org.bjca.signetdemo.main.StampManageActivity;
import cn.org.bjca.signetdemo.yxadd.SP;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Enterprise seals [1038, 1040, 1041], document info [1043] and the SDK's local calls. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseLocalCallsTest {
    /**
     * A new harness for each test; the server it talks to is the static SdkHarness.server, shared
     * by all tests.
     */
    private SdkHarness h;

    @Before
    public void startHarness() throws Exception {
        h = new SdkHarness();
    }

    /** The argument of a callback the SDK calls directly on the context (no MSSPMainActivity). */
    @SuppressWarnings("unchecked")
    private <T> T direct(String callback) {
        // Polls until the SDK has recorded this callback name.
        h.until(() -> h.host.calls.containsKey(callback));
        // Removes the entry rather than just reading it. The seal loop waits on the same callback
        // name once per seal, and each wait must get that call's result, not the one before.
        return (T) h.host.calls.remove(callback);
    }

    @Test
    public void enterpriseSealsWithImages() {
        String id = h.register("ActiveEnterpriseOperator", "200001");
        // The seal list comes back through enterPriseSealSingleCallBack, with the company name and
        // one entry per seal.
        h.sdk().getEnterpriseSeal(h.host, id);
        ResultEntity list = direct("enterPriseSealSingleCallBack");
        assertEquals("示例科技有限公司", list.getEnterpriseName());
        Map<String, String> images = new HashMap<>();
        // One image request per seal. Each is awaited before the next starts, so the single map
        // slot never holds two results at once.
        for (EnterpriseSeal seal : list.getEnterpriseSeal()) {
            h.sdk().getEnterpriseSealImage(h.host, id, seal.getImageID());
            images.put(seal.getName(), this.<ResultEntity>direct("enterPriseSealImageSingleCallBack").getEnterpriseImage());
        }
        // Exactly these two seal names are expected, so the list had two seals with distinct
        // names.
        assertEquals(Set.of("公章", "合同专用章"), images.keySet());
        assertTrue(images.get("公章").startsWith("data:image/png;base64,iVBOR"));

        // The app id is put in the public SP store before EnterpriseActivity is built. The
        // activity also gets the user's id and name as intent extras.
        SP.getPublic(h.host).put("app_id", SdkHarness.APP_ID);
        EnterpriseActivity home = Robolectric.buildActivity(EnterpriseActivity.class,
                new Intent().putExtra("INTENT_KEY_USER_MSSPID", id).putExtra("INTENT_KEY_USER_NAME", "王五")).setup().get();
        // enterpriseSeal finishes by starting StampManageActivity, so the test waits until a
        // started activity has been recorded.
        h.sdk().enterpriseSeal(home, id);
        h.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent stamps = shadowOf(home).getNextStartedActivity();
        assertEquals(StampManageActivity.class.getName(), stamps.getComponent().getClassName());
        // The started intent carries the seal list as JSON. Each seal's imgurl must equal the
        // image fetched singly above for the same seal name.
        EnterpriseResultInfo info = new Gson().fromJson(stamps.getStringExtra("INTENT_ENTERPRISE_JSON"), EnterpriseResultInfo.class);
        assertEquals("示例科技有限公司", info.getGongsiname());
        assertEquals(2, info.getValue().size());
        info.getValue().forEach(seal -> assertEquals(images.get(seal.getName()), seal.getImgurl()));

        // a stale token: the image fetch fails, and so does the job, with the server's message
        new EnterPriseSealImageTask(h.host, "STALE", list.getEnterpriseSeal(), "示例科技有限公司").execute();
        // Runs pending work so the task's failure is shown before the asserts.
        h.pump();
        assertEquals("令牌无效,请重新登录", ShadowToast.getTextOfLatestToast());
        // The failed task never reaches enterPriseSealCallBack.
        assertFalse(h.host.calls.containsKey("enterPriseSealCallBack"));
    }

    @Test
    public void documentInfo() throws Exception {
        String id = h.register();
        // Creates a document on the server for this user; the payload is only a PDF header line.
        String docu = SdkHarness.server.createDocument(id, "合同.pdf", "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        h.sdk().getDocuInfo(h.host, id, docu);
        DocInfoResultEntity r = direct("getDocuInfoCallBack");
        assertEquals("0000", r.getStatus());
        // The document URL is the service URL followed by "docu/" and the document id.
        assertEquals(SdkHarness.server.serviceUrl() + "docu/" + docu, r.getDocuURL());
        assertEquals("USER_SIGN_WAIT", r.getDocuStatus());
        // The location field is a JSON object whose pageNo is 1.
        assertEquals(1, JsonParser.parseString(r.getLocation()).getAsJsonObject().get("pageNo").getAsInt());
        // The personal sign image is the user's stored sign image with the data-URI prefix added.
        assertEquals("data:image/png;base64," + h.sdk().getSignImage(h.host, id), r.getPersionSingImage());
    }

    @Test
    public void localCalls() {
        String id = h.register();
        // getUserList maps each msspID to the user's name; right after registration it holds just
        // this one user.
        assertEquals(Map.of(id, "张三"), h.sdk().getUserList(h.host));
        // ALL_CERT returns four certificate types. The loop checks that each is non-empty and
        // equals what a request for that type alone returns.
        Map<CertType, String> all = h.sdk().getUserCert(h.host, id, CertType.ALL_CERT);
        assertEquals(4, all.size());
        for (CertType t : all.keySet()) {
            assertFalse(all.get(t).isEmpty());
            assertEquals(all.get(t), h.sdk().getUserCert(h.host, id, t).get(t));
        }
        // analyzeCert parses the certificate's subject into a name-to-value map: CN is the name
        // and UID is the msspID.
        Map<String, String> dn = h.sdk().analyzeCert(all.get(CertType.RSA_SIGN_CERT));
        assertEquals("张三", dn.get("CN"));
        assertEquals(id, dn.get("UID"));

        // An empty user id returns an empty string and shows a toast instead of failing.
        assertEquals("", h.sdk().getSignImage(h.host, ""));
        assertEquals("请传入正确的个人用户唯一标识", ShadowToast.getTextOfLatestToast());
        // After clearCert the user list is null, not an empty map, and a certificate lookup gives
        // "" for the type it asks for.
        h.sdk().clearCert(h.host, id);
        assertNull(h.sdk().getUserList(h.host));
        assertEquals("", h.sdk().getUserCert(h.host, id, CertType.RSA_SIGN_CERT).get(CertType.RSA_SIGN_CERT));
        // Login with no local certificate opens the main activity, which shows the no-certificate
        // message. Confirming it ends the login with E0001.
        h.sdk().login(h.host, id, "SDG_ANY");
        h.runMain();
        assertTrue(h.texts().contains("本地无证书"));
        h.click("确认");
        assertEquals("E0001", h.<ResultEntity>await("loginCallBack").getStatus());

        // a cancelled activity hands back no intent: no callback
        MessageControler.messageHandle(h.host, null);
        assertFalse(h.host.calls.containsKey("qrSignDataCallBack"));
        // with no stored user list the certificates are cleared all the same
        String li = h.register("ActiveUser", "100002");
        // The stored user list is blanked before clearCert, so the certificate must still be
        // removed with no list to go by.
        DeviceStore.setCipherInfo(h.host, "KEY_USER_LIST", "");
        h.sdk().clearCert(h.host, li);
        assertEquals("", h.sdk().getUserCert(h.host, li, CertType.RSA_SIGN_CERT).get(CertType.RSA_SIGN_CERT));
        // a TLS error whose certificate carries no X.509 is neither let through nor a crash
        WebView web = new WebView(h.host);
        AndroidUtils.initWebView(web, h.host);
        // Set only if the handler's proceed() is called.
        boolean[] proceeded = {false};
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { proceeded[0] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("localhost", "CA", (Date) null, null)));
        assertFalse(proceeded[0]);

        // The device id comes straight from TelephonyManager.
        shadowOf(h.host.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        assertEquals("860000000000001", h.sdk().getDeviceId(h.host));
    }
}
