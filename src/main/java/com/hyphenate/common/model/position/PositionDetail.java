/*
 * Gathers one position view from four parts: the position, the company summary, the recruiter
 * summary and the nested Statistics counters. Each part is read through its getter and may be null
 * if it was not filled.
 */
package com.hyphenate.common.model.position;

import com.hyphenate.common.model.recruiter.RecruiterSummary;

import java.io.Serializable;

/**
 * 职位详情：职位、公司、招聘者以及统计数据
 */
public class PositionDetail implements Serializable {
    public Position position;
    public PositionCompanySummary company;
    public RecruiterSummary recruiter;
    public Statistics statistics;

    public Position getPosition() {
        return position;
    }

    public PositionCompanySummary getCompany() {
        return company;
    }

    public RecruiterSummary getRecruiter() {
        return recruiter;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * 职位的统计数据
     */
    public static class Statistics implements Serializable {
        public int conversation; // 沟通过
        public int lookOver; // 看过
        public int interested; // 感兴趣
        public int share; // 分享

        public int getConversation() {
            return conversation;
        }

        public int getLookOver() {
            return lookOver;
        }

        public int getInterested() {
            return interested;
        }

        public int getShare() {
            return share;
        }
    }
}
