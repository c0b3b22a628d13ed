/*
 * Request body holding only the page number to fetch, set through setPage.
 */
package com.hyphenate.common.model.company;

import java.io.Serializable;

/**
 * 推荐公司列表请求
 */
public class CompanyRecommendRequest implements Serializable {
    public int page;

    public void setPage(int page) {
        this.page = page;
    }
}
