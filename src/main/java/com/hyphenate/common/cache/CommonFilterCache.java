/*
 * Keeps five independent sets of filter selections, one per list screen, each a singleton created
 * lazily behind a synchronized static getter. Each instance holds one insertion-ordered map per
 * filter kind, keyed by item id, plus a gender value. Callers change the returned maps directly
 * and later turn a map into a comma-separated request value with getFilter or getFilterValue.
 * Clearing only drops the static references, so the next getter call builds an empty instance,
 * while code still holding an old reference keeps seeing its old selections.
 */
package com.hyphenate.common.cache;

import com.hyphenate.common.model.Item;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 筛选条件缓存。推荐与搜索各有一份：职位推荐、职位搜索、公司搜索、人才推荐、人才搜索。
 * 筛选页把选中的条目按 id 放进对应的 Map，列表页用 getFilter/getFilterValue 拼成请求参数。
 */
public class CommonFilterCache {

    /**
     * Null until the matching getter first runs, and set back to null by the clear methods.
     */
    private static CommonFilterCache recommendJobCache;
    private static CommonFilterCache searchJobCache;
    private static CommonFilterCache searchCompanyCache;
    private static CommonFilterCache recommendUserCache;
    private static CommonFilterCache searchUserCache;

    /**
     * LinkedHashMap keeps selection order, so the joined string lists ids in the order they were
     * first put; putting an id again replaces its item but keeps its position.
     */
    private final Map<Integer, Item> eduFilterCache = new LinkedHashMap<>();
    private final Map<Integer, Item> expFilterCache = new LinkedHashMap<>();
    private final Map<Integer, Item> industryFilterCache = new LinkedHashMap<>();
    private final Map<Integer, Item> companyScaleCache = new LinkedHashMap<>();
    private final Map<Integer, Item> companyStageCache = new LinkedHashMap<>();
    private final Map<Integer, Item> salaryFilterCache = new LinkedHashMap<>();
    private final Map<Integer, Item> natureFilterCache = new LinkedHashMap<>();
    private final Map<Integer, Item> workStatusCache = new LinkedHashMap<>();
    /**
     * Values are Integer, not Item, so this map cannot be passed to getFilter or getFilterValue.
     */
    private final Map<Integer, Integer> ageCache = new LinkedHashMap<>();
    /**
     * 性别：null 不限，1 男，2 女
     */
    private Integer genderCache;

    /**
     * The class-level lock is shared with the other getters and both clear methods, so creating
     * and clearing instances run one at a time.
     */
    public static synchronized CommonFilterCache getRecommendJobCacheInstance() {
        if (recommendJobCache == null) {
            recommendJobCache = new CommonFilterCache();
        }
        return recommendJobCache;
    }

    public static synchronized CommonFilterCache getSearchJobCacheInstance() {
        if (searchJobCache == null) {
            searchJobCache = new CommonFilterCache();
        }
        return searchJobCache;
    }

    public static synchronized CommonFilterCache getSearchCompanyCacheInstance() {
        if (searchCompanyCache == null) {
            searchCompanyCache = new CommonFilterCache();
        }
        return searchCompanyCache;
    }

    public static synchronized CommonFilterCache getRecommendUserCacheInstance() {
        if (recommendUserCache == null) {
            recommendUserCache = new CommonFilterCache();
        }
        return recommendUserCache;
    }

    public static synchronized CommonFilterCache getSearchUserCacheInstance() {
        if (searchUserCache == null) {
            searchUserCache = new CommonFilterCache();
        }
        return searchUserCache;
    }

    /**
     * 退出搜索时清空搜索的筛选条件
     */
    public static synchronized void clearSearchCache() {
        // Nulls the references instead of emptying the maps; the recommendation caches are
        // untouched.
        searchJobCache = null;
        searchCompanyCache = null;
        searchUserCache = null;
    }

    /**
     * 退出登录或切换身份时清空全部筛选条件
     */
    public static synchronized void clearAllCache() {
        // Drops the two recommendation caches, then calls clearSearchCache for the three search
        // ones; the nested call works because synchronized locks are reentrant.
        recommendJobCache = null;
        recommendUserCache = null;
        clearSearchCache();
    }

    /**
     * 选中条目的 id 用逗号连接，如 "3,5"；没有选中时为空串
     */
    public static String getFilter(Map<Integer, ? extends Item> cache) {
        // The separator goes before every item except the first, so a single selection {3 -> A}
        // gives "3" with no trailing comma, and a null or empty map gives "".
        StringBuilder builder = new StringBuilder();
        if (cache != null) {
            for (Item item : cache.values()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(item.getId());
            }
        }
        return builder.toString();
    }

    /**
     * 选中条目的名称用逗号连接，如 "全职,兼职"；没有选中时为空串
     */
    public static String getFilterValue(Map<Integer, ? extends Item> cache) {
        // Same joining rule as getFilter but with names; a null name is appended as the text
        // "null".
        StringBuilder builder = new StringBuilder();
        if (cache != null) {
            for (Item item : cache.values()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(item.getName());
            }
        }
        return builder.toString();
    }

    /**
     * Returns the live map, not a copy, so what the caller puts here is what getFilter later
     * reads.
     */
    public Map<Integer, Item> getEduFilterCache() {
        return eduFilterCache;
    }

    public Map<Integer, Item> getExpFilterCache() {
        return expFilterCache;
    }

    public Map<Integer, Item> getIndustryFilterCache() {
        return industryFilterCache;
    }

    public Map<Integer, Item> getCompanyScaleCache() {
        return companyScaleCache;
    }

    public Map<Integer, Item> getCompanyStageCache() {
        return companyStageCache;
    }

    public Map<Integer, Item> getSalaryFilterCache() {
        return salaryFilterCache;
    }

    public Map<Integer, Item> getNatureFilterCache() {
        return natureFilterCache;
    }

    public Map<Integer, Item> getWorkStatusCache() {
        return workStatusCache;
    }

    public Map<Integer, Integer> getAgeCache() {
        return ageCache;
    }

    public Integer getGenderCache() {
        return genderCache;
    }

    public void setGenderCache(Integer genderCache) {
        this.genderCache = genderCache;
    }
}
