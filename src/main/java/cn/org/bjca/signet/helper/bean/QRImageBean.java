/*
 * Holds six string values for a request, each read and replaced through a plain getter and setter,
 * on top of whatever the MSSPRequestBase parent carries.
 */
package cn.org.bjca.signet.helper.bean;

import cn.org.bjca.signet.helper.protocol.MSSPRequestBase;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until its
 * setter runs.
 */
public class QRImageBean extends MSSPRequestBase {


    private String state;

    private String signtoken;

    private String signature;

    private String cert;

    private String eseal;

    private String dataLevel;

    public String getState() {
        return state;
    }

    /**
     * Each setter stores its argument as given, with no check, so null or empty values pass
     * straight through to the getter.
     */
    public void setState(String state) {
        this.state = state;
    }

    public String getSigntoken() {
        return signtoken;
    }

    public void setSigntoken(String signtoken) {
        this.signtoken = signtoken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getEseal() {
        return eseal;
    }

    public void setEseal(String eseal) {
        this.eseal = eseal;
    }

    public String getDataLevel() {
        return dataLevel;
    }

    public void setDataLevel(String dataLevel) {
        this.dataLevel = dataLevel;
    }
}
