/*
 * Holds two per-user records for a job seeker: reminders for incomplete profile items, and the
 * timing of a prompt shown while the resume is hidden. getOneRemindItem works like the recruiter
 * version: it loads lazily, syncs each item's completion flag through checkStateChange, keeps the
 * incomplete item with the largest getBeyondTime, then stamps and saves it. Work content and
 * latest work experience are checked only for the BUSINESS_MAN identity. The hidden-resume record
 * is a separate InvisibleResume stored as JSON under invisibleRecordKey plus uuid, loaded on first
 * use and created if absent. clear() drops both in-memory records.
 */
package com.hyphenate.common.data.integrity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.company.WorkExperience;
import com.hyphenate.common.model.integrity.DataIntegrity;
import com.hyphenate.common.model.integrity.DataIntegrityItem;
import com.hyphenate.common.model.integrity.DataIntegrityItemKey;
import com.hyphenate.common.model.integrity.InvisibleResume;
import com.hyphenate.common.model.integrity.RemindStrategy;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCheckingRecord extends IntegrityCheckingRecord {
    public static final String TAG = "UserCheckingRecord";

    /**
     * Shared instance; both records live on it between calls.
     */
    public static final UserCheckingRecord INSTANCE = new UserCheckingRecord();

    public UserCheckingRecord() {
        super("user_integrity_checking_record-");
    }

    /**
     * 初始化数据完整性检查记录
     */
    private void initIntegrityRecord(Context context) {
        // Loads once; later calls reuse the in-memory record until clear().
        if (integrityRecord == null && context != null) {
            integrityRecord = getIntegrityRecord(context);
            if (integrityRecord == null) {
                Map<DataIntegrityItemKey, DataIntegrityItem> dataIntegrityMap = new HashMap<>();
                dataIntegrityMap.put(DataIntegrityItemKey.HEADIMG, new DataIntegrityItem());
                dataIntegrityMap.put(DataIntegrityItemKey.ADVANTAGE, new DataIntegrityItem());
                dataIntegrityMap.put(DataIntegrityItemKey.WORK_CONTENT, new DataIntegrityItem());
                DataIntegrityItem info = new DataIntegrityItem();
                // Latest work experience uses the thirty-day strategy with a 30-day interval
                // (2592000000 ms), so once reminded it waits a month; the other three items start
                // from defaults.
                info.setRemindStrategy(RemindStrategy.INTERVAL_THIRTY_DAYS);
                info.setRemindInterval(2592000000L);
                dataIntegrityMap.put(DataIntegrityItemKey.LATEST_WORK_EXP, info);
                integrityRecord = new DataIntegrity(dataIntegrityMap);
                // Saved at once, so the default exists in storage before any state change.
                saveIntegrityRecord(context);
            }
            Log.i(TAG,
                    "初始化数据完整性检查记录，求职者" + IdentityCache.INSTANCE.getUuid(context) + ", " + integrityRecord);
        }
    }

    /**
     * 检查用户头像
     */
    private boolean isCompleteHeadImg(Context context) {
        String headImg = UserData.INSTANCE.getUser(context).getUserInfo().getHeadImg();
        // An empty path, or one ending in /talents_man.png or /talents_female.png, counts as
        // incomplete.
        return !(StringUtil.isEmpty(headImg) ||
                headImg.endsWith("/talents_man.png") ||
                headImg.endsWith("/talents_female.png"));
    }

    /**
     * 检查已填写的优势字数是否不少于10
     */
    private boolean isCompleteAdvantage(Context context) {
        String advantage = UserData.INSTANCE.getUser(context).getUserInfo().getAdvantage();
        // Complete only if StringUtil.getCount reports at least 10 for the text.
        return !(StringUtil.isEmpty(advantage) || StringUtil.getCount(advantage) < 10);
    }

    /**
     * 检查已填写的工作内容字数是否不少于30
     */
    private boolean isCompleteWorkContent(Context context) {
        // Every entry must reach 30; one short entry makes the whole item incomplete. A null or
        // empty list counts as complete.
        List<WorkExperience> workExperience = UserData.INSTANCE.getUser(context).getWorkExperience();
        if (workExperience != null) {
            for (int i = 0; i < workExperience.size(); ++i) {
                WorkExperience work = workExperience.get(i);
                if (StringUtil.getCount(work.getWorkContent()) < 30) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查是否有工作经历至今或结束时间在120天内
     */
    private boolean isCompleteWorkExp(Context context, Long now) {
        List<WorkExperience> workExperience = UserData.INSTANCE.getUser(context).getWorkExperience();
        if (workExperience != null) {
            // The first entry that qualifies returns true. A null or empty list gives false, so a
            // seeker without work history is flagged.
            for (WorkExperience oneWork : workExperience) {
                String endTime = oneWork.getEndTime();
                if (endTime.equals("至今")) {
                    return true;
                }
                // yyyy.MM parses to the first day of that month at midnight, so the 120-day window
                // runs from the start of the end month. An entry that fails to parse is skipped.
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM");
                try {
                    Date date = format.parse(endTime);
                    // 120 days = 10368000000 ms; the 1000L keeps the product in long arithmetic.
                    if (now - date.getTime() <= 1000L * 24 * 60 * 60 * 120) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void clear() {
        this.integrityRecord = null;
        this.invisibleRecord = null;
    }

    public DataIntegrityItemKey getOneRemindItem(Context context) {
        initIntegrityRecord(context);
        Long curr = System.currentTimeMillis();

        // As in the recruiter version, -1 admits only items with beyond >= 0, and ties keep the
        // earlier item, in the order avatar, advantage, work content, latest work experience.
        Long beyondOfStrategy = -1L;
        DataIntegrityItemKey item = DataIntegrityItemKey.UNKNOWN;

        if (isCompleteHeadImg(context)) {
            checkStateChange(context, DataIntegrityItemKey.HEADIMG, true);
        } else {
            checkStateChange(context, DataIntegrityItemKey.HEADIMG, false);
            Long beyond = getBeyondTime(curr, DataIntegrityItemKey.HEADIMG);
            if (beyond > beyondOfStrategy) {
                beyondOfStrategy = beyond;
                item = DataIntegrityItemKey.HEADIMG;
            }
        }

        if (isCompleteAdvantage(context)) {
            checkStateChange(context, DataIntegrityItemKey.ADVANTAGE, true);
        } else {
            checkStateChange(context, DataIntegrityItemKey.ADVANTAGE, false);
            Long beyond = getBeyondTime(curr, DataIntegrityItemKey.ADVANTAGE);
            if (beyond > beyondOfStrategy) {
                beyondOfStrategy = beyond;
                item = DataIntegrityItemKey.ADVANTAGE;
            }
        }

        // Only the BUSINESS_MAN identity is checked for work content and latest experience; for
        // anyone else those entries are neither updated nor picked.
        if (UserData.INSTANCE.getUser(context).getUserInfo().getIdentity() == UserRole.BUSINESS_MAN.getCode()) {
            if (isCompleteWorkContent(context)) {
                checkStateChange(context, DataIntegrityItemKey.WORK_CONTENT, true);
            } else {
                checkStateChange(context, DataIntegrityItemKey.WORK_CONTENT, false);
                Long beyond = getBeyondTime(curr, DataIntegrityItemKey.WORK_CONTENT);
                if (beyond > beyondOfStrategy) {
                    beyondOfStrategy = beyond;
                    item = DataIntegrityItemKey.WORK_CONTENT;
                }
            }

            if (isCompleteWorkExp(context, curr)) {
                checkStateChange(context, DataIntegrityItemKey.LATEST_WORK_EXP, true);
            } else {
                checkStateChange(context, DataIntegrityItemKey.LATEST_WORK_EXP, false);
                Long beyond = getBeyondTime(curr, DataIntegrityItemKey.LATEST_WORK_EXP);
                if (beyond > beyondOfStrategy) {
                    beyondOfStrategy = beyond;
                    item = DataIntegrityItemKey.LATEST_WORK_EXP;
                }
            }
        }

        if (beyondOfStrategy >= 0) {
            DataIntegrityItem info = integrityRecord.getDataIntegrityMap().get(item);
            if (info == null) {
                Log.i(TAG, "完整性数据异常：" + item);
                return item;
            }
            info.setLastedRemindTime(curr);
            // The interval grows only for INTERVAL_PLUS_TWO_DAYS: +2 days per reminder, capped at
            // 7. Latest work experience keeps its 30-day interval, so after a reminder at time t
            // it is next due at t plus 30 days.
            if (RemindStrategy.INTERVAL_PLUS_TWO_DAYS == info.getRemindStrategy()) {
                info.setRemindInterval(Math.min(604800000L, info.getRemindInterval() + 172800000L));
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.i(TAG, dateFormat.format(new Date()) + "，弹框提示：" + item + "，" + info);
            saveIntegrityRecord(context);
        }

        return item;
    }


    // 简历隐藏相关
    public final String invisibleRecordKey = "user_invisible_resume_checking_record-";
    /**
     * Null until loaded by showInVisibleResumePrompt or setLastedCanceledTime, and null again
     * after clear().
     */
    public InvisibleResume invisibleRecord;

    /**
     * Always replaces the in-memory record with a new InvisibleResume and, given a context and
     * uuid, overwrites the stored one.
     */
    public void initInvisibleRecord(Context context) {
        invisibleRecord = new InvisibleResume();
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (context != null && !TextUtils.isEmpty(uuid)) {
            SharedPreUtil.putString(context, invisibleRecordKey + uuid, JsonUtil.toJson(invisibleRecord));
        }
        Log.i(TAG, "初始化简历隐藏检查记录，" + uuid + ", " + invisibleRecord);
    }

    public boolean showInVisibleResumePrompt(Context context) {
        // A visible resume returns false without touching the record.
        if (!isResumeVisible(context)) {
            if (invisibleRecord == null) {
                loadInvisibleRecord(context);
            }
            Long curr = System.currentTimeMillis();
            Long interval = invisibleRecord.getRemindInterval();
            // Both gaps must exceed the interval for the prompt to show. Example: with interval
            // 1000 and curr 5000, a last cancel at 3500 gives 500 and a resume hidden at 4200
            // gives -200, so no prompt is shown.
            Long beyondOfLastCanceledTime = curr - interval - invisibleRecord.getLastedCanceledTime();
            Long beyondOfResumeHiddenTime = curr - interval - invisibleRecord.getResumeHiddenTime();
            if (beyondOfLastCanceledTime <= 0 || beyondOfResumeHiddenTime <= 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Log.i(TAG,
                        dateFormat.format(new Date()) +
                                "，隐藏简历时间" + beyondOfResumeHiddenTime + "，关闭简历隐藏提示时间" + beyondOfLastCanceledTime + "，当前时间" +
                                curr + "，" + invisibleRecord);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Records now as the time the user dismissed the prompt, loading or creating the record first
     * if needed. It persists the record so showInVisibleResumePrompt waits another interval.
     */
    public void setLastedCanceledTime(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (invisibleRecord == null) {
            loadInvisibleRecord(context);
            Log.e(TAG, "简历隐藏检查记录异常，用户id：" + uuid);
        }
        invisibleRecord.setLastedCanceledTime(System.currentTimeMillis());
        if (context != null && !TextUtils.isEmpty(uuid)) {
            SharedPreUtil.putString(context, invisibleRecordKey + uuid, JsonUtil.toJson(invisibleRecord));
        }
        Log.i(TAG, "关闭简历隐藏提示，" + uuid + ", " + invisibleRecord);
    }

    private boolean isResumeVisible(Context context) {
        // Only an invisible value of 1 means hidden; any other value counts as visible.
        return 1 != UserData.INSTANCE.getUser(context).getUserInfo().getInvisible();
    }

    /**
     * Without a stored record this falls back to initInvisibleRecord, which writes a fresh one.
     */
    private void loadInvisibleRecord(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        String record = SharedPreUtil.getString(context, invisibleRecordKey + uuid);
        if (!TextUtils.isEmpty(record)) {
            invisibleRecord = JsonUtil.getEntity(record, InvisibleResume.class);
        } else {
            initInvisibleRecord(context);
        }
    }
}
