package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.chat.ECChatActivity;
import com.example.start.Accounts;
import com.example.start.Device;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.easeui.utils.ConversationHolder;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** C1-C9: chat, from the launcher, against the server stand-in (REST + XMPP). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static final String DOMAIN = "xmppadmin.test-server.example";
    private static int next = 100;

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;
    private Peer peer;

    private LoginResponse recruiter;
    private int positionId;
    private LoginResponse seeker;
    private String seekerMobile;

    /** The other party: a plain Smack client configured as the app's SmackClient. */
    static class Peer {
        final XMPPTCPConnection conn;
        final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        Peer(String chatId, String token) throws Exception {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(DOMAIN).setHostAddress(InetAddress.getByName(DOMAIN)).setConnectTimeout(8000)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build();
            conn = new XMPPTCPConnection(config);
            conn.connect();
            conn.login(chatId, token, Resourcepart.from("app"));
            ChatManager.getInstanceFor(conn).addIncomingListener((from, message, chat) -> {
                if (!"receipt".equals(message.getBody())) {
                    inbox.add(message);
                }
            });
        }

        /** The next message that is not a CMD of the given kinds. */
        Message next(String... skip) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                Message m = inbox.poll(200, TimeUnit.MILLISECONDS);
                if (m != null && !java.util.Arrays.asList(skip).contains(m.getBody())) {
                    return m;
                }
            }
            throw new AssertionError("no message came to the peer");
        }

        static String attr(Message m, String key) {
            StandardExtensionElement e = m.getExtension(key, "jabber:client");
            return e == null ? null : e.getText();
        }

        void send(String to, String subject, String body, String... attrs) throws Exception {
            Message m = new Message(JidCreate.entityBareFrom(to + "@" + DOMAIN), Message.Type.chat);
            m.setStanzaId(java.util.UUID.randomUUID().toString());
            m.setSubject(subject);
            m.setBody(body);
            for (int i = 0; i < attrs.length; i += 2) {
                m.addExtension(StandardExtensionElement.builder(attrs[i], "jabber:client").setText(attrs[i + 1]).build());
            }
            conn.sendStanza(m);
        }

        void close() {
            conn.disconnect();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        Accounts.forgetLogin(context);
        Accounts.pastIntroAndPrivacy(context);
        device = new Device();
        // a fresh app process: the chat connection listener keeps the activity of the process's first login
        com.example.android.listener.XmppConnectionListener.INSTANCE = null;
        int n = next++;
        recruiter = Accounts.newAccount(context, server, "1380000" + (2000 + n));
        positionId = openCompanyAndPosition(recruiter, "Java开发");
        seekerMobile = "1380000" + (3000 + n);
        seeker = Accounts.completeSeeker(context, server, seekerMobile);
        Accounts.send(seeker, "POST", "users/" + seeker.getUuid() + "/basic-info",
                "{\"name\":\"张三\",\"workYear\":\"无工作经历\",\"identity\":2,\"birthday\":\"1998.05\",\"gender\":1,\"workStatus\":1}");
    }

    /** The recruiter's side of the chat, as a plain Smack client. */
    private Peer recruiterPeer() throws Exception {
        peer = new Peer("r" + recruiter.getUuid(), recruiter.getToken());
        return peer;
    }

    @After
    public void tearDown() {
        device.close();
        // the process ends with the app: its chat session too
        ChatUtils.logOut();
        if (peer != null) {
            peer.close();
        }
    }

    private static int data(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
    }

    /** The recruiter's company (approved) and one open position; returns the position id. */
    private int openCompanyAndPosition(LoginResponse r, String name) throws Exception {
        String uuid = r.getUuid();
        Accounts.send(r, "GET", "recruiter/" + uuid + "?type=login", null);
        int companyId = data(Accounts.send(r, "POST", "company", "{\"basicInfo\":{\"name\":\"测试科技" + uuid + "\"}}"));
        Accounts.send(r, "POST", "recruiter/" + uuid + "/basic-info",
                "{\"name\":\"李四\",\"duty\":\"HR\",\"companyId\":" + companyId + "}");
        int id = addPosition(r, name);
        Accounts.send(r, "GET", "recruiter/" + uuid, null);
        Accounts.send(r, "GET", "recruiter/" + uuid + "?type=login", null);
        return id;
    }

    private int addPosition(LoginResponse r, String name) throws Exception {
        return data(Accounts.send(r, "POST", "position", "{\"positionName\":\"" + name + "\",\"positionDesc\":\"写代码\","
                + "\"salaryDown\":10,\"salaryUp\":20,\"salaryMonth\":12,\"education\":4,\"workExperience\":2,\"positionTags\":\"Java\","
                + "\"address\":{\"city\":\"北京\",\"area\":\"海淀区\",\"companyAddr\":\"中关村1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"}}"));
    }

    /** An accepted video interview with the recruiter, starting in five minutes; returns its id. */
    private int interview() {
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 5 * 60000));
        String saved = server.putInterview("{\"status\":2,\"positionId\":" + positionId + ",\"position\":{\"positionName\":\"Java开发\","
                + "\"addr\":\"北京海淀区中关村1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"},\"shortName\":\"测试科技\","
                + "\"recruiterUuid\":\"" + recruiter.getUuid() + "\",\"recruiterName\":\"李四\",\"userUuid\":\"" + seeker.getUuid()
                + "\",\"userName\":\"张三\",\"interviewAt\":\"" + at + "\",\"interviewType\":1,\"interviewTypeValue\":\"视频面试\","
                + "\"createdAt\":" + System.currentTimeMillis() + "}");
        return JsonParser.parseString(saved).getAsJsonObject().get("id").getAsInt();
    }

    /** Runs the device until the condition holds (at most the given seconds). */
    private void until(java.util.function.BooleanSupplier condition, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the screen is still being built
            }
            device.waitFor(0.1);
        }
    }

    /** Opens the app from the launcher and waits for its chat login. */
    private void launch() {
        device.launch();
        until(() -> com.hyphenate.chat.SmackClient.getInstance().isConnected() && device.find("main_rg") != null, 8);
        device.waitFor(0.5);
    }

    /** From the launcher, past the completeness reminder where it shows, into the first chat of the list. */
    private void launchIntoFirstChat() {
        launch();
        until(() -> device.find("以后再说") != null, 3);
        if (device.find("以后再说") != null) {
            device.tap("以后再说");
        }
        device.tap("rb_message");
        until(() -> rows("list") > 0, 3);
        device.item("list", 0);
    }

    /** The seeker's app from the launcher, on its interview screen. */
    private void openInterviewAsSeeker() {
        Accounts.storeLogin(context, seeker, 1);
        launch();
        until(() -> device.find("以后再说") != null, 3);
        device.tap("以后再说"); // the reminder to complete the resume
        device.tap("rb_my");
        device.tap("ll_interview");
        device.waitFor(1);
        device.back(); // the calendar shows the interviews read on the last visit
        device.waitFor(0.6);
        device.tap("ll_interview");
        device.item("lv_content", 0);
        device.waitFor(1);
    }

    /** C3 from the interview screen: the seeker's chat is opened with the card. */
    private void firstContactFromInterview() throws Exception {
        recruiterPeer();
        interview();
        openInterviewAsSeeker();
        device.tap("去沟通");
        device.waitFor(3);
    }

    @Test
    public void firstContactSendsTheCardAndOpensTheChat() throws Exception {
        firstContactFromInterview();
        assertTrue(device.top() instanceof ECChatActivity);
        assertNotNull(server.chatConversation(seeker.getUuid(), recruiter.getUuid()));
        Message card = peer.next();
        assertEquals("[新招呼]", card.getBody());
        assertEquals(positionId, JsonParser.parseString(Peer.attr(card, "card")).getAsJsonObject()
                .getAsJsonObject("position").get("id").getAsInt());
        assertNotNull(device.find("沟通职位：Java开发  10-20K\n测试科技" + recruiter.getUuid()));
    }

    @Test
    public void chatTextGoesToThePeerAndTheReplyShows() throws Exception {
        openGreetedChat();
        assertTrue(device.top() instanceof ECChatActivity);
        device.type("et_sendmessage", "你好，我想了解一下");
        device.tap("btn_send");
        Message text = peer.next("opposite_conv_status_update", "mark_as_read");
        assertEquals("TXT", text.getSubject());
        assertEquals("你好，我想了解一下", text.getBody());
        peer.send("u" + seeker.getUuid(), "TXT", "欢迎，明天来面试吧");
        until(() -> device.find("欢迎，明天来面试吧") != null, 3);
        assertNotNull(device.find("欢迎，明天来面试吧"));
        // the next history sync starts after the reply, the newest message
        String chatId = "r" + recruiter.getUuid();
        assertEquals(com.hyphenate.chat.SmackClient.getInstance().getEMChatManager().getConversation(chatId,
                com.hyphenate.chat.EMConversation.EMConversationType.Chat, true).getLastMessage().getMsgId(),
                com.hyphenate.chat.ConvLatestMsgCache.INSTANCE.get(chatId));
        // a picture from the phone's gallery and a voice message held for two seconds go to the peer too
        device.waitFor(0.6);
        device.tap("btn_more");
        device.tap("图片");
        device.waitFor(1.5); // the upload, then the message
        Message image = peer.next("opposite_conv_status_update", "mark_as_read");
        assertEquals("IMAGE", image.getSubject());
        device.waitFor(0.6);
        device.tap("btn_set_mode_voice");
        device.tap("按住 说话"); // the first touch asks for the microphone
        device.waitFor(0.6);
        device.press("按住 说话", 2);
        device.waitFor(1.5);
        Message voice = peer.next("opposite_conv_status_update", "mark_as_read");
        assertEquals("VOICE", voice.getSubject());
        // the greeted side has replied too: the chat opened again takes the server's status and offers the exchanges
        device.back();
        // more replies than the screen holds: the chat opens at the newest
        for (int i = 1; i <= 15; i++) {
            peer.send("u" + seeker.getUuid(), "TXT", "回复" + i);
        }
        until(() -> device.find("tv_main_unread") != null
                && "15".equals(((android.widget.TextView) device.find("tv_main_unread")).getText().toString()), 3);
        device.item("list", 0);
        assertNotNull(device.screen(), device.find("回复15"));
        until(() -> ConversationHolder.getConversationById("r" + recruiter.getUuid()).getStatus() == 3, 5);
        device.waitFor(0.6);
        device.tap("ll_user_phone");
        device.tap("确定");
        assertEquals("100", Peer.attr(peer.next("opposite_conv_status_update", "mark_as_read"), "chat_system"));
    }

    @Test
    public void videoInterviewOpensTheMeetingRoom() throws Exception {
        int id = interview();
        openInterviewAsSeeker();
        device.tap("bt_start");
        device.waitFor(2);
        assertEquals("org.jitsi.meet.sdk.VideoTestActivity", device.top().getClass().getName());
        assertEquals("interview-" + id, device.top().getIntent().getStringExtra("number"));
    }

    @Test
    public void conversationListFiltersSearchesAndDeletes() throws Exception {
        recruiterPeer();
        recruiterGreets();
        Accounts.storeLogin(context, seeker, 1);
        launch();
        until(() -> device.find("以后再说") != null, 3);
        device.tap("以后再说");
        device.tap("rb_message");
        until(() -> rows("list") > 0, 3);
        assertEquals(1, rows("list"));
        device.tap("tv_ongoing");
        assertEquals(0, rows("list"));
        device.waitFor(0.6);
        device.tap("tv_new");
        assertEquals(1, rows("list"));

        device.waitFor(0.6);
        device.tap("iv_search_user");
        device.type("actv_msg", "java");
        assertEquals(1, rows("list"));
        device.type("actv_msg", "销售");
        assertEquals(0, rows("list"));
        device.type("actv_msg", "李四");
        device.item("list", 0);
        assertTrue(device.top() instanceof ECChatActivity);
        device.back();
        device.back();

        device.press("name", 1);
        device.tap("删除该聊天");
        device.waitFor(2);
        assertEquals(0, rows("list"));
        assertEquals("chat_delete", peer.next("opposite_conv_status_update", "mark_as_read").getBody());
        String conv = Accounts.send(seeker, "GET", "user/" + seeker.getUuid() + "/conversation", null);
        assertTrue(conv, !conv.contains(recruiter.getUuid()));
    }

    private int rows(String list) {
        return ((android.widget.AdapterView<?>) device.find(list)).getAdapter().getCount();
    }

    /** The seeker's side of the chat, as a plain Smack client. */
    private Peer seekerPeer() throws Exception {
        peer = new Peer("u" + seeker.getUuid(), seeker.getToken());
        return peer;
    }

    /** The seeker greets the recruiter with the card of the position, as the app's first contact does. */
    private void seekerGreets(int position, String name) throws Exception {
        peer.send("r" + recruiter.getUuid(), "TXT", "[新招呼]", "card",
                "{\"position\":{\"id\":" + position + ",\"name\":\"" + name + "\",\"salary\":\"10-20K\",\"company\":\"测试科技\"},"
                + "\"recruiter\":{\"uuid\":\"" + recruiter.getUuid() + "\",\"name\":\"李四\",\"role\":\"HR\"},"
                + "\"user\":{\"uuid\":\"" + seeker.getUuid() + "\",\"name\":\"张三\",\"age\":\"28岁\"},\"senderType\":0}");
        for (int i = 0; i < 50 && server.chatConversation(seeker.getUuid(), recruiter.getUuid()) == null; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void recruiterFiltersConversationsByPositionAndSource() throws Exception {
        addPosition(recruiter, "销售经理");
        seekerPeer();
        seekerGreets(positionId, "Java开发");
        Accounts.storeLogin(context, recruiter, 2);
        launch();
        device.tap("rb_message");
        device.waitFor(1);
        assertEquals(1, rows("list"));
        device.tap("tv_position");
        device.waitFor(1);
        device.item("lv_content", 1); // newest first
        assertEquals("销售经理", ((android.widget.TextView) device.find("tv_position")).getText().toString());
        assertEquals(0, rows("list"));
        device.tap("tv_position");
        device.item("lv_content", 0);
        assertEquals(1, rows("list"));
        device.waitFor(0.6);
        device.tap("tv_filter");
        device.tap("我发起");
        device.waitFor(0.6);
        device.tap("确定");
        assertEquals(0, rows("list"));
        device.waitFor(0.6);
        device.tap("tv_filter");
        device.tap("求职者发起");
        device.waitFor(0.6);
        device.tap("确定");
        assertEquals(1, rows("list"));
    }

    /** The recruiter greets the seeker with the card of the position (no picture: its app sends the server's empty one). */
    private void recruiterGreets() throws Exception {
        peer.send("u" + seeker.getUuid(), "TXT", "[新招呼]", "card",
                "{\"position\":{\"id\":" + positionId + ",\"name\":\"Java开发\",\"salary\":\"10-20K\",\"company\":\"测试科技\"},"
                + "\"recruiter\":{\"uuid\":\"" + recruiter.getUuid() + "\",\"name\":\"李四\",\"role\":\"HR\",\"header\":\"\"},"
                + "\"user\":{\"uuid\":\"" + seeker.getUuid() + "\",\"name\":\"张三\",\"age\":\"28岁\"},\"senderType\":0}");
    }

    @Test
    public void inTheBackgroundAMessageIsNotifiedAndCounted() throws Exception {
        Accounts.storeLogin(context, seeker, 1);
        launch();
        until(() -> device.find("以后再说") != null, 3);
        device.tap("以后再说"); // the reminder to complete the resume
        device.home();
        recruiterPeer();
        recruiterGreets();
        device.waitFor(2);
        // the home screen: the notification and the launcher badge
        String home = device.screen();
        assertTrue(home, home.contains("launcher badge: 1\n"));
        assertTrue(home, home.contains("notification 0: 李四"));
        assertTrue(home, home.contains("| [新招呼]\n"));
        assertTrue(home, !home.contains("notification 1:"));
        device.launcher();
        assertEquals("1", ((android.widget.TextView) device.find("tv_main_unread")).getText().toString());
        device.home();
        device.notification(0);
        assertTrue(device.top() instanceof ECChatActivity);
        assertEquals("r" + recruiter.getUuid(), device.top().getIntent().getStringExtra("userId"));
    }

    @Test
    public void aLoginElsewhereSendsTheAppToTheLoginScreen() throws Exception {
        Accounts.storeLogin(context, seeker, 1);
        launch();
        peer = new Peer("u" + seeker.getUuid(), seeker.getToken());
        device.waitFor(2);
        assertTrue(device.top() instanceof com.example.android.ui.user.LoginActivity);
    }

    /** The recruiter has greeted the seeker; the seeker opens the chat from the conversation list. */
    private void openGreetedChat() throws Exception {
        recruiterPeer();
        recruiterGreets();
        Accounts.storeLogin(context, seeker, 1);
        launchIntoFirstChat();
        device.waitFor(0.5);
    }

    /** The seeker answers the recruiter's greeting. */
    private void chatting() throws Exception {
        openGreetedChat();
        device.type("et_sendmessage", "你好，我想了解一下");
        device.tap("btn_send");
        peer.next("opposite_conv_status_update", "mark_as_read");
        device.waitFor(1);
    }

    private static String dataOf(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().get("data").toString();
    }

    /** The seeker greets from its phone with the card its app makes of the position and of its profile, as the server answers them. */
    private void seekerGreetsWithItsCard() throws Exception {
        PositionDetail detail = JsonUtil.getEntity(dataOf(Accounts.send(seeker, "GET", "position/" + positionId, null)), PositionDetail.class);
        User user = JsonUtil.getEntity(dataOf(Accounts.send(seeker, "GET", "users/" + seeker.getUuid(), null)), User.class);
        ChatCard card = ChatUtils.newChatCard(detail, user, context);
        card.setSenderType(0);
        peer.send("r" + recruiter.getUuid(), "TXT", "[新招呼]", "card", JsonUtil.toJson(card));
    }

    @Test
    public void phoneAndResumeAreExchangedInTheChat() throws Exception {
        Accounts.send(seeker, "POST", "users/" + seeker.getUuid() + "/file-resume",
                "{\"name\":\"张三简历\",\"extension\":\"pdf\",\"filePath\":\"http://apitest.example/files/cv.pdf\"}");
        // the recruiter's side: a seeker without an avatar greets while the recruiter's app is open, both reply
        Accounts.storeLogin(context, recruiter, 2);
        launch();
        device.tap("rb_message");
        seekerPeer();
        seekerGreetsWithItsCard();
        until(() -> rows("list") == 1, 3);
        device.item("list", 0);
        device.type("et_sendmessage", "欢迎");
        device.tap("btn_send");
        assertEquals("欢迎", peer.next("opposite_conv_status_update", "mark_as_read").getBody());
        // the reply taken by the server: the open chat may exchange at once
        device.waitFor(0.6);
        device.tap("ll_boss_phone");
        device.tap("确定");
        assertEquals("100", Peer.attr(peer.next("opposite_conv_status_update", "mark_as_read"), "chat_system"));
        peer.send("r" + recruiter.getUuid(), "TXT", "你好，我想了解一下");
        device.waitFor(1);
        // no WeChat id of the recruiter's yet: it is asked for, then the request carries it
        device.tap("ll_boss_wechat");
        device.tap("确定");
        device.type("et_wechat", "lisi_hr");
        device.tap("bt_ok");
        Message wechat = peer.next("opposite_conv_status_update", "mark_as_read");
        assertEquals("200", Peer.attr(wechat, "chat_system"));
        assertEquals("lisi_hr", Peer.attr(wechat, "chat_system_value"));
        device.close();
        ChatUtils.logOut();
        peer.close();

        // the seeker's side
        com.example.android.listener.XmppConnectionListener.INSTANCE = null;
        recruiterPeer();
        Accounts.storeLogin(context, seeker, 1);
        launchIntoFirstChat();
        until(() -> ConversationHolder.getConversationById("r" + recruiter.getUuid()).getStatus() == 3, 5);
        device.waitFor(0.6);
        device.tap("ll_user_phone");
        device.tap("确定");
        device.waitFor(1);
        Message request = peer.next("opposite_conv_status_update", "mark_as_read");
        assertEquals("100", Peer.attr(request, "chat_system"));
        assertEquals(seekerMobile, Peer.attr(request, "chat_system_value"));
        peer.send("u" + seeker.getUuid(), "TXT", "test", "chat_system", "101", "target_msg_id", request.getStanzaId(),
                "chat_system_from", seekerMobile, "chat_system_to", "13912345678", "chat_system_value", "13912345678");
        device.waitFor(1.5);
        assertNotNull(device.find("13912345678"));

        peer.send("u" + seeker.getUuid(), "TXT", "test", "chat_system", "304", "chat_system_value", "hr@example.com",
                "chat_system_from", "获取附件简历的请求已发送", "chat_system_to", "对方想要你的附件简历，你是否同意");
        device.waitFor(1.5);
        device.tap("tv_confirm");
        device.waitFor(1.5);
        Message accepted = peer.next("opposite_conv_status_update", "mark_as_read");
        assertEquals("305", Peer.attr(accepted, "chat_system"));
        assertEquals("http://apitest.example/files/cv.pdf", Peer.attr(accepted, "chat_system_resume_url"));
        assertTrue(!device.find("tv_confirm").isEnabled());
    }

    @Test
    public void thePositionDiscussedIsChanged() throws Exception {
        int other = addPosition(recruiter, "销售经理");
        chatting();
        device.tap("tv_change_position");
        device.waitFor(1);
        device.item("lv_content", 1);
        device.waitFor(2);
        assertNotNull(device.find("您更换了与对方沟通的职位"));
        Message card = peer.next("opposite_conv_status_update", "mark_as_read");
        assertEquals(other, JsonParser.parseString(Peer.attr(card, "card")).getAsJsonObject()
                .getAsJsonObject("position").get("id").getAsInt());
    }

    /** Long-presses the message that shows the text and picks a menu entry. */
    private void onBubble(String text, String entry) {
        device.press(text, 1);
        device.tap(entry);
        device.waitFor(1);
    }

    private String ack() {
        return ((android.widget.TextView) device.find("tv_ack")).getText().toString();
    }

    /** The read marks shown on my lines, in the chat's order. */
    private java.util.List<String> acks() {
        java.util.List<String> out = new java.util.ArrayList<>();
        collectAcks(device.top().getWindow().getDecorView(), out);
        return out;
    }

    private static void collectAcks(android.view.View view, java.util.List<String> out) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view.getId() == com.hyphenate.easeui.R.id.tv_ack) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectAcks(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void messagesAreReadCopiedRecalledAndDeleted() throws Exception {
        openGreetedChat();
        device.type("et_sendmessage", "第一条");
        device.tap("btn_send");
        Message first = peer.next("opposite_conv_status_update", "mark_as_read");
        device.type("et_sendmessage", "在吗");
        device.tap("btn_send");
        Message newest = peer.next("opposite_conv_status_update", "mark_as_read");
        device.waitFor(1);
        assertEquals("未读", ack());
        // the recruiter's app reads the chat as a whole (the newest line, from the conversation's start), then answers
        long created = JsonParser.parseString(server.chatConversation(seeker.getUuid(), recruiter.getUuid()))
                .getAsJsonObject().get("createdTime").getAsLong();
        peer.send("u" + seeker.getUuid(), "CMD", "mark_as_read", "msg_id", newest.getStanzaId(), "start_time", String.valueOf(created));
        peer.send("u" + seeker.getUuid(), "TXT", "在的");
        device.waitFor(1.5);
        // both lines show read, also once the app is opened again (its memory gone, the stored login kept)
        device.close();
        ChatUtils.logOut();
        Accounts.storeLogin(context, seeker, 1);
        launchIntoFirstChat();
        device.waitFor(0.5);
        assertEquals(java.util.Arrays.asList("已读", "已读"), acks());

        onBubble("第一条", "复制");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第一条", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        device.waitFor(0.6);
        onBubble("第一条", "撤回");
        Message recall = peer.next("opposite_conv_status_update", "mark_as_read");
        assertEquals("recall", recall.getBody());
        assertEquals(first.getStanzaId(), Peer.attr(recall, "msg_id"));
        assertNotNull(device.find("你撤回了一条消息"));

        // the network drops: the next line fails, and its menu offers resend and delete
        com.hyphenate.chat.SmackClient.getInstance().conn.instantShutdown();
        device.type("et_sendmessage", "第二条");
        device.tap("btn_send");
        device.waitFor(0.6);
        onBubble("第二条", "删除");
        assertEquals(null, device.find("第二条"));
    }

    @Test
    public void aTextSentWithoutNetworkFailsAndIsResent() throws Exception {
        openGreetedChat();
        device.network(false);
        device.type("et_sendmessage", "没有网络时写的");
        device.tap("btn_send");
        device.waitFor(0.6);
        assertNotNull(device.find("msg_status")); // the failed mark
        device.press("没有网络时写的", 1);
        assertNotNull(device.find("删除"));
        device.network(true);
        until(() -> com.hyphenate.chat.SmackClient.getInstance().isConnected(), 20);
        device.tap("重发");
        assertEquals("没有网络时写的", peer.next("opposite_conv_status_update", "mark_as_read").getBody());
        device.waitFor(0.6);
        assertEquals(null, device.find("msg_status"));
    }

    @Test
    public void historyFromAnotherDeviceIsSynced() throws Exception {
        openGreetedChat();
        device.close();
        ChatUtils.logOut();
        // the recruiter replies twice while the app is closed: both are in the chat after logging in
        Thread.sleep(300);
        peer.send("u" + seeker.getUuid(), "TXT", "明天来面试吧");
        peer.send("u" + seeker.getUuid(), "TXT", "下午三点");
        launchIntoFirstChat();
        device.waitFor(1);
        assertTrue(chatLines().toString(), chatLines().containsAll(java.util.Arrays.asList("明天来面试吧", "下午三点")));
        device.close();
        ChatUtils.logOut();
        // the seeker writes from another phone while the app is closed
        Peer elsewhere = new Peer("u" + seeker.getUuid(), seeker.getToken());
        elsewhere.send("r" + recruiter.getUuid(), "TXT", "我在另一台手机上发的");
        assertEquals("我在另一台手机上发的", peer.next("opposite_conv_status_update", "mark_as_read").getBody());
        peer.send("u" + seeker.getUuid(), "TXT", "收到");
        Thread.sleep(300);
        elsewhere.close();

        launchIntoFirstChat();
        // the app asks for the history of each conversation once after each login (its check runs every 10 s)
        for (int i = 0; i < 200 && !chatLines().contains("收到"); i++) {
            device.waitFor(0.25);
        }
        assertTrue(chatLines().toString(), chatLines().containsAll(java.util.Arrays.asList("我在另一台手机上发的", "收到")));

        // a burst of lines (some share the server's millisecond); after a new login the chat shows the newest 20,
        // and each pull puts the older page above them: every line once, in the order it was sent
        java.util.List<String> sent = new java.util.ArrayList<>();
        for (int i = 1; i <= 50; i++) {
            sent.add(String.format("消息%02d", i));
        }
        for (String line : sent) {
            peer.send("u" + seeker.getUuid(), "TXT", line);
        }
        until(() -> chatLines().contains("消息50"), 10);
        device.close();
        ChatUtils.logOut();
        launchIntoFirstChat();
        device.waitFor(1);
        assertEquals(20, chatLines().size());
        for (int i = 0; i < 3; i++) {
            device.pull("list");
        }
        java.util.List<String> lines = chatLines();
        assertEquals(lines.toString(), sent, lines.subList(lines.size() - 50, lines.size()));
        assertEquals(lines.toString(), new java.util.LinkedHashSet<>(lines).size(), lines.size());
        assertTrue(lines.toString(), lines.indexOf("收到") < lines.indexOf("消息01"));
    }

    /** The texts of all the chat's lines (a user scrolls the list to read them). */
    private java.util.List<String> chatLines() {
        android.widget.ListView list = (android.widget.ListView) device.find("list");
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.widget.TextView line = list.getAdapter().getView(i, null, list).findViewById(com.hyphenate.easeui.R.id.tv_chatcontent);
            if (line != null) {
                out.add(line.getText().toString());
            }
        }
        return out;
    }
}
