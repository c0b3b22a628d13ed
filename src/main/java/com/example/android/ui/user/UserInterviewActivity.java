/*
 * Shows one interview invitation to a job seeker and lets them accept, reject, cancel, send
 * feedback, ask for the result, start a video interview, call or chat with the recruiter. The
 * Interview object comes in through the launching Intent, is rendered by initView() and its
 * refresh helpers, and is replaced whenever refresh() fetches a newer copy on a network thread.
 * Each user action first changes the interview in place, records its kind in action and sends a
 * chat message carrying the serialized interview. The result arrives at handler, which commits or
 * rolls back using action. onResume()/onStop() register and clear a listener that reloads the
 * screen when the other side changes the same interview.
 */
package com.example.android.ui.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.example.android.listener.XmppIncomingListener;
import com.example.android.ui.AddressPathActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.android.view.EpinInfoWindowAdapter;
import com.example.chat.ECChatActivity;
import com.example.jobAndroid.R;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MsgUtils;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.api.InterviewApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.GreetingItemHolder;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.ClosedCard;
import com.hyphenate.common.model.GreetingItem;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewRoomResponse;
import com.hyphenate.common.model.interview.InterviewStatus;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.DateUtil;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.atomic.AtomicInteger;

import org.jitsi.meet.sdk.VideoTestActivity;

import s.a.a_2;

public class UserInterviewActivity extends EpinBaseActivity {
    /**
     * Action codes stored in action before a send, so handler knows which change a success or
     * failure belongs to; 0 means none yet.
     */
    public static final int FEEDBACK = 1;
    public static final int QUERY = 2;
    public static final int CANCEL = 3;
    public static final int REJECT = 4;
    public static final int ACCEPT = 5;

    public TextureMapView mMapView = null;
    public AMap aMap = null;
    public TextView tv_company, tv_position, tv_boss, tv_addr, tv_time, tv_reason,tv_remark;
    public TextView tv_feedback, tv_result;
    public TextView tv_result_send, tv_result_query,tv_feedback_send;
    public Button bt_cancel, bt_reject, bt_accept, bt_start;
    public RoundedImageView iv_company_logo;
    public LinearLayout ll_remark,ll_reason, ll_result, ll_result_content;//面试结果模块显示(结果,表达再次沟通的请求消息)
    public LinearLayout ll_feedback_content, ll_feedback, ll_note;//用户反馈(显示内容or文本框,发送)
    public TextView tv_type;
    public View cancelView;
    public CircleImageView boss_head;
    public AlertDialog cancelDialog;
    /*feedback_popup_window*/
    public PopupWindow feedbackPopupWindow;
    public View feedbackPopupView;
    /*聊天*/
    public ChatCard chatCard;
    public Conversation conversation;
    public TextView tv_status;


    /**
     * handler receives results of interview messages (what 0 = delivered, -1 = failed) and
     * newCardHandler receives the result of the first chat-card message; both run on the main
     * looper, so they may touch views directly.
     */
    public Handler handler, newCardHandler;

    /**
     * Volatile because refresh() replaces it from a pool thread while the UI thread reads it.
     */
    public volatile Interview interview;

    /**
     * Written on the UI thread just before each send and read when the receipt reaches handler; it
     * keeps the last value, so a later result is interpreted against the most recent action.
     */
    public AtomicInteger action = new AtomicInteger(0);


    /**
     * Binds every view, then fills them from the Intent's "interview" extra and builds the map and
     * feedback popup. It must run before any other method here, since they all read interview and
     * these fields.
     */
    private void initData(Bundle savedInstanceState) {
        tv_status = findViewById(R.id.tv_status);
        tv_company = findViewById(R.id.tv_company);
        tv_boss = findViewById(R.id.tv_boss);
        tv_position = findViewById(R.id.tv_position);
        tv_addr = findViewById(R.id.tv_addr);
        tv_time = findViewById(R.id.tv_time);
        tv_remark = findViewById(R.id.tv_remark);
        tv_reason = findViewById(R.id.tv_reason);
        tv_result = findViewById(R.id.tv_result);
        tv_result_send = findViewById(R.id.tv_result_send);
        tv_result_query = findViewById(R.id.tv_result_query);
        tv_feedback = findViewById(R.id.tv_feedback);
        tv_feedback_send = findViewById(R.id.tv_feedback_send);
        tv_type = findViewById(R.id.tv_type);

        bt_accept = findViewById(R.id.bt_accept);
        bt_cancel = findViewById(R.id.bt_cancel);
        bt_reject = findViewById(R.id.bt_reject);
        bt_start = findViewById(R.id.bt_start);

        boss_head = findViewById(R.id.boss_head);
        iv_company_logo = findViewById(R.id.iv_company_logo);

        ll_reason = findViewById(R.id.ll_reason);
        ll_remark = findViewById(R.id.ll_remark);
        ll_note = findViewById(R.id.ll_note);
        ll_result = findViewById(R.id.ll_result);
        ll_result_content = findViewById(R.id.ll_result_content);
        ll_feedback_content = findViewById(R.id.ll_feedback_content);
        ll_feedback = findViewById(R.id.ll_feedback);

        if (getIntent() != null) {
            interview = (Interview) getIntent().getSerializableExtra("interview");
            if (interview != null) {
                // originalStatus always mirrors the last confirmed status; handler resets it after
                // every successful send or server correction.
                interview.setOriginalStatus(interview.getStatus());//在更新前记录下原始状态,用来与结果对比获得最终显示效果
                // Recruiters are addressed in chat as "r" followed by their uuid; every message
                // and conversation lookup in this class uses that id.
                conversation = ConversationHolder.getConversationById("r" + interview.getRecruiterUuid());
                Log.i("userInterview", "面试记录:" + interview.toString());
                tv_company.setText(interview.getShortName() + "的面试邀请");
                tv_boss.setText(interview.getRecruiterName() + " • " + interview.getRecruiterDuty());
                tv_addr.setText(interview.getPosition().getAddr());
                tv_position.setText(interview.getPosition().getPositionName() + ", " +
                        CommonUtil.getSalaryAndMonth(interview.getPosition().getSalaryDown(),
                                interview.getPosition().getSalaryUp(), interview.getPosition().getSalaryMonth()));
                tv_time.setText(interview.getInterviewAt());
                System.out.println("公司logo:"+interview.getLogo());
                ImageLoaderUtils.loadLogo(interview.getLogo(), iv_company_logo);
                ImageLoaderUtils.loadHeadBoss(interview.getRecruiterHeadImg(), boss_head);
                initView();
                if (!TextUtils.isEmpty(interview.getRemark())) {
                    tv_remark.setText(interview.getRemark());
                    ll_remark.setVisibility(View.VISIBLE);
                }
            }

            // 初始化地图
            if (null == aMap) {
                // The map is built only for statuses where the interview is still ahead (waiting
                // for acceptance, waiting for interview, upcoming); every other status hides the
                // map container instead.
                InterviewStatus status = InterviewStatus.fromCode(interview.getStatus());
                if (status == InterviewStatus.WAIT_INTERVIEW ||
                        status == InterviewStatus.WAIT_ACCEPT ||
                        status == InterviewStatus.UPCOMING) {//只有在这两种以及即将面试状态下才显示地图
                    mMapView = (TextureMapView) findViewById(R.id.map);
                    aMap = mMapView.getMap();
                    mMapView.onCreate(savedInstanceState);

                    // Latitude and longitude are parsed with Double.valueOf, so a value that is
                    // not a number throws NumberFormatException here.
                    LatLng place = new LatLng(Double.valueOf(interview.getPosition().getLatitude()),
                            Double.valueOf(interview.getPosition().getLongitude()));
                    aMap.getUiSettings().setLogoBottomMargin(-50);
                    // Gestures are off so the map stays fixed on the marker at zoom level 14; a
                    // tap anywhere goes to jumpToAddress, which opens the route screen.
                    aMap.getUiSettings().setAllGesturesEnabled(false);//将手势隐藏,只保留点击功能
                    aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏放大/缩小按钮
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 14));
                    aMap.setInfoWindowAdapter(new EpinInfoWindowAdapter(this));//设置自定义窗口
                    Marker marker = this.aMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.
                                    fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                                            R.mipmap.locate))).position(place));

                    marker.setDraggable(false);
                    marker.setVisible(true);
                /*地图点击事件*/
                    aMap.setOnMapClickListener(latLng -> jumpToAddress(null));
                } else {
                    findViewById(R.id.ll_map).setVisibility(View.GONE);
                }
            }

            initFeedbackPopupWindow();
        }
    }

    /**
     * Builds the bottom feedback sheet once; showFeedbackPopupWindow() only shows it. Its height
     * is three eighths of the display height, e.g. 1920 px gives 3 * 1920 / 8 = 720 px.
     */
    private void initFeedbackPopupWindow() {
        /*popup window*/
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        feedbackPopupView = getLayoutInflater().inflate(R.layout.pop_interview_feedback, null);
        feedbackPopupWindow = new PopupWindow(feedbackPopupView, ViewGroup.LayoutParams.MATCH_PARENT, 3 * screenHeight / 8);
        feedbackPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        feedbackPopupWindow.setOutsideTouchable(false);
        feedbackPopupWindow.setFocusable(true);
        feedbackPopupWindow.setAnimationStyle(R.style.bottomSheet_animation);
        feedbackPopupWindow.setBackgroundDrawable(getDrawable(R.drawable.bottom_pop_shape));
        // Undoes the 0.6 dimming applied in showFeedbackPopupWindow(), whichever way the popup is
        // closed.
        feedbackPopupWindow.setOnDismissListener(() -> {
            Utility.changeBackgroundAlpha(this, 1f);
        });

        Button button = feedbackPopupView.findViewById(R.id.bt_send);
        EditText et_feedback = feedbackPopupView.findViewById(R.id.et_feedback);
        TextView tv_count = feedbackPopupView.findViewById(R.id.tv_count);
        et_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // The counter turns green only for 1 to 50 counted characters; 0 or anything above
                // 50 shows red, matching the send checks below.
                int current = Utility.getCount(et_feedback);
                tv_count.setText(current + "");
                tv_count.setTextColor(current <= 50 && current != 0
                        ? getResources().getColor(R.color.colorGreen)
                        : Color.RED);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        button.setOnClickListener((view) -> {
            // The empty check uses the trimmed text, so input of only spaces is refused; the
            // length limit uses Utility.getCount on the raw field.
            String feedback = et_feedback.getText().toString().trim();
            if (feedback.isEmpty()) {
                Utility.showToastMsg("面试反馈不能为空", this);
                return;
            }
            if (Utility.getCount(et_feedback) > 50) {
                Utility.showToastMsg("面试反馈不能多于50个字", this);
                return;
            }

            if (!Utility.isValidClickWithNetWorkAndChatCheck(this)) {
                return;
            }

            // Status and feedback are set before sending, because the message carries the whole
            // interview as JSON; on failure handler clears the feedback again, and on success it
            // re-reads the text from the field. Only a given result makes the interview completed.
            if (!TextUtils.isEmpty(interview.getRecruiterFeedback())) {
                interview.setStatus(InterviewStatus.COMPLETED.getCode());
            }
            interview.setUserFeedback(feedback);

            EMMessage message = EMMessage.createTxtSendMessage("发送了面试反馈", "r" + interview.getRecruiterUuid());
            message.setAttribute("chat_interview", JsonUtil.toJson(interview));
            message.setAttribute("chat_system", 405);

            action.set(FEEDBACK);
            NormalProgressDialog.showLoading(this, "正在发送...");
            // The receipt is posted to handler, which stops the loading dialog and branches on
            // action, here FEEDBACK.
            ChatUtils.sendInterviewMsgAndWaitReceipt(message, this, handler);
        });
    }

    /**
     * Renders everything that depends on status: the status line, cancel reason, bottom buttons,
     * result and feedback sections, interview type and the video start button. It runs on start,
     * after each successful send and after every refresh().
     */
    private void initView() {
        InterviewStatus status = InterviewStatus.fromCode(interview.getStatus());

        // For upcoming or waiting interviews the status line shows the interview time followed by
        // the word for interview; every other status shows its own display value.
        tv_status.setText(status == InterviewStatus.WAIT_INTERVIEW || status == InterviewStatus.UPCOMING
                ? interview.getInterviewAt() + "面试"
                : InterviewStatus.fromCode(interview.getStatus()).getValue());
        /*取消理由*/
        if (status == InterviewStatus.CANCELED) {
            ll_reason.setVisibility(View.VISIBLE);
            tv_reason.setText("取消原因: " + interview.getCancelReason());
        }
        refreshButtonsAndNotes();//刷新底部按钮
        refreshResult();//刷新面试结果
        refreshFeedback();
        refreshInterviewType();//根据当前是否是视频面试模式刷新布局

        // Type 1 is the video interview (refreshInterviewType shows the video icon for it). The
        // start button is shown for upcoming and waiting interviews regardless of time, but for
        // finished ones awaiting or queried result only while the time window is still open; its
        // background shows whether entry is allowed now.
        if (interview.getInterviewType() == 1) {
            boolean valid = isValidInterviewTime();
            bt_start.setBackground(getDrawable(valid ? R.drawable.bt_green_enabled_selector : R.drawable.bt_green_disabled));
            if (status == InterviewStatus.UPCOMING ||
                    status == InterviewStatus.WAIT_INTERVIEW
                    || ((status == InterviewStatus.COMPLETED_WAIT_RESULT || status == InterviewStatus.COMPLETED_QUERY_RESULT)
                    && valid))
                bt_start.setVisibility(View.VISIBLE);
            else {
                bt_start.setVisibility(View.GONE);
            }
        } else {
            bt_start.setVisibility(View.GONE);
        }
    }

    /**
     * Difference in ms between now and the interview start; entry is allowed from 16 minutes
     * before to 121 minutes after. For a 14:00 interview, 13:50 gives -600000, within -960000, so
     * valid; 16:05 gives 7500000, above 7260000, so invalid.
     */
    private boolean isValidInterviewTime() {
        long current = System.currentTimeMillis() - interview.getCalenderDate().getTimeInMillis();
        boolean valid = current >= -16 * 60 * 1000 && current <= 121 * 60 * 1000;//只允许面试开始前16分钟到开始后121分钟内进入面试房间
        return valid;
    }

    /**
     * Opens the chat screen with the recruiter, passing role 1; only called once a conversation
     * exists or has just been created.
     */
    private void jumpToChat() {
        Intent chatIntent = new Intent(this, ECChatActivity.class);
        chatIntent.putExtra("userId", "r" + interview.getRecruiterUuid());
        chatIntent.putExtra("name", interview.getRecruiterName());
        chatIntent.putExtra("role", 1);
        startActivity(chatIntent);
    }

    /**
     * Reloads the interview from the server on the network pool. A failed authentication check
     * stops here; on code 200 the fresh object replaces interview and the shared interview cache
     * entry, and the screen is rebuilt on the UI thread. Other codes leave the current data as is.
     */
    private void refresh() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<Interview> response = InterviewApiImpl.getInstance().getInterview(interview.getId(), IdentityCache.INSTANCE.getToken(this));
            if (!Utility.authenticationValid(this, response.getCode())) {
                return;
            }
            if (response.getCode() == 200) {
                interview = response.getData();
                InterviewData.getUserInterface().getInterviews().put(interview.getId(), interview);
                runOnUiThread(() -> initView());
            }
        });
    }

    /**
     * Waiting for acceptance shows the note with reject and accept; waiting or upcoming shows only
     * cancel; every other status hides all three buttons and also the map.
     */
    private void refreshButtonsAndNotes() {
        InterviewStatus status = InterviewStatus.fromCode(interview.getStatus());
        if (status == InterviewStatus.WAIT_ACCEPT) {
            ll_note.setVisibility(View.VISIBLE);
            bt_reject.setVisibility(View.VISIBLE);
            bt_accept.setVisibility(View.VISIBLE);
            bt_cancel.setVisibility(View.GONE);
        } else if (status == InterviewStatus.WAIT_INTERVIEW || status==InterviewStatus.UPCOMING) {
            ll_note.setVisibility(View.GONE);
            bt_reject.setVisibility(View.GONE);
            bt_accept.setVisibility(View.GONE);
            bt_cancel.setVisibility(View.VISIBLE);
        } else {
            bt_reject.setVisibility(View.GONE);
            bt_accept.setVisibility(View.GONE);
            bt_cancel.setVisibility(View.GONE);
            ll_note.setVisibility(View.GONE);
            findViewById(R.id.ll_map).setVisibility(View.GONE);
        }
    }

    /**
     * Feedback section is only for statuses whose isTimeUp() is true; it offers the send link
     * until the user's feedback is non-empty, then shows the saved text instead.
     */
    private void refreshFeedback() {
        InterviewStatus status = InterviewStatus.fromCode(interview.getStatus());

        if (status.isTimeUp()) {
            ll_feedback.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(interview.getUserFeedback())) {//当用户尚未发送反馈
                ll_feedback_content.setVisibility(View.GONE);
                tv_feedback_send.setVisibility(View.VISIBLE);
            } else {
                ll_feedback_content.setVisibility(View.VISIBLE);
                tv_feedback_send.setVisibility(View.GONE);
                tv_feedback.setText(interview.getUserFeedback());
                tv_feedback.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorLightBlack));
            }
        } else {
            ll_feedback.setVisibility(View.GONE);
        }
    }

    /**
     * Video interviews hide address and map and put the video icon on the right of the type label.
     * Other types show the address row only for statuses still ahead and remove the icon; this
     * method never hides the address row for them.
     */
    private void refreshInterviewType() {
        tv_type.setText(interview.getInterviewTypeValue());
        if (interview.getInterviewType() == 1) {
            findViewById(R.id.ll_address).setVisibility(View.GONE);
            findViewById(R.id.ll_map).setVisibility(View.GONE);
            Drawable drawable = getDrawable(R.mipmap.vedio);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first or the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_type.setCompoundDrawables(null, null, drawable, null);
        } else {
            InterviewStatus status = InterviewStatus.fromCode(interview.getStatus());
            if (status == InterviewStatus.WAIT_INTERVIEW ||
                    status == InterviewStatus.WAIT_ACCEPT ||
                    status == InterviewStatus.UPCOMING) {
                findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
            }
            tv_type.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Result section, also only for isTimeUp() statuses: a recruiter reply is shown as text;
     * without one, a queried interview shows the 'asked' note and any other shows the ask link.
     */
    private void refreshResult() {
        InterviewStatus status = InterviewStatus.fromCode(interview.getStatus());
        if (status.isTimeUp()) {
            ll_result.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(interview.getRecruiterFeedback())) {//当无hr反馈时
                if (status == InterviewStatus.COMPLETED_QUERY_RESULT) {//如果已经询问过hr
                    ll_result_content.setVisibility(View.VISIBLE);
                    tv_result_query.setVisibility(View.VISIBLE);
                    tv_result_send.setVisibility(View.GONE);
                } else {
                    ll_result_content.setVisibility(View.GONE);
                    tv_result_send.setVisibility(View.VISIBLE);
                }
            } else {//当有hr反馈时
                ll_result_content.setVisibility(View.VISIBLE);
                tv_result_query.setVisibility(View.GONE);
                tv_result_send.setVisibility(View.GONE);
                tv_result.setText(interview.getRecruiterFeedback());
                tv_result.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorLightBlack));
            }
        } else {
            ll_result.setVisibility(View.GONE);
        }
    }

    /**
     * Plain alert with title and message and no listener; the rounded background is applied after
     * show().
     */
    private void showAlert(String title, String msg) {
        Dialog dialog = new EaseAlertDialog(this, title, msg, null, null, false);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_user_interview);
        a_2.a(this, getResources().getColor(R.color.colorGreen));

        initData(savedInstanceState);

        // Created after initData(), so any button click that sends a message finds this handler
        // set.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                NormalProgressDialog.stopLoading();
                Interview data;
                switch (msg.what) {
                    case -1:
                        // Failure: undo the text the pending action had set (cancel reason or
                        // feedback); status changes made before sending are left for refresh() to
                        // overwrite.
                        switch (action.get()) {
                            case CANCEL:
                                interview.setCancelReason("");
                                break;
                            case FEEDBACK:
                                interview.setUserFeedback("");
                                break;
                            default:
                                break;
                        }
                        int status = msg.getData().getInt("interview_status", 0);
                        String error = msg.getData().getString("error", "");
                        // A positive interview_status in the failure data that differs from the
                        // local one is taken as the server's current status and applied at once,
                        // including originalStatus; 0 means the server sent none.
                        if (interview != null && status > 0 && status != interview.getStatus()) {//判断服务器返回的状态
                            interview.setStatus(status);
                            interview.setOriginalStatus(status);
                            tv_status.setText(InterviewStatus.fromCode(interview.getStatus()).getValue());
                        }
                        // With no error text, the stock message saying the interview was updated
                        // from the server is shown; the screen is then reloaded from the server.
                        error = error.isEmpty() ? getResources().getString(R.string.interview_update_from_server) : error;
                        final String e = error;
                        runOnUiThread(() -> {
                            refresh();
                            Utility.showToastMsg(e, UserInterviewActivity.this);
                        });
                        break;
                    case 0:
                        // Success: prefer the copy kept in the shared interview cache for this id,
                        // then write the target status of the pending action onto it so the cache
                        // and screen agree.
                        data = (Interview) InterviewData.getUserInterface().getInterviews().get(interview.getId());
                        if(data!=null){
                            interview = data;
                        }
                        switch (action.get()) {
                            case REJECT:
                                interview.setStatus(InterviewStatus.REJECTED.getCode());
                                initView();
                                break;
                            case ACCEPT:
                                interview.setStatus(InterviewStatus.WAIT_INTERVIEW.getCode());
                                showAlert("面试已接受", "请准时参加面试， 祝你面试成功");
                                initView();
                                break;
                            case CANCEL:
                                interview.setStatus(InterviewStatus.CANCELED.getCode());
                                initView();
                                break;
                            case FEEDBACK://发送了反馈
                                // The feedback text is read back from the popup's field, since the
                                // optimistic value may have been cleared by an earlier failure. If
                                // the recruiter has already given a result the status line
                                // switches to completed; only the feedback section is redrawn
                                // before closing the popup.
                                EditText et_feedback= feedbackPopupView.findViewById(R.id.et_feedback);
                                String newFeedback = et_feedback.getText().toString();
                                interview.setUserFeedback(newFeedback);
                                interview.setUserFeedback(newFeedback);
                                if(!TextUtils.isEmpty(interview.getRecruiterFeedback())){
                                    interview.setStatus(InterviewStatus.COMPLETED.getCode());
                                    tv_status.setText(InterviewStatus.COMPLETED.getValue());
                                }
                                refreshFeedback();//刷新反馈
                                feedbackPopupWindow.dismiss();//隐藏弹窗
                                break;
                            case QUERY:
                                interview.setStatus(InterviewStatus.COMPLETED_QUERY_RESULT.getCode());
                                Utility.showToastMsg("已发送面试结果询问请求",UserInterviewActivity.this);
                                initView();
                                break;
                            default:
                                break;
                        }
                        // After every success, whatever the action, originalStatus becomes the
                        // newly confirmed status.
                        interview.setOriginalStatus(interview.getStatus());
                        System.out.println("设置originalStatus为"+interview.getOriginalStatus());
                        break;
                    default:
                        break;
                }
            }
        };

        // Handles the reply to the first message sent with a chat card by jumpToChat(View); it
        // reads chatCard, so it must only receive messages after that field is set.
        newCardHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                NormalProgressDialog.stopLoading();
                String userId = "r" + chatCard.getRecruiter().getUuid();
                EMConversation conversation = SmackClient.getInstance().getEMChatManager().getConversation(userId, EMConversation.EMConversationType.Chat);
                switch (msg.what) {
                    case 0:
                        // On success the local conversation is built from the card with the time
                        // and id the reply carries (time defaults to 0 if absent), then a greeting
                        // may be sent and the chat opens.
                        long expectNewConvTime = msg.getData().getLong("expect_new_conv_time", 0);
                        String conversationId = msg.getData().getString("conv_id");
                        MsgUtils.generateConvByCard(chatCard, 1, expectNewConvTime, conversationId);

                        String message = "";
                        if (UserData.INSTANCE.getUser(UserInterviewActivity.this) != null) {
                            UserInfo userInfo = UserData.INSTANCE.getUser(UserInterviewActivity.this).getUserInfo();
                            // A greeting is sent only when the user has greetings on. Id 999 uses
                            // the user's own text; any other id looks up a stored template by id,
                            // and a missing template leaves the message empty so nothing is sent.
                            if (userInfo.getGreetingStatus() == 1) {
                                if (userInfo.getGreetingId() == 999) {
                                    message = userInfo.getGreetingContent();
                                } else {
                                    GreetingItem item = (GreetingItem) GreetingItemHolder.USER_INSTANCE.getMap(UserInterviewActivity.this)
                                            .get(userInfo.getGreetingId());
                                    if (item != null) {
                                        message = item.getContent();
                                        if (message != null) {
                                            // A template with text inside 「」 has that inner text
                                            // replaced by this interview's position name, and the
                                            // sample-position marker is removed. With template
                                            // "…「X」…" and position "Engineer", the result is
                                            // "…「Engineer」…"; String.replace swaps every
                                            // occurrence of X, not just the bracketed one.
                                            int start = message.indexOf("「");
                                            int end = message.indexOf("」");
                                            if (start >= 0 && end >= 0) {
                                                String content = message.substring(start + 1, end);
                                                message = message.replace(content, interview.getPosition().getPositionName());
                                                message = message.replace("（示例职位）", "");
                                            }
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(message)) {
                                    EMMessage emMessage = EMMessage.createTxtSendMessage(message, userId);
                                    SmackClient.getInstance().smackChatManager().sendMessage(emMessage, conversation, UserInterviewActivity.this, null);
                                }
                            }
                        }
                        jumpToChat();
                        break;
                    case -1:
                        String error = msg.getData().getString("error", "");
                        if (error.isEmpty()) {
                            error = "创建聊天失败";
                        }
                        Utility.showToastMsg(error, UserInterviewActivity.this);
                        // On failure the conversation fetched above is emptied, if one exists, and
                        // no chat screen is opened.
                        if (conversation != null) {
                            conversation.clear();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Reloads the interview each time the screen returns and listens for interview messages while
     * visible; the base class flag isResuming makes both onCreate and onResume skip their work.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

        if (isResuming.get()) {
            return;
        }
        refresh();
        XmppIncomingListener.getInstance(this).setInterviewListener((msg) -> {
            String interviewString = msg.getStringAttribute("chat_interview", "");
            if (!interviewString.isEmpty()) {
                Interview msgInterview = JsonUtil.getEntity(interviewString, Interview.class);
                // Only a message carrying the same interview id reacts: it warns that the other
                // side changed the status, reloads, and closes the feedback popup and cancel
                // dialog so no stale edit can be sent.
                if (msgInterview != null && interview != null && msgInterview.getId() == interview.getId()) {
                    Utility.showToastMsg("面试状态已被对方更改", this);
                    refresh();
                    if (feedbackPopupWindow != null) {
                        feedbackPopupWindow.dismiss();
                    }
                    if (cancelDialog != null) {
                        cancelDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Cleared before the activity stops so incoming interview messages no longer reach this
        // screen; onResume sets the listener again.
        XmppIncomingListener.getInstance(this).setInterviewListener(null);
        super.onStop();
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Opens an existing conversation directly. Otherwise it fetches a chat card for the position
     * and recruiter, refusing a null or closed card with a toast, and sends a "[新招呼]" message with
     * the card as JSON; newCardHandler then creates the conversation and opens the chat.
     */
    public void jumpToChat(View view) {
        String userId = "r" + interview.getRecruiterUuid();
        if (ConversationHolder.getUserInstance().getConversationDataMap().get("r" + interview.getRecruiterUuid()) == null) {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            NormalProgressDialog.showLoading(this, "正在创建聊天...", true, 1000L);
            /*从服务器获取聊天卡片*/
            chatCard = ChatUtils.userGetChatCard(interview.getPositionId(), interview.getRecruiterUuid(), this);
            if(chatCard==null){
                NormalProgressDialog.stopLoading();
                Utility.showToastMsg("创建聊天失败",this);
                return ;
            }else if(chatCard instanceof ClosedCard){
                NormalProgressDialog.stopLoading();
                Utility.showToastMsg("面试职位已关闭，无法继续沟通",this);
                return ;
            }
            EMConversation conversation =
                    SmackClient.getInstance().getEMChatManager().getConversation(userId, EMConversation.EMConversationType.Chat, true);
            EMMessage emMessage = EMMessage.createTxtSendMessage("[新招呼]", userId);
            emMessage.setAttribute("card", JsonUtil.toJson(chatCard));

            SmackClient.getInstance().smackChatManager().sendMessage(emMessage, conversation, this, null, newCardHandler);
        } else {
            jumpToChat();
        }
    }

    /**
     * Opens the position's detail screen by position id, after the click and network check.
     */
    public void jumpToPosition(View view) {
        if(!Utility.isValidClickWithNetWorkCheck(this)){
            return;
        }

        Intent intent = new Intent(this, JobDetailActivity.class);
        intent.putExtra("id", interview.getPositionId());
        startActivity(intent);
    }

    /**
     * Passes address and coordinates as stored on the position; reached from the map tap with a
     * null view.
     */
    public void jumpToAddress(View view) {
        if(!Utility.isValidClickWithNetWorkCheck(this)){
            return;
        }

        Intent intent = new Intent(this, AddressPathActivity.class);
        intent.putExtra("address", interview.getPosition().getAddr());
        intent.putExtra("latitude", interview.getPosition().getLatitude());
        intent.putExtra("longitude", interview.getPosition().getLongitude());
        startActivity(intent);
    }

    public void jumpToPhone(View view) {
        if (!Utility.isValidClick()) {
            return;
        }

        String phone = interview.getRecruiterPhone();
        if (TextUtils.isEmpty(phone)) {
            Utility.showToastMsg("尚未获得对方电话号码", this);
        } else {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));//跳转拨号界面
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Shows the prebuilt feedback sheet at the bottom of the root view and dims the rest of the
     * window; the popup's dismiss listener restores full opacity.
     */
    public void showFeedbackPopupWindow(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        feedbackPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
        Utility.changeBackgroundAlpha(this, 0.6f);
    }

    public void acceptInterview(View view) {
        if (!Utility.isValidClickWithNetWorkAndChatCheck(this)) {
            return;
        }

        // Status is changed before serializing so the recruiter receives the accepted state; the
        // success branch sets the same status again on the cached copy.
        interview.setStatus(InterviewStatus.WAIT_INTERVIEW.getCode());
        interview.setVisibleUserPhone(1);//设置公开

        EMMessage message = EMMessage.createTxtSendMessage("接受了面试邀请", "r" + interview.getRecruiterUuid());
        message.setAttribute("chat_interview", JsonUtil.toJson(interview));
        message.setAttribute("chat_system", 401);

        action.set(ACCEPT);
        NormalProgressDialog.showLoading(this, "正在发送...");
        ChatUtils.sendInterviewMsgAndWaitReceipt(message, this, handler);
    }

    public void rejectInterview(View view) {
        if (!Utility.isValidClickWithNetWorkAndChatCheck(this)) {
            return;
        }

        // Same optimistic pattern as accepting: set status, send the interview as JSON, wait for
        // handler with action REJECT.
        interview.setStatus(InterviewStatus.REJECTED.getCode());

        EMMessage message = EMMessage.createTxtSendMessage("拒绝了面试邀请", "r" + interview.getRecruiterUuid());
        message.setAttribute("chat_interview", JsonUtil.toJson(interview));
        message.setAttribute("chat_system", 402);

        action.set(REJECT);
        NormalProgressDialog.showLoading(this, "正在发送...");
        ChatUtils.sendInterviewMsgAndWaitReceipt(message, this, handler);
    }

    public void cancelInterview(View view) {
        // Cancelling is refused when the minute gap to the interview date is below 180, e.g. 120
        // minutes left; a past date gives a negative gap and is refused too.
        if (DateUtil.getMinuteGapFromCurrent(interview.getDate()) < 3 * 60) {
            Utility.showToastMsg("面试前3小时内不能取消面试", this);
            return;
        }

        if(!Utility.isValidClickWithNetWorkAndChatCheck(this)){
            return;
        }

        // The dialog is inflated on every call and kept in cancelDialog so the interview listener
        // in onResume can close it.
        cancelView = View.inflate(this, R.layout.alert_interview_cancel, null);
        EditText et_reason = cancelView.findViewById(R.id.et_reason);
        TextView bt_cancel = cancelView.findViewById(R.id.tv_cancel);
        TextView bt_confirm = cancelView.findViewById(R.id.tv_confirm);
        TextView tv_count = cancelView.findViewById(R.id.tv_count);
        et_reason.requestFocus();
        cancelDialog = new AlertDialog.Builder(this).setView(cancelView).create();
        cancelDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//弹出键盘
        cancelDialog.show();

        bt_confirm.setOnClickListener((View v) -> {
            // The reason must be 5 to 20 characters by String.length(); out of range shows a toast
            // and keeps the dialog open. Status and reason are set only after that check passes.
            int len = et_reason.getText().toString().length();
            if (len < 5 || len > 20) {
                Utility.showToastMsg("取消面试原因字数需要在5-20字之间", this);
                return;
            }
            interview.setStatus(InterviewStatus.CANCELED.getCode());
            interview.setCancelReason(et_reason.getText().toString());

            EMMessage message = EMMessage.createTxtSendMessage("取消了面试邀请", "r" + interview.getRecruiterUuid());
            message.setAttribute("chat_interview", JsonUtil.toJson(interview));
            message.setAttribute("chat_system", 403);

            action.set(CANCEL);
            NormalProgressDialog.showLoading(this, "正在发送...");
            ChatUtils.sendInterviewMsgAndWaitReceipt(message, this, handler);
            cancelDialog.dismiss();
        });
        bt_cancel.setOnClickListener((View v) -> {
            cancelDialog.dismiss();
        });
        et_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // The counter uses Utility.getCount and turns red outside 5 to 20, mirroring the
                // confirm check.
                int len = Utility.getCount(et_reason);
                tv_count.setTextColor(len < 5 || len > 20
                        ? getResources().getColor(R.color.colorRed)
                        : getResources().getColor(R.color.colorGreen));
                tv_count.setText(String.valueOf(len));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Asks the recruiter for the result and marks the interview as queried. It refuses while the
     * negated minute gap to the interview date is below 1440: a gap of -600 gives 600 and is
     * refused, -1500 gives 1500 and proceeds.
     */
    public void onRequestResult(View view) {
        /*面试结束24小时后才可询问,询问时将状态标记为已询问*/
        if (-DateUtil.getMinuteGapFromCurrent(interview.getDate()) < 24 * 60) {
            Utility.showToastMsg("面试完成后24小时才能询问面试结果", this);
            return;
        }

        if(!Utility.isValidClickWithNetWorkAndChatCheck(this)){
            return;
        }

        // Set before serializing so the recruiter receives the queried state; handler repeats it
        // on success and redraws.
        interview.setStatus(InterviewStatus.COMPLETED_QUERY_RESULT.getCode());

        EMMessage message = EMMessage.createTxtSendMessage("询问了面试结果", "r" + interview.getRecruiterUuid());
        message.setAttribute("chat_interview", JsonUtil.toJson(interview));
        message.setAttribute("chat_system", 406);

        action.set(QUERY);
        NormalProgressDialog.showLoading(this, "正在发送...");
        ChatUtils.sendInterviewMsgAndWaitReceipt(message, this, handler);
    }


    /**
     * Checks the same time window as the start button, then fetches the video room on the network
     * pool.
     */
    public void onJumpToVideo(View view) {

        if (!isValidInterviewTime()) {
            Utility.showToastMsg("只可提前15分钟进入", this);
            return;
        }

        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }

        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            NormalProgressDialog.showLoading(this, "正在获取视频面试地址...");
            // Code 200 opens the video screen with room id, token and the user's name and avatar;
            // any other code shows the response error, and 201 also reloads the interview.
            ResponseBody response = InterviewApiImpl.getInstance().getInterviewRoom(interview.getId(), IdentityCache.INSTANCE.getToken(this));
            NormalProgressDialog.stopLoading();
            runOnUiThread(() -> {
                if (response != null && response.getCode() == 200) {
                    Intent intent = new Intent(this, VideoTestActivity.class);
                    intent.putExtra("number", ((InterviewRoomResponse) response.getData()).getRoomId());
                    intent.putExtra("jwt", ((InterviewRoomResponse) response.getData()).getToken());
                    intent.putExtra("name", UserData.INSTANCE.getUser(this).getUserInfo().getName());
                    intent.putExtra("avatar", UserData.INSTANCE.getUser(this).getUserInfo().getHeadImg());
                    startActivity(intent);
                } else {
                    Utility.showErrorMsgByResponse(response, this);
                    if (response != null && response.getCode() == 201) {
                        refresh();
                    }
                }
            });
        });
    }

}
