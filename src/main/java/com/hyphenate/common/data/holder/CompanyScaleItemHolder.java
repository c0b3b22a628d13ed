/*
 * Caches the company-scale options, a list of Item id and name pairs, from StaticDataApiImpl. It
 * uses the LOCAL_FIRST strategy and stores the list on disk as JSON under the COMPANY_SCALE name.
 * Every time data enters memory, the override of loadDataInMemory rebuilds an id-to-name map and a
 * name-to-id map. getScaleMap and getScaleValueMap trigger loading before returning them.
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

public class CompanyScaleItemHolder extends BasicDataHolder<List<Item>> {

    public static final CompanyScaleItemHolder INSTANCE = new CompanyScaleItemHolder();

    /**
     * Maps option id to display name; it starts empty until the first load.
     */
    public volatile Map<Integer, String> scaleMap;

    public volatile Map<String, Integer> scaleValueMap;

    public CompanyScaleItemHolder() {
        strategy = Strategy.LOCAL_FIRST;
        scaleMap = new HashMap<>();
        scaleValueMap = new HashMap<>();
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<Item> getDataFromDisk(Context context) {
        String value = SharedPreUtil.getString(context, CommonDataType.COMPANY_SCALE.name());
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonUtil.getEntityList(value, Item.class);
    }

    @Override
    public List<Item> getDataFromServer(Context context) {
        ResponseBody<List<Item>> listResponse = StaticDataApiImpl.getInstance()
                .getCompanyScale(IdentityCache.INSTANCE.getToken(context));
        // A non-200 code or missing response yields null, sending getData to its fallback path.
        if (listResponse == null || listResponse.getCode() != 200) {
            return null;
        }
        return listResponse.getData();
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
     * loadData runs getData, whose memory check makes every call after the first load return
     * quickly.
     */
    public Map<Integer, String> getScaleMap(Context context) {
        loadData(context);
        return scaleMap;
    }

    public Map<String, Integer> getScaleValueMap(Context context) {
        loadData(context);
        return scaleValueMap;
    }

    @Override
    public void loadDataInDisk(List<Item> data, Context context) {
        SharedPreUtil.putString(context, CommonDataType.COMPANY_SCALE.name(), JsonUtil.toJson(data));
    }

    @Override
    public void loadDataInMemory(List<Item> data) {
        // Example: items (1, "a") and (2, "b") give scaleMap {1: "a", 2: "b"} and scaleValueMap
        // {"a": 1, "b": 2}; a repeated name keeps the last id. Null data produces empty maps and
        // clears dataInMemory.
        Map<Integer, String> scaleMap = new HashMap<>();
        Map<String, Integer> scaleValueMap = new HashMap<>();
        if (data != null) {
            for (Item item : data) {
                scaleMap.put(item.getId(), item.getName());
                scaleValueMap.put(item.getName(), item.getId());
            }
        }
        // Both maps are swapped in only once they are complete, so a reader never gets a partly
        // built map.
        this.scaleMap = scaleMap;
        this.scaleValueMap = scaleValueMap;
        super.loadDataInMemory(data);
    }
}
