package cn.org.bjca.signet.sdk;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;

/**
 * 信鼎SDK _返回参数 回调类
 */
public interface SignetCallBack {

	//登录接口返回
	void loginCallBack(ResultEntity resultEntity);
	
	//签名接口返回
	void signDataCallBack(ResultEntity resultEntity);
	
	//商户注册接口返回
	void registerCallBack(ResultEntity resultEntity);
	
	//扫二维码登陆
	void qrLoginCallBack(ResultEntity resultEntity);
	
	//签名接口返回
	void qrSignDataCallBack(ResultEntity resultEntity);

    //扫二维码注册
    void qrRegisterCallBack(ResultEntity resultEntity);
    
    //走签章平台签署
    void signDocuCallBack(ResultEntity resultEntity);
    
    //设置手写头像
    void setHandWritingCallBack(ResultEntity resultEntity);
    
    //根据Mssp模式返回忘记密码
    void findBackUserCallBack(ResultEntity resultEntity);
    
    //自注册Mssp模式返回
    void selfRegisterCallBack(ResultEntity resultEntity);

    //自注册返回用户信息
    void selfRegInfoCallBack(UserEntity userEntity);

    //自注册获取OCR信息
    void selfRegGetOcrCallBack(OCRInfoBean ocrInfo);

    //手指头方式设置手写签名完成后返回
    void setFingerCallBack(ResultEntity resultEntity);
    
    //获取文档状态
    void getDocuInfoCallBack(ResultEntity resultEntity);

    //企业用章回调
    void enterPriseSealCallBack(ResultEntity resultEntity);

    //获取企业用章回调
    void enterPriseSealSingleCallBack(ResultEntity resultEntity);

    //获取企业用章图片回调
    void enterPriseSealImageSingleCallBack(ResultEntity resultEntity);

    //离线获取证书请求回调
    void reqOfflineCertCallBack(ResultEntity resultEntity);

    //离线签名，返回摘要等信息的回调
    void offlineSignCallBack(OfflineSignResultEntity offlineSignResult);
}
