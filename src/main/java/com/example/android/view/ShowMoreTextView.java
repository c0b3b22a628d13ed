/*
 * A TextView that collapses long text to showingLine lines with a clickable show-more link and,
 * once expanded, shows the full text followed by a show-less link. Text set by callers is saved in
 * fullText and triggers a posted refresh that needs a finished layout; text the view sets itself
 * goes through setInternalText, so it is not taken as new caller text. Collapsing stays off while
 * showingLine is Integer.MAX_VALUE, so setShowingLine must be called first.
 */
package com.example.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 超过 showingLine 行时折叠显示，末尾加 "查看全部"，点开后末尾加 "收起"
 */
public class ShowMoreTextView extends AppCompatTextView {

    public static final String ELLIPSIS = "... ";

    public int showingLine = Integer.MAX_VALUE;
    public String showMoreText = "";
    public String showLessText = "";
    public int showMoreColor = Color.BLUE;
    public int showLessColor = Color.BLUE;

    /**
     * 调用方设置的完整文字
     */
    public CharSequence fullText;
    /**
     * True while the full text with the show-less link is shown; new caller text resets it to
     * false.
     */
    public boolean expanded = false;
    /**
     * True only while setInternalText runs, which tells setText not to overwrite fullText.
     */
    private boolean internalSet = false;

    public ShowMoreTextView(Context context) {
        super(context);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowingLine(int showingLine) {
        this.showingLine = showingLine;
    }

    public void addShowMoreText(String text) {
        this.showMoreText = text;
    }

    public void addShowLessText(String text) {
        this.showLessText = text;
    }

    public void setShowMoreColor(int color) {
        this.showMoreColor = color;
    }

    public void setShowLessTextColor(int color) {
        this.showLessColor = color;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every text update reaches this method, including setText(CharSequence), so the flag is
        // the only way to tell internal updates from caller updates.
        super.setText(text, type);
        if (internalSet) {
            return;
        }
        fullText = text;
        expanded = false;
        // Posted because getLayout is null or out of date until the new text has been laid out.
        post(this::refresh);
    }

    private void setInternalText(CharSequence text) {
        internalSet = true;
        setText(text);
        internalSet = false;
    }

    private void refresh() {
        Layout layout = getLayout();
        if (fullText == null || layout == null || showingLine == Integer.MAX_VALUE) {
            return;
        }
        if (expanded) {
            // In the expanded state, the show-less link is added when the text runs past
            // showingLine lines or a show-less label is set.
            if (layout.getLineCount() > showingLine || getLineCount() > showingLine || !showLessText.isEmpty()) {
                SpannableStringBuilder builder = new SpannableStringBuilder(fullText).append(" ");
                appendLink(builder, showLessText, showLessColor, false);
                setInternalText(builder);
            }
            return;
        }
        if (layout.getLineCount() <= showingLine) {
            return;
        }
        int end = layout.getLineEnd(showingLine - 1);
        int cut = Math.max(0, end - ELLIPSIS.length() - showMoreText.length() - 1);
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText.subSequence(0, Math.min(cut, fullText.length())))
                .append(ELLIPSIS);
        appendLink(builder, showMoreText, showMoreColor, true);
        setInternalText(builder);
    }

    private void appendLink(SpannableStringBuilder builder, String text, int color, boolean expand) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Each link remembers whether it expands or collapses. Collapsing shows the full
                // text first and then posts refresh, so the truncation is recomputed from a fresh
                // layout.
                expanded = expand;
                if (expand) {
                    SpannableStringBuilder b = new SpannableStringBuilder(fullText).append(" ");
                    appendLink(b, showLessText, showLessColor, false);
                    setInternalText(b);
                } else {
                    setInternalText(fullText);
                    post(ShowMoreTextView.this::refresh);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; updateDrawState above
        // colors the link and removes its underline.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
