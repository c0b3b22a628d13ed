/*
 * One page of TargetPost entries paired with its Pagination object, shaped like PostSummaryInfo
 * but for target records.
 */
package com.hyphenate.common.model.community;

import com.hyphenate.common.model.Pagination;

import java.util.List;

public class TargetPostSummaryInfo {
    public List<TargetPost> lists;
    public Pagination pagination;

    public List<TargetPost> getLists() {
        return lists;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setLists(List<TargetPost> lists) {
        this.lists = lists;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
