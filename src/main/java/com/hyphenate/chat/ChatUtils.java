/*
 * Builds and keeps in step the chat state of a job-matching app: it turns a position, recruiter
 * and candidate into a ChatCard, registers conversations on the server or locally, logs the XMPP
 * session in and out, and tags interview messages before sending. Conversations live in a
 * ConversationHolder chosen by role (1 for the candidate side, whose peers carry the "r" prefix, 2
 * for the recruiter side) and are mirrored by EMConversation objects from the chat manager. After
 * login, syncConversation prunes local EMConversations with no matching record, and
 * onChatHistorySync asks the server for history per conversation and rebuilds the "system_notice"
 * conversation from notifications. The two getChatCard methods run network work on a shared pool
 * and block until it finishes.
 */
package com.hyphenate.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.android.listener.XmppConnectionListener;
import com.example.android.listener.XmppIncomingListener;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.EaseUtil;
import com.example.android.utils.Utility;
import com.example.push.PushListenerHolder;
import com.hyphenate.EMCallBack;
import com.hyphenate.common.Exception.EpinException;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CompanyStageItemHolder;
import com.hyphenate.common.data.holder.SystemNotificationHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.CardEduItem;
import com.hyphenate.common.model.CardPosition;
import com.hyphenate.common.model.CardRecruiter;
import com.hyphenate.common.model.CardUser;
import com.hyphenate.common.model.CardWorkItem;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.ClosedCard;
import com.hyphenate.common.model.ConversationResponse;
import com.hyphenate.common.model.NotifyResponse;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.WorkExperience;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewStatus;
import com.hyphenate.common.model.position.JobDesire;
import com.hyphenate.common.model.position.Position;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.model.user.EducateExperience;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.util.EasyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.jivesoftware.smack.SmackException;

/**
 * 聊天相关工具方法
 * 会话生成、同步、消息发送
 */
public class ChatUtils {

    public static final String TAG = "ChatUtils";
    /**
     * Three minutes in milliseconds (3 × 60 × 1000 = 180000); syncConversation clears a
     * conversation's messages when its last message is older than the conversation's creation time
     * by more than this.
     */
    public static final long DEFAULT_GAP = 3 * 60 * 1000;


    /**
     * Fills card's user section from a full User profile; the work and education lists of user are
     * sorted in place, so the caller's object is changed.
     */
    public static void initCardUser(ChatCard card, User user, Context context) {
        Collections.sort(user.getWorkExperience());
        Collections.sort(user.getEducateExperience());
        CardUser cardUser = new CardUser();

        cardUser.setName(user.getUserInfo().getName());
        cardUser.setUuid(user.getUserInfo().getUuid());
        cardUser.setAdvantage(user.getUserInfo().getAdvantage());

        // A work status of 0 is shown as status 3; the value is 1-based, so status 2 reads index 1
        // of the workStatus string array.
        int status = user.getUserInfo().getWorkStatus();
        if (status == 0) {
            status = 3;
        }
        cardUser.setStatus(context.getResources().getStringArray(com.example.jobAndroid.R.array.workStatus)[status - 1]);
        cardUser.setHeader(user.getUserInfo().getHeadImg());
        cardUser.setGender(user.getUserInfo().getGender());
        cardUser.setDegree(CommonUtil.getDegree(user.getUserInfo().getEduDegree()));
        cardUser.setAge(CommonUtil.getAge(user.getUserInfo().getBirthday()) + "岁");
        cardUser.setWorkYear(CommonUtil.getWorkYearDisplay(user.getGraduatedYear(), user.getUserInfo().getWorkYear()));

        List<JobDesire> jobDesireList = user.getJobDesire();
        // Only the first job desire gives the expected salary; with no desires the salary is left
        // unset.
        if (jobDesireList != null && jobDesireList.size() > 0) {
            JobDesire desire = jobDesireList.get(0);
            cardUser.setExpectSalary(CommonUtil.getSalary(desire.getSalaryDown(), desire.getSalaryUp()));
        }

        List<CardWorkItem> workItems = new ArrayList<>();
        // Skills are the union of every job's comma-separated tags with empty entries dropped; the
        // HashSet removes duplicates and does not keep their order.
        Set<String> skills = new HashSet<>();
        for (WorkExperience workExperience : user.getWorkExperience()) {
            CardWorkItem cardWorkItem = new CardWorkItem();
            cardWorkItem.setCompany(workExperience.getCompanyName());
            cardWorkItem.setTitle(workExperience.getPositionName());
            // Durations are shown as "start-end" from the raw start and end values.
            cardWorkItem.setDuration(workExperience.getStartTime() + "-" + workExperience.getEndTime());
            for (String s : StringUtil.getCommaSplitArray(workExperience.getTags())) {
                if (!s.isEmpty()) {
                    skills.add(s);
                }
            }
            workItems.add(cardWorkItem);
        }
        cardUser.setSkills(new ArrayList<>(skills));
        cardUser.setWorkItems(workItems);

        List<CardEduItem> eduItems = new ArrayList<>();
        for (EducateExperience educateExperience : user.getEducateExperience()) {
            CardEduItem eduItem = new CardEduItem();
            eduItem.setSchool(educateExperience.getSchoolName());
            eduItem.setMajor(educateExperience.getMajorName());
            eduItem.setDuration(educateExperience.getStartTime() + "-" + educateExperience.getEndTime());
            eduItems.add(eduItem);
        }
        cardUser.setEduItems(eduItems);

        card.setUser(cardUser);
    }

    /**
     * Creates a local conversation only when msgId has none yet; fromUuid is parsed as ChatCard
     * JSON, and the id stored comes from the message's "conv_id" attribute, or "" when that is
     * absent.
     */
    public static void addConversationIfRequired(String msgId, String fromUuid, EMMessage receivingMsg) {
        if (ConversationHolder.getConversationById(msgId) == null) {
            ChatCard card = JsonUtil.getEntity(fromUuid, ChatCard.class);
            int role = ConversationHolder.getRoleByConversationId(msgId);
            String accompanyId = receivingMsg.getStringAttribute("conv_id", "");
            // The creation time is set one millisecond before the received message, so that
            // message is never older than its conversation.
            generateConversation(card, role, receivingMsg.getMsgTime() - 1L, accompanyId);
        }
    }

    /**
     * Tags an outgoing interview message with the conversation-state changes the peer must apply,
     * then sends it on the chat conversation with msg's recipient, creating that conversation if
     * it is missing.
     */
    public static void sendInterviewMsgAndWaitReceipt(EMMessage msg, Context context, Handler handler) {
        Conversation conversation = ConversationHolder.getConversationById(msg.conversationId());
        EMConversation emConversationOpposite =
                SmackClient.getInstance().getEMChatManager().getConversation(msg.getTo(), EMConversation.EMConversationType.Chat, true);

        String log = null;
        if (conversation != null) {
            int status = conversation.getStatus();
            int oppoStatus = conversation.getOppositeStatus();
            int targetStatus = 0;

            // Own status 0 asks for target 2 and status 1 asks for target 3; any other status
            // sends target 0.
            if (status == 0) {
                targetStatus = 2;
            }
            else if (status == 1) {
                targetStatus = 3;
            }
            msg.setAttribute("conv_target_status", targetStatus);
            Log.i(TAG, "请求更新自身会话状态为:" + targetStatus);
            // The update flag is set when own status is 0 or 1, or when the peer's status is 0 or
            // 2; for example, own status 3 with peer status 1 leaves it unset.
            if (status < 2 || oppoStatus == 0 || oppoStatus == 2) {
                Log.i(TAG, "请求更新会话状态,当前状态为:" + status);
                msg.setAttribute("conv_status_update", 1);
            }
            // A peer status of -1, like having no local conversation at all, sets "require_card"
            // so the card is sent again.
            if (conversation.getOppositeStatus() == -1) {
                log = "请求补发卡片消息";
                Log.i(TAG, log);
                msg.setAttribute("require_card", 1);
            }
        }
        else {
            log = "无自身会话";
            Log.i(TAG, log);
            msg.setAttribute("require_card", 1);
        }

        SmackClient.getInstance().smackChatManager().sendMessage(msg, emConversationOpposite, context, null, true, handler);
    }

    /**
     * 登出
     */
    public static int logOut() {
        try {
            if (!EaseUtil.initFinish()) {
                return 0;
            }

            Log.i(TAG, "准备登出聊天用户:" + EMClient.getInstance().getCurrentUser());
            int ret = SmackClient.getInstance().logout();
            // The client-side logout runs whatever code the XMPP logout returned.
            EMClient.getInstance().logout();
            if (ret != 0) {
                Log.e(TAG, "聊天用户登出失败,返回码=" + ret);
            }
            else {
                Log.i(TAG, "聊天用户登出成功");
            }
            return ret;
        }
        catch (Exception e) {
            Log.e(TAG, "聊天用户登出异常", e);
            return -1;
        }
    }

    /**
     * Runs asynchronously on the network pool, so callBack is invoked on a pool thread, not the
     * caller's.
     */
    public static void login(final String user, final String password, final EMCallBack callBack,
                                    final Activity activity) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {

            // saving current user
            EMSessionManager.getInstance().setLastLoginUser(user);
            // The credentials are stored as the last login before any connection is tried, and any
            // saved token is cleared because this login uses a password.
            EMSessionManager.getInstance().setLastLoginPwd(password);
            EMSessionManager.getInstance().setLastLoginWithToken(false);
            EMSessionManager.getInstance().clearLastLoginToken();

            //加载EMClient
            EMSessionManager.getInstance().currentUser = new EMContact(user);
            EMClient.getInstance().getChatConfigPrivate().b(user);

            try {
                // A missing chat manager is turned into an exception so it takes the same
                // onError(-1, …) path as a failed login.
                if (SmackClient.getInstance().chatManager() == null) {
                    throw new EpinException("get ChatManager failed");
                }

                //添加连接监听
                SmackClient.getInstance().addConnectionListener(XmppConnectionListener.getInstance(activity));

                //添加踢掉线监听
                SmackClient.getInstance().addKickOffListener(() -> Utility.authenticationValid(activity, 401));
                //添加消息监听
                SmackClient.getInstance().chatManager().addIncomingListener(XmppIncomingListener.getInstance(activity));

                SmackClient.getInstance().chatManager().addIncomingListener(XmppReceiptListener.INSTANCE);

                // Connection, kick-off and incoming-message listeners are all registered before
                // login, and conversations are loaded only after it succeeds.
                SmackClient.getInstance().login(user, password, activity);
                SmackClient.getInstance().getEMChatManager().loadAllConversations();
                callBack.onSuccess();
            }
            catch (Exception e) {
                // A repeated login is reported as a success, since the session is already logged
                // in.
                if (e instanceof SmackException.AlreadyLoggedInException) {
                    callBack.onSuccess();
                    return;
                }
                Log.e(TAG, "xmpp Log in failed,user=" + user, e);
                callBack.onError(-1, e.getMessage());
            }
        });
    }

    /**
     * 根据职位详情和用户信息生成聊天卡片
     */
    public static ChatCard newChatCard(PositionDetail detail, User user, Context context) {

        Position jobData = detail.getPosition();
        ChatCard chatCard = new ChatCard();
        CardPosition cardPosition = new CardPosition();
        cardPosition.setName(detail.getPosition().getPositionName());
        cardPosition.setDesc(detail.getPosition().getPositionDesc());
        cardPosition.setDegree(CommonUtil.getDegree(jobData.getEducation()));
        cardPosition.setSalary(CommonUtil.getSalaryAndMonth(jobData.getSalaryDown(), jobData.getSalaryUp(), jobData.getSalaryMonth()));
        cardPosition.setAddress(CommonUtil.getDetailAddress(detail.getPosition().getAddress().getCity(), detail.getPosition().getAddress().getArea(), detail.getPosition().getAddress().getCompanyAddr()));
        cardPosition.setId(detail.getPosition().getId());
        cardPosition.setWorkExp(CommonUtil.getExp(jobData.getWorkExperience()));
        // Position tags are split on commas as they are; unlike user skills, empty entries are not
        // removed here.
        cardPosition.setSkills(new ArrayList<>(Arrays.asList(StringUtil.getCommaSplitArray(jobData.getPositionTags()))));
        cardPosition.setCompany(detail.getCompany().getShortName());
        // The financing label is set only when the stage map is available; otherwise it stays
        // unset.
        if (CompanyStageItemHolder.INSTANCE.getStageMap(context) != null) {
            cardPosition.setFinance((String) CompanyStageItemHolder.INSTANCE.getStageMap(context).get(detail.getCompany().getFinancing()));
        }
        chatCard.setPosition(cardPosition);

        CardRecruiter cardRecruiter = new CardRecruiter();
        cardRecruiter.setHeader(detail.getRecruiter().getHeadImg());
        cardRecruiter.setName(detail.getRecruiter().getName());
        cardRecruiter.setRole(detail.getRecruiter().getDuty());
        cardRecruiter.setUuid(detail.getRecruiter().getUuid());
        chatCard.setRecruiter(cardRecruiter);

        initCardUser(chatCard, user, context);
        return chatCard;
    }

    /**
     * A target whose uuid starts with "r" is a recruiter, so the local side is the candidate and
     * the candidate's own WeChat id is returned; any other target returns the local recruiter's.
     */
    public static String getWechatMsgValue(String targetUuid, Context context) {
        if (targetUuid.startsWith("r")) {
            return UserData.INSTANCE.getUser(context).getUserInfo().getWechat();
        }
        else {
            return RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().getWechat();
        }
    }

    /**
     * Chooses the side the same way as getWechatMsgValue, but returns the local side's own mobile
     * number.
     */
    public static String getPhoneMsgValue(String targetUuid, Context context) {
        if (targetUuid.startsWith("r")) {
            return UserData.INSTANCE.getUser(context).getUserInfo().getMobile();
        }
        else {
            return RecruiterData.INSTANCE.getRecruiter(context).getRecruiterInfo().getMobile();
        }
    }

    /**
     * 按状态筛选面试列表
     * @param interviews 原始列表
     * @param required 需要的status
     * @return 筛选后的列表
     */
    public static List<Interview> filterInterview(List<Interview> interviews, Set<InterviewStatus> required) {
        // When ALL is requested the input list itself is returned, not a copy; otherwise a new
        // list keeps matching interviews in their original order, and an empty required set gives
        // an empty list.
        if (required.contains(InterviewStatus.ALL)) {
            return interviews;
        }

        List<Interview> list = new ArrayList<>();
        for (Interview interview : interviews) {
            if (required.contains(InterviewStatus.fromCode(interview.getStatus()))) {
                list.add(interview);
            }
        }
        return list;
    }

    /**
     * 发起聊天
     * @param positionData   当前页面职位
     * @param user          用户实体
     * @param role    角色
     * @param uuid    对方uuid
     * @param context   上下文
     */
    public static void generateConversation(PositionDetail positionData, User user, int role, String uuid, Context context) {
        if (positionData == null) {
            Log.e(TAG, "职位为空");
            return;
        }
        ConversationHolder conversationHolder;
        Conversation conversation = new Conversation();
        conversation.setOppositeUuid(uuid);
        conversation.setPositionId(positionData.getPosition().getId());
        conversation.setSponsor(1);
        conversation.setAddress(CommonUtil.getDetailAddress(positionData.getPosition().getAddress().getCity(),
                positionData.getPosition().getAddress().getArea(), positionData.getPosition().getAddress().getCompanyAddr()));
        conversation.setHeadImg(role == 1 ? positionData.getRecruiter().getHeadImg() : user.getUserInfo().getHeadImg());
        conversation.setSalaryDown(positionData.getPosition().getSalaryDown());
        conversation.setSalaryUp(positionData.getPosition().getSalaryUp());
        conversation.setName(role == 1 ?
                positionData.getRecruiter().getName() : user.getUserInfo().getName());
        conversation.setCompanyName(positionData.getCompany().getShortName());
        conversation.setDuty(positionData.getRecruiter().getDuty());
        conversation.setPositionName(positionData.getPosition().getPositionName());
        conversation.setLatestSyncTime(IdentityCache.INSTANCE.getLatestConnTime());

        RequestInfo<Conversation> info = new RequestInfo<>();
        info.setRequestBody(conversation);

        String uidCurrent = IdentityCache.INSTANCE.getUuid(context);
        String token = IdentityCache.INSTANCE.getToken(context);
        info.setToken(token);
        info.setUuid(uidCurrent);

        // Role 2 posts through the recruiter API and stores the result in the recruiter holder;
        // any other role uses the user API and holder.
        if (role == 2) {
            ResponseBody<ConversationResponse> responseBody = RecruiterApiImpl.getInstance().postConversation(info);
            if (responseBody != null && responseBody.getCode() == 200) {
                // The conversation id comes only from the server; on a null response or a code
                // other than 200 nothing is stored locally.
                conversation.setId(responseBody.getData().getId());
                conversationHolder = ConversationHolder.getRecruiterInstance();
            }
            else {
                return;
            }
        }
        else {
            ResponseBody<ConversationResponse> responseBody = UserApiImpl.getInstance().postConversation(info);
            if (responseBody != null && responseBody.getCode() == 200) {
                conversation.setId(responseBody.getData().getId());
                conversationHolder = ConversationHolder.getUserInstance();
            }
            else {
                return;
            }
        }
        conversationHolder.addConversation(conversation);
    }

    /**
     * 本地新建会话
     * @param card 卡片
     * @param role 角色
     * @param msgTime 消息时间
     * @param id 会话ID
     */
    public static void generateConversation(ChatCard card, int role, long msgTime, String id) {

        // The card must also carry a recruiter and a position; only the user section is checked
        // here.
        if (card == null || card.getUser() == null) {
            Log.e(TAG, "卡片为空或信息不完整,无法生成卡片");
            return;
        }
        Log.i(TAG, "新增本地会话，id=" + id);
        Conversation conversation = new Conversation();
        conversation.setStatus(1);
        conversation.setOppositeUuid(role == 1 ?
                card.getRecruiter().getUuid() : card.getUser().getUuid());
        conversation.setPositionId(card.getPosition().getId());
        conversation.setSponsor(0);
        conversation.setCreatedTime(msgTime);

        conversation.setAddress(card.getPosition().getAddress());
        conversation.setHeadImg(role == 1 ?
                card.getRecruiter().getHeader() : card.getUser().getHeader());
        // The salary range is parsed back out of the card's display string into a lower and upper
        // bound.
        int[] res = CommonUtil.getSalary(card.getPosition().getSalary());
        conversation.setSalaryDown(res[0]);
        conversation.setSalaryUp(res[1]);
        conversation.setName(role == 1 ?
                card.getRecruiter().getName() : card.getUser().getName());
        conversation.setCompanyName(card.getPosition().getCompany());
        conversation.setDuty(card.getRecruiter().getRole());
        conversation.setPositionName(card.getPosition().getName());
        conversation.setId(id);
        conversation.setLatestSyncTime(IdentityCache.INSTANCE.getLatestConnTime());

        ConversationHolder.getInstanceByRole(role).addConversation(conversation);
    }

    public static void removeExchange(int type, Conversation conversation, String msgId) {
        List<Integer> exchangeStatus = conversation.getExchangeStatus();
        if (exchangeStatus != null && exchangeStatus.contains(type)) {
            // The value is boxed so List.remove(Object) removes the first matching entry rather
            // than treating type as an index.
            exchangeStatus.remove(new Integer(type));
        }
    }

    /**
     * Keeps only the notice messages whose ids match a current notification, deletes the rest from
     * the conversation, and returns the kept ones keyed by message id.
     */
    public static Map<String, EMMessage> getNoticeMsgMapAndRemoveOutDated(EMConversation conversation, List<NotifyResponse> notifyResponses) {
        int msgCount = conversation.getAllMsgCount();
        List<EMMessage> allMsg = conversation.getAllMessages();
        // When not every stored message is in memory, at most 200 older ones are loaded from the
        // database, starting before the oldest loaded one; an empty conversation skips this.
        if (allMsg.size() < msgCount && allMsg.size() > 0) {
            String msgId = allMsg.get(0).getMsgId();
            conversation.loadMoreMsgFromDB(msgId, 200);
        }

        Map<String, EMMessage> msgMap = new HashMap<>();
        List<EMMessage> messages = conversation.getAllMessages();
        List<String> msgToRemove = new ArrayList<>();
        for (EMMessage msg : messages) {
            // Membership is tested with a NotifyResponse built from the message id, so the match
            // depends on how NotifyResponse equality treats that value.
            if (notifyResponses.contains(new NotifyResponse(msg.getMsgId()))) {
                msgMap.put(msg.getMsgId(), msg);
            }
            else {
                msgToRemove.add(msg.getMsgId());
            }
        }

        for (String msgId : msgToRemove) {
            conversation.removeMessage(msgId);
        }

        return msgMap;
    }

    /**
     * After a connection, asks the server for history on each known conversation and rebuilds the
     * "system_notice" conversation from the cached notifications.
     */
    public static void onChatHistorySync(int role, Context context) {
        ConversationHolder conversationHolder = ConversationHolder.getInstanceByRole(role);
        Map<String, Conversation> map = conversationHolder.getConversationDataMap();
        // Role 1 peers are recruiters, so their chat ids take the "r" prefix; any other role uses
        // "u".
        String roleCode = role == 1 ? "r" : "u";
        if (map != null) {
            for (Conversation conversation : map.values()) {
                EMConversation emConversation =
                        SmackClient.getInstance().getEMChatManager().getConversation(roleCode + conversation.getOppositeUuid(), EMConversation.EMConversationType.Chat, true);
                // The history request starts from the cached latest message id, then from the last
                // loaded message, and is sent with a null id when neither exists.
                String latestMsgId = ConvLatestMsgCache.INSTANCE.get(emConversation.conversationId());
                if (latestMsgId == null && emConversation.getLastMessage() != null) {
                    latestMsgId = emConversation.getLastMessage().getMsgId();
                }
                // The owner is the current user's bare XMPP address, the user name joined to the
                // server domain.
                String currentOwner = EMClient.getInstance().getCurrentUser() + "@" + SmackClient.DOMAIN;
                ChatHistoryIQ iq = new ChatHistoryIQ(latestMsgId, currentOwner, emConversation.conversationId(), conversation.getCreatedTime());
                SmackClient.getInstance().sendIQ(iq);
            }
        }

        List<NotifyResponse> list = SystemNotificationHolder.INSTANCE.getDataNonNull(context);
        EMConversation emConversation =
                SmackClient.getInstance().getEMChatManager().getConversation("system_notice", EMConversation.EMConversationType.Chat, true);

        // Stale notices are removed before missing ones are added, so the conversation ends up
        // holding only current notifications.
        Map<String, EMMessage> msgMap = getNoticeMsgMapAndRemoveOutDated(emConversation, list);
        for (NotifyResponse notifyResponse : list) {
            // A notice's message id is "system_notice" followed by the notification id; for id 42
            // the key is "system_notice42", and only notices without such a message are created.
            if (msgMap.get("system_notice" + notifyResponse.getId()) == null) {
                EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                message.setMsgId("system_notice" + notifyResponse.getId());
                message.setFrom("system_notice");
                message.setMsgTime(notifyResponse.getCreatedAt());
                message.setUnread(true);
                message.setStatus(EMMessage.Status.SUCCESS);

                if (notifyResponse.getTitle() != null) {
                    message.setAttribute("title", notifyResponse.getTitle());
                }

                if (notifyResponse.getDetailUrl() != null) {
                    message.setAttribute("url", notifyResponse.getDetailUrl());
                }
                message.setAttribute("showType", notifyResponse.getShowType());
                message.setAttribute("content", notifyResponse.getContent());
                // The visible text is the title, or the content when the title is empty or null.
                EMTextMessageBody body = new EMTextMessageBody(TextUtils.isEmpty(notifyResponse.getTitle()) ? notifyResponse.getContent() : notifyResponse.getTitle());
                message.addBody(body);

                emConversation.insertMessage(message);

                // The tone and vibration play only while the app is in the foreground; the push
                // listener, when set, still gets every new notice.
                if (EasyUtils.isAppRunningForeground(context.getApplicationContext())) {
                    EaseUI.getInstance().getNotifier().vibrateAndPlayTone(message);
                }
                if (PushListenerHolder.INSTANCE.getIncomingChatMessagePostListener() != null) {
                    PushListenerHolder.INSTANCE.getIncomingChatMessagePostListener().onMessagePostProcess(message);
                }
            }
        }
    }

    /**
     * Deletes every local chat conversation with no matching record in the role's holder (the
     * "system_notice" one is always kept), and returns true when at least one was deleted.
     */
    public static boolean syncConversation(int role) {
        ConversationHolder conversationHolder = ConversationHolder.getInstanceByRole(role);
        Map<String, EMConversation> map = SmackClient.getInstance().getEMChatManager().getAllConversations();
        List<String> toDelete = new ArrayList<>();
        for (EMConversation emConversation : map.values()) {
            if ("system_notice".equals(emConversation.conversationId())) {
                continue;
            }

            Conversation conversation = conversationHolder.getConversationDataMap().get(emConversation.conversationId());
            if (conversation == null) {
                toDelete.add(emConversation.conversationId());
                Log.e(TAG, "待删除会话:" + emConversation.conversationId());
            }
            else if (emConversation.getAllMsgCount() > 0) {
                long msgTime = emConversation.getLastMessage().getMsgTime();
                // For example, a conversation created at 10:00:00 whose last message is from
                // 09:55:00 differs by 300000 ms, more than 180000, so its messages are cleared but
                // the conversation is kept.
                if (conversation.getCreatedTime() - msgTime > DEFAULT_GAP) {
                    emConversation.clearAllMessages();
                    Log.e(TAG, "清除该会话聊天记录:" + emConversation.conversationId());
                }
            }
        }

        boolean ret = !toDelete.isEmpty();
        for (String conversationId : toDelete) {
            // Deletion runs after the loop, so the map from getAllConversations is not changed
            // while it is being iterated.
            SmackClient.getInstance().getEMChatManager().deleteConversation(conversationId, true);
        }

        return ret;
    }

    /**
     * Fetches the position, registers the conversation as the candidate, and builds the card,
     * blocking the caller until the network task on the pool finishes.
     */
    public static ChatCard userGetChatCard(int positionId, String uuid, Context context) {
        User user = UserData.INSTANCE.getUser(context);
        Future<ChatCard> future = ThreadPoolUtil.getGetNetworkThreadPool().submit(() -> {
            ChatCard chatCard = null;
            String token = IdentityCache.INSTANCE.getToken(context);
            ResponseBody<PositionDetail> responseBody = PositionApiImpl.getInstance().getPositionDetailById(positionId, token);
            if (responseBody != null && responseBody.getCode() == 200) {
                PositionDetail positionDetail = responseBody.getData();
                // judge valid
                if (positionDetail.getPosition().getStatus() != 2) {
                    return new ClosedCard();
                }

                // The conversation is registered before the card is built, and a failed
                // registration does not stop the card from being returned.
                generateConversation(positionDetail, user, 1, uuid, context);
                chatCard = newChatCard(positionDetail, user, context);
            }
            return chatCard;
        });

        ChatCard chatCard;
        try {
            // A null result means the position request failed or the task threw; the exception is
            // only printed.
            chatCard = future.get();
        }
        catch (Exception e) {
            e.printStackTrace();
            chatCard = null;
        }
        return chatCard;
    }

    /**
     * Works like userGetChatCard from the recruiter side, using the supplied token, and also needs
     * the target's profile: if that request fails, null is returned after the position check.
     */
    public static ChatCard recruiterGetChatCard(int positionId, String targetUuid, String token, Context context) {
        Future<ChatCard> future = ThreadPoolUtil.getGetNetworkThreadPool().submit(() -> {
            ChatCard chatCard = null;
            ResponseBody<PositionDetail> responseBody =
                    PositionApiImpl.getInstance().getPositionDetailById(positionId, token);

            if (responseBody != null && responseBody.getCode() == 200) {
                PositionDetail positionDetail = responseBody.getData();

                // judge valid
                if (positionDetail.getPosition().getStatus() != 2) {
                    return new ClosedCard();
                }

                ResponseBody<User> userResponseBody = UserApiImpl.getInstance().getUser(targetUuid, token);
                if (userResponseBody != null && userResponseBody.getCode() == 200) {
                    User user = userResponseBody.getData();
                    // The fetched candidate profile supplies the conversation's name and avatar
                    // because role 2 is used.
                    generateConversation(positionDetail, user, 2, targetUuid, context);
                    chatCard = newChatCard(positionDetail, user, context);
                }
            }
            return chatCard;
        });

        ChatCard chatCard;
        try {
            chatCard = future.get();
        }
        catch (Exception e) {
            e.printStackTrace();
            chatCard = null;
        }
        return chatCard;
    }

}
