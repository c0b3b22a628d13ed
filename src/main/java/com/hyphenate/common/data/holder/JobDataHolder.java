/*
 * Holds the three-level job tree from the static data API, cached as JSON under the JOB key.
 * Whenever a list reaches memory it rebuilds several lookup views: top-level names, the
 * middle-level items under each top level, the leaf items under each middle id, and leaf name and
 * id maps. Each getter that takes a Context calls the base class's loadData before returning its
 * field. getJobTypeByText searches allJobs as it currently stands.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.JobType;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobDataHolder extends BasicDataHolder<List<GenericType>> {
    public static final JobDataHolder INSTANCE = new JobDataHolder();

    /**
     * These views are replaced as whole objects by loadDataInMemory. allJobs and the name and id
     * maps cover leaf entries only.
     */
    public volatile Map<Integer, JobType> allJobs;
    public volatile List<String> allJobNames;
    public volatile Map<String, Integer> jobIdMap;
    public volatile Map<Integer, String> jobValueMap;
    public volatile List<String> jobTypes;
    public volatile Map<Integer, List<Item>> details;
    public volatile Map<String, List<Item>> generals;

    public JobDataHolder() {
        strategy = Strategy.LOCAL_FIRST;
    }

    @Override
    public void loadDataInDisk(List<GenericType> dataFromServer, Context context) {
        SharedPreUtil.putString(context, CommonDataType.JOB.name(), JsonUtil.toJson(dataFromServer));
    }

    @Override
    public List<GenericType> getDataFromDisk(Context context) {
        String json = SharedPreUtil.getString(context, CommonDataType.JOB.name());
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.getEntityList(json, GenericType.class);
    }

    @Override
    public List<GenericType> getDataFromServer(Context context) {
        ResponseBody<List<GenericType>> jobType = StaticDataApiImpl.getInstance().getJobType();
        if (jobType == null || jobType.getCode() != 200) {
            return null;
        }
        return jobType.getData();
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<GenericType> getDataNonNull(Context context) {
        List<GenericType> data = getData(context);
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    @Override
    public void loadDataInMemory(List<GenericType> dataFromDiskOrServer) {
        Map<Integer, JobType> allJobs = new HashMap<>();
        List<String> allJobNames = new ArrayList<>();
        Map<String, Integer> jobIdMap = new HashMap<>();
        Map<Integer, String> jobValueMap = new HashMap<>();
        List<String> jobTypes = new ArrayList<>();
        Map<Integer, List<Item>> details = new HashMap<>();
        Map<String, List<Item>> generals = new HashMap<>();
        // Example: top level A with middle item (1, B) holding leaves (100, c) and (101, d) gives
        // jobTypes [A], generals {A=[1 B]}, details {1=[100 c, 101 d]}, allJobNames [c, d],
        // jobIdMap {c=100, d=101} and jobValueMap {100=c, 101=d}.
        for (GenericType generic : dataFromDiskOrServer) {
            jobTypes.add(generic.getName());
            List<Item> items = new ArrayList<>();
            for (GenericType item : generic.getChild()) {
                items.add(new Item(Integer.valueOf(item.getId()), item.getName()));
                List<Item> detailItems = new ArrayList<>();
                for (GenericType tmp : item.getChild()) {
                    // Each JobType is built from the leaf together with its middle and top parents
                    // and is keyed by its own id, so a repeated id keeps the last job.
                    JobType job = JobType.newJobType(tmp, item, generic);
                    allJobs.put(job.getId(), job);
                    // allJobNames keeps every leaf name in traversal order, duplicates included,
                    // while jobIdMap keeps only the last id for a repeated name.
                    allJobNames.add(tmp.getName());
                    detailItems.add(new Item(Integer.valueOf(tmp.getId()), tmp.getName()));
                    jobIdMap.put(tmp.getName(), Integer.valueOf(tmp.getId()));
                    jobValueMap.put(Integer.valueOf(tmp.getId()), tmp.getName());
                }
                details.put(Integer.valueOf(item.getId()), detailItems);
            }
            generals.put(generic.getName(), items);
        }
        // All views are built in locals and assigned only after the walk, so an exception during
        // the walk leaves every field at its previous value.
        this.allJobs = allJobs;
        this.allJobNames = allJobNames;
        this.jobIdMap = jobIdMap;
        this.jobValueMap = jobValueMap;
        this.jobTypes = jobTypes;
        this.details = details;
        this.generals = generals;
        // The base class receives the list only after the derived views are set.
        super.loadDataInMemory(dataFromDiskOrServer);
    }

    public List<String> getAllJobNames(Context context) {
        loadData(context);
        return allJobNames;
    }

    public Map<Integer, JobType> getAllJobsMap(Context context) {
        loadData(context);
        return allJobs;
    }

    public List<JobType> getAllJobs(Context context) {
        loadData(context);
        // Returns a new list on each call, in HashMap iteration order, so changing it does not
        // touch allJobs and its order is not the tree order.
        return new ArrayList<JobType>(allJobs.values());
    }

    @Deprecated
    public Map<String, Integer> getJobIdMap(Context context) {
        loadData(context);
        return jobIdMap;
    }

    public Map<Integer, String> getJobValueMap(Context context) {
        loadData(context);
        return jobValueMap;
    }

    public List<String> getJobTypes(Context context) {
        loadData(context);
        return jobTypes;
    }

    public Map<Integer, List<Item>> getDetails(Context context) {
        loadData(context);
        return details;
    }

    public Map<String, List<Item>> getGenerals(Context context) {
        loadData(context);
        return generals;
    }

    /**
     * Matches case-insensitively against each JobType's toString and returns the first hit in map
     * iteration order. Null, empty or unmatched text returns null. It takes no Context and does
     * not call loadData first.
     */
    public JobType getJobTypeByText(String jobText) {
        if (TextUtils.isEmpty(jobText)) {
            return null;
        }
        Collection<JobType> jobTypes = allJobs.values();
        for (JobType job : jobTypes) {
            if (job.toString().equalsIgnoreCase(jobText)) {
                return job;
            }
        }
        return null;
    }
}
