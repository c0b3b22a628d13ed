/*
 * Keeps, per user, a reminder record for profile items that may be incomplete, and persists it as
 * JSON in shared preferences. Subclasses fill the shared integrityRecord map (item key to
 * DataIntegrityItem) before calling checkStateChange or getBeyondTime, which read it directly.
 * checkStateChange keeps each item's completion flag in step with the current profile and saves
 * only when that flag flips. getBeyondTime tells a subclass how overdue an item's next reminder
 * is. The storage key is recordKey followed by the user's uuid, so each user has a separate entry.
 */
package com.hyphenate.common.data.integrity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.integrity.DataIntegrity;
import com.hyphenate.common.model.integrity.DataIntegrityItem;
import com.hyphenate.common.model.integrity.DataIntegrityItemKey;
import com.hyphenate.common.model.integrity.RemindStrategy;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class IntegrityCheckingRecord {
    public static final String TAG = "IntegrityCheckingRecord";
    /**
     * Must be loaded or built by the subclass first; checkStateChange and getBeyondTime
     * dereference it directly.
     */
    public DataIntegrity integrityRecord;

    public final String recordKey;

    public IntegrityCheckingRecord(String recordKey) {
        this.recordKey = recordKey;
    }

    /**
     * 若数据项发生变化，需改变保留标志并存储
     */
    public void checkStateChange(Context context, DataIntegrityItemKey key, boolean isCompleted) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        String infoString;
        // If the key is absent, info stays null. The error is logged and the check returns
        // without changing the record.
        DataIntegrityItem info = integrityRecord.getDataIntegrityMap().get(key);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (info == null) {
            Log.e(TAG, "当前用户" + uuid + "的" + key + "记录不存在");
            return;
        }
        // Already complete: return without saving, so calling this on every check writes storage
        // only on a real transition.
        if (isCompleted) {
            if (info.getIsComplete()) {
                return;
            }
            info.setIsComplete(true);
            infoString = dateFormat.format(new Date()) + "，不完整->完整：" + key + "，" + info;
        } else {
            if (!info.getIsComplete()) {
                return;
            }
            // Going back to incomplete replaces the entry with a new item, dropping its last
            // reminder time and grown interval so reminders start over. Only the thirty-day
            // strategy is copied, with its 30-day interval (2592000000 ms = 30 × 86400000); any
            // other strategy is left at the new item's default.
            DataIntegrityItem newInfo = new DataIntegrityItem();
            if (RemindStrategy.INTERVAL_THIRTY_DAYS == info.getRemindStrategy()) {
                newInfo.setRemindStrategy(RemindStrategy.INTERVAL_THIRTY_DAYS);
                newInfo.setRemindInterval(2592000000L);
            }
            integrityRecord.getDataIntegrityMap().put(key, newInfo);
            infoString = dateFormat.format(new Date()) + "，完整->不完整：" + key + "，" + newInfo;
        }
        Log.i(TAG, infoString);
        saveIntegrityRecord(context);
    }

    /**
     * Returns how far curr is past lastedRemindTime + remindInterval. A never-reminded item
     * returns 0, so it is still eligible under the callers' ">= 0" test. Example: last reminder
     * 1000, interval 500, curr 1600 gives 100. A key missing from the record gives -1, so it is
     * never picked.
     */
    public Long getBeyondTime(Long curr, DataIntegrityItemKey key) {
        DataIntegrityItem info = integrityRecord.getDataIntegrityMap().get(key);
        if (info == null) {
            return -1L;
        }
        if (info.getLastedRemindTime() == 0) {
            return 0L;
        }
        Long beyond = curr - info.getRemindInterval() - info.getLastedRemindTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.i(TAG, (dateFormat.format(new Date()) + "，" + beyond + "，当前时间" + curr + "，" + key + "，" + info));
        return beyond;
    }

    /**
     * 存储用户曾经提醒的时间记录
     */
    public void saveIntegrityRecord(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (context == null || TextUtils.isEmpty(uuid)) {
            return;
        }
        // Serializes the whole record and replaces whatever was stored for this user; with no
        // context or uuid nothing is written.
        SharedPreUtil.putString(context, recordKey + uuid, JsonUtil.toJson(integrityRecord));
    }

    /**
     * 读取用户曾经提醒的时间记录
     */
    public DataIntegrity getIntegrityRecord(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        String record = SharedPreUtil.getString(context, recordKey + uuid);
        if (!TextUtils.isEmpty(record)) {
            return JsonUtil.getEntity(record, DataIntegrity.class);
        }
        // Null when nothing is stored for this user; the subclasses then build a default record.
        return null;
    }
}
