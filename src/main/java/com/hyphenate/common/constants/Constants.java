/*
 * Shared literal values: preference keys, city names and codes, separators, the work-experience
 * and degree option lists, and prompt texts for resume and job forms.
 */
package com.hyphenate.common.constants;

public class Constants {

    public static final String PRIVACY_AGREED = "privacy_agreed";
    public static final String BEIJING_FULL_NAME = "北京市";
    /**
     * Holds the same string as CHENGDU_FULL_NAME, so a comparison against either one matches.
     */
    public static final String DEFAULT_CITY_FULL_NAME = "成都市";
    public static final String CHENGDU_FULL_NAME = "成都市";
    public static final String CHENGDU_NAME = "成都";
    //存储在内存、磁盘中有关模式的key
    public static final String MODE_KEY = "tiaotiao_mode";
    /**
     * Full-width comma, a different character from COMMA below; text split on one is not split on
     * the other.
     */
    public static final String COMMA_CHINESE = "，";
    public static final String COMMA = ",";
    /**
     * In both option arrays, index 0 is the "不限" entry, placed ahead of the ordered levels.
     */
    public static final String[] EXP_DATA =  {"不限","在校生","应届生","1年以内","1-3年","3-5年","5-10年","10年以上"};
    public static final String[] DEGREE_DATA = {"不限","初中及以下","中专/中技","高中","大专","本科","硕士","博士"};
    public static final String PROJECT_DESC = "请描述项目信息，例如：\n1.项目概述\n2.人员分工\n3.我的职责";
    public static final String IN_ONE_YEAR = "1年以内";
    public static final String NO_WORK_EXP = "无工作经历";
    public static final String SCHOOL_EXP = "请输入在校经历，例如：主要课程，荣誉证书，实践活动等";
    public static final String PROJECT_PERFORMANCE = "请描述你的项目业绩";
    public static final String WORK_CONTENT = "1. 根据公司市场推广战略和目标，负责制定App/\u00a0Web产品推广拉新策略和执行方案，并根据效果持续优化\n2. 前期负责推广方案的落地执行，并达成推广拉新目标\n3. 后期负责推广团队建设及目标达成\n4. 负责维护良好的客户关系";
    public static final String CHAT_LOADING = "数据加载中...";
    public static final String OLD_DOT = "·";//12月· 202年
    public static final String NEW_DOT = " • ";
    public static final String DEV = "dev";
    public static final String PROD = "prod";

    /**
     * Same number as CHENGDU in string form; change both together.
     */
    public static final String CHENGDU_CODE = String.valueOf(510100); // 成都code
    public static final int CHENGDU = 510100;

}
