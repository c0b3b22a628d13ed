/*
 * Interview record shared by the candidate and recruiter sides. It holds both parties' contact
 * data, a position snapshot in the nested InterviewPosition, and the schedule. status has a setter
 * and can change locally, while originalStatus keeps the server's value; both are InterviewStatus
 * codes. The time exists only as the interviewAt string, which getDate parses anew on every call
 * and getCalenderDate wraps in a Calendar. Natural ordering is by createdAt, newest first.
 */
package com.hyphenate.common.model.interview;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 面试；面试时间以字符串 interviewAt 保存，getDate 与 getCalenderDate 由它解析。
 * 自然排序为创建时间由新到旧。
 */
public class Interview implements Serializable, Comparable<Interview> {
    /**
     * Pattern used by getDate; an interviewAt string in any other layout falls back to the current
     * time.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public int id;
    public int status; // 见 InterviewStatus
    public int originalStatus; // 服务端最近一次返回的状态
    public int positionId;
    public InterviewPosition position;
    public String shortName; // 公司简称
    public String logo;
    public String recruiterUuid;
    public String recruiterName;
    public String recruiterDuty;
    public String recruiterHeadImg;
    public String recruiterPhone;
    public String userUuid;
    public String userName;
    public String userHeadImg;
    public String userPhone;
    public int visibleUserPhone; // 1 向招聘者公开求职者手机号
    public String interviewAt; // 面试时间，格式见 TIME_FORMAT
    public int interviewType; // 1 视频面试
    public String interviewTypeValue;
    public String remark;
    public String cancelReason;
    public String userFeedback;
    public String recruiterFeedback;
    public String resumeUrl;
    public long createdAt; // 创建时间戳（毫秒）

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOriginalStatus() {
        return originalStatus;
    }

    public void setOriginalStatus(int originalStatus) {
        this.originalStatus = originalStatus;
    }

    public int getPositionId() {
        return positionId;
    }

    public InterviewPosition getPosition() {
        return position;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLogo() {
        return logo;
    }

    public String getRecruiterUuid() {
        return recruiterUuid;
    }

    public String getRecruiterName() {
        return recruiterName;
    }

    public String getRecruiterDuty() {
        return recruiterDuty;
    }

    public String getRecruiterHeadImg() {
        return recruiterHeadImg;
    }

    public String getRecruiterPhone() {
        return recruiterPhone;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public int getVisibleUserPhone() {
        return visibleUserPhone;
    }

    public void setVisibleUserPhone(int visibleUserPhone) {
        this.visibleUserPhone = visibleUserPhone;
    }

    public String getInterviewAt() {
        return interviewAt;
    }

    public int getInterviewType() {
        return interviewType;
    }

    public String getInterviewTypeValue() {
        return interviewTypeValue;
    }

    public String getRemark() {
        return remark;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getUserFeedback() {
        return userFeedback;
    }

    public void setUserFeedback(String userFeedback) {
        this.userFeedback = userFeedback;
    }

    public String getRecruiterFeedback() {
        return recruiterFeedback;
    }

    public void setRecruiterFeedback(String recruiterFeedback) {
        this.recruiterFeedback = recruiterFeedback;
    }

    public String getResumeUrl() {
        return resumeUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * 解析 interviewAt，格式不对时返回当前时间
     */
    public Date getDate() {
        try {
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between callers. It parses in the default time zone with the default lenient rules.
            return new SimpleDateFormat(TIME_FORMAT).parse(interviewAt);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }

    public Calendar getCalenderDate() {
        // Calendar.getInstance uses the default time zone, the same zone the formatter parsed in.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate());
        return calendar;
    }

    @Override
    public int compareTo(Interview o) {
        // The arguments are swapped to sort newest first: createdAt 200 against 100 gives
        // Long.compare(100, 200) = -1, so the newer record comes first. Long.compare also avoids
        // the overflow that subtracting timestamps could cause.
        return Long.compare(o.createdAt, createdAt);
    }

    /**
     * 面试的职位信息
     */
    public static class InterviewPosition implements Serializable {
        public String positionName;
        public int salaryDown;
        public int salaryUp;
        public int salaryMonth = 12;
        public String addr; // 面试地址
        public String latitude;
        public String longitude;

        public String getPositionName() {
            return positionName;
        }

        public int getSalaryDown() {
            return salaryDown;
        }

        public int getSalaryUp() {
            return salaryUp;
        }

        public int getSalaryMonth() {
            return salaryMonth;
        }

        public String getAddr() {
            return addr;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
