/*
 * Holds one page of user summaries and its paging state; both getters hand back the stored
 * references, which are null until assigned.
 */
package com.hyphenate.common.model.user;

import com.hyphenate.common.model.Pagination;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏、沟通过等用户列表的一页
 */
public class SummaryUserData implements Serializable {
    public List<SummaryUserInfo> userLists;
    public Pagination pagination;

    public List<SummaryUserInfo> getUserLists() {
        return userLists;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
