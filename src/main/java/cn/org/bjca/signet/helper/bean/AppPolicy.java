/*
 * Holds an application policy as mutable state with no validation: channel ids, a live-check flag
 * and action, a device limit and CertPolicy entries.
 */
package cn.org.bjca.signet.helper.bean;

import java.util.ArrayList;
import java.util.List;

public class AppPolicy {
    private List<String> CAChannelIds;
    private boolean      mobileLiveCheck;
    private String       liveCheckAction;
    private int           maxDeviceCount;
    private ArrayList<CertPolicy> certPolicys;


    public int getMaxDeviceCount() {
        return maxDeviceCount;
    }

    public void setMaxDeviceCount(int maxDeviceCount) {
        this.maxDeviceCount = maxDeviceCount;
    }

    /**
     * Returns the stored ArrayList itself, not a copy, so changes a caller makes to it show here.
     */
    public ArrayList<CertPolicy> getCertPolicys() {
        return certPolicys;
    }

    public void setCertPolicys(ArrayList<CertPolicy> certPolicys) {
        this.certPolicys = certPolicys;
    }

    public List<String> getCAChannelIds() {
        return CAChannelIds;
    }

    /**
     * Assigns without "this." because the parameter differs from the field in case; renaming the
     * parameter to match the field would make it assign to itself.
     */
    public void setCAChannelIds(List<String> cAChannelIds) {
        CAChannelIds = cAChannelIds;
    }

    public String getLiveCheckAction() {
        return liveCheckAction;
    }

    public void setLiveCheckAction(String liveCheckAction) {
        this.liveCheckAction = liveCheckAction;
    }

    public boolean isMobileLiveCheck() {
        return mobileLiveCheck;
    }

    public void setMobileLiveCheck(boolean mobileLiveCheck) {
        this.mobileLiveCheck = mobileLiveCheck;
    }
}
