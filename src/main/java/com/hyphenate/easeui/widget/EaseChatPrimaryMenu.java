/*
 * Builds the chat input bar from one inflated layout and routes its buttons to a single listener.
 * Send refuses whitespace-only input, clears the field, then hands the text over untrimmed. A text
 * watcher and the voice/keyboard switch both decide which of send and more is shown: exactly one
 * of them, with send only while the field holds text. Voice mode hides the field and shows the
 * hold-to-talk view, whose touches go to the listener; with no listener those touches are not
 * consumed.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * 输入栏：文字/语音切换、输入框、按住说话、更多、发送
 */
public class EaseChatPrimaryMenu extends LinearLayout {

    /**
     * Public so hosts can read or prefill the field directly; getEditText returns this same
     * instance.
     */
    public EditText editText;
    public Button buttonSetModeVoice;
    public Button buttonSetModeKeyboard;
    public TextView buttonPressToSpeak;
    public Button buttonMore;
    public Button buttonSend;

    /**
     * Null until setPrimaryMenuListener is called. With none set, send still clears the field and
     * the text goes nowhere.
     */
    private EaseChatPrimaryMenuListener listener;

    public EaseChatPrimaryMenu(Context context) {
        this(context, null);
    }

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_primary_menu, this);
        editText = findViewById(R.id.et_sendmessage);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
        buttonMore = findViewById(R.id.btn_more);
        buttonSend = findViewById(R.id.btn_send);

        buttonSend.setOnClickListener(v -> {
            String content = editText.getText().toString();
            // Whitespace-only input such as three spaces is rejected here, but accepted text keeps
            // its spaces, so " hi " is passed on as " hi ".
            if (TextUtils.isEmpty(content.trim())) {
                return;
            }
            // Clearing the field first fires the text watcher synchronously, so send is already
            // hidden and more shown when the listener runs.
            editText.setText("");
            if (listener != null) {
                listener.onSendBtnClicked(content);
            }
        });
        buttonMore.setOnClickListener(v -> {
            if (listener != null) {
                listener.onToggleExtendClicked();
            }
        });
        buttonSetModeVoice.setOnClickListener(v -> setVoiceMode(true));
        buttonSetModeKeyboard.setOnClickListener(v -> setVoiceMode(false));
        // Returns false when no listener is set, so the touch falls through unconsumed.
        buttonPressToSpeak.setOnTouchListener((v, event) -> listener != null && listener.onPressToSpeakBtnTouch(v, event));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This tests raw emptiness, unlike the trimmed check on send, so a field holding
                // only spaces still shows the send button.
                boolean empty = TextUtils.isEmpty(s);
                buttonSend.setVisibility(empty ? View.GONE : View.VISIBLE);
                buttonMore.setVisibility(empty ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Voice mode forces more visible and send hidden, whatever text is in the field. Back in
     * keyboard mode the field regains focus and the send/more choice is recomputed from the text
     * left in it.
     */
    private void setVoiceMode(boolean voice) {
        buttonSetModeVoice.setVisibility(voice ? View.GONE : View.VISIBLE);
        buttonSetModeKeyboard.setVisibility(voice ? View.VISIBLE : View.GONE);
        buttonPressToSpeak.setVisibility(voice ? View.VISIBLE : View.GONE);
        editText.setVisibility(voice ? View.GONE : View.VISIBLE);
        if (voice) {
            buttonSend.setVisibility(View.GONE);
            buttonMore.setVisibility(View.VISIBLE);
        } else {
            editText.requestFocus();
            boolean empty = TextUtils.isEmpty(editText.getText());
            buttonSend.setVisibility(empty ? View.GONE : View.VISIBLE);
            buttonMore.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    public interface EaseChatPrimaryMenuListener {
        void onSendBtnClicked(String content);

        void onToggleExtendClicked();

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }
}
