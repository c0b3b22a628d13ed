/*
 * Holds the attachment fields of Resume except the creation time, as public fields with no
 * accessors.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;

/**
 * 上传文件后保存的附件简历记录
 */
public class ResumeRecord implements Serializable {
    public int attachmentId;
    public String name;
    public String extension;
    public String filePath;
    public String size;
    public String sizeUnit;
}
