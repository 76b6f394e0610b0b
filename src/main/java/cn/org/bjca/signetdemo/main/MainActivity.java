/*
 * Fills empty settings with the development defaults on first run, points the SDK at the
 * configured service, and rebuilds a single-choice list of the SDK's local users on every resume.
 * The register and config buttons need no user. The other buttons read the checked row, whose
 * index maps into userIds. Login and document signing first POST to the demo server through
 * PostTask, which then either calls sdkInstance.login, whose result arrives in loginCallBack, or
 * opens DocuSignatureActivity. Results that come back from activities other than the config page
 * go to MessageControler, and every SDK callback except loginCallBack is empty.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;
import cn.org.bjca.signetdemo.R;
import cn.org.bjca.signetdemo.bean.ClientResponseBean;
import cn.org.bjca.signetdemo.bean.LoginRequestBean;
import cn.org.bjca.signetdemo.bean.NewTestDocByUserRequest;
import cn.org.bjca.signetdemo.bean.NewTestDocByUserResponse;
import cn.org.bjca.signetdemo.bean.SignDocuInfo;
import cn.org.bjca.signetdemo.consts.SignetDemoConsts;
import cn.org.bjca.signetdemo.utils.HTTPUtils;
import cn.org.bjca.signetdemo.utils.JSONUtils;
import cn.org.bjca.signetdemo.utils.StringUtils;
import cn.org.bjca.signetdemo.yxadd.SP;
import cn.org.bjca.signetdemo.yxadd.ShareStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动页：本地用户列表、注册、配置环境，以及选中用户的登录、业务签名、网页签章和文档签署
 */
public class MainActivity extends Activity implements SignetCallBack, View.OnClickListener {

    /**
     * Separates the config page's result from the results handled by MessageControler in
     * onActivityResult.
     */
    private static final int REQ_CONFIG = 100;
    private SignetSDKInstance sdkInstance;
    private ListView lvUsers;
    /**
     * Maps each msspID to its display name; it is rebuilt from the SDK in onResume and read again
     * when a button is pressed or a login returns.
     */
    private HashMap<String, String> users;
    /**
     * Holds the map keys in list-row order, so a checked row position maps back to its msspID.
     */
    private List<String> userIds = new ArrayList<String>();
    /**
     * Remembered because loginCallBack receives only the result entity, not the user it belongs
     * to.
     */
    private String loginID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ShareStorage sp = SP.getPublic(this);
        // Only empty values are filled, so settings chosen on the config page survive later
        // launches.
        if (StringUtils.isEmpty(sp.getString("app_id"))) sp.put("app_id", SignetDemoConsts.DEMO_APP_ID_DEV);
        if (StringUtils.isEmpty(sp.getString("app_url"))) sp.put("app_url", SignetDemoConsts.DEMO_SERVICE_DEV);
        if (StringUtils.isEmpty(sp.getString("app_service_url"))) sp.put("app_service_url", SignetDemoConsts.SERVICE_DEV);
        // Must run before onResume, which reads sdkInstance.
        loadSettings();
        try {
            // A failure is only logged; if no earlier init succeeded, HTTPUtils has no socket
            // factory and its HTTPS requests throw, and PostTask shows that as a network error.
            HTTPUtils.init(this);
        } catch (IOException e) {
            Log.e("MainActivity", "" + e.getMessage());
        }
        lvUsers = (ListView) findViewById(R.id.lv_main_users);
        lvUsers.setEmptyView(findViewById(R.id.txv_main_empty));
        int[] buttons = {R.id.btn_main_register, R.id.btn_main_config, R.id.btn_main_login,
                R.id.btn_main_business, R.id.btn_main_websign, R.id.btn_main_docusign};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /** 应用设置中的服务地址交给SDK，按app_id取SDK实例 */
    private void loadSettings() {
        SignetConfig.configMap.put(SignetConfig.SERVICE_URL, SP.getPublic(this).getString("app_service_url"));
        sdkInstance = SignetSDKInstance.getInstance(SP.getPublic(this).getString("app_id"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        users = sdkInstance.getUserList(this);
        // getUserList may return null; an empty map keeps the loop and the later get calls
        // working.
        if (users == null) users = new HashMap<String, String>();
        userIds.clear();
        List<String> rows = new ArrayList<String>();
        // HashMap order is unspecified, but userIds and rows are filled in the same loop, so their
        // indexes match; a row reads "name  msspID".
        for (Map.Entry<String, String> user : users.entrySet()) {
            userIds.add(user.getKey());
            rows.add(user.getValue() + "  " + user.getKey());
        }
        lvUsers.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
        // The first user is preselected so the action buttons work without a tap.
        if (!rows.isEmpty()) lvUsers.setItemChecked(0, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_main_register) {
            startActivity(new Intent(this, InputInviteCodeActivity.class));
            return;
        }
        if (v.getId() == R.id.btn_main_config) {
            startActivityForResult(new Intent(this, ConfigurationActivity.class), REQ_CONFIG);
            return;
        }
        int pos = lvUsers.getCheckedItemPosition();
        // The position is -1 when nothing is checked, and the size check guards against a list
        // that is out of step with userIds.
        if (pos < 0 || pos >= userIds.size()) {
            Toast.makeText(this, "请先注册并选择用户", Toast.LENGTH_SHORT).show();
            return;
        }
        String msspID = userIds.get(pos);
        // The intent has no target yet; each case below sets its own class.
        Intent intent = new Intent();
        intent.putExtra(SignetDemoConsts.INTENT_KEY_USER_NAME, users.get(msspID));
        intent.putExtra(SignetDemoConsts.INTENT_KEY_USER_MSSPID, msspID);
        switch (v.getId()) {
            case R.id.btn_main_login:
                // Set before the asynchronous request so loginCallBack knows which user logged in.
                loginID = msspID;
                LoginRequestBean login = new LoginRequestBean();
                login.setData(msspID);
                login.setKeyType("AUTH");
                new PostTask("/sendSigndata.do", login, ClientResponseBean.class, msspID).execute();
                break;
            case R.id.btn_main_business:
                startActivity(intent.setClass(this, BusinessActivity.class));
                break;
            case R.id.btn_main_websign:
                startActivity(intent.setClass(this, WebSignActivity.class));
                break;
            case R.id.btn_main_docusign:
                NewTestDocByUserRequest docu = new NewTestDocByUserRequest();
                docu.setMsspId(msspID);
                docu.setAppId(SP.getPublic(this).getString("app_id"));
                new PostTask("/newTestDocByUser.do", docu, NewTestDocByUserResponse.class, msspID).execute();
                break;
        }
    }

    /**
     * 向Demo服务器发请求：登录取签名任务ID后调用SDK登录，或取一份测试文档后打开文档签署
     */
    private class PostTask extends AsyncTask<Void, Void, MSSPResponseBase> {
        private String url;
        private Object request;
        private Class<? extends MSSPResponseBase> respType;
        private String msspID;
        /**
         * Shown when the request completes but parsing yields null; an IOException replaces it
         * with the network message.
         */
        private String errMsg = "协议不匹配";

        PostTask(String path, Object request, Class<? extends MSSPResponseBase> respType, String msspID) {
            this.url = "https://" + SP.getPublic(MainActivity.this).getString("app_url") + path;
            this.request = request;
            this.respType = respType;
            this.msspID = msspID;
        }

        @Override
        protected MSSPResponseBase doInBackground(Void... params) {
            try {
                // Runs off the UI thread; the request object is sent as JSON, and the reply is
                // parsed into the response class given to the constructor.
                return JSONUtils.JSON2Object(HTTPUtils.POST(url, JSONUtils.Object2JSON2(request)), respType);
            } catch (IOException e) {
                errMsg = "网络连接异常：" + e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(MSSPResponseBase resp) {
            // Only errCode "0" counts as success; otherwise the server's errMsg is shown, or
            // errMsg when there was no response.
            if (resp == null || !"0".equals(resp.getErrCode())) {
                Toast.makeText(MainActivity.this, resp == null ? errMsg : resp.getErrMsg(), Toast.LENGTH_SHORT).show();
            } else if (resp instanceof ClientResponseBean) {
                sdkInstance.login(MainActivity.this, msspID, ((ClientResponseBean) resp).getSignId());
            } else {
                SignDocuInfo docu = ((NewTestDocByUserResponse) resp).getSignDocuInfo();
                Intent intent = new Intent(MainActivity.this, DocuSignatureActivity.class);
                intent.putExtra(SignetDemoConsts.INTENT_KEY_DOCU_ID, docu.getDocuId());
                intent.putExtra(SignetDemoConsts.INTENT_KEY_DOCU_URL, docu.getViewURL());
                intent.putExtra(SignetDemoConsts.INTENT_KEY_DOCU_STATUS, docu.getDocuStatus());
                intent.putExtra(SignetDemoConsts.INTENT_KEY_USER_MSSPID, msspID);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CONFIG) {
            // 配置页总以100返回；切换了环境时旧证书已被清除
            loadSettings();
            if (data != null && data.getBooleanExtra("deleteCertificate", false))
                Toast.makeText(this, "环境已切换，本地证书已清除", Toast.LENGTH_SHORT).show();
        } else if (data != null) {
            // Any other result that carries data is passed to the SDK together with this activity,
            // which implements SignetCallBack.
            MessageControler.messageHandle(this, data);
        }
    }

    @Override
    public void loginCallBack(ResultEntity resultEntity) {
        // "0000" is the only status treated as a successful login.
        if (!"0000".equals(resultEntity.getStatus())) {
            Toast.makeText(this, "登录失败 " + resultEntity.getMsg(), Toast.LENGTH_SHORT).show();
            return;
        }
        // An msspID starting with "ENA_" opens the enterprise screen; any other ID opens the
        // personal one.
        Intent intent = new Intent(this, loginID.startsWith("ENA_") ? EnterpriseActivity.class : PersonActivity.class);
        intent.putExtra(SignetDemoConsts.INTENT_KEY_USER_NAME, users.get(loginID));
        intent.putExtra(SignetDemoConsts.INTENT_KEY_USER_MSSPID, loginID);
        intent.putExtra(SignetDemoConsts.INTENT_KEY_USING_CERT, resultEntity.getCert());
        startActivity(intent);
    }

    /**
     * The remaining callbacks are empty, because this screen acts only on login results.
     */
    @Override
    public void signDataCallBack(ResultEntity resultEntity) {}
    @Override
    public void registerCallBack(ResultEntity resultEntity) {}
    @Override
    public void qrLoginCallBack(ResultEntity resultEntity) {}
    @Override
    public void qrSignDataCallBack(ResultEntity resultEntity) {}
    @Override
    public void qrRegisterCallBack(ResultEntity resultEntity) {}
    @Override
    public void signDocuCallBack(ResultEntity resultEntity) {}
    @Override
    public void setHandWritingCallBack(ResultEntity resultEntity) {}
    @Override
    public void findBackUserCallBack(ResultEntity resultEntity) {}
    @Override
    public void selfRegisterCallBack(ResultEntity resultEntity) {}
    @Override
    public void selfRegInfoCallBack(UserEntity userEntity) {}
    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean ocrInfo) {}
    @Override
    public void setFingerCallBack(ResultEntity resultEntity) {}
    @Override
    public void getDocuInfoCallBack(ResultEntity resultEntity) {}
    @Override
    public void enterPriseSealCallBack(ResultEntity resultEntity) {}
    @Override
    public void enterPriseSealSingleCallBack(ResultEntity resultEntity) {}
    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity resultEntity) {}
    @Override
    public void reqOfflineCertCallBack(ResultEntity resultEntity) {}
    @Override
    public void offlineSignCallBack(OfflineSignResultEntity offlineSignResult) {}
}
