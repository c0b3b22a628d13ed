/*
 * Pairs two independent lists, followed companies and position summaries. Neither has a default,
 * so either may be null if it was not filled.
 */
package com.hyphenate.common.model.company;

import com.hyphenate.common.model.position.PositionSummaryInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 关注的公司列表
 */
public class CompanyFavoriteData implements Serializable {
    public List<CompanyFavoriteBasicInfo> companyLists;
    public List<PositionSummaryInfo> positionLists;

    public List<CompanyFavoriteBasicInfo> getCompanyLists() {
        return companyLists;
    }

    public List<PositionSummaryInfo> getPositionLists() {
        return positionLists;
    }
}
