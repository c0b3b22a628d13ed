/*
 * Holds the industry filter options as a list of Items, fetched without a token from the static
 * data API and stored as JSON under the INDUSTRY_FILTER key. The constructor sets the LOCAL_FIRST
 * strategy on the base class.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class IndustryFilterHolder extends BasicDataHolder<List<Item>> {
    public static final IndustryFilterHolder INSTANCE = new IndustryFilterHolder();

    public IndustryFilterHolder() {
        strategy = BasicDataHolder.Strategy.LOCAL_FIRST;
    }

    @Override
    public void loadDataInDisk(List<Item> dataFromServer, Context context) {
        SharedPreUtil.putString(context, CommonDataType.INDUSTRY_FILTER.name(), JsonUtil.toJson(dataFromServer));
    }

    @Override
    public List<Item> getDataFromDisk(Context context) {
        String json = SharedPreUtil.getString(context, CommonDataType.INDUSTRY_FILTER.name());
        // Null or empty stored text returns null, so no disk copy is reported.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.getEntityList(json, Item.class);
    }

    @Override
    public List<Item> getDataFromServer(Context context) {
        ResponseBody<List<Item>> listResponseBody = StaticDataApiImpl.getInstance().getIndustryFilterList();
        // A null response or a non-200 code returns null in place of a list.
        if (listResponseBody == null || listResponseBody.getCode() != 200) {
            return null;
        }
        return listResponseBody.getData();
    }

    /**
     * Empty, so the stored filter list is kept.
     */
    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<Item> getDataNonNull(Context context) {
        // A null result becomes a fresh empty list that the holder does not keep.
        List<Item> data = getData(context);
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
