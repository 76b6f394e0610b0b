/*
 * Shows the details of a certificate passed in under INTENT_KEY_USING_CERT as the base64 body with
 * no PEM header lines. fromString wraps that body in PEM markers and parses it with a shared X.509
 * CertificateFactory. initData then shows the validity range, the issuer and the signature
 * algorithm from the parsed certificate, along with the CN and UID that the Signet SDK's
 * analyzeCert extracts. If the certificate is missing or does not parse, only a toast or nothing
 * is shown and the fields keep their layout text.
 */
package cn.org.bjca.signetdemo.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signetdemo.R;
import cn.org.bjca.signetdemo.consts.SignetDemoConsts;
import cn.org.bjca.signetdemo.yxadd.SP;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 证书信息界面
 */
public class CertInfoActivity extends Activity {

	private String cert;

	private TextView cartInfo1, cartInfo2, cartInfo3, cartInfo4, cartInfo5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_info);

		cert = getIntent().getStringExtra(
				SignetDemoConsts.INTENT_KEY_USING_CERT);

		// The toast does not stop the screen. initData still runs, and the failed parse makes it
		// return before touching any view.
		if (TextUtils.isEmpty(cert)) {
			Toast.makeText(this, "证书信息为空", Toast.LENGTH_LONG).show();
		}

		findView();
		initData();
	}

	private void initData() {
		X509Certificate x509Certificate = fromString(cert);
		// 证书缺失或无法解析时不填充界面
		if (x509Certificate == null) {
			return;
		}
		// The pattern gives a four-digit year and two-digit month and day, each followed by its
		// Chinese unit character.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy年MM月dd日");
		Date beforedate = x509Certificate.getNotBefore();
		String NotBefore = dateformat.format(beforedate);
		Date afterdate = x509Certificate.getNotAfter();
		String NotAfter = dateformat.format(afterdate);
		// X500Principal.getName() returns the issuer in RFC 2253 string form.
		String IssuerDN = x509Certificate.getIssuerX500Principal().getName();
		String sigAlgName = x509Certificate.getSigAlgName();

		SignetSDKInstance sdkInstance = SignetSDKInstance
				.getInstance(SP.getPublic(CertInfoActivity.this).getString(
						"app_id"));
		// The SDK is asked again for the CN and UID. The other fields come from the Java
		// certificate object.
		HashMap<String, String> certInfoMap = sdkInstance.analyzeCert(cert);
		String cn1 = certInfoMap.get("CN");
		String uid = certInfoMap.get("UID");

		cartInfo1.setText(cn1);

		// The start and end of the validity period are shown on two lines.
		cartInfo2.setText(NotBefore + "到\n" + NotAfter);
		cartInfo3.setText(uid);
		cartInfo4.setText(IssuerDN);
		// The first line shows the certificate's own signature algorithm, and the second always
		// shows SM2WithSM3.
		cartInfo5.setText("支持" + sigAlgName + "\n" + "支持" + "SM2WithSM3");

		Log.e("YXxxxxx",
				x509Certificate.getSigAlgOID() + "\n"
						+ x509Certificate.getSerialNumber());

	}

	private void findView() {
		ImageView back = (ImageView) findViewById(R.id.img_siginfo_title_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.txv_siginfo_title);
		title.setText("证书信息");

		cartInfo1 = (TextView) findViewById(R.id.tv_cart_info1);
		cartInfo2 = (TextView) findViewById(R.id.tv_cart_info2);
		cartInfo3 = (TextView) findViewById(R.id.tv_cart_info3);
		cartInfo4 = (TextView) findViewById(R.id.tv_cart_info4);
		cartInfo5 = (TextView) findViewById(R.id.tv_cart_info5);
	}

	/**
	 * Created on the first call to fromString and reused by every later call.
	 */
	private static CertificateFactory certificateFactory;

	public static X509Certificate fromString(String cert) {
		try {

			if (certificateFactory == null) {

				certificateFactory = CertificateFactory.getInstance("X.509");
			}

			// The header and footer lines turn the bare base64 body into PEM text that
			// generateCertificate can read.
			String strCertificate = "-----BEGIN CERTIFICATE-----\n"
					+ cert
					+ "\n-----END CERTIFICATE-----\n";

			ByteArrayInputStream streamCertificate = new ByteArrayInputStream(
					strCertificate.getBytes("UTF-8"));

			return (X509Certificate) certificateFactory
					.generateCertificate(streamCertificate);

		} catch (CertificateException e) {

			Log.d("error", e.getMessage());

		} catch (UnsupportedEncodingException e) {

			Log.d("error", e.getMessage());
		}

		// Reached after either caught exception has been logged. Callers get null instead of an
		// exception.
		return null;
	}
}
