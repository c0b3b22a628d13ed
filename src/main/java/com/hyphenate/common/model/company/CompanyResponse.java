/*
 * Read-only reply with the saved company's id and an integer completion rate, both exposed through
 * getters only.
 */
package com.hyphenate.common.model.company;

import java.io.Serializable;

/**
 * 保存公司信息后返回的公司 id 与信息完整度
 */
public class CompanyResponse implements Serializable {
    public int id;
    public int completionRate;

    public int getId() {
        return id;
    }

    public int getCompletionRate() {
        return completionRate;
    }
}
