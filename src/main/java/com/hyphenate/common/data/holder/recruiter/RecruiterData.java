/*
 * Keeps the recruiter's profile, company, posted-position summaries, in-chat candidate count and
 * city in one shared singleton, backed by SQLite recruiter tables keyed by a uuid. The getters
 * that take a Context return the in-memory field and, when it is null, read the table for the
 * IdentityCache uuid. The setters store the field and write non-null values through to SQLite.
 * syncFromRemote refreshes the profile on a network thread through setRecruiter.
 */
package com.hyphenate.common.data.holder.recruiter;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.SystemNotificationHolder;
import com.hyphenate.common.data.sqlite.SQLiteRecruiterHelper;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 和招聘官一起使用的数据
 */
public class RecruiterData {
    public static final RecruiterData INSTANCE = new RecruiterData();

    public Recruiter recruiter;  //招聘官个人信息
    public Company recruiterCompany;
    public RecruiterInfo tempInfo;
    public List<PositionShortInfo> positionShortInfoList;  //发布的职位简要信息
    /**
     * A value of -1 marks the count as unknown, and getInChatUserNum treats any negative value as
     * not loaded.
     */
    public AtomicInteger inChatUserNumber= new AtomicInteger(-1); //当前服务候选人数量
    public String currentCityName;

    /**
     * Resets memory only, because the setters skip their database writes for null values. The
     * SQLite rows therefore remain, and the disk-backed getters can still return them while a uuid
     * is available. A null context is acceptable here, since the setters only look up the uuid for
     * non-null values.
     */
    public void clear() {
        setTempInfo(null);
        SystemNotificationHolder.INSTANCE.clearDataInMemory();
        RecruiterFavoriteUserIdHolder.getInstance().clearDataInMemory();

        //招聘官和招聘官的公司要同时清，否则没办法保持一致
        RecruiterLocalUserIdHolder.FOLLOWME_INSTANCE.clearDataInMemory();
        RecruiterLocalUserIdHolder.SEENME_INSTANCE.clearDataInMemory();
        setRecruiterCompany(null, null);
        setRecruiter(null);
        setPositionShortInfoList(null, null);
        setInChatUserNum(-1);
        currentCityName="";
    }

    //公司更新时清空相关数据，保留招聘官和公司信息
    public void clearForCompanyUpdate(Context context) {
        // Unlike clear(), the holders are cleared through clearData(context), and the recruiter
        // and company stay untouched. The null position list only drops the memory copy, so
        // getPositionShortInfoList may still return the stored rows.
        setTempInfo(null);
        SystemNotificationHolder.INSTANCE.clearData(context);
        RecruiterFavoriteUserIdHolder.getInstance().clearData(context);
        RecruiterLocalUserIdHolder.FOLLOWME_INSTANCE.clearData(context);
        RecruiterLocalUserIdHolder.SEENME_INSTANCE.clearData(context);
        setPositionShortInfoList(null, context);
        setInChatUserNum(-1);

    }

    public String getCurrentCityName() {
        if (TextUtils.isEmpty(currentCityName)) {
            return "成都市";
        }
        return currentCityName;
    }

    /**
     * Uses in-memory fields only. With name N, company short name C and duty D the result is "N(C
     * • D)". Without a duty it is "N(C)", without a company just "N", and without a recruiter the
     * empty string.
     */
    public String getDisplayName() {
        if (recruiter == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(recruiter.getRecruiterInfo().getName());
        if (recruiterCompany != null) {
            builder.append("(");
            builder.append(recruiterCompany.getBasicInfo().getShortName());
            String duty = recruiter.getRecruiterInfo().getDuty();
            if (!TextUtils.isEmpty(duty)) {
                builder.append(" • ");
                builder.append(duty);
            }
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * With fromDisk true and a negative count, it reads the stored count but does not write it
     * back into inChatUserNumber, so later calls query again. Otherwise it returns the raw value,
     * which may be -1.
     */
    public int getInChatUserNum(boolean fromDisk, Context context) {
        int num = inChatUserNumber.get();
        if (num < 0 && fromDisk) {
            String uuid = IdentityCache.INSTANCE.getUuid(context);
            if (!TextUtils.isEmpty(uuid)) {
                return SQLiteRecruiterHelper.getInstance().queryInChatNum(uuid);
            }
        }
        return num;
    }

    public int getOpenPositionCount(Context context) {
        return getOpenPositions(context).size();
    }

    /**
     * Collects entries with status 2 into a new list. A null source gives an empty list, so
     * getOpenPositionCount returns 0.
     */
    public List<PositionShortInfo> getOpenPositions(Context context) {
        List<PositionShortInfo> openPossitionList = new ArrayList<>();
        List<PositionShortInfo> list = getPositionShortInfoList(context);
        if (list != null) {
            for (PositionShortInfo info : list) {
                if (info.getStatus() == 2) {
                    openPossitionList.add(info);
                }
            }
        }
        return openPossitionList;
    }

    /**
     * The database result is returned but not kept in positionShortInfoList, so every call made
     * while the field is null reads SQLite again. Returns null when there is neither memory data
     * nor a uuid.
     */
    public List<PositionShortInfo> getPositionShortInfoList(Context context) {
        //先从内存数据中取
        if (positionShortInfoList == null) {
            //从本地数据库读取表中的数据
            String uuid = IdentityCache.INSTANCE.getUuid(context);
            if (!TextUtils.isEmpty(uuid)) {
                return SQLiteRecruiterHelper.getInstance().queryPositions(uuid);
            }
            return null;
        }
        return positionShortInfoList;
    }

    public List<PositionShortInfo> getPositionShortInfoListIgnoreDiskCache() {
        return positionShortInfoList;
    }

    /**
     * Returns null when the role is not 2, even if recruiter is set in memory. Unlike the other
     * fallbacks, the loaded profile is cached in the field, and a null context skips the lookup.
     */
    public Recruiter getRecruiter(Context context) {
        //招聘官角色下
        if (IdentityCache.INSTANCE.getRole(context) == 2) {
            //内存中没有数据，并且角色是招聘官，从本地数据库表读取
            if (recruiter == null && context != null) {
                String uuid = IdentityCache.INSTANCE.getUuid(context);
                if (!TextUtils.isEmpty(uuid)) {
                    recruiter = SQLiteRecruiterHelper.getInstance().queryInfo(uuid);
                }
            }
            return recruiter;
        }
        return null;
    }

    /**
     * Uses the same fallback as getPositionShortInfoList: the stored company is returned without
     * being cached in recruiterCompany.
     */
    public Company getRecruiterCompany(Context context) {
        //先从内存数据中取
        if (recruiterCompany == null) {
            //从本地数据库读取表中的数据
            System.out.println("从数据库获取公司信息");
            String uuid = IdentityCache.INSTANCE.getUuid(context);
            if (!TextUtils.isEmpty(uuid)) {
                return SQLiteRecruiterHelper.getInstance().queryCompany(uuid);
            }
            return null;
        }
        return recruiterCompany;
    }

    public Company getRecruiterCompanyIgnoreCache() {
        return recruiterCompany;
    }

    public Recruiter getRecruiterInMemory() {
        return recruiter;
    }

    public RecruiterInfo getTempInfo() {
        return tempInfo;
    }

    public void setCurrentCityName(String cityName) {
        currentCityName = cityName;
    }

    public void setInChatUserNum(int count) {
        inChatUserNumber.set(count);
    }

    //录入本地数据库,此时positionShortInfoList不为null
    public void setPositionShortInfoList(List<PositionShortInfo> infoList,
                                         Context context) {
        // A null list only clears memory and leaves the stored positions in place. A non-null list
        // is passed to updatePositionList for the current uuid, and this write is skipped when the
        // uuid is empty.
        positionShortInfoList = infoList;
        if (positionShortInfoList != null) {
            String uuid = IdentityCache.INSTANCE.getUuid(context);
            if (!TextUtils.isEmpty(uuid)) {
                //更新发布的职位
                SQLiteRecruiterHelper.getInstance().updatePositionList(uuid, infoList);
            }
        }
    }

    /**
     * The uuid comes from the profile itself rather than from IdentityCache. The database write
     * happens before the field is assigned, and a null argument only clears memory.
     */
    public void setRecruiter(Recruiter data) {
        if (data != null) {
            String uuid = data.getRecruiterInfo().getUuid();
            if (!uuid.isEmpty()) {
                //插入到本地的招聘官信息数据库
                SQLiteRecruiterHelper.getInstance().insertOrUpdate(data, uuid);
            }
        }
        recruiter = data;
    }

    /**
     * Writes a non-null company under the current IdentityCache uuid and then assigns the field. A
     * null company only clears memory, which is why clear() can pass a null context.
     */
    public void setRecruiterCompany(Company company,
                                    Context context) {
        //如果存入本地数据库
        if (company != null) {
            String uuid = IdentityCache.INSTANCE.getUuid(context);
            if (! uuid.isEmpty()) {
                SQLiteRecruiterHelper.getInstance().updateCompany(uuid, company);
            }
        }
        recruiterCompany = company;
    }

    public void setTempInfo(RecruiterInfo tempInfo) {
        this.tempInfo = tempInfo;
    }

    /**
     * Returns at once while the request runs on the network thread pool. Only a 200 response
     * updates the profile, and it goes through setRecruiter so it reaches both SQLite and memory.
     * Any other code leaves the current profile as it is.
     */
    public final void syncFromRemote(Context context) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<Recruiter> responseBody = RecruiterApiImpl.getInstance()
                    .getRecruiter(IdentityCache.INSTANCE.getUuid(context)
                                    , IdentityCache.INSTANCE.getToken(context));

            if (responseBody.getCode() == 200) {
                setRecruiter(responseBody.getData());
            }
        });
    }
}
