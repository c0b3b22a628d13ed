/*
 * Shows one job position to a job seeker and lets them favourite, share or report it, or start a
 * chat with its recruiter. onCreate binds the views, may prefill the header from a
 * PositionShortInfo extra, then calls loadAllData, which builds three main-thread handlers and has
 * initPosition fetch the PositionDetail on a pool thread. The fetch result moves through handler
 * messages: 0 runs loadData, which fills the page, map and company and posts 1, which runs
 * initBoss and marks the page loaded. The lock and dataLoaded flags stop repeat loads. Chat
 * actions send a card message, and its result arrives on newCardHandler or modifyCardHandler.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import c.a.a.a_2;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.common.ActiveStatus;
import com.example.android.common.Defines;
import com.example.android.fragment.ShareDialogFragment;
import com.example.android.ui.CustomerActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.ReportActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.LoadingStatus;
import com.example.android.utils.Utility;
import com.example.android.view.EpinInfoWindowAdapter;
import com.example.android.view.ShowMoreTextView;
import com.example.chat.ECChatActivity;
import com.example.jobAndroid.R;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.GreetingItemHolder;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.data.holder.user.UserFavoritePositionIdHolder;
import com.hyphenate.common.model.Address;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.GreetingItem;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.Position;
import com.hyphenate.common.model.position.PositionCompanySummary;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.RecruiterSummary;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.NetUtil;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.utils.SpannableUtils;
import com.hyphenate.easeui.utils.TextClickInput;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import f.d0.a.b.d_2;
import f.o0.c.a.o_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * positionDetail is null until the fetch in initPosition succeeds. It is written on a pool thread
 * and then read on the main thread once handler message 0 arrives.
 */
public class JobDetailActivity extends EpinBaseActivity {
    /**
     * System.nanoTime of the last favourite click that isFastClickCollectingUser accepted. It is
     * static, so every instance of this activity shares the same one-second throttle.
     */
    public static long lastSuccessfulClickTime;
    /**
     * Set while a favourite add or remove request runs on the pool thread. It is static, so it
     * spans all instances, and compareAndSet lets only one request run at a time.
     */
    public static AtomicBoolean collectPositionOngoing = new AtomicBoolean(false);

    public TextureMapView mMapView = null;
    public AutoLabelUI position_tags;
    public AMap aMap = null;
    public ScrollView sv_content;
    /**
     * Ids of the positions the user has favourited, taken from UserFavoritePositionIdHolder.
     * Whether positionId is in this list decides both the star icon and whether a tap adds or
     * removes.
     */
    public List<Integer> favoritePositionIds;
    public PositionDetail positionDetail;
    public LinearLayout ll_loading;
    public LinearLayout ll_load_failed;
    public LinearLayout ll_content;
    public LinearLayout ll_open;
    public RelativeLayout rl_content;
    public LatLng latLng;
    public View empty_map;
    public LinearLayout ll_boss;
    public LinearLayout ll_job_detail_title;
    public LinearLayout ll_company;
    public CircleImageView boss_header_image;
    /**
     * Result of splitting positionTags on commas in the last loadData.
     */
    public String[] tags;
    public RoundedImageView iv_company_logo;
    public Button bt_contact;
    public ShowMoreTextView tv_desc;
    public TextView tv_name, tv_title, tv_salary, tv_location, tv_degree, tv_exp, tv_nature,
                     tv_company_name, tv_company_info,
                     tv_boss_name, tv_boss_info, tv_active_status, tv_load_failed, tv_closed;
    public RecruiterSummary boss;
    public ImageView iv_collect_position, iv_report, iv_share, iv_boss_jump;
    public User user;
    /**
     * Id of the position to show. Push data sets it first, then the "id" intent extra; it stays 0
     * when neither gives one.
     */
    public int positionId;
    /**
     * Optional summary passed by the caller. It is used only to prefill the header text before the
     * full detail arrives.
     */
    public PositionShortInfo positionShortInfo;
    /**
     * All three post to the main looper and are rebuilt each time loadAllData gets past its
     * guards. handler drives the load sequence; the other two receive the results of chat sends.
     */
    public Handler modifyCardHandler, newCardHandler, handler;
    /**
     * True when no PositionShortInfo was passed. The loading and failure states then also hide
     * rl_content, because there is no prefilled header to show.
     */
    public boolean allowEmptyPage = false;
    /**
     * False when the "loadData" extra is false. onCreate then stops before loadAllData, and the
     * page stays in the loading state until loadAllData or reload is called.
     */
    public boolean loadDataWhenCreate = true;
    /**
     * bossInChat means a conversation with this recruiter already exists; positionInChat means
     * that conversation is about this position. setChatString sets both, and together they decide
     * whether the contact button asks to change position.
     */
    public boolean bossInChat, positionInChat;
    /**
     * Set once handler message 1 has run. loadAllData returns early while it is true, and reload
     * clears it.
     */
    public AtomicBoolean dataLoaded = new AtomicBoolean(false);
    /**
     * Stops loadAllData runs from overlapping. loadAllData takes it with getAndSet; handler
     * releases it after each message, and the 10-second fallback also frees it.
     */
    public final AtomicBoolean lock = new AtomicBoolean(false);

    @Override
    public void back(View view) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports isResuming, layout and loading are skipped; onResume checks
        // the same flag.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_job_detail);

        bt_contact = findViewById(R.id.bt_contact);
        position_tags = findViewById(R.id.job_detail_tags);
        ll_boss = findViewById(R.id.ll_boss);
        ll_job_detail_title = findViewById(R.id.ll_job_detail_title);
        ll_company = findViewById(R.id.ll_company);
        iv_collect_position = findViewById(R.id.collect_position);
        iv_share = findViewById(R.id.iv_share);
        iv_report = findViewById(R.id.report);
        tv_desc = findViewById(R.id.tv_desc);
        tv_title = findViewById(R.id.tv_title);
        tv_salary = findViewById(R.id.tv_salary);
        tv_location= findViewById(R.id.tv_location);
        tv_degree = findViewById(R.id.tv_degree);
        tv_exp = findViewById(R.id.tv_exp);
        tv_name = findViewById(R.id.tv_name);
        tv_nature = findViewById(R.id.tv_nature);
        tv_company_name = findViewById(R.id.tv_company_name);
        tv_company_info = findViewById(R.id.tv_company_info);
        tv_active_status = findViewById(R.id.tv_active_status);
        tv_load_failed = findViewById(R.id.tv_load_failed);
        iv_company_logo = findViewById(R.id.iv_company_logo);
        tv_boss_name = findViewById(R.id.tv_boss_name);
        tv_boss_info = findViewById(R.id.tv_boss_info);
        boss_header_image = findViewById(R.id.boss_header_image);
        sv_content = findViewById(R.id.sv_content);
        ll_loading = findViewById(com.hyphenate.easeui.R.id.ll_loading);
        ll_load_failed = findViewById(R.id.ll_load_failed);
        ll_content = findViewById(R.id.ll_content);
        rl_content = findViewById(R.id.rl_content);
        mMapView = findViewById(R.id.job_detail_map);
        empty_map = findViewById(R.id.empty_map);
        iv_boss_jump = findViewById(R.id.iv_boss_jump);
        ll_open = findViewById(R.id.ll_open);
        tv_closed = findViewById(R.id.tv_closed);

        // Starts in the loading state, so content and action buttons stay hidden until the fetch
        // completes.
        setLoadingStatus(LoadingStatus.LOADING);
        // The map view needs the activity lifecycle passed on to it. onResume, onPause,
        // onSaveInstanceState and onDestroy below pass on the rest.
        mMapView.onCreate(savedInstanceState);
        if (getIntent() != null) {
            positionShortInfo = (PositionShortInfo) getIntent().getSerializableExtra("positionShortInfo");

            loadDataWhenCreate = getIntent().getBooleanExtra("loadData", true);

            // The summary prefills title, salary, degree, experience and location while the detail
            // loads; loadData later overwrites them from the full position.
            if (positionShortInfo != null) {
                tv_title.setText(positionShortInfo.getPositionName());
                tv_name.setText(positionShortInfo.getPositionName());
                tv_salary.setText(CommonUtil.getSalaryAndMonth(positionShortInfo.getSalaryDown(),
                        positionShortInfo.getSalaryUp(), positionShortInfo.getSalaryMonth()));
                tv_degree.setText(CommonUtil.getDegree(positionShortInfo.getEducation()));
                tv_exp.setText(CommonUtil.getExp(positionShortInfo.getWorkExperience()));
                tv_location.setText(CommonUtil.getAddress(positionShortInfo.getCity(), positionShortInfo.getArea(), positionShortInfo.getBusinessArea()));
            }
            else {
                allowEmptyPage = true;
            }
        }

        if (!loadDataWhenCreate) {
            return;
        }

        loadAllData();
    }

    public void loadAllData() {
        // getAndSet checks and takes the lock in one atomic step, so a second call while a load is
        // running returns without doing anything.
        if (lock.getAndSet(true)) {
            return;
        }
        // Already loaded: release the lock just taken and keep the current page.
        if (dataLoaded.get()) {
            lock.set(false);
            return;
        }
        // No network: show the no-connection page and release the lock, so reload can try again.
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            setLoadingStatus(LoadingStatus.LOAD_FAILED_NO_CONNECTION);
            lock.set(false);
            return;
        }

        // Read once per load. initCollectView and collectPosition read it again if this returns
        // null.
        favoritePositionIds = (List<Integer>) UserFavoritePositionIdHolder.getInstance().getData(JobDetailActivity.this);
        setJumpToCustomer();

        // Runs the load sequence on the main thread: message 0 comes from initPosition's worker, 1
        // from initCompany, and -1 on a failed fetch. The lock is released after every message, so
        // a later reload can run.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default: break;
                    // Position detail has arrived: fill the page. loadData ends by posting message
                    // 1 through initCompany.
                    case 0:
                        loadData();
                        break;
                    case 1:
                        // Fills the recruiter section and the final status; only this branch marks
                        // the page loaded.
                        initBoss();
                        dataLoaded.set(true);
                        break;
                    case -1:
                        // The fetch failed or returned a non-200 code: show the retry page and
                        // leave dataLoaded false.
                        setLoadingStatus(LoadingStatus.LOAD_FAILED);
                        dataLoaded.set(false);
                }
                lock.set(false);
            }
        };

        // Receives the result of the first card sent to a recruiter who has no existing
        // conversation, from sendCardAndJumpToChat.
        newCardHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Stops the progress dialog shown before the send, whatever the outcome.
                NormalProgressDialog.stopLoading();

                // A conversation with a recruiter is keyed as "r" plus the recruiter uuid, in the
                // chat manager and in ConversationHolder. Every chat path in this class builds the
                // same key.
                String conversationUuid = "r" + positionDetail.getRecruiter().getUuid();
                EMConversation conv = SmackClient.getInstance().getEMChatManager()
                        .getConversation(conversationUuid, EMConversation.EMConversationType.Chat);

                switch (msg.what) {
                    default: break;
                    case 0:
                        // Success: build the local conversation record from the loaded position,
                        // recruiter and company, so the chat list can show it without another
                        // fetch.
                        Conversation conversation = new Conversation();
                        conversation.setOppositeUuid(positionDetail.getRecruiter().getUuid());
                        conversation.setPositionId(positionDetail.getPosition().getId());
                        conversation.setSponsor(1);
                        conversation.setAddress(CommonUtil.getDetailAddress(
                                positionDetail.getPosition().getAddress().getCity(),
                                positionDetail.getPosition().getAddress().getArea(),
                                positionDetail.getPosition().getAddress().getCompanyAddr()
                        ));
                        conversation.setHeadImg(positionDetail.getRecruiter().getHeadImg());
                        conversation.setSalaryDown(positionDetail.getPosition().getSalaryDown());
                        conversation.setSalaryUp(positionDetail.getPosition().getSalaryUp());
                        conversation.setName(positionDetail.getRecruiter().getName());
                        conversation.setCompanyName(positionDetail.getCompany().getShortName());
                        conversation.setDuty(positionDetail.getRecruiter().getDuty());
                        conversation.setPositionName(positionDetail.getPosition().getPositionName());
                        conversation.setLatestSyncTime(IdentityCache.INSTANCE.getLatestConnTime());

                        // Uses the conversation id from the result data when one is present;
                        // otherwise no id is set here.
                        String conv_id = msg.getData().getString("conv_id");
                        if (!TextUtils.isEmpty(conv_id)) {
                            conversation.setId(conv_id);
                        }
                        {   // set conversation created time
                            // The created time comes from expect_new_conv_time in the result data
                            // and is 0 when that key is missing.
                            long after_create_conv = msg.getData().getLong("expect_new_conv_time", 0l);
                            conversation.setCreatedTime(after_create_conv);
                        }


                        // Registered before jumpToChat, so when the user comes back, setChatString
                        // finds it and the button reads as continuing the chat.
                        ConversationHolder.getUserInstance().addConversation(conversation);

                        // Auto-greeting runs only when the user's greetingStatus is 1. A
                        // greetingId of 999 picks the user's own greetingContent; any other id is
                        // looked up in the greeting map, and a missing entry leaves content empty,
                        // so nothing is sent.
                        if (UserData.INSTANCE.getUser(JobDetailActivity.this) != null) {
                            UserInfo info = UserData.INSTANCE.getUser(JobDetailActivity.this).getUserInfo();
                            if (info.getGreetingStatus() == 1) {
                                String content = "";
                                if (info.getGreetingId() == 999) {
                                    content = info.getGreetingContent();
                                }
                                else {
                                    GreetingItem greetingItem = GreetingItemHolder.USER_INSTANCE.getMap(JobDetailActivity.this).get(info.getGreetingId());
                                    if (greetingItem != null) {
                                        content = greetingItem.getContent();
                                        if (content != null) {
                                            // Every occurrence of the text between the first 「 and
                                            // the first 」 becomes this position's name, then the
                                            // literal （示例职位） is removed. For example,
                                            // "你好「工程师」（示例职位）" with position "Java" becomes
                                            // "你好「Java」". If either bracket is missing, the text
                                            // is sent unchanged.
                                            int start = content.indexOf("「");
                                            int end = content.indexOf("」");
                                            if (start >= 0 && end >= 0) {
                                                content = content.replace(content.substring(start + 1, end), positionDetail.getPosition().getPositionName());
                                                content = content.replace("（示例职位）", "");
                                            }
                                        }
                                    }
                                }
                                // Empty content from either branch means no greeting is sent; the
                                // chat still opens below.
                                if (!TextUtils.isEmpty(content)) {
                                    EMMessage emMessage = EMMessage.createTxtSendMessage(content, conversationUuid);
                                    SmackClient.getInstance().smackChatManager().sendMessage(emMessage,
                                            conv, JobDetailActivity.this, null);
                                }
                            }
                        }
                        jumpToChat();
                        break;
                    case -1:
                        // Failure: clear the local conversation for this recruiter if one exists,
                        // then show the error from the result data, or the default text when it is
                        // empty.
                        if (conv != null) {
                            conv.clear();
                        }
                        String errorMsg = msg.getData().getString("error", "");
                        if (errorMsg.isEmpty()) {
                            errorMsg = "创建聊天失败";
                        }
                        final String finalErrorMsg = errorMsg;
                        JobDetailActivity.this.runOnUiThread(()->{
                            Utility.showToastMsg(finalErrorMsg, JobDetailActivity.this);
                        });
                }
            }
        };

        // Receives the result of the card sent after the user agrees to switch the position they
        // are discussing with a recruiter they already chat with.
        modifyCardHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                NormalProgressDialog.stopLoading();
                String conversationUuid = "r" + positionDetail.getRecruiter().getUuid();
                EMConversation conv = SmackClient.getInstance().getEMChatManager().getConversation(conversationUuid, EMConversation.EMConversationType.Chat, true);
                switch (msg.what) {
                    default: break;
                    case 0:
                        // Success: point the existing conversation at this position, so
                        // setChatString afterwards reports positionInChat as true.
                        Conversation conversation = ConversationHolder.getConversationById(conversationUuid);
                        conversation.setPositionId(positionDetail.getPosition().getId());
                        conversation.setPositionName(positionDetail.getPosition().getPositionName());

                        // A local marker message: the chat_system attributes hold one text for the
                        // sender's side and one for the other side. It is marked read, so it adds
                        // no unread count.
                        EMMessage changePositionAttr = EMMessage.createTxtSendMessage("test", conversationUuid);
                        changePositionAttr.setAttribute("chat_system", 999);
                        changePositionAttr.setAttribute("chat_system_from", "您更换了与对方沟通的职位");
                        changePositionAttr.setAttribute("chat_system_to", "对方更换了与您沟通的职位");

                        changePositionAttr.setUnread(false);

                        // Uses the message id from the result data when present, so the local
                        // marker shares that id; otherwise the id created with the message is
                        // kept.
                        String msg_id = msg.getData().getString("additional_msg_id", "");
                        if (!msg_id.isEmpty()) {
                            changePositionAttr.setMsgId(msg_id);
                        }

                        conv.insertMessage(changePositionAttr);

                        ConversationHolder.getUserInstance().addConversation(conversation);
                        jumpToChat();
                        break;
                    case -1:
                        Utility.showToastMsg("更换意向职位失败", JobDetailActivity.this);
                        break;
                }
            }
        };

        // If no handler message arrives within 10 seconds, for example when the worker stops on
        // invalid authentication, the lock is freed anyway. compareAndSet does nothing if the lock
        // was already released.
        handler.postDelayed(() -> {
            // fallback
            lock.compareAndSet(true, false);
        }, 10000);

        // The current user, whose uuid the favourite requests send.
        user = UserData.INSTANCE.getUser(this);

        // Must run after the handlers above exist, because its worker posts to handler.
        initPosition();

        // A tap does nothing when the status is -4. Otherwise it opens BossPageActivity with the
        // recruiter summary and the company short name.
        ll_boss.setOnClickListener(v-> {
            if (!Utility.isValidClickWithNetWorkCheck(JobDetailActivity.this)) {
                return;
            }
            // the recruiter has left
            if (positionDetail.getPosition().getStatus() == -4) {
                return;
            }
            Intent intent = new Intent(JobDetailActivity.this, BossPageActivity.class);
            intent.putExtra("bossInfo", positionDetail.getRecruiter());
            intent.putExtra("company", positionDetail.getCompany().getShortName());
            startActivity(intent);
        });

        // Opens the company page for the position's company id and short name.
        ll_company.setOnClickListener(v-> {
            if (!Utility.isValidClickWithNetWorkCheck(JobDetailActivity.this)) {
                return;
            }
            Intent intent = new Intent(JobDetailActivity.this, CompanyViewActivity.class);
            intent.putExtra("companyId", positionDetail.getCompany().getId());
            intent.putExtra("name", positionDetail.getCompany().getShortName());
            intent.putExtra("role", 1);

            startActivity(intent);
        });

        // Contact flow: it blocks chatting with oneself, asks to switch position when the existing
        // conversation is about another position, and otherwise sends the first card or reopens
        // the chat.
        bt_contact.setOnClickListener(v-> {
            if (!Utility.isValidClickWithNetWorkCheck(JobDetailActivity.this, true)) {
                return;
            }
            if (positionDetail.getRecruiter().getUuid().equals(IdentityCache.INSTANCE.getUuid(JobDetailActivity.this))) {
                Utility.showToastMsgCenter("不能自己和自己沟通", JobDetailActivity.this);
                return;
            }
            // bossInChat and positionInChat come from setChatString, which runs in loadData and in
            // onResume.
            if (bossInChat && !positionInChat) {
                showChangePositionAlertDialog();
                return;
            }
            sendCardAndJumpToChat();
        });

        // Shows the compact title tv_name once the content has scrolled 50 pixels or more, and
        // hides it again below that.
        sv_content.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY)-> {
            if (scrollY >= 50) {
                tv_name.setVisibility(View.VISIBLE);
            }
            else {
                tv_name.setVisibility(View.GONE);
            }
        });

        iv_collect_position.setOnClickListener(v -> collectPosition());

        // Builds the share sheet from the loaded detail. The url is the station base plus
        // "#/job/detail/" and the position id, and the image falls back to
        // Defines.COMPANY_LOGO_DEFAULT when the company logo is empty.
        iv_share.setOnClickListener(v-> {
            if (!Utility.isValidClickWithNetWorkCheck(JobDetailActivity.this)) {
                return;
            }
            Fragment fragment = new ShareDialogFragment();
            Bundle bundle = new Bundle();

            bundle.putString("url", RemoteLocationHolder.getmStation() + "#/job/detail/" + positionDetail.getPosition().getId());
            bundle.putString("image", TextUtils.isEmpty(positionDetail.getCompany().getLogo())
                    ? Defines.COMPANY_LOGO_DEFAULT : positionDetail.getCompany().getLogo());
            bundle.putString("title", positionDetail.getCompany().getShortName()
                    + "正在热招「" + positionDetail.getPosition().getPositionName() + "」");
            bundle.putString("salay", "薪资：" + CommonUtil.getSalaryAndMonth(
                    positionDetail.getPosition().getSalaryDown(), positionDetail.getPosition().getSalaryUp(), positionDetail.getPosition().getSalaryMonth()));
            bundle.putString("address", positionDetail.getPosition().getAddress().getCity() + " • "
                    + CommonUtil.getExp(positionDetail.getPosition().getWorkExperience()) + " • "
                    + CommonUtil.getDegree(positionDetail.getPosition().getEducation()));

            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Added without a container and committed with state loss allowed, so a tap just as
            // the activity saves its state does not throw.
            transaction.add(fragment, "");
            transaction.commitAllowingStateLoss();
        });

        // Opens the report screen for this position id.
        iv_report.setOnClickListener(v-> {
            if (!Utility.isValidClickWithNetWorkCheck(JobDetailActivity.this)) {
                return;
            }
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("role", 1);
            intent.putExtra("type", 1);
            intent.putExtra("positionId", positionDetail.getPosition().getId());
            startActivity(intent);
        });
    }

    /**
     * Resolves positionId, then fetches the full PositionDetail on the network pool. It posts 0 to
     * handler on a 200 response and -1 when the response is null or has another code.
     */
    private void initPosition() {
        Intent intent = getIntent();
        if (intent != null) {
            // Push data comes first: the "id" extra is read only when initPushData left positionId
            // at 0 or below.
            initPushData(intent);
            if (positionId <= 0) {
                positionId = intent.getIntExtra("id", 0);
            }

            // 1 means no network connection
            if (NetUtil.getNetWorkStart(this) == 1) {
                setLoadingStatus(LoadingStatus.LOAD_FAILED_NO_CONNECTION);
                return;
            }
            ThreadPoolUtil.getGetNetworkThreadPool().execute(()-> {
                ResponseBody<PositionDetail> responseBody = PositionApiImpl.getInstance()
                        .getPositionDetailById(positionId, IdentityCache.INSTANCE.getToken(JobDetailActivity.this));
                // When authenticationValid rejects the code, the worker stops without posting any
                // message to handler.
                if (responseBody != null && !Utility.authenticationValid(JobDetailActivity.this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    // Stored before posting, so loadData on the main thread reads the new detail.
                    positionDetail = responseBody.getData();
                    handler.sendEmptyMessage(0);
                }
                else {
                    handler.sendEmptyMessage(-1);
                }
            });
        }
    }

    /**
     * Toggles the favourite state of positionId: it removes the id if it is in favoritePositionIds
     * and adds it otherwise. A network check and the one-second throttle run first, then the
     * static in-flight flag inside each worker.
     */
    private void collectPosition() {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // ignore clicks that come too fast
        if (isFastClickCollectingUser(1)) {
            System.out.println(dateFormat.format(new Date()) + "，点击事件触发得太快");
            return;
        }

        // If the list was not available at load time, try once more; if it is still null, the tap
        // is ignored.
        if (favoritePositionIds == null) {
            favoritePositionIds = (List<Integer>) UserFavoritePositionIdHolder.getInstance().getData(this);
            if (favoritePositionIds == null) {
                return;
            }
        }

        if (favoritePositionIds.contains(positionId)) {
            ThreadPoolUtil.getGetNetworkThreadPool().execute(()-> {
                // process guard here
                if (! collectPositionOngoing.compareAndSet(false, true)) {
                    System.out.println(dateFormat.format(new Date()) + ", 上次事件尚未结束，忽略本次取消收藏事件");
                    return;
                }

                ResponseBody responseBody;
                try {
                    System.out.println("取消收藏开始--------------------：");
                    NormalLoadingDialog.showLoading(this);
                    responseBody = UserApiImpl.getInstance().deleteFavoritePosition(user.getUserInfo().getUuid(), IdentityCache.INSTANCE.getToken(JobDetailActivity.this), positionId);
                    NormalLoadingDialog.stopLoading();

                } finally {
                    // 不管成功还是失败都必须标记事件处理结束，才能放开下次收藏事件的执行
                    collectPositionOngoing.compareAndSet(true, false);
                }

                // An invalid-authentication code returns here without touching the list.
                if (responseBody != null && !Utility.authenticationValid(JobDetailActivity.this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    runOnUiThread(()-> {
                        // new Integer(positionId) makes List.remove treat the id as an element;
                        // remove with a plain int would remove by index.
                        favoritePositionIds.remove(new Integer(positionId));
                        initCollectView();
                        Utility.showToastMsgCenter("取消收藏", JobDetailActivity.this);
                    });
                }
                else {
                    runOnUiThread(()-> {
                        Utility.showErrorMsgByResponse(responseBody, JobDetailActivity.this);
                    });
                }
            });
        }
        else {
            ThreadPoolUtil.getGetNetworkThreadPool().execute(()-> {
                // process guard here
                if (! collectPositionOngoing.compareAndSet(false, true)) {
                    System.out.println(dateFormat.format(new Date()) + ", 上次事件尚未结束，忽略本次收藏事件");
                    return;
                }

                ResponseBody responseBody;
                try {
                    System.out.println("收藏职位开始--------------------：");
                    // A form body with one field: positionId as a decimal string.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("positionId", String.valueOf(positionId))
                            .build();
                    RequestInfo<RequestBody> requestInfo = new RequestInfo<>();
                    requestInfo.setUuid(user.getUserInfo().getUuid());
                    requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
                    requestInfo.setRequestBody(requestBody);

                    NormalLoadingDialog.showLoading(this);
                    responseBody = UserApiImpl.getInstance().addFavoritePosition(requestInfo);
                    NormalLoadingDialog.stopLoading();
                } finally {
                    // 不管成功还是失败都必须做此标记
                    collectPositionOngoing.compareAndSet(true, false);
                }

                if (responseBody != null && !Utility.authenticationValid(JobDetailActivity.this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    runOnUiThread(()-> {
                        // The list and the star change only after a 200 response, and they change
                        // on the main thread.
                        favoritePositionIds.add(positionId);
                        initCollectView();
                        Utility.showToastMsgCenter("收藏成功", JobDetailActivity.this);
                    });
                }
                else {
                    runOnUiThread(()-> {
                        Utility.showErrorMsgByResponse(responseBody, JobDetailActivity.this);
                    });
                }
            });
        }
    }

    /**
     * Returns true when less than the given number of seconds has passed since the last accepted
     * call; only a false result records the current time. With 1 second and a call accepted at 5.0
     * s, a call at 5.4 s gives 0.4e9 < 1e9 ns, so it returns true and nothing changes. A call at
     * 6.2 s gives 1.2e9 ns, returns false and stores 6.2 s.
     */
    public static boolean isFastClickCollectingUser(long nowLimitDurationSecond) {
        // Converts seconds to nanoseconds to match System.nanoTime; for example, 1 becomes
        // 1,000,000,000.
        long limit = TimeUnit.NANOSECONDS.convert(nowLimitDurationSecond, TimeUnit.SECONDS);

        long now = System.nanoTime();

        System.out.println(now + ", " + lastSuccessfulClickTime + ", " + limit);

        // Compares the difference of two nanoTime values rather than an absolute value, since
        // nanoTime has no fixed origin.
        if (now - lastSuccessfulClickTime < limit) {
            return true;
        }
        else {
            lastSuccessfulClickTime = now;
            return false;
        }
    }

    /**
     * Centres a map that cannot be moved on the position's address and adds one marker with its
     * info window open. Releasing a touch on the map opens JobAddressPathActivity.
     */
    private void initAmapMarker() {
        // The placeholder is hidden before the coordinates are parsed, so it stays hidden even
        // when parsing fails below.
        empty_map.setVisibility(View.GONE);
        // The map is fetched once and reused on later loads.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        Address address = positionDetail.getPosition().getAddress();
        try {
            // Latitude and longitude are parsed from the address strings. A null or unparsable
            // value returns here, with no marker, camera move or touch listener.
            latLng = new LatLng(Double.valueOf(address.getLatitude()), Double.valueOf(address.getLongitude()));
        }
        catch (Exception e) {
            return;
        }

        // A negative bottom margin for the map logo, with all gestures and zoom controls off,
        // gives a fixed preview at zoom level 15.
        aMap.getUiSettings().setLogoBottomMargin(-50);
        aMap.getUiSettings().setAllGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15f);
        aMap.moveCamera(update);

        // The custom info window adapter is set before the marker is added, so showInfoWindow
        // below uses it.
        aMap.setInfoWindowAdapter(new EpinInfoWindowAdapter(this));

        // The marker title is the address formatted by toFormatString, and it is what the info
        // window shows.
        Marker newMarker = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.locate_orange)))
                .position(latLng)
                .title(address.toFormatString()));
        newMarker.setDraggable(false);
        newMarker.setVisible(true);
        newMarker.showInfoWindow();
        newMarker.setClickable(true);

        if (aMap != null) {
            aMap.setOnMapTouchListener((motionEvent)-> {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {       // 注意！此处为自定义点击事件！在滑动地图的情况下也会触发！
                    if (!Utility.isValidClickWithNetWorkCheck(this)) {
                        return;
                    }
                    Intent intent = new Intent(this, JobAddressPathActivity.class);
                    // The whole Address object is passed as an extra.
                    intent.putExtra("address", positionDetail.getPosition().getAddress());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Sets the star icon from whether positionId is in favoritePositionIds. When the ids cannot be
     * loaded, the icon is left as it is.
     */
    private void initCollectView() {
        if (favoritePositionIds == null) {
            favoritePositionIds = (List<Integer>) UserFavoritePositionIdHolder.getInstance().getData(this);
            if (favoritePositionIds == null) {
                return;
            }
        }
        if (favoritePositionIds.contains(positionId)) {
            iv_collect_position.setImageResource(R.mipmap.star_selected);
        }
        else {
            iv_collect_position.setImageResource(R.mipmap.star);
        }
    }

    /**
     * Final step of a load: it fills the recruiter row and refreshes the star. After 400 ms it
     * switches to the complete page when the status is 2, or to the closed page otherwise.
     */
    private void initBoss() {
        boss = positionDetail.getRecruiter();
        tv_boss_name.setText(boss.getName());
        tv_boss_info.setText(positionDetail.getCompany().getShortName() + " • " +
                boss.getDuty());

        ImageLoaderUtils.loadHeadBoss(boss.getHeadImg(), boss_header_image);

        initCollectView();

        // status 2: position open, -4: recruiter has left
        if (positionDetail.getPosition().getStatus() == 2) {
            handler.postDelayed(()-> setLoadingStatus(LoadingStatus.LOAD_COMPLETE), 400);
        }
        else {
            // Any status other than 2 counts as closed; the red leave label for -4 is set before
            // the closed layout is applied.
            handler.postDelayed(()-> {
                if (positionDetail.getPosition().getStatus() == -4) {
                    tv_active_status.setText("离职");
                    tv_active_status.setBackgroundResource(com.hyphenate.easeui.R.drawable.red_stroke);
                    tv_active_status.setTextColor(getColor(R.color.colorRed));
                }
                setLoadingStatus(LoadingStatus.LOAD_CLOSED);
            }, 400);
        }
    }

    /**
     * Fills the company row and shows the title bar, then posts message 1. initBoss therefore runs
     * in a later main-thread turn, after the lock has been released for message 0.
     */
    private void initCompany() {
        PositionCompanySummary companySummary = positionDetail.getCompany();

        ImageLoaderUtils.loadLogo(companySummary.getLogo(), iv_company_logo);
        tv_company_name.setText(companySummary.getName());

        // Utility.getCompanyInfo turns the industry, scale and financing codes into one text.
        tv_company_info.setText(Utility.getCompanyInfo(companySummary.getIndustryId(), companySummary.getCompanyScale(), companySummary.getFinancing(), JobDetailActivity.this));

        ll_job_detail_title.setVisibility(View.VISIBLE);

        handler.sendEmptyMessage(1);
    }

    /**
     * Collapses the description to 30 lines, with green show-more and show-less links.
     */
    private void initJobDetail(String desc) {
        tv_desc.setShowingLine(30);
        tv_desc.addShowMoreText("查看全部");
        tv_desc.addShowLessText("收起");
        tv_desc.setShowMoreColor(getResources().getColor(R.color.colorGreen));
        tv_desc.setShowLessTextColor(getResources().getColor(R.color.colorGreen));
        tv_desc.setText(desc);
    }

    /**
     * Fills the page from positionDetail in a fixed order: header texts, tags, description, map,
     * company (which posts message 1), then the contact button and its label.
     */
    private void loadData() {
        Position position = positionDetail.getPosition();

        // Overwrites any prefill from PositionShortInfo with values from the full position.
        tv_title.setText(position.getPositionName());
        tv_name.setText(position.getPositionName());
        tv_salary.setText(CommonUtil.getSalaryAndMonth(position.getSalaryDown(), position.getSalaryUp(), position.getSalaryMonth()));
        tv_degree.setText(CommonUtil.getDegree(position.getEducation()));
        tv_exp.setText(CommonUtil.getExp(position.getWorkExperience()));
        tv_location.setText(CommonUtil.getAddress(position.getAddress().getCity(), position.getAddress().getArea(), position.getAddress().getBusinessArea()));
        // ActiveStatus derives the recruiter's activity label from their onlineAt time.
        tv_active_status.setText(ActiveStatus.getStatusByTime(positionDetail.getRecruiter().getOnlineAt()).value());

        // positionTags is split on commas, so "Java,Remote" gives two labels.
        tags = StringUtil.getCommaSplitArray(position.getPositionTags());
        for (String tagName : tags) {
            position_tags.addLabel(tagName);
        }
        initJobDetail(position.getPositionDesc());
        initAmapMarker();
        initCompany();

        // Enabled only now that positionDetail exists for the contact listener.
        bt_contact.setEnabled(true);
        setChatString();

        // An empty value or "全职" leaves tv_nature as laid out. "兼职" gets a blue outline, "实习" an
        // orange one, and any other value only its text.
        if (TextUtils.isEmpty(position.getWorkNature()) || "全职".equals(position.getWorkNature())) {
            // do nothing
        }
        else {
            tv_nature.setText(position.getWorkNature());
            if (position.getWorkNature().equals("兼职")) {
                tv_nature.setBackground(getDrawable(com.hyphenate.easeui.R.drawable.blue_stroke));
                tv_nature.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.btn_blue_normal));
            }
            else if (position.getWorkNature().equals("实习")) {
                tv_nature.setBackground(getDrawable(com.hyphenate.easeui.R.drawable.orange_stroke));
                tv_nature.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.orange));
            }
        }
    }

    /**
     * Builds the position card from the loaded detail and the current user. Callers pass 0 for a
     * first contact and 1 for a position change, stored as the card's sender type.
     */
    private ChatCard generatePositionCard(int status) {
        ChatCard chatCard = ChatUtils.newChatCard(positionDetail, UserData.INSTANCE.getUser(this), this);
        chatCard.setSenderType(status);
        return chatCard;
    }

    /**
     * When ConversationHolder has no conversation for this recruiter, it sends a "[新招呼]" text
     * message carrying the card as JSON in its "card" attribute and lets newCardHandler take the
     * result. Otherwise it just opens the chat.
     */
    private void sendCardAndJumpToChat() {
        Map<String, com.hyphenate.easeui.model.chat.chat.Conversation> conversationMap = ConversationHolder.getUserInstance().getConversationDataMap();
        String conversationUuid = "r" + positionDetail.getRecruiter().getUuid();
        if (conversationMap.get(conversationUuid) == null) {
            String msg = "正在创建聊天...";
            // newCardHandler stops this dialog when the send result arrives.
            NormalProgressDialog.showLoading(this, msg, true, 1000);
            EMConversation conv = SmackClient.getInstance().getEMChatManager()
                    .getConversation(conversationUuid, EMConversation.EMConversationType.Chat, true);
            ChatCard card = generatePositionCard(0);
            EMMessage message = EMMessage.createTxtSendMessage("[新招呼]", conversationUuid);
            message.setAttribute("card", JsonUtil.toJson(card));
            SmackClient.getInstance().smackChatManager().sendMessage(message, conv, this, null, newCardHandler);
        }
        else {
            jumpToChat();
        }
    }

    /**
     * Opens ECChatActivity addressed to "r" plus the recruiter uuid, the same key the stored
     * conversation uses.
     */
    private void jumpToChat() {
        Intent intent = new Intent(JobDetailActivity.this, ECChatActivity.class);
        intent.putExtra("userId", "r" + positionDetail.getRecruiter().getUuid());
        intent.putExtra("name", positionDetail.getRecruiter().getName());
        intent.putExtra("role", 1);

        startActivity(intent);
    }

    /**
     * Recomputes bossInChat, positionInChat and the contact button label from ConversationHolder.
     * It does nothing before positionDetail is loaded.
     */
    private void setChatString() {
        if (positionDetail != null) {
            String conversationUuid = "r" + positionDetail.getRecruiter().getUuid();
            Conversation conversation = ConversationHolder.getUserInstance().getConversationDataMap().get(conversationUuid);
            bossInChat = conversation != null;
            String contactString = bossInChat ? getString(R.string.contact_continue) :
                    getString(R.string.contact_now);
            bt_contact.setText(contactString);

            // positionInChat changes only when a conversation exists. When none does, bossInChat
            // is false, and the contact listener never reaches positionInChat.
            if (conversation != null) {
                positionInChat = positionDetail.getPosition().getId() == conversation.getPositionId();
            }
        }
    }

    /**
     * Asks before switching the position the user is discussing with this recruiter. On confirm it
     * sends a card with sender type 1 and lets modifyCardHandler update the stored conversation;
     * cancelling does nothing.
     */
    private void showChangePositionAlertDialog() {
        EaseAlertDialog easeAlertDialog = new EaseAlertDialog(this, null,
                "你正在与该招聘官沟通其他职位, 是否更换意向职位?", null, ((confirmed, bundle) ->{
            if (confirmed) {
                if (!Utility.isValidClickWithNetWorkCheck(this)) {
                    return;
                }

                String conversationUuid = "r" + positionDetail.getRecruiter().getUuid();
                String msg = "正在更换意向职位...";
                NormalProgressDialog.showLoading(this, msg);
                EMConversation conv = SmackClient.getInstance().getEMChatManager().getConversation(conversationUuid, EMConversation.EMConversationType.Chat, true);
                ChatCard card = generatePositionCard(1);
                EMMessage message = EMMessage.createTxtSendMessage("[新招呼]", conversationUuid);
                message.setAttribute("card", JsonUtil.toJson(card));
                SmackClient.getInstance().smackChatManager().sendMessage(message, conv, this, null, modifyCardHandler);
            }
        }), true);
        easeAlertDialog.show();
        easeAlertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
    }

    /**
     * Makes part of the job_detail_note string clickable; the link opens CustomerActivity. The
     * span starts just after the first "请" and ends before the first "。": with "请" at index 10 and
     * "。" at 15, it covers indices 11 to 14.
     */
    private void setJumpToCustomer() {
        String content = getResources().getString(R.string.job_detail_note);
        TextView tv = (TextView) findViewById(R.id.tv_note);
        List<TextClickInput> inputs = new ArrayList<>();
        inputs.add(TextClickInput.newInstance(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!Utility.isValidClickWithNetWorkCheck(JobDetailActivity.this)) {
                    return;
                }
                Intent intent = new Intent(JobDetailActivity.this, CustomerActivity.class);
                intent.putExtra("role", 1);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.colorGreen));
                ds.setUnderlineText(false);
            }
        }, content.indexOf("请") + 1, content.indexOf("。")));
        SpannableUtils.setTextPartialClickable(tv, content, inputs);
    }

    /**
     * Maps each LoadingStatus to view visibility. The loading and failure states hide the content
     * and all three action buttons, and hide rl_content too only when allowEmptyPage is set. The
     * two failure states differ only in their message text.
     */
    private void setLoadingStatus(LoadingStatus status) {
        switch (status) {
            case LOADING:
                ll_content.setVisibility(View.GONE);
                ll_load_failed.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                bt_contact.setVisibility(View.GONE);
                iv_share.setVisibility(View.GONE);
                iv_collect_position.setVisibility(View.GONE);
                if (allowEmptyPage) {
                    rl_content.setVisibility(View.GONE);
                }
                return;
            case LOAD_FAILED:
                ll_content.setVisibility(View.GONE);
                ll_load_failed.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                bt_contact.setVisibility(View.GONE);
                iv_share.setVisibility(View.GONE);
                iv_collect_position.setVisibility(View.GONE);
                if (allowEmptyPage) {
                    rl_content.setVisibility(View.GONE);
                }
                tv_load_failed.setText(getString(R.string.network_bad_page));
                return;
            case LOAD_FAILED_NO_CONNECTION:
                ll_content.setVisibility(View.GONE);
                ll_load_failed.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                bt_contact.setVisibility(View.GONE);
                iv_share.setVisibility(View.GONE);
                iv_collect_position.setVisibility(View.GONE);
                if (allowEmptyPage) {
                    rl_content.setVisibility(View.GONE);
                }
                tv_load_failed.setText(getString(R.string.network_unavailable_page));
                return;
            // Closed page: the content stays visible but contact, share and favourite are hidden.
            // A grey notice replaces the salary, and tv_closed takes the place of ll_open.
            case LOAD_CLOSED:
                rl_content.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.VISIBLE);
                ll_load_failed.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                bt_contact.setVisibility(View.GONE);
                iv_share.setVisibility(View.GONE);
                iv_collect_position.setVisibility(View.GONE);

                tv_salary.setTextColor(getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
                tv_salary.setText("停止招聘");
                tv_closed.setVisibility(View.VISIBLE);
                ll_open.setVisibility(View.GONE);

                if (positionDetail != null && positionDetail.getPosition().getStatus() == -4) {
                    // INVISIBLE keeps the arrow's space in the row, and a tap on the recruiter row
                    // also does nothing for status -4.
                    iv_boss_jump.setVisibility(View.INVISIBLE);
                }
                return;
            // Reached for LOAD_COMPLETE: everything becomes visible, including the action buttons.
            default:
                rl_content.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.VISIBLE);
                ll_load_failed.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                bt_contact.setVisibility(View.VISIBLE);
                iv_share.setVisibility(View.VISIBLE);
                iv_collect_position.setVisibility(View.VISIBLE);
                return;
        }
    }

    /**
     * Retry from the failure page. dataLoaded is cleared first, because loadAllData returns early
     * while it is set.
     */
    public void reload(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }
        setLoadingStatus(LoadingStatus.LOADING);
        dataLoaded.set(false);
        loadAllData();
    }

    /**
     * Sets positionId from push data when the push type is "position". A message under
     * "key_message" takes priority over plain "pushType" and "positionId" extras. A value that is
     * empty or not a number leaves positionId unchanged: "42" gives 42, and "abc" is ignored.
     */
    private void initPushData(Intent intent) {
        String id;
        o_2 message;

        message = (o_2) intent.getSerializableExtra("key_message");
        // 如果有推送过来的消息，则会此进入

        if (message != null) {
            // 解析返回的参数
            id = null;
            if ("position".equals((String)message.d().get("pushType"))) {
                id = (String) message.d().get("positionId");
            }
        }
        else {
            id = null;
            if ("position".equals(intent.getStringExtra("pushType"))) {
                id = intent.getStringExtra("positionId");
            }
        }
        // Integer.valueOf throws NumberFormatException on text that is not a number, and the catch
        // then returns without changing positionId.
        try {
            if (!TextUtils.isEmpty(id)) {
                positionId = Integer.valueOf(id);
            }
        }
        catch (Exception e) {
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResuming.get()) {
            return;
        }
        if (mMapView != null) {
            mMapView.onResume();
        }
        setChatString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * Opens a full-screen viewer for the recruiter's head image and does nothing until initBoss
     * has set boss. When the lookup on the head image returns a file, its absolute path is shown;
     * otherwise the head image string itself is passed.
     */
    public void showBigPicture(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        if (boss == null) {
            return;
        }

        File file = d_2.c().b().a(boss.getHeadImg());
        String path;
        if (file == null) {
            path = boss.getHeadImg();
        }
        else {
            path = file.getAbsolutePath();
        }
        a_2 imageViewer = a_2.A();
        imageViewer.a(this);
        imageViewer.a(path);
        imageViewer.a(false);
        imageViewer.z();
    }
}
