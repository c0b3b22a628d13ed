/*
 * Fetches a list of market status entries from the static-data API and mirrors them into a map
 * from market type to an integer status. Nothing is kept on disk: the disk read returns null and
 * the disk write and clear do nothing. The map therefore holds only the constructor defaults until
 * loadDataInMemory receives a list, and every reader of INSTANCE shares that one map.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.model.MarketStatus;
import com.hyphenate.common.model.ResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketStatusDataHolder extends BasicDataHolder<List<MarketStatus>> {

    public static final String HUAWEI = "HUAWEI";
    public static final String VIVO = "VIVO";
    public static final String OPPO = "OPPO";
    public static final String XIAOMI = "XIAOMI";
    public static final String TENCENT = "TENCENT";

    public final Map<String, Integer> marketStatusMap;

    public static final MarketStatusDataHolder INSTANCE = new MarketStatusDataHolder();

    /**
     * Seeds all five market keys with 0, so a lookup on any of them finds a value before server
     * data arrives.
     */
    public MarketStatusDataHolder() {
        marketStatusMap = new HashMap<>();
        marketStatusMap.put(HUAWEI, 0);
        marketStatusMap.put(VIVO, 0);
        marketStatusMap.put(OPPO, 0);
        marketStatusMap.put(XIAOMI, 0);
        marketStatusMap.put(TENCENT, 0);
    }

    @Override
    public List<MarketStatus> getDataFromDisk(Context context) {
        return null;
    }

    @Override
    public List<MarketStatus> getDataFromServer(Context context) {
        ResponseBody<List<MarketStatus>> marketStatusResponse = StaticDataApiImpl.getInstance().getMarketStatus();
        // A null response or any code other than 200 gives null instead of the payload.
        return (marketStatusResponse != null && marketStatusResponse.getCode() == 200) ? marketStatusResponse.getData() : null;
    }

    @Override
    public List<MarketStatus> getDataNonNull(Context context) {
        return null;
    }

    @Override
    public void clearDataInDisk(Context context) {
        // do nothing
    }

    @Override
    public void loadDataInMemory(List<MarketStatus> marketStatuses) {
        // The superclass handles the list first; only then are its entries copied into the map.
        super.loadDataInMemory(marketStatuses);
        if (marketStatuses != null) {
            for (MarketStatus marketStatus : marketStatuses) {
                // Each entry overwrites its default by type. For example, a list holding only VIVO
                // with status 1 leaves VIVO at 1 and the other four at 0. A type outside the five
                // keys is added as a new entry.
                marketStatusMap.put(marketStatus.getType(), marketStatus.getStatus());
            }
        }
    }

    public Map<String, Integer> getMarketStatusMap() {
        // Returns the holder's own mutable map, so a change made by one caller is seen by every
        // later reader.
        return marketStatusMap;
    }

    @Override
    public void loadDataInDisk(List<MarketStatus> data, Context context) {
        // do nothing
    }
}
