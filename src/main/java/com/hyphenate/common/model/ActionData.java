/*
 * Plain holder pairing a string-keyed map of values with a target URI string, exposed through
 * public fields and matching getters and setters.
 */
package com.hyphenate.common.model;

import java.util.Map;

public class ActionData {
    public Map<String, Object> dataMap;
    public String targetUri;

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }
}
