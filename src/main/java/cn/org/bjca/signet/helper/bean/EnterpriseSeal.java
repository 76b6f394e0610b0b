/*
 * Read-only, serializable enterprise seal entry with a name and an image ID; with no setters or
 * constructor, values arrive only through reflective deserialization.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

/**
 * 企业印章
 *
 */
public class EnterpriseSeal implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String imageID;

    public String getName() {
        return name;
    }

    public String getImageID() {
        return imageID;
    }
}
