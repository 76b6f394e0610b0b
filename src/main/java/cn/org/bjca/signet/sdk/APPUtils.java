/*
 * Converts the Intent that a Signet activity returns into a ResultEntity, which MessageControler
 * then dispatches by request code. A null Intent becomes a fixed cancel result. Otherwise the
 * request code extra picks the subclass, shared extras fill the base fields, the signDatas extra
 * is rebuilt as SignDataReturnInfo items, and code-specific extras fill the subclass fields. Any
 * exception while reading extras yields null instead of a partial result.
 */
package cn.org.bjca.signet.sdk;

import android.content.Intent;

import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.bean.SignDataReturnInfo;

import java.util.ArrayList;
import java.util.List;

public class APPUtils {


    /**
     * Returns null only when reading or casting an extra throws; the cancel case and every request
     * code otherwise give a non-null entity.
     */
    public static ResultEntity onSuccess(Intent data) {

        ResultEntity resultEntity;

        // With no Intent, status is E0006 and the strings are empty rather than null, while
        // requestCode keeps its default of 0.
        if (data == null) {
            resultEntity = new ResultEntity();
            resultEntity.setStatus("E0006");
            resultEntity.setSignData("");
            resultEntity.setCert("");
            resultEntity.setMsg("用户取消操作");
            resultEntity.setSignId("");

        } else {
            // A missing extra reads as 0. The subclass has to be chosen here, before any field is
            // set, because the casts further down rely on it.
            int reqCode = data.getIntExtra(MSSPConst.SIGNET_REQUEST_CODE, 0);
            if (reqCode == RequestCode.RESQ_SET_SIGN_IMG) {             //头像返回需要多几个字段
                resultEntity = new SignImgEntity();
            } else if (reqCode == RequestCode.RESQ_SELF_REG_INFO) {      //自注册不一样
                resultEntity = new UserEntity();
            } else if (reqCode == RequestCode.RESQ_SELF_REG_GET_OCR) {      //拍照获取ocr时不一样
                resultEntity = new OCRInfoBean();
            } else {                           //其他情况
                resultEntity = new ResultEntity();
            }
            if (data != null) {
                try {
                    String code = data.getStringExtra(MSSPConst.SIGNET_RESULT_CODE);
                    String signId = data.getStringExtra(MSSPConst.SIGNET_SIGNID);
                    String cert = data.getStringExtra(MSSPConst.SIGNET_CERT);
                    String msspID = data.getStringExtra(MSSPConst.SIGNET_MSSP_ID);
                    String signData = data.getStringExtra(MSSPConst.SIGNET_SIGNDATA);
                    String msg = data.getStringExtra(MSSPConst.SIGNET_RESULT_MSG);
                    // This cast is unchecked. If the extra is not a List, or an item is not a
                    // SignDataInfos, the ClassCastException is caught below and the whole result
                    // becomes null.
                    List<SignDataInfos> signs = (List<SignDataInfos>) data.getSerializableExtra(MSSPConst.SIGNET_SIGNDATAS);
                    // Stays null when the extra is missing or empty, so callers get null rather
                    // than an empty list; for example, three incoming items give a three-item list
                    // in the same order.
                    List<SignDataReturnInfo> signDatas = null;
                    if (signs != null) {
                        if (signs.size() > 0) {
                            signDatas = new ArrayList<SignDataReturnInfo>();
                            for (int i = 0; i < signs.size(); i++) {
                                SignDataInfos infos = signs.get(i);
                                SignDataReturnInfo r_infos = new SignDataReturnInfo();
                                r_infos.setBusinessId(infos.getBusinessId());
                                // Every item gets the one top-level cert extra, not a certificate
                                // of its own.
                                r_infos.setCert(cert);
                                r_infos.setSignature(infos.getSignature());
                                r_infos.setSignDataJobID(infos.getSignDataJobID());
                                signDatas.add(r_infos);
                            }
                        }
                    }

                    // For RESQ_SELF_REG_INFO these defaults are overwritten, and an absent key
                    // there gives null instead; for other codes they are never stored.
                    String userName = "";
                    String userPhoneNumber = "";
                    String userIdCardNumber = "";
                    if (reqCode == RequestCode.RESQ_SELF_REG_INFO) {
                        userName = data.getStringExtra(MSSPConst.SIGNET_RESULT_NAME);
                        userPhoneNumber = data.getStringExtra(MSSPConst.SIGNET_RESULT_PHONE);
                        userIdCardNumber = data.getStringExtra(MSSPConst.SIGNET_RESULT_IDNUMBER);
                    }

                    // requestCode must be stored because MessageControler switches on it to pick
                    // the callback.
                    resultEntity.setRequestCode(reqCode);
                    resultEntity.setStatus(code);
                    resultEntity.setSignId(signId);
                    resultEntity.setMsspID(msspID);
                    resultEntity.setCert(cert);
                    resultEntity.setSignData(signData);
                    resultEntity.setMsg(msg);
                    resultEntity.setSignDatas(signDatas);

                    // The casts hold only because the branch at the top built the matching
                    // subclass for the same reqCode.
                    if (reqCode == RequestCode.RESQ_SELF_REG_INFO) {
                        ((UserEntity) resultEntity).setUserName(userName);
                        ((UserEntity) resultEntity).setUserPhoneNumber(userPhoneNumber);
                        ((UserEntity) resultEntity).setUserIdCardNumber(userIdCardNumber);
                    } else if (reqCode == RequestCode.RESQ_SELF_REG_GET_OCR) {
                        ((OCRInfoBean) resultEntity).setOcrName(data.getStringExtra("ocrName"));
                        ((OCRInfoBean) resultEntity).setOcrCardNumber(data.getStringExtra("ocrCardNumber"));
                        ((OCRInfoBean) resultEntity).setOcrPeriod(data.getStringExtra("ocrPeriod"));
                        ((OCRInfoBean) resultEntity).setOcrRequestId(data.getStringExtra("ocrRequestId"));
                    }
                } catch (Exception e) {
                    // Discards the half-filled entity, and MessageControler then fires no
                    // callback.
                    resultEntity = null;
                }
            }
        }
        return resultEntity;
    }
}
