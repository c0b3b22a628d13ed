/*
 * Request body carrying one integer status, set through its only method.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

public class StatusRequest implements Serializable {
    public int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
