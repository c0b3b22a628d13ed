/*
 * Shows an interview invitation from the "interview" extra as a dialog-styled screen, preferring
 * the copy that InterviewData holds under the same id. onCreate binds the views, and initData then
 * fills in the company name, the recruiter head image and the logo, and replaces the message text
 * when "isModify" is true. jumpToInterview marks the "msgId" message as read in the "fromId"
 * conversation. It then opens UserInterviewActivity with the newest copy and finishes.
 */
package com.example.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.android.ui.user.UserInterviewActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.MsgUtils;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.utils.ImageLoaderUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Description：面试通知dialog
 */
public class InterviewDialogActivity extends EpinBaseActivity {

    public CircleImageView iv_head, iv_logo;
    public TextView tv_company, tv_msg;
    public String msgId = "";
    public EMConversation emConversation;
    public Interview interview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isResuming is set, onCreate returns before setContentView, so the view fields stay
        // null and initData never runs.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_interview_dialog);
        iv_head = findViewById(R.id.iv_head);
        iv_logo = findViewById(R.id.iv_logo);
        tv_company = findViewById(R.id.tv_company);
        tv_msg = findViewById(R.id.tv_msg);
        initData();
    }

    private void initData() {
        if (getIntent() != null) {
            // latest swaps in the cached copy, so a modified invitation shows its current details;
            // a missing extra leaves interview null and the views untouched.
            interview = latest((Interview) getIntent().getSerializableExtra("interview"));
            boolean isModify = getIntent().getBooleanExtra("isModify", false);
            // getStringExtra returns null when "msgId" is absent, which jumpToInterview checks
            // before marking read.
            msgId = getIntent().getStringExtra("msgId");
            // The conversation is kept so that jumpToInterview can mark msgId read in it later.
            emConversation = SmackClient.getInstance().getEMChatManager().getConversation(getIntent().getStringExtra("fromId"));
            if (interview != null) {
                tv_company.setText(interview.getShortName());
                ImageLoaderUtils.loadHeadBoss(interview.getRecruiterHeadImg(), iv_head);
                ImageLoaderUtils.loadLogo(interview.getLogo(), iv_logo);
                // Only the modified case overrides tv_msg; otherwise the layout's own text stays.
                if (isModify) {
                    tv_msg.setText("修改了面试邀请, 等待你的接受");
                }
            }
        }
    }

    public void jumpToInterview(View view) {
        if (!Utility.isValidClick()) {
            return;
        }

        if (msgId != null && !msgId.isEmpty() && emConversation != null) {
            MsgUtils.markMsgAsRead(emConversation, msgId, this);
        }
        Intent intent = new Intent(this, UserInterviewActivity.class);
        // latest is called again at click time, so a change cached after the dialog opened is
        // still forwarded.
        intent.putExtra("interview", latest(interview));
        startActivity(intent);
        finish();
    }

    /**
     * 邀请可能已被修改：取 InterviewData 按编号持有的最新一份
     */
    private Interview latest(Interview interview) {
        // A null input returns null without touching InterviewData. Otherwise the cached entry
        // wins. For example, passing id 7 when the cache holds id 7 returns the cached object, and
        // a cache miss returns the argument.
        Interview current = interview == null ? null
                : InterviewData.getUserInterface().getInterviews().get(interview.getId());
        return current != null ? current : interview;
    }
}
