/*
 * Describes an attachment resume by id, base file name, extension, storage path, size and creation
 * time; size and its unit are separate strings, so a display such as "1.2" with "MB" must join the
 * two.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;

/**
 * 附件简历
 */
public class Resume implements Serializable {
    public int attachmentId; // 附件 id
    public String name; // 文件名，不含扩展名
    public String extension;
    public String filePath; // 文件地址
    public String size;
    public String sizeUnit; // 例如 KB、MB
    public String createdAt;

    public int getAttachmentId() {
        return attachmentId;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSize() {
        return size;
    }

    public String getSizeUnit() {
        return sizeUnit;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
