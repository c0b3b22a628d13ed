/*
 * Holds one chat partner's display data. The conversation id and role are fixed at construction.
 * Nickname, avatar, gender and subtitle start as null or 0 and are filled in later through the
 * setters.
 */
package com.hyphenate.easeui.domain;

/**
 * 聊天中显示的用户信息：昵称、头像、性别及标题栏副标题，由 EaseUI.EaseUserProfileProvider 按会话 id 填充
 */
public class EaseUser {
    /**
     * 会话 id（u/r 前缀加 uuid）
     */
    private final String username;
    /**
     * 当前登录者的身份，1 为求职者，2 为招聘者
     */
    private final int role;
    /**
     * These four fields stay null or 0 until a setter runs. EaseChatFragment.setUpView treats a
     * null or empty nickname as missing and falls back to another title.
     */
    private String nickname;
    private String avatar;
    private int gender;
    private String subTitle;

    public EaseUser(String username, int role) {
        this.username = username;
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public int getRole() {
        return role;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
