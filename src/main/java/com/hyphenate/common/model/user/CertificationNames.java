/*
 * Carries user-entered certificate names; setName keeps the caller's list reference rather than a
 * copy.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;
import java.util.List;

/**
 * 用户自定义的证书名称
 */
public class CertificationNames implements Serializable {
    public List<String> name;

    public void setName(List<String> name) {
        this.name = name;
    }
}
