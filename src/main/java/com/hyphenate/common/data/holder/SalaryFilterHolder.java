/*
 * Serves the salary filter options as id-and-alias items under the inherited LOCAL_FIRST strategy.
 * A JSON copy lives in shared preferences under the SALARY_FILTER key. The server request carries
 * the current token from IdentityCache. Disk clearing does nothing, so the stored copy stays until
 * loadDataInDisk overwrites it.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.ItemWithAlias;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class SalaryFilterHolder extends BasicDataHolder<List<ItemWithAlias>> {

    public static final SalaryFilterHolder INSTANCE = new SalaryFilterHolder();

    public SalaryFilterHolder() {
        strategy = Strategy.LOCAL_FIRST;
    }

    @Override
    public List<ItemWithAlias> getDataFromDisk(Context context) {
        String dataInDisk = SharedPreUtil.getString(context, CommonDataType.SALARY_FILTER.name());
        // A missing or empty stored string reads as null.
        return TextUtils.isEmpty(dataInDisk) ? null : JsonUtil.getEntityList(dataInDisk, ItemWithAlias.class);
    }

    @Override
    public List<ItemWithAlias> getDataFromServer(Context context) {
        ResponseBody<List<ItemWithAlias>> salaryListResponse = StaticDataApiImpl.getInstance().getSalaryFilterList(IdentityCache.INSTANCE.getToken(context));
        // A null response or any non-200 code gives null.
        return (salaryListResponse != null && salaryListResponse.getCode() == 200) ? salaryListResponse.getData() : null;

    }

    @Override
    public List<ItemWithAlias> getDataNonNull(Context context) {
        List<ItemWithAlias> data = getData(context);
        // Replaces a null result with a new empty list.
        return data == null ? new ArrayList<ItemWithAlias>() : data;
    }

    @Override
    public void loadDataInDisk(List<ItemWithAlias> data, Context context) {
        SharedPreUtil.putString(context, CommonDataType.SALARY_FILTER.name(), JsonUtil.toJson(data));
    }

    @Override
    public void clearDataInDisk(Context context) {
        // do nothing
    }
}
