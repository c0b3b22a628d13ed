/*
 * Holds the certificate catalog, a list of GenericType groups that each have child entries. The
 * catalog is fetched from StaticDataApiImpl and cached on disk as JSON through SharedPreUtil,
 * using the LOCAL_FIRST strategy. Each time data enters memory, loadDataInMemory also builds maps
 * from child id to child name and back, plus parallel arrays of group titles and child names. The
 * getters call loadData first, so these derived views are filled from disk or server on first use.
 * They are replaced as whole new objects, so a caller holding an older map keeps a consistent
 * snapshot.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertificateDataHolder extends BasicDataHolder<List<GenericType>> {

    public static final CertificateDataHolder INSTANCE = new CertificateDataHolder();

    /**
     * Maps child id to child name across all groups; when two children share an id, the later one
     * wins.
     */
    public volatile Map<Integer, String> certificateIdMap;

    public volatile Map<String, Integer> certificateValueMap;

    /**
     * Entry i lists the child names of group i in their original order, matching titles[i]; both
     * arrays have one slot per group.
     */
    public volatile List<String>[] details;

    public volatile String[] titles;

    public CertificateDataHolder() {
        strategy = Strategy.LOCAL_FIRST;
        certificateIdMap = new HashMap<>();
        certificateValueMap = new HashMap<>();
    }

    @Override
    public void clearDataInDisk(Context context) {

    }

    /**
     * After the first successful load, loadData returns straight from memory, so repeated calls
     * here cost little.
     */
    public Map<Integer, String> getCertificateIdMap(Context context) {
        loadData(context);
        return certificateIdMap;
    }

    public Map<String, Integer> getCertificateValueMap(Context context) {
        loadData(context);
        return certificateValueMap;
    }

    @Override
    public List<GenericType> getDataFromDisk(Context context) {
        String value = SharedPreUtil.getString(context, CommonDataType.CERTIFICATE.name());
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonUtil.getEntityList(value, GenericType.class);
    }

    @Override
    public List<GenericType> getDataFromServer(Context context) {
        ResponseBody<List<GenericType>> listResponse = StaticDataApiImpl.getInstance().getCertificates();
        // A missing response or any code other than 200 counts as no data, which lets getData fall
        // back to its other source.
        if (listResponse == null || listResponse.getCode() != 200) {
            return null;
        }
        return listResponse.getData();
    }

    @Override
    public List<GenericType> getDataNonNull(Context context) {
        List<GenericType> list = getData(context);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public List<String>[] getDetails(Context context) {
        loadData(context);
        return details;
    }

    public String[] getTitles(Context context) {
        loadData(context);
        return titles;
    }

    @Override
    public void loadDataInDisk(List<GenericType> data, Context context) {
        SharedPreUtil.putString(context, CommonDataType.CERTIFICATE.name(), JsonUtil.toJson(data));
    }

    @Override
    public void loadDataInMemory(List<GenericType> data) {
        Map<Integer, String> certificateIdMap = new HashMap<>();
        Map<String, Integer> certificateValueMap = new HashMap<>();
        // Example: two groups with 3 and 1 children give titles of length 2, details of sizes 3
        // and 1, and 4 entries in each map unless ids or names repeat.
        String[] titles = new String[data.size()];
        List<String>[] details = new ArrayList[data.size()];
        for (int i = 0; i < titles.length; i++) {
            GenericType item = data.get(i);
            titles[i] = item.getName();
            List<String> children = new ArrayList<>();
            for (GenericType tag : item.getChild()) {
                String value = tag.getName();
                // The child id arrives as a string and is parsed here; a non-numeric id throws
                // NumberFormatException.
                int id = Integer.valueOf(tag.getId());
                children.add(value);
                certificateIdMap.put(id, value);
                certificateValueMap.put(value, id);
            }
            details[i] = children;
        }
        // The fields are assigned only after everything is built, so readers never see half-filled
        // maps; the super call then sets dataInMemory.
        this.certificateIdMap = certificateIdMap;
        this.certificateValueMap = certificateValueMap;
        this.details = details;
        this.titles = titles;
        super.loadDataInMemory(data);
    }
}
