/*
 * Keeps per-user lists of position ids that exist only on the device, with one shared instance for
 * the seen-me data type and one for the follow-me data type. The strategy is LOCAL_ONLY and
 * getDataFromServer returns null. Lists are saved as JSON in shared preferences under the data
 * type name plus the uuid. addItem reads the current list, appends the id if it is absent, and
 * writes the list to disk and to memory.
 */
package com.hyphenate.common.data.holder.user;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.BasicDataHolder;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class UserLocalIdListHolder extends BasicDataHolder<List<Integer>> {

    public static final UserLocalIdListHolder SEENME_INSTANCE = new UserLocalIdListHolder(CommonDataType.USER_SEEN_ME_POSITIONS);
    public static final UserLocalIdListHolder FOLLOWME_INSTANCE = new UserLocalIdListHolder(CommonDataType.USER_FOLLOW_ME_POSITIONS);

    /**
     * Selects the preference key prefix, so the two instances keep separate lists.
     */
    public CommonDataType commonDataType;

    public UserLocalIdListHolder(CommonDataType commonDataType) {
        this.strategy = Strategy.LOCAL_ONLY;
        this.commonDataType = commonDataType;
    }

    /**
     * Duplicates are ignored, but both copies are still rewritten. For example, [3, 7] stays [3,
     * 7] after addItem(7) and becomes [3, 7, 4] after addItem(4). Without a uuid the disk write is
     * skipped, but memory is still updated.
     */
    public void addItem(Integer id, Context context) {
        List<Integer> list = getDataNonNull(context);
        if (!list.contains(id)) {
            list.add(id);
        }
        loadDataInDisk(list, context);
        loadDataInMemory(list);
    }

    @Override
    public void clearDataInDisk(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        // Stores an empty string instead of removing the key. getDataFromDisk reads that as no
        // data.
        SharedPreUtil.putString(context, commonDataType.name() + uuid, "");
    }

    @Override
    public List<Integer> getDataFromDisk(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        String json = SharedPreUtil.getString(context, commonDataType.name() + uuid);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.getEntityList(json, Integer.class);
    }

    @Override
    public List<Integer> getDataFromServer(Context context) {
        // These lists have no server source.
        return null;
    }

    @Override
    public List<Integer> getDataNonNull(Context context) {
        List<Integer> value = getData(context);
        // When nothing is stored, a fresh empty list is returned, which addItem then fills and
        // saves.
        return value == null ? new ArrayList<>() : value;
    }

    @Override
    public void loadDataInDisk(List<Integer> data, Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        SharedPreUtil.putString(context, commonDataType.name() + uuid, JsonUtil.toJson(data));
    }
}
