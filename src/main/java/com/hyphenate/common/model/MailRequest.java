/*
 * Request to send an attachment resume to an email address; the caller fills attachment id, email,
 * uuid and position id through setters, and no field is checked here.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 把附件简历发送到邮箱的请求
 */
public class MailRequest implements Serializable {
    public int attachmentId;
    public String email;
    public String uuid;
    public int positionId;

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }
}
