package com.hyphenate.common.data;

/**
 * Each constant names one kind of shared list data; the comments give the Chinese meaning of the
 * less obvious ones.
 */
public enum CommonDataType {
    JOB,
    INDUSTRY,
    CERTIFICATE,
    COMPANY_WELFARE,//福利
    COMPANY_SCALE,//规模
    COMPANY_STAGE,//阶段
    INDUSTRY_FILTER,
    SALARY_FILTER,
    EDU_DEGREE,
    WORK_EXP,
    CITY_GENERAL,
    CITY_AREA,
    WORK_STATUS,
    USER_FAVORITE_POSITION,//用户收藏的职位
    COMMON_SEEN_ME,//看过我的公共数据
    USER_SEEN_ME_POSITIONS,//看过我的公司列表
    COMMON_FOLLOW_ME,//收藏我的公共数据
    USER_FOLLOW_ME_POSITIONS,//收藏我的公司列表
    RECRUITER_FAVORITE_USER,//招聘者收藏的用户
    RECRUITER_SEEN_ME_USERS,//看过我的用户
    RECRUITER_FOLLOW_ME_USERS,//收藏我的用户
    GREETING_ITEM,//招呼语
    SYSTEM_NOTIFICATIONS,//系统通知
    ADV_TEMPLATE,
    POSITION_STATUS,//招聘职位状态
    INFORM_TYPE,//举报类型
    ;
}
