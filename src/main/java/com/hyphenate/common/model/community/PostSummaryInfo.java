/*
 * One page of posts: the Post entries for the page together with the Pagination object returned
 * with them.
 */
package com.hyphenate.common.model.community;

import com.hyphenate.common.model.Pagination;

import java.util.List;

public class PostSummaryInfo {
    public List<Post> lists;
    public Pagination pagination;

    public List<Post> getLists() {
        return lists;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setLists(List<Post> lists) {
        this.lists = lists;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
