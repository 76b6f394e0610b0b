/*
 * Shows the outcome of a finished signature: the certificate's parsed fields, a button to view the
 * raw signature and certificate, and a confirm button. The signature and certificate arrive as
 * intent extras. They are handed back unchanged to the caller with result code BACK_SIGNINFO_BUSI,
 * whether the user confirms or presses back.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signetdemo.R;
import cn.org.bjca.signetdemo.consts.SignetDemoConsts;
import cn.org.bjca.signetdemo.yxadd.SP;

import java.util.HashMap;

public class SignFinishActivity extends Activity
{
    private TextView txvTitle;
    private TextView txvBack;
    private Button btnCheckSign;
    private TextView txvCertUser;
    private Button btnConfirm;

    private SignetSDKInstance sdkInstance;
    private String signResult;
    private String cert;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_sign_finish);

        findView();
        sdkInstance = SignetSDKInstance.getInstance(SP.getPublic(this).getString("app_id"));

        // Both values are only passed along; neither is checked here.
        signResult = getIntent().getStringExtra("INTENT_KEY_SIGN_RESULT");
        cert = getIntent().getStringExtra("INTENT_KEY_SIGN_USING_CERT");
        if (!StringUtils.isEmpty(cert))
        {
            // analyzeCert returns the certificate's fields as a map, and the label shows the map's
            // toString form, such as {key=value, ...}; with no certificate the label keeps its
            // layout text.
            HashMap<String, String> certInfoMap = sdkInstance.analyzeCert(cert);
            txvCertUser.setText(certInfoMap.toString());
        }
    }

    /**
     * Back sets the same result as the confirm button, so the caller gets the signature and
     * certificate on either path.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_SIGN_RESULT", signResult);
        intent.putExtra("INTENT_KEY_SIGN_USING_CERT", cert);
        setResult(SignetDemoConsts.BACK_SIGNINFO_BUSI, intent);
        finish();
        super.onBackPressed();
    }

    private void findView()
    {
        txvTitle = (TextView) findViewById(R.id.txv_home_title);
        // The shared title bar is reused with a fixed title (login succeeded), and its exit text
        // is hidden because this screen is left through confirm or back.
        txvTitle.setText("登录成功");

        txvBack = (TextView) findViewById(R.id.txv_home_exit);
        txvBack.setVisibility(View.INVISIBLE);

        txvCertUser = (TextView) findViewById(R.id.txv_sign_finish_cert_user);

        btnCheckSign = (Button) findViewById(R.id.btn_sign_finish_check_sign);
        btnCheckSign.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(SignFinishActivity.this, SignInfoActivity.class);
                // Opens SignInfoActivity with the same two extras; this screen stays open beneath
                // it.
                intent.putExtra("INTENT_KEY_SIGN_RESULT", signResult);
                intent.putExtra("INTENT_KEY_SIGN_USING_CERT", cert);
                startActivity(intent);
            }
        });

        btnConfirm = (Button) findViewById(R.id.btn_sign_finish_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_SIGN_RESULT", signResult);
                intent.putExtra("INTENT_KEY_SIGN_USING_CERT", cert);
                setResult(SignetDemoConsts.BACK_SIGNINFO_BUSI, intent);
                finish();
            }
        });
    }
}
