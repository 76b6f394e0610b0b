/*
 * Shows the raw signature and the certificate passed in the intent, with a back arrow that closes
 * the screen.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signetdemo.R;

public class SignInfoActivity extends Activity
{
    private ImageView imgBack;
    private TextView txvSignInfo;
    private String signResult;
    private String cert;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_info);

        findView();

        signResult = getIntent().getStringExtra("INTENT_KEY_SIGN_RESULT");
        cert = getIntent().getStringExtra("INTENT_KEY_SIGN_USING_CERT");
        // The text is set only when both extras are non-empty; if either is missing, the view
        // keeps its layout text.
        if (!StringUtils.isEmpty(signResult) && !StringUtils.isEmpty(cert))
        {
            // Example: signature "abc" and cert "xyz" give two lines, "signature : abc" and "cert
            // : xyz".
            txvSignInfo.setText("signature : " + signResult + "\ncert : " + cert);
        }
    }

    private void findView()
    {
        imgBack = (ImageView) findViewById(R.id.img_siginfo_title_back);
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        txvSignInfo = (TextView) findViewById(R.id.txv_sign_info);
    }
}
