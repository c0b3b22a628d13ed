/*
 * Wraps a map from each tracked DataIntegrityItemKey to its completeness and reminder state. The
 * only constructor assigns the given map as is, so the default empty HashMap is always replaced. A
 * null argument leaves the field null, and the caller's map is shared, not copied.
 */
package com.hyphenate.common.model.integrity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户个人信息完整度
 */
public class DataIntegrity implements Serializable {
    public Map<DataIntegrityItemKey, DataIntegrityItem> dataIntegrityMap = new HashMap<>();

    public DataIntegrity(Map<DataIntegrityItemKey, DataIntegrityItem> dataIntegrityMap) {
        this.dataIntegrityMap = dataIntegrityMap;
    }

    public Map<DataIntegrityItemKey, DataIntegrityItem> getDataIntegrityMap() {
        return dataIntegrityMap;
    }

    public void setDataIntegrityMap(Map<DataIntegrityItemKey, DataIntegrityItem> dataIntegrityMap) {
        this.dataIntegrityMap = dataIntegrityMap;
    }

    @Override
    public String toString() {
        return "DataIntegrity{" +
                "dataIntegrityMap=" + dataIntegrityMap +
                '}';
    }
}
