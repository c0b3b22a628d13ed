/*
 * Paging data from a list response; because page starts at 0, the last page is pageCount - 1.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 分页信息
 */
public class Pagination implements Serializable {
    public int page; // 当前页，从 0 开始
    public int pageCount; // 总页数
    public int totalCount; // 总条数

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
