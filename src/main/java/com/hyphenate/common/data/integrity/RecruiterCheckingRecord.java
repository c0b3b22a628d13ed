/*
 * Picks at most one incomplete recruiter profile item (avatar, company info, email) to remind
 * about, and records when it was reminded. getOneRemindItem loads the singleton's record lazily
 * and syncs each item's completion flag through checkStateChange. It then compares how overdue the
 * incomplete items are via getBeyondTime, and stamps and saves the winner. Email is reminded only
 * once; the others repeat at an interval that grows by two days per reminder, up to a week.
 */
package com.hyphenate.common.data.integrity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.integrity.DataIntegrity;
import com.hyphenate.common.model.integrity.DataIntegrityItem;
import com.hyphenate.common.model.integrity.DataIntegrityItemKey;
import com.hyphenate.common.model.integrity.RemindStrategy;
import com.hyphenate.common.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecruiterCheckingRecord extends IntegrityCheckingRecord {
    public static final String TAG = "RecruiterCheckingRecord";

    public static final RecruiterCheckingRecord INSTANCE = new RecruiterCheckingRecord();

    public RecruiterCheckingRecord() {
        super("recruiter_integrity_checking_record-");
    }

    /**
     * 初始化数据完整性检查记录
     */
    private void initIntegrityRecord(Context context) {
        // Loads only once: later calls reuse the in-memory record until clear() nulls it. With a
        // null context nothing is loaded and integrityRecord stays as it was.
        if (integrityRecord == null && context != null) {
            integrityRecord = getIntegrityRecord(context);
            // No stored record: start with three items, with email marked ONCE. This default is
            // not saved here; it reaches storage at the first state change or reminder.
            if (integrityRecord == null) {
                Map<DataIntegrityItemKey, DataIntegrityItem> dataIntegrityMap = new HashMap<>();
                dataIntegrityMap.put(DataIntegrityItemKey.HEADIMG, new DataIntegrityItem());
                dataIntegrityMap.put(DataIntegrityItemKey.COMPANY_INFO, new DataIntegrityItem());
                DataIntegrityItem info = new DataIntegrityItem();
                info.setRemindStrategy(RemindStrategy.ONCE);
                dataIntegrityMap.put(DataIntegrityItemKey.EMAIL, info);
                integrityRecord = new DataIntegrity(dataIntegrityMap);
            }
            Log.i(TAG,
                    "初始化数据完整性检查记录，招聘官" + IdentityCache.INSTANCE.getUuid(context) + ", " + integrityRecord);
        }
    }

    /**
     * 完整的公司信息
     */
    private boolean isCompleteCompanyInfo(Context context) {

        // Only a recruiter whose owner value is 1 is checked against company data; every other
        // recruiter counts as complete.
        if (RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().getOwner() == 1) {
            return !RecruiterData.INSTANCE.getRecruiterCompany(context).triggerIntegrityAlert();
        }
        return true;
    }

    /**
     * 完整的邮箱绑定
     */
    private boolean isCompleteEmail(Context context) {
        return !TextUtils.isEmpty(RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().getEmail());
    }

    /**
     * 检查招聘官头像
     */
    private boolean isCompleteHeadImg(Context context) {
        String headImg = RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().getHeadImg();
        // An empty path, or one ending in /recruiter.png, counts as incomplete.
        return !(StringUtil.isEmpty(headImg) ||
                headImg.endsWith("/recruiter.png"));
    }

    /**
     * Drops the in-memory record so the next getOneRemindItem reloads it from storage for the
     * current uuid.
     */
    public void clear() {
        this.integrityRecord = null;
    }

    public DataIntegrityItemKey getOneRemindItem(Context context) {
        initIntegrityRecord(context);
        Long curr = System.currentTimeMillis();

        // Starting at -1 means only items with beyond >= 0 (due, or never reminded) can be chosen.
        // The strict > keeps the earlier item on a tie, in the order avatar, company, email.
        Long beyondOfStrategy = -1L;
        DataIntegrityItemKey item = DataIntegrityItemKey.UNKNOWN;

        // checkStateChange runs before getBeyondTime so an item that just became incomplete has
        // its reminder state reset before it is measured.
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


        if (isCompleteCompanyInfo(context)) {
            checkStateChange(context, DataIntegrityItemKey.COMPANY_INFO, true);
        } else {
            checkStateChange(context, DataIntegrityItemKey.COMPANY_INFO, false);
            Long beyond = getBeyondTime(curr, DataIntegrityItemKey.COMPANY_INFO);
            if (beyond > beyondOfStrategy) {
                beyondOfStrategy = beyond;
                item = DataIntegrityItemKey.COMPANY_INFO;
            }
        }

        if (isCompleteEmail(context)) {
            checkStateChange(context, DataIntegrityItemKey.EMAIL, true);
        } else {
            checkStateChange(context, DataIntegrityItemKey.EMAIL, false);
            // 不完整的邮箱绑定仅提醒一次
            DataIntegrityItem email = integrityRecord.getDataIntegrityMap().get(DataIntegrityItemKey.EMAIL);
            // Once reminded, lastedRemindTime is no longer 0 and the email is skipped. A
            // never-reminded email gives beyond 0, so it wins only when every earlier item is
            // below 0: for example, avatar at -5000 (not due) and email at 0 gives EMAIL.
            if (email != null && email.getLastedRemindTime() == 0) {
                Long beyond = getBeyondTime(curr, DataIntegrityItemKey.EMAIL);
                if (beyond > beyondOfStrategy) {
                    beyondOfStrategy = beyond;
                    item = DataIntegrityItemKey.EMAIL;
                }
            }
        }

        // True only if some item was picked, so item is never UNKNOWN inside this block.
        if (beyondOfStrategy >= 0) {
            DataIntegrityItem info = integrityRecord.getDataIntegrityMap().get(item);
            if (info == null) {
                Log.i(TAG, "完整性数据异常：" + item);
                return item;
            }
            info.setLastedRemindTime(curr);
            // 超过一周不再增加
            info.setRemindInterval(Math.min(604800000L, info.getRemindInterval() + 172800000L));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.i(TAG, dateFormat.format(new Date()) + "，弹框提示：" + item + "，" + info);
            saveIntegrityRecord(context);
        }

        // UNKNOWN when no incomplete item is due.
        return item;
    }

}
