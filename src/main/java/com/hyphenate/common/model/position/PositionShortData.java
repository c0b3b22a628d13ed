/*
 * Holds a recruiter's positions as one list of short entries, read through a getter; the list
 * stays null until assigned.
 */
package com.hyphenate.common.model.position;

import java.io.Serializable;
import java.util.List;

/**
 * 招聘者的职位列表
 */
public class PositionShortData implements Serializable {
    public List<PositionShortInfo> positionLists;

    public List<PositionShortInfo> getPositionLists() {
        return positionLists;
    }
}
