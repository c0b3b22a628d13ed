/*
 * Holds one page of candidate summaries and its paging state, both returned by getters as stored
 * and null until set.
 */
package com.hyphenate.common.model.user;

import com.hyphenate.common.model.Pagination;

import java.io.Serializable;
import java.util.List;

/**
 * 人才列表的一页
 */
public class UserSummaryData implements Serializable {
    public List<UserSummaryInfo> userLists;
    public Pagination pagination;

    public List<UserSummaryInfo> getUserLists() {
        return userLists;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
