/*
 * Caches the company welfare list from StaticDataApiImpl with the LOCAL_FIRST strategy, stored on
 * disk as JSON under the COMPANY_WELFARE name. On every load into memory it derives two views: the
 * items grouped by category, and a map from title to item. getGroupedWelfare and getWelfareMap
 * load the data before returning these views, which are replaced as whole new objects each time.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Welfare;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompanyWelfareItemHolder extends BasicDataHolder<List<Welfare>> {

    public static final CompanyWelfareItemHolder INSTANCE = new CompanyWelfareItemHolder();

    /**
     * LinkedHashMap keeps categories in the order their first item appears in the list, so a
     * display built from it keeps the server order.
     */
    public volatile Map<String, List<Welfare>> groupedWelfare;

    /**
     * Keyed by title; when titles repeat, the later item replaces the earlier one.
     */
    public volatile Map<String, Welfare> welfareMap;

    public CompanyWelfareItemHolder() {
        strategy = Strategy.LOCAL_FIRST;
        groupedWelfare = new LinkedHashMap<String, List<Welfare>>();
        welfareMap = new HashMap<>();
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<Welfare> getDataFromDisk(Context context) {
        String value = SharedPreUtil.getString(context, CommonDataType.COMPANY_WELFARE.name());
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonUtil.getEntityList(value, Welfare.class);
    }

    @Override
    public List<Welfare> getDataFromServer(Context context) {
        ResponseBody<List<Welfare>> listResponse = StaticDataApiImpl.getInstance()
                .getCompanyWelfare();
        // A non-200 code or a missing response yields null, so getData falls back to disk or
        // returns null.
        if (listResponse == null || listResponse.getCode() != 200) {
            return null;
        }
        return listResponse.getData();
    }

    @Override
    public List<Welfare> getDataNonNull(Context context) {
        List<Welfare> list = getData(context);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public Map<String, List<Welfare>> getGroupedWelfare(Context context) {
        loadData(context);
        return groupedWelfare;
    }

    public Map<String, Welfare> getWelfareMap(Context context) {
        loadData(context);
        return welfareMap;
    }

    @Override
    public void loadDataInDisk(List<Welfare> data, Context context) {
        SharedPreUtil.putString(context, CommonDataType.COMPANY_WELFARE.name(), JsonUtil.toJson(data));
    }

    @Override
    public void loadDataInMemory(List<Welfare> data) {
        Map<String, List<Welfare>> groupedWelfare = new LinkedHashMap<String, List<Welfare>>();
        Map<String, Welfare> welfareMap = new HashMap<>();
        if (data != null) {
            for (Welfare item : data) {
                // Example: items with categories A, B, A produce groupedWelfare {A: [first,
                // third], B: [second]}, with A listed first.
                List<Welfare> children = groupedWelfare.get(item.getCategory());
                if (children == null) {
                    children = new ArrayList<>();
                    groupedWelfare.put(item.getCategory(), children);
                }
                children.add(item);
                welfareMap.put(item.getTitle(), item);
            }
        }
        // The fields are swapped only after the loop finishes, so readers never see a partly
        // grouped map.
        this.groupedWelfare = groupedWelfare;
        this.welfareMap = welfareMap;
        super.loadDataInMemory(data);
    }
}
