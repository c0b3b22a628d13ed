/*
 * Remembers, for the life of the process, which interview invitations have already shown a
 * reminder. It uses a string key built from several of the invitation's fields, so a change to any
 * one of them counts as a new invitation.
 */
package com.hyphenate.common.cache;

import com.hyphenate.common.model.interview.Interview;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录已经弹出过提醒的面试邀请，同一邀请（编号、状态及时间、方式、职位、地址、备注都相同）只弹一次，
 * 修改过的邀请另弹
 */
public class InterviewCache {

    private static final Set<String> POPPED = Collections.synchronizedSet(new HashSet<>());

    private static String key(Interview interview) {
        Interview.InterviewPosition position = interview.getPosition();
        // Values are joined with "_" and a missing position adds the text "null", so two
        // invitations that differ only in remark get different keys.
        return interview.getId() + "_" + interview.getStatus() + "_" + interview.getInterviewAt()
                + "_" + interview.getInterviewType() + "_" + interview.getPositionId()
                + "_" + (position == null ? null : position.getAddr()) + "_" + interview.getRemark();
    }

    public static boolean ifInterviewPopedBefore(Interview interview) {
        // A null interview returns false.
        return interview != null && POPPED.contains(key(interview));
    }

    public static void addInterviewInPoPList(Interview interview) {
        if (interview != null) {
            POPPED.add(key(interview));
        }
    }

    public static void clear() {
        POPPED.clear();
    }
}
