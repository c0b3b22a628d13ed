/*
 * Serves the position status items, each an id paired with an alias, and converts between the two.
 * The constructor selects the inherited LOCAL_FIRST strategy. The disk copy is a JSON string in
 * shared preferences under the POSITION_STATUS key, written by loadDataInDisk and parsed back by
 * getDataFromDisk, while getDataFromServer asks the static-data API. Both lookup methods call
 * getData first and then scan the inherited dataInMemory list.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.model.ItemWithAlias;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class PositionStatusItemHolder extends BasicDataHolder<List<ItemWithAlias>> {

    public static final PositionStatusItemHolder INSTANCE = new PositionStatusItemHolder();

    public PositionStatusItemHolder() {
        strategy = Strategy.LOCAL_FIRST;
    }

    /**
     * Returns the alias of the first item with this id. If no data is available or no id matches,
     * it returns an empty string.
     */
    public String getDisplayNameById(int id, Context context) {
        if (getData(context) == null) {
            return "";
        }
        for (ItemWithAlias itemWithAlias : dataInMemory) {
            if (itemWithAlias.getId() == id) {
                return itemWithAlias.getAlias();
            }
        }
        return "";
    }

    /**
     * displayName must be non-null once items exist, because equals is called on it. The first
     * matching alias wins, and 0 is returned when no data is available or nothing matches.
     */
    public int getIdByDisplayName(String displayName, Context context) {
        if (getData(context) == null) {
            return 0;
        }
        for (ItemWithAlias itemWithAlias : dataInMemory) {
            if (displayName.equals(itemWithAlias.getAlias())) {
                return itemWithAlias.getId();
            }
        }
        return 0;
    }

    @Override
    public List<ItemWithAlias> getDataFromDisk(Context context) {
        String dataInDisk = SharedPreUtil.getString(context, CommonDataType.POSITION_STATUS.name());
        // A missing or empty stored string reads as null, not as an empty list.
        return TextUtils.isEmpty(dataInDisk) ? null : JsonUtil.getEntityList(dataInDisk, ItemWithAlias.class);
    }

    @Override
    public List<ItemWithAlias> getDataFromServer(Context context) {
        ResponseBody<List<ItemWithAlias>> positionStatusResponse = StaticDataApiImpl.getInstance().getPositionStatus();
        // Only a non-null response with code 200 yields data; anything else gives null.
        return (positionStatusResponse != null && positionStatusResponse.getCode() == 200) ? positionStatusResponse.getData() : null;
    }

    @Override
    public List<ItemWithAlias> getDataNonNull(Context context) {
        List<ItemWithAlias> data = getData(context);
        // Gives callers a fresh empty list in place of null, so they can iterate without a null
        // check.
        return data == null ? new ArrayList<ItemWithAlias>() : data;
    }

    @Override
    public void loadDataInDisk(List<ItemWithAlias> data, Context context) {
        SharedPreUtil.putString(context, CommonDataType.POSITION_STATUS.name(), JsonUtil.toJson(data));
    }

    @Override
    public void clearDataInDisk(Context context) {
        // do nothing
    }
}
