/*
 * Pairs the gongsiname string with a list of EnterPriseImage values in a Serializable holder.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;
import java.util.List;

public class EnterpriseResultInfo implements Serializable {

    private static final long             serialVersionUID = 1L;
    private String                        gongsiname;
    /**
     * Serializing this object also needs the list and each of its elements to be serializable.
     */
    private List<EnterPriseImage> value;

    public String getGongsiname() {
        return gongsiname;
    }

    public void setGongsiname(String gongsiname) {
        this.gongsiname = gongsiname;
    }

    public List<EnterPriseImage> getValue() {
        return value;
    }

    public void setValue(List<EnterPriseImage> value) {
        this.value = value;
    }
}
