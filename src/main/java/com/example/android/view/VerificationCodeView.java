/*
 * A numeric edit box capped at four characters that hides its own cursor and background and paints
 * its own cells: one underline per position, with the typed digit centered above it. All three
 * constructors call init, which sets up input and paints and adds a watcher that reports every
 * text change to the listener and reports completion when the length reaches CODE_LENGTH. onDraw
 * reads the current text on every frame, so the cells follow typing without any extra state.
 */
package com.example.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 验证码输入框：数字，定长 4 位，每位画在一个格子里。输入变化时回调 onTextChange，输满时回调 onComplete。
 */
public class VerificationCodeView extends AppCompatEditText {

    /**
     * Sets the number of cells drawn, the length filter cap and the completion trigger, so
     * changing it changes all three together.
     */
    public static final int CODE_LENGTH = 4;

    public interface OnCodeFinishListener {
        void onComplete(View view, String content);

        void onTextChange(View view, String content);
    }

    /**
     * May be null; the watcher then skips both callbacks.
     */
    public OnCodeFinishListener onCodeFinishListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerificationCodeView(Context context) {
        super(context);
        init();
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter blocks a fifth character, so afterTextChanged never sees more than
        // CODE_LENGTH characters. onComplete fires whenever the text reaches exactly that length,
        // including text set from code.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        linePaint.setColor(Color.parseColor("#cccccc"));
        // Stroke width is 2 dp scaled by density, e.g. 6 px at density 3.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 24);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onCodeFinishListener == null) {
                    return;
                }
                String content = s.toString();
                onCodeFinishListener.onTextChange(VerificationCodeView.this, content);
                if (content.length() == CODE_LENGTH) {
                    onCodeFinishListener.onComplete(VerificationCodeView.this, content);
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.onCodeFinishListener = listener;
    }

    /**
     * 清空已输入的验证码
     */
    public void clear() {
        // Goes through the text watcher, so a registered listener gets onTextChange with an empty
        // string.
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 400 px wide view gives 100 px cells and a gap of about 16.7 px at each end of
        // every underline.
        float cell = width / (float) CODE_LENGTH;
        float gap = cell / 6;
        String text = getText() == null ? "" : getText().toString();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centers the glyphs vertically; ascent is
        // negative, so with ascent -20 and descent 6 on a 100 px tall view the baseline is 50 + 7
        // = 57.
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < CODE_LENGTH; i++) {
            float left = i * cell + gap;
            float right = (i + 1) * cell - gap;
            // While focused, the cell at index text.length() is highlighted, because it is the
            // next one to fill; once all four are filled no index matches and every line uses the
            // idle color.
            linePaint.setColor(i == text.length() && isFocused() ? Color.parseColor("#2fbf84") : Color.parseColor("#cccccc"));
            // The line is raised by its stroke width so the whole stroke stays inside the bottom
            // edge of the view.
            canvas.drawLine(left, height - linePaint.getStrokeWidth(), right, height - linePaint.getStrokeWidth(), linePaint);
            if (i < text.length()) {
                canvas.drawText(String.valueOf(text.charAt(i)), (left + right) / 2, baseline, textPaint);
            }
        }
    }
}
