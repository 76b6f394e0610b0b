/*
 * Lets the user pick or type an app ID and a service URL, saves them as the current environment,
 * and returns to the caller with a flag telling whether local certificates were cleared. onCreate
 * reads the current values from SP and builds both pick lists, where a tap copies an entry into
 * its text field. onClick then checks the fields, puts new entries at the front of the remembered
 * lists in ShareStorage and, when either value changed, clears each certificate the SDK reports
 * before saving. Every exit path returns result code 100 with the "deleteCertificate" extra.
 */
package cn.org.bjca.signetdemo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signetdemo.R;
import cn.org.bjca.signetdemo.yxadd.SP;
import cn.org.bjca.signetdemo.yxadd.SelectListAdapter;
import cn.org.bjca.signetdemo.yxadd.ShareStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConfigurationActivity extends Activity implements View.OnClickListener {


    private static final String LIST_URL = "list_url";
    private static final String SERVER_LIST = "serverList";
    private List<String> appIdList;

    private static final String serverSP = "serverSP";
    /**
     * Created once from the first Context passed in and reused by every later call, so all
     * instances of this screen read and write the same "serverSP" store.
     */
    private static ShareStorage storage;
    private EditText editText;
    private List<String> urlList;

    private TextView et_url;
    private SignetSDKInstance sdkInstance;
    private String appID;
    private String appURL;
    /**
     * Set only when the environment changes. It is sent back in every result intent, so a save
     * that changes nothing and a cancel both report false.
     */
    private boolean delete = false;

    private static ShareStorage getStorage(Context c) {
        if (storage == null) {
            storage = new ShareStorage(c, serverSP);
        }
        return storage;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        // These are the values in force when the screen opens; onClick compares the edited fields
        // against them to decide whether the environment changed.
        appID = SP.getPublic(this).getString("app_id");
        appURL = SP.getPublic(this).getString("app_service_url");
        // The instance is bound to the app ID in force on opening, so the certificate clearing in
        // onClick runs against the environment being left.
        sdkInstance = SignetSDKInstance.getInstance(appID);
        selectAppID(this);
        selectUrl(this);
        TextView title_context = (TextView) findViewById(R.id.txv_siginfo_title);
        title_context.setText("配置环境");
        ImageView back = (ImageView) findViewById(R.id.img_siginfo_title_back);
        back.setOnClickListener(this);
        Button btn=(Button)findViewById(R.id.btn);
        btn.setOnClickListener(this);
        Button btn1 = (Button) findViewById(R.id.btn1);
        btn1.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void selectUrl(Activity c) {

        et_url = (TextView) findViewById(R.id.et_url);
        et_url.setText(getUrl());
        ListView lv_url = (ListView) findViewById(R.id.lv_url);
        urlList = new ArrayList<String>();
        // The remembered URLs are kept as one comma-separated string. An empty value selects
        // defaultUrlList; otherwise the string is split back into entries, e.g. "u1,u2" gives [u1,
        // u2]. A URL that itself contains a comma would come back as two entries.
        String list_url = getStorage(c).getString(LIST_URL);
        if (list_url.isEmpty()) {
            urlList.addAll(defaultUrlList());
        } else {
            urlList = new ArrayList<String>();

            for (String t : getStorage(c).getString(LIST_URL).split(","))
                urlList.add(t);
        }
        lv_url.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                et_url.setText(urlList.get(position));
            }
        });
        lv_url.setDivider(new ColorDrawable(Color.GRAY));
        lv_url.setDividerHeight(1);
        lv_url.setAdapter(new SelectListAdapter(urlList, c));
    }

    @SuppressLint("NewApi")
    private void selectAppID(Activity c) {
        editText = (EditText) findViewById(R.id.et);
        editText.setText(getAppId());
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isSuccess = false;
                // Enter only hides the keyboard and consumes the key; the typed ID is applied only
                // when the save button is pressed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(v.getWindowToken());
                    isSuccess = true;
                }
                return isSuccess;
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv);
        appIdList = new ArrayList<String>();
        // Uses the same scheme as the URL list: an empty stored value falls back to
        // defaultAppIdList, and the first save writes those defaults out together with the new
        // entry.
        String list = getStorage(c).getString(SERVER_LIST);
        if (list.isEmpty()) {
            appIdList.addAll(defaultAppIdList());
        } else {
            appIdList = new ArrayList<String>();
            for (String t : getStorage(c).getString(SERVER_LIST).split(","))
                appIdList.add(t);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                editText.setText(appIdList.get(position));
            }
        });
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        listView.setAdapter(new SelectListAdapter(appIdList, c));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Both fields are trimmed first, so a value of only spaces counts as empty and
                // stops the save with a toast.
                String id = editText.getText().toString().trim();
                String url = et_url.getText().toString().trim();
                if("".equals(id)){
                    Toast.makeText(this,"AppID不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                if("".equals(url)){
                    Toast.makeText(this,"Url不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                // A new value goes to index 0 so the latest entry is listed first. A value already
                // present keeps its place and nothing is rewritten. With stored "a,b" and a new
                // "c", the saved string becomes "c,a,b".
                if (!appIdList.contains(id)) {
                    appIdList.add(0, id);
                    String s = listToString(appIdList, ",");
                    Log.e("YX----------", s);
                    getStorage(this).put(SERVER_LIST, s);
                }
                if (!urlList.contains(url)) {
                    urlList.add(0, url);
                    String stringURl = listToString(urlList, ",");
                    Log.e("YX----------", stringURl);
                    getStorage(this).put(LIST_URL, stringURl);
                }

                // Environment changed: drop all local certificates before switching
                if(!appID.equals(id) || !appURL.equals(url)){
                    // A null map from the SDK skips the loop. Otherwise each key is used as an
                    // MSSP ID and its certificate is cleared.
                    HashMap<String, String> userList = sdkInstance.getUserList(this);
                    if(userList !=null ){
                        Iterator<String> iterator = userList.keySet().iterator();
                        while(iterator.hasNext()){
                            String msspId = iterator.next().toString();
                            sdkInstance.clearCert(this,msspId);
                        }
                    }
                    delete = true;
                    setAppId(id);
                    // A URL containing "dev" or "beta" also sets "app_url", which
                    // DocuSignatureActivity later uses to build its commitSign.do address. Any
                    // other URL leaves the previous "app_url" in place.
                    if(url.contains("dev")){
                        SP.getPublic(this).put("app_url", "signet-api.example/core/api/mssg");
                    }else if(url.contains("beta")){
                        SP.getPublic(this).put("app_url", "signet-api.example/core/api/mssg");
                    }
                    setUrl(url);
                    // Besides being persisted through setUrl, the URL is written into
                    // SignetConfig.configMap under "SERVICE_URL".
                    SignetConfig.configMap.put("SERVICE_URL", url);

                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra("deleteCertificate",delete);
                setResult(100,resultIntent);
                finish();
                break;
            // Leaving by this button, by the title back icon or by the system back key returns the
            // same result as a save, carrying whatever delete holds.
            case R.id.btn1:
                Intent intent1 = new Intent();
                intent1.putExtra("deleteCertificate",delete);
                setResult(100, intent1);
                finish();
                break;
            case R.id.img_siginfo_title_back:
                Intent intent = new Intent();
                intent.putExtra("deleteCertificate",delete);
                setResult(100,intent);
                finish();
                break;
        }
    }

    protected void setAppId(String selectedAppId) {
        SP.getPublic(this).put("app_id", selectedAppId);
    }

    protected String getAppId() {
        return SP.getPublic(this).getString("app_id");
    }

    /**
     * Used only while no app-ID list has been stored.
     */
    protected List<String> defaultAppIdList() {
        List<String> appIdList = new ArrayList<String>();
        appIdList.add("YOUR_APP_ID");
        appIdList.add("YOUR_APP_ID");
        appIdList.add("YOUR_APP_ID");
        appIdList.add("YOUR_APP_ID");
        appIdList.add("YOUR_APP_ID");
        return appIdList;
    }

    protected void setUrl(String selectedUrl) {
        SP.getPublic(this).put("app_service_url", selectedUrl);
    }

    protected String getUrl() {
        return SP.getPublic(this).getString("app_service_url");
    }

    protected List<String> defaultUrlList() {
        List<String> serverList = new ArrayList<String>();
        serverList.add("https://mssp-server.example:443/MSSPServer/");
        serverList.add("https://mssp-server.example:443/MSSPServer/");
        return serverList;
    }

    /**
     * Both callers pass a list that has just had an entry added, so it is not empty. The final
     * substring removes the one-character separator appended after the last item, e.g. [a, b]
     * builds "a,b," and returns "a,b".
     */
    private String listToString(List list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }


    protected void hideKeyboard(final IBinder token) {
        // A null token leaves the keyboard as it is.
        if (token != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }

    @Override
    public void onBackPressed() {

        // The result is set before super.onBackPressed finishes the activity, so the caller still
        // receives the deleteCertificate flag.
        Intent intent = new Intent();
        intent.putExtra("deleteCertificate",delete);
        setResult(100, intent);
        super.onBackPressed();


    }

}
