/*
 * Serializable notification record whose identity is its int id alone. equals and hashCode both
 * use only id, so two instances with different content but the same id are treated as duplicates
 * in sets and maps. The only constructor derives id from a message id string.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

public class NotifyResponse implements Serializable {
    public String content;
    public long createdAt;
    public int id;
    public String detailUrl;
    public int showType;
    public String title;
    public int type;

    @Override
    public boolean equals(Object obj) {
        // Checks that obj is a NotifyResponse and then compares only the id fields; instanceof
        // also makes a null argument return false.
        return obj instanceof NotifyResponse && ((NotifyResponse) obj).id == id;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getId() {
        return id;
    }

    public int getShowType() {
        return showType;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Returning id itself keeps hashing consistent with equals.
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * msgId must not be null, because indexOf is called on it directly.
     */
    public NotifyResponse(String msgId) {
        String search = "system_notice";
        int targetIndex = msgId.indexOf(search);
        if (targetIndex >= 0) {
            // Takes every character after the first "system_notice". For example,
            // "xsystem_notice42" gives "42", and id becomes 42.
            String idText = msgId.substring(targetIndex + search.length());
            // If the remaining text is empty or not an integer, for example "system_notice" alone,
            // parseInt throws, the exception is swallowed, and id keeps its default of 0, as it
            // also does when the marker is absent.
            try {
                id = Integer.parseInt(idText);
            } catch (Exception e) {
            }
        }
    }
}
