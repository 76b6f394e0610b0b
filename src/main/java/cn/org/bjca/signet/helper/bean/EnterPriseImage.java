/*
 * Serializable pair of an enterprise seal's name and image URL; the fixed serialVersionUID keeps
 * Java-serialized copies readable as long as the field set stays compatible.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

/**
 * 企业印章图片
 *
 */
public class EnterPriseImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String imgurl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
