/*
 * Base view for one message row. The constructor inflates the subclass layout and then looks up
 * the shared views by fixed ids; any of them may be absent, which leaves it null and skipped.
 * setUpView binds a message in a fixed order: timestamp and avatar, subclass content, click
 * handlers, status views, and for outgoing messages still in CREATE or INPROGRESS a status
 * callback. Send results are posted back to refresh the status and call onViewUpdate.
 * updateConfirmCardState writes a state code onto the request message that a reply points at.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MsgReadType;
import com.hyphenate.chat.MsgUtils;
import com.hyphenate.chat.SmackChatManager;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseDateUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList.MessageListItemClickListener;

import java.util.Date;

/**
 * 一条消息的视图。子类在 onInflateView 中加载布局，onFindViewById 中查找自己的控件，onSetUpView 中显示消息，
 * onViewUpdate 在发送状态变化时调用。时间、头像、发送进度、失败图标与已读状态由本类按通用 id 处理（布局中没有则跳过）。
 */
public abstract class EaseChatRow extends LinearLayout {
    public static final String TAG = "EaseChatRow";

    /**
     * 发送中的消息在该时长（毫秒）内视为仍在发送，超过等待回执的时间
     */
    public static final long PENDING_WINDOW = (SmackChatManager.RECEIPT_TIMEOUT_SECONDS + 5) * 1000;

    public LayoutInflater inflater;
    public Context context;
    public BaseAdapter adapter;
    public EMMessage message;
    /**
     * Index of this row in adapter, used to find the previous item when deciding whether to show
     * the timestamp.
     */
    public int position;

    public TextView timeStampView;
    public ImageView userAvatarView;
    public View bubbleLayout;
    public ProgressBar progressBar;
    public ImageView statusView;
    public TextView ackedView;

    public MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.inflater = LayoutInflater.from(context);
        // initView calls the abstract onInflateView and onFindViewById from inside this
        // constructor, before any subclass constructor body or field initialiser runs. Subclasses
        // may rely only on fields set just above, such as inflater and message.
        initView();
    }

    private void initView() {
        // Inflation must come first, because the shared lookups below search the tree the subclass
        // has just added.
        onInflateView();
        timeStampView = findViewById(R.id.timestamp);
        userAvatarView = findViewById(R.id.iv_userhead);
        bubbleLayout = findViewById(R.id.bubble);
        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        ackedView = findViewById(R.id.tv_ack);
        onFindViewById();
    }

    /**
     * 绑定消息并显示
     */
    public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener) {
        // A row can be rebound to another message, so message, position and listener are replaced
        // on every bind.
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;

        setUpBaseView();
        onSetUpView();
        setClickListener();
        updateStatusView();
        if (message.direct() == EMMessage.Direct.SEND
                && (message.status() == EMMessage.Status.INPROGRESS || message.status() == EMMessage.Status.CREATE)) {
            // The callback is attached even to stale messages, so a late result can still update
            // the row.
            setStatusCallback(message);
            // 之前运行中未发完的消息不会再有结果，不再显示发送中
            if (System.currentTimeMillis() - message.getMsgTime() < PENDING_WINDOW) {
                onViewUpdate(message);
            } else if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void setUpBaseView() {
        if (timeStampView != null) {
            // Position 0, or a row without an adapter, always shows its stamp. Otherwise the
            // previous adapter item must be an EMMessage, or the cast throws ClassCastException.
            EMMessage prev = position > 0 && adapter != null ? (EMMessage) adapter.getItem(position - 1) : null;
            // A row close enough in time to the previous one hides its stamp, so a burst of
            // messages shows one time header.
            if (prev != null && EaseDateUtils.isCloseEnough(message.getMsgTime(), prev.getMsgTime())) {
                timeStampView.setVisibility(View.GONE);
            } else {
                timeStampView.setText(EaseDateUtils.getTimestampStringDetail(new Date(message.getMsgTime())));
                timeStampView.setVisibility(View.VISIBLE);
            }
        }
        if (userAvatarView != null) {
            EaseUserUtils.setUserAvatar(message.getFrom(), userAvatarView);
        }
    }

    private void setClickListener() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(v -> {
                // The list listener gets the click first; returning true from onBubbleClick
                // suppresses the row's own default action.
                if (itemClickListener != null && itemClickListener.onBubbleClick(message)) {
                    return;
                }
                onBubbleClick();
            });
            bubbleLayout.setOnLongClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(message, EaseChatRow.this);
                }
                // Long clicks are always consumed, even with no listener, so no plain click
                // follows them.
                return true;
            });
        }
        if (statusView != null) {
            // The failure icon also acts as the resend button; updateStatusView shows it only for
            // failed outgoing messages.
            statusView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onResendClick(message);
                }
            });
        }
        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarClick(message.getFrom());
                }
            });
            userAvatarView.setOnLongClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarLongClick(message.getFrom());
                }
                return true;
            });
        }
    }

    /**
     * 发送中显示进度，失败显示失败图标，自己发出的成功消息显示已读/未读
     */
    protected void updateStatusView() {
        // Progress and the failure icon apply to outgoing messages only. The read label is decided
        // by MsgUtils for either direction and is hidden when the state is UNKNOWN.
        boolean send = message.direct() == EMMessage.Direct.SEND;
        if (progressBar != null) {
            progressBar.setVisibility(send && message.status() == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(send && message.status() == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        }
        if (ackedView != null) {
            MsgReadType readType = MsgUtils.getReadState(message);
            if (readType == MsgReadType.UNKNOWN) {
                ackedView.setVisibility(View.GONE);
            } else {
                ackedView.setText(readType == MsgReadType.READ ? "已读" : "未读");
                ackedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 发送结果在发送线程回调，转到主线程更新；消息行已用于显示其他消息时只回调 onViewUpdate
     */
    private void setStatusCallback(EMMessage msg) {
        // All three outcomes, including each progress report, funnel through post into
        // onStatusChanged on the UI thread.
        msg.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                post(() -> onStatusChanged(msg));
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "消息" + msg.getMsgId() + "发送失败:" + code + "," + error);
                post(() -> onStatusChanged(msg));
            }

            @Override
            public void onProgress(int progress, String status) {
                post(() -> onStatusChanged(msg));
            }
        });
    }

    private void onStatusChanged(EMMessage msg) {
        // This compares object identity, not ids: a different EMMessage object with the same id
        // counts as another message.
        if (msg == message) {
            updateStatusView();
        }
        onViewUpdate(msg);
    }

    /**
     * 将应答消息（带 target_msg_id）所指的请求消息改为 code 状态（如 303 已处理），并通知页面刷新
     */
    public void updateConfirmCardState(int code, EaseChatFragment fragment, EMMessage message) {
        String targetMsgId = message.getStringAttribute("target_msg_id", "");
        // A message without target_msg_id, or with an empty one, is not a reply and is ignored.
        if (targetMsgId.isEmpty()) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.conversationId());
        if (conversation == null) {
            return;
        }
        EMMessage target = conversation.getMessage(targetMsgId, false);
        // Skipping when the stored code already matches avoids a redundant write and a duplicate
        // onMessageChanged. A missing chat_system reads as 0, so a code of 0 counts as already
        // set.
        if (target == null || target.getIntAttribute("chat_system", 0) == code) {
            return;
        }
        Log.i(TAG, "请求消息" + targetMsgId + "状态改为" + code);
        target.setAttribute("chat_system", code);
        // The conversation is updated before the fragment is told, so it is notified of a change
        // that has already been stored.
        conversation.updateMessage(target);
        if (fragment != null) {
            fragment.onMessageChanged(target, code);
        }
    }

    /**
     * 点击气泡的默认操作
     */
    protected void onBubbleClick() {
    }

    /**
     * 加载布局
     */
    public abstract void onInflateView();

    /**
     * 查找控件
     */
    public abstract void onFindViewById();

    /**
     * 显示消息内容
     */
    public abstract void onSetUpView();

    /**
     * 发送状态变化
     */
    public abstract void onViewUpdate(EMMessage msg);
}
