/*
 * Shows one interview to the recruiter. From this screen the recruiter can cancel or change the
 * interview, send a result, re-invite, call, chat, open the résumé or join a video room. The
 * interview arrives as an intent extra and dynamicInit redraws it after every status change.
 * refresh replaces it with server data on every resume and after a failed update. Cancel and
 * result requests go out as chat messages through ChatUtils, and the field action records which
 * one is pending so handler can apply or roll back the change when the receipt arrives. Opening a
 * new chat works the same way through chatCard and newCardHandler, and an incoming-interview
 * listener registered in onResume and cleared in onStop reloads the screen when the other side
 * changes the interview.
 */
package com.example.android.ui.boss;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.listener.XmppIncomingListener;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.VipWebActivity;
import com.example.android.ui.user.ResumeFileActivity;
import com.example.android.ui.user.ResumeImageActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.chat.ECChatActivity;
import com.example.jobAndroid.R;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MsgUtils;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.InterviewApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.GreetingItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.ClosedCard;
import com.hyphenate.common.model.GreetingItem;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.UserBasicDisplay;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewRoomResponse;
import com.hyphenate.common.model.interview.InterviewStatus;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.utils.DateUtil;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.zhy.view.flowlayout.TagFlowLayout;

import f.r0.a.a.a_2;
import f.r0.a.a.c_2;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.jitsi.meet.sdk.VideoTestActivity;

public class BossInterviewActivity extends EpinBaseActivity {
    /**
     * Holds CANCEL or RESULT for the request in flight. It must be set before
     * sendInterviewMsgAndWaitReceipt so handler knows which local change to confirm or undo. It
     * starts at 0, which neither branch of handler matches.
     */
    public AtomicInteger action = new AtomicInteger(0);

    public TextView tv_name;
    public TextView tv_time;
    public TextView tv_status;
    public TextView tv_address;
    public TextView tv_info;
    public TextView tv_remark;
    public TextView tv_reason;
    public Button bt_left;
    public Button bt_right;
    public Button bt_start;
    public LinearLayout ll_result;
    public LinearLayout ll_feedback;
    public LinearLayout ll_cancel_reason;
    public TextView tv_result;
    public TextView tv_feedback;
    public TextView tv_type;

    /**
     * Receives the receipt for cancel and result messages. A what of 0 means the change was
     * accepted. A what of -1 means it was refused, with the server's status and error text in the
     * data bundle.
     */
    public Handler handler;
    /**
     * Receives the reply to the first-contact card sent by jumpToChat(View). It reads chatCard, so
     * that field must be assigned before the card is sent.
     */
    public Handler newCardHandler;
    public Conversation conversation;
    public View cancelView;
    public AlertDialog cancelDialog;
    /**
     * Inclusive bounds on the cancel reason length as counted by Utility.getCount. They are
     * enforced on confirm and mirrored by the counter colour.
     */
    public static final int CANCEL_COUNT_MIN = 5;
    public static final int CANCEL_COUNT_MAX = 20;
    public static final String CANCEL_INTERVIEW = "取消面试";
    public static final String MODIFY_INTERVIEW = "修改面试";
    public static final String MODIFY_RESULT = "修改面试结果";
    public static final String PENDING_RESULT = "待定";
    public static final String SEND_RESULT = "发送面试结果";
    public static final String RE_INVITE = "重新邀约";
    /**
     * Result choices shown as tags, where a tag's index is its position in this array. The last
     * entry is the free-text option: its note is sent instead of its label. Index 3 is
     * PENDING_RESULT, which setUpCompleteButton preselects as length - 2.
     */
    public static final String[] RESULT_DATA = new String[]{
            "进入下一轮",
            "录用",
            "不合适",
            PENDING_RESULT,
            "其他"
    };

    /**
     * Values stored in action; 0 means no request has been sent yet.
     */
    public static final int CANCEL = 1;
    public static final int RESULT = 2;

    /**
     * Replaced from the cache in handler and from the server in refresh on a worker thread. It is
     * volatile so a replacement made on the worker thread is visible to the main thread.
     */
    public volatile Interview interview;
    public ScrollView sl_interview_result;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips all view setup when the base class reports isResuming; onResume checks the same
        // flag.
        if (isResuming.get()) {
            return;
        }
        if (isResuming.get()) {
            return;
        }

        // initData needs the layout inflated first, because it looks up every view and then draws
        // the interview.
        setContentView(R.layout.activity_boss_interview);

        initData();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                NormalProgressDialog.stopLoading();
                // Takes the freshest copy of the interview from the shared recruiter cache, keyed
                // by id, before applying the outcome, so the change lands on the current object.
                Interview tmp = (Interview) InterviewData.getRecruiterInterface().getInterviews().get(interview.getId());
                if (tmp != null) {
                    interview = tmp;
                }

                switch (msg.what) {
                    case 0:
                        // A success only confirms the change; action tells which change it was.
                        switch (action.get()) {
                            case CANCEL:
                                // The status is set again because the cached copy picked up above
                                // may not carry the canceled status that was set before sending.
                                interview.setStatus(InterviewStatus.CANCELED.getCode());
                                dynamicInit();

                                break;
                            case RESULT:
                                // The result is rebuilt from the sheet's current tag selection and
                                // note, the same way the send button built it. A non-last tag
                                // gives its label; the last tag gives the trimmed note. For
                                // example, selecting index 1 stores its label, while selecting
                                // index 4 with note text stores that text.
                                EditText et_result_msg = resultPopupView.findViewById(R.id.et_result);
                                // The status becomes completed only when the candidate has already
                                // left feedback; otherwise it waits for their feedback.
                                InterviewStatus status = TextUtils.isEmpty(interview.getUserFeedback()) ?
                                        InterviewStatus.COMPLETED_WAIT_FEEDBACK : InterviewStatus.COMPLETED;
                                StringBuilder result = new StringBuilder();
                                Iterator<Integer> it = tag_result.getSelectedList().iterator();
                                String que = null;

                                if (it.hasNext()) {
                                    int index = it.next();
                                    if (index < RESULT_DATA.length - 1)
                                        result.append(RESULT_DATA[index]);
                                }

                                if (result.toString().isEmpty()) {
                                    que = et_result_msg.getText().toString().trim();
                                    result.append(que);
                                }

                                interview.setRecruiterFeedback(result.toString());
                                interview.setStatus(status.getCode());
                                runOnUiThread(() -> {
                                    fillResult();
                                    setUpCompleteButton();
                                    resultPopupWindow.dismiss();
                                    dynamicInit();
                                });
                                break;
                        }
                        break;

                    // -1 means the server refused the change. A positive interview_status that
                    // differs from the local one is adopted as both the current and the original
                    // status, and the label updates at once.
                    case -1:
                        int new_status = msg.getData().getInt("interview_status", 0);
                        String error2 = msg.getData().getString("error", "");

                        if (interview != null && new_status > 0 && new_status != interview.getStatus()) {
                            interview.setStatus(new_status);
                            interview.setOriginalStatus(new_status);
                            tv_status.setText(InterviewStatus.fromCode(interview.getStatus()).getValue());
                        }

                        // Undoes the local edit made before sending. refresh then reloads from the
                        // server so the screen matches what the server holds.
                        switch (action.get()) {
                            case CANCEL:
                                interview.setCancelReason("");
                                break;
                            case RESULT:
                                interview.setRecruiterFeedback("");
                                // On failure the sheet is closed here; on success the RESULT
                                // branch above closes it after redrawing.
                                resultPopupWindow.dismiss();
                                break;
                        }

                        // Falls back to a generic server-updated message when no error text came
                        // back.
                        String toastMsg = error2.isEmpty() ?
                                getResources().getString(R.string.interview_update_from_server) :
                                error2;
                        runOnUiThread(() -> {
                            refresh();
                            Utility.showToastMsg(toastMsg, BossInterviewActivity.this);
                        });
                        break;
                }

            }
        };

        newCardHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                NormalProgressDialog.stopLoading();
                // The peer id is "u" plus the candidate uuid, the same key used for conversations
                // elsewhere in this class.
                String userId = "u" + chatCard.getUser().getUuid();
                EMConversation emConversation = SmackClient.getInstance().getEMChatManager().getConversation(userId, EMConversation.EMConversationType.Chat);
                switch (msg.what) {
                    // -2 means the daily chat allowance for this position is used up. The local
                    // conversation opened for the card is cleared, and the dialog opens the
                    // membership page only when confirmed.
                    case -2:
                        if (emConversation != null) {
                            emConversation.clear();
                        }

                        Dialog resitDialog = new EaseAlertDialog(BossInterviewActivity.this, "温馨提示",
                                "您今日就该职位的沟通权益已用完，开通【VIP会员】可增加沟通次数，联系更多求职者～",
                                "暂不考虑", "去开通", null, new EaseAlertDialog.AlertDialogUser() {

                            @Override
                            public void onResult(boolean confirmed, Bundle bundle) {
                                if (!confirmed) {
                                    return;
                                }

                                Intent intent = new Intent(BossInterviewActivity.this, VipWebActivity.class);
                                intent.putExtra("title", "会员中心");
                                // The page address is the remote station base plus a route ending
                                // in the recruiter's uuid.
                                intent.putExtra("url", RemoteLocationHolder.getmStation() + "#/recruiter/memberCenter/" +
                                        RecruiterData.INSTANCE.getRecruiter(BossInterviewActivity.this).getRecruiterInfo().getUuid());
                                startActivity(intent);
                            }
                        }, true);
                        resitDialog.show();
                        resitDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
                        break;

                    // 0 means the card was accepted. A local conversation is built from the card
                    // using the expected time and the server conversation id from the reply. An
                    // optional greeting is then sent before the chat opens.
                    case 0:
                        long conversationId = msg.getData().getLong("expect_new_conv_time", 0);
                        String serverConversationId = msg.getData().getString("conv_id");
                        MsgUtils.generateConvByCard(chatCard, 2, conversationId, serverConversationId);
                        String message = "";

                        if (RecruiterData.INSTANCE.getRecruiter(BossInterviewActivity.this) != null) {
                            RecruiterInfo info = RecruiterData.INSTANCE.getRecruiter(BossInterviewActivity.this).getRecruiterInfo();
                            // A greeting is sent only when the greeting status is 1. Greeting id
                            // 999 uses the content stored on the recruiter info. Any other id is
                            // looked up in the greeting map; if it is missing, the message stays
                            // empty.
                            if (info.getGreetingStatus() == 1) {
                                if (info.getGreetingId() == 999) {
                                    message = info.getGreetingContent();
                                } else {
                                    GreetingItem greetingItem = (GreetingItem) GreetingItemHolder.BOSS_INSTANCE
                                            .getMap(BossInterviewActivity.this).get(info.getGreetingId());
                                    if (greetingItem != null) {
                                        message = greetingItem.getContent();

                                        if (message != null) {
                                            // The text between the first 「 and the first 」 is
                                            // replaced everywhere by the interview's position
                                            // name, and a fixed example marker is removed. For
                                            // example, "We hire 「Sample」 now" becomes "We hire
                                            // 「Android dev」 now" for a position named Android dev.
                                            int startIndex = message.indexOf("「");
                                            int endIndex = message.indexOf("」");
                                            if (startIndex >= 0 && endIndex >= 0) {
                                                String positionName = message.substring(startIndex + 1, endIndex);
                                                message = message.replace(positionName, interview.getPosition().getPositionName());
                                                message = message.replace("（示例职位）", "");
                                            }
                                        }
                                    }
                                }
                                // An empty message skips sending, but the chat still opens below.
                                if (!TextUtils.isEmpty(message)) {
                                    EMMessage textSendMessage = EMMessage.createTxtSendMessage(message, userId);
                                    SmackClient.getInstance().smackChatManager().sendMessage(textSendMessage, emConversation, BossInterviewActivity.this, null);
                                }
                            }
                        }
                        jumpToChat();
                        break;
                    // Any other code clears the local conversation and shows the server's error or
                    // a default failure text.
                    default:
                        if (emConversation != null) {
                            emConversation.clear();
                        }
                        String error = msg.getData().getString("error", "");
                        String toastMsg = error.isEmpty() ? "创建聊天失败" : error;
                        runOnUiThread(() -> Utility.showToastMsg(toastMsg, BossInterviewActivity.this));
                        break;
                }
            }
        };
    }

    /**
     * Binds the views, reads the interview from the intent and draws the parts that never change.
     * Status-dependent parts are drawn by dynamicInit, and the result sheet is built here once.
     */
    private void initData() {
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_status = findViewById(R.id.tv_status);
        tv_address = findViewById(R.id.tv_address);
        tv_info = findViewById(R.id.tv_info);
        tv_remark = findViewById(R.id.tv_remark);
        tv_reason = findViewById(R.id.tv_reason);
        bt_left = findViewById(R.id.bt_left);
        bt_right = findViewById(R.id.bt_right);
        ll_result = findViewById(R.id.ll_result);
        ll_feedback = findViewById(R.id.ll_feedback);
        ll_cancel_reason = findViewById(R.id.ll_cancel_reason);
        tv_result = findViewById(R.id.tv_result);
        tv_feedback = findViewById(R.id.tv_feedback);
        tv_type = findViewById(R.id.tv_type);
        bt_start = findViewById(R.id.bt_start);

        if (getIntent() != null) {
            interview = (Interview) getIntent().getSerializableExtra("interview");
            // Keeps the status as it was received; handler's failure branch updates both values
            // together.
            interview.setOriginalStatus(interview.getStatus());
            tv_name.setText("与「" + interview.getUserName() + "」的面试");
            tv_time.setText(interview.getInterviewAt());
            tv_address.setText(interview.getPosition().getAddr());
            tv_info.setText(getInfo());

            String remark = interview.getRemark();
            if (!TextUtils.isEmpty(remark)) {
                findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
                tv_remark.setText(remark);
            }

            String cancel_reason = interview.getCancelReason();
            if (!TextUtils.isEmpty(cancel_reason)) {
                ll_cancel_reason.setVisibility(View.VISIBLE);
                tv_reason.setText(cancel_reason);
            }

            initType();
        }
        // Conversations are looked up by the same "u" plus uuid key. A null conversation hides the
        // re-invite buttons in dynamicInit and setUpCompleteButton.
        if (interview != null)
            conversation = ConversationHolder.getConversationById("u" + interview.getUserUuid());

        // dynamicInit runs before initResultPopupWindow, so tag_result is still null here. It is
        // only reached later, from click listeners.
        dynamicInit();
        initResultPopupWindow();

        System.out.println(interview);
        // An interview whose result is being asked for opens the result sheet by itself after 500
        // ms, so the activity window is attached before showAtLocation runs.
        if (interview.getStatus() == InterviewStatus.COMPLETED_QUERY_RESULT.getCode()) {
            new Handler().postDelayed(() -> showResultPopWindow(null), 500);
        }
    }

    /**
     * Redraws the status label, the two bottom buttons and the video button from the current
     * status. It runs after every status change, so each branch sets the text, listeners and
     * visibility it needs.
     */
    private void dynamicInit() {
        InterviewStatus currStatus = InterviewStatus.fromCode(interview.getStatus());
        tv_status.setText(currStatus.getValue());
        switch (currStatus) {
            // Before the interview, the buttons offer cancel and modify.
            case WAIT_ACCEPT:
            case UPCOMING:
            case WAIT_INTERVIEW:
                bt_left.setText(CANCEL_INTERVIEW);
                bt_right.setText(MODIFY_INTERVIEW);
                bt_left.setOnClickListener(v -> { cancelInterview(); });
                bt_right.setOnClickListener(v -> { modifyInterview(); });
                break;

            // Finished and waiting for a result: the left button re-invites only when a
            // conversation exists, and the right one opens the result sheet.
            case COMPLETED_QUERY_RESULT:
            case COMPLETED_WAIT_RESULT:
                if (conversation != null) {
                    bt_left.setText(RE_INVITE);
                    bt_left.setOnClickListener(v -> { reInvite(); });
                } else {
                    bt_left.setVisibility(View.GONE);
                }
                bt_right.setText(SEND_RESULT);
                bt_right.setOnClickListener(v -> {
                    showResultPopWindow(null);
                });
                fillResult();
                if (!TextUtils.isEmpty(interview.getUserFeedback())) {
                    ll_feedback.setVisibility(View.VISIBLE);
                    tv_feedback.setText(interview.getUserFeedback());
                }
                break;

            // There is no break here. A canceled interview shows its reason and then also gets the
            // completed-state buttons from the default branch.
            case CANCELED:
                ll_cancel_reason.setVisibility(View.VISIBLE);
                tv_reason.setText(interview.getCancelReason());
            default:
                setUpCompleteButton();
                break;
        }

        // type 1 is a video interview
        if (interview.getInterviewType() == 1) {
            // The start button is green only inside the join window. It is shown for upcoming
            // interviews even outside the window, but for finished ones only while the window is
            // still open.
            boolean isValidTime = isValidInterviewTime();
            bt_start.setBackground(getDrawable(isValidTime ?
                    R.drawable.bt_green_enabled_selector : R.drawable.bt_green_disabled));
            if (currStatus == InterviewStatus.UPCOMING ||
                    currStatus == InterviewStatus.WAIT_INTERVIEW ||
                    ((currStatus == InterviewStatus.COMPLETED_WAIT_RESULT ||
                            currStatus == InterviewStatus.COMPLETED_QUERY_RESULT) && isValidTime)) {
                bt_start.setVisibility(View.VISIBLE);
            } else {
                bt_start.setVisibility(View.GONE);
            }
        } else {
            bt_start.setVisibility(View.GONE);
        }
    }

    /**
     * True from 16 minutes before to 121 minutes after the scheduled time, bounds included. For a
     * 10:00 interview, 09:45 gives diff -900000 ms, which is not below -960000, so true. 12:02
     * gives 7320000 ms, which is above 7260000, so false.
     */
    private boolean isValidInterviewTime() {
        long diff = System.currentTimeMillis() - interview.getCalenderDate().getTimeInMillis();
        return diff >= -16 * 60 * 1000 && diff <= 121 * 60 * 1000;
    }

    /**
     * Shows the recruiter's result and the derived status text without changing the stored status.
     * Nothing changes while there is no result.
     */
    private void fillResult() {
        if (!TextUtils.isEmpty(interview.getRecruiterFeedback())) {
            tv_result.setText(interview.getRecruiterFeedback());

            InterviewStatus newStatus = TextUtils.isEmpty(interview.getUserFeedback()) ?
                    InterviewStatus.COMPLETED_WAIT_FEEDBACK : InterviewStatus.COMPLETED;
            tv_status.setText(newStatus.getValue());
        }
    }

    /**
     * Builds "position | short name | salary"; CommonUtil formats the salary from the lower bound,
     * upper bound and month count.
     */
    private String getInfo() {
        StringBuilder info = new StringBuilder();

        info.append(interview.getPosition().getPositionName() + " | ");
        info.append(interview.getShortName() + " | ");
        info.append(CommonUtil.getSalaryAndMonth(interview.getPosition().getSalaryDown(),
                interview.getPosition().getSalaryUp(), interview.getPosition().getSalaryMonth()));

        return info.toString();
    }

    /**
     * Type 1 shows the video icon and hides the address; any other type shows the address instead.
     */
    private void initType() {
        tv_type.setText(interview.getInterviewTypeValue());

        if (interview.getInterviewType() == 1) {
            findViewById(R.id.iv_video).setVisibility(View.VISIBLE);
            tv_address.setVisibility(View.GONE);
        } else {
            tv_address.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_video).setVisibility(View.GONE);
        }
    }

    public PopupWindow resultPopupWindow;
    public View resultPopupView;
    public TagFlowLayout tag_result;
    /**
     * Builds the bottom result sheet once. It is shown and hidden many times and keeps its tag
     * selection and note between showings.
     */
    private void initResultPopupWindow() {
        // The height is 4/7 of the display minus 30 dp. For a 2100 px display that is 1200 px
        // minus the pixel value of 30 dp.
        int height = getWindowManager().getDefaultDisplay().getHeight() * 4 / 7;
        resultPopupView = getLayoutInflater().inflate(R.layout.pop_interview_result, null);
        resultPopupWindow = new PopupWindow(resultPopupView, FrameLayout.LayoutParams.MATCH_PARENT,
                height - Utility.dip2px(this, 30));

        //允许外部touch，设置为true时，点击外部关闭popup_window
        resultPopupWindow.setOutsideTouchable(false);
        //设置可以获取焦点，可以实现键盘弹出push问题
        resultPopupWindow.setFocusable(true);
        //设置动画
        resultPopupWindow.setAnimationStyle(R.style.bottomSheet_animation);
        resultPopupWindow.setBackgroundDrawable(getDrawable(R.drawable.bottom_pop_shape));
        // Restores full background opacity, undoing the 0.6 dimming from showResultPopWindow,
        // however the sheet gets closed.
        resultPopupWindow.setOnDismissListener(() -> Utility.changeBackgroundAlpha(this, 1f));

        sl_interview_result = resultPopupView.findViewById(R.id.sl_interview_result);
        tag_result = resultPopupView.findViewById(R.id.tag_result);
        Button bt_send = resultPopupView.findViewById(R.id.bt_send);
        EditText et_result = resultPopupView.findViewById(R.id.et_result);
        TextView tv_count = resultPopupView.findViewById(R.id.tv_count);
        et_result.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter turns red above 50, the same limit the send button enforces for the
                // note.
                int size = Utility.getCount(et_result);

                tv_count.setText(String.valueOf(size));
                if (tv_count.getText().toString().isEmpty() || size > 50) {
                    tv_count.setTextColor(Color.RED);
                } else {
                    tv_count.setTextColor(getColor(R.color.colorGreen));
                }
            }
        });

        LinearLayout ll_note = resultPopupView.findViewById(R.id.ll_note);
        LinearLayout ll_count = resultPopupView.findViewById(R.id.ll_count);

        tag_result.setAdapter(new c_2(RESULT_DATA) {
            @Override
            public View getView(a_2 parent, int position, Object s) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tag_tv_interview_result, tag_result, false);
                tv.setText(s.toString());
                return tv;
            }
        });
        // A tap makes that tag the only selected one. The last tag reveals the note and counter,
        // scrolls the sheet down and focuses the note. Any other tag hides them again.
        tag_result.setOnTagClickListener((view, position, parent) -> {
            ((TagFlowLayout)parent).getAdapter().setSelectedList(position);

            if (position == RESULT_DATA.length - 1) {
                ll_note.setVisibility(View.VISIBLE);
                ll_count.setVisibility(View.VISIBLE);
                // Posting waits until the newly visible note has been laid out, so the scroll
                // actually reaches it.
                sl_interview_result.post(new Runnable() {
                    @Override
                    public void run() {
                        sl_interview_result.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                et_result.requestFocus();
            } else {
                ll_note.setVisibility(View.GONE);
                ll_count.setVisibility(View.GONE);
            }
            // Returning true marks the tap as handled.
            return true;
        });
        // Validates the choice, writes the new status and result into interview, and sends them as
        // a chat message whose receipt goes to handler.
        bt_send.setOnClickListener(v -> {
            // check result
            if (tag_result.getSelectedList().isEmpty()) {
                Utility.showToastMsg("请选择面试结果", this);
                return;
            }

            // get result
            StringBuilder result = new StringBuilder();
            Iterator<Integer> it = tag_result.getSelectedList().iterator();

            // Only the first selected index is used. The last index adds nothing here and falls
            // through to the note.
            if (it.hasNext()) {
                int index = it.next();
                if (index < RESULT_DATA.length - 1)
                    result.append(RESULT_DATA[index]);
            }
            // check result note
            if (result.toString().isEmpty()) {
                result.append(et_result.getText().toString().trim());
                if (result.toString().isEmpty()) {
                    Utility.showToastMsg("其他面试结果请输入备注信息", this);
                    return;
                }
                if (Utility.getCount(et_result) > 50) {
                    Utility.showToastMsg("备注信息不能多于50字", this);
                    return;
                }
            }

            // Sending pending over an already pending result is refused. When the current result
            // is pending, the chat text says the result was modified rather than sent.
            boolean curIsPending = PENDING_RESULT.equals(interview.getRecruiterFeedback());
            if (curIsPending && result.toString().equals(PENDING_RESULT)) {
                Utility.showToastMsg("请修改面试结果", this);
                return;
            }
            String msgBody = "";
            if (curIsPending) {
                msgBody = "修改了面试结果";
            } else {
                msgBody = "发送了面试结果";
            }

            // All checks run before any state change, so a rejected tap leaves interview
            // untouched.
            if (!Utility.isValidClickWithNetWorkAndChatCheck(this)) {
                return;
            }

            NormalProgressDialog.showLoading(this, "正在发送面试结果...", true);
            EMMessage msg = EMMessage.createTxtSendMessage(msgBody,
                    "u" + interview.getUserUuid());
            // action is set before sending so the receipt is matched to this request.
            action.set(RESULT);

            // set interview status
            InterviewStatus status = TextUtils.isEmpty(interview.getUserFeedback()) ?
                    InterviewStatus.COMPLETED_WAIT_FEEDBACK : InterviewStatus.COMPLETED;
            // The status and result are written before serialising so the message carries the new
            // values; handler clears the result again on failure.
            interview.setStatus(status.getCode());
            interview.setRecruiterFeedback(result.toString());

            // The whole interview travels as JSON in the chat_interview attribute, the same
            // attribute read by the listener in onResume.
            msg.setAttribute("chat_interview", JsonUtil.toJson(interview));
            msg.setAttribute("chat_system", 404);
            ChatUtils.sendInterviewMsgAndWaitReceipt(msg, this, handler);
        });
    }

    /**
     * Shows the sheet at the bottom of the root view and dims the window to 0.6. Taps rejected by
     * Utility.isValidClick do nothing.
     */
    public void showResultPopWindow(View target) {
        if (!Utility.isValidClick()) {
            return;
        }

        resultPopupWindow.showAtLocation((View) findViewById(R.id.root),
                Gravity.BOTTOM, 0, 0);
        Utility.changeBackgroundAlpha(this, 0.6f);
    }

    /**
     * Refuses cancellation when fewer than 180 minutes remain before the interview, then opens a
     * dialog that collects a reason of 5 to 20 counted characters.
     */
    private void cancelInterview() {
        long dur = DateUtil.getMinuteGapFromCurrent(interview.getDate());
        // For example, an interview 179 minutes away is refused, while one 180 minutes away may be
        // cancelled.
        if (dur < 180) {
            Utility.showToastMsg("面试前3小时内不能取消面试", this);
            return;
        }
        cancelView = View.inflate(this, R.layout.alert_interview_cancel, null);

        EditText et_reason = cancelView.findViewById(R.id.et_reason);
        TextView tv_cancel = cancelView.findViewById(R.id.tv_cancel);
        TextView tv_confirm = cancelView.findViewById(R.id.tv_confirm);
        TextView tv_count = cancelView.findViewById(R.id.tv_count);

        et_reason.requestFocus();
        cancelDialog = new AlertDialog.Builder(BossInterviewActivity.this)
                .setView(cancelView)
                .create();
        // Keeps the keyboard showing so the focused reason field can be typed into at once.
        cancelDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        cancelDialog.show();

        tv_confirm.setOnClickListener(v -> {
            int count = Utility.getCount(et_reason);
            if (count < CANCEL_COUNT_MIN || count > CANCEL_COUNT_MAX) {
                Utility.showToastMsg("取消面试原因字数需要在" + CANCEL_COUNT_MIN + "-" + CANCEL_COUNT_MAX
                        + "字之间", BossInterviewActivity.this);
                return;
            }

            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }

            NormalProgressDialog.showLoading(BossInterviewActivity.this,
                    "正在取消面试邀请...", true);

            EMMessage msg = EMMessage.createTxtSendMessage("取消了面试邀请",
                    "u" + interview.getUserUuid());
            // The status and reason are set before serialising. On failure handler clears the
            // reason and refresh restores the server state.
            interview.setStatus(InterviewStatus.CANCELED.getCode());
            interview.setCancelReason(et_reason.getText().toString());

            msg.setAttribute("chat_interview", JsonUtil.toJson(interview));
            msg.setAttribute("chat_system", 403);
            action.set(CANCEL);

            ChatUtils.sendInterviewMsgAndWaitReceipt(msg, BossInterviewActivity.this, handler);
            // The dialog closes right after sending; the outcome is reported through handler.
            cancelDialog.dismiss();
        });

        tv_cancel.setOnClickListener(v -> {
            cancelDialog.dismiss();
        });

        et_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is red outside 5 to 20 and green inside, updated on every change.
                int size = Utility.getCount(et_reason);

                if (size < CANCEL_COUNT_MIN || size > CANCEL_COUNT_MAX) {
                    tv_count.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    tv_count.setTextColor(getResources().getColor(R.color.colorGreen));
                }

                tv_count.setText(String.valueOf(size));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Opens the chat with the candidate. If the recruiter has no conversation with them yet, a
     * chat card for the interview's position is fetched and sent as the first message. Its reply
     * arrives in newCardHandler, which then opens the chat. Otherwise the chat opens at once.
     */
    public void jumpToChat(View view) {
        if (!Utility.isValidClick()) {
            return;
        }

        String userId = "u" + interview.getUserUuid();
        if (ConversationHolder.getRecruiterInstance().getConversationDataMap().get(userId) == null) {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            NormalProgressDialog.showLoading(this, "正在创建聊天...", true, 1000);

            // For the case not create conversation
            // Get chat card
            chatCard = ChatUtils.recruiterGetChatCard(interview.getPositionId(),
                    interview.getUserUuid(),
                    IdentityCache.INSTANCE.getToken(this), this);
            String errorMsg = "";
            if (chatCard == null) {
                NormalProgressDialog.stopLoading();
                errorMsg = "创建聊天失败";
                Utility.showToastMsg(errorMsg, this);
            } else if (chatCard instanceof ClosedCard) {
                NormalProgressDialog.stopLoading();
                errorMsg = "面试职位已关闭，无法继续沟通";
                Utility.showToastMsg(errorMsg, this);
            } else {
                // Send the new card
                EMConversation emConversation = SmackClient.getInstance().getEMChatManager().getConversation(userId, EMConversation.EMConversationType.Chat, true);
                // The card goes out as a text message carrying the card as JSON in its card
                // attribute, and newCardHandler is passed along to receive the outcome.
                EMMessage cardMsg = EMMessage.createTxtSendMessage("[新招呼]", userId);
                cardMsg.setAttribute("card", JsonUtil.toJson(chatCard));
                SmackClient.getInstance().smackChatManager().sendMessage(cardMsg, emConversation, this, null, newCardHandler);
            }
        } else {
            jumpToChat();
        }
    }

    /**
     * Opens the chat screen with role 2 and the same "u" plus uuid id used for conversations.
     */
    private void jumpToChat() {
        Intent intent = new Intent(BossInterviewActivity.this, ECChatActivity.class);
        intent.putExtra("userId", "u" + interview.getUserUuid());
        intent.putExtra("name", interview.getUserName());
        intent.putExtra("role", 2);
        startActivity(intent);
    }

    /**
     * The phone number from interview data is used only if that candidate allows it. Otherwise the
     * conversation's mobile number is tried, and with neither a toast is shown. Only the dialer is
     * opened, so the recruiter still confirms the call.
     */
    public void jumpToPhone(View view) {
        if (!Utility.isValidClick()) {
            return;
        }

        String phone = InterviewData.getRecruiterInterface().getUserPhone(interview.getUserUuid());

        if (TextUtils.isEmpty(phone)
                || !InterviewData.getRecruiterInterface().hasInterviewAllowUserPhone(interview.getUserUuid())) {
            phone = "";
        }
        if (TextUtils.isEmpty(phone) && conversation != null) {
            phone = conversation.getMobile();
        }

        if (TextUtils.isEmpty(phone)) {
            Utility.showToastMsg("暂不能拨打电话", this);
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Hands the interview to the invitation screen for editing and finishes this screen.
     */
    private void modifyInterview() {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }

        Intent intent = new Intent(this, InterviewInvitationActivity.class);
        intent.putExtra("interview", interview);
        startActivity(intent);
        finish();
    }

    /**
     * Re-inviting needs no unfinished interview with this candidate, at least one open position,
     * and a conversation to start from. The first two failures show a centred toast; a missing
     * conversation shows a normal one.
     */
    private void reInvite() {
        String errorMsgToast = "";
        if (InterviewData.getRecruiterInterface().hasActiveInterview(interview.getUserUuid())) {
            errorMsgToast = "您和" + interview.getUserName() + "还有尚未完成的面试，无法重新邀约";
        } else if (RecruiterData.INSTANCE.getOpenPositionCount(this) <= 0) {
            errorMsgToast = "您没有开放职位，无法约面";
        } else {
            if (conversation != null) {
                Intent intent = new Intent(this, InterviewInvitationActivity.class);
                intent.putExtra("conversation", conversation);
                startActivity(intent);
                finish();
            } else {
                Utility.showToastMsg("您和" + interview.getUserName() +
                                "的聊天会话已删除，无法重新邀约",
                        this);
            }
            return;
        }
        Utility.showToastMsgCenter(errorMsgToast, this);
    }

    /**
     * Sets up the screen for an interview past the result stage. It shows both sides' feedback
     * when present, offers modify only while the result is pending, and offers re-invite only when
     * a conversation exists.
     */
    private void setUpCompleteButton() {
        String feedback = interview.getRecruiterFeedback();
        if (!TextUtils.isEmpty(feedback)) {
            ll_result.setVisibility(View.VISIBLE);
            tv_result.setText(feedback);
        }

        if (!TextUtils.isEmpty(interview.getUserFeedback())) {
            ll_feedback.setVisibility(View.VISIBLE);
            tv_feedback.setText(interview.getUserFeedback());
        }

        if (PENDING_RESULT.equals(feedback)) {
            bt_left.setVisibility(View.VISIBLE);
            bt_left.setText(MODIFY_RESULT);
            bt_left.setOnClickListener(v -> {
                // Preselects index length - 2, which is PENDING_RESULT, before showing the sheet.
                tag_result.getAdapter().setSelectedList(RESULT_DATA.length - 2);
                showResultPopWindow(null);
            });
        } else {
            bt_left.setVisibility(View.GONE);
        }

        if (conversation != null) {
            bt_right.setVisibility(View.VISIBLE);
            bt_right.setText(RE_INVITE);
            bt_right.setOnClickListener(v -> { reInvite(); });
        } else {
            bt_right.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the interview on the network pool. On code 200 it replaces the field and the shared
     * cache entry, then redraws on the main thread. An invalid authentication code ends the task
     * there; other codes leave the screen as it is.
     */
    private void refresh() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<Interview> responseBody = InterviewApiImpl.getInstance()
                    .getInterview(interview.getId(), IdentityCache.INSTANCE.getToken(this));

            if (responseBody == null) {
                return;
            }

            if (!Utility.authenticationValid(this, responseBody.getCode())) {
                return;
            }

            if (responseBody.getCode() == 200) {
                interview = responseBody.getData();
                InterviewData.getRecruiterInterface().getInterviews().put(interview.getId(), interview);
                runOnUiThread(() -> dynamicInit());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResuming.get()) {
            return;
        }

        refresh();
        XmppIncomingListener.getInstance(this).setInterviewListener(message -> {
            Interview newInterview = JsonUtil.getEntity(
                    message.getStringAttribute("chat_interview", ""), Interview.class);

            if (newInterview != null && interview != null && newInterview.getId() == interview.getId()) {
                Utility.showToastMsg("面试状态已被对方更改", this);
                refresh();
                if (resultPopupWindow != null) {
                    resultPopupWindow.dismiss();
                }
                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Unregisters before stopping, so messages that arrive while the screen is hidden are not
        // handled here; onResume reloads on return.
        XmppIncomingListener.getInstance(this).setInterviewListener(null);
        super.onStop();
    }

    public ChatCard chatCard;
    /**
     * Opens the candidate's profile for this position, with a basic display built from the name
     * alone.
     */
    public void jumpToUser(View view) {
        if (!Utility.isValidClick()) {
            return;
        }

        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uuid", interview.getUserUuid());
        intent.putExtra("positionId", interview.getPositionId());
        intent.putExtra("userBasic", UserBasicDisplay.build(interview.getUserName(), "", ""));
        startActivity(intent);
    }

    /**
     * The viewer is chosen by the text after the last dot, compared case-sensitively. "cv.png"
     * opens the image viewer, while "cv.pdf" or "CV.PNG" opens the file viewer. An address with no
     * dot uses the whole address as the type and also gets the file viewer.
     */
    public void jumpToResume(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }

        String resumeUrl = InterviewData.getRecruiterInterface()
                .getResumeUrlByUserUuid(interview.getUserUuid());

        if (TextUtils.isEmpty(resumeUrl)) {
            Utility.showToastMsg("尚未获得对方附件简历", this);
            return;
        }

        String type = resumeUrl.substring(resumeUrl.lastIndexOf('.') + 1);
        Intent intent;
        if (type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("png")) {
            intent = new Intent(this, ResumeImageActivity.class);
        } else {
            intent = new Intent(this, ResumeFileActivity.class);
        }
        intent.putExtra("resumeUrl", resumeUrl);
        intent.putExtra("readOnly", true);
        startActivity(intent);
    }

    /**
     * Joins the video interview. It checks the join window and the network, then fetches the room
     * on the network pool. Back on the main thread it passes the room id, token, recruiter name
     * and avatar to the video screen.
     */
    public void onJumpToVideo(View view) {
        if (!Utility.isValidClick()) {
            return;
        }

        if (!isValidInterviewTime()) {
            Utility.showToastMsg("只可提前15分钟进入", this);
            return;
        }

        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }

        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            NormalProgressDialog.showLoading(this, "正在获取视频面试地址...");
            ResponseBody<InterviewRoomResponse> roomResponse = InterviewApiImpl.getInstance()
                    .getInterviewRoom(interview.getId(), IdentityCache.INSTANCE.getToken(this));
            NormalProgressDialog.stopLoading();

            runOnUiThread(() -> {
                // A null response or any code other than 200 shows the server's error and stops
                // there.
                if (roomResponse == null || roomResponse.getCode() != 200) {
                    Utility.showErrorMsgByResponse(roomResponse, this);
                    return;
                }

                Intent intent = new Intent(this, VideoTestActivity.class);
                intent.putExtra("number", roomResponse.getData().getRoomId());
                intent.putExtra("jwt", roomResponse.getData().getToken());
                intent.putExtra("name", RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getName());
                intent.putExtra("avatar", RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getHeadImg());

                startActivity(intent);
            });
        });
    }

}
