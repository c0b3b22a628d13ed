/*
 * Caches the area list for one city, with one holder per city code, using the LOCAL_FIRST
 * strategy. The disk key is the CITY_AREA name plus an underscore plus the city code, so different
 * cities do not overwrite each other's cached data. The server request passes the city code and
 * the token from IdentityCache.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.constants.Constants;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class CityAreaDataHolder extends BasicDataHolder<List<GenericType>> {
    /**
     * Holders keyed by city code; getInstance reuses the stored holder for a code and creates one
     * on a miss.
     */
    public static WeakHashMap<String, CityAreaDataHolder> INSTANCE_MAP = new WeakHashMap<>();

    /**
     * Fixed for the life of the holder; it forms both the disk key and the server request
     * parameter.
     */
    public String cityCode;

    public CityAreaDataHolder(String cityCode) {
        strategy = Strategy.LOCAL_FIRST;
        this.cityCode = cityCode;
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    /**
     * A null or empty code is replaced by Constants.CHENGDU_CODE, so all callers without a city
     * share that one holder.
     */
    public static CityAreaDataHolder getInstance(String cityCode) {
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = Constants.CHENGDU_CODE;
        }
        CityAreaDataHolder instance = INSTANCE_MAP.get(cityCode);
        if (instance == null) {
            instance = new CityAreaDataHolder(cityCode);
            INSTANCE_MAP.put(cityCode, instance);
        }
        return instance;
    }

    @Override
    public List<GenericType> getDataFromDisk(Context context) {
        // Example: city code "abc" reads the key "CITY_AREA_abc".
        String value = SharedPreUtil.getString(context, CommonDataType.CITY_AREA.name() + '_' + cityCode);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonUtil.getEntityList(value, GenericType.class);
    }

    @Override
    public List<GenericType> getDataFromServer(Context context) {
        ResponseBody<List<GenericType>> listResponse = StaticDataApiImpl.getInstance()
                .getAreasByCityCode(cityCode, IdentityCache.INSTANCE.getToken(context));
        // A non-200 code or a missing response yields null, so getData either returns null or, on
        // a later call, retries.
        if (listResponse == null || listResponse.getCode() != 200) {
            return null;
        }
        return listResponse.getData();
    }

    @Override
    public List<GenericType> getDataNonNull(Context context) {
        List<GenericType> list = getData(context);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    @Override
    public void loadDataInDisk(List<GenericType> data, Context context) {
        // The key must match the one built in getDataFromDisk, or stored data would never be read
        // back.
        SharedPreUtil.putString(context, CommonDataType.CITY_AREA.name() + '_' + cityCode, JsonUtil.toJson(data));
    }
}
