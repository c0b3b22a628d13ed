/*
 * Holds the list of education degree items, fetched from the static data API with the current
 * token and stored as JSON through SharedPreUtil under the EDU_DEGREE key. The constructor sets
 * the base class to the LOCAL_FIRST strategy.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.EduItem;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class EduItemHolder extends BasicDataHolder<List<EduItem>> {
    public static final EduItemHolder INSTANCE = new EduItemHolder();

    public EduItemHolder() {
        strategy = Strategy.LOCAL_FIRST;
    }

    @Override
    public void loadDataInDisk(List<EduItem> dataFromServer, Context context) {
        SharedPreUtil.putString(context, CommonDataType.EDU_DEGREE.name(), JsonUtil.toJson(dataFromServer));
    }

    @Override
    public List<EduItem> getDataFromDisk(Context context) {
        String json = SharedPreUtil.getString(context, CommonDataType.EDU_DEGREE.name());
        // An absent or empty stored string returns null, meaning no disk copy exists.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.getEntityList(json, EduItem.class);
    }

    @Override
    public List<EduItem> getDataFromServer(Context context) {
        String token = IdentityCache.INSTANCE.getToken(context);
        ResponseBody<List<EduItem>> eduItems = StaticDataApiImpl.getInstance().getEduDegreeList(token);
        // A missing response, or any code other than 200, yields null, so a failed fetch looks the
        // same to the caller as having no data.
        if (eduItems == null || eduItems.getCode() != 200) {
            return null;
        }
        return eduItems.getData();
    }

    /**
     * Left empty, so the stored JSON stays after a clear request.
     */
    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<EduItem> getDataNonNull(Context context) {
        // The empty list is created on each call and not stored, so adding to it does not change
        // the holder's data.
        List<EduItem> data = getData(context);
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
