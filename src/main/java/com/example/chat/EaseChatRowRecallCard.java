/*
 * Shows a notice for a recalled message, worded by whether this user sent it. The nested Callback
 * finishes a recall command. On success it flags the original message with recall, marks it read,
 * saves it to the Smack conversation and asks the fragment to redraw it, and the provider then
 * renders it as a recall row. On failure it shows a toast on the UI thread.
 */
package com.example.chat;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MyChatFragment;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 已撤回消息的提示行
 */
public class EaseChatRowRecallCard extends EaseChatRow {
    public static final String TAG = "EaseChatRowRecallCard";

    public TextView tv_msg;

    public EaseChatRowRecallCard(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(R.layout.ease_row_system_text, this);
    }

    @Override
    public void onFindViewById() {
        tv_msg = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    public void onSetUpView() {
        tv_msg.setText(message.direct() == EMMessage.Direct.SEND ? "你撤回了一条消息" : "对方撤回了一条消息");
    }

    @Override
    public void onViewUpdate(EMMessage msg) {
    }

    /**
     * 撤回命令的发送结果：成功后将原消息标记为已撤回并刷新聊天页
     */
    public static class Callback implements EMCallBack {
        public final EMMessage message;
        public final MyChatFragment chatFragment;

        public Callback(EMMessage message, MyChatFragment chatFragment) {
            this.message = message;
            this.chatFragment = chatFragment;
        }

        @Override
        public void onSuccess() {
            Log.i(TAG, "撤回成功:" + message.getMsgId());
            // Setting recall makes CustomChatRowProvider choose TYPE_RECALL for this message on
            // the next redraw.
            message.setAttribute("recall", true);
            message.setUnread(false);
            EMConversation conversation = SmackClient.getInstance().getEMChatManager().getConversation(message.conversationId());
            // Without a local conversation the change is kept only on this message object.
            if (conversation != null) {
                conversation.updateMessage(message);
            }
            chatFragment.onMessageChanged(message, null);
        }

        @Override
        public void onError(int code, String error) {
            Log.e(TAG, "撤回失败:" + code + "," + error);
            // The callback can run on a network thread after the fragment has detached, so the
            // toast is posted through runOnUiThread and skipped when there is no activity.
            if (chatFragment.getActivity() != null) {
                chatFragment.getActivity().runOnUiThread(() -> Utility.showToastMsg("撤回失败", chatFragment.getActivity()));
            }
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    }
}
