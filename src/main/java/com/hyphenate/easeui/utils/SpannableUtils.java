/*
 * Applies spans to text: a color over one range, or clickable ranges in a TextView. Both check
 * every range first and log and skip bad ones, so setSpan never sees an out-of-range index.
 */
package com.hyphenate.easeui.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

/**
 * 富文本工具类
 */
public class SpannableUtils {
    public static final String TAG = "SpannableUtils";

    /**
     * 将 [start, end) 范围内的文字设置为指定颜色，返回传入的同一个对象；范围无效时不做处理
     */
    public static <T extends Spannable> T setTextColor(T spannable, int color, int start, int end) {
        if (spannable == null) {
            return null;
        }
        // A valid range needs 0 <= start < end <= length; for text of length 5, 2-5 is valid,
        // while 2-6 and 3-3 are rejected.
        if (start < 0 || end > spannable.length() || start >= end) {
            Log.w(TAG, "无效的着色范围:" + start + "-" + end + ",文字长度:" + spannable.length());
            return spannable;
        }
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 设置文字内容，并使其中的部分文字可点击
     */
    public static void setTextPartialClickable(TextView textView, String content, List<TextClickInput> inputs) {
        SpannableString spannableString = new SpannableString(content);
        if (inputs != null) {
            for (TextClickInput input : inputs) {
                // The same range rule is applied to each input; a bad input is skipped and the
                // rest are still applied.
                if (input.getStart() < 0 || input.getEnd() > content.length() || input.getStart() >= input.getEnd()) {
                    Log.w(TAG, "无效的点击范围:" + input.getStart() + "-" + input.getEnd());
                    continue;
                }
                spannableString.setSpan(input.getClickableSpan(), input.getStart(), input.getEnd(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background that would otherwise flash on the tapped
        // text.
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
