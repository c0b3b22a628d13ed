/*
 * Turns a highlighted suggestion into plain text plus the index range of the highlighted keyword.
 * The no-arg constructor instead leaves the same three fields to be filled directly.
 */
package com.hyphenate.common.model.es;

import java.io.Serializable;

/**
 * 联想词：content 为纯文本，startIndex 到 endIndex 为命中的关键词
 */
public class KeywordResponse implements Serializable {
    public static final String START_TAG = "<em>";
    public static final String END_TAG = "</em>";
    public String content;
    public int startIndex; // 关键词在 content 中的起点
    public int endIndex; // 关键词在 content 中的终点（不含）

    public String getContent() {
        return content;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public KeywordResponse() {
    }

    /**
     * 从带标签的文本中取出关键词的位置，例如 "成都<em>科技</em>公司" 得到 "成都科技公司"、2、4；
     * 没有标签时整段都不标记
     */
    public KeywordResponse(String taggedText) {
        // taggedText must not be null, since indexOf is called on it directly.
        int start = taggedText.indexOf(START_TAG);
        int end = taggedText.indexOf(END_TAG);
        if (start >= 0 && end > start) {
            startIndex = start;
            // end is measured in the tagged text, so the opening tag's length is subtracted: in
            // the example end is 8, giving 4. Only the first tag pair is located, although every
            // tag is stripped from content. Without a valid pair both indices stay 0.
            endIndex = end - START_TAG.length();
        }
        content = taggedText.replace(START_TAG, "").replace(END_TAG, "");
    }
}
