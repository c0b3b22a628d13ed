/*
 * Shows an incoming phone or wechat exchange request with confirm and refuse buttons, and sends
 * the answer as a new message in the same conversation. onSetUpView reads the request kind and
 * handled state from chat_system, greys out and disables the buttons for handled requests, and
 * sends every click through a network and chat check first. Confirming needs this user's own phone
 * or wechat value; a missing wechat id is asked for in a dialog, saved to the profile on a
 * background thread and then sent. The result of sending the answer arrives in Callback, which
 * marks the original request handled and stores the peer's value on the held conversation.
 */
package com.example.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.android.view.EditTextDrawableClick;
import com.example.jobAndroid.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MyChatFragment;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 对方发来的交换电话（100）/微信（200）请求：同意时回复 101/201，带上双方的号码；拒绝时回复 102/202。
 * 回复发送成功后请求改为已处理（103/203），按钮置灰。
 */
public class EaseChatRowExchange extends EaseChatRow {
    public static final String TAG = "EaseChatRowExchange";

    public MyChatFragment easeChatFragment;

    public TextView tv_msg;
    public TextView tv_confirm;
    public TextView tv_refuse;

    public EaseChatRowExchange(Context context, EMMessage message, int position, BaseAdapter adapter, MyChatFragment easeChatFragment) {
        super(context, message, position, adapter);
        this.easeChatFragment = easeChatFragment;
    }

    @Override
    public void onInflateView() {
        inflater.inflate(R.layout.ease_row_confirm_resume, this);
    }

    @Override
    public void onFindViewById() {
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
    }

    @Override
    public void onSetUpView() {
        int code = message.getIntAttribute("chat_system", 0);
        // The request's chat_system_to text is shown as the row message.
        tv_msg.setText(message.getStringAttribute("chat_system_to", ""));
        // 103 and 203 are the handled forms of the phone and wechat requests, so a row redrawn
        // after a reply shows as disabled.
        boolean handled = code == 103 || code == 203;
        int grey = context.getResources().getColor(R.color.colorGrey);
        if (handled) {
            tv_confirm.setTextColor(grey);
            tv_msg.setTextColor(grey);
        } else {
            tv_confirm.setTextColor(context.getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen));
        }
        // Disabling both buttons stops a handled request from being answered a second time from
        // this row.
        tv_confirm.setEnabled(!handled);
        tv_refuse.setEnabled(!handled);
        // Only 100 and 103 count as phone; any other code reaching this row, such as 200 or 203,
        // is treated as wechat.
        boolean isPhone = code == 100 || code == 103;
        tv_confirm.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkAndChatCheck(context)) {
                return;
            }
            String ownValue = isPhone ? ChatUtils.getPhoneMsgValue(message.conversationId(), context)
                    : ChatUtils.getWechatMsgValue(message.conversationId(), context);
            // A missing phone number only shows a toast, while a missing wechat id opens the input
            // dialog, which sends the answer itself after saving.
            if (TextUtils.isEmpty(ownValue)) {
                if (isPhone) {
                    Utility.showToastMsg("您还没有手机号码", context);
                } else {
                    showWechatAlert();
                }
                return;
            }
            accept(isPhone, ownValue);
        });
        tv_refuse.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkAndChatCheck(context)) {
                return;
            }
            refuse(isPhone);
        });
    }

    /**
     * 同意交换：chat_system_from 为对方的号码（请求中带来的），chat_system_to 为自己的号码
     */
    private void accept(boolean isPhone, String ownValue) {
        // The request carries the peer's value in chat_system_value; it is echoed back as
        // chat_system_from and stored on the conversation after a successful send.
        String peerValue = message.getStringAttribute("chat_system_value", "");
        EMMessage answer = EMMessage.createTxtSendMessage("test", message.conversationId());
        answer.setAttribute("chat_system", isPhone ? 101 : 201);
        // target_msg_id links the answer to the request it replies to.
        answer.setAttribute("target_msg_id", message.getMsgId());
        answer.setAttribute("chat_system_from", peerValue);
        answer.setAttribute("chat_system_to", ownValue);
        answer.setAttribute("chat_system_value", ownValue);
        // The callback carries the handled code, 103 or 203, that the original request takes once
        // the answer has been delivered.
        easeChatFragment.sendMessage(answer, new Callback(answer, isPhone ? 103 : 203, isPhone, peerValue));
    }

    private void refuse(boolean isPhone) {
        EMMessage answer = EMMessage.createTxtSendMessage("test", message.conversationId());
        answer.setAttribute("chat_system", isPhone ? 102 : 202);
        answer.setAttribute("target_msg_id", message.getMsgId());
        // Refusal puts fixed notices in the two fields instead of contact values: chat_system_from
        // holds the text for this user and chat_system_to holds the text for the peer.
        answer.setAttribute("chat_system_from", isPhone ? "您已拒绝对方的交换电话请求" : "您已拒绝对方的交换微信请求");
        answer.setAttribute("chat_system_to", isPhone ? "对方拒绝了您的交换电话请求" : "对方拒绝了您的交换微信请求");
        // A null peer value makes Callback skip storing any contact value on the conversation.
        easeChatFragment.sendMessage(answer, new Callback(answer, isPhone ? 103 : 203, isPhone, null));
    }

    /**
     * 还没有微信号时先输入并保存，再同意交换
     */
    private void showWechatAlert() {
        View view = View.inflate(context, R.layout.alert_wechat_dialog, null);
        EditTextDrawableClick et_wechat = (EditTextDrawableClick) view.findViewById(R.id.et_wechat);
        // Tapping the right drawable clears the field.
        et_wechat.setDrawableRightListener(v -> et_wechat.setText(""));
        et_wechat.requestFocus();
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        // Opens the keyboard together with the dialog so the user can type at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        bt_ok.setOnClickListener(v -> {
            String wechat = et_wechat.getText().toString();
            if (wechat.isEmpty()) {
                Utility.showToastMsgCenter("微信号不能为空", context);
                return;
            }
            // The role is read on the UI thread; role 1 saves the wechat id to the user profile,
            // and any other role saves it to the recruiter profile.
            int role = ConversationHolder.getRoleByConversationId(message.conversationId());
            // The profile upload runs on a network thread and is not awaited; accept below goes
            // ahead at once with the typed value.
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                if (role == 1) {
                    RequestInfo<UserInfo> requestInfo = new RequestInfo<>();
                    requestInfo.setToken(IdentityCache.INSTANCE.getToken(context));
                    requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(context));
                    // The cached profile object is changed in place and then sent as the request
                    // body.
                    UserData.INSTANCE.getUser(context).getUserInfo().setWechat(wechat);
                    requestInfo.setRequestBody(UserData.INSTANCE.getUser(context).getUserInfo());
                    UserApiImpl.getInstance().postUserInfo(requestInfo, context);
                } else {
                    RequestInfo<RecruiterInfo> requestInfo = new RequestInfo<>();
                    requestInfo.setToken(IdentityCache.INSTANCE.getToken(context));
                    requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(context));
                    RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().setWechat(wechat);
                    requestInfo.setRequestBody(RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo());
                    RecruiterApiImpl.getInstance().postRecruiterInfo(requestInfo, context);
                }
            });
            // Always answers as a wechat exchange, because only the wechat branch opens this
            // dialog.
            accept(false, wechat);
            dialog.dismiss();
        });
    }

    @Override
    public void onViewUpdate(EMMessage msg) {
    }

    /**
     * 回复的发送结果：成功后将请求置为已处理，同意时记下对方的号码
     */
    public class Callback implements EMCallBack {
        public final EMMessage answer;
        /**
         * 103 or 203, passed to updateConfirmCardState on success.
         */
        public final int handledCode;
        public final boolean isPhone;
        /**
         * Null for refusals, in which case nothing is stored.
         */
        public final String peerValue;

        public Callback(EMMessage answer, int handledCode, boolean isPhone, String peerValue) {
            this.answer = answer;
            this.handledCode = handledCode;
            this.isPhone = isPhone;
            this.peerValue = peerValue;
        }

        @Override
        public void onSuccess() {
            Log.i(TAG, "已回复交换请求:" + answer.getIntAttribute("chat_system", 0));
            updateConfirmCardState(handledCode, easeChatFragment, answer);
            Conversation conversation = ConversationHolder.getConversationById(answer.conversationId());
            // Stored only when the held conversation exists and the request carried a peer value;
            // a phone value goes to mobile and anything else to wechat.
            if (conversation != null && !TextUtils.isEmpty(peerValue)) {
                if (isPhone) {
                    conversation.setMobile(peerValue);
                } else {
                    conversation.setWechat(peerValue);
                }
            }
        }

        @Override
        public void onError(int code, String error) {
            // A failure is only logged; the request is not marked handled, so its buttons stay
            // enabled.
            Log.e(TAG, "回复交换请求失败:" + code + "," + error);
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    }
}
