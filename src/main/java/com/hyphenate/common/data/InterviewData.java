/*
 * Caches interviews by id in two shared holders, one for the job-seeker role (1) and one for the
 * recruiter role (2), and answers queries over them. These cover date-split lists, the latest
 * interview with a counterpart, resume link, phone and per-user status checks. setInterviews
 * replaces the whole map, then computes an upcoming count that, for recruiters, is also saved
 * through the SQLite helper under the current uuid from IdentityCache. The loadOfflineData flag
 * decides where that count comes from: true reads the stored number, false counts the map. It
 * starts true, and setInterviews resets it to false after any non-null load.
 */
package com.hyphenate.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.data.sqlite.SQLiteRecruiterHelper;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewStatus;
import com.hyphenate.common.utils.DateUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InterviewData {
    public static final InterviewData USER_INTERVIEW = new InterviewData();
    public static final InterviewData RECRUITER_INTERVIEW = new InterviewData();

    /**
     * Keyed by interview id, so a second interview with the same id replaces the first. As a
     * ConcurrentHashMap it can be iterated while being updated without
     * ConcurrentModificationException.
     */
    public Map<Integer, Interview> interviews = new ConcurrentHashMap<>();

    public boolean loadOfflineData = true;

    public static void clear() {
        USER_INTERVIEW.internalClear();
        RECRUITER_INTERVIEW.internalClear();
    }

    /**
     * 区别不同角色持有的面试对象
     *
     * @param role 角色（1为求职者，2为招聘者）
     * @return 对应角色的面试对象，其他角色返回null
     */
    public static InterviewData getInstanceByRole(int role) {
        switch (role) {
            case 1:
                return USER_INTERVIEW;
            case 2:
                return RECRUITER_INTERVIEW;
        }
        // Any role other than 1 or 2 gets null, so callers must check the result.
        return null;
    }

    /**
     * 获取招聘者面试接口
     *
     * @return 单例
     */
    public static InterviewData getRecruiterInterface() {
        return RECRUITER_INTERVIEW;
    }

    /**
     * 获取求职者面试接口
     *
     * @return 单例
     */
    public static InterviewData getUserInterface() {
        return USER_INTERVIEW;
    }

    public void addInterview(Interview interview) {
        interviews.put(interview.getId(), interview);
    }

    /**
     * 获取所有面试对象
     *
     * @return 面试列表
     */
    public Map<Integer, Interview> getInterviews() {
        return interviews;
    }

    /**
     * 获取某天之后的所有面试对象
     *
     * @param date 某一天（包含）
     * @return 所有大于等于这天的面试对象
     */
    public List<Interview> getInterviewsFromDay(Date date) {
        List<Interview> workingInterviews = new ArrayList<>();
        for (Interview item : interviews.values()) {
            // Keeps items whose day is the same as or after the given date according to
            // DateUtil.differentDays; getInterviewsUtilDay applies the complementary filter.
            if (DateUtil.differentDays(date, item.getDate()) >= 0) {
                workingInterviews.add(item);
            }
        }
        // Sorts by date ascending. For o1 at 10 ms and o2 at 20 ms, dif is 10, so -1 puts o1
        // first. Returning only the sign avoids casting the long difference to int.
        Collections.sort(workingInterviews, (o1, o2) -> {
            Date date1 = o2.getDate();
            long l1 = date1.getTime();
            Date date2 = o1.getDate();
            long l2 = date2.getTime();
            long dif = l1 - l2;
            if (dif > 0) {
                return -1;
            } else if (dif == 0) {
                return 0;
            } else {
                return 1;
            }
        });
        return workingInterviews;
    }

    /**
     * 获取从今天开始的所有面试对象
     *
     * @return 今天及以后的面试对象
     */
    public List<Interview> getInterviewsFromToday() {
        return getInterviewsFromDay(new Date(System.currentTimeMillis()));
    }

    /**
     * 通过日期返回之前的面试对象
     *
     * @param date 某一天（不包含）
     * @return 今天之前的面试对象
     */
    public List<Interview> getInterviewsUtilDay(Date date) {
        List<Interview> previousInterviews = new ArrayList<>();
        for (Interview item : interviews.values()) {
            // Keeps strictly earlier days only, so for the same date an interview falls in exactly
            // one of this list and getInterviewsFromDay's. The order here comes from Interview's
            // own compareTo, not the date comparator above.
            if (DateUtil.differentDays(date, item.getDate()) < 0) {
                previousInterviews.add(item);
            }
        }
        Collections.sort(previousInterviews);
        return previousInterviews;
    }

    /**
     * 昨天及之前的面试对象
     *
     * @return 昨天及之前的面试对象
     */
    public List<Interview> getInterviewsUtilYesterday() {
        return getInterviewsUtilDay(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取与某个对方最新的面试对象
     *
     * @param id   对方uuid
     * @param role 操作者角色
     * @return 最新面试对象
     */
    public Interview getLatestInterviewByOppositeId(String id, int role) {
        Interview latest = null;
        for (Interview item : interviews.values()) {
            // Role 1 matches the counterpart by recruiter uuid and any other role by user uuid; id
            // must not be null.
            if (id.equals(role == 1 ? item.getRecruiterUuid()
                    : item.getUserUuid())) {
                // Keeps the largest createdAt; on a tie, the first match met in map order stays.
                // Null is returned when nothing matches.
                if (latest == null || item.getCreatedAt() > latest.getCreatedAt())
                    latest = item;
            }
        }
        return latest;
    }

    public String getResumeUrlByUserUuid(String userUuid) {
        List<Interview> interviews1 = new ArrayList<>(interviews.values());
        // Sorting with Interview's natural order makes the choice of the first non-empty resume
        // URL independent of map iteration order.
        Collections.sort(interviews1);
        for (Interview interview : interviews1) {
            if (userUuid.equals(interview.getUserUuid())) {
                String resumeUrl = interview.getResumeUrl();
                if (!TextUtils.isEmpty(resumeUrl)) return resumeUrl;
            }
        }
        // Find conversation resume link if interview data is empty
        Conversation conversation = ConversationHolder.getRecruiterInstance().getConversationDataMap().get("u" + userUuid);
        if (conversation != null) return conversation.getResumeUrl();
        return "";
    }

    /**
     * 统计待办的面试数量
     *
     * @param role 角色
     * @return 待办数量
     */
    public int getUpcomingInterviews(int role, Context c) {
        int count = 0;
        // In offline mode only recruiters get a number, read from the database; a job seeker's
        // count stays 0 in this mode.
        if (loadOfflineData) {
            // 离线时从数据库读取招聘者的待办数量
            String uuid = IdentityCache.INSTANCE.getUuid(c);
            if (role == 2) {
                count = SQLiteRecruiterHelper.getInstance().queryInterviewNum(uuid);
            }
        } else {
            if (interviews != null) {
                for (Interview item : interviews.values()) {
                    // Online, an interview counts when its status is WAIT_ACCEPT, WAIT_INTERVIEW
                    // or UPCOMING; every other status is ignored.
                    if (item.getStatus() == InterviewStatus.WAIT_ACCEPT.getCode()
                            || item.getStatus() == InterviewStatus.WAIT_INTERVIEW.getCode()
                            || item.getStatus() == InterviewStatus.UPCOMING.getCode()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 获取求职者的手机号
     *
     * @param userUuid 求职者uuid
     * @return 求职者手机号
     */
    public String getUserPhone(String userUuid) {
        List<Interview> interviews1 = new ArrayList<>(interviews.values());
        // Uses the same ordering and first-non-empty rule as getResumeUrlByUserUuid but has no
        // conversation fallback, so an unknown user gives "".
        Collections.sort(interviews1);
        for (Interview interview : interviews1) {
            if (userUuid.equals(interview.getUserUuid())) {
                String userPhone = interview.getUserPhone();
                if (!TextUtils.isEmpty(userPhone)) return userPhone;
            }
        }
        return "";
    }

    /**
     * 招聘者与对应uuid的求职者是否有未处理完的面试
     *
     * @param userUuid 求职者uuid
     * @return 是否存在进行中的面试
     */
    public boolean hasActiveInterview(String userUuid) {
        if (null != interviews) {
            for (Interview interview : interviews.values()) {
                if (interview.getUserUuid().equals(userUuid)) {
                    // Activity is decided by InterviewStatus.isActive for the status code; one
                    // active interview with this user is enough.
                    if (InterviewStatus.fromCode(interview.getStatus()).isActive()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否存在与对应uuid的求职者的面试，且设定了允许查看求职者手机号
     *
     * @param userUuid 求职者uuid
     * @return 是否允许查看手机号
     */
    public boolean hasInterviewAllowUserPhone(String userUuid) {
        if (null != interviews) {
            for (Interview interview : interviews.values()) {
                if (interview.getUserUuid().equals(userUuid)) {
                    // A value of 1 marks the phone as visible; any single such interview with this
                    // user returns true.
                    if (interview.getVisibleUserPhone() == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 招聘者是否与对应uuid的求职者进行面试沟通
     *
     * @param userUuid 求职者uuid
     * @return 是否有过面试
     */
    public boolean hasInterviewBefore(String userUuid) {
        if (null != interviews) {
            for (Interview interview : interviews.values()) {
                if (interview.getUserUuid().equals(userUuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void internalClear() {
        if (null != interviews) {
            interviews.clear();
        }
    }

    /**
     * 招聘者是否已经推送过offer给某uuid的求职者
     *
     * @param userUuid 对应uuid的求职者
     * @return 是否已录用
     */
    public boolean sendOfferBefore(String userUuid) {
        if (null != interviews) {
            for (Interview interview : interviews.values()) {
                if (interview.getUserUuid().equals(userUuid)) {
                    // Matches the recruiter feedback text "录用" exactly; any other wording does not
                    // count.
                    if ("录用".equals(interview.getRecruiterFeedback())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置待办数量数据源
     *
     * @param interviewList   面试数据源
     * @param role            角色（1为求职者，2为招聘者）
     * @param loadOfflineData 是否从本地数据库读取待办数量
     */
    public void setInterviews(List<Interview> interviewList, int role, boolean loadOfflineData, Context c) {
        // The flag is set before counting so that getUpcomingInterviews below reads the database
        // when loadOfflineData is true.
        this.loadOfflineData = loadOfflineData;
        interviews.clear();
        // A null list leaves the map empty and returns before any count is stored or the flag is
        // reset.
        if (interviewList == null) return;
        for (Interview item : interviewList) {
            interviews.put(item.getId(), item);
        }
        //计算未来面试数量 存储数据库
        int count = getUpcomingInterviews(role, c);
        if (role == 2) {
            String uuid = IdentityCache.INSTANCE.getUuid(c);
            SQLiteRecruiterHelper.getInstance().updateInterviewNum(uuid, count);
        }
        // Reset so that later getUpcomingInterviews calls count the in-memory map.
        this.loadOfflineData = false;
    }
}
