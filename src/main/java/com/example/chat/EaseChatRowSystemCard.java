/*
 * Renders a plain system-text chat row: it always inflates ease_row_system_text and shows
 * chat_system_from for sent messages and chat_system_to for received ones. onViewUpdate reacts to
 * send status the way the resume-exchange row does. While the send runs, the row is hidden and the
 * host MyChatFragment shows a popup; the row is restored on success. On failure the message is
 * dropped from the conversation cache and a toast shows.
 */
package com.example.chat;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MyChatFragment;
import com.hyphenate.chat.SmackChatManager;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

import java.util.List;

public class EaseChatRowSystemCard extends EaseChatRow {

    public MyChatFragment easeChatFragment;


    public TextView tv_msg;


    public View root;

    /**
     * Passes only the number of users who acknowledged to onAckUserUpdate.
     */
    public EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = new EaseDingMessageHelper.IAckUserUpdateListener() {
        @Override
        public void onUpdate(List<String> data) {
            onAckUserUpdate(data.size());
        }
    };



    public EaseChatRowSystemCard(Context context, EMMessage message, int position, BaseAdapter adapter,MyChatFragment easeChatFragment) {
        super(context, message, position, adapter);
        this.easeChatFragment = easeChatFragment;

    }

    @Override
    public void onInflateView() {

                inflater.inflate(R.layout.ease_row_system_text, this);
            }

    @Override
    public void onFindViewById() {
                tv_msg = (TextView) findViewById(R.id.tv_msg);
                root = findViewById(R.id.root);
                }

    @Override
    public void onSetUpView() {
        // Direction picks the wording: the sender sees its own text and the receiver sees the
        // peer's text.
        String text = message.direct()== EMMessage.Direct.SEND? message.getStringAttribute("chat_system_from",""): message.getStringAttribute("chat_system_to","");
                tv_msg.setText(text);

                }


@Override
public void onViewUpdate(EMMessage msg) {

        // Any status outside these four leaves the row unchanged.
        switch (msg.status()) {

        case CREATE:
        onMessageCreate();
        break;

        case SUCCESS:
        onMessageSuccess();
        break;

        case FAIL:
        onMessageError();
        break;

        case INPROGRESS:
        onMessageInProgress();
        break;
        }
        }
/**
 * Posts to ackedView so the count is set on the UI thread; without an ackedView it does nothing.
 */
public void onAckUserUpdate(final int count) {
        if (ackedView != null) {
            ackedView.post(new Runnable() {

                @Override
                public void run() {
                    ackedView.setVisibility(View.VISIBLE);
                    ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), count));
                }
            });

        }
        }



private void onMessageCreate() {
        if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
        }

        if (statusView != null) {
        statusView.setVisibility(View.GONE);
        }
        }

private void onMessageSuccess() {
        easeChatFragment.dismissPopUp(message.getMsgId());
        if (root != null) {
        root.setVisibility(View.VISIBLE);
        }
        }

/**
 * Removes the failed message from the conversation cache, tells the fragment it changed to null,
 * and shows a toast; it releases no resume-request state.
 */
private void onMessageError() {
        easeChatFragment.dismissPopUp(message.getMsgId());
        EMConversation conversation = SmackClient.getInstance().getEMChatManager().getConversation(message.conversationId());
        if(conversation!=null){
        SmackChatManager.removeCache(conversation,message);
        easeChatFragment.onMessageChanged(message,null);
        }
        Utility.showToastMsg(getContext().getResources().getString(R.string.msg_send_failed),getContext());

        }


private void onMessageInProgress() {
        easeChatFragment.popUpMsgInProgress(message.getMsgId());
        if (root != null) {
        root.setVisibility(View.GONE);
        }
        }
    }
