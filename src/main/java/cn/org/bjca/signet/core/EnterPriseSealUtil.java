/*
 * Fetches an enterprise's seal data and a single seal image from the signing server by HTTP POST,
 * each using a version "2.0" request that carries the caller's access token. Both methods treat
 * any errCode other than "0" (compared ignoring case) as a failure. Every exception, including
 * network or parsing errors and the errCode check's own exception, is caught and rethrown as a
 * SignetException that keeps only the original message.
 */
package cn.org.bjca.signet.core;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealImageRequest;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealImageResponse;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealRequest;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealResponse;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;

public class EnterPriseSealUtil {

    public static EnterPriseSealResponse getEnterPriseSeal(String token) {
        EnterPriseSealRequest request = new EnterPriseSealRequest();
        request.setAccessToken(token);
        request.setVersion("2.0");

        EnterPriseSealResponse response = null;
        try {

            response = HTTPUtils.postRequest("m2/getenterpriseseal", request, EnterPriseSealResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0"))  {
                throw new SignetException(response.getErrMsg());
            }
            return response;

        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
    }

    public static String getEnterPriseSealImage(String token, String imageID) {
        EnterPriseSealImageRequest request = new EnterPriseSealImageRequest();
        request.setAccessToken(token);
        request.setImageID(imageID);
        request.setVersion("2.0");

        EnterPriseSealImageResponse response = null;
        try {

            // Unlike getEnterPriseSeal, this call serializes the request to a JSON string before
            // posting it, and only the image field of a successful response reaches the caller.
            response = HTTPUtils.postRequest("m2/getenterprisesealimage", JSONUtils.Object2JSON(request), EnterPriseSealImageResponse.class);

            if (!response.getErrCode().equalsIgnoreCase("0"))  {
                throw new SignetException(response.getErrMsg());
            }
            return response.getImage();

        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
    }

}
