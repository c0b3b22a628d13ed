/*
 * Caches the ids of users the recruiter has marked as favorites, as a shared singleton built on
 * BasicDataHolder. The server copy is fetched through RecruiterApiImpl and reduced to user uuids.
 * The disk copy is a JSON list in SharedPreferences under the RECRUITER_FAVORITE_USER name plus
 * the current uuid, so each identity has its own entry. Ids are read through the inherited
 * getData, which getDataNonNull wraps.
 */
package com.hyphenate.common.data.holder.recruiter;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.BasicDataHolder;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.SummaryUserData;
import com.hyphenate.common.model.user.SummaryUserInfo;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘官收藏的用户id缓存
 */
public class RecruiterFavoriteUserIdHolder extends BasicDataHolder<List<String>> {

    public static final RecruiterFavoriteUserIdHolder INSTANCE = new RecruiterFavoriteUserIdHolder();

    public RecruiterFavoriteUserIdHolder() {
        strategy = Strategy.LOCAL_FIRST;
    }

    public static  final RecruiterFavoriteUserIdHolder getInstance() {

        return INSTANCE;
    }

    @Override
    public List<String> getDataFromServer(Context context) {
        // Skips the request when no recruiter profile is available. This includes any role other
        // than 2, because getRecruiter then returns null; otherwise it may load the profile from
        // SQLite first.
        if (RecruiterData.INSTANCE.getRecruiter(context) == null || RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo() == null) {
            return null;
        }
        ResponseBody<SummaryUserData> responseBody = RecruiterApiImpl.getInstance()
                .getFavoriteUserData(IdentityCache.INSTANCE.getUuid(context),
                        IdentityCache.INSTANCE.getToken(context));

        // A null response or a non-200 code yields null. A successful response yields a list,
        // which is empty when the data or its user list is missing, so callers can tell a failed
        // fetch apart from having no favorites.
        if (responseBody != null && responseBody.getCode() == 200) {
            SummaryUserData favoriteData = responseBody.getData();

            List<String> favoriteIds = new ArrayList<>();
            if (favoriteData != null) {
                List<SummaryUserInfo> lists = favoriteData.getUserLists();
                if (lists == null) {
                    return favoriteIds;
                }
                for (int i = 0; i < lists.size(); i++) {
                    favoriteIds.add(lists.get(i).getUuid());
                }
            }
            return favoriteIds;
        }
        return null;
    }

    @Override
    public void clearDataInDisk(Context context) {
        String identityId = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(identityId)) {//不能为空认为是错误的缓存，或者没必要缓存
            return;
        }
        // Stores an empty string rather than removing the key. getDataFromDisk treats an empty
        // value as missing and returns null.
        SharedPreUtil.putString(context, CommonDataType.RECRUITER_FAVORITE_USER.name() + identityId, "");
    }

    @Override
    public List<String> getDataFromDisk(Context context) {
        String identityId = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(identityId)) {//不能为空认为是错误的缓存，或者没必要缓存
            return null;
        }
        String json = SharedPreUtil.getString(context, CommonDataType.RECRUITER_FAVORITE_USER.name() + identityId);
        if (TextUtils.isEmpty(json)) {
            return null;//缓存数据丢失
        }
        return JsonUtil.getEntityList(json, String.class);
    }

    @Override
    public List<String> getDataNonNull(Context context) {
        // Never returns null: a missing cache gives a new empty list, and that list is not stored.
        List<String> favoriteIdList = getData(context);
        if (favoriteIdList == null) {
            favoriteIdList = new ArrayList<>();
        }
        return favoriteIdList;
    }

    @Override
    public void loadDataInDisk(List<String> favoriteIds, Context context) {
        String identityId = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(identityId)) {//不能为空认为是错误的缓存，或者没必要缓存
            return;
        }
        SharedPreUtil.putString(context, CommonDataType.RECRUITER_FAVORITE_USER.name() + identityId, JsonUtil.toJson(favoriteIds));
    }
}
