/*
 * Bundles a ClickableSpan with the start and end offsets it should cover, built through the static
 * newInstance factory and read back through getters.
 */
package com.hyphenate.easeui.utils;

import android.text.style.ClickableSpan;

/**
 * TextView 内嵌 ClickSpan 扩展
 */
public class TextClickInput {
    public ClickableSpan clickableSpan;
    public int start;
    public int end;

    /**
     * 初始化TextClickInput初始化类
     */
    public static final TextClickInput newInstance(ClickableSpan clickableSpan, int start, int end) {
        // The offsets are stored as given, with no check on their order or range.
        TextClickInput textClickInput = new TextClickInput();
        textClickInput.start = start;
        textClickInput.end = end;
        textClickInput.clickableSpan = clickableSpan;
        return textClickInput;
    }

    public ClickableSpan getClickableSpan() {
        return clickableSpan;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }
}
