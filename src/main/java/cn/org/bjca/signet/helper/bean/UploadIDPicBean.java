/*
 * Response to an ID photo upload; besides errCode and errMsg it returns the stored file's ID.
 */
package cn.org.bjca.signet.helper.bean;

import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;

/**
 * 证件照片上传响应
 *
 */
public class UploadIDPicBean extends MSSPResponseBase {

    /** 文件ID */
    private String fileId;

    public String getFileId() {
        return fileId;
    }
}
