package cn.org.bjca.signet.sdk;

/**
 * A result that also carries document details: the URL, status, location and a signature image.
 * ImageLocationTask builds it for getDocuInfoCallBack.
 */
public class DocInfoResultEntity extends ResultEntity {

    private String docuURL;

    private String docuStatus;

    private String location;

    private String persionSingImage;

    public String getDocuURL() {
        return docuURL;
    }

    public void setDocuURL(String docuURL) {
        this.docuURL = docuURL;
    }

    public String getDocuStatus() {
        return docuStatus;
    }

    public void setDocuStatus(String docuStatus) {
        this.docuStatus = docuStatus;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPersionSingImage() {
        return persionSingImage;
    }

    public void setPersionSingImage(String persionSingImage) {
        this.persionSingImage = persionSingImage;
    }
}
