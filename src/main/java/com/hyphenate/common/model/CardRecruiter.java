/*
 * Recruiter block of a chat card: avatar, name, job title and uuid, each a public string with a
 * getter and setter. Nothing here is validated, so any field may still be null when the card is
 * built.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 聊天卡片中的招聘者
 */
public class CardRecruiter implements Serializable {
    public String header;
    public String name;
    public String role; // 职务
    public String uuid;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
