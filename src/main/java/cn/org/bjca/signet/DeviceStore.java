/*
 * Stores SDK state in the app's default SharedPreferences, either as plain strings or encrypted
 * with SignetEncode and then base64-encoded. Anything read with getCipherInfo must have been
 * written with setCipherInfo, since the reader decodes and decrypts. Per-user entries use a
 * constant key followed by the mssp id, and removal writes "" instead of deleting keys, which the
 * has-cert checks treat as absent. localHasCert reads the encrypted app policy and then the plain
 * certificate entries it requires.
 */
package cn.org.bjca.signet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.org.bjca.signet.BJCASignetInfo.CertPolicyConst;
import cn.org.bjca.signet.BJCASignetInfo.ParamConst;
import cn.org.bjca.signet.core.SignetEncode;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

import java.util.List;

/**
 * SharedPreferences的数据存储管理
 * */
public class DeviceStore {
	//读取明文的SharedPreferences
	public static String getPlainInfo(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key returns an empty string, never null, so callers can test with isEmpty.
		String value = new String();
		return sp.getString(key, value);
	}
	//存储明文的SharedPreferences
	public static void setPlainInfo(Context context, String key, String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	//读取密文的SharedPreferences
	public static String getCipherInfo(Context context, String key) {
		SignetEncode encode = new SignetEncode(context);
		byte[] valBin = null;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String value = new String();
		String storedValue = sp.getString(key, value);
		String s = "";
		// A missing or empty stored value skips decryption and returns "".
		if (!StringUtils.isEmpty(storedValue)) {
			valBin = StringUtils.base64Decode(storedValue);
			byte[] valBinDe = null;
			try {
				valBinDe = encode.signetDecrypt(valBin);
				 s = new String(valBinDe);
			} catch (Exception e) {
				e.printStackTrace();
				s = "";
			}
		}
		return s;
	}
	//存储密文的SharedPreferences
	public static void setCipherInfo(Context context, String key, String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		SignetEncode encode = new SignetEncode(context);
		String saveString;
		byte[] valBin = null;
		// Both branches encrypt; an empty or null value stores the ciphertext of zero bytes, so
		// the key still holds a non-empty base64 string.
		if (!StringUtils.isEmpty(value)) {
			try {
				valBin = encode.signetEncrypt(value.getBytes());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Base64 turns the binary ciphertext into text so it can be stored as a string
			// preference.
			saveString = StringUtils.base64Encode(valBin);
			editor.putString(key, saveString);
			editor.commit();
		}else {
			try {
				valBin = encode.signetEncrypt("".getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			saveString = StringUtils.base64Encode(valBin);
			editor.putString(key, saveString);
			editor.commit();
		}
	}
	//删除离线证书信息
	public static void removeOfflineCert(String msspID, Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CertPolicyConst.CERT_OFFLINE_RSA_LOGIN + msspID,"");
		editor.putString(CertPolicyConst.CERT_OFFLINE_RSA_SIGN + msspID,"");
		editor.putString(CertPolicyConst.CERT_OFFLINE_SM2_LOGIN + msspID,"");
		editor.putString(CertPolicyConst.CERT_OFFLINE_SM2_SIGN + msspID,"");
		editor.commit();
	}
	//删除关于当前用户的SharedPreferences存储信息
	public static void removeLocalInfo(String msspID, Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CertPolicyConst.CERT_OFFLINE_RSA_LOGIN + msspID,"");
		editor.putString(CertPolicyConst.CERT_OFFLINE_RSA_SIGN + msspID,"");
		editor.putString(CertPolicyConst.CERT_OFFLINE_SM2_LOGIN + msspID,"");
		editor.putString(CertPolicyConst.CERT_OFFLINE_SM2_SIGN + msspID,"");
		// Keys in this list have no mssp id suffix, so clearing KEY_NO_CERT_FLAG affects every
		// user on the device.
		editor.putString(ParamConst.KEY_NO_CERT_FLAG, "");
		editor.putString(ParamConst.RSA_LOGIN_CERT + msspID, "");
		editor.putString(ParamConst.RSA_SIGN_CERT + msspID, "");
		editor.putString(ParamConst.SM2_LOGIN_CERT + msspID, "");
		editor.putString(ParamConst.SM2_SIGN_CERT + msspID, "");
		editor.putString(ParamConst.KEY_ACCESS_TOKEN + msspID, "");
		editor.putString(ParamConst.KEY_USER_MOBILE + msspID, "");
		editor.putString(ParamConst.KEY_USER_NAME + msspID, "");
		// 从加密的用户列表中移除该用户的条目
		String userInfoStr = getCipherInfo(context, ParamConst.KEY_USER_LIST);
		if (!"".equals(userInfoStr)) {
			int startIndex = userInfoStr.indexOf("{");
			String userInfoJson = userInfoStr.substring(startIndex, userInfoStr.length());
			String[] userInfoArray;
			if (userInfoJson.contains("&&")) {
				userInfoArray = userInfoJson.split("&&");
			}else {
				userInfoArray = new String[]{userInfoJson};
			}
			for (int i = 0; i < userInfoArray.length; i++) {
				// Matching is by substring, so any entry whose text contains msspID anywhere is
				// dropped.
				if (userInfoArray[i].contains(msspID)) {
					userInfoArray[i] = "";
				}
			}
			String userInfoString = "";
			for (int i = 0; i < userInfoArray.length; i++) {
				if (!StringUtils.isEmpty(userInfoArray[i])) {
					userInfoString = userInfoString + "&&" + userInfoArray[i];
				}
			}
			// setCipherInfo commits the list through its own editor; the blanked keys above are
			// written only by the commit below.
			setCipherInfo(context, ParamConst.KEY_USER_LIST, userInfoString);
		}
		editor.commit();
	}
	//判断当前用户在线证书是否已签发
	public static boolean localHasCert(String msspID, Context context) {
		// No stored policy means false. Otherwise it returns false at the first COORDINATION
		// policy whose certificate entry is empty, and true when all such entries are filled or
		// when there are no COORDINATION policies.
		String appPolicyStr = getCipherInfo(context, ParamConst.APP_POLICY);
		if (!StringUtils.isEmpty(appPolicyStr)) {
			AppPolicy appPolicy = JSONUtils.JSON2Object(getCipherInfo(context, ParamConst.APP_POLICY), AppPolicy.class);
			List<CertPolicy> certPolicyList = appPolicy.getCertPolicys();
			for (CertPolicy policy:certPolicyList) {
				// For example, a policy with COORDINATION, sm2 and AUTH needs a non-empty
				// SM2_LOGIN_CERT entry for this user; case is ignored in every comparison.
				if (policy.getCertGenType().equalsIgnoreCase(CertPolicyConst.CERT_GENTYPE_COORDINATE)) {
					if (policy.getAlgoPolicy().equalsIgnoreCase(CertPolicyConst.CP_ALGO_RSA)) {
						if (policy.getSignType().equalsIgnoreCase(CertPolicyConst.CP_SIGN_TYPE)) {
							if (StringUtils.isEmpty(getPlainInfo(context, ParamConst.RSA_SIGN_CERT + msspID))) {
								return false;
							}
						}else if (policy.getSignType().equalsIgnoreCase(CertPolicyConst.CP_AUTH_TYPE)) {
							if (StringUtils.isEmpty(getPlainInfo(context, ParamConst.RSA_LOGIN_CERT + msspID))) {
								return false;
							}
						}
					}else if (policy.getAlgoPolicy().equalsIgnoreCase(CertPolicyConst.CP_ALGO_SM2)) {
						if (policy.getSignType().equalsIgnoreCase(CertPolicyConst.CP_SIGN_TYPE)) {
							if (StringUtils.isEmpty(getPlainInfo(context, ParamConst.SM2_SIGN_CERT + msspID))) {
								return false;
							}
						}else if (policy.getSignType().equalsIgnoreCase(CertPolicyConst.CP_AUTH_TYPE)) {
							if (StringUtils.isEmpty(getPlainInfo(context, ParamConst.SM2_LOGIN_CERT + msspID))) {
								return false;
							}
						}
					}
				}
			}
			return true;
		}else{
			return false;
		}
	}
	//判断当前用户离线证书是否已签发
	public static boolean localHasOfflineCert(String msspID, Context context) {
		// True when any of the four offline slots holds text; slots blanked by removeOfflineCert
		// or removeLocalInfo count as empty.
		String localRSASignCert = getPlainInfo(context, CertPolicyConst.CERT_OFFLINE_RSA_SIGN + msspID);
		String localSM2SignCert = getPlainInfo(context, CertPolicyConst.CERT_OFFLINE_SM2_SIGN + msspID);
		String localRSALoginCert = getPlainInfo(context, CertPolicyConst.CERT_OFFLINE_RSA_LOGIN + msspID);
		String localSM2LoginCert = getPlainInfo(context, CertPolicyConst.CERT_OFFLINE_SM2_LOGIN + msspID);
		if (StringUtils.isEmpty(localRSASignCert) && StringUtils.isEmpty(localSM2SignCert) 
				&& StringUtils.isEmpty(localRSALoginCert) && StringUtils.isEmpty(localSM2LoginCert)) {
			return false;
		}else {
			return true;
		}
	}
	
}
