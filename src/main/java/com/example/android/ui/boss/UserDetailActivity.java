/*
 * Shows a job seeker's profile to a recruiter and lets the recruiter favorite the person, report
 * them, or start or continue a chat about one of the recruiter's positions. initData reads the
 * launching intent, and any push payload through initPushData, then loadAllData runs on a network
 * pool thread. That task fetches the user and, when a position id resolves above zero, the
 * position detail, then fills the views on the UI thread and switches panels through
 * setLoadingStatus. The contact button either opens an existing conversation or sends a card
 * message whose outcome reaches newCardHandler or modifyCardHandler, and those handlers update the
 * local conversation and open ECChatActivity. The fields user, positionDetail, userInChat and
 * positionInChat are shared by these paths, and the button, report and collect handlers assume
 * loadAllData has already filled user.
 */
package com.example.android.ui.boss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.a.a.a_2;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.common.ActiveStatus;
import com.example.android.data.UserDetailDataCache;
import com.example.android.fragment.EduLevelDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.ReportActivity;
import com.example.android.ui.VipWebActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.LoadingStatus;
import com.example.android.utils.Utility;
import com.example.chat.ECChatActivity;
import com.example.jobAndroid.R;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.GreetingItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.recruiter.RecruiterFavoriteUserIdHolder;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.GreetingItem;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.UserBasicDisplay;
import com.hyphenate.common.model.company.WorkExperience;
import com.hyphenate.common.model.position.JobDesire;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.model.user.Certification;
import com.hyphenate.common.model.user.EducateExperience;
import com.hyphenate.common.model.user.ProjectExperience;
import com.hyphenate.common.model.user.SummaryUserInfo;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.model.user.UserSummaryInfo;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.NetUtil;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import f.d0.a.b.d_2;
import f.o0.c.a.o_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class UserDetailActivity extends EpinBaseActivity {
    public static final String TAG = "UserDetailActivity";

    public LinearLayout ll_basic;
    public LinearLayout ll_edu_exp;
    public LinearLayout ll_work_exp;
    public LinearLayout ll_project_exp;
    public LinearLayout ll_certificates;
    public LinearLayout ll_interest;
    public LinearLayout ll_loading;
    public LinearLayout ll_load_success;
    public LinearLayout ll_load_failed;
    public LinearLayout ll_frozen;

    public CircleImageView user_head_image_url;
    public CircleImageView user_header_gender;

    public TextView tv_adv;
    public TextView tv_name;
    public TextView tv_info;
    public TextView tv_status;
    public TextView tv_active_status;
    public TextView tv_work_year;
    public TextView tv_edu_degree;
    public TextView tv_age;
    public TextView tv_desire_title;
    public TextView tv_salary;
    public TextView tv_industry;
    public TextView tv_title;
    public TextView tv_work_exp_title;
    public TextView tv_interest;
    public TextView tv_load_failed;

    public AutoLabelUI al_certificates;

    public Button bt_contact;
    public ImageView iv_collect_user;

    /**
     * Optional summary passed in the intent; while loading or after a failure, setLoadingStatus
     * shows its name and position text ahead of summaryUser and userBasicDisplay.
     */
    public UserSummaryInfo summary;

    /**
     * Second fallback for the placeholder header, used only when summary is null.
     */
    public SummaryUserInfo summaryUser;

    /**
     * Last fallback for the placeholder header; when all three are null the basic block is hidden
     * during loading.
     */
    public UserBasicDisplay userBasicDisplay;

    /**
     * Set only after getUser returns code 200, so it stays null until a successful load; the chat
     * handlers, setChatString and jumpToChat all dereference it without a check.
     */
    public User user;

    /**
     * Filled only when positionId resolves above zero and the position request returns 200; a null
     * value makes the contact button toast instead of opening a chat.
     */
    public PositionDetail positionDetail;

    /**
     * Read from the "allowChangePosition" extra, false by default; together with userInChat and
     * positionInChat it decides whether the contact button first asks to switch the chat's
     * position.
     */
    public boolean allowChangePosition;

    /**
     * Recomputed by setChatString: true when the recruiter conversation map holds an entry keyed
     * by "u" plus the user's uuid.
     */
    public boolean userInChat;

    /**
     * True when the existing conversation is about the same position as positionDetail; it is left
     * at its previous value when either of the two is null.
     */
    public boolean positionInChat;

    /**
     * Uuid of the profile to fetch and to report; a push payload sets it first, and the "uuid"
     * extra fills it only when it is still empty.
     */
    public String intentUuid;

    /**
     * Uuid taken from the loaded user, used as the entry to look for, add or remove in
     * favoriteUserUuids.
     */
    public String userUuid;


    /**
     * Display text from the "workYear" extra; when empty, the load computes it from the user's
     * graduation year and work year and stores it here.
     */
    public String workYear;

    /**
     * When non-empty, the first profile request goes through the getUser variant that takes this
     * key, and the desire and position-based variants are skipped.
     */
    public String key;

    /**
     * Position the recruiter is viewing the profile for; loadAllData may replace it with the
     * selected recommend position or reset it to 0 before requesting details.
     */
    public int positionId;

    /**
     * Read from the "desireId" extra with -1 as default; only a value above zero selects
     * getUserWithDesireId.
     */
    public int desireId;

    /**
     * From the "loadData" extra, true by default; when false, initData shows the loading panel but
     * starts no request, so only reload fetches data.
     */
    public boolean loadDataWhenCreate = true;

    /**
     * Set to true after a successful user response, which makes later loadAllData tasks return at
     * once; reload clears it so a retry actually fetches.
     */
    public AtomicBoolean dataLoaded = new AtomicBoolean(false);

    /**
     * Taken with tryLock in loadAllData, so a second load started while one runs returns at once
     * instead of waiting.
     */
    public final Lock lock = new ReentrantLock();

    /**
     * Binds the views, wires the click and scroll listeners, starts the data load and creates the
     * two chat result handlers; when isResuming is set it returns before any of this, and every
     * view field then stays null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }

        setContentView(R.layout.activity_user_detail);

        iv_collect_user = findViewById(R.id.collect_user);
        ImageView iv_report = findViewById(R.id.report);
        user_head_image_url = findViewById(R.id.user_head_image_url);
        user_header_gender = findViewById(R.id.user_header_gender);
        tv_adv = findViewById(R.id.tv_adv);
        tv_name = findViewById(R.id.tv_name);
        tv_info = findViewById(R.id.tv_info);
        tv_status = findViewById(R.id.tv_status);
        tv_active_status = findViewById(R.id.tv_active_status);
        tv_work_year = findViewById(R.id.tv_work_year);
        tv_edu_degree = findViewById(R.id.tv_edu_degree);
        tv_age = findViewById(R.id.tv_age);
        tv_desire_title = findViewById(R.id.tv_desire_title);
        tv_salary = findViewById(R.id.tv_salary);
        tv_industry = findViewById(R.id.tv_industry);
        tv_title = findViewById(R.id.tv_title);
        tv_interest = findViewById(R.id.tv_interest);
        tv_work_exp_title = findViewById(R.id.tv_work_exp_title);
        bt_contact = findViewById(R.id.bt_contact);
        tv_load_failed = findViewById(R.id.tv_load_failed);
        ScrollView sv_content = findViewById(R.id.sv_content);

        ll_edu_exp = (LinearLayout) findViewById(R.id.ll_edu_exp);
        ll_work_exp = (LinearLayout) findViewById(R.id.ll_work_exp);
        ll_project_exp = (LinearLayout) findViewById(R.id.ll_project_exp);
        ll_certificates = (LinearLayout) findViewById(R.id.ll_certificates);
        ll_interest = (LinearLayout) findViewById(R.id.ll_interest);
        ll_loading = findViewById(com.hyphenate.easeui.R.id.ll_loading);
        ll_load_success = findViewById(R.id.ll_load_success);
        ll_load_failed = findViewById(R.id.ll_load_failed);
        ll_frozen = findViewById(R.id.ll_frozen);
        ll_basic = findViewById(R.id.ll_basic);
        al_certificates = findViewById(R.id.al_certificates);

        // Checks run in order: a valid click with network, not the recruiter's own uuid, a loaded
        // position, and then the optional prompt to switch positions.
        bt_contact.setOnClickListener((v) -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) {
                return;
            }

            // Compares the loaded user's uuid with the signed-in identity, so this reads user and
            // needs a completed load.
            if (user.getUserInfo().getUuid().equals(
                IdentityCache.INSTANCE.getUuid(UserDetailActivity.this))) {
                Utility.showToastMsgCenter("不能自己和自己沟通", UserDetailActivity.this);
                return;
            }

            if (positionDetail == null) {
                Utility.showToastMsgCenter("至少发布一个职位", UserDetailActivity.this);
                return;
            }

            // The confirm dialog appears only when switching is allowed, a chat with this person
            // already exists and that chat is about a different position; every other case goes to
            // sendCardAndJumpToChat, which opens an existing chat or creates a new one.
            if (allowChangePosition && userInChat && !positionInChat) {
                Dialog dialog = new EaseAlertDialog(UserDetailActivity.this, null,
                    "您正在与该人才沟通其他职位, 是否更换意向职位?", null, (confirmed, bundle) -> {
                    if (confirmed) {
                        changePosition();
                    }
                }, true);
                dialog.show();
                // The rounded background is applied to the dialog's window after show();
                // requireNonNull throws if the dialog has no window.
                Objects.requireNonNull(dialog.getWindow())
                    .setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);

            } else {
                sendCardAndJumpToChat();
            }
        });

        sv_content.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                int oldScrollY) {
                // The compact title appears once the content has scrolled 150 pixels or more; for
                // example a scrollY of 149 hides it and 150 shows it.
                if (scrollY >= 150) {
                    tv_title.setVisibility(View.VISIBLE);
                } else {
                    tv_title.setVisibility(View.GONE);
                }
            }
        });

        // initData may start loadAllData on a pool thread; the handlers assigned later in this
        // method are used only after a send from the contact button, so they are already in place
        // by then.
        initData();

        iv_collect_user.setOnClickListener((v) -> {
            collectUser();
        });

        iv_report.setOnClickListener((v) -> {
            if (!Utility.isValidClickWithNetWorkCheck(UserDetailActivity.this)) {
                return;
            }
            // 跳转到投诉/举报页面
            Intent intent = new Intent(UserDetailActivity.this, ReportActivity.class);
            // The report screen receives the fixed role and type values and intentUuid, which may
            // still be null when neither the push payload nor the intent supplied a uuid.
            intent.putExtra("role", 2); // 被举报的对象的角色
            intent.putExtra("type", 3);
            intent.putExtra("uuid", intentUuid);
            startActivity(intent);
        });

        // Receives the result of the card sent by sendCardAndJumpToChat: what 0 means the chat was
        // created, -2 shows the quota dialog, and any other value shows an error toast. It runs on
        // the main looper, so it can touch views.
        newCardHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The loading dialog opened in sendCardAndJumpToChat is closed first, whatever the
                // outcome.
                NormalProgressDialog.stopLoading();
                // Chat ids are "u" followed by the user's uuid, the same key used by
                // setChatString, sendCardAndJumpToChat and jumpToChat.
                String emUserId = "u" + user.getUserInfo().getUuid();

                // Fetched before the switch so that both failure branches can clear it; this
                // two-argument call may return null, which those branches check.
                EMConversation emConversation =
                    SmackClient.getInstance()
                        .getEMChatManager()
                        .getConversation(emUserId, EMConversation.EMConversationType.Chat);

                switch (message.what) {
                    case 0:
                        // Builds the local conversation from the loaded user and positionDetail,
                        // with sponsor set to 1 and the address joined from the position's city,
                        // area and company address.
                        Conversation conversation = new Conversation();
                        conversation.setOppositeUuid(user.getUserInfo().getUuid());
                        conversation.setPositionId(positionDetail.getPosition().getId());
                        conversation.setSponsor(1);
                        conversation.setAddress(
                            CommonUtil.getDetailAddress(
                                positionDetail.getPosition().getAddress().getCity(),
                                positionDetail.getPosition().getAddress().getArea(),
                                positionDetail.getPosition().getAddress().getCompanyAddr()));
                        conversation.setHeadImg(user.getUserInfo().getHeadImg());
                        conversation.setSalaryDown(positionDetail.getPosition().getSalaryDown());
                        conversation.setSalaryUp(positionDetail.getPosition().getSalaryUp());
                        conversation.setName(user.getUserInfo().getName());
                        conversation.setCompanyName(positionDetail.getCompany().getShortName());
                        conversation.setDuty(positionDetail.getRecruiter().getDuty());
                        conversation.setPositionName(positionDetail.getPosition().getPositionName());
                        conversation.setLatestSyncTime(IdentityCache.INSTANCE.getLatestConnTime());
                        // The conversation id and creation time come from the message data; the id
                        // is set only when non-empty, and the time defaults to 0 when the key is
                        // absent.
                        String convId = message.getData().getString("conv_id");
                        if (!TextUtils.isEmpty(convId)) {
                            conversation.setId(convId);
                        }
                        conversation.setCreatedTime(
                            message.getData().getLong("expect_new_conv_time", 0));
                        // Adding it to the recruiter holder means setChatString will later find
                        // this conversation and show the continue-chat text.
                        ConversationHolder.getRecruiterInstance().addConversation(conversation);
                        // The greeting step runs only when recruiter data is present and its
                        // greeting status is 1; otherwise the flow goes straight to the chat
                        // screen.
                        if (RecruiterData.INSTANCE.getRecruiter(UserDetailActivity.this) != null) {
                            RecruiterInfo recruiterInfo = RecruiterData.INSTANCE
                                .getRecruiter(UserDetailActivity.this).getRecruiterInfo();
                            if (recruiterInfo.getGreetingStatus() == 1) {
                                // 开启招呼语
                                String greetingContent = "";
                                // Greeting id 999 takes the recruiter's own greeting content as it
                                // is; any other id is looked up in the boss greeting map, and a
                                // missing entry leaves the content empty so nothing is sent.
                                if (recruiterInfo.getGreetingId() == 999) {
                                    greetingContent = recruiterInfo.getGreetingContent();
                                } else {
                                    GreetingItem greetingItem =
                                        GreetingItemHolder.BOSS_INSTANCE.getMap(
                                            UserDetailActivity.this).get(
                                            recruiterInfo.getGreetingId());
                                    if (greetingItem != null) {
                                        greetingContent = greetingItem.getContent();
                                    }
                                    if (greetingContent != null) {
                                        // Text between the first 「 and the first 」 is replaced
                                        // everywhere by the position name, then "（示例职位）" is
                                        // removed; for example "招聘「销售（示例职位）」" with position
                                        // "Android" becomes "招聘「Android」". Without both brackets
                                        // the text is left unchanged.
                                        int position1 = greetingContent.indexOf("「");
                                        int position2 = greetingContent.indexOf("」");
                                        if (position1 >= 0 && position2 >= 0) {
                                            String toReplaceText =
                                                greetingContent.substring(position1 + 1, position2);
                                            greetingContent =
                                                greetingContent.replace(toReplaceText,
                                                    positionDetail.getPosition()
                                                        .getPositionName())
                                                    .replace("（示例职位）", "");
                                        }
                                    }
                                }
                                // An empty or null greeting sends nothing; a non-empty one is sent
                                // into the same conversation before the chat screen opens.
                                if (!TextUtils.isEmpty(greetingContent)) {
                                    EMMessage emMessage = EMMessage.createTxtSendMessage(
                                        greetingContent, emUserId);
                                    SmackClient.getInstance().smackChatManager().sendMessage(
                                        emMessage, emConversation, UserDetailActivity.this, null);
                                }
                            }
                        }

                        // 跳转到聊天界面
                        jumpToChat();

                        break;
                    // Code -2 calls clear() on the conversation when one was returned, then offers
                    // the membership page through a two-button dialog.
                    case -2:
                        if (emConversation != null) {
                            emConversation.clear();
                        }
                        Dialog dialog = new EaseAlertDialog(UserDetailActivity.this, "温馨提示",
                            "您今日就该职位的沟通权益已用完，开通【VIP会员】可增加沟通次数，联系更多求职者～", "暂不考虑", "去开通", null,
                            (confirmed, bundle) -> {
                                if (confirmed) {
                                    Intent intent =
                                        new Intent(UserDetailActivity.this, VipWebActivity.class);
                                    intent.putExtra("title", "会员中心");
                                    // The page address is the remote station base plus a
                                    // member-centre route plus the recruiter's uuid, which
                                    // requires RecruiterData to still return a recruiter when the
                                    // user confirms.
                                    intent.putExtra("url",
                                        RemoteLocationHolder.getmStation()
                                            + "#/recruiter/memberCenter/"
                                            + RecruiterData.INSTANCE.getRecruiter(
                                            UserDetailActivity.this).getRecruiterInfo().getUuid());
                                    startActivity(intent);
                                }
                            }, true);
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
                        break;
                    default:
                        if (emConversation != null) {
                            emConversation.clear();
                        }
                        // Shows the "error" text from the message data, or a generic create-chat
                        // failure text when that is empty.
                        String message_error = message.getData().getString("error", "");
                        if (message_error.isEmpty()) {
                            message_error = "创建聊天失败";
                        }
                        String finalMessage_error = message_error;
                        // This handler already runs on the main thread, so runOnUiThread executes
                        // the toast right away.
                        runOnUiThread(
                            () -> Utility.showToastMsg(finalMessage_error, UserDetailActivity.this));
                        break;
                }
            }
        };

        // Receives the result of the card sent by changePosition: -1 toasts a failure, 0 retargets
        // the existing conversation and opens the chat, and other codes do nothing beyond closing
        // the loading dialog.
        modifyCardHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                NormalProgressDialog.stopLoading();
                // Same "u" plus uuid key as in the other chat paths; here the three-argument
                // getConversation call is used, as in changePosition.
                String emUserId = "u" + user.getUserInfo().getUuid();

                EMConversation emConversation =
                    SmackClient.getInstance()
                        .getEMChatManager()
                        .getConversation(emUserId, EMConversation.EMConversationType.Chat, true);

                switch (message.what) {
                    case -1:
                        runOnUiThread(
                            () -> Utility.showToastMsg("更换意向职位失败", UserDetailActivity.this));
                        break;
                    case 0:
                        // Assumes a conversation already exists for this id, which holds because
                        // this path starts only from the switch dialog, shown when userInChat is
                        // true.
                        Conversation conversation = ConversationHolder.getConversationById(emUserId);
                        conversation.setPositionId(positionDetail.getPosition().getId());
                        conversation.setPositionName(positionDetail.getPosition().getPositionName());

                        // A local message carrying the chat_system attributes with one text for
                        // each side is inserted as already read, so the switch appears in the chat
                        // history without counting as unread.
                        EMMessage emMessageSystemMessage = EMMessage.createTxtSendMessage("test", emUserId);
                        emMessageSystemMessage.setAttribute("chat_system", 999);
                        emMessageSystemMessage.setAttribute("chat_system_from", "您更换了与对方沟通的职位");
                        emMessageSystemMessage.setAttribute("chat_system_to", "对方更换了与您沟通的职位");
                        emMessageSystemMessage.setUnread(false);
                        // When the server supplied "additional_msg_id", the inserted message takes
                        // that id; otherwise it keeps the id it was created with.
                        String msgId = message.getData().getString("additional_msg_id", "");
                        if (!msgId.isEmpty()) {
                            emMessageSystemMessage.setMsgId(msgId);
                        }
                        emConversation.insertMessage(emMessageSystemMessage);

                        jumpToChat();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Assigned in onCreate and passed to sendMessage by sendCardAndJumpToChat.
     */
    public Handler newCardHandler;

    /**
     * Assigned in onCreate and passed to sendMessage by changePosition.
     */
    public Handler modifyCardHandler;

    // 检测快速点击，上次成功点击后指定间隔内的点击事件都会被过滤
    public static long lastSuccessfulClickTime = 0;

    /**
     * Static, so at most one add or remove favorite request runs at a time across all instances of
     * this screen; a tap that finds it set is only logged.
     */
    public static AtomicBoolean collectUserOngoing = new AtomicBoolean(false);

    /**
     * Toggles the favorite state of the shown user: it filters out taps without network and taps
     * less than one second after the last accepted one, then runs a delete or an add request on a
     * network pool thread and updates the list and star on the UI thread.
     */
    private void collectUser() {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses a one-second window; the time of the last accepted tap is static, so it is shared
        // across instances.
        if (isFastClickCollectingUser(1)) {
            System.out.println(sdf.format(new Date()) + "，点击事件触发得太快");
            return;
        }
        // The list is loaded lazily from RecruiterFavoriteUserIdHolder; when the holder also
        // returns null the tap does nothing.
        if (favoriteUserUuids == null) {
            favoriteUserUuids =
                (List<String>) RecruiterFavoriteUserIdHolder.getInstance().getData(UserDetailActivity.this);
            if (favoriteUserUuids == null) {
                return;
            }
        }
        // Current membership decides the request: a present uuid means remove, an absent one means
        // add.
        if (favoriteUserUuids.contains(userUuid)) {
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                // The flag is cleared in the finally block as soon as the request returns, so the
                // response handling below runs after another request may already have started.
                if (collectUserOngoing.compareAndSet(false, true)) {
                    ResponseBody bodyNC;
                    try {
                        // 取消收藏
                        System.out.println(sdf.format(new Date()) + "，取消收藏开始--------------------：");
                        // The loading dialog is shown and stopped from this pool thread around the
                        // blocking delete call.
                        NormalLoadingDialog.showLoading(UserDetailActivity.this);
                        bodyNC = RecruiterApiImpl.getInstance().deleteFavoriteUser(
                            IdentityCache.INSTANCE.getUuid(UserDetailActivity.this),
                            IdentityCache.INSTANCE.getToken(UserDetailActivity.this), userUuid);
                        NormalLoadingDialog.stopLoading();
                    } finally {
                        collectUserOngoing.compareAndSet(true, false);
                    }

                    if (bodyNC != null && !Utility.authenticationValid(this, bodyNC.getCode())) {
                        return;
                    }
                    // On code 200 every entry equal to userUuid is removed on the UI thread, so
                    // duplicates are dropped as well, and then the star is redrawn.
                    if (bodyNC != null && bodyNC.getCode() == 200) {
                        runOnUiThread(() -> {

                            Iterator<String> its = favoriteUserUuids.iterator();
                            while (its.hasNext()) {
                                String temp = its.next();
                                if (temp.equals(userUuid)) {
                                    its.remove();
                                }
                            }
                            initCollectView();
                            Utility.showToastMsgCenter("取消收藏", UserDetailActivity.this);
                        });
                    } else {
                        runOnUiThread(
                            () -> Utility.showErrorMsgByResponse(bodyNC, UserDetailActivity.this));
                    }
                } else {
                    System.out.println(sdf.format(new Date()) + ", 上次事件尚未结束，忽略本次取消收藏事件");
                }
            });
        } else {
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                if (collectUserOngoing.compareAndSet(false, true)) {
                    ResponseBody bodyC;
                    try {
                        System.out.println(sdf.format(new Date()) + "，收藏人才开始--------------------：");
                        // The add request is a form with the user uuid and the current positionId,
                        // which may be -1 or 0 when no position resolved, plus the recruiter's
                        // uuid and token.
                        RequestInfo<RequestBody> requestInfo = new RequestInfo<>();
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("userUuid", String.valueOf(userUuid));
                        builder.add("positionId", String.valueOf(positionId));
                        // 收藏人才
                        FormBody formBody = builder.build();
                        requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(UserDetailActivity.this));
                        requestInfo.setToken(IdentityCache.INSTANCE.getToken(UserDetailActivity.this));
                        requestInfo.setRequestBody(formBody);
                        NormalLoadingDialog.showLoading(UserDetailActivity.this);
                        bodyC = RecruiterApiImpl.getInstance().addFavoriteUser(requestInfo);
                        NormalLoadingDialog.stopLoading();
                    } finally {
                        collectUserOngoing.compareAndSet(true, false);
                    }
                    if (bodyC != null && !Utility.authenticationValid(this, bodyC.getCode())) {
                        return;
                    }
                    // On code 200 the uuid is appended on the UI thread and the star is redrawn;
                    // any other code shows the server's error.
                    if (bodyC != null && bodyC.getCode() == 200) {
                        runOnUiThread(() -> {
                            favoriteUserUuids.add(userUuid);
                            initCollectView();
                            Utility.showToastMsgCenter("收藏成功", UserDetailActivity.this);
                        });
                    } else {
                        runOnUiThread(
                            () -> Utility.showErrorMsgByResponse(bodyC, UserDetailActivity.this));
                    }
                } else {
                    System.out.println(sdf.format(new Date()) + ", 上次事件尚未结束，忽略本次收藏事件");
                }
            });
        }
    }

    /**
     * Returns true when less than interval seconds have passed since the last accepted call, and
     * records the time only on an accepted call. With interval 1, calls at 0 s, 0.6 s and 1.2 s
     * give false, true and false, because 1.2 s is measured from 0 s, not from the rejected 0.6 s.
     */
    public static boolean isFastClickCollectingUser(long interval) {
        final long intervalNano = TimeUnit.NANOSECONDS.convert(interval, TimeUnit.SECONDS);
        final long currentTimestamp = System.nanoTime();
        System.out.println(
            (currentTimestamp + ", " + lastSuccessfulClickTime + ", " + intervalNano));
        if (currentTimestamp - lastSuccessfulClickTime < intervalNano) {
            return true;
        } else {
            lastSuccessfulClickTime = currentTimestamp;
            return false;
        }
    }

    /**
     * Recruiter's favorite user uuids, loaded lazily from RecruiterFavoriteUserIdHolder;
     * collectUser adds and removes entries on the UI thread.
     */
    public List<String> favoriteUserUuids;

    /**
     * Draws the selected star when userUuid is in the favorites list and the plain star otherwise,
     * loading the list first if needed and drawing nothing when it is unavailable.
     */
    private void initCollectView() {
        if (favoriteUserUuids == null) {
            favoriteUserUuids =
                (List<String>) RecruiterFavoriteUserIdHolder.getInstance().getData(UserDetailActivity.this);
            if (favoriteUserUuids == null) {
                return;
            }
        }
        if (favoriteUserUuids.contains(userUuid)) {
            iv_collect_user.setImageResource(R.mipmap.star_selected);
        } else {
            iv_collect_user.setImageResource(R.mipmap.star);
        }
    }

    /**
     * Collects the launch parameters and then either shows the no-connection panel, shows the
     * loading panel, or starts loadAllData. initPushData runs first so that push values win; the
     * intent's uuid and positionId extras only fill gaps left empty or at zero or below.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            initPushData(intent);
            if (TextUtils.isEmpty(intentUuid)) {
                intentUuid = intent.getStringExtra("uuid");
            }
            if (positionId <= 0) {
                positionId = intent.getIntExtra("positionId", -1);
            }

            // desireId, the summaries, allowChangePosition, key and workYear are always read from
            // the intent, with no push override.
            desireId = intent.getIntExtra("desireId", -1);

            summary = (UserSummaryInfo) intent.getSerializableExtra("summary");

            summaryUser = (SummaryUserInfo) intent.getSerializableExtra("summaryUserInfo");

            userBasicDisplay = (UserBasicDisplay) intent.getSerializableExtra("userBasic");

            allowChangePosition = intent.getBooleanExtra("allowChangePosition", false);

            key = intent.getStringExtra("key");

            workYear = intent.getStringExtra("workYear");

            // A network state of 1 shows the no-connection panel before the "loadData" extra is
            // even read, so any retry has to come from reload.
            if (NetUtil.getNetWorkStart(this) == 1) {
                setLoadingStatus(LoadingStatus.LOAD_FAILED_NO_CONNECTION);
                return;
            }
            setLoadingStatus(LoadingStatus.LOADING);

            // With "loadData" false the loading panel stays visible and no request starts.
            loadDataWhenCreate = intent.getBooleanExtra("loadData", true);
            if (!loadDataWhenCreate) {
                return;
            }

            loadAllData();
        }
    }

    /**
     * Fills intentUuid and positionId from a pushMessage of type "user" when the "key_message"
     * extra is present, or otherwise fills positionId from the intent, first as an int extra and
     * then as a string extra.
     */
    private void initPushData(Intent intent) {
        o_2 pushMessage = (o_2) intent.getSerializableExtra("key_message");
        if (pushMessage != null) {
            // A pushMessage whose "pushType" is not "user" leaves both fields untouched, so
            // initData falls back to the intent's "uuid" and "positionId" extras.
            if (!"user".equals((String) pushMessage.d().get("pushType"))) {
                return;
            }
            intentUuid = (String) pushMessage.d().get("uuid");

            // A missing or non-numeric "positionId" in the payload is swallowed and leaves
            // positionId at its current value.
            try {
                String local_uuidInt = (String) pushMessage.d().get("positionId");
                positionId = Integer.parseInt(local_uuidInt);
            } catch (Exception e) {
            }
        } else {
            // A positive int extra is final; otherwise a string extra is parsed, so "42" gives 42
            // while an empty or non-numeric string keeps the 0 read here.
            positionId = intent.getIntExtra("positionId", 0);
            if (positionId > 0) {
                return;
            }
            String local_uuidString = intent.getStringExtra("positionId");

            if (TextUtils.isEmpty(local_uuidString)) {
                return;
            }

            try {
                positionId = Integer.parseInt(local_uuidString);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Retries the load after a valid click with network; dataLoaded is cleared first because
     * loadAllData returns at once while it is true.
     */
    public void reload(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }
        dataLoaded.set(false);
        loadAllData();
    }

    /**
     * Loads the profile on a network pool thread. It resolves which profile request to make from
     * key, desireId and positionId, optionally fetches the position detail, and then posts the
     * view filling to the UI thread. Runs that overlap are dropped through tryLock, and a run
     * after a successful load does nothing until reload clears dataLoaded.
     */
    public void loadAllData() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            if (!lock.tryLock()) {
                return;
            }

            try {
                if (dataLoaded.get()) {
                    return;
                }
                // Checked again on the pool thread because the network may have dropped since
                // initData ran.
                if (!Utility.isValidClickWithNetWorkCheck(this)) {
                    setLoadingStatus(LoadingStatus.LOAD_FAILED_NO_CONNECTION);
                    return;
                }

                ResponseBody<User> user1 = null;

                // The key-based request is tried first; it uses positionId as received, before the
                // fallbacks below can change it.
                if (!TextUtils.isEmpty(key)) {
                    user1 = UserApiImpl.getInstance().getUser(intentUuid,
                        IdentityCache.INSTANCE.getToken(this), key, positionId);
                }
                // 当没有positionid时，默认为用当前正在使用的职位
                if (positionId == 0
                    && UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition() != null) {
                    // A positionId of 0 is replaced by the recommend cache's selected position
                    // when one exists.
                    positionId = UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getId();
                } else if (UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition() == null) {
                    // With no selected position at all, positionId is forced to 0 whatever it was;
                    // for example a received 7 becomes 0, so neither the position check below nor
                    // the detail request runs.
                    Log.e(TAG, "招聘官无开放职位");
                    positionId = 0;
                }
                // The desire-based request is used only when the key path gave no response and
                // desireId is above zero.
                if (desireId > 0 && user1 == null) {
                    user1 = UserApiImpl.getInstance()
                        .getUserWithDesireId(intentUuid,
                            IdentityCache.INSTANCE.getToken(UserDetailActivity.this), desireId,
                            positionId);
                }
                // A positive positionId is checked against the recruiter's own positions: it is
                // kept only when found with status 2, and otherwise replaced by the selected
                // position's id or by 0. The whole list being null or empty counts as not found.
                if (positionId > 0 && user1 == null) {
                    boolean exists = false;
                    List<PositionShortInfo> positionShortInfoList =
                        RecruiterData.INSTANCE.getPositionShortInfoList(this);
                    if (positionShortInfoList != null && !positionShortInfoList.isEmpty()) {
                        for (PositionShortInfo positionShortInfo : RecruiterData.INSTANCE.getPositionShortInfoList(
                            this)) {
                            if (positionShortInfo.getId() == positionId) {
                                exists = true;
                                if (positionShortInfo.getStatus() != 2) {
                                    if (UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition() != null) {
                                        positionId = UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getId();
                                    } else {
                                        positionId = 0;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    if (!exists) {
                        if (UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition() != null) {
                            positionId = UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getId();
                        } else {
                            positionId = 0;
                        }
                    }
                }
                // Plain getUser is the final fallback when neither the key nor the desire path
                // produced a response.
                if (user1 == null) {
                    user1 = UserApiImpl.getInstance()
                        .getUser(intentUuid,
                            IdentityCache.INSTANCE.getToken(UserDetailActivity.this), positionId);
                }

                // Position detail is fetched only for a positive id; a failed authentication check
                // returns with the panels unchanged, and a code other than 200 leaves
                // positionDetail as it was.
                if (positionId > 0) {
                    ResponseBody<PositionDetail> positionDetailResponseBody =
                        PositionApiImpl.getInstance()
                            .getPositionDetailById(positionId,
                                IdentityCache.INSTANCE.getToken(UserDetailActivity.this));

                    if (!Utility.authenticationValid(this,
                        positionDetailResponseBody.getCode())) {
                        return;
                    }

                    if (positionDetailResponseBody.getCode() == 200) {
                        positionDetail = positionDetailResponseBody.getData();
                    }
                }

                if (!Utility.authenticationValid(this, user1.getCode())) {
                    return;
                }

                // Success path: the user is stored, userUuid is taken from it, and the gender icon
                // is chosen before switching to the UI thread, with gender 2 giving the female
                // icon and any other value the male one.
                if (user1.getCode() == 200) {
                    user = user1.getData();
                    System.out.println("用户详情：" + user.getWorkExperience().toString());

                    userUuid = user.getUserInfo().getUuid();
                    int resId;
                    if (user.getUserInfo().getGender() == 2) {
                        resId = R.mipmap.female;
                    } else {
                        resId = R.mipmap.male;
                    }

                    // All view updates run on the UI thread; dataLoaded is set below without
                    // waiting for this block to run.
                    runOnUiThread(() -> {
                        ImageLoaderUtils.loadHeadUser(user.getUserInfo().getHeadImg(),
                            user_head_image_url, user.getUserInfo().getGender());
                        user_header_gender.setImageDrawable(getDrawable(resId));
                        tv_name.setText(user.getUserInfo().getName());
                        tv_title.setText(user.getUserInfo().getName());
                        String workExpTitle = "工作经历";
                        // Students get the internship heading instead of the work-experience
                        // heading.
                        if (user.getUserInfo().getIdentity() == UserRole.STUDENT.getCode()) {
                            workExpTitle = "实习经历";
                        }
                        tv_work_exp_title.setText(workExpTitle);
                        // The three lists are sorted in place using their own natural order; the
                        // first work entry after sorting supplies the company and position line
                        // under the name.
                        Collections.sort(user.getWorkExperience());
                        Collections.sort(user.getProjectExperience());
                        Collections.sort(user.getEducateExperience());

                        WorkExperience workExperience = null;
                        if (user.getWorkExperience().size() > 0) {
                            workExperience = user.getWorkExperience().get(0);
                        }

                        if (workExperience != null) {
                            tv_info.setText(workExperience.getCompanyName() + " • " + workExperience.getPositionName());
                        }
                        // Work status 0 is treated as 3 before indexing the workStatus array with
                        // status minus one, so 0 and 3 both show element 2 and 1 shows element 0.
                        int status = user.getUserInfo().getWorkStatus();
                        if (status == 0) {
                            status = 3;
                        }
                        tv_status.setText(getResources().getStringArray(R.array.workStatus)[status - 1]);
                        tv_adv.setText(user.getUserInfo().getAdvantage());
                        // Only the first job desire is shown, giving position and city, the salary
                        // range, and the industry text from getIndustry.
                        if (user.getJobDesire() != null && !user.getJobDesire().isEmpty()) {
                            JobDesire jobDesire = user.getJobDesire().get(0);
                            if (jobDesire != null) {
                                tv_desire_title.setText(
                                    jobDesire.getPositionName() + " • " + jobDesire.getCityName());
                                tv_salary.setText(CommonUtil.getSalary(jobDesire.getSalaryDown(),
                                    jobDesire.getSalaryUp()));
                                tv_industry.setText(getIndustry(jobDesire.getIndustry()));
                            }
                        }
                        // A workYear passed in the intent wins; otherwise it is computed once here
                        // and kept in the field.
                        if (TextUtils.isEmpty(workYear)) {
                            workYear = CommonUtil.getWorkYearDisplay(user.getGraduatedYear(),
                                user.getUserInfo().getWorkYear());
                        }
                        tv_work_year.setText(workYear);
                        tv_edu_degree.setText(
                            CommonUtil.getDegree(user.getUserInfo().getEduDegree()));
                        // The degree view is hidden when CommonUtil.getDegree yields an empty
                        // text.
                        if (tv_edu_degree.getText().toString().isEmpty()) {
                            tv_edu_degree.setVisibility(View.GONE);
                        }
                        tv_age.setText(
                            CommonUtil.getAge(user.getUserInfo().getBirthday()) + "岁");
                        tv_active_status.setText(
                            ActiveStatus.getStatusByTime(user.getUserInfo().getOnlineAt()).value());
                        // Each init method appends new rows to its container on every call; the
                        // dataLoaded guard stops a second successful run from duplicating them.
                        initEduInfo();
                        initWorkInfo();
                        initProjectInfo();
                        initCertificates();
                        if (!TextUtils.isEmpty(user.getUserInfo().getHobbies())) {
                            ll_interest.setVisibility(View.VISIBLE);
                            tv_interest.setText(user.getUserInfo().getHobbies());
                        }
                        // Info status 101 switches to the frozen panel and returns before
                        // setChatString, LOAD_COMPLETE and initCollectView, so the contact text
                        // and favorite star are not set up.
                        if (user.getInfoStatus() == 101) {
                            setLoadingStatus(LoadingStatus.LOAD_FROZEN);
                            return;
                        }
                        setChatString();
                        setLoadingStatus(LoadingStatus.LOAD_COMPLETE);
                        initCollectView();
                    });
                    dataLoaded.set(true);
                } else {
                    ResponseBody<User> finalUser1 = user1;
                    runOnUiThread(() -> Utility.showErrorMsgByResponse(finalUser1,
                        UserDetailActivity.this));

                    // Any non-200 user response shows the server's error and the failed panel and
                    // leaves dataLoaded false so that reload can retry.
                    setLoadingStatus(LoadingStatus.LOAD_FAILED);
                    dataLoaded.set(false);
                }
            } finally {
                lock.unlock();
            }
        });
    }

    /**
     * Refreshes the contact button when the screen comes back, for example after a chat was
     * created, as long as a user is loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isResuming.get()) {
            return;
        }

        if (user != null) {
            setChatString();
        }
    }

    /**
     * Sets userInChat and positionInChat from the recruiter conversation map and labels the
     * contact button continue or start accordingly; it needs user to be loaded and makes the
     * button visible every time.
     */
    private void setChatString() {
        // 初步设置与人才沟通的意向职位
        boolean contacted = false;
        String emUserId = "u" + user.getUserInfo().getUuid();
        Conversation conversation =
            (Conversation) ConversationHolder.getRecruiterInstance().getConversationDataMap().get(emUserId);
        userInChat = conversation != null;
        if (positionDetail != null && conversation != null) {
            positionInChat = conversation.getPositionId() == positionDetail.getPosition().getId();
        }
        if (userInChat) {
            contacted = true;
        }

        String bt_chat = getString(contacted ? R.string.contact_continue : R.string.contact_now);
        bt_contact.setText(bt_chat);
        bt_contact.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one inflated row per education entry to ll_edu_exp, showing school, start-end range,
     * the major and degree text from getEduInfo, and school experience only when non-empty.
     */
    private void initEduInfo() {
        for (EducateExperience educateExperience : user.getEducateExperience()) {
            View view = getLayoutInflater().inflate(R.layout.user_detail_edu_item, null);
            TextView tv_school = view.findViewById(R.id.tv_school);
            tv_school.setText(educateExperience.getSchoolName());
            TextView tv_duration = view.findViewById(R.id.tv_duration);
            tv_duration.setText(educateExperience.getStartTime() + "-" + educateExperience.getEndTime());
            TextView tv_info = view.findViewById(R.id.tv_info);
            tv_info.setText(getEduInfo(educateExperience.getMajorName(), EduLevelDialogFragment.getDegreeByLevelId(educateExperience.getEduDegree())));
            TextView tv_ed_info = view.findViewById(R.id.tv_ed_info);
            if (!TextUtils.isEmpty(educateExperience.getSchoolExperience())) {
                tv_ed_info.setVisibility(View.VISIBLE);
                tv_ed_info.setText(educateExperience.getSchoolExperience());
            } else {
                tv_ed_info.setVisibility(View.GONE);
            }
            ll_edu_exp.addView(view);
        }
    }

    /**
     * Adds one row per project with name and role, date range, description, optional performance
     * and an optional link; the section becomes visible only when at least one project exists.
     */
    private void initProjectInfo() {
        List<ProjectExperience> projectExperiences = user.getProjectExperience();
        if (projectExperiences.isEmpty()) {
            return;
        }
        for (ProjectExperience projectExperience : projectExperiences) {
            View view = getLayoutInflater().inflate(R.layout.user_detail_project_item, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setText(
                projectExperience.getProjectName() + " • " + projectExperience.getProjectRole());
            TextView tv_duration = view.findViewById(R.id.tv_duration);
            tv_duration.setText(projectExperience.getStartTime() + "-" + projectExperience.getEndTime());
            TextView tv_description = view.findViewById(R.id.tv_description);
            tv_description.setText(projectExperience.getProjectDesc());
            TextView tv_performance = view.findViewById(R.id.tv_performance);
            if (!projectExperience.getProjectPerformance().isEmpty()) {
                tv_performance.setText("业绩：\n" + projectExperience.getProjectPerformance());
                tv_performance.setVisibility(View.VISIBLE);
            } else {
                tv_performance.setVisibility(View.GONE);
            }
            // website
            TextView tv_website_title = view.findViewById(R.id.tv_project_url_title);
            TextView tv_website = view.findViewById(R.id.tv_project_url);
            System.out.println("website:" + projectExperience.getProjectUrl());
            // The link row is shown only for a non-null value that is not blank after trimming.
            if (projectExperience.getProjectUrl() != null && !projectExperience.getProjectUrl().trim().isEmpty()) {
                tv_website.setText("" + projectExperience.getProjectUrl());
                tv_website_title.setVisibility(View.VISIBLE);
                tv_website.setVisibility(View.VISIBLE);
                tv_website.setOnClickListener((v) -> {
                    if (!Utility.isValidClickWithNetWorkCheck(this)) {
                        return;
                    }
                    Intent intent1 = new Intent();
                    Uri webpage = Uri.parse(projectExperience.getProjectUrl());
                    // Only http and https schemes open a viewer; a value with no scheme, or any
                    // other scheme, shows an invalid-address toast instead.
                    if (webpage == null || (!"http".equals(webpage.getScheme()) && !"https".equals(webpage.getScheme()))) {
                        Utility.showToastMsg("无效的地址，无法跳转", this);
                        return;
                    }
                    intent1.setData(webpage);
                    intent1.setAction(Intent.ACTION_VIEW);
                    startActivity(intent1);
                });
            } else {
                tv_website_title.setVisibility(View.GONE);
                tv_website.setVisibility(View.GONE);
            }
            ll_project_exp.addView(view);
        }
        ll_project_exp.setVisibility(View.VISIBLE);
    }

    /**
     * Passes each certification name to al_certificates.a and shows the certificates section only
     * when the list is non-empty.
     */
    private void initCertificates() {
        List<Certification> certifications = user.getCertification();
        if (certifications.isEmpty()) {
            return;
        }
        for (Certification certification : certifications) {
            al_certificates.addLabel(certification.getName());
        }
        ll_certificates.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the work section for a null or empty list; otherwise adds one row per entry with
     * company, date range, position and optional department, optional performance, tags and the
     * work content.
     */
    private void initWorkInfo() {
        List<WorkExperience> workExperiences = user.getWorkExperience();
        if (workExperiences == null || workExperiences.isEmpty()) {
            ll_work_exp.setVisibility(View.GONE);
        } else {
            for (WorkExperience workExperience : workExperiences) {
                View view = getLayoutInflater().inflate(R.layout.user_detail_work_item, null);
                TextView tv_company = view.findViewById(R.id.tv_company);
                tv_company.setText(workExperience.getCompanyName());
                TextView tv_duration = view.findViewById(R.id.tv_duration);
                tv_duration.setText(workExperience.getStartTime() + "-" + workExperience.getEndTime());
                TextView tv_position = view.findViewById(R.id.tv_position);
                StringBuilder sb = new StringBuilder();
                sb.append(workExperience.getPositionName());
                // Department is appended after a bullet only when non-empty, giving for example
                // "Engineer • Platform".
                if (!workExperience.getDepartment().isEmpty()) {
                    sb.append(" • " + workExperience.getDepartment());
                }
                tv_position.setText(sb.toString());
                TextView tv_performance = view.findViewById(R.id.tv_performance);
                if (!workExperience.getWorkPerformance().isEmpty()) {
                    tv_performance.setText("业绩：\n" + workExperience.getWorkPerformance());
                    tv_performance.setVisibility(View.VISIBLE);
                } else {
                    tv_performance.setVisibility(View.GONE);
                }
                AutoLabelUI autoLabelUI = view.findViewById(R.id.al_tag);
                // Tags come from a comma-split of the entry's tag string, and empty pieces from
                // doubled or trailing commas are skipped.
                String[] tags = StringUtil.getCommaSplitArray(workExperience.getTags());
                for (String tag : tags) {
                    if (tag.isEmpty()) {
                        // 值为空，略过
                        continue;
                    }
                    autoLabelUI.addLabel(tag);
                }
                TextView tv_content = view.findViewById(R.id.tv_content);
                tv_content.setText(workExperience.getWorkContent());
                ll_work_exp.addView(view);
            }
        }
    }

    /**
     * Joins major and degree with a bullet, or returns the degree alone when the major is empty;
     * for example "Math" and "X" give "Math • X".
     */
    private String getEduInfo(String major, String degree) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(major)) {
            sb.append(major);
            sb.append(" • ");
        }
        sb.append(degree);
        return sb.toString();
    }

    /**
     * Empty industry shows the unlimited-industry text; otherwise ASCII commas become full-width
     * commas after the prefix, so "IT,Finance" yields the prefix followed by "IT，Finance".
     */
    private String getIndustry(String industry) {
        if (TextUtils.isEmpty(industry)) {
            return "行业不限";
        }
        return "期望行业 : " + " " + industry.replaceAll(",", "，");
    }

    /**
     * Opens the chat directly when a recruiter conversation for this user already exists;
     * otherwise it sends a card message built from positionDetail and the user, and newCardHandler
     * finishes the flow.
     */
    private void sendCardAndJumpToChat() {
        if (positionDetail == null) {
            Log.e(TAG, "职位为空");
            Utility.showToastMsg("意向职位为空，请检查后重试", this);
            return;
        }
        String userEMId = "u" + user.getUserInfo().getUuid();
        Conversation conversation =
            (Conversation) ConversationHolder.getRecruiterInstance().getConversationDataMap().get(userEMId);
        if (conversation == null) {
            // The loading dialog opened here is closed by newCardHandler when the send result
            // arrives.
            NormalProgressDialog.showLoading(this, "正在创建聊天...", true, 1000);
            String emUserId = userEMId;

            EMConversation emConversation = SmackClient.getInstance()
                .getEMChatManager()
                .getConversation(emUserId, EMConversation.EMConversationType.Chat, true);

            ChatCard card = ChatUtils.newChatCard(positionDetail, user, this);

            // The card travels as JSON in the "card" attribute of a text message whose body is
            // "[新招呼]".
            EMMessage emMessage = EMMessage.createTxtSendMessage("[新招呼]", emUserId);
            emMessage.setAttribute("card", JsonUtil.toJson(card));
            SmackClient.getInstance()
                .smackChatManager()
                .sendMessage(emMessage, emConversation, UserDetailActivity.this, null, newCardHandler);
        } else {
            jumpToChat();
        }
    }

    // 更换与该人才沟通的意向职位
    private void changePosition() {
        // Sends a new card for positionDetail into the existing conversation with sender type 1;
        // modifyCardHandler then retargets the local conversation and opens the chat. It is
        // reached only from the confirm dialog, so user and positionDetail are already non-null.
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }
        String emUserId = "u" + user.getUserInfo().getUuid();
        NormalProgressDialog.showLoading(this, "正在创建聊天...", true, 1000);

        EMConversation emConversation = SmackClient.getInstance()
            .getEMChatManager()
            .getConversation(emUserId, EMConversation.EMConversationType.Chat, true);

        ChatCard card = ChatUtils.newChatCard(positionDetail, user, this);
        card.setSenderType(1);

        EMMessage emMessage = EMMessage.createTxtSendMessage("[新招呼]", emUserId);
        emMessage.setAttribute("card", JsonUtil.toJson(card));
        SmackClient.getInstance()
            .smackChatManager()
            .sendMessage(emMessage, emConversation, UserDetailActivity.this, null, modifyCardHandler);
    }

    /**
     * Opens ECChatActivity with the "u" plus uuid chat id, the user's name and role 2.
     */
    private void jumpToChat() {
        Intent intent = new Intent(UserDetailActivity.this, ECChatActivity.class);
        intent.putExtra("userId", "u" + user.getUserInfo().getUuid());
        intent.putExtra("name", user.getUserInfo().getName());
        intent.putExtra("role", 2);
        startActivity(intent);
    }

    /**
     * Switches between the loading, failed, success and frozen panels on the UI thread. For the
     * loading and failure states the header is filled from the intent summaries and the favorite
     * star is hidden; a completed load shows the header and star, and the frozen state returns
     * before either branch.
     */
    private void setLoadingStatus(LoadingStatus loadingStatus) {
        runOnUiThread(() -> {
            boolean viewLoadStatus = true;
            switch (loadingStatus) {
                case LOAD_FAILED_NO_CONNECTION:
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failed.setVisibility(View.VISIBLE);
                    ll_load_success.setVisibility(View.GONE);
                    // The no-connection and bad-network cases differ only in the failure text
                    // shown.
                    tv_load_failed.setText(getResources().getString(R.string.network_unavailable_page));
                    break;
                case LOAD_FAILED:
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failed.setVisibility(View.VISIBLE);
                    ll_load_success.setVisibility(View.GONE);
                    tv_load_failed.setText(getResources().getString(R.string.network_bad_page));
                    break;
                case LOAD_COMPLETE:
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failed.setVisibility(View.GONE);
                    Utility.smoothVisibleSlow(ll_load_success);
                    viewLoadStatus = false;
                    break;
                case LOADING:
                    ll_loading.setVisibility(View.VISIBLE);
                    ll_load_failed.setVisibility(View.GONE);
                    ll_load_success.setVisibility(View.GONE);
                    break;
                case LOAD_FROZEN:
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failed.setVisibility(View.GONE);
                    ll_load_success.setVisibility(View.GONE);
                    ll_frozen.setVisibility(View.VISIBLE);
                    iv_collect_user.setVisibility(View.GONE);
                    // Frozen returns here, so ll_basic keeps whatever visibility it had before.
                    return;
                default:
                    viewLoadStatus = false;
                    break;
            }

            if (viewLoadStatus) {
                // Header fallback order is summary, then summaryUser, then userBasicDisplay; the
                // block is hidden only when all three are null.
                if (summary != null) {
                    tv_name.setText(summary.getUserInfo().getName());
                    tv_info.setText(summary.getWorkInfo().getPositionDisplay());
                    ll_basic.setVisibility(View.VISIBLE);
                } else if (summaryUser != null) {
                    tv_name.setText(summaryUser.getName());
                    tv_info.setText(summaryUser.getPositionDisplay());
                    ll_basic.setVisibility(View.VISIBLE);
                } else if (userBasicDisplay == null) {
                    ll_basic.setVisibility(View.GONE);
                } else {
                    tv_name.setText(userBasicDisplay.getName());
                    tv_info.setText(userBasicDisplay.getPositionDisplay());
                    ll_basic.setVisibility(View.VISIBLE);
                }
                iv_collect_user.setVisibility(View.GONE);
            } else {
                ll_basic.setVisibility(View.VISIBLE);
                iv_collect_user.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Uses the file returned by d_2.c().b().a for the head image when there is one, or the head
     * image string itself otherwise, and hands that path to a new a_2 from a_2.A().
     */
    public void showBigPicture(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        File file = d_2.c().b().a(user.getUserInfo().getHeadImg());

        String path = file != null
            ? file.getAbsolutePath()
            : user.getUserInfo().getHeadImg();

        a_2 previewer = a_2.A();
        previewer.a(this);
        previewer.a(path);
        previewer.a(false);
        previewer.z();
    }

    /**
     * Finishes with RESULT_OK and an empty intent, so the caller always receives OK from this
     * button.
     */
    @Override
    public void back(View v) {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
