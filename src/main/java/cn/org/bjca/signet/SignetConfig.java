/*
 * Holds process-wide lookup tables for error texts and configuration values, filled by init at
 * start-up. init fills errorMap with numeric error codes and configMap with bundled page URLs,
 * server path fragments and callback names. It then reads signet_config.json from the app assets
 * to supply the service URL, and installs the app's trust certificate for HTTP calls. The two
 * getters read these static maps and fall back to the key itself, so they return mapped values
 * only after init has run.
 */
package cn.org.bjca.signet;

import android.content.Context;
import android.content.res.AssetManager;

import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.sdk.SignetConfigBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SignetConfig {
	/**
	 * Shared with SignetException, which gets its message text from here through
	 * getSignetErrorInfo.
	 */
	public final static Map<String,String> errorMap = new HashMap<String, String>();
	public static Map<String,String> configMap = new HashMap<String, String>();
	public static final String SERVICE_URL = "SERVICE_URL";
	public static final String MSSP_OLDUSER_URL = "MSSP_OLDUSER_URL";
	public static final String MSSP_ENTERPRISE_URL = "MSSP_ENTERPRISE_URL";
	public static final String MSSP_ACTIVE_URL = "MSSP_ACTIVE_URL";
	public static final String MSSP_ACTIVE_PAGE = "MSSP_ACTIVE_PAGE";
	public static final String MSSP_ACTIVE_PAGE_PIN = "MSSP_ACTIVE_PAGE_PIN";
	public static final String MSSP_ACTIVE_PAGE_NO_PIN = "MSSP_ACTIVE_PAGE_NO_PIN";
	public static final String MSSP_INPUT_PHONE_PAGE = "MSSP_INPUT_PHONE_PAGE";
	public static final String MSSP_ENTERPRISE_SEAL = "MSSP_ENTERPRISE_SEAL";
	public static final String MSSP_ENTERPRISE_SEAL_IMAGE = "MSSP_ENTERPRISE_SEAL_IMAGE";
	public static final String MSSP_SIGN_SETTING_PAGE = "MSSP_SIGN_SETTING_PAGE";
	public static final String MSSP_CONFIRM_ID_PAGE = "MSSP_CONFIRM_ID_PAGE";


    /**
     * 初始化错误码与配置，读取本地配置文件并设置信任证书
     * @param ctx   应用上下文
     * @return 信任证书是否设置成功
     */
	 public static boolean init(Context ctx){
		 // Both fill helpers put fixed keys, so calling init again rewrites the same values rather
		 // than adding entries.
		 SignetConfig.initErrCode(errorMap);
		 SignetConfig.initConfigMap(configMap);
		 StringBuilder stringBuilder = new StringBuilder();
		 try {
            AssetManager assetManager = ctx.getAssets();
            // Lines are appended without their line breaks, which JSON parsing tolerates outside
            // string values.
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("signet_config.json")));
		    String line;
		    try {
		        while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
		    } finally {
		        bf.close();
		    }
         }catch (IOException e) {
            // A missing or unreadable asset is only logged, and the method goes on with whatever
            // text was read, possibly none.
            e.printStackTrace();
         }
		 //解析本地jsonString
	   	 String configJson = stringBuilder.toString();
		 SignetConfigBean bean = JSONUtils.JSON2Object(configJson, SignetConfigBean.class);
		 String serviceUrl = configMap.get(SERVICE_URL);
		 // SERVICE_URL is taken from the file only when it is absent. initConfigMap never sets
		 // this key, so a value stored before init, or by an earlier init, is kept.
		 if(serviceUrl == null)
			 configMap.put(SERVICE_URL, bean.getSignetServUrl());
         boolean retBool = false;
         try {
             // Any exception while loading or installing the certificate is swallowed and only
             // turns the return value to false. The maps are already filled by that point.
             HTTPUtils.setTrustCert(AndroidUtils.getTrustCert(ctx));
             retBool = true;
         }catch (Exception e){
         }
		 return retBool;
	}


	/**
	 * 编辑错误响应码及其文案 
	 * @param errorCode    错误响应码
	 */
	private static void initErrCode(Map<String,String> errorCode) {
		// Keys are the decimal strings of error IDs, which matches the String.valueOf lookup in
		// SignetException.getError.
		errorCode.put("2001", "实例化异常");
		errorCode.put("2002", "客户端计算错误");
		errorCode.put("2003", "参数错误");
		errorCode.put("2004", "获取设备信息错误");
		errorCode.put("2005", "证书错误");
		errorCode.put("2006", "页面JS调用原生库异常");
		errorCode.put("2007", "用户激活错误");
		errorCode.put("2008", "证书申请错误");
		errorCode.put("2009", "读取证书错误");
		errorCode.put("2010", "证书解析错误");
	}

	/**
	 * 编辑配置信息 
	 */
	private static void initConfigMap(Map<String,String> configMap) {
		configMap.put(MSSP_OLDUSER_URL, "file:///android_asset/MsspClient/olduser.html");
		configMap.put("MSSP_INDEX_URL", "file:///android_asset/MsspClient/index.html#/");
		configMap.put(MSSP_ENTERPRISE_URL, "file:///android_asset/MsspClient/olduseren.html");
		configMap.put(MSSP_ACTIVE_PAGE_PIN, "file:///android_asset/MsspClient/active_pin.html");
		configMap.put(MSSP_ACTIVE_PAGE_NO_PIN, "file:///android_asset/MsspClient/active_nopin.html");
		configMap.put(MSSP_INPUT_PHONE_PAGE, "file:///android_asset/MsspClient/inputPhoneNum.html");
		configMap.put(MSSP_SIGN_SETTING_PAGE, "file:///android_asset/MsspClient/signSetting.html");
		configMap.put(MSSP_CONFIRM_ID_PAGE, "file:///android_asset/MsspClient/confirmID.html");
		configMap.put(MSSP_ACTIVE_URL, "about:blank");


		// Entries from here on use string literal keys rather than class constants, so lookups
		// must spell them exactly; for example, getSignetConfigInfo("USERREG") gives "m/userreg".
		configMap.put("USERREG", "m/userreg");
		configMap.put("USERACTIVE", "m/useractive");
		configMap.put("USERREQCERT", "m/reqcert");
		configMap.put("USERREACTIVE", "m/reactive");
		configMap.put("GETDOCULIST", "m/getdoculist");
		configMap.put("GETDEVICELIST", "m/getdevicelist");
		configMap.put("GETDOCUNUMBER", "m/welcome");
		configMap.put("INITMETHOD", "initMethod");
		configMap.put("REGIESTCALLBACK", "userRegiestCallBack");
		configMap.put("ACTIVECALLBACK", "userActiveCallBack");
		configMap.put("REQCERTCALLBACK", "userRequestCertCallBack");
		configMap.put("REACTIVECALLBACK", "userReActiveCallBack");
		configMap.put("GETDEVICELISTCALLBACK", "userGetDeviceListCallBack");
		configMap.put("GETUSERBASEINFOCALLBACK", "getUserBaseInfoCallBack");
		configMap.put("GETUSERDEVINFOCALLBACK", "getUserDevInfoCallBack");
		configMap.put("SCANACTIVECALLBACK", "scanActiveCallBack");
		configMap.put("REVERTSCREENCALLBACK", "revertScreenCallBack");
		configMap.put("USERENCPINCALLBACK", "userEncPinCallBack");
	}
	
	
	/**
	 * 获取错误信息，未找到时返回原值 
	 */
    public static String getSignetErrorInfo(String errorCode) {
        // Returns errorCode unchanged when it has no mapping, for example "9999" gives back "9999".
        String ret = errorCode;
        if (SignetConfig.errorMap != null) {
        	String errRet = SignetConfig.errorMap.get(errorCode);
            if (errRet != null)
                ret = errRet;
        }
        return ret;
    }
    
    /**
     * Works like getSignetErrorInfo but on configMap. After init, "GETDOCUNUMBER" gives
     * "m/welcome", while an unknown key such as "FOO" comes back as "FOO", so a missing entry
     * looks the same as a value equal to its key.
     */
    public static String getSignetConfigInfo(String key) {
        String ret = key;
        if (SignetConfig.configMap != null) {
        	String configRet = SignetConfig.configMap.get(key);
            if (configRet != null)
                ret = configRet;
        }
        return ret;
    }
}
