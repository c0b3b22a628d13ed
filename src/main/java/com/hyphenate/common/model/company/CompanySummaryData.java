/*
 * One page of company list results: the companies on this page plus the Pagination object that
 * describes where the page sits.
 */
package com.hyphenate.common.model.company;

import com.hyphenate.common.model.Pagination;

import java.io.Serializable;
import java.util.List;

/**
 * 公司列表的一页
 */
public class CompanySummaryData implements Serializable {
    public List<CompanySummaryInfo> companyLists;
    public Pagination pagination;

    public List<CompanySummaryInfo> getCompanyLists() {
        return companyLists;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
