/*
 * Pairs an app-store name with an integer status, both read through getters.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

public class MarketStatus implements Serializable {
    public String type; // 应用市场
    public int status;

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
