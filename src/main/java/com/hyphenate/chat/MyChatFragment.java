/*
 * Extends the base chat fragment into a two-role recruiting chat screen. Behaviour is keyed by an
 * integer role and an app-side conversation record (myConversation), both looked up in
 * ConversationHolder and read and changed by many methods. setUpView wires the top-bar actions for
 * exchanging phone numbers, WeChat ids and resumes; these send system-coded request messages
 * through sendMessageWithRequestRefresh, which records the pending exchange type on the
 * conversation. Messages sent through this class's sendMessage overloads end in the four-argument
 * override, which decides whether a card must go with them, while raw XMPP messages arrive in
 * newIncomingMessage and are routed to CMD handling or receiveMsgProcess. Position switching loads
 * open positions on a worker thread, hands them to the main-thread handler built in
 * setUpPositionPopView, and sends a card-change message whose completion reaches
 * modifyCardHanlder.
 */
package com.hyphenate.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.android.adapter.ChatResumeAdapter;
import com.example.android.adapter.PositionBasicInfoAdapter;
import com.example.android.ui.CustomerActivity;
import com.example.android.ui.boss.BossInterviewActivity;
import com.example.android.ui.boss.InterviewInvitationActivity;
import com.example.android.ui.boss.PositionDetailActivity;
import com.example.android.ui.boss.UserDetailActivity;
import com.example.android.ui.user.JobDetailActivity;
import com.example.android.ui.user.OnLineResumePreviewActivity;
import com.example.android.ui.user.UserInterviewActivity;
import com.example.android.utils.Utility;
import com.example.android.view.EditTextDrawableClick;
import com.example.chat.CustomChatRowProvider;
import com.example.chat.EaseChatRowRecallCard;
import com.example.jobAndroid.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMMessage.Status;
import com.hyphenate.chat.EMMessage.Type;
import com.hyphenate.common.api.ConversationApiImpl;
import com.hyphenate.common.api.InterviewApiImpl;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.UserBasicDisplay;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewStatus;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.model.position.PositionShortData;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.model.user.Resume;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.EMLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;

import f.z.c.e_2.a_2;
import org.jxmpp.jid.EntityBareJid;

/**
 * Serves as its own chat helper, registered in setUpView, and as a Smack incoming-message
 * listener, so it both customizes the base fragment's callbacks and receives raw XMPP chat
 * messages.
 */
public class MyChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper, IncomingChatMessageListener {
    /**
     * Read from the fragment arguments under "unreadCount" in setUpView, defaulting to 0 when the
     * key is absent.
     */
    public int unreadCount;

    /**
     * Filtered positions backing the position popup; null until setUpOpenPositions replaces it
     * with a fresh list, and onPositionChangeClick triggers a load whenever it is null or empty.
     */
    public List<PositionShortInfo> openPositions;   //开放岗位
    public ListView lv_resumes;       //简历
    public ListView lv_positions;     //岗位
    public PositionBasicInfoAdapter positionBasicInfoAdapter;
    public PopupWindow positionPopupWindow;
    public View positionPopView;
    public PopupWindow resumePopupWindow;
    public View resumePopView;

    /**
     * Main-looper handler created in setUpPositionPopView; setUpOpenPositions posts its results
     * here, so it must exist before any position load starts.
     */
    public Handler handler;


    /**
     * Pulls the server copy of the conversation on a network thread and merges changed fields into
     * myConversation, pushing title and subtitle changes to the UI thread. Nothing happens without
     * a token, on a non-200 code or on a null body; isUpdated only feeds the subtitle refresh and
     * the final log line.
     */
    private void syncConversation() {
        if (myConversation == null) {
            return;
        }
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            String token = IdentityCache.INSTANCE.getToken(activity);
            if (!TextUtils.isEmpty(token)) {
                //网络请求
                ResponseBody<Conversation> response = ConversationApiImpl.getInstance().getConversation(myConversation.getId(), token);
                if (response.getCode() == 200) {
                    Conversation conversation = response.getData();
                    if (conversation == null) {
                        return;
                    }
                    boolean isUpdated = false;
                    if (!myConversation.getName().equals(conversation.getName())) {
                        myConversation.setName(conversation.getName());
                        activity.runOnUiThread(() -> titleBar.setTitle(conversation.getName()));
                        isUpdated = true;
                    }

                    // Company, duty and recruiter status are merged only for role 1; for other
                    // roles the subtitle is never rebuilt by this sync.
                    if (role == 1) {
                        if (!myConversation.getCompanyName().equals(conversation.getCompanyName())) {
                            myConversation.setCompanyName(conversation.getCompanyName());
                            isUpdated = true;
                        }
                        if (!myConversation.getDuty().equals(conversation.getDuty())) {
                            myConversation.setDuty(conversation.getDuty());
                            isUpdated = true;
                        }

                        if (myConversation.getRecruiterStatus() != conversation.getRecruiterStatus()) {
                            myConversation.setRecruiterStatus(conversation.getRecruiterStatus());
                            isUpdated = true;
                        }

                        // The subtitle and its note are rebuilt when name, company, duty or
                        // recruiter status changed.
                        if (isUpdated) {
                            activity.runOnUiThread(() -> {
                                titleBar.setSubTitle(conversation.getCompanyName() + " • " + conversation.getDuty());
                                if (role == 1) {
                                    titleBar.setNoteVisibility(myConversation.getRecruiterStatus() == -1 ? View.VISIBLE : View.GONE);
                                }
                            });
                        }
                    }

                    // The head image is merged for every role but after the subtitle decision, so
                    // a head image change on its own never refreshes the title bar.
                    if (!myConversation.getHeadImg().equals(conversation.getHeadImg())) {
                        myConversation.setHeadImg(conversation.getHeadImg());
                        isUpdated = true;
                    }

                    String wechatPre = myConversation.getWechat();
                    String wechatCur = conversation.getWechat();
                    Log.i("EaseChatFragment", "老微信:" + wechatPre + ",新微信:" + wechatCur);
                    // WeChat and mobile are replaced only when both the local and the server value
                    // are non-empty and differ, so sync never fills an empty local value; a local
                    // "" with a server "abc" stays "".
                    if (!TextUtils.isEmpty(wechatPre) && !TextUtils.isEmpty(wechatCur) && !wechatPre.equals(wechatCur)) {
                        myConversation.setWechat(wechatCur);
                        isUpdated = true;
                    }

                    String mobilePre = myConversation.getMobile();
                    String mobileCur = conversation.getMobile();
                    if (!TextUtils.isEmpty(mobilePre) && !TextUtils.isEmpty(mobileCur) && !mobilePre.equals(mobileCur)) {
                        myConversation.setMobile(mobileCur);
                        isUpdated = true;
                    }

                    if (conversation.getStatus() != myConversation.getStatus()) {
                        // Status 3 is sticky: a change is applied when the server reports 3 or the
                        // local copy is not yet 3. Local 1 and server 3 becomes 3, local 3 and
                        // server 1 stays 3; each applied change re-runs setUpTop so the top
                        // actions match.
                        if (conversation.getStatus() == 3 || myConversation.getStatus() != 3) {
                            myConversation.setStatus(conversation.getStatus());
                            setUpTop();
                        }
                    }

                    // Copied unconditionally; the four-argument sendMessage reads it to decide
                    // whether a card or a status update must go with the next message.
                    myConversation.setOppositeStatus(conversation.getOppositeStatus());

                    Log.i("EaseChatFragment", myConversation.getName() + (isUpdated ? "的信息已更新" : "的信息无更新"));
                }
            }
        });
    }

    /**
     * Passed as the main-thread handler with card-change messages in changePosition. It ends the
     * loading dialog for any message; only for what 0 does it insert a local, already-read system
     * row with code 999 holding separate texts for each side.
     */
    public Handler modifyCardHanlder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            NormalProgressDialog.stopLoading();
            if (msg.what == 0) {
                EMMessage tempMsg = EMMessage.createTxtSendMessage("test", toChatUsername);
                tempMsg.setAttribute("chat_system", 999);
                tempMsg.setAttribute("chat_system_from", "您更换了与对方沟通的职位");
                tempMsg.setAttribute("chat_system_to", "对方更换了与您沟通的职位");
                tempMsg.setUnread(false);

                //添加一条消息, 记录更换职位
                String additionalMsgId = msg.getData().getString("additional_msg_id", "");
                if (!additionalMsgId.isEmpty()) {
                    tempMsg.setMsgId(additionalMsgId);
                }
                insertMessage(tempMsg);
            }
        }
    };

    /**
     * Resets openPositions, then delivers the list to the position handler defined in
     * setUpPositionPopView. what is 2 when the popup should open after loading (isChanged) and 1
     * when it should only fill the list. -2 means 401 and -1 means another failure, with the text
     * under "msg". A 200 with no list sends the same what with an empty bundle.
     */
    private void setUpOpenPositions(boolean isChanged) {
        // The list is replaced before the load starts, so the handler appends into a fresh list
        // rather than one left over from an earlier load.
        openPositions = new ArrayList<>();
        List<PositionShortInfo> remotePositions = new ArrayList<>();
        // Role 1 fetches the opposite side's positions from the server; any other role uses the
        // local RecruiterData list and posts it straight away with no network call.
        if (role == 1) {
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                ResponseBody<PositionShortData> positions = PositionApiImpl.getInstance().getPositionSummaryList(myConversation.getOppositeUuid(),
                        IdentityCache.INSTANCE.getToken(activity), 2, 100);
                Message msg = null;
                if (positions.getCode() == 200) {
                    // arg1, arg2 and obj are fixed filler; the handler reads only what and the
                    // bundle, so a 200 without a list reaches it as an empty bundle.
                    msg = Message.obtain(handler, isChanged ? 2 : 1, 2, 3, "hello");
                    if (positions.getData() != null && positions.getData().getPositionLists() != null) {
                        remotePositions.addAll(positions.getData().getPositionLists());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("openPositions", (Serializable) remotePositions);
                        msg.setData(bundle);
                    }
                } else if (positions.getCode() == 401) {
                    // A 401 first goes through the authentication check; the handler then ends
                    // quietly on what -2.
                    Utility.authenticationValid(activity, 401);
                    msg = Message.obtain(handler, -2, 2, 3, "hello");
                } else {
                    String msgStr;
                    // Code 0 is shown as a network problem, any 5xx as a server exception, and
                    // other codes with the server's own message; e.g. 503 gives the
                    // server-exception string and 404 gives positions.getMessage().
                    if (positions.getCode() == 0) {
                        msgStr = activity.getResources().getString(R.string.network_bad);
                    } else if (positions.getCode() >= 500 && positions.getCode() < 600) {
                        msgStr = activity.getResources().getString(R.string.server_exception);
                    } else {
                        msgStr = positions.getMessage();
                    }
                    Bundle errBundle = new Bundle();
                    errBundle.putString("msg", msgStr);
                    msg = Message.obtain(handler, -1, 2, 3, "hello");
                    msg.setData(errBundle);
                }
                if (msg != null) {
                    handler.sendMessage(msg);
                }
            });
        } else {
            // A shallow copy, so the Serializable bundle holds its own list rather than the cached
            // one.
            List<PositionShortInfo> localPositions = new ArrayList<>(RecruiterData.INSTANCE.getPositionShortInfoList(activity));
            Message msg = Message.obtain(handler, isChanged ? 2 : 1, 2, 3, "hello");
            Bundle bundle = new Bundle();
            bundle.putSerializable("openPositions", (Serializable) localPositions);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Applies a successful card change to myConversation. Only cards with sender type 1 count, and
     * position id, name, address and company are overwritten only when the card's position id
     * differs. The subtitle then comes from the cached EaseUser for toChatUsername, not from the
     * fields just set, and the note is re-checked for role 1.
     */
    private void refreshPosition(ChatCard chatCard) {
        if (myConversation == null) {
            Log.e("EaseChatFragment", "会话为空,无法更新职位");
            return;
        }
        if (chatCard.getSenderType() == 1) {
            if (chatCard.getPosition().getId() != myConversation.getPositionId()) {
                myConversation.setPositionId(chatCard.getPosition().getId());
                myConversation.setPositionName(chatCard.getPosition().getName());
                myConversation.setAddress(chatCard.getPosition().getAddress());
                myConversation.setCompanyName(chatCard.getPosition().getCompany());
            }

            if (EaseUserUtils.getUserInfo(toChatUsername) != null) {
                EaseUser easeUser = EaseUserUtils.getUserInfo(toChatUsername);
                if (easeUser != null) {
                    activity.runOnUiThread(() -> {
                        titleBar.setSubTitle(easeUser.getSubTitle());
                        if (role == 1) {
                            titleBar.setNoteVisibility(myConversation.getRecruiterStatus() == -1 ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends the card-change message with needCard forced true and modifyCardHanlder as handler;
     * myConversation changes only in onSuccess, so a failed send keeps the old position and shows
     * a toast.
     */
    private void changePosition(ChatCard chatCard) {
        EMMessage message = generateCardChangeMsg(chatCard);
        sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i("EaseChatFragment", "更换职位成功");
                refreshPosition(chatCard);
            }

            @Override
            public void onError(int i, String s) {
                activity.runOnUiThread(() -> Utility.showToastMsg("变更职位失败", getContext()));
            }

            @Override
            public void onProgress(int i, String s) {
            }
        }, true, modifyCardHanlder);
    }

    /**
     * Puts chatCard.toString() under the "card" attribute, the same attribute receiveMsgProcess
     * parses with JsonUtil.getEntity; a null card yields a message without it, which the
     * four-argument sendMessage then treats as card-less.
     */
    private EMMessage generateCardChangeMsg(ChatCard chatCard) {
        EMMessage message = EMMessage.createTxtSendMessage("[职位修改]", toChatUsername);
        if (chatCard != null) {
            message.setAttribute("card", chatCard.toString());
        }
        return message;
    }

    /**
     * Does nothing with fewer than two attachment resumes, the same guard setUpPopView uses, so
     * lv_resumes and resumePopupWindow exist whenever the listener is set. The tapped row index
     * picks from the list fetched here, then the confirm dialog opens and the picker closes.
     */
    private void onResumeItemClick() {
        List<Resume> resumes = UserData.INSTANCE.getUser(activity).getFileResume();
        if (resumes == null || resumes.size() <= 1) {
            return;
        }
        lv_resumes.setOnItemClickListener((parent, view, position, id) -> {
            Resume resume = resumes.get(position);
            showResumeAlertDialog(resume);
            resumePopupWindow.dismiss();
        });
    }

    /**
     * Builds the screen: the helper is set before the base setup runs, then the conversation and
     * role are resolved, a background sync starts, the action buttons are wired and the position
     * popup is built last.
     */
    @Override
    public void setUpView() {
        setChatFragmentHelper(this);
        super.setUpView();

        titleBar.setRightImageResource(R.drawable.tip);
        titleBar.setRightLayoutClickListener(view -> startActivity(new Intent(activity, CustomerActivity.class)));

        // myConversation and role both come from ConversationHolder by the SDK conversation id.
        // When the lookup fails, the activity is finished and the rest of the setup is skipped.
        myConversation = ConversationHolder.getConversationById(conversation.conversationId());
        conversation.getCache();
        role = ConversationHolder.getRoleByConversationId(conversation.conversationId());
        if (myConversation == null) {
            Utility.showToastMsg("获取数据失败", getContext());
            activity.finish();
            return;
        }
        syncConversation();


        unreadCount = getArguments().getInt("unreadCount", 0);

        // Role 1 hides ll_boss and role 2 hides ll_user so one set of action buttons remains; any
        // other role value hides neither.
        if (role == 1) {
            ll_boss.setVisibility(View.GONE);
        } else if (role == 2) {
            ll_user.setVisibility(View.GONE);
        }

        // A conversation already at status 3 gets its top actions enabled at once, without waiting
        // for syncConversation.
        if (myConversation.getStatus() == 3) {
            enableTop();
            checkRequesting();
        }

        // Matches the note rule used in onResume and syncConversation: shown only for role 1 with
        // recruiter status -1.
        if (myConversation.getRecruiterStatus() == -1 && role == 1) {
            titleBar.setNoteVisibility(View.VISIBLE);
        }


        // Taps on the phone and WeChat entries are dropped while the label reads "请求中";
        // onPhoneClick and onWechatClick then run their own network and status checks.
        ll_user_phone.setOnClickListener(view -> {
            if (tv_user_phone.getText().equals("请求中")) {
                return;
            }
            onPhoneClick();
        });

        ll_boss_phone.setOnClickListener(view -> {
            if (tv_boss_phone.getText().equals("请求中")) {
                return;
            }
            onPhoneClick();
        });

        ll_user_wechat.setOnClickListener(view -> {
            if (tv_user_wechat.getText().equals("请求中")) {
                return;
            }
            onWechatClick();
        });

        ll_boss_wechat.setOnClickListener(view -> {
            if (tv_boss_wechat.getText().equals("请求中")) {
                return;
            }
            onWechatClick();
        });

        // Gates run in order: click and network check, pending label, then status 3. The
        // attachment resume count picks the path: none shows a toast, exactly one goes straight to
        // the confirm dialog, and two or more open the picker popup.
        ll_user_resume.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkAndChatCheck(getContext())) {
                return;
            }
            if (tv_user_resume.getText().equals("请求中")) {
                return;
            }
            if (myConversation != null && myConversation.getStatus() != 3) {
                Utility.showToastMsg("双方回复之后才能使用", getContext());
                return;
            }
            //检测简历列表大小
            List<Resume> resumes = UserData.INSTANCE.getUser(activity).getFileResume();
            if (resumes == null || resumes.isEmpty()) {
                Utility.showToastMsg("你暂未上传附件简历", getContext());
            } else if (resumes.size() == 1) {
                Resume resume = resumes.get(0);
                showResumeAlertDialog(resume);
            } else {
                //选择简历
                showResumePopWindow();
            }
        });

        // Same gates as the other resume button, then asks for the opposite side's attachment
        // resume by email through showResumeRequestAlertDialog.
        ll_boss_resume.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkAndChatCheck(getContext())) {
                return;
            }
            if (tv_boss_resume.getText().equals("请求中")) {
                return;
            }
            if (myConversation != null && myConversation.getStatus() != 3) {
                Utility.showToastMsg("双方回复之后才能使用", getContext());
                return;
            }
            showResumeRequestAlertDialog();
        });


        // Looks up the latest interview with this party in the recruiter store. Without one, an
        // invitation screen opens only if RecruiterData reports at least one open position, a
        // count of 0 or less giving a toast; with one, its detail screen opens instead.
        ll_interview.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }
            if (myConversation != null && myConversation.getStatus() != 3) {
                Utility.showToastMsg("双方回复之后才能使用", getContext());
                return;
            }
            Interview interview = InterviewData.getRecruiterInterface().getLatestInterviewByOppositeId(myConversation.getOppositeUuid(), 2);
            Intent intent;
            if (interview == null) {
                int openPositionCount = RecruiterData.INSTANCE.getOpenPositionCount(activity);
                if (openPositionCount <= 0) {
                    Utility.showToastMsgCenter("您没有开放职位，无法约面", getContext());
                    return;
                }
                intent = new Intent(activity, InterviewInvitationActivity.class);
                intent.putExtra("conversation", myConversation);
            } else {
                intent = new Intent(activity, BossInterviewActivity.class);
                intent.putExtra("interview", interview);
            }
            startActivity(intent);
        });

        // Runs last, once myConversation is known to be non-null, because the popup adapter reads
        // its position id.
        setUpPositionPopView();
    }

    /**
     * 显示面试状态
     */
    private void setUpInterview() {
        if (myConversation == null) {
            return;
        }
        InterviewData interviewData = InterviewData.getInstanceByRole(role);
        if (interviewData == null) {
            return;
        }
        // Shows the cached latest interview at once, then refreshInterview fetches it again and
        // redraws on a 200; with no cached interview the banner is left untouched.
        Interview latestInterview = interviewData.getLatestInterviewByOppositeId(myConversation.getOppositeUuid(), role);
        if (latestInterview == null) {
            return;
        }
        setUpInterview(latestInterview);
        //刷新面试
        refreshInterview(latestInterview.getId());
    }

    /**
     * 设置面试卡片
     * @param interview 面试数据
     */
    private void setUpInterview(Interview interview) {
        // Posted to the UI thread because refreshInterview calls this from a network thread.
        activity.runOnUiThread(() -> {
            rl_interview.setVisibility(View.VISIBLE);
            // Cancelled, timed-out and rejected interviews get the gray icon on white; every other
            // status gets the green icon, with the light green background only for waiting and
            // upcoming interviews.
            if (interview.getStatus() == InterviewStatus.CANCELED.getCode()
                    || interview.getStatus() == InterviewStatus.TIMEOUT_CANCELED.getCode()
                    || interview.getStatus() == InterviewStatus.REJECTED.getCode()) {
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first or the icon would not be laid out.
                interview_gray.setBounds(0, 0, interview_gray.getMinimumWidth(), interview_gray.getMinimumHeight());
                tv_interview_status.setCompoundDrawables(interview_gray, null, null, null);
                rl_interview.setBackgroundColor(activity.getResources().getColor(com.hyphenate.easeui.R.color.colorWhite));
            } else {
                interview_green.setBounds(0, 0, interview_green.getMinimumWidth(), interview_green.getMinimumHeight());
                tv_interview_status.setCompoundDrawables(interview_green, null, null, null);
                if (interview.getStatus() == InterviewStatus.WAIT_INTERVIEW.getCode() ||
                        interview.getStatus() == InterviewStatus.UPCOMING.getCode()) {
                    rl_interview.setBackgroundColor(activity.getResources().getColor(com.hyphenate.easeui.R.color.colorLightGreen));
                } else {
                    rl_interview.setBackgroundColor(activity.getResources().getColor(com.hyphenate.easeui.R.color.colorWhite));
                }
            }
            tv_interview_status.setText(InterviewStatus.fromCode(interview.getStatus()).getValue());
            //设置监听
            tv_check_interview.setOnClickListener(view -> {
                Intent intent;
                if (role == 1) {
                    intent = new Intent(activity, UserInterviewActivity.class);
                } else {
                    intent = new Intent(activity, BossInterviewActivity.class);
                }
                intent.putExtra("interview", interview);
                activity.startActivity(intent);
            });
        });
    }

    /**
     * 刷新面试
     *
     * @param interviewId 面试id
     */
    private void refreshInterview(int interviewId) {
        int currentRole = role;
        String token = IdentityCache.INSTANCE.getToken(activity);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<Interview> response = InterviewApiImpl.getInstance().getInterview(interviewId, token);
            // When authenticationValid reports the code as invalid, nothing else is done. Only a
            // 200 stores the fresh interview under its id in the role's interview map, which
            // onMessageBubbleClick later reads, and redraws the banner.
            if (!Utility.authenticationValid(activity, response.getCode())) {
                return;
            }
            if (response.getCode() == 200) {
                Interview interview = response.getData();
                InterviewData.getInstanceByRole(role).getInterviews().put(interviewId, interview);
                setUpInterview(interview);
            }
        });
    }


    /**
     * Enables the top actions only at status 3 and disables them otherwise, then lets
     * checkRequesting recompute the pending labels.
     */
    private void setUpTop() {
        if (myConversation.getStatus() == 3) {
            enableTop();
        } else {
            disableTop();
        }
        checkRequesting();
    }

    /**
     * Reached only for text messages, because getPopData offers COPY only for TXT; the body cast
     * depends on that.
     */
    private void onMsgCopy(EMMessage message) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Label", ((EMTextMessageBody)message.getBody()).getMessage()));
        Utility.showToastMsg("已复制", activity);
    }

    /**
     * Recall is a CMD message with action "recall" and the original id under "msg_id", addressed
     * to the original recipient. It goes through super.sendMessage, bypassing this class's card
     * logic, with needCard false and no handler, and EaseChatRowRecallCard.Callback receives the
     * original message.
     */
    private void onMsgRecall(EMMessage message) {
        if (message.status() != Status.SUCCESS) {
            Utility.showToastMsg("消息未发送成功，无法撤回", activity);
        } else {
            EMMessage cmdMsg = EMMessage.createSendMessage(Type.CMD);
            cmdMsg.setTo(message.getTo());
            cmdMsg.addBody(new EMCmdMessageBody("recall"));
            cmdMsg.setAttribute("msg_id", message.getMsgId());
            // The require_card flag is set on the original message, not on the CMD, and only when
            // the other side's status is -1.
            if (myConversation != null && myConversation.getOppositeStatus() == -1) {
                Log.i("EaseChatFragment", "撤回消息请求补发卡片");
                message.setAttribute("require_card", 1);
            }
            super.sendMessage(cmdMsg, new EaseChatRowRecallCard.Callback(message, this), false, null);
        }
    }

    /**
     * Records a pending exchange type in the conversation's list, creating the list when null and
     * skipping duplicates. Callers pass 1 for phone, 2 for WeChat and 3 for resume, the same
     * numbers the release*Requesting methods check.
     */
    public void addExchange(int type) {
        List<Integer> exchanges = myConversation.getExchangeStatus();
        if (exchanges == null) {
            exchanges = new ArrayList<>();
            exchanges.add(type);
            myConversation.setExchangeStatus(exchanges);
        } else {
            if (!exchanges.contains(type)) {
                exchanges.add(type);
            }
        }
    }

    private boolean heavyOperationCheck() {
        return true;
    }


    /**
     * With a WeChat id already on the conversation, nothing is sent: a local, already-read system
     * row with code 201 showing the id is inserted instead. A null myConversation skips both the
     * status check and this shortcut and goes straight to the confirm dialog.
     */
    private void onWechatClick() {
        if (!Utility.isValidClickWithNetWorkAndChatCheck(getContext())) {
            return;
        }
        if (myConversation != null) {
            if (myConversation.getStatus() != 3) {
                Utility.showToastMsg("双方回复之后才能使用", getContext());
                return;
            }
            String wechat = myConversation.getWechat();
            if (!TextUtils.isEmpty(wechat)) {
                EMMessage tempMsg = EMMessage.createTxtSendMessage("test", toChatUsername);
                tempMsg.setAttribute("chat_system", 201);
                tempMsg.setAttribute("chat_system_from", wechat);
                tempMsg.setUnread(false);
                insertMessage(tempMsg);
                return;
            }
        }

        // On confirm a code 200 request is sent as exchange type 2 carrying the value from
        // ChatUtils.getWechatMsgValue; when that value is empty, showWechatAlert asks for an id
        // first.
        Dialog alertDialog = new EaseAlertDialog(activity, null, "确定与对方交换微信吗？", null, (confirmed, bundle) -> {
            if (confirmed) {
                if (!heavyOperationCheck()) {
                    return;
                }
                EMMessage tempMsg = EMMessage.createTxtSendMessage("test", toChatUsername);
                tempMsg.setAttribute("chat_system", 200);
                tempMsg.setAttribute("chat_system_from", "交换微信的请求已发送");
                tempMsg.setAttribute("chat_system_to", "我想要和您交换微信, 您是否同意");
                String msgValue = ChatUtils.getWechatMsgValue(tempMsg.conversationId(), activity);
                if (!msgValue.isEmpty()) {
                    tempMsg.setAttribute("chat_system_value", ChatUtils.getWechatMsgValue(tempMsg.conversationId(), activity));
                    sendMessageWithRequestRefresh(tempMsg, 2);
                } else {
                    showWechatAlert();
                }
            }
        }, true);
        alertDialog.show();

        alertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
    }

    /**
     * Mirrors onWechatClick with code 101 for a known mobile and a code 100 request sent as
     * exchange type 1; here the request is sent whatever ChatUtils.getPhoneMsgValue returns.
     */
    private void onPhoneClick() {
        if (!Utility.isValidClickWithNetWorkAndChatCheck(getContext())) {
            return;
        }
        if (myConversation != null) {
            if (myConversation.getStatus() != 3) {
                Utility.showToastMsg("双方回复之后才能使用", getContext());
                return;
            }
            String phone = myConversation.getMobile();
            if (!TextUtils.isEmpty(phone)) {
                EMMessage message = EMMessage.createTxtSendMessage("test", toChatUsername);
                message.setAttribute("chat_system", 101);
                message.setAttribute("chat_system_from", phone);
                message.setUnread(false);
                insertMessage(message);
                return;
            }
        }
        Dialog alertDialog = new EaseAlertDialog(activity, null, "确定与对方交换电话吗？", null, (confirmed, bundle) -> {
            if (confirmed) {
                if (!heavyOperationCheck()) {
                    return;
                }
                EMMessage tempMsg = EMMessage.createTxtSendMessage("test", toChatUsername);
                tempMsg.setAttribute("chat_system", 100);
                tempMsg.setAttribute("chat_system_from", "交换电话的请求已发送");
                tempMsg.setAttribute("chat_system_to", "我想要和您交换电话, 您是否同意");
                tempMsg.setAttribute("chat_system_value", ChatUtils.getPhoneMsgValue(tempMsg.conversationId(), activity));
                sendMessageWithRequestRefresh(tempMsg, 1);
            }
        }, true);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message, View view) {
        // Only images, voice and normal text messages, as judged by MsgUtils.isNormalTxtMsg, get a
        // menu, and a null from getPopData suppresses it.
        if (!(message.getType() == Type.IMAGE || message.getType() == Type.VOICE || MsgUtils.isNormalTxtMsg(message))) {
            return;
        }

        String[] items = getPopData(message);
        if (items == null) {
            return;
        }

        //设置气泡选中背景
        View bubble = view.findViewById(R.id.bubble);
        // Text bubbles switch to the focused background here; MyPopCallback.onDismiss switches
        // them back, so both must stay in step.
        if (message.getType() == Type.TXT) {
            if (message.direct() == Direct.SEND) {
                bubble.setBackground(activity.getDrawable(com.hyphenate.easeui.R.drawable.ease_chatto_bg_focused));
            } else {
                bubble.setBackground(activity.getDrawable(com.hyphenate.easeui.R.drawable.ease_chatfrom_bg_focused));
            }
        }

        a_2 popupMenu = new a_2(getContext());
        popupMenu.b(false);
        popupMenu.a(0);
        popupMenu.b(-Utility.dip2px(activity, 10));
        popupMenu.a(view);
        popupMenu.a(true);
        popupMenu.a(new MyPopCallback(bubble, message));
        popupMenu.c(true);
        // Labels are matched as strings against the constants getPopData used. Delete removes the
        // message from the SDK conversation and refreshes only if the list is already set up;
        // resend resets the status to CREATE and calls the base class's one-argument sendMessage.
        popupMenu.a(items, null, (position, label) -> {
            switch (label) {
                case COPY:
                    onMsgCopy(message);
                    break;
                case RECALL:
                    onMsgRecall(message);
                    break;
                case DELETE:
                    conversation.removeMessage(message.getMsgId());
                    if (isMessageListInited) {
                        messageList.refreshSelectLast();
                    }
                    break;
                case RESEND:
                    message.setStatus(Status.CREATE);
                    super.sendMessage(message);
                    break;
            }
        }).q();
    }

    /**
     * pop回调
     */
    public final class MyPopCallback implements f.z.c.j.e_2 {
        public EMMessage message;
        public View view;

        /**
         * Keeps the bubble view so onDismiss can restore the background that the long click
         * changed.
         */
        public MyPopCallback(View bubble, EMMessage message) {
            this.message = message;
            this.view = bubble;
        }

        @Override
        public void onCreated() {

        }

        /**
         * Restores the normal bubble background for text messages only, undoing the focused
         * background set in onMessageBubbleLongClick; other types were never changed.
         */
        @Override
        public void onDismiss() {
            //将背景色恢复
            if (message.getType() == Type.TXT) {
                if (message.direct() == EMMessage.Direct.SEND) {
                    view.setBackground(activity.getDrawable(com.hyphenate.easeui.R.drawable.ease_chatto_bg_normal));
                } else {
                    view.setBackground(activity.getDrawable(com.hyphenate.easeui.R.drawable.ease_chatfrom_bg_normal));
                }
            }
        }

        @Override
        public void beforeShow() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public boolean onBackPressed() {
            return false;
        }
    }

    /**
     * Menu labels: getPopData puts them in the menu and the long-click switch matches on the same
     * strings, so both must change together.
     */
    public static final String COPY = "复制";
    public static final String RECALL = "撤回";
    public static final String DELETE = "删除";
    public static final String RESEND = "重发";
    public static final String NOTICE_MSG = "双方回复之后才能使用";

    /**
     * Recall is offered only for sent, delivered messages younger than two minutes (120000 ms),
     * copy only for text, resend and delete only for failed sent messages. E.g. a text sent 90 s
     * ago gives [COPY, RECALL], a failed sent image gives [RESEND, DELETE], and a received voice
     * message gives no items and returns null.
     */
    private String[] getPopData(EMMessage message) {
        boolean isRecallable = System.currentTimeMillis() - message.getMsgTime() < 2 * 60 * 1000;

        boolean showRecall = (message.direct() == Direct.SEND && message.status() == Status.SUCCESS && isRecallable);
        List<String> items = new ArrayList<>();
        if (showRecall) {
            if (message.getType() == Type.TXT) {
                items.add(COPY);
            }
            items.add(RECALL);
        } else {
            if (message.getType() == Type.TXT) {
                items.add(COPY);
            }
        }

        if (message.status() == Status.FAIL && message.direct() == Direct.SEND) {
            items.add(RESEND);
            items.add(DELETE);
        }
        if (items.isEmpty()) {
            return null;
        }
        String[] ret = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ret[i] = items.get(i);
        }
        return ret;
    }


    @Override
    public void onAvatarLongClick(String s) {
        // A long press on an avatar behaves exactly like a tap.
        onAvatarClick(s);
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //判断是否是面试消息
        String interviewStr = message.getStringAttribute("chat_interview", "");
        // Only messages with a "chat_interview" JSON attribute open anything, and the method
        // returns false in every case. No interview store for the role, or no cached latest
        // interview with this party, means nothing opens.
        if (!interviewStr.isEmpty()) {
            Interview interview = JsonUtil.getEntity(interviewStr, Interview.class);
            InterviewData interviewData = InterviewData.getInstanceByRole(role);
            if (interviewData == null) {
                return false;
            }
            Interview latestInterview = interviewData.getLatestInterviewByOppositeId(myConversation.getOppositeUuid(), role);
            if (latestInterview == null) {
                return false;
            }
            //判断是处于终态还是中途态
            int status = message.getIntAttribute("chat_system", 0);


            Intent intent;
            if (role == 1) {
                intent = new Intent(activity, UserInterviewActivity.class);
            } else {
                intent = new Intent(activity, BossInterviewActivity.class);
            }
            if (InterviewStatus.fromCode(status).isEndStatus()) {
                latestInterview = interviewData.getInterviews().get(interview.getId());
            }
            intent.putExtra("interview", latestInterview == null ? interview : latestInterview);
            activity.startActivity(intent);
        }
        return false;
    }

    /**
     * Two click gates run first. The avatar whose id equals the conversation id is the peer: role
     * 1 opens the job detail of the conversation's position, other roles open the candidate's
     * detail with uuid, position id and a basic display. Any other avatar is the user's own: role
     * 1 previews the online resume, other roles open the position detail.
     */
    @Override
    public void onAvatarClick(String s) {
        if (!Utility.isValidClick()) {
            return;
        }
        if (!Utility.isValidClickWithNetWorkCheck(activity)) {
            return;
        }
        Intent detailIntent;
        if (role == 1) {
            if (s.equals(conversation.conversationId())) {
                jumpToPosition();
                return;
            }
            detailIntent = new Intent(activity, OnLineResumePreviewActivity.class);
        } else {
            if (s.equals(conversation.conversationId())) {
                detailIntent = new Intent(activity, UserDetailActivity.class);
                detailIntent.putExtra("uuid", myConversation.getOppositeUuid());
                detailIntent.putExtra("positionId", myConversation.getPositionId());
                UserBasicDisplay basicDisplay = UserBasicDisplay.build(myConversation.getName(),
                        myConversation.getPositionName(), myConversation.getCompanyName());
                detailIntent.putExtra("userBasic", basicDisplay);
            } else {
                detailIntent = new Intent(activity, PositionDetailActivity.class);
                detailIntent.putExtra("id", myConversation.getPositionId());
            }
        }
        startActivity(detailIntent);
    }


    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        // Each CMD message is handled on its own; receiveCmdMsgProcess does its UI work on the UI
        // thread.
        for (EMMessage cmdMsg : list) {
            receiveCmdMsgProcess(cmdMsg);
        }
    }

    /**
     * Ignores commands not from toChatUsername. "chat_delete" sets the other side's status to 1
     * and, if exchange requests were pending, clears them and re-enables the top actions; the
     * typing actions swap the title between the typing hint and toChatUsername.
     */
    private void receiveCmdMsgProcess(EMMessage cmdMsg) {
        EMCmdMessageBody cmdBody = (EMCmdMessageBody) cmdMsg.getBody();
        EMLog.i("EaseChatFragment", "Receive cmd message: " + cmdBody.action() + " - " + cmdBody.isDeliverOnlineOnly());
        activity.runOnUiThread(() -> {
            if (cmdMsg.getFrom().equals(toChatUsername)) {
                if ("chat_delete".equals(cmdBody.action())) {
                    Log.i("EaseChatFragment", "收到对方删除会话消息");
                    if (myConversation != null) {
                        myConversation.setOppositeStatus(1);
                        //取消交换请求
                        if (myConversation.getExchangeStatus() != null && myConversation.getExchangeStatus().size() > 0) {
                            myConversation.getExchangeStatus().clear();
                            enableTop();
                        }
                    }
                }

                if ("TypingBegin".equals(cmdBody.action())) {
                    titleBar.setTitle(getString(R.string.alert_during_typing));
                } else if ("TypingEnd".equals(cmdBody.action())) {
                    titleBar.setTitle(toChatUsername);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("恢复聊天页面");

        // The interview banner is re-read from the cache and refreshed from the server each time
        // the screen resumes.
        setUpInterview();



        //重置通知
        EaseUI.getInstance().getNotifier().reset();

        // The note is visible only for role 1 with recruiter status -1 and hidden in every other
        // case.
        if (myConversation != null) {
            if (role == 1 && myConversation.getRecruiterStatus() == -1) {
                titleBar.setNoteVisibility(View.VISIBLE);
            } else {
                titleBar.setNoteVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new resume picker on each call, only for role 1 with at least two attachment
     * resumes. Its height is 3/7 of the display height, e.g. 900 px on a 2100 px display;
     * dismissing restores full alpha, undoing the 0.6 dim applied when it is shown.
     */
    public void setUpPopView() {
        if (role != 1) {
            return;
        }
        List<Resume> resumes = UserData.INSTANCE.getUser(activity).getFileResume();
        if (resumes == null || resumes.size() <= 1) {
            return;
        }
        resumePopView = getLayoutInflater().inflate(R.layout.chat_resume_view_pop, null);
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        resumePopupWindow = new PopupWindow(resumePopView, ViewGroup.LayoutParams.MATCH_PARENT, 3 * height / 7);
        resumePopupWindow.setOutsideTouchable(false);
        resumePopupWindow.setFocusable(true);
        resumePopupWindow.setAnimationStyle(R.style.bottomSheet_animation);
        resumePopupWindow.setBackgroundDrawable(activity.getDrawable(R.drawable.bottom_pop_shape));

        //隐藏弹窗监听事件
        resumePopupWindow.setOnDismissListener(() -> Utility.changeBackgroundAlpha(activity, 1f));

        ImageView iv_close = (ImageView) resumePopView.findViewById(R.id.iv_close);
        lv_resumes = resumePopView.findViewById(R.id.lv_resumes);
        ChatResumeAdapter adapter = new ChatResumeAdapter(activity, resumes);
        lv_resumes.setAdapter(adapter);

        iv_close.setOnClickListener(view -> resumePopupWindow.dismiss());
    }


    /**
     * Creates the position-result handler and the position popup. The adapter starts with whatever
     * openPositions holds now and receives the loaded list later through refresh.
     */
    private void setUpPositionPopView() {
        //初始化职位列表
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                NormalProgressDialog.stopLoading();
                Bundle data = msg.getData();
                List<PositionShortInfo> remotePositions = (List<PositionShortInfo>) data.getSerializable("openPositions");
                System.out.println("职位列表:" + remotePositions);
                // Only positions with status 2 are kept, and the conversation's current position
                // goes first. E.g. results A (status 2, id 5), B (status 1) and C (status 2, id 7)
                // with current id 7 give [C, A].
                if (remotePositions != null && !remotePositions.isEmpty()) {
                    for (PositionShortInfo outerRemotePosition : remotePositions) {
                        //已存在则不再处理
                        if (openPositions.contains(outerRemotePosition)) {
                            return;
                        }
                        if (outerRemotePosition.getStatus() == 2 && myConversation != null) {
                            if (outerRemotePosition.getId() == myConversation.getPositionId()) {
                                openPositions.add(0, outerRemotePosition);
                            } else {
                                openPositions.add(outerRemotePosition);
                            }
                        }
                    }
                    System.out.println("openPosition size = " + openPositions.size());
                    // A plain load (what 1) stops after filling the list; only what 2 opens the
                    // popup. For errors, -1 shows the bundled message, while -2 and any other code
                    // end quietly.
                    if (msg.what != 2) {
                        return;
                    }
                }else if(msg.what == -1){
                    Utility.showToastMsg(data.getString("msg"), getContext());
                    return;
                }else if(msg.what != 2){
                    return;
                }
                // Reached only for what 2; an empty filtered list shows a toast instead of an
                // empty popup.
                if (openPositions.isEmpty()) {
                    Utility.showToastMsg("暂无开放职位", getContext());
                }else{
                    positionBasicInfoAdapter.refresh(openPositions);
                    showPositionPop();
                }
            }
        };
        positionPopView = getLayoutInflater().inflate(R.layout.bottom_list_view_pop, null);
        TextView tv_title = positionPopView.findViewById(R.id.tv_title);
        tv_title.setText("更换职位");

        positionPopupWindow = new PopupWindow(positionPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        positionPopupWindow.setOutsideTouchable(false);
        positionPopupWindow.setFocusable(true);

        positionPopupWindow.setAnimationStyle(R.style.bottomSheet_animation);

        positionPopupWindow.setBackgroundDrawable(activity.getDrawable(R.drawable.bottom_pop_shape));

        //隐藏弹窗监听事件
        positionPopupWindow.setOnDismissListener(() -> Utility.changeBackgroundAlpha(activity, 1f));

        ImageView iv_close = positionPopView.findViewById(R.id.iv_close);
        lv_positions = positionPopView.findViewById(R.id.lv_content);

        // The adapter marks the conversation's current position, which is why myConversation must
        // already be non-null here.
        positionBasicInfoAdapter = new PositionBasicInfoAdapter(activity, openPositions, myConversation.getPositionId(), role);
        lv_positions.setAdapter(positionBasicInfoAdapter);
        // Tapping the current position does nothing. Otherwise the chosen position's detail and
        // the user for the card are loaded on a network thread: role 1 uses its own cached user,
        // other roles fetch the opposite user.
        lv_positions.setOnItemClickListener((parent, view, position, id) -> {
            PositionShortInfo positionShortInfo = openPositions.get(position);
            if (positionShortInfo.getId() == myConversation.getPositionId()) {
                return;
            }
            if (!heavyOperationCheck()) {
                return;
            }
            if (!Utility.isValidClickWithNetWorkAndChatCheck(getContext())) {
                return;
            }

            // Closed by modifyCardHanlder when the change message's handler fires, or directly on
            // the failure branch below.
            NormalProgressDialog.showLoading(activity, "职位变更中...", true);
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                int currentRole = role;
                String token = IdentityCache.INSTANCE.getToken(activity);
                //请求职位详细信息
                ResponseBody<PositionDetail> positionDetailResponse = PositionApiImpl.getInstance().getPositionDetailById(positionShortInfo.getId(), token);
                User user;
                if (role == 1) {
                    //查找自身信息
                    user = UserData.INSTANCE.getUser(activity);
                } else {
                    //请求用户信息
                    user =  UserApiImpl.getInstance().getUser(myConversation.getOppositeUuid(), IdentityCache.INSTANCE.getToken(activity)).getData();
                }
                // When getUser returns a null body after a 200 position response, a generic
                // error toast is shown.
                if (positionDetailResponse.getCode() == 200 && user != null) {
                    PositionDetail positionDetail = positionDetailResponse.getData();
                    ChatCard chatCard = ChatUtils.newChatCard(positionDetail, user, getContext());
                    chatCard.setSenderType(1);
                    // The adapter selection and popup dismissal run on the UI thread without
                    // waiting for the send result.
                    changePosition(chatCard);
                    activity.runOnUiThread(() -> {
                        //设置选中的职位
                        positionBasicInfoAdapter.setCurrentPositionId(positionDetail.getPosition().getId());
                        positionBasicInfoAdapter.notifyDataSetChanged();
                        positionPopupWindow.dismiss();
                    });
                } else {
                    NormalProgressDialog.stopLoading();
                    if (positionDetailResponse.getCode() == 200) {
                        activity.runOnUiThread(() -> Utility.showToastMsg("获取数据失败", getContext()));
                    } else {
                        activity.runOnUiThread(() -> Utility.showErrorMsgByResponse(positionDetailResponse, getContext()));
                    }
                }
            });
        });

        iv_close.setOnClickListener(view -> positionPopupWindow.dismiss());
    }

    /**
     * Resets the phone labels to their idle text and enables them, but only if type 1 is in the
     * recorded exchange list; receiveMsgProcess calls it for messages with code 101 or 102.
     */
    public void releasePhoneRequesting() {
        if (myConversation == null) {
            return;
        }
        if (myConversation.getExchangeStatus() != null && myConversation.getExchangeStatus().contains(1)) {
            tv_boss_phone.setEnabled(true);
            tv_user_phone.setEnabled(true);
            tv_boss_phone.setText("换电话");
            tv_user_phone.setText("换电话");
        }
    }

    /**
     * Same rule for WeChat: only when type 2 is recorded, triggered by codes 201 and 202.
     */
    public void releaseWechatRequesting() {
        if (myConversation == null) {
            return;
        }
        if (myConversation.getExchangeStatus() != null && myConversation.getExchangeStatus().contains(2)) {
            tv_boss_wechat.setEnabled(true);
            tv_user_wechat.setEnabled(true);
            tv_boss_wechat.setText("换微信");
            tv_user_wechat.setText("换微信");
        }
    }

    /**
     * Same rule for resumes: only when type 3 is recorded, triggered by codes 301, 302 and 305;
     * the two roles get different idle labels.
     */
    public void releaseResumeRequesting() {
        if (myConversation == null) {
            return;
        }
        if (myConversation.getExchangeStatus() != null && myConversation.getExchangeStatus().contains(3)) {
            tv_boss_resume.setEnabled(true);
            tv_user_resume.setEnabled(true);
            tv_boss_resume.setText("求简历");
            tv_user_resume.setText("发简历");
        }
    }

    /**
     * 发送简历请求
     */
    private void showResumeRequestAlertDialog() {
        //判断邮箱是否存在
        Dialog alertDialog = new EaseAlertDialog(activity, "确定向人才请求附件简历吗?", "该简历将直接发送至您的邮箱", null, (confirmed, bundle) -> {
            if (confirmed) {
                if (!heavyOperationCheck()) {
                    return;
                }
                // The request carries the recruiter's saved email as its value; without one,
                // showMailAlert collects it, saves it and sends the same code 304 request.
                String email = RecruiterData.INSTANCE.getRecruiter(activity).getRecruiterInfo().getEmail();
                if (TextUtils.isEmpty(email)) {
                    showMailAlert();
                } else {
                    EMMessage tempMsg = EMMessage.createTxtSendMessage("test", toChatUsername);
                    tempMsg.setAttribute("chat_system", 304);
                    tempMsg.setAttribute("chat_system_from", "获取附件简历的请求已发送");
                    tempMsg.setAttribute("chat_system_to", "对方想要你的附件简历，你是否同意");
                    tempMsg.setAttribute("chat_system_value", email);
                    sendMessageWithRequestRefresh(tempMsg, 3);
                }
            }
        }, true);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
    }

    /**
     * Build, wire, show, in that order: the click handler needs lv_resumes from setUpPopView, and
     * showing needs resumePopupWindow.
     */
    private void showResumePopWindow() {
        //选择简历popwindow
        setUpPopView();
        //item选择的监听事件
        onResumeItemClick();
        //弹出popwindow
        startResumePopWindow();
    }

    /**
     * Requires resumePopupWindow from setUpPopView; dims the background to 0.6 until the dismiss
     * listener restores it.
     */
    public void startResumePopWindow() {
        resumePopupWindow.showAtLocation(rl_root, Gravity.BOTTOM, 0, 0);
        Utility.changeBackgroundAlpha(activity, 0.6f);
    }

    /**
     * The height follows the list height plus 200 px, clamped between 2/7 and 1/2 of the display
     * height. On a 2100 px display (min 600, max 1050) a 300 px list gives 600, a 700 px list
     * gives 900 and a 1000 px list gives 1050.
     */
    private void showPositionPop() {
        if(activity != null){
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();
            int min = 2 * height / 7;
            int max = height / 2;
            int pomHeight = min;
            int listViewHeight = Utility.calculateListHeightBasedOnChildren(lv_positions) + 200;
            if(listViewHeight > max){
                pomHeight = max;
            }else if(listViewHeight >= min){
                pomHeight = listViewHeight;
            }
            positionPopupWindow.setHeight(pomHeight);
        }
        positionPopupWindow.showAtLocation((View) this.activity.findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
        Utility.changeBackgroundAlpha(this.activity, 0.6f);
    }

    private void jumpToPosition() {
        Intent intent = new Intent(activity, JobDetailActivity.class);
        intent.putExtra("id", myConversation.getPositionId());
        activity.startActivity(intent);
    }

    /**
     * Confirms before the chosen attachment resume is offered; the message itself is built in
     * sendResumeRequest.
     */
    private void showResumeAlertDialog(Resume resume) {

        Dialog alertDialog = new EaseAlertDialog(activity, "确定向招聘官发送附件简历吗?", "该简历将直接发送至对方邮箱", null, (confirmed, bundle) -> {
            if (confirmed) {
                if (!heavyOperationCheck()) {
                    return;
                }
                sendResumeRequest(resume);
            }
        }, true);
        alertDialog.show();

        alertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
    }

    /**
     * Sends a code 300 request as exchange type 3 with the resume URL and attachment id. The value
     * is always name.extension, but the sender's text shows it only when
     * truncateStringWithEllipsis left the name unchanged at 20 characters, otherwise the truncated
     * name without extension; e.g. name "cv" and extension "pdf" give "cv.pdf" in both places.
     */
    private void sendResumeRequest(Resume resume) {
        EMMessage tempMsg = EMMessage.createTxtSendMessage("test", toChatUsername);
        tempMsg.setAttribute("chat_system", 300);
        String value = resume.getName() + "." + resume.getExtension();
        String nameStr = Utility.truncateStringWithEllipsis(resume.getName(), 20);
        String showValue = nameStr.equals(resume.getName()) ? value : nameStr;
        tempMsg.setAttribute("chat_system_from", "投递简历(" + showValue + ")的请求已发送");
        tempMsg.setAttribute("chat_system_to", "对方想要发送附件简历到您邮箱, 您是否同意");
        tempMsg.setAttribute("chat_system_value", resume.getName() + "." + resume.getExtension());

        System.out.println("发送简历URL=" + resume.getFilePath());
        tempMsg.setAttribute("chat_system_resume_url", resume.getFilePath());
        tempMsg.setAttribute("chat_system_resume_id", resume.getAttachmentId());
        sendMessageWithRequestRefresh(tempMsg, 3);
    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onPositionChangeClick() {
        // Role 1 cannot switch positions once the recruiter status is -1. With no cached positions
        // the list is loaded with isChanged true, so the handler opens the popup when results
        // arrive; otherwise the cached list is shown at once after the current position is
        // re-marked.
        if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
            return;
        }
        //检验对方是否离职
        if (myConversation != null && myConversation.getRecruiterStatus() == -1 && role == 1) {
            Utility.showToastMsg("对方已离职，无法更换职位", activity);
            return;
        }
        if(openPositions == null || openPositions.isEmpty()){
            NormalProgressDialog.showLoading(activity, "正在加载职位信息...", true);
            setUpOpenPositions(true);
        }else{
            positionBasicInfoAdapter.setCurrentPositionId(myConversation.getPositionId());
            positionBasicInfoAdapter.notifyDataSetChanged();
            showPositionPop();
        }
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider(this);
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
    }


    /**
     * 发送请求消息，成功后记录交换类型并刷新请求状态
     *
     * @param message 需要传输的信息
     * @param type    请求的类型
     */
    public void sendMessageWithRequestRefresh(EMMessage message, int type) {

        sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Only a successful send records the pending type and refreshes the labels; a
                // failed send leaves the buttons as they were.
                addExchange(type);
                checkRequesting();
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    //在消息发送前加一层过滤，是否需要发送卡片
    @Override
    public void sendMessage(EMMessage message) {
        // The shorter overloads only fill defaults (no callback, no forced card, no handler) and
        // end in the four-argument override below.
        sendMessage(message, null);
    }

    //其中参入回调
    @Override
    public void sendMessage(EMMessage message, EMCallBack callBack) {
        sendMessage(message, callBack, false);
    }

    //加入强制发送卡片方法
    @Override
    public void sendMessage(EMMessage message, EMCallBack callBack, boolean needCard) {
        sendMessage(message, callBack, needCard, null);
    }

    //加入在主线程执行的回调
    @Override
    public void sendMessage(EMMessage message, EMCallBack callBack, boolean needCard, Handler handler) {
        if (myConversation != null) {
            String chatCard = message.getStringAttribute("card", "");
            int myChatStatus = myConversation.getStatus();
            int oppositeChatStatus = myConversation.getOppositeStatus();
            Log.i("EaseChatFragment", myConversation.getId() + ":当前状态为:" + myChatStatus + ",对方状态为" + oppositeChatStatus);
            // Runs only with a known conversation. If this side's status is below 2, or the other
            // side's is 0 or 2, a card is forced and a status update requested, the target mapping
            // 0 to 2, 1 to 3 and anything else to 0; e.g. status 1 gives conv_target_status 3, and
            // status 2 with the other side at 0 gives 0.
            if (myChatStatus < 2 || oppositeChatStatus == 0 || oppositeChatStatus == 2) {
                Log.i("EaseChatFragment", "请求更新会话状态,当前状态为:" + myChatStatus);
                needCard = true;
                message.setAttribute("conv_status_update", 1);
                message.setAttribute("conv_target_status", myChatStatus == 0 ? 2 : (myChatStatus == 1 ? 3 : 0));
            }
            // A message without its own card, sent while the other side's status is -1, also
            // forces a card and asks for one back through require_card.
            if (chatCard.isEmpty() && oppositeChatStatus == -1) {
                Log.i("EaseChatFragment", "请求补发卡片消息");
                needCard = true;
                message.setAttribute("require_card", 1);
            }
        }
        //处理面试消息
        interviewMsgProcess(message);

        super.sendMessage(message, callBack, needCard, handler);
    }

    @Override
    public void registerExtendMenuItem() {
        super.registerExtendMenuItem();
    }

    /**
     * Collects a missing recruiter email; the field's right drawable clears the text and the
     * keyboard is forced visible. A valid email is written into the cached recruiter info and
     * posted on a network thread, and the code 304 request is sent at once without waiting for
     * that post.
     */
    private void showMailAlert() {
        View view = View.inflate(activity, R.layout.alert_mail_dialog, null);
        final EditTextDrawableClick et_mail = (EditTextDrawableClick) view.findViewById(R.id.et_mail);
        et_mail.requestFocus();
        et_mail.setDrawableRightListener(v -> {
            if (!et_mail.getText().toString().isEmpty()) {
                et_mail.setText("");
            }
        });
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        bt_ok.setOnClickListener(v -> {
            String email = et_mail.getText().toString();
            if (email.isEmpty()) {
                Utility.showToastMsgCenter("邮箱地址不能为空", getContext());
            } else if (StringUtil.isValidEmail(email)) {

                //保存到本地及远端
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    RequestInfo<RecruiterInfo> requestInfo = new RequestInfo<>();
                    requestInfo.setToken(IdentityCache.INSTANCE.getToken(activity));
                    requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(activity));
                    RecruiterData.INSTANCE.getRecruiter(activity).getRecruiterInfo().setEmail(email);
                    requestInfo.setRequestBody(RecruiterData.INSTANCE.getRecruiter(activity).getRecruiterInfo());
                    RecruiterApiImpl.getInstance().postRecruiterInfo(requestInfo, getContext());
                });

                //发送请求
                EMMessage tempMsg = EMMessage.createTxtSendMessage("test", toChatUsername);
                tempMsg.setAttribute("chat_system", 304);
                tempMsg.setAttribute("chat_system_from", "获取附件简历的请求已发送");
                tempMsg.setAttribute("chat_system_to", "对方想要你的附件简历，你是否同意");
                tempMsg.setAttribute("chat_system_value", email);

                sendMessageWithRequestRefresh(tempMsg, 3);

                dialog.dismiss();
            } else {
                Utility.showToastMsgCenter("邮箱地址不合法", getContext());
            }
        });
    }

    /**
     * Same flow for a WeChat id, with et_mail holding the WeChat field. Only emptiness is checked;
     * the id is saved into UserInfo for role 1 or RecruiterInfo otherwise and posted in the
     * background, while the code 200 request goes out as exchange type 2.
     */
    private void showWechatAlert() {

        View view = View.inflate(activity, R.layout.alert_wechat_dialog, null);
        final EditTextDrawableClick et_mail = (EditTextDrawableClick) view.findViewById(R.id.et_wechat);
        et_mail.setDrawableRightListener(v -> {
            if (!et_mail.getText().toString().isEmpty()) {
                et_mail.setText("");
            }
        });
        et_mail.requestFocus();
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        bt_ok.setOnClickListener(v -> {
            EMMessage tempMsg = EMMessage.createTxtSendMessage("test", toChatUsername);
            tempMsg.setAttribute("chat_system", 200);
            tempMsg.setAttribute("chat_system_from", "交换微信的请求已发送");
            tempMsg.setAttribute("chat_system_to", "我想要和您交换微信, 您是否同意");
            String wechat = et_mail.getText().toString();
            if (wechat.isEmpty()) {
                Utility.showToastMsgCenter("微信号不能为空", getContext());
            } else {
                //保存到本地及远端
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    if (role == 1) {
                        RequestInfo<UserInfo> requestInfo = new RequestInfo<>();
                        requestInfo.setToken(IdentityCache.INSTANCE.getToken(activity));
                        requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(activity));
                        UserData.INSTANCE.getUser(activity).getUserInfo().setWechat(wechat);
                        requestInfo.setRequestBody(UserData.INSTANCE.getUser(activity).getUserInfo());
                        UserApiImpl.getInstance().postUserInfo(requestInfo, activity);
                    } else {
                        RequestInfo<RecruiterInfo> requestInfo = new RequestInfo<>();
                        requestInfo.setToken(IdentityCache.INSTANCE.getToken(activity));
                        requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(activity));
                        RecruiterData.INSTANCE.getRecruiter(activity).getRecruiterInfo().setWechat(wechat);
                        requestInfo.setRequestBody(RecruiterData.INSTANCE.getRecruiter(activity).getRecruiterInfo());
                        RecruiterApiImpl.getInstance().postRecruiterInfo(requestInfo, getContext());
                    }
                });
                //发送请求
                tempMsg.setAttribute("chat_system_value", et_mail.getText().toString());
                sendMessageWithRequestRefresh(tempMsg, 2);
                dialog.dismiss();
            }
        });
    }

    public EditText getEditText() {
        return inputMenu.getPrimaryMenu().getEditText();
    }


    @Override
    public void newIncomingMessage(EntityBareJid from, org.jivesoftware.smack.packet.Message message, Chat chat) {
        // Only messages whose sender localpart is "r" plus the opposite uuid for role 1, or "u"
        // plus it otherwise, are handled; e.g. role 1 and uuid 42 give "r42".
        String myUuid = (role == 1 ? "r" : "u") + myConversation.getOppositeUuid();
        Log.i("EaseChatFragment", from.getLocalpart().toString() + "||||" + myUuid);
        if (myUuid.equals(from.getLocalpart().toString())) {
            System.out.println("message from : " + from + " : " + message.getBody());
            EMMessage msg = MsgUtils.convertToEmReceiveMsg(message, myUuid);
            // CMD "recall" and "mark_as_read" refresh the list when the message belongs to this
            // chat, recall also marking it read, and "recruiter_leave" shows the note; every
            // non-CMD message goes to receiveMsgProcess.
            if (msg.getType() == Type.CMD) {
                String action = ((EMCmdMessageBody) msg.getBody()).action();
                if("recall".equalsIgnoreCase(action)){
                    //只刷新最新的信息
                    if(msg.getFrom().equals(toChatUsername) || msg.getTo().equals(toChatUsername) || msg.conversationId().equals(toChatUsername)){
                        messageList.refreshSelectLast();
                        MsgUtils.markMsgAsRead(conversation, msg.getMsgId(), getContext());
                    }
                }else if("mark_as_read".equalsIgnoreCase(action)){
                    //只刷新最新的信息
                    if(msg.getFrom().equals(toChatUsername) || msg.getTo().equals(toChatUsername) || msg.conversationId().equals(toChatUsername)){
                        messageList.refreshSelectLast();
                    }
                }else if("recruiter_leave".equalsIgnoreCase(action)){
                    activity.runOnUiThread(() -> titleBar.setNoteVisibility(View.VISIBLE));
                }
            } else {
                receiveMsgProcess(msg);
            }
        }
    }

    private void receiveMsgProcess(EMMessage msg) {
        if (myConversation != null) {
            String chatCard = msg.getStringAttribute("card", "");
            // A card counts only when its receiver type is 1; then the subtitle comes from the
            // cached EaseUser, the note is hidden, and the position adapter, if built, selects the
            // card's position.
            if (!chatCard.isEmpty()) {
                ChatCard card = JsonUtil.getEntity(chatCard, ChatCard.class);
                if (card.getReceiverType() != 1) {
                    Log.i("EaseChatFragment", "对方补发的卡片消息，不处理");
                } else {
                    if (EaseUserUtils.getUserInfo(toChatUsername) != null) {
                        EaseUser easeUser = EaseUserUtils.getUserInfo(toChatUsername);
                        if (easeUser != null) {
                            activity.runOnUiThread(() -> {
                                titleBar.setSubTitle(easeUser.getSubTitle());
                                titleBar.setNoteVisibility(View.GONE);
                            });
                        }
                        if (positionBasicInfoAdapter != null) {
                            positionBasicInfoAdapter.setCurrentPositionId(card.getPosition().getId());
                        }
                    }
                }
            }


            // Statuses 0, 2 and 3 re-enable the top actions and recompute the pending labels on
            // each incoming message.
            int sessionStatus = myConversation.getStatus();
            if (sessionStatus == 0 || sessionStatus == 2 || sessionStatus == 3) {
                enableTop();
                checkRequesting();
            }
            // A missing chat_system attribute reads as 400, which matches no case; the listed
            // codes clear the pending phone, WeChat and resume state.
            int status = msg.getIntAttribute("chat_system", 400);
            activity.runOnUiThread(() -> {
                switch (status) {
                    case 101:
                    case 102:
                        releasePhoneRequesting();
                        break;
                    case 201:
                    case 202:
                        releaseWechatRequesting();
                        break;
                    case 301:
                    case 302:
                    case 305:
                        releaseResumeRequesting();
                        break;
                }
            });
            //处理面试消息
            interviewMsgProcess(msg);
        }
        // The list refresh and read marking run even when myConversation is null, as long as the
        // message belongs to this chat by sender, recipient or conversation id.
        if (msg.getFrom().equals(toChatUsername) || msg.getTo().equals(toChatUsername)
                || msg.conversationId().equals(toChatUsername)) {
            messageList.refreshSelectLast();
            MsgUtils.markMsgAsRead(conversation, msg.getMsgId(), getContext());
        }
    }

    /**
     * Any message with a chat_interview attribute triggers a full banner reload from the cache
     * plus a server refresh through setUpInterview.
     */
    private void interviewMsgProcess(EMMessage msg) {
        String interviewStr = msg.getStringAttribute("chat_interview", "");
        if (!interviewStr.isEmpty()) {
            setUpInterview();
        }
    }

}
