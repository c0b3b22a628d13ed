/*
 * Builds an Interview from form input and sends it to a job seeker as a chat message. onCreate
 * reads either an existing interview (modify mode) or a conversation (new invitation) and
 * pre-fills the form. choosePosition and chooseTime update selectedPosition and interviewTime.
 * send checks the form, fills the Interview with position, recruiter and company data from
 * RecruiterData, and hands the message to ChatUtils together with handler. When handler gets what
 * 0 it reloads the recruiter's interviews into InterviewData and then closes the page; any other
 * code closes the loading dialog and shows an error.
 */
package com.example.android.ui.boss;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.MsgConstants;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewStatus;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 招聘官发起或修改面试邀请
 * extras: interview(修改已有面试) 或 conversation(从会话发起新邀请)
 * 邀请以聊天消息发给求职者(chat_system 400，chat_interview 为面试 JSON)，由服务端回执确认
 */
public class InterviewInvitationActivity extends EpinBaseActivity {
    public static final String TAG = "InterviewInvitation";
    /**
     * Upper limit for the remark, checked in send against the count from Utility.getCount.
     */
    public static final int REMARK_MAX = 50;

    public TextView tv_user;
    public TextView tv_position;
    public TextView tv_time;
    public RadioGroup rg_type;
    public EditText et_address;
    public EditText et_remark;
    public Button bt_send;

    public Interview interview;
    public Conversation conversation;
    /**
     * True when an interview extra was passed. It switches the pre-filling, the button text, the
     * message text and which fields send overwrites.
     */
    public boolean isModify;
    /**
     * Open positions cached in RecruiterData; both the picker and the pre-filling draw only from
     * this list.
     */
    public List<PositionShortInfo> openPositions;
    public PositionShortInfo selectedPosition;
    /**
     * Null until a time is parsed from the interview or picked, and send refuses to go on while it
     * is null.
     */
    public Calendar interviewTime;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Log.i(TAG, "面试邀请发送成功");
                refreshInterviews();
            } else {
                NormalProgressDialog.stopLoading();
                // The failure text is an error string from the message data when present;
                // otherwise a generic message is shown.
                String error = msg.getData() == null ? null : msg.getData().getString("error");
                Utility.showToastMsg(TextUtils.isEmpty(error) ? "面试邀请发送失败，请稍后重试" : error, InterviewInvitationActivity.this);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_interview_invitation);
        tv_user = findViewById(R.id.tv_user);
        tv_position = findViewById(R.id.tv_position);
        tv_time = findViewById(R.id.tv_time);
        rg_type = findViewById(R.id.rg_type);
        et_address = findViewById(R.id.et_address);
        et_remark = findViewById(R.id.et_remark);
        bt_send = findViewById(R.id.bt_send);

        openPositions = RecruiterData.INSTANCE.getOpenPositions(this);
        interview = (Interview) getIntent().getSerializableExtra("interview");
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        // Modify mode wins whenever interview is present, even if a conversation is also passed.
        isModify = interview != null;
        initValues();

        tv_position.setOnClickListener(v -> choosePosition());
        tv_time.setOnClickListener(v -> chooseTime());
        rg_type.setOnCheckedChangeListener((group, checkedId) ->
                et_address.setVisibility(checkedId == R.id.rb_video ? View.GONE : View.VISIBLE));
        bt_send.setText(isModify ? "修改面试" : "发送邀请");
        bt_send.setOnClickListener(this::send);
    }

    private void initValues() {
        if (isModify) {
            tv_user.setText(interview.getUserName());
            // The loop does not stop at a match, so if several positions share the id the last one
            // is selected. The title and address still come from the interview's own position.
            for (PositionShortInfo info : openPositions) {
                if (info.getId() == interview.getPositionId()) {
                    selectedPosition = info;
                }
            }
            if (interview.position != null) {
                tv_position.setText(interview.position.positionName);
                et_address.setText(interview.position.addr);
            }
            if (!TextUtils.isEmpty(interview.interviewAt)) {
                try {
                    interviewTime = Calendar.getInstance();
                    // interviewAt is parsed with the same format that chooseTime writes. A parse
                    // failure leaves interviewTime null, so send will ask for a new time.
                    interviewTime.setTime(new SimpleDateFormat(Interview.TIME_FORMAT, Locale.CHINA).parse(interview.interviewAt));
                    tv_time.setText(interview.interviewAt);
                } catch (Exception e) {
                    interviewTime = null;
                }
            }
            // interviewType 1 means video, matching what send writes; every other value is shown
            // as onsite.
            rg_type.check(interview.interviewType == 1 ? R.id.rb_video : R.id.rb_onsite);
            et_remark.setText(interview.remark);
        } else if (conversation != null) {
            tv_user.setText(conversation.getName());
            for (PositionShortInfo info : openPositions) {
                if (info.getId() == conversation.getPositionId()) {
                    selectPosition(info);
                }
            }
            // If the conversation's position is no longer open, the first open position is used.
            // With no open positions nothing is selected, and send will ask for one.
            if (selectedPosition == null && !openPositions.isEmpty()) {
                selectPosition(openPositions.get(0));
            }
            rg_type.check(R.id.rb_onsite);
        }
    }

    private void selectPosition(PositionShortInfo info) {
        selectedPosition = info;
        tv_position.setText(info.getPositionName());
        // Picking a position also overwrites the address with the position's city, area and
        // company address, discarding any address typed earlier.
        et_address.setText(CommonUtil.getDetailAddress(info.getCity(), info.getArea(), info.getCompanyAddr()));
    }

    private void choosePosition() {
        if (!Utility.isValidClick()) return;
        if (openPositions.isEmpty()) {
            Utility.showToastMsgCenter("您没有开放职位，无法约面", this);
            return;
        }
        // Dialog items keep the list order, so which indexes straight into openPositions.
        String[] names = new String[openPositions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = openPositions.get(i).getPositionName();
        }
        new AlertDialog.Builder(this).setTitle("面试职位")
                .setItems(names, (dialog, which) -> selectPosition(openPositions.get(which)))
                .show();
    }

    private void chooseTime() {
        if (!Utility.isValidClick()) return;
        // Both pickers start from the current choice, or from now when no time has been chosen.
        Calendar init = interviewTime == null ? Calendar.getInstance() : interviewTime;
        DatePickerDialog datePicker = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            TimePickerDialog timePicker = new TimePickerDialog(this, (v, hourOfDay, minute) -> {
                Calendar c = Calendar.getInstance();
                // Seconds are zeroed so the stored time matches the minute shown in the text.
                c.set(year, month, dayOfMonth, hourOfDay, minute, 0);
                interviewTime = c;
                tv_time.setText(new SimpleDateFormat(Interview.TIME_FORMAT, Locale.CHINA).format(c.getTime()));
            }, init.get(Calendar.HOUR_OF_DAY), init.get(Calendar.MINUTE), true);
            timePicker.show();
        }, init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH));
        // Only dates before today are blocked here. An hour that has already passed today can
        // still be picked, and send rejects it later.
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePicker.show();
    }

    public void send(View view) {
        if (selectedPosition == null && !isModify) {
            Utility.showToastMsg("请选择面试职位", this);
            return;
        }
        if (interviewTime == null) {
            Utility.showToastMsg("请选择面试时间", this);
            return;
        }
        // The time is checked strictly against now when sending: at 10:00, a time of 09:30 or
        // exactly 10:00 today is refused.
        if (interviewTime.getTimeInMillis() <= System.currentTimeMillis()) {
            Utility.showToastMsg("面试时间需晚于当前时间", this);
            return;
        }
        boolean video = rg_type.getCheckedRadioButtonId() == R.id.rb_video;
        // Video interviews need no address, and the radio listener hides the address field for
        // them.
        if (!video && TextUtils.isEmpty(et_address.getText().toString().trim())) {
            Utility.showToastMsg("请填写面试地址", this);
            return;
        }
        if (Utility.getCount(et_remark) > REMARK_MAX) {
            Utility.showToastMsg("备注不能超过" + REMARK_MAX + "字", this);
            return;
        }
        if (!Utility.isValidClickWithNetWorkCheck(this))
            return;

        // In modify mode the passed Interview object itself is changed, so the user fields and
        // createdAt it already holds are kept.
        Interview target = isModify ? interview : new Interview();
        Recruiter recruiter = RecruiterData.INSTANCE.getRecruiter(this);
        RecruiterInfo recruiterInfo = recruiter.getRecruiterInfo();
        Company company = RecruiterData.INSTANCE.getRecruiterCompany(this);
        if (!isModify) {
            target.userUuid = conversation.getOppositeUuid();
            target.userName = conversation.getName();
            target.userHeadImg = conversation.getHeadImg();
            target.userPhone = conversation.getMobile();
            target.createdAt = System.currentTimeMillis();
        }
        // A new position snapshot is built only when a position is selected. In modify mode with
        // no match in openPositions, the existing position and positionId stay.
        if (selectedPosition != null) {
            target.positionId = selectedPosition.getId();
            Interview.InterviewPosition position = new Interview.InterviewPosition();
            position.positionName = selectedPosition.getPositionName();
            position.salaryDown = selectedPosition.getSalaryDown();
            position.salaryUp = selectedPosition.getSalaryUp();
            position.salaryMonth = selectedPosition.getSalaryMonth();
            position.latitude = selectedPosition.getLatitude();
            position.longitude = selectedPosition.getLongitude();
            target.position = position;
        }
        if (target.position != null) {
            // The address is stored on the position and cleared for video interviews; without any
            // position it is not stored at all.
            target.position.addr = video ? "" : et_address.getText().toString().trim();
        }
        target.recruiterUuid = recruiterInfo.getUuid();
        target.recruiterName = recruiterInfo.getName();
        target.recruiterDuty = recruiterInfo.getDuty();
        target.recruiterHeadImg = recruiterInfo.getHeadImg();
        target.recruiterPhone = recruiterInfo.getMobile();
        if (company != null) {
            target.shortName = company.getBasicInfo().getShortName();
            target.logo = company.getBasicInfo().getLogo();
        }
        // The time is sent as the displayed text, which is already in Interview.TIME_FORMAT.
        target.interviewAt = tv_time.getText().toString();
        target.interviewType = video ? 1 : 0;
        target.interviewTypeValue = video ? "视频面试" : "现场面试";
        target.remark = et_remark.getText().toString().trim();
        // Both new and modified invitations are set back to waiting for acceptance.
        target.status = InterviewStatus.WAIT_ACCEPT.getCode();

        NormalProgressDialog.showLoading(this, isModify ? "正在修改面试..." : "正在发送面试邀请...", true);
        // The recipient id is the user's uuid with a u prefix.
        EMMessage msg = EMMessage.createTxtSendMessage(isModify ? "修改了面试邀请" : "向您发起了面试邀请", "u" + target.userUuid);
        msg.setAttribute("chat_interview", JsonUtil.toJson(target));
        msg.setAttribute("chat_system", 400);
        if (isModify) {
            msg.setAttribute(MsgConstants.IS_MODIFY_INTERVIEW, 1);
        }
        // The result arrives later through handler, and the loading dialog stays open until then.
        ChatUtils.sendInterviewMsgAndWaitReceipt(msg, this, handler);
    }

    /**
     * 重新获取招聘官的面试列表，更新本地缓存后再关闭页面，返回的聊天页读到新的面试
     */
    private void refreshInterviews() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<Interview>> responseBody = RecruiterApiImpl.getInstance().getInterviews(
                    IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this));
            // The dialog is closed whatever the fetch returned.
            NormalProgressDialog.stopLoading();
            if (responseBody != null && responseBody.getCode() == 200) {
                // Only a 200 response updates InterviewData; on failure the old list stays.
                InterviewData.getRecruiterInterface().setInterviews(responseBody.getData(), 2, false, this);
            }
            // The toast and finish are posted to the main thread because this code runs on the
            // pool thread. The page closes even if the refresh failed.
            handler.post(() -> {
                Utility.showToastMsg(isModify ? "面试已修改" : "面试邀请已发送", InterviewInvitationActivity.this);
                finish();
            });
        });
    }
}
