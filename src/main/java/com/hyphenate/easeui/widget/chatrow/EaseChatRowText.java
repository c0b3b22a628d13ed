/*
 * Row for text messages: it inflates the shared sent or received layout, reveals the text view and
 * fills it from the message's text body.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

/**
 * 文字消息
 */
public class EaseChatRowText extends EaseChatRow {

    public TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE
                ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    public void onFindViewById() {
        contentView = findViewById(R.id.tv_chatcontent);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetUpView() {
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        // A missing body shows an empty bubble instead of throwing. A body of another type still
        // fails the cast above.
        contentView.setText(body == null ? "" : body.getMessage());
    }

    @Override
    public void onViewUpdate(EMMessage msg) {
    }
}
