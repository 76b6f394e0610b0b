/*
 * Tests find-back: a person the server already knows activates this device again. The entry is by
 * name and id number, by a credential, or by the olduser.html or olduseren.html pages, and each
 * ends on the activation page. Each test builds its own harness. activated() is the shared ending:
 * it enters the PIN, then checks the callback, the stored user list and the certificate.
 * Enterprise find-backs store the company name as the user name and return an msspID that starts
 * with "ENA_". The last test sets an app policy that requires a live check and shows how a refused
 * check ends each of three entry flows.
 */
package cn.org.bjca.signet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find-back jobs (1007, 1011, 1034, 1037): a known person activates this device again; and the live check the app policy may ask for. */
@RunWith(RobolectricTestRunner.class)
public class FindBackJobsTest {
    /**
     * Id numbers the tests pair with 张三, 李四 and 王五; ORG is the organisation number used with 王五.
     */
    private static final String ZHANG = "110101199001011234", LI = "110101199202022345", WANG = "110101198803033456", ORG = "911100000000000001";

    /** Plays the activation page and returns the find-back result, checked for success and a stored certificate. */
    private static ResultEntity activated(SdkHarness h, String name) throws Exception {
        // The URL is the assertion message, so a failure shows which page the flow stopped on.
        assertTrue(h.lastUrl(), h.lastUrl().endsWith("active_pin.html"));
        h.activate(SdkHarness.PIN);
        ResultEntity r = h.await("findBackUserCallBack");
        assertEquals("0000", r.getStatus());
        assertEquals("SUCCESS", r.getMsg());
        // The returned msspID must be a key in the local user list, and the name stored under it
        // must match.
        assertEquals(name, h.sdk().getUserList(h.host).get(r.getMsspID()));
        // Uses the registration test's certificate check: it decodes the certificate, verifies it
        // under the CA and checks that UID equals msspID.
        RegisterJobsTest.assertCert(h, r.getMsspID());
        return r;
    }

    @Test
    public void findBackByNameAndIdNumber() throws Exception {
        SdkHarness h = new SdkHarness();
        h.sdk().findBackUser(h.host, "张三", ZHANG);
        // Starts the main activity that the SDK call launched.
        h.runMain();
        activated(h, "张三");
    }

    @Test
    public void findBackWithCredential() throws Exception {
        SdkHarness h = new SdkHarness();
        h.sdk().findbackUserWithCredential(h.host, LI, "SF", "李四");
        h.runMain();
        activated(h, "李四");
    }

    @Test
    public void findBackByLocalCredentialPersonal() throws Exception {
        SdkHarness h = new SdkHarness();
        h.sdk().findbackUserBySignet(h.host);
        h.runMain();
        assertTrue(h.lastUrl().endsWith("olduser.html"));
        // Sends the userActiveDevice bridge call with the JSON the page submits.
        h.page("userActiveDevice", "{\"name\":\"李四\",\"idCardNumber\":\"" + LI + "\"}");
        activated(h, "李四");
    }

    @Test
    public void findBackByLocalCredentialEnterprise() throws Exception {
        SdkHarness h = new SdkHarness();
        h.sdk().findbackEnterpriseBySignet(h.host);
        h.runMain();
        assertTrue(h.lastUrl().endsWith("olduseren.html"));
        h.page("enterpriseActiveDevice", "{\"name\":\"王五\",\"idCard\":\"" + WANG + "\",\"ORG\":\"" + ORG + "\"}");
        // For an enterprise the stored user name is the company, not the person who acts for it.
        assertTrue(activated(h, "示例科技有限公司").getMsspID().startsWith("ENA_"));
    }

    @Test
    public void findBackEnterprise() throws Exception {
        SdkHarness h = new SdkHarness();
        h.sdk().findbackEnterprise(h.host, "王五", WANG, ORG);
        h.runMain();
        assertTrue(activated(h, "示例科技有限公司").getMsspID().startsWith("ENA_"));
    }

    @Test
    public void liveCheckRefusedEndsTheFlow() throws Exception {
        // Turns on mobileLiveCheck with two actions and one RSA 2048 certificate policy.
        String policy = "{\"CAChannelIds\":[],\"mobileLiveCheck\":true,\"liveCheckAction\":\"700;701\",\"maxDeviceCount\":3,\"certPolicys\":["
                + "{\"id\":\"P1\",\"certGenType\":\"COORDINATION\",\"algoPolicy\":\"RSA\",\"keyLength\":2048,\"signType\":\"SIGN\",\"usePINPolicy\":\"USE_PIN\"}]}";
        SdkHarness h = new SdkHarness();
        // The server returns this policy only for APP_LIVE, so a separate SDK instance is used for
        // that app id.
        SdkHarness.server.setAppPolicy("APP_LIVE", policy);
        SignetSDKInstance live = SignetSDKInstance.getInstance("APP_LIVE");
        // registration: the check refuses, the app gets E0006
        live.register(h.host, "{\"operType\":\"ActiveUser\",\"data\":\"100002\"}");
        h.runMain();
        // The live-check activity finishes with nothing done, which the SDK treats as a refusal.
        h.runSub(null);
        assertEquals("E0006", h.<ResultEntity>await("registerCallBack").getStatus());
        // find back by name and id number: E0006
        live.findBackUser(h.host, "张三", ZHANG);
        h.runMain();
        // While the check is pending, the plain-storage copy of the auth-code response must not
        // contain the access token.
        assertFalse("token kept in plain storage", DeviceStore.getPlainInfo(h.host, "TMP_AUTHCODE_RESPONSE").contains("accessToken"));
        h.runSub(null);
        assertEquals("E0006", h.<ResultEntity>await("findBackUserCallBack").getStatus());
        // find back by local credential: back to the olduser page
        live.findbackUserBySignet(h.host);
        h.runMain();
        h.page("userActiveDevice", "{\"name\":\"张三\",\"idCardNumber\":\"" + ZHANG + "\"}");
        // The refusal here does not end the job with a callback.
        h.runSub(null);
        assertTrue(h.lastUrl().endsWith("olduser.html"));
        // The main activity is back on olduser.html and stays open.
        assertEquals(false, h.main.isFinishing());
    }
}
