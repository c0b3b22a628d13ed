/*
 * Looks up a user's profile through the provider registered with EaseUI and loads their avatar,
 * choosing the recruiter or job-seeker loader by the id's first letter.
 */
package com.hyphenate.easeui.utils;

import android.widget.ImageView;

import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * 按会话 id 读取并显示用户信息，信息来自 EaseUI 设置的 EaseUserProfileProvider
 */
public class EaseUserUtils {

    /**
     * 未设置 provider 时返回 null
     */
    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        // Returns null without calling the provider when either is missing.
        if (provider == null || username == null) {
            return null;
        }
        return provider.getUser(username);
    }

    /**
     * 显示头像：r 开头的 id 是招聘者，其余按求职者性别显示默认头像
     */
    public static void setUserAvatar(String username, ImageView imageView) {
        EaseUser user = getUserInfo(username);
        String avatar = user == null ? null : user.getAvatar();
        // A null username falls through to the job-seeker loader.
        if (username != null && username.startsWith("r")) {
            ImageLoaderUtils.loadHeadBoss(avatar, imageView);
        } else {
            // Gender 0 is passed when no profile is found.
            ImageLoaderUtils.loadHeadUser(avatar, imageView, user == null ? 0 : user.getGender());
        }
    }
}
