/*
 * Read-only signature placement response: the document status, a view URL, the location string and
 * an image. Each field is left null when the server omits it.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 获取签章位置响应
 *
 */
public class LocationResponse extends MSSPResponseBase {

    private String docuStatus;
    private String viewURL;
    private String location;
    private String image;

    public String getDocuStatus() {
        return docuStatus;
    }

    public String getViewURL() {
        return viewURL;
    }

    public String getLocation() {
        return location;
    }

    public String getImage() {
        return image;
    }
}
