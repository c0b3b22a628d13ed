/*
 * Holds the two-level industry tree from the static data API, cached as JSON under the INDUSTRY
 * key. Each time a list reaches memory it derives lookup views from it: top-level names, child
 * names grouped per top level, and child id-to-name maps in both directions. Each getter calls the
 * base class's loadData and then returns the matching field.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryDataHolder extends BasicDataHolder<List<GenericType>> {
    public static final IndustryDataHolder INSTANCE = new IndustryDataHolder();

    /**
     * These views are replaced as whole objects by loadDataInMemory. The two maps cover child
     * entries only, not top-level ones.
     */
    public volatile Map<Integer, String> industryMap;
    public volatile Map<String, Integer> industryValueMap;
    public volatile List<String>[] results;
    public volatile String[] industryType;

    public IndustryDataHolder() {
        strategy = Strategy.LOCAL_FIRST;
    }

    @Override
    public void loadDataInDisk(List<GenericType> dataFromServer, Context context) {
        SharedPreUtil.putString(context, CommonDataType.INDUSTRY.name(), JsonUtil.toJson(dataFromServer));
    }

    @Override
    public List<GenericType> getDataFromDisk(Context context) {
        String json = SharedPreUtil.getString(context, CommonDataType.INDUSTRY.name());
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.getEntityList(json, GenericType.class);
    }

    @Override
    public List<GenericType> getDataFromServer(Context context) {
        ResponseBody<List<GenericType>> industries = StaticDataApiImpl.getInstance().getIndustries();
        if (industries == null || industries.getCode() != 200) {
            return null;
        }
        return industries.getData();
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<GenericType> getDataNonNull(Context context) {
        List<GenericType> data = getData(context);
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    @Override
    public void loadDataInMemory(List<GenericType> dataFromDiskOrServer) {
        Map<Integer, String> industryMap = new HashMap<>();
        Map<String, Integer> industryValueMap = new HashMap<>();
        // Each view is built in locals and assigned at the end, so each volatile field goes from
        // its old value straight to a fully built new one. Example: one top level A with children
        // (10, x) and (11, y) gives industryType [A], results[0] [x, y], industryMap {10=x, 11=y}
        // and industryValueMap {x=10, y=11}.
        int length = dataFromDiskOrServer.size();
        String[] industryType = new String[length];
        List<String>[] results = new ArrayList[length];
        for (int i = 0; i < length; i++) {
            GenericType tmp = dataFromDiskOrServer.get(i);
            industryType[i] = tmp.getName();
            List<String> tmpList = new ArrayList<>();
            for (GenericType child : tmp.getChild()) {
                tmpList.add(child.getName());
                // If two children share a name, industryValueMap keeps the last id; if two share
                // an id, industryMap keeps the last name.
                int id = Integer.valueOf(child.getId());
                industryMap.put(id, child.getName());
                industryValueMap.put(child.getName(), id);
            }
            results[i] = tmpList;
        }
        this.industryMap = industryMap;
        this.industryValueMap = industryValueMap;
        this.industryType = industryType;
        this.results = results;
        // The base class call comes after the fields are set, so whatever it does with the list
        // happens once the derived views already match it.
        super.loadDataInMemory(dataFromDiskOrServer);
    }

    public Map<Integer, String> getIndustryMap(Context context) {
        loadData(context);
        return industryMap;
    }

    public Map<String, Integer> getIndustryValueMap(Context context) {
        loadData(context);
        return industryValueMap;
    }

    public List<String>[] getResults(Context context) {
        loadData(context);
        return results;
    }

    public String[] getIndustryType(Context context) {
        loadData(context);
        return industryType;
    }
}
