/*
 * Flat record for an entry that refers to another item through targetId and targetType. It also
 * holds a separate jumpTargetId and the referenced item's text in targetContent. Unlike Post, it
 * is not Serializable and carries a createdAt value, with no counters, images or replies. All
 * fields are public and have plain getters and setters that do no checking.
 */
package com.hyphenate.common.model.community;

public class TargetPost {
    public int id;
    public int targetId;
    /**
     * Plain int with no constants or checks in this class, so any value is stored as given.
     */
    public int targetType;
    public int jumpTargetId;
    public String content;
    public String authorTag;
    public String authorHeadImg;
    public String authorName;
    /**
     * Held as a long and returned unchanged by getCreatedAt, with no conversion or formatting.
     */
    public long createdAt;
    public String targetContent;

    public String getAuthorHeadImg() {
        return authorHeadImg;
    }

    public void setAuthorHeadImg(String authorHeadImg) {
        this.authorHeadImg = authorHeadImg;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorTag() {
        return authorTag;
    }

    public void setAuthorTag(String authorTag) {
        this.authorTag = authorTag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getJumpTargetId() {
        return jumpTargetId;
    }

    public void setJumpTargetId(int jumpTargetId) {
        this.jumpTargetId = jumpTargetId;
    }

    public String getTargetContent() {
        return targetContent;
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
