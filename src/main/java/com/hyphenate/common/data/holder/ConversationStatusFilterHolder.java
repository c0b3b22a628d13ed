/*
 * Supplies a fixed list of six conversation status filters, ids 0 to 5 each with a display label,
 * through the BasicDataHolder interface without touching disk or network. It also converts between
 * those ids and ConversationFilterType values. Id 0 is the unrestricted option and stands for a
 * null filter type, so getIdByType and getTypeById undo each other for null and the five listed
 * types.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;

import com.hyphenate.common.model.Item;
import com.hyphenate.easeui.utils.ConversationFilterType;

import java.util.ArrayList;
import java.util.List;

public class ConversationStatusFilterHolder extends BasicDataHolder<List<Item>> {
    public static final ConversationStatusFilterHolder INSTANCE = new ConversationStatusFilterHolder();
    /**
     * Built in the constructor, so each instance, including one made through the public
     * constructor, holds its own list. Index and id match: element 3 has id 3.
     */
    public List<Item> statusFilters = new ArrayList<>();

    public ConversationStatusFilterHolder() {
        statusFilters.add(new Item(0, "不限"));
        statusFilters.add(new Item(1, "未读"));
        statusFilters.add(new Item(2, "新招呼"));
        statusFilters.add(new Item(3, "沟通中"));
        statusFilters.add(new Item(4, "已约面"));
        statusFilters.add(new Item(5, "已录用"));
    }

    @Override
    public void loadDataInDisk(List<Item> dataFromServer, Context context) {

    }

    @Override
    public List<Item> getDataFromDisk(Context context) {
        return null;
    }

    @Override
    public List<Item> getDataFromServer(Context context) {
        // No request is made; the server source is the constructor-built list itself.
        return statusFilters;
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<Item> getDataNonNull(Context context) {
        return statusFilters;
    }

    /**
     * Null, and any type not listed in the switch, falls through to 0, the unrestricted id. For
     * example, OFFER_SENT gives 5.
     */
    public int getIdByType(ConversationFilterType filterType) {
        if (filterType == null) {
            return 0;
        }
        switch (filterType) {
            case UNREAD:
                return 1;
            case NEW_CHAT:
                return 2;
            case ONGOING_CHAT:
                return 3;
            case INTERVIEW_ONGOING:
                return 4;
            case OFFER_SENT:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Ids outside 1 to 5, such as -1 or 6, return null just as 0 does, so a caller cannot tell an
     * unknown id from the unrestricted choice.
     */
    public ConversationFilterType getTypeById(int id) {
        switch (id) {
            case 0:
                return null;
            case 1:
                return ConversationFilterType.UNREAD;
            case 2:
                return ConversationFilterType.NEW_CHAT;
            case 3:
                return ConversationFilterType.ONGOING_CHAT;
            case 4:
                return ConversationFilterType.INTERVIEW_ONGOING;
            case 5:
                return ConversationFilterType.OFFER_SENT;
            default:
                return null;
        }
    }
}
