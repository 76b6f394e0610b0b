/*
 * Parses registration responses from JSON, checks the required fields, and stores user data and
 * the app policy through ISignet. It then reports the device limit and whether any certificate
 * policy needs a PIN. Both public methods follow the same steps and return a SignetResult whose
 * value is "<maxDeviceCount>+<Y|N>", which SignetResBuilder later splits on '+'. Missing required
 * fields give a PARAM_ERROR result rather than an exception.
 */
package cn.org.bjca.signet.invoke;

import cn.org.bjca.signet.BJCASignetInfo.ErrorInfo;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.core.ISignet;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.protocol.RegWithAuthCodeResponse;
import cn.org.bjca.signet.helper.protocol.RegWithUserAccountResponse;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

import java.util.List;

public class SignetReqBuilder {

	private ISignet isign = null;

	public SignetReqBuilder() {
		
	}

	/**
	 * SignetFactory builds instances through this constructor; the no-argument one leaves isign
	 * null, so the set methods need this one.
	 */
	public SignetReqBuilder(ISignet isignObj) {
		isign = isignObj;
	}

	public SignetResult setregWithUserAccountResponse(String clientRequestData)
			throws SignetException {

		RegWithUserAccountResponse response = JSONUtils
				.JSON2Object(clientRequestData,
						RegWithUserAccountResponse.class);
		String accessToken = response.getAccessToken();
		String userName = response.getName();
		String mobile = response.getMobile();
		String userId = response.getUserId();
		String appPolicy = response.getAppPolicy();
		
		// Only the access token, app policy and user ID are required; name and mobile may be empty
		// and are stored as given.
		if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(appPolicy) || StringUtils.isEmpty(userId)) {
			return new SignetResult(ErrorInfo.PARAM_ERROR, ":参数错误");
		} else {

			// Per-user keys append the user ID, while KEY_MSSP_ID records the current user.
			// SignetResBuilder looks up these same key names to find the mobile.
			isign.setProperty("KEY_USER_NAME" + userId, userName);
			isign.setProperty("KEY_ACCESS_TOKEN" + userId, accessToken);
			isign.setProperty("KEY_USER_MOBILE" + userId, mobile);
			isign.setProperty("KEY_MSSP_ID", userId);
			
			AppPolicy appPolicyBean = JSONUtils.JSON2Object(appPolicy, AppPolicy.class);

			int maxDeviceCount = appPolicyBean.getMaxDeviceCount();
			
			String isNeedPIN = "N";

			List<CertPolicy> certPolicys = appPolicyBean.getCertPolicys();

			// The first certificate policy whose PIN policy equals USE_PIN, ignoring case, sets Y
			// and stops the loop; an empty list leaves N.
			for (CertPolicy certPolicy : certPolicys) {
				String pinPolicy = certPolicy.getUsePINPolicy();

				if (pinPolicy.equalsIgnoreCase("USE_PIN")) {
					isNeedPIN = "Y";
					break;
				}
			}
			isign.setProperty("APP_POLICY", appPolicy);
			// For example, a limit of 3 with one USE_PIN policy gives "3+Y".
			String ret = maxDeviceCount + "+" + isNeedPIN;
			return new SignetResult(ret);
		}

	}
	
	/**
	 * Same flow as setregWithUserAccountResponse, but keyed by the MSSP ID from the response and
	 * storing no user name.
	 */
	public SignetResult setRegwithAuthCodeResponse(String clientRequestData)
			throws SignetException {

		RegWithAuthCodeResponse response = JSONUtils
				.JSON2Object(clientRequestData,
						RegWithAuthCodeResponse.class);
		String accessToken = response.getAccessToken();
		String mobile = response.getMobile();
		String msspId = response.getMsspID();
		String appPolicy = response.getAppPolicy();
		
		if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(appPolicy) || StringUtils.isEmpty(msspId)) {
			return new SignetResult(ErrorInfo.PARAM_ERROR, ":参数错误");
		} else {

			isign.setProperty("KEY_ACCESS_TOKEN" + msspId, accessToken);
			isign.setProperty("KEY_USER_MOBILE" + msspId, mobile);
			isign.setProperty("KEY_MSSP_ID", msspId);
			
			AppPolicy appPolicyBean = JSONUtils.JSON2Object(appPolicy, AppPolicy.class);

			int maxDeviceCount = appPolicyBean.getMaxDeviceCount();
			
			String isNeedPIN = "N";

			List<CertPolicy> certPolicys = appPolicyBean.getCertPolicys();

			for (CertPolicy certPolicy : certPolicys) {
				String pinPolicy = certPolicy.getUsePINPolicy();

				if (pinPolicy.equalsIgnoreCase("USE_PIN")) {
					isNeedPIN = "Y";
					break;
				}
			}
			isign.setProperty("APP_POLICY", appPolicy);
			String ret = maxDeviceCount + "+" + isNeedPIN;
			return new SignetResult(ret);
		}

	}

}
