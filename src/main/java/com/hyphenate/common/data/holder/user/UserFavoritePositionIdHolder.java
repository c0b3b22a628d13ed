/*
 * Caches the ids of positions the signed-in user has marked as favorite, preferring local data.
 * Disk storage is a JSON list in shared preferences under the USER_FAVORITE_POSITION name plus the
 * uuid, so each account has its own entry. Every disk method does nothing or returns null when
 * there is no uuid. The server path runs only when UserData yields a user with user info, and it
 * reduces the favorites response to each position's id.
 */
package com.hyphenate.common.data.holder.user;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.BasicDataHolder;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class UserFavoritePositionIdHolder extends BasicDataHolder<List<Integer>> {

    public final static UserFavoritePositionIdHolder INSTANCE = new UserFavoritePositionIdHolder();

    public UserFavoritePositionIdHolder() {
        // strategy is inherited from BasicDataHolder and set to LOCAL_FIRST for this holder.
        strategy = Strategy.LOCAL_FIRST;
    }

    /**
     * Returns the same object as INSTANCE. The constructor is public, so other instances can still
     * be created.
     */
    public static final UserFavoritePositionIdHolder getInstance() {
        return INSTANCE;
    }

    @Override
    public void clearDataInDisk(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        // Writes an empty string rather than removing the key, which getDataFromDisk then treats
        // as no data.
        SharedPreUtil.putString(context, CommonDataType.USER_FAVORITE_POSITION.name() + uuid, "");
    }

    @Override
    public List<Integer> getDataFromDisk(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        String json = SharedPreUtil.getString(context, CommonDataType.USER_FAVORITE_POSITION.name() + uuid);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.getEntityList(json, Integer.class);
    }

    @Override
    public List<Integer> getDataFromServer(Context context) {
        // getUser returns null unless the role is 1, so accounts with other roles never reach the
        // server call.
        if (UserData.INSTANCE.getUser(context) == null) {
            return null;
        }
        if (UserData.INSTANCE.getUser(context).getUserInfo() == null) {
            return null;
        }
        ResponseBody<PositionSummaryData> body = UserApiImpl.getInstance()
                .getFavoritePositionData(IdentityCache.INSTANCE.getUuid(context),
                        IdentityCache.INSTANCE.getToken(context));
        // A failed request gives null, while a successful reply with no data gives an empty list,
        // so callers can tell no answer apart from no favorites.
        if (body == null || body.getCode() != 200) {
            return null;
        }
        PositionSummaryData data = body.getData();
        List<Integer> idList = new ArrayList<>();
        if (data == null) {
            return idList;
        }
        List<PositionSummaryInfo> list = data.getPositionLists();
        if (list == null) {
            return idList;
        }
        // Each entry's getPosition() must be non-null. Order is kept: favorites with ids 5, 9 and
        // 12 produce [5, 9, 12].
        for (int i = 0; i < list.size(); i++) {
            idList.add(list.get(i).getPosition().getId());
        }
        return idList;
    }

    @Override
    public List<Integer> getDataNonNull(Context context) {
        List<Integer> value = getData(context);
        // The empty fallback is a new list on each call, so changes made to it are not kept.
        return value == null ? new ArrayList<>() : value;
    }

    @Override
    public void loadDataInDisk(List<Integer> data, Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        SharedPreUtil.putString(context, CommonDataType.USER_FAVORITE_POSITION.name() + uuid, JsonUtil.toJson(data));
    }


}
