/*
 * Serves the work status options as plain items under the inherited LOCAL_FIRST strategy. They are
 * persisted as JSON in shared preferences under the WORK_STATUS key and fetched from the
 * static-data API with the current token. Disk clearing does nothing, so the stored list remains
 * until loadDataInDisk replaces it.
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
import java.util.List;

public class WorkStatusItemHolder extends BasicDataHolder<List<Item>> {

    public static final WorkStatusItemHolder INSTANCE = new WorkStatusItemHolder();

    public WorkStatusItemHolder() {
        strategy = Strategy.LOCAL_FIRST;
    }

    @Override
    public List<Item> getDataFromDisk(Context context) {
        String dataInDisk = SharedPreUtil.getString(context, CommonDataType.WORK_STATUS.name());
        // A missing or empty stored string reads as null.
        return TextUtils.isEmpty(dataInDisk) ? null : JsonUtil.getEntityList(dataInDisk, Item.class);
    }

    @Override
    public List<Item> getDataFromServer(Context context) {
        ResponseBody<List<Item>> workStatusResponse = StaticDataApiImpl.getInstance().getWorkStatus(IdentityCache.INSTANCE.getToken(context));
        // Only a non-null response with code 200 yields data; otherwise the result is null.
        return (workStatusResponse != null && workStatusResponse.getCode() == 200) ? workStatusResponse.getData() : null;
    }

    @Override
    public List<Item> getDataNonNull(Context context) {
        List<Item> data = getData(context);
        // Returns a new empty list when getData yields null.
        return data == null ? new ArrayList<Item>() : data;
    }

    @Override
    public void loadDataInDisk(List<Item> data, Context context) {
        SharedPreUtil.putString(context, CommonDataType.WORK_STATUS.name(), JsonUtil.toJson(data));
    }

    @Override
    public void clearDataInDisk(Context context) {
        // do nothing
    }
}
