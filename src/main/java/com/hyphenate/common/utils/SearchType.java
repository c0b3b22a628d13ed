/*
 * Gives each kind of search history a string storage key and builds per-target keys from it.
 */
package com.hyphenate.common.utils;

/**
 * 不同搜索的历史记录
 *
 */
public enum SearchType {
    JOB("search_job_history"),
    USER("search_user_history"),
    /**
     * Shares JOB's value, so job and company history use the same key.
     */
    COMPANY("search_job_history"),
    CONVERSATION("conversation_history"),
    POST("search_post_history"),
    LOCATION("location_history");

    public String value;

    SearchType(String value) {
        this.value = value;
    }

    /**
     * Returns the key, not the constant name.
     */
    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Appends "_", then "u" for target 1 or "r" for any other target, then the id. E.g.
     * USER.value(1, "42") gives "search_user_history_u42".
     */
    public String value(int target, String id) {
        String prefix = "";
        if (target == 1) {
            prefix = "u";
        } else {
            prefix = "r";
        }
        return new StringBuilder(value).append("_").append(prefix).append(id).toString();
    }

}
