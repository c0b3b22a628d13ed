package com.hyphenate.common.cache;

import com.hyphenate.common.model.interview.Interview;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录已经弹出过提醒的面试邀请，同一邀请（编号、状态、时间都相同）只弹一次
 */
public class InterviewCache {

    private static final Set<String> POPPED = Collections.synchronizedSet(new HashSet<>());

    private static String key(Interview interview) {
        return interview.getId() + "_" + interview.getStatus() + "_" + interview.getInterviewAt();
    }

    public static boolean ifInterviewPopedBefore(Interview interview) {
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
