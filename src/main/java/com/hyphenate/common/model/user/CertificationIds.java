/*
 * Carries the chosen certificate ids; setCertifyId stores the caller's list itself, so later edits
 * to that list are seen here.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;
import java.util.List;

/**
 * 选中的证书 id
 */
public class CertificationIds implements Serializable {
    public List<Integer> certifyId;

    public void setCertifyId(List<Integer> certifyId) {
        this.certifyId = certifyId;
    }
}
