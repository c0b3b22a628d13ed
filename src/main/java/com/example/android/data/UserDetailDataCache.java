/*
 * Holds the state of one user listing for a detail page: the user summaries, their pagination,
 * city code, selected position, find-tab type, search key, and a search position type and id. As
 * in the job cache, two static instances serve the recommend and search lists. getInstanceByType
 * selects between them, and clearCache replaces both with new objects. getPositionId resolves
 * which position the list belongs to from the cache type: the recommend cache reads it from
 * selectedPosition, and any other cache reads the id stored for a search.
 */
package com.example.android.data;

import com.example.android.fragment.FindUserFragment;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.user.UserSummaryInfo;

import java.util.List;

public class UserDetailDataCache {
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_SEARCH = 2;
    /**
     * Reassigned by clearCache, so callers should fetch it again after a clear rather than keep an
     * old reference.
     */
    public static UserDetailDataCache RECOMMEND_INSTANCE = new UserDetailDataCache(TYPE_RECOMMEND);
    public static UserDetailDataCache SEARCH_INSTANCE = new UserDetailDataCache(TYPE_SEARCH);

    public int cacheType = TYPE_RECOMMEND;
    public String cityCode;
    public List<UserSummaryInfo> userList;
    public Pagination pagination;
    public PositionShortInfo selectedPosition;
    public FindUserFragment.Type recommendType = FindUserFragment.Type.RECOMMEND;
    public String searchKey;
    /**
     * Set through setSearchPositionType and read back only through its getter; nothing in this
     * class interprets the value.
     */
    public int searchPositionType;
    /**
     * Has a setter but no plain getter. It is read only through getPositionId, and only when the
     * cache is not the recommend type.
     */
    public int searchPositionId;// position id

    public UserDetailDataCache(int type) {
        this.cacheType = type;
    }

    public static void clearCache() {
        RECOMMEND_INSTANCE = new UserDetailDataCache(TYPE_RECOMMEND);
        SEARCH_INSTANCE = new UserDetailDataCache(TYPE_SEARCH);
    }

    /**
     * Unknown type values fall back to the recommend cache, the same as TYPE_RECOMMEND.
     */
    public static final UserDetailDataCache getInstanceByType(int type) {
        switch (type) {
            case TYPE_SEARCH:
                return SEARCH_INSTANCE;
            case TYPE_RECOMMEND:
                return RECOMMEND_INSTANCE;
            default:
                return RECOMMEND_INSTANCE;
        }
    }

    public final int getCacheType() {
        return cacheType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public List<UserSummaryInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserSummaryInfo> userList) {
        this.userList = userList;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public PositionShortInfo getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(PositionShortInfo selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The recommend cache returns the selected position's id, or 0 when none is selected. Any
     * other cache returns searchPositionId, which stays 0 until setSearchPositionId is called.
     */
    public int getPositionId() {
        if (cacheType == TYPE_RECOMMEND) {
            return selectedPosition != null ? selectedPosition.getId() : 0;
        } else {
            return searchPositionId;
        }
    }

    public FindUserFragment.Type getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(FindUserFragment.Type recommendType) {
        this.recommendType = recommendType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public int getSearchPositionType() {
        return searchPositionType;
    }

    public void setSearchPositionType(int searchPositionType) {
        this.searchPositionType = searchPositionType;
    }

    public void setSearchPositionId(int searchPositionId) {
        this.searchPositionId = searchPositionId;
    }
}
