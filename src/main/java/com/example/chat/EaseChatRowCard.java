/*
 * Renders a card message as one text block built from the JSON card attribute: the position name,
 * then the salary on the same line and the company on the next line when they are present.
 * onViewUpdate dismisses the fragment's pop-up for this message once sending has ended, whether it
 * succeeded or failed.
 */
package com.example.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jobAndroid.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MyChatFragment;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 职位卡片（新招呼、更换职位）的提示行：显示沟通的职位、薪资与公司
 */
public class EaseChatRowCard extends EaseChatRow {

    public MyChatFragment easeChatFragment;

    public TextView tv_msg;

    public EaseChatRowCard(Context context, EMMessage message, int position, BaseAdapter adapter, MyChatFragment easeChatFragment) {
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
    }

    @Override
    public void onSetUpView() {
        ChatCard chatCard = JsonUtil.getEntity(message.getStringAttribute("card", ""), ChatCard.class);
        // Cards that fail to parse or have no position show a fixed greeting label instead of
        // failing.
        if (chatCard == null || chatCard.getPosition() == null) {
            tv_msg.setText("[新招呼]");
            return;
        }
        // Example: name Engineer, salary 10k and no company give the position prefix followed by
        // "Engineer  10k" on a single line.
        StringBuilder sb = new StringBuilder("沟通职位：");
        sb.append(chatCard.getPosition().getName());
        if (!TextUtils.isEmpty(chatCard.getPosition().getSalary())) {
            sb.append("  ").append(chatCard.getPosition().getSalary());
        }
        if (!TextUtils.isEmpty(chatCard.getPosition().getCompany())) {
            sb.append("\n").append(chatCard.getPosition().getCompany());
        }
        tv_msg.setText(sb.toString());
    }

    @Override
    public void onViewUpdate(EMMessage msg) {
        // Only the two final states trigger the dismiss; INPROGRESS updates leave the pop-up
        // showing.
        if (msg.status() == EMMessage.Status.SUCCESS || msg.status() == EMMessage.Status.FAIL) {
            easeChatFragment.dismissPopUp(msg.getMsgId());
        }
    }
}
