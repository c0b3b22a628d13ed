/*
 * Supplies a fixed list of three conversation-source filter options, with ids 0, 1 and 2, through
 * the holder interface without disk or network storage. The disk read returns null and the server
 * call returns the built-in list. Under the default REMOTE_FIRST strategy, getData therefore keeps
 * that list in memory and writes nothing. getTypeById and getIdByType convert between these ids
 * and ConversationFilterType.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;

import com.hyphenate.common.model.Item;
import com.hyphenate.easeui.utils.ConversationFilterType;

import java.util.ArrayList;
import java.util.List;

public class ConversationSourceFilterHolder extends BasicDataHolder<List<Item>> {

    public static final ConversationSourceFilterHolder INSTANCE = new ConversationSourceFilterHolder();

    /**
     * The same list object is returned by getDataFromServer and getDataNonNull, so a change made
     * by one caller is seen by all.
     */
    public List<Item> sourceFilter;

    public ConversationSourceFilterHolder() {
        sourceFilter = new ArrayList<>();
        sourceFilter.add(new Item(0, "不限"));
        sourceFilter.add(new Item(1, "我发起"));
        sourceFilter.add(new Item(2, "求职者发起"));
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<Item> getDataFromDisk(Context context) {
        return null;
    }

    @Override
    public List<Item> getDataFromServer(Context context) {
        return sourceFilter;
    }

    @Override
    public List<Item> getDataNonNull(Context context) {
        return sourceFilter;
    }

    @Override
    public void loadDataInDisk(List<Item> data, Context context) {

    }

    /**
     * Id 0 and any unknown id give null, meaning no filter; getIdByType turns null back into 0, so
     * the two methods are inverses for 0, 1 and 2.
     */
    public ConversationFilterType getTypeById(int id) {
        switch (id) {
            case 1:
                return ConversationFilterType.I_SENT;
            case 2:
                return ConversationFilterType.I_RECEIVE;
            case 0:
            default:
                return null;
        }
    }

    public int getIdByType(ConversationFilterType type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case I_SENT:
                return 1;
            case I_RECEIVE:
                return 2;
            default:
                return 0;
        }
    }

}
