/*
 * Keeps two local-only lists of candidate ids for the recruiter, one per instance. The two
 * instances differ only in the CommonDataType whose name prefixes the SharedPreferences key. Each
 * list is stored as JSON under that name plus the current uuid, and addItem appends an id to both
 * the disk and memory copies.
 */
package com.hyphenate.common.data.holder.recruiter;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.BasicDataHolder;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘官浏览过我的候选人和对我感兴趣的候选人id
 */
public class RecruiterLocalUserIdHolder extends BasicDataHolder<List<String>> {

    public static final RecruiterLocalUserIdHolder SEENME_INSTANCE = new RecruiterLocalUserIdHolder(CommonDataType.RECRUITER_SEEN_ME_USERS);
    public static final RecruiterLocalUserIdHolder FOLLOWME_INSTANCE = new RecruiterLocalUserIdHolder(CommonDataType.RECRUITER_FOLLOW_ME_USERS);

    public CommonDataType commonDataType;

    public RecruiterLocalUserIdHolder(CommonDataType type) {
        strategy = Strategy.LOCAL_FIRST;
        commonDataType = type;
    }

    @Override
    public List<String> getDataFromServer(Context context) {
        return null;//仅本地数据
    }

    @Override
    public List<String> getDataNonNull(Context context) {
        List<String> userList = getData(context);
        if (userList == null) {
            userList = new ArrayList<>();
        }
        return userList;
    }

    @Override
    public void loadDataInDisk(List<String> data, Context context) {
        String identityId = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(identityId)) {//不能为空认为是错误的缓存，或者没必要缓存
            return;
        }
        SharedPreUtil.putString(context, commonDataType.name() + identityId, JsonUtil.toJson(data));
    }

    @Override
    public void clearDataInDisk(Context context) {
        String identityId = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(identityId)) {//不能为空认为是错误的缓存，或者没必要缓存
            return;
        }
        // Writing null clears the stored value. getDataFromDisk treats null like an empty string
        // and returns null.
        SharedPreUtil.putString(context, commonDataType.name() + identityId, null);
    }

    @Override
    public List<String> getDataFromDisk(Context context) {
        String identityId = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(identityId)) {//不能为空认为是错误的缓存，或者没必要缓存
            return null;
        }
        String json = SharedPreUtil.getString(context, commonDataType.name() + identityId);
        if (TextUtils.isEmpty(json)) {
            return null;//缓存数据丢失
        }

        return JsonUtil.getEntityList(json, String.class);
    }

    /**
     * Skips duplicates but rewrites the list either way. With stored ids [a], adding a keeps [a]
     * and adding b gives [a, b]. Disk is written before memory, and with no uuid only the memory
     * copy changes.
     */
    public void addItem(String itemId, Context context) {
        List<String> localIdList = getDataNonNull(context);
        if (!localIdList.contains(itemId)) {
            localIdList.add(itemId);
        }
        loadDataInDisk(localIdList, context);
        loadDataInMemory(localIdList);
    }
}
