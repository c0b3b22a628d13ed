/*
 * Pairs a draft message text with a long time value; createInstance assigns both fields directly,
 * and the class has getters but no setters.
 */
package com.hyphenate.common.model;

public class DraftMsg {
    public String msg;
    public long time;

    public static DraftMsg createInstance(String msg, long time) {
        DraftMsg draftMsg = new DraftMsg();
        draftMsg.msg = msg;
        draftMsg.time = time;
        return draftMsg;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }
}
