/*
 * Supplies EaseUI with display data for each chat participant. getUser builds an EaseUser tagged
 * with the current role and fills it from one of two sources. If the username ends with the uuid
 * given at construction, it reads the signed-in account's cached profile. Otherwise it reads the
 * cached Conversation of the other party. The role decides which cached profile describes the
 * current user and which Conversation fields make up the other party's subtitle.
 */
package com.example.chat.utils;

import android.app.Activity;

import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;

public class UserProfileProvider implements EaseUI.EaseUserProfileProvider {
    /**
     * Passed to UserData and RecruiterData each time the signed-in profile is read.
     */
    public Activity activity;
    /**
     * Only 1 and 2 fill in data. For any other value, setTarget leaves the EaseUser as built, and
     * setSelf sets an empty nickname and avatar.
     */
    public int role;
    public String uuid;

    public UserProfileProvider(int role, Activity activity, String uuid) {
        this.role = role;
        this.activity = activity;
        this.uuid = uuid;
    }

    public int getRole() {
        return role;
    }

    /**
     * Fills the other party from the Conversation cached under their username. Role 1 builds a
     * subtitle such as "Acme • HR" from company name and duty, and role 2 uses the position name.
     * When no Conversation is cached, roles 1 and 2 fall through to a loading placeholder
     * nickname.
     */
    private void setTarget(EaseUser easeUser) {
        if (this.role == 1) {
            System.out.println("加载对方BOSS的信息:" + easeUser.getUsername());
            Conversation targetRecruiterConversation = ConversationHolder.getConversationById(easeUser.getUsername());
            if (targetRecruiterConversation != null) {
                easeUser.setNickname(targetRecruiterConversation.getName());
                easeUser.setAvatar(targetRecruiterConversation.getHeadImg());
                easeUser.setSubTitle(targetRecruiterConversation.getCompanyName() + " • " + targetRecruiterConversation.getDuty());
                return;
            }
        } else if (this.role == 2) {
            System.out.println("加载对方求职者的信息:" + easeUser.getUsername());
            Conversation targetUserConversation = ConversationHolder.getConversationById(easeUser.getUsername());
            if (targetUserConversation != null) {
                easeUser.setNickname(targetUserConversation.getName());
                easeUser.setAvatar(targetUserConversation.getHeadImg());
                easeUser.setSubTitle(targetUserConversation.getPositionName());
                return;
            }
        } else {
            return;
        }
        easeUser.setNickname("数据加载中...");
    }

    /**
     * The signed-in profile is fetched again for each field. A null profile returns before
     * anything is set, so the EaseUser keeps no nickname or avatar. Gender is copied only for role
     * 1.
     */
    private void setSelf(EaseUser easeUser) {
        String nickname = "";
        String avatar = "";
        System.out.println("加载自己的信息:" + easeUser.getUsername() + ",身份=" + role);
        if (role == 1) {
            if (UserData.INSTANCE.getUser(activity) == null) return;
            nickname = UserData.INSTANCE.getUser(activity).getUserInfo().getName();
            avatar = UserData.INSTANCE.getUser(activity).getUserInfo().getHeadImg();
            easeUser.setGender(UserData.INSTANCE.getUser(activity).getUserInfo().getGender());
        } else if (role == 2) {
            if (RecruiterData.INSTANCE.getRecruiter(activity) == null) return;
            nickname = RecruiterData.INSTANCE.getRecruiter(activity).getRecruiterInfo().getName();
            avatar = RecruiterData.INSTANCE.getRecruiter(activity).getRecruiterInfo().getHeadImg();
        }
        easeUser.setAvatar(avatar);
        easeUser.setNickname(nickname);
    }

    @Override
    public EaseUser getUser(String username) {
        EaseUser easeUser = new EaseUser(username, role);
        // A username such as "u_abc" counts as self when uuid is "abc"; every other username is
        // treated as the other party.
        if (username.endsWith(uuid)) {
            setSelf(easeUser);
        } else {
            setTarget(easeUser);
        }
        return easeUser;
    }
}
