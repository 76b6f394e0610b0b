/*
 * Delivers a finished activity result to the app. The request code in the Intent decides how the
 * result is parsed and which SignetCallBack method receives it. Offline single-sign results are
 * parsed here into an OfflineSignResultEntity. All other results go through APPUtils.onSuccess and
 * then a switch on the parsed requestCode. The receiving Context must itself implement
 * SignetCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;

/**
 * 信鼎SDK _返回参数 处理类
 *
 */
public class MessageControler {

	/**
	 * Routes a result Intent to the callback method that matches its request code. ctx must
	 * implement SignetCallBack, or the cast throws ClassCastException. A null data (a cancelled
	 * activity) is left to APPUtils, which treats it as a cancel.
	 */
	public static void messageHandle(Context ctx, Intent data) {
		// With no Context there is nowhere to deliver the result, so it is only logged and
		// dropped.
		if(ctx == null){
			Log.d(MSSPConst.TAG,"传入参数:Context为空");
		}else {
			// Checking data first avoids calling getIntExtra on null; a null Intent reads as code
			// 0 and goes on to APPUtils.
			int reqCode = data == null ? 0 : data.getIntExtra(MSSPConst.SIGNET_REQUEST_CODE, 0);
			// This path bypasses APPUtils and reads the OFFLINE_* keys. Nothing here is wrapped in
			// a try, and any missing key just leaves its field null.
			if(reqCode == RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN){
				OfflineSignResultEntity offlineSignResultEntity = new OfflineSignResultEntity();
				offlineSignResultEntity.setHash(data.getStringExtra(MSSPConst.OFFLINE_HASH_DATA));
				offlineSignResultEntity.setHashPolicy(data.getStringExtra(MSSPConst.OFFLINE_HASH_POLICY));
				offlineSignResultEntity.setSignatrue(data.getStringExtra(MSSPConst.OFFLINE_SIGNATURE));
				offlineSignResultEntity.setSignCert(data.getStringExtra(MSSPConst.OFFLINE_USER_CERT));
				offlineSignResultEntity.setText(data.getStringExtra(MSSPConst.OFFLINE_TEXT));
				offlineSignResultEntity.setStatus(data.getStringExtra(MSSPConst.SIGNET_RESULT_CODE));
				offlineSignResultEntity.setMsg(data.getStringExtra(MSSPConst.SIGNET_RESULT_MSG));
				((SignetCallBack) ctx).offlineSignCallBack(offlineSignResultEntity);
			}else {
				// A null return means parsing threw, and in that case no callback fires at all.
				ResultEntity resultEntity = APPUtils.onSuccess(data);
				if (resultEntity != null) {
					// Several codes share a callback. The four find-back codes go to
					// findBackUserCallBack. RESQ_SIGN, RESQ_SIGN_GROUP and RESQ_ADD_SIGN go to
					// signDataCallBack. Enabling and disabling the finger both go to
					// setFingerCallBack. RESQ_REG and RESQ_ANONYMOUS_REG go to registerCallBack,
					// and both sign-image codes go to setHandWritingCallBack. A handler that needs
					// to tell them apart must read getRequestCode.
					switch (resultEntity.getRequestCode()) {
						case RequestCode.RESQ_SIGN:
							((SignetCallBack) ctx).signDataCallBack(resultEntity);
							break;
						case RequestCode.RESQ_LOGIN:
							((SignetCallBack) ctx).loginCallBack(resultEntity);
							break;
						case RequestCode.RESQ_QR_REG://扫二维码注册
							((SignetCallBack) ctx).qrRegisterCallBack(resultEntity);
							break;
						case RequestCode.RESQ_QR_LOGIN://扫二维码登录
							((SignetCallBack) ctx).qrLoginCallBack(resultEntity);
							break;
						case RequestCode.RESQ_REG://商户注册
							((SignetCallBack) ctx).registerCallBack(resultEntity);
							break;
						case RequestCode.RESQ_FIND_BACK_USER://忘记密码
							((SignetCallBack) ctx).findBackUserCallBack(resultEntity);
							break;
						case RequestCode.RESQ_QR_SIGN:
							((SignetCallBack) ctx).qrSignDataCallBack(resultEntity);
							break;
						case RequestCode.RESQ_SIGN_DOCU://签章平台调用
							((SignetCallBack) ctx).signDocuCallBack(resultEntity);
							break;
						case RequestCode.RESQ_SET_SIGN_IMG:
							((SignetCallBack) ctx).setHandWritingCallBack(resultEntity);
							break;
						case RequestCode.RESQ_FIND_BACK_SIGNET://忘记密码 正常流程
							((SignetCallBack) ctx).findBackUserCallBack(resultEntity);
							break;
						case RequestCode.RESQ_SELF_REG://自注册
							((SignetCallBack) ctx).selfRegisterCallBack(resultEntity);
							break;

						case RequestCode.RESQ_CAP_SIGN_IMG:
							((SignetCallBack) ctx).setHandWritingCallBack(resultEntity);
							break;
						case RequestCode.RESQ_SELF_REG_INFO:
							// The cast holds because onSuccess builds a UserEntity for this same
							// code.
							UserEntity userEntity = (UserEntity)resultEntity;
							((SignetCallBack) ctx).selfRegInfoCallBack(userEntity);
							break;
						case RequestCode.RESQ_SELF_REG_GET_OCR:
							// Likewise, onSuccess builds an OCRInfoBean for this code.
							OCRInfoBean ocrInfoBean =(OCRInfoBean)resultEntity;
							((SignetCallBack) ctx).selfRegGetOcrCallBack(ocrInfoBean);
							break;
						case RequestCode.RESQ_ANONYMOUS_REG:
							((SignetCallBack) ctx).registerCallBack(resultEntity);
							break;
						case RequestCode.RESQ_ENABLE_FINGER:
							((SignetCallBack) ctx).setFingerCallBack(resultEntity);
							break;
						case RequestCode.RESQ_DISABLE_FINGER:
							((SignetCallBack) ctx).setFingerCallBack(resultEntity);
							break;
						case RequestCode.RESQ_FIND_BACK_ENTERPRISE_SIGNET:
							((SignetCallBack) ctx).findBackUserCallBack(resultEntity);
							break;
						case RequestCode.RESQ_SIGN_GROUP:
							//自定义快速签名
							((SignetCallBack) ctx).signDataCallBack(resultEntity);
							break;
						case RequestCode.RESQ_ADD_SIGN:
							//自定义快速签名
							((SignetCallBack) ctx).signDataCallBack(resultEntity);
							break;
						case RequestCode.RESQ_FIND_BACK_ENTERPRISE:
							((SignetCallBack) ctx).findBackUserCallBack(resultEntity);
							break;
						case RequestCode.RESQ_ENTERPRISESEAL:
							//企业用章回调
							((SignetCallBack) ctx).enterPriseSealCallBack(resultEntity);
							break;
						case RequestCode.RESQ_ENTERPRISESEAL_SINGLE:
							//单独获取企业用章回调
							((SignetCallBack) ctx).enterPriseSealSingleCallBack(resultEntity);
							break;
						case RequestCode.RESQ_ENTERPRISESEAL_IMAGE_SINGLE:
							//单独获取企业用章图片回调
							((SignetCallBack) ctx).enterPriseSealImageSingleCallBack(resultEntity);
							break;
						case RequestCode.RESQ_REQ_OFFLINE_CERT:
							((SignetCallBack) ctx).reqOfflineCertCallBack(resultEntity);
							break;
						// A code with no case here is dropped without any callback or log.
						default:
							break;
					}

				}
			}
			
		}
	}

}
