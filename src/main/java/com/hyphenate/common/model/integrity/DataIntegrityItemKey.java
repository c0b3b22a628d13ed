package com.hyphenate.common.model.integrity;

/**
 * Keys of DataIntegrity's map. As enum constants they compare by identity and serialize by name.
 */
public enum DataIntegrityItemKey {
    /**
     * 头像
     */
    HEADIMG,
    /**
     * 邮箱
     */
    EMAIL,
    /**
     * HR, 发布招聘信息
     */
    POSTED_JOB,
    /**
     * HR, 公司信息
     */
    COMPANY_INFO,
    /**
     * 求职者, 请填写个人优势等信息
     */
    ADVANTAGE,
    /**
     * 是否填写目前工作内容信息
     */
    WORK_CONTENT,
    /**
     * 求职者, 个人信息(目前工作经历)
     */
    LATEST_WORK_EXP,

    UNKNOWN;

    DataIntegrityItemKey() {
    }
}
