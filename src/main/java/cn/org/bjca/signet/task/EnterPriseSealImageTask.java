/*
 * Downloads the image of each enterprise seal in a given list using an existing access token, and
 * delivers them with the enterprise name to the calling context through SignetCallBack. It shows
 * no progress dialog; EnterPriseSealTask starts it only after closing its own. onPreExecute
 * initialises SignetConfig and SignDataUtil before doInBackground reads the service URL. Results
 * build up in eLists and enterPriseResultInfo, which onPostExecute reads.
 */
package cn.org.bjca.signet.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.core.EnterPriseSealUtil;
import cn.org.bjca.signet.core.SignDataUtil;
import cn.org.bjca.signet.helper.bean.EnterPriseImage;
import cn.org.bjca.signet.helper.bean.EnterpriseResultInfo;
import cn.org.bjca.signet.helper.bean.EnterpriseSeal;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;

import java.util.ArrayList;
import java.util.List;

public class EnterPriseSealImageTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String errMsg = "";
    private String accessToken;
    private List<EnterpriseSeal> mList;
    private EnterpriseResultInfo enterPriseResultInfo;
    private List<EnterPriseImage> eLists;
    private String enterPriseName;

    public EnterPriseSealImageTask(Context mContext, String mToken,
                                   List<EnterpriseSeal> list,
                                   String enterPriseName) {
        this.mContext = mContext;
        this.accessToken = mToken;
        this.mList = list;
        this.enterPriseName = enterPriseName;
        // Both containers are created here; the background step only fills them.
        this.enterPriseResultInfo = new EnterpriseResultInfo();
        eLists = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SignetConfig.init(mContext);
        SignDataUtil.initSignet(mContext);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/m/", "");
        // An unreachable server fails the task with errMsg "", so the failure toast reports the
        // network; a failed image fetch fails it with the server's message.
        boolean reachable = HTTPUtils.netWorkAvaliable(url);
        if (reachable) {
            // The enterprise name is set before any image is fetched, but it reaches the caller
            // only if every fetch succeeds.
            enterPriseResultInfo.setGongsiname(enterPriseName);
            try {
                // There is one image call per seal, in list order, and names stay paired with
                // images by index. One failing call abandons the whole list and returns false, so
                // no partial result is delivered.
                for (int i = 0; i < mList.size(); i++) {
                    String image = EnterPriseSealUtil.getEnterPriseSealImage(accessToken, mList.get(i).getImageID());
                    EnterPriseImage eImage = new EnterPriseImage();
                    eImage.setName(mList.get(i).getName());
                    eImage.setImgurl("data:image/png;base64," + image);
                    eLists.add(eImage);
                }
            } catch (Exception e) {
                errMsg = e.getMessage();
                return false;
            }
            // Reached only when every image succeeded; an empty mList gives an empty value list
            // and still succeeds.
            enterPriseResultInfo.setValue(eLists);
        }else {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result carries RESQ_ENTERPRISESEAL and status "0000", and the cast below needs
        // mContext to implement SignetCallBack.
        if (result) {
            ResultEntity mResult = new ResultEntity();
            mResult.setEnterPriseResultInfo(enterPriseResultInfo);
            mResult.setMsg("SUCCESS");
            mResult.setRequestCode(RequestCode.RESQ_ENTERPRISESEAL);
            mResult.setStatus("0000");
            //通知给sdk类
            ((SignetCallBack) mContext).enterPriseSealCallBack(mResult);
        } else {
            // An empty errMsg means the reachability check failed; any failed image call instead
            // sets errMsg from its exception.
            if ("".equals(errMsg)) {
                Toast.makeText(mContext, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
        super.onPostExecute(result);
    }
}
