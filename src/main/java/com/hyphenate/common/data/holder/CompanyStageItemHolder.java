/*
 * Caches the company-stage options, a list of Item entries fetched with the IdentityCache token.
 * It uses the LOCAL_FIRST strategy and stores the list on disk as JSON under the COMPANY_STAGE
 * name. Each time data enters memory, two lookup maps between id and name are derived, and the
 * getters load data before returning them.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyStageItemHolder extends BasicDataHolder<List<Item>> {

    public static final CompanyStageItemHolder INSTANCE = new CompanyStageItemHolder();

    /**
     * Maps stage id to stage name; it is replaced whole on each load rather than changed in place.
     */
    public volatile Map<Integer, String> stageMap;

    /**
     * Reverse of stageMap; a name that appears twice maps to the id of its last occurrence.
     */
    public volatile Map<String, Integer> stageValueMap;

    public CompanyStageItemHolder() {
        strategy = Strategy.LOCAL_FIRST;
        stageMap = new HashMap<>();
        stageValueMap = new HashMap<>();
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<Item> getDataFromDisk(Context context) {
        String value = SharedPreUtil.getString(context, CommonDataType.COMPANY_STAGE.name());
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonUtil.getEntityList(value, Item.class);
    }

    @Override
    public List<Item> getDataFromServer(Context context) {
        ResponseBody<List<Item>> itemResponse = StaticDataApiImpl.getInstance()
                .getCompanyStage(IdentityCache.INSTANCE.getToken(context));
        // Treats a missing response or a non-200 code as no data so the base class can fall back.
        if (itemResponse == null || itemResponse.getCode() != 200) {
            return null;
        }
        return itemResponse.getData();
    }

    @Override
    public List<Item> getDataNonNull(Context context) {
        List<Item> list = getData(context);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Calls loadData first so the map reflects disk or server data on first use, not the empty map
     * set by the constructor.
     */
    public Map<Integer, String> getStageMap(Context context) {
        loadData(context);
        return stageMap;
    }

    public Map<String, Integer> getStageValueMap(Context context) {
        loadData(context);
        return stageValueMap;
    }

    @Override
    public void loadDataInDisk(List<Item> data, Context context) {
        SharedPreUtil.putString(context, CommonDataType.COMPANY_STAGE.name(), JsonUtil.toJson(data));
    }

    @Override
    public void loadDataInMemory(List<Item> data) {
        // Example: items (3, "x") and (5, "y") produce stageMap {3: "x", 5: "y"} and stageValueMap
        // {"x": 3, "y": 5}. A null list leaves both maps empty and sets dataInMemory to null.
        Map<Integer, String> stageMap = new HashMap<>();
        Map<String, Integer> stageValueMap = new HashMap<>();
        if (data != null) {
            for (Item item : data) {
                stageMap.put(item.getId(), item.getName());
                stageValueMap.put(item.getName(), item.getId());
            }
        }
        // Assigned after both maps are complete; the super call last updates dataInMemory.
        this.stageMap = stageMap;
        this.stageValueMap = stageValueMap;
        super.loadDataInMemory(data);
    }
}
