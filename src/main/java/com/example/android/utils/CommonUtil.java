/*
 * Static helpers shared across the app: they format profile data (dates as "year.month" strings,
 * addresses, salaries, degree and experience labels, masked phone numbers), clear in-memory caches
 * at logout or on a company change, measure the screen, and configure the image loader once. Date
 * labels are computed against currentYear and currentMonth, which the static initializer fixes
 * when the class loads, so they do not advance while the process runs. Several methods accept
 * sentinel values alongside ordinary ones: BEFORE_1990, _NOW, or the graduate-year codes -1 and
 * -2.
 */
package com.example.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.android.data.JobDetailDataCache;
import com.example.android.data.UserDetailDataCache;
import com.example.jobAndroid.R;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.ConvLatestMsgCache;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.cache.InterviewCache;
import com.hyphenate.common.cache.RedPotNoticeData;
import com.hyphenate.common.constants.AppConstants;
import com.hyphenate.common.constants.Constants;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.DataHolderManager;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.data.integrity.RecruiterCheckingRecord;
import com.hyphenate.common.data.integrity.UserCheckingRecord;
import com.hyphenate.common.data.sqlite.SQLiteConversationHelper;
import com.hyphenate.common.model.company.WorkExperience;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.SearchType;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.easeui.utils.ConversationHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CommonUtil {

    /**
     * Set by initImageLoader after its first configuration so that later calls return without
     * reinitializing ImageLoader.
     */
    public static boolean initConfig = false;

    public static int currentYear;
    public static int currentMonth;
    public static final String BEFORE_1990 = "1990以前";
    public static final String _NOW = "至今";
    public static final String INTERNAL_STUDENT = "在校生";
    public static final String FRESH_GRADUATE = "应届生";
    public static final String MIAN_YI = "薪资面议";
    static {
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get months 1 to 12, as used in the
        // "year.month" strings parsed below.
        currentMonth = c.get(Calendar.MONTH) + 1;
    }


    // file icon
    public static final Map<String, Integer> RESUME_TYPE = new HashMap<String, Integer>() {{
        // Keys are lowercase extensions and lookup is case-sensitive; jpeg and png share the jpg
        // icon, and pptx and docx reuse the ppt and doc icons.
        put("jpg", R.mipmap.jpg);
        put("jpeg", R.mipmap.jpg);
        put("png", R.mipmap.jpg);
        put("ppt", R.mipmap.ppt);
        put("pptx", R.mipmap.ppt);
        put("pdf", R.mipmap.pdf);
        put("docx", R.mipmap.doc);
        put("doc", R.mipmap.doc);
    }};


    /**
     * 清空内存中占用大量内存的数据
     */
    public static void clearCacheInMemory() {
        // Only in-memory holders are cleared here; the login token is left as is, which
        // clearCachedData handles.
        UserData.INSTANCE.clear();
        RecruiterData.INSTANCE.clear();
        RecruiterCheckingRecord.INSTANCE.clear();
        UserCheckingRecord.INSTANCE.clear();
        InterviewCache.clear();
        InterviewData.clear();
        RedPotNoticeData.clear();
        CommonFilterCache.clearAllCache();
        ConvLatestMsgCache.INSTANCE.clearCache();
        ConversationHolder.clearCache();
        DataHolderManager.clearCache();
        JobDetailDataCache.clearCache();
        UserDetailDataCache.clearCache();
    }

    /**
     * 清除登录token和内存中的缓存数据
     */
    public static void clearCachedData(Context context) {
        // The token is blanked before the caches are dropped, so the logged-out state is recorded
        // even if a later cache clear throws.
        IdentityCache.INSTANCE.setToken("", context);
        clearCacheInMemory();
    }

    public static void clearMemoryCacheForCompanyUpdate(Context context) {
        // Unlike clearCacheInMemory, user-side data and checking records are kept; only recruiter
        // data is reset through its company-update variant, and persisted state tied to the
        // recruiter identity is also removed.
        RecruiterData.INSTANCE.clearForCompanyUpdate(context);
        InterviewCache.clear();
        InterviewData.clear();
        RedPotNoticeData.clear();
        CommonFilterCache.clearAllCache();
        ConvLatestMsgCache.INSTANCE.clearCache();
        ConversationHolder.clearCache();
        // Stored conversations are keyed by the current uuid prefixed with "r", so this removes
        // only the rows of that identity.
        SQLiteConversationHelper.getInstance().deleteByUuid("r" + IdentityCache.INSTANCE.getUuid(context));
        DataHolderManager.clearCache();
        ChatUtils.syncConversation(2);
        //删除系统会话
        SmackClient.getInstance().getEMChatManager().deleteConversation("system_notice", true);
        SharedPreUtil.clearSearchHistory(context, SearchType.USER, 2, IdentityCache.INSTANCE.getUuid(context));
        SharedPreUtil.clearSearchHistory(context, SearchType.CONVERSATION, 2, IdentityCache.INSTANCE.getUuid(context));
    }

    /**
     * Compares two "year.month" strings, or the BEFORE_1990 and _NOW sentinels, and returns a
     * negative, zero or positive value like a comparator. Years are compared first; with equal
     * years the months decide, e.g. "x.3" against "x.7" gives -1 because 7 - 3 > 0.
     */
    public static int compareTimes(String time1, String time2) {
        if (time1.equals(time2)) return 0;
        // A "1990以前" first argument or a "至今" second one sorts as earlier; the reverse sorts as later.
        if (time1.equals(BEFORE_1990) || time2.equals(_NOW)) return -1;
        if (time1.equals(_NOW) || time2.equals(BEFORE_1990)) return 1;
        // split takes a regex, so the dot is escaped; index 1 is read only when the years are
        // equal.
        String[] e1 = time1.split("\\.");
        String[] e2 = time2.split("\\.");
        int year = Integer.valueOf(e2[0]) - Integer.valueOf(e1[0]);
        if (year == 0) {
            return Integer.valueOf(e2[1]) - Integer.valueOf(e1[1]) > 0 ? -1 : 1;
        } else if (year > 0) {
            return -1;
        } else {
            return 1;
        }
    }

    public static String getAddress(String provinceName, String cityName, String districtName) {
        // Province is always the first part; city and district are appended with a " • " separator
        // only when non-empty, so empty names leave no dangling separator. All arguments must be
        // non-null, since isEmpty is called on them.
        StringBuilder sb = new StringBuilder(provinceName);
        if (!cityName.isEmpty()) {
            sb.append(" • ");
            sb.append(cityName);
        }
        if (!districtName.isEmpty()) {
            sb.append(" • ");
            sb.append(districtName);
        }
        return sb.toString();
    }

    public static String getAddressWithOutCity(String address, String cityName, String districtName) {
        // The address argument is returned only when the city is null or empty; otherwise the
        // result is built from city and district alone.
        if (TextUtils.isEmpty(cityName)) return address;
        StringBuilder sb = new StringBuilder(cityName);
        if (!districtName.isEmpty()) {
            sb.append(" • ");
            sb.append(districtName);
        }
        return sb.toString();
    }

    public static int getAge(String date) {
        // Age is the year difference, minus one when the birth month is still ahead this year; a
        // birth month equal to the current month counts as already reached.
        String[] e = date.split("\\.");
        String year = e[0];
        String month = e[1];
        int age = currentYear - Integer.valueOf(year);
        int monthDiff = currentMonth - Integer.valueOf(month);
        return monthDiff < 0 ? age - 1 : age;
    }

    /**
     * 获取学历
     */
    public static String getDegree(int no) {
        return getDegree(no, "学历不限");
    }

    /**
     * 获取学历
     */
    public static String getDegree(int no, String noLimitStr) {
        // Values of zero or below mean no requirement and return the caller's label; indexes past
        // the end of Constants.DEGREE_DATA give an empty string.
        if (no <= 0) return noLimitStr;
        if (no >= Constants.DEGREE_DATA.length) return "";
        return Constants.DEGREE_DATA[no];
    }

    public static String getDetailAddress(String districtName, String streetNumber, String businessName) {
        StringBuilder sb = new StringBuilder(districtName);
        if (!streetNumber.isEmpty()) {
            sb.append(streetNumber);
        }
        if (!businessName.isEmpty()) {
            sb.append(businessName);
        }
        return sb.toString();
    }

    /**
     * An 11-character number keeps characters 0–2 and 7–10 around four asterisks; any other length
     * is returned unchanged.
     */
    public static String getDisplayedMobile(String mobile){
        StringBuilder mobileWithoutCountryCode = new StringBuilder();
        if (mobile.length() == 11) {
            return mobileWithoutCountryCode.append(mobile.substring(0, 3))
                    .append("****")
                    .append(mobile.substring(7, 11)).toString();
        }
        return mobile;
    }

    /**
     * 获取工作经验
     */
    public static String getExp(int no) {
        return getExp(no, "经验不限");
    }

    /**
     * 获取工作经验
     */
    public static String getExp(int no, String noLimitStr) {
        // Same rule as getDegree, but indexing Constants.EXP_DATA.
        if (no <= 0) return noLimitStr;
        if (no >= Constants.EXP_DATA.length) return "";
        return Constants.EXP_DATA[no];
    }

    public static String getSalary(int min, int max) {
        return getSalary(min, max, "薪资面议");
    }

    public static String getSalary(int min, int max, String noLimitStr) {
        // Only min is checked: a positive min with any max yields "min-maxK", e.g. 10 and 20 give
        // "10-20K".
        if (min <= 0) return noLimitStr;
        StringBuilder sb = new StringBuilder();
        sb.append(min);
        sb.append("-");
        sb.append(max);
        sb.append("K");
        return sb.toString();
    }

    /**
     * Parses text in the form produced by getSalary(int, int) back into [min, max]. Null or
     * negotiable text gives [-1, -1], and "10-20K" gives [10, 20].
     */
    public static int[] getSalary(String salary) {
        int[] res = new int[2];
        if (salary == null || salary.contains("薪资") || salary.contains("面议")) {
            res[0] = -1;
            res[1] = -1;
        } else {
            try {
                // Falls back to the full-width dash when no ASCII hyphen is present.
                final String delimiter = salary.contains("-") ? "-" : "－";
                String[] e = salary.split(delimiter);
                res[0] = Integer.valueOf(e[0].replace("K",""));
                res[1] = Integer.valueOf(e[1].substring(0,e[1].indexOf("K")));
            }catch (Exception e) {
                Log.e("getSalary", "getSalary failed", e);
            }
        }
        return res;
    }

    public static String getSalaryAndMonth(int min, int max, int month) {
        String res = getSalary(min, max);
        // MIAN_YI matches the default label of getSalary(int, int), so negotiable salaries never
        // get a month count; counts of 12 or less are omitted, while 14 gives "10-20K • 14薪".
        if (!res.equals(MIAN_YI) && month > 12) {
            res = res + " • " + month + "薪";
        }
        return res;
    }

    public static int getScreenHeight(Context context) {
        // The context must be an Activity, otherwise the cast fails; pixels are measured on the
        // default display.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        // Same Activity precondition as getScreenHeight.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static String getTitle(User user) {
        StringBuilder title = new StringBuilder();
        if (user.getWorkExperience() != null
                && !user.getWorkExperience().isEmpty()) {
            // The last entry in the work experience list supplies the position name, which is
            // followed by "·" and the work year label.
            WorkExperience exp = user.getWorkExperience().get(user.getWorkExperience().size() - 1);
            title.append(exp.getPositionName());
            title.append("·");
        }
        // user.getUserInfo() must be non-null here.
        title.append(getWorkYearDisplay(user.getGraduatedYear(), user.getUserInfo().getWorkYear()));
        return title.toString();
    }

    public static String getWorkExpYear(String workYearStart) {
        String res = "1年以内";
        // Empty input, or text starting with the no-work marker, yields "1年以内"; BEFORE_1990 yields
        // the years since 1990 followed by "年以上".
        if (TextUtils.isEmpty(workYearStart) || workYearStart.startsWith("无工作")) {
            return res;
        } else if (workYearStart.equals(BEFORE_1990)) {
            return (currentYear - 1990) + "年以上";
        } else {
            String[] e = workYearStart.split("\\.");
            int year = Integer.valueOf(e[0]);
            int month = Integer.valueOf(e[1]);
            year = currentYear - year;
            // A start month later than the current month means the last year is not complete: with
            // the current month 3 and a start month 5 two years back, the result is 1. A result of
            // zero keeps the "1年以内" label.
            if (month > currentMonth) {
                --year;
            }
            if (year > 0) {
                res = year + "年";
            }
        }
        return res;
    }

    public static String getWorkYearDisplay(int graduateYear, String workYearStart) {
        // graduateYear -2 defers to the work start text and -1 marks graduation before 1990; any
        // other value is treated as a calendar year.
        if (graduateYear == -2) {
            return getWorkExpYear(workYearStart);
        } else if (graduateYear == -1) {
            return "1990前毕业";
        } else {
            // Through June, only this year's graduates count as fresh graduates. From July on,
            // next year's graduates also count, and only those two or more years ahead are still
            // students.
            if (currentMonth <= 6) {
                if (currentYear == graduateYear) {
                    return FRESH_GRADUATE;
                } else if (currentYear < graduateYear) {
                    return INTERNAL_STUDENT;
                } else {
                    return graduateYear + "年毕业";
                }
            } else {
                int diff = graduateYear - currentYear;
                if (diff == 0 || diff == 1) {
                    return FRESH_GRADUATE;
                } else if (diff > 1) {
                    return INTERNAL_STUDENT;
                } else {
                    return graduateYear + "年毕业";
                }
            }
        }
    }

    public static void initImageLoader(Context context) {
        if (!initConfig) {
            // The cache directory comes from AppConstants; the disk cache built below is capped at
            // 300 MB and 100 files and names its files by hash code.
            File cacheDir = new File(AppConstants.getFileCacheDir(context));
            System.out.println("缓存路径-------" + cacheDir.getPath());
            DisplayImageOptions defaultConfig = new DisplayImageOptions.Builder().cacheInMemory(false)
                    .cacheOnDisk(true).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultConfig)
                    .diskCache(createDiskCache(cacheDir))
                    .diskCacheSize(300 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
                    .build();
            ImageLoader.getInstance().init(config);
            // Set only after init returns, so a failure before this line lets the next call try
            // again.
            initConfig = true;
        }
    }

    private static com.nostra13.universalimageloader.cache.disc.DiskCache createDiskCache(File cacheDir) {
        try {
            // An LRU cache with the same 300 MB and 100-file limits is tried first. If its
            // constructor throws IOException, the error is logged and an unlimited cache in the
            // same directory is used instead, so image loading still gets a disk cache.
            return new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, null,
                    new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator(),
                    300 * 1024 * 1024, 100);
        } catch (IOException e) {
            Log.e("initImageLoader", "disk cache init failed", e);
            return new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir);
        }
    }
}
