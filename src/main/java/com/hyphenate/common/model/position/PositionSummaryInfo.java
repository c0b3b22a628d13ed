/*
 * Groups the three parts shown for one list row, the short position record, its company summary
 * and its recruiter summary, each returned by its getter as stored and null until set.
 */
package com.hyphenate.common.model.position;

import com.hyphenate.common.model.company.CompanySummaryInfo;
import com.hyphenate.common.model.recruiter.RecruiterSummary;

import java.io.Serializable;

/**
 * 职位列表中的一项
 */
public class PositionSummaryInfo implements Serializable {
    public PositionShortInfo position;
    public CompanySummaryInfo company;
    public RecruiterSummary recruiter;

    public PositionShortInfo getPosition() {
        return position;
    }

    public CompanySummaryInfo getCompany() {
        return company;
    }

    public RecruiterSummary getRecruiter() {
        return recruiter;
    }
}
