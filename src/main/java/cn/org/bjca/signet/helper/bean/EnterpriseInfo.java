/*
 * Holds five String values under the names NAME, ORG, GS, TAX and XY, each with a getter and
 * setter and each null until set.
 */
package cn.org.bjca.signet.helper.bean;

public class EnterpriseInfo {
    private String NAME;
    private String ORG;
    private String GS;
    private String TAX;
    private String XY;

    public String getNAME() {
        return NAME;
    }

    /**
     * Assigns the upper-case field without "this.", which works only because the parameter's first
     * letter differs.
     */
    public void setNAME(String nAME) {
        NAME = nAME;
    }

    public String getORG() {
        return ORG;
    }

    public void setORG(String oRG) {
        ORG = oRG;
    }

    public String getGS() {
        return GS;
    }

    public void setGS(String gS) {
        GS = gS;
    }

    public String getTAX() {
        return TAX;
    }

    public void setTAX(String tAX) {
        TAX = tAX;
    }

    public String getXY() {
        return XY;
    }

    public void setXY(String xY) {
        XY = xY;
    }


}
