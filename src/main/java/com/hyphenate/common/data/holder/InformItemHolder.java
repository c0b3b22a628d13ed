/*
 * Holds inform category items for a numeric type, with one cached holder per type created on
 * demand by getInstance. Each holder fetches with the token and its type, and stores the result as
 * JSON under the INFORM_TYPE key. Unlike the other holders in this package that set a strategy, it
 * uses REMOTE_FIRST.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.InformItem;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformItemHolder extends BasicDataHolder<List<InformItem>> {
    /**
     * Keyed by type, and guarded by the class lock only when reached through getInstance.
     */
    public static final Map<Integer, InformItemHolder> INSTANCE_MAP = new HashMap<>();
    public int type;

    /**
     * The public constructor bypasses INSTANCE_MAP, so an instance built directly is a separate
     * holder from the one getInstance returns.
     */
    public InformItemHolder(int type) {
        strategy = Strategy.REMOTE_FIRST;
        this.type = type;
    }

    /**
     * Synchronized so that two threads asking for a new type at the same time share a single
     * holder. For example, the first getInstance(5) creates and stores a holder, and later calls
     * return that same object.
     */
    public static final synchronized InformItemHolder getInstance(int type) {
        InformItemHolder holder = INSTANCE_MAP.get(type);
        if (holder == null) {
            holder = new InformItemHolder(type);
            INSTANCE_MAP.put(type, holder);
        }
        return holder;
    }


    @Override
    public void loadDataInDisk(List<InformItem> dataFromServer, Context context) {
        SharedPreUtil.putString(context, CommonDataType.INFORM_TYPE.name(), JsonUtil.toJson(dataFromServer));
    }

    @Override
    public List<InformItem> getDataFromDisk(Context context) {
        String json = SharedPreUtil.getString(context, CommonDataType.INFORM_TYPE.name());
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.getEntityList(json, InformItem.class);
    }

    @Override
    public List<InformItem> getDataFromServer(Context context) {
        String token = IdentityCache.INSTANCE.getToken(context);
        ResponseBody<List<InformItem>> informCategory = StaticDataApiImpl.getInstance().getInformCategory(token, type);
        // A null response or a non-200 code yields null.
        if (informCategory == null || informCategory.getCode() != 200) {
            return null;
        }
        return informCategory.getData();
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<InformItem> getDataNonNull(Context context) {
        // Null becomes a new empty list that the holder does not keep.
        List<InformItem> data = getData(context);
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
