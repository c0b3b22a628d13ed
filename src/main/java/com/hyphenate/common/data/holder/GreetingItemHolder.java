/*
 * Holds greeting items for one role, with one shared instance for role 1 and one for role 2. Each
 * instance fetches from the static data API with the token and its role, and caches the result as
 * JSON under a role-specific key. Whenever a list reaches memory it is also indexed into map by
 * item id. getMap returns that index after calling the base class's loadData.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.GreetingItem;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GreetingItemHolder extends BasicDataHolder<List<GreetingItem>> {
    public static final GreetingItemHolder USER_INSTANCE = new GreetingItemHolder(1);
    public static final GreetingItemHolder BOSS_INSTANCE = new GreetingItemHolder(2);
    /**
     * 1 is used by USER_INSTANCE and 2 by BOSS_INSTANCE; the value is sent to the server and
     * appended to the disk key.
     */
    public int role;
    public Map<Integer, GreetingItem> map = new HashMap<>();

    public GreetingItemHolder(int role) {
        this.strategy = Strategy.LOCAL_FIRST;
        this.role = role;
    }

    public static final GreetingItemHolder getInstanceByRole(int role) {
        // Any role other than 1, such as 0 or 3, yields BOSS_INSTANCE.
        return role == 1 ? USER_INSTANCE : BOSS_INSTANCE;
    }

    @Override
    public void loadDataInDisk(List<GreetingItem> dataFromServer, Context context) {
        // The key is the enum name plus the role, for example GREETING_ITEM_2 for the boss
        // instance, so the two instances store their lists separately.
        SharedPreUtil.putString(context, CommonDataType.GREETING_ITEM.name() + "_" + role,
                JsonUtil.toJson(dataFromServer));
    }

    @Override
    public List<GreetingItem> getDataFromDisk(Context context) {
        String json = SharedPreUtil.getString(context, CommonDataType.GREETING_ITEM.name() + "_" + role);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.getEntityList(json, GreetingItem.class);
    }

    @Override
    public List<GreetingItem> getDataFromServer(Context context) {
        String token = IdentityCache.INSTANCE.getToken(context);
        ResponseBody<List<GreetingItem>> greetingItem = StaticDataApiImpl.getInstance().getGreetingItem(token, role);
        if (greetingItem == null || greetingItem.getCode() != 200) {
            return null;
        }
        return greetingItem.getData();
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<GreetingItem> getDataNonNull(Context context) {
        List<GreetingItem> data = getData(context);
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    @Override
    public void loadDataInMemory(List<GreetingItem> dataFromDiskOrServer) {
        super.loadDataInMemory(dataFromDiskOrServer);
        // A new map replaces the old one rather than being cleared, so a map returned earlier by
        // getMap keeps the previous items. A null list leaves an empty map, and when items share
        // an id the last one wins.
        map = new HashMap<>();
        if (dataFromDiskOrServer != null) {
            for (GreetingItem item : dataFromDiskOrServer) {
                map.put(item.getId(), item);
            }
        }
    }

    public Map<Integer, GreetingItem> getMap(Context context) {
        loadData(context);
        return this.map;
    }
}
