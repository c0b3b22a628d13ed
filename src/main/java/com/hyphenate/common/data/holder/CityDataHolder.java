/*
 * Loads the city list, made of CityResponse groups whose children are CityItem entries, and stores
 * it on disk under the CITY_GENERAL name. It uses the REMOTE_FIRST strategy, so each getData call
 * without a memory copy asks the server first and reads disk only when that fails. Beside the
 * inherited cache, cityMap indexes the children by code; getCityMap fills it lazily, and the name
 * lookups read through it. getSupportedCities and getSupportedCityNames instead flatten the
 * grouped list directly on every call.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.city.CityItem;
import com.hyphenate.common.model.city.CityResponse;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CityDataHolder extends BasicDataHolder<List<CityResponse>> {

    public static CityDataHolder INSTANCE = new CityDataHolder();

    /**
     * Maps code to CityItem for every child in every group. It is not rebuilt while it holds
     * entries, so later loads of the inherited data do not change it.
     */
    public Map<String, CityItem> cityMap;

    public CityDataHolder() {
        cityMap = new HashMap<>();
        strategy = Strategy.REMOTE_FIRST;
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    /**
     * Scans cityMap values for an exact full-name match. HashMap iteration order is unspecified,
     * so when two cities share a name, either one may be returned.
     */
    public CityItem getCityByName(String cityName, Context context) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        getCityMap(context);
        for (CityItem item : cityMap.values()) {
            if (cityName.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    private Map<String, CityItem> getCityMap(Context context) {
        // When getData yields null because both server and disk failed, the map stays empty, so
        // the next lookup tries to load again.
        if (cityMap.isEmpty()) {
            List<CityResponse> list = getData(context);
            if (list != null) {
                for (CityResponse response : list) {
                    List<CityItem> subList = response.getChild();
                    for (CityItem cityItem : subList) {
                        // Codes that repeat across groups keep only the last CityItem seen.
                        cityMap.put(cityItem.getCode(), cityItem);
                    }
                }
            }
        }
        return cityMap;
    }

    /**
     * An unknown code or an empty name falls back to a fixed default full-name literal, so this
     * never returns null or an empty string.
     */
    public String getCityNameByCode(String code, Context context) {
        CityItem cityItem = getCityMap(context).get(code);
        String cityName = "";
        if (cityItem != null) {
            cityName = cityItem.getName();
        }
        if (TextUtils.isEmpty(cityName)) {
            cityName = "成都市";
        }
        return cityName;
    }

    /**
     * Same fallback rule as getCityNameByCode, but using the short name and a fixed short-name
     * literal.
     */
    public String getCityShortNameByCode(String code, Context context) {
        CityItem cityItem = getCityMap(context).get(code);
        String cityName = "";
        if (cityItem != null) {
            cityName = cityItem.getShortName();
        }
        if (TextUtils.isEmpty(cityName)) {
            cityName = "成都";
        }
        return cityName;
    }

    @Override
    public List<CityResponse> getDataFromDisk(Context context) {
        String value = SharedPreUtil.getString(context, CommonDataType.CITY_GENERAL.name());
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonUtil.getEntityList(value, CityResponse.class);
    }

    @Override
    public List<CityResponse> getDataFromServer(Context context) {
        ResponseBody<List<CityResponse>> listResponse = StaticDataApiImpl.getInstance()
                .getCities(IdentityCache.INSTANCE.getToken(context));
        // Any response that is not 200 counts as failure; under REMOTE_FIRST, getData then tries
        // disk.
        if (listResponse == null || listResponse.getCode() != 200) {
            return null;
        }
        return listResponse.getData();
    }

    @Override
    public List<CityResponse> getDataNonNull(Context context) {
        List<CityResponse> list = getData(context);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public List<CityItem> getSupportedCities(Context context) {
        // getDataNonNull gives an empty list when server and disk both fail.
        List<CityResponse> list = getDataNonNull(context);
        List<CityItem> cityItems = new ArrayList<>();
        for (CityResponse response : list) {
            List<CityItem> subList = response.getChild();
            for (CityItem cityItem : subList) {
                // contains relies on CityItem.equals. A city listed under several groups appears
                // once, in first-seen order; the check is linear, so the whole loop is quadratic
                // in the number of children.
                if (!cityItems.contains(cityItem)) {
                    cityItems.add(cityItem);
                }
            }
        }
        return cityItems;
    }

    public Set<String> getSupportedCityNames(Context context) {
        // Empty when no data is available, as in getSupportedCities; the set removes duplicate names.
        List<CityResponse> list = getDataNonNull(context);
        Set<String> cityNames = new HashSet<String>();
        for (CityResponse response : list) {
            List<CityItem> subList = response.getChild();
            for (CityItem cityItem : subList) {
                cityNames.add(cityItem.getName());
            }
        }
        return cityNames;
    }

    @Override
    public void loadDataInDisk(List<CityResponse> data, Context context) {
        // Written only with non-null server data by the base class, so a failed fetch never erases
        // the stored copy.
        SharedPreUtil.putString(context, CommonDataType.CITY_GENERAL.name(), JsonUtil.toJson(data));
    }
}
