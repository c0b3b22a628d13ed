/*
 * Holds one page of position results together with its paging state and the types found in it; the
 * getters return the stored references directly, so a change to a returned list shows up in this
 * object.
 */
package com.hyphenate.common.model.position;

import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.Pagination;

import java.io.Serializable;
import java.util.List;

/**
 * 职位列表的一页；positionType 为列表中出现的职位类型
 */
public class PositionSummaryData implements Serializable {
    public List<PositionSummaryInfo> positionLists;
    public Pagination pagination;
    public List<Item> positionType;

    public List<PositionSummaryInfo> getPositionLists() {
        return positionLists;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public List<Item> getPositionType() {
        return positionType;
    }
}
