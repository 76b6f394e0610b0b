/*
 * Static Android helpers for the signing flow: a camera availability probe, WebView setup whose
 * SSL error handler lets a page proceed only when the server certificate matches one of the
 * bundled asset certificates, Activity dialogs for leaving an unfinished upload and for an
 * unusable camera, a lock-time formatter, device info assembly and toasts. The methods keep no
 * shared state. initWebView calls getTrustCert again on each SSL error. The dialog methods cast
 * their Context to Activity, so they need an Activity context.
 */
package cn.org.bjca.signet.helper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import cn.org.bjca.signet.helper.bean.DeviceInfo;
import cn.org.bjca.signet.main.CommonSigner;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

@SuppressLint("JavascriptInterface")
public class AndroidUtils {
	/**
	 * 摄像头是否可用
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean cameraIsCanUse() {  
	    // Stays true unless opening the camera or reading or writing its parameters throws.
	    // Camera.open() with no id opens the first back-facing camera and returns null if there is
	    // none, so getParameters then throws and the result is false.
	    boolean isCanUse = true;  
	    Camera mCamera = null;  
	    try {  
	        //获取摄像头
	        mCamera = Camera.open();
			// 获取相机参数
	        Camera.Parameters mParameters = mCamera.getParameters();
	        //配置摄像头
	        mCamera.setParameters(mParameters);
	    } catch (Exception e) {
	        isCanUse = false;  
	    }
	  
	    // The camera is released even when the probe failed after opening, so it is not left held.
	    // A failed release is only logged and does not change the result.
	    if(mCamera != null) {  
	        try {
				//摄像头释放
	            mCamera.release();  
	        } catch(Exception e) {
				e.printStackTrace();
				return isCanUse;
			}
	    }
	    return isCanUse;  
	}  
	
    /**
     * 初始化webView
     * @param contentWebView
     */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	public static void initWebView(WebView contentWebView, final Context mContext) {
		contentWebView.setWebChromeClient(new WebChromeClient());
		contentWebView.getSettings().setAllowFileAccess(true);
		// File URLs may not read other file URLs or any other origin, while the WebView itself can
		// still load files and content URIs.
		contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		contentWebView.getSettings().setAllowContentAccess(true);
		contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setDomStorageEnabled(true);
		contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		contentWebView.getSettings().setLoadsImagesAutomatically(true);
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// The page start, page finish and load error callbacks only defer to the default
		// behaviour. The certificate check lives in onReceivedSslError.
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				//预先存储的服务器证书
				String[] preServCertStr = null;
				// The trusted list is loaded on every SSL error. If the assets cannot be read, the
				// list stays null and the page is not allowed to proceed.
				try {
					preServCertStr = getTrustCert(mContext);
				} catch (Exception e) {
					preServCertStr = null;
					e.printStackTrace();
				}

				SslCertificate remoteSSLCert = error.getCertificate();

				X509Certificate remoteX509Cert = null;
				//通过反射获取X509Certificate对象
				Field[] fields = remoteSSLCert.getClass().getDeclaredFields();
				// The declared fields of the runtime certificate class are scanned for one named
				// mX509Certificate and read through reflection. If no field has that name or
				// reading it fails, remoteX509Cert stays null.
				for (int i = 0; i < fields.length; i++) {
					fields[i].setAccessible(true);
					if (fields[i].getName().equals("mX509Certificate")) {
						try {
							remoteX509Cert = (X509Certificate) fields[i].get(remoteSSLCert);
						} catch (IllegalAccessException e) {
							remoteX509Cert = null;
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							remoteX509Cert = null;
							e.printStackTrace();
						}
					}
				}

				// The DER encoding is Base64-encoded so it can be compared as text with the asset
				// contents. An encoding failure leaves the empty string, which ends the check
				// below.
				String remoteX509CertStr = "";
				try {
					if (remoteX509Cert != null)
						remoteX509CertStr = StringUtils.base64Encode(remoteX509Cert.getEncoded());
				} catch (CertificateEncodingException e) {
					remoteX509CertStr = "";
					e.printStackTrace();
				}

				// In these cases the method returns without calling proceed() or cancel() on the
				// handler.
				if (StringUtils.isEmpty(remoteX509CertStr) || preServCertStr == null || preServCertStr.length == 0) {
					// 获取远程服务器证书失败或者预先存储证书为空
					return;
				}

				// proceed() is called for each exact string match, so the asset text must equal
				// the Base64 of the certificate exactly, including any whitespace or line breaks.
				// With no match the handler is left untouched.
				for (int i = 0; i < preServCertStr.length; i++) {
					if (preServCertStr[i].equals(remoteX509CertStr)) {
						handler.proceed();
					}
				}
			}
		});

	}

	/**
	 * 获取信任证书
	 */
	public static String[] getTrustCert(Context context) throws Exception{
		// Reads each named asset into a UTF-8 string, in the same order as the names. A failure on
		// either file throws, so the caller never receives a partial list.
		String[] fileName = new String[]{"servercert.cer", "signet2048.cer"};
		AssetManager assetManager = null;
		InputStream in = null;
		int length = 0;
		String[] result = new String[fileName.length];
		byte[] buff = null;
		Resources r = context.getResources();
		assetManager = r.getAssets();
		for (int i = 0; i < fileName.length; i++) {
			try {
				in = assetManager.open(fileName[i]);
				// available() is taken as the size of the whole asset, and a single read fills the
				// buffer.
				length = in.available();
				buff =new byte[length];
				in.read(buff);
				result[i] = new String(buff, "UTF-8");
			} catch (IOException e) {
				throw new IOException();
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
			in.close();
		}
		return result;
	}
	
	/**
	 * Asks whether to abandon an incomplete upload. Confirming closes the dialog and reports code
	 * E0006 with the caller's requestCode through CommonSigner.msspBack, with the other three
	 * arguments empty. Continuing only closes the dialog.
	 */
	public static void showConfirmIDBackDlg(final Context context, final WebView webView, final int requestCode) {
		DialogUtils.showMsg((Activity)context, "提示", "信息未填写完整,退出后需重新上传","确认退出",new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DialogUtils.closeSelectWindow();
				new CommonSigner(context).msspBack("", "","", "E0006", requestCode);

			}
		}, "继续填写", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.closeSelectWindow();
			}
		});
	}

	/**
	 * The close button hides the tip, sets the Activity result to ParamConst.BACK_QRSCAN_MAIN_FAIL
	 * and finishes the Activity, so whoever started it receives the failure in its result.
	 */
	public static void showCameraErr(final Context context) {
		DialogUtils.showMsg(
                (Activity) context,
                "提示",
                "摄像头不可用,请在设置中开启摄像头权限\n",
                "关闭",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        DialogUtils.closeTipWindow();
                        ((Activity) context).setResult(ParamConst.BACK_QRSCAN_MAIN_FAIL);
                        ((Activity) context).finish();
                    }

                });
	}

    /**
     * TOKEN 被锁TIP
     * @param longValue
     * @return
     */
    public static String showLockTime(long longValue) {

        // Turns a count of seconds into whole hours, minutes or seconds, truncating. For example,
        // 7300 gives 2 hours, 125 gives 2 minutes and 45 gives 45 seconds. Exactly 3600 takes the
        // hour branch, and a negative value falls through to seconds unchanged.
        String retLockTime = "";
        if(longValue >= 3600L) {
            retLockTime=longValue/3600l + "小时";
        }else if( longValue >= 60l && longValue <= 3600L){
            retLockTime = longValue/60l + "分钟";
        }else{
            retLockTime = longValue + "秒";
        }
        return retLockTime;
    }

    public static DeviceInfo getDeviceInfo(final Context context) {

        // The IMEI field holds the device id with the SDK tag appended, and the app version is
        // that same tag. The value from DeviceInfoUtils.getMobile goes into the IMSI field.
        DeviceInfo devInfo = new DeviceInfo();
        devInfo.setImei(DeviceInfoUtils.getDeviceId(context) + "SIGNET_SDK2.1");
        devInfo.setImsi(DeviceInfoUtils.getMobile(context));
        devInfo.setOsVersion(DeviceInfoUtils.getOSVersion());
        devInfo.setDeviceName(DeviceInfoUtils.getName());
        devInfo.setWifiSSID(DeviceInfoUtils.getWifiSSID(context));
        devInfo.setWifiSSID("");
        devInfo.setAppVersion("SIGNET_SDK2.1");
        return devInfo;
    }

    public static void showLongToast(Context context,String msg) {

        // Both toast helpers show at once, so they must run on a thread with a Looper, normally
        // the main thread.
        Toast toast=Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showShortToast(Context context,String msg) {

        Toast toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
