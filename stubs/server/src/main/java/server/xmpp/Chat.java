package server.xmpp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import server.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's chat rules on top of plain routing. Messages carry subject TXT/IMAGE/VOICE/CMD, the
 * EM message id as stanza id, and attributes as child elements in jabber:client (card,
 * chat_interview, chat_system, conv_status_update, require_card, msg_id, start_time...).
 * <ul>
 * <li>Every relayed message gets &lt;msgTime&gt; (server time, ms) and the sender's full JID.</li>
 * <li>Every non-CMD message is answered to its sender with a receipt: a CMD message with body
 * "receipt" from the peer's JID whose &lt;receipt_attributes&gt; is the MessageReceipt JSON
 * (targetMsgId, status 0 ok / -1 refused / -2 recruiter's daily quota for the position used up,
 * error, convId, chatId, expectNewConvTime, additionalMsgId, interviewStatus).</li>
 * <li>A card (first contact or a position change) opens the conversation in the REST store; the
 * receiver's copy carries conv_id = the sender's chat id.</li>
 * <li>chat_interview (chat_system 400-406) is checked against the stored interview's status and
 * kept through StubServer.putInterview; the receiver's copy carries the stored JSON (with id).</li>
 * <li>chat_system 301/305 deliver the seeker's resume for the conversation's position.</li>
 * <li>CMD chat_delete / conv_recover hide / show the conversation in the sender's REST list;
 * mark_as_read and recall are kept for history; CMDs other than receipts are relayed (a mark_as_read
 * with start_time, which reads the chat up to its msg_id, once for each message it reads).</li>
 * <li>conv_status_update moves the sender's conversation status (0 -&gt; 2, 1 -&gt; 3) and tells the
 * peer with CMD opposite_conv_status_update; require_card re-sends the last card with the
 * message.</li>
 * <li>History (iq query jabber:iq:roster condition="history"): the pair's messages after
 * startMsgId / fromTime, at most limit, pushed as messages from the peer with
 * &lt;history xmlns="urn:xmpp:history" isRecall isRead isSendRequest creationTime/&gt;.</li>
 * </ul>
 */
final class Chat {

    /** One message kept for history. */
    static final class Rec {
        final String id;
        final String from;
        final String to;
        final long time;
        final Xml.El stanza; // as relayed, without from/to/msgTime
        boolean read;
        boolean recalled;

        Rec(String id, String from, String to, long time, Xml.El stanza) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.time = time;
            this.stanza = stanza;
        }
    }

    private final XmppServer server;
    volatile int quota = Integer.getInteger("stub.chatQuota", 20);

    private final Map<String, List<Rec>> history = new HashMap<>();       // pair -> messages in order
    private final Map<String, Rec> byId = new HashMap<>();
    private final Map<String, List<Xml.El>> offline = new LinkedHashMap<>(); // chat id -> stanzas
    private final Map<String, String> lastCard = new HashMap<>();          // pair -> card JSON
    private final Map<String, Integer> convStatus = new HashMap<>();       // chatId|pair -> 0..3
    private final Map<String, Integer> opened = new HashMap<>();           // recruiter|position|day -> count

    Chat(XmppServer server) {
        this.server = server;
    }

    static String localpart(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        if (at < 0) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash >= 0 && slash < at ? null : jid.substring(0, at);
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static String attr(Xml.El msg, String key) {
        String v = msg.childText(key);
        return v == null || v.isEmpty() ? null : v;
    }

    private static int intAttr(Xml.El msg, String key, int def) {
        String v = attr(msg, key);
        try {
            return v == null ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void setAttr(Xml.El msg, String key, String value) {
        msg.remove(key);
        msg.addText(key, value);
    }

    // ---------------------------------------------------------------- messages

    void onMessage(XmppServer.Session from, Xml.El msg) {
        String me = from.user;
        String peer = localpart(msg.attr("to"));
        if (peer == null || "error".equals(msg.attr("type"))) {
            return;
        }
        if (msg.attr("id") == null) {
            msg.attr("id", server.newId());
        }
        String subject = msg.childText("subject");
        if ("CMD".equalsIgnoreCase(subject)) {
            synchronized (this) {
                cmd(from, me, peer, msg);
            }
            return;
        }
        List<Runnable> after = new ArrayList<>();
        JsonObject receipt;
        synchronized (this) {
            receipt = chatMessage(me, peer, msg, after);
        }
        if (receipt != null) {
            sendReceipt(from, peer, receipt);
        }
        for (Runnable r : after) {
            r.run();
        }
    }

    /** A TXT/IMAGE/VOICE message: rules, history, relay. Returns the receipt for the sender. */
    private JsonObject chatMessage(String me, String peer, Xml.El msg, List<Runnable> after) {
        String id = msg.attr("id");
        long now = System.currentTimeMillis();
        JsonObject receipt = new JsonObject();
        receipt.addProperty("targetMsgId", id);
        receipt.addProperty("status", 0);
        receipt.addProperty("chatId", peer);
        boolean meUser = me.startsWith("u");
        if (me.charAt(0) == peer.charAt(0) || !(meUser || me.startsWith("r"))
                || !(peer.startsWith("u") || peer.startsWith("r"))) {
            return fail(receipt, "无效的聊天对象");
        }
        String userUuid = (meUser ? me : peer).substring(1);
        String recUuid = (meUser ? peer : me).substring(1);
        String pair = pair(me, peer);
        StubServer rest = server.rest;
        Xml.El relay = msg.copy();

        // first contact or a change of position: the card opens the conversation
        String card = attr(msg, "card");
        if (card != null) {
            int positionId = 0;
            try {
                JsonObject c = JsonParser.parseString(card).getAsJsonObject();
                positionId = c.has("position") && c.get("position").isJsonObject()
                        ? optInt(c.getAsJsonObject("position"), "id") : 0;
            } catch (RuntimeException e) {
                return fail(receipt, "卡片格式错误");
            }
            boolean exists = rest != null ? rest.chatConversation(userUuid, recUuid) != null
                    : lastCard.containsKey(pair);
            if (!exists && !meUser) {
                String key = recUuid + "|" + positionId + "|" + new SimpleDateFormat("yyyyMMdd").format(new Date());
                int n = opened.getOrDefault(key, 0);
                if (n >= quota) {
                    receipt.addProperty("status", -2);
                    receipt.addProperty("error", "您今日就该职位的沟通权益已用完");
                    return receipt;
                }
                opened.put(key, n + 1);
            }
            long created = now;
            if (rest != null) {
                long[] r = rest.chatOpenConversation(userUuid, recUuid, positionId, meUser);
                if (r == null) {
                    return fail(receipt, "对方账号不存在");
                }
                created = r[0];
            }
            now = Math.max(now, created); // the card belongs to the conversation's history
            receipt.addProperty("convId", peer);
            receipt.addProperty("expectNewConvTime", created);
            if (exists) {
                receipt.addProperty("additionalMsgId", server.newId());
            } else {
                setStatus(me, peer, 0);
                setStatus(peer, me, 1);
            }
            lastCard.put(pair, card);
            setAttr(relay, "conv_id", me);
        } else if (intAttr(msg, "require_card", 0) == 1 && lastCard.containsKey(pair)) {
            // the peer deleted the conversation: it comes back with the last card
            setAttr(relay, "card", lastCard.get(pair));
            setAttr(relay, "conv_id", me);
            if (rest != null) {
                rest.chatSetDeleted(userUuid, recUuid, !meUser, false);
            }
        }

        int code = intAttr(msg, "chat_system", 0);
        String interview = attr(msg, "chat_interview");
        if (interview != null) {
            String err = interview(receipt, interview, code, msg, relay);
            if (err != null) {
                return fail(receipt, err);
            }
        }
        if ((code == 101 || code == 201) && rest != null) {
            rest.chatExchanged(userUuid, recUuid, code);
        }
        if ((code == 301 || code == 305) && rest != null) {
            String conv = rest.chatConversation(userUuid, recUuid);
            if (conv != null) {
                int positionId = optInt(JsonParser.parseString(conv).getAsJsonObject(), "positionId");
                rest.resumeDelivered(userUuid, positionId);
            }
        }

        // conversation status: mine moves on when I ask for it; the peer's when it receives
        if (intAttr(msg, "conv_status_update", 0) == 1) {
            int s = myStatus(me, peer, pair, rest, userUuid, recUuid);
            int next = s == 0 ? 2 : s == 1 ? 3 : s;
            setStatus(me, peer, next);
            after.add(() -> statusUpdate(peer, me, next));
        }
        Integer ps = convStatus.get(peer + "|" + pair);
        if (ps != null && (ps == 0 || ps == 2)) {
            setStatus(peer, me, 3);
            after.add(() -> statusUpdate(me, peer, 3));
        }

        // history and delivery
        relay.attrs.remove("from");
        relay.attrs.remove("to");
        relay.remove("msgTime");
        Rec rec = new Rec(id, me, peer, now, relay.copy());
        history.computeIfAbsent(pair, k -> new ArrayList<>()).add(rec);
        byId.put(id, rec);
        Xml.El out = relay.copy();
        out.attr("from", me + "@" + XmppServer.DEFAULT_DOMAIN + "/" + XmppServer.DEFAULT_RESOURCE);
        out.attr("type", "chat");
        out.addText("msgTime", String.valueOf(now));
        after.add(0, () -> deliver(peer, out));
        return receipt;
    }

    /** One side's conversation status, kept here and in the REST server's conversation. */
    private void setStatus(String chatId, String peer, int status) {
        convStatus.put(chatId + "|" + pair(chatId, peer), status);
        if (server.rest != null) {
            boolean user = chatId.startsWith("u");
            server.rest.chatSetStatus((user ? chatId : peer).substring(1), (user ? peer : chatId).substring(1), user, status);
        }
    }

    private int myStatus(String me, String peer, String pair, StubServer rest, String userUuid, String recUuid) {
        Integer s = convStatus.get(me + "|" + pair);
        if (s != null) {
            return s;
        }
        if (rest != null) {
            String conv = rest.chatConversation(userUuid, recUuid);
            if (conv != null) {
                int sponsor = optInt(JsonParser.parseString(conv).getAsJsonObject(), "sponsor"); // 1 seeker, 2 recruiter
                boolean iStarted = (sponsor == 1) == me.startsWith("u");
                return iStarted ? 0 : 1;
            }
        }
        return 1;
    }

    /** Checks and applies an interview change; null when accepted, else the error text. */
    private String interview(JsonObject receipt, String json, int code, Xml.El msg, Xml.El relay) {
        JsonObject sent;
        try {
            sent = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return "面试信息格式错误";
        }
        StubServer rest = server.rest;
        int id = optInt(sent, "id");
        JsonObject stored = null;
        if (id != 0 && rest != null) {
            String s = rest.interviewJson(id);
            stored = s == null ? null : JsonParser.parseString(s).getAsJsonObject();
        }
        int cur = stored == null ? -1 : optInt(stored, "status");
        receipt.addProperty("interviewStatus", Math.max(cur, 0));
        String recFeedback = firstNonEmpty(sent, stored, "recruiterFeedback");
        String userFeedback = firstNonEmpty(sent, stored, "userFeedback");
        int next;
        switch (code) {
            case 400: // invite, or a changed invitation
                if (cur > 0 && !(cur == 1 || cur == 2 || cur == 3)) {
                    return "面试已结束，无法修改";
                }
                next = 1;
                break;
            case 401:
                if (cur > 0 && cur != 1) {
                    return "面试状态已变化";
                }
                next = 2;
                break;
            case 402:
                if (cur > 0 && cur != 1) {
                    return "面试状态已变化";
                }
                next = 4;
                break;
            case 403:
                if (cur > 0 && !(cur == 1 || cur == 2 || cur == 3)) {
                    return "面试状态已变化，无法取消";
                }
                next = 5;
                break;
            case 404: // recruiter's result
                if (cur > 0 && !(cur == 2 || cur == 3 || cur == 7 || cur == 9)) {
                    return "面试状态已变化";
                }
                next = userFeedback != null ? 10 : 8;
                break;
            case 405: // seeker's feedback
                if (cur > 0 && !(cur == 2 || cur == 3 || cur == 7 || cur == 8 || cur == 9)) {
                    return "面试状态已变化";
                }
                next = recFeedback != null ? 10 : cur > 3 ? cur : 7;
                break;
            case 406: // seeker asks for the result
                if (cur > 0 && !(cur == 2 || cur == 3 || cur == 7)) {
                    return "面试状态已变化";
                }
                next = 9;
                break;
            default:
                return null; // an interview shown in another message: relayed as it is
        }
        sent.addProperty("status", next);
        if (rest != null) {
            String saved = rest.putInterview(sent.toString());
            setAttr(relay, "chat_interview", saved);
            JsonObject s = JsonParser.parseString(saved).getAsJsonObject();
            receipt.addProperty("interviewId", optInt(s, "id"));
        }
        receipt.addProperty("interviewStatus", next);
        return null;
    }

    private static String firstNonEmpty(JsonObject a, JsonObject b, String key) {
        for (JsonObject o : new JsonObject[]{a, b}) {
            if (o != null && o.has(key) && o.get(key).isJsonPrimitive() && !o.get(key).getAsString().isEmpty()) {
                return o.get(key).getAsString();
            }
        }
        return null;
    }

    private static int optInt(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || !e.isJsonPrimitive() ? 0 : (int) e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static JsonObject fail(JsonObject receipt, String error) {
        receipt.addProperty("status", -1);
        receipt.addProperty("error", error);
        return receipt;
    }

    /** CMD messages: act on them, then relay (receipts and conv_recover stay here). */
    private void cmd(XmppServer.Session from, String me, String peer, Xml.El msg) {
        String action = msg.childText("body");
        action = action == null ? "" : action;
        String pair = pair(me, peer);
        StubServer rest = server.rest;
        boolean meUser = me.startsWith("u");
        String userUuid = (meUser ? me : peer).substring(1);
        String recUuid = (meUser ? peer : me).substring(1);
        List<Xml.El> readEach = new ArrayList<>();
        switch (action) {
            case "receipt":
                return;
            case "chat_delete":
                if (rest != null) {
                    rest.chatSetDeleted(userUuid, recUuid, meUser, true);
                }
                convStatus.remove(me + "|" + pair);
                break;
            case "conv_recover":
                if (rest != null) {
                    rest.chatSetDeleted(userUuid, recUuid, meUser, false);
                }
                return;
            case "recall": {
                Rec r = byId.get(attr(msg, "msg_id"));
                if (r != null && r.from.equals(me)) {
                    r.recalled = true;
                }
                break;
            }
            case "mark_as_read": {
                Rec r = byId.get(attr(msg, "msg_id"));
                String start = attr(msg, "start_time");
                if (r != null) {
                    r.read = true;
                    if (start != null) {
                        for (Rec x : history.getOrDefault(pair, new ArrayList<>())) {
                            if (x.to.equals(me) && x.time <= r.time) {
                                if (!x.read && x != r) {
                                    // the app flags the one message that a mark_as_read names: one for each read
                                    Xml.El each = msg.copy().attr("id", server.newId());
                                    setAttr(each, "msg_id", x.id);
                                    each.remove("start_time");
                                    readEach.add(each);
                                }
                                x.read = true;
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        Xml.El out = msg.copy();
        out.attr("from", me + "@" + XmppServer.DEFAULT_DOMAIN + "/" + XmppServer.DEFAULT_RESOURCE);
        out.attrs.remove("to");
        if (!"conv_recover".equals(action)) {
            setAttr(out, "msgTime", String.valueOf(System.currentTimeMillis()));
        }
        if (action.startsWith("Typing")) {
            XmppServer.Session s = server.sessions.get(peer);
            if (s != null) {
                out.attr("to", s.fullJid());
                s.trySend(out.toString());
            }
            return;
        }
        deliver(peer, out);
        for (Xml.El each : readEach) {
            each.attr("from", out.attr("from"));
            each.attrs.remove("to");
            setAttr(each, "msgTime", String.valueOf(System.currentTimeMillis()));
            deliver(peer, each);
        }
    }

    /** Tells chatId that the peer's conversation status is now status. */
    private void statusUpdate(String chatId, String peer, int status) {
        Xml.El m = new Xml.El("message").attr("type", "chat").attr("id", server.newId())
                .attr("from", peer + "@" + XmppServer.DEFAULT_DOMAIN + "/" + XmppServer.DEFAULT_RESOURCE);
        m.addText("subject", "CMD").addText("body", "opposite_conv_status_update")
                .addText("opposite_conv_status", String.valueOf(status))
                .addText("msgTime", String.valueOf(System.currentTimeMillis()));
        deliver(chatId, m);
    }

    private void sendReceipt(XmppServer.Session to, String peer, JsonObject receipt) {
        Xml.El m = new Xml.El("message").attr("type", "chat").attr("id", server.newId())
                .attr("from", peer + "@" + to.domain + "/" + XmppServer.DEFAULT_RESOURCE).attr("to", to.fullJid());
        m.addText("subject", "CMD").addText("body", "receipt")
                .addText("receipt_attributes", receipt.toString())
                .addText("msgTime", String.valueOf(System.currentTimeMillis()));
        to.trySend(m.toString());
    }

    /** To the peer's session, or kept until it logs in. from is written with the receiver's domain. */
    private void deliver(String chatId, Xml.El stanza) {
        XmppServer.Session s = server.sessions.get(chatId);
        if (s != null && s.bound()) {
            if (s.trySend(addressed(stanza, s))) {
                return;
            }
        }
        synchronized (this) {
            offline.computeIfAbsent(chatId, k -> new ArrayList<>()).add(stanza);
        }
    }

    private static String addressed(Xml.El stanza, XmppServer.Session s) {
        Xml.El m = stanza.copy().attr("to", s.fullJid());
        String from = m.attr("from");
        String local = localpart(from);
        if (local != null) {
            int slash = from.indexOf('/');
            m.attr("from", local + "@" + s.domain + (slash >= 0 ? from.substring(slash) : ""));
        }
        return m.toString();
    }

    void deliverOffline(XmppServer.Session s) {
        List<Xml.El> list;
        synchronized (this) {
            list = offline.remove(s.user);
        }
        if (list == null) {
            return;
        }
        XmppServer.log("delivering " + list.size() + " offline message(s) to " + s.user);
        for (int i = 0; i < list.size(); i++) {
            if (!s.trySend(addressed(list.get(i), s))) {
                synchronized (this) {
                    offline.computeIfAbsent(s.user, k -> new ArrayList<>()).addAll(0, list.subList(i, list.size()));
                }
                return;
            }
        }
    }

    // ---------------------------------------------------------------- history

    /** Pushes the pair's history to the asking session (the IQ result follows from the caller). */
    void history(XmppServer.Session s, Xml.El q) {
        String me = s.user;
        String peer = localpart(q.childText("oppositeUserName"));
        if (peer == null) {
            return;
        }
        String startId = q.childText("startMsgId");
        long fromTime = 0;
        int limit = 20;
        try {
            fromTime = Long.parseLong(String.valueOf(q.childText("fromTime")).trim());
        } catch (NumberFormatException ignored) {
            // all
        }
        try {
            limit = Integer.parseInt(String.valueOf(q.childText("limit")).trim());
        } catch (NumberFormatException ignored) {
            // 20
        }
        List<Rec> picked = new ArrayList<>();
        synchronized (this) {
            List<Rec> all = history.getOrDefault(pair(me, peer), new ArrayList<>());
            int from = 0;
            if (startId != null && !startId.isEmpty()) {
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).id.equals(startId)) {
                        from = i + 1;
                    }
                }
            }
            for (int i = from; i < all.size(); i++) {
                if (all.get(i).time >= fromTime) {
                    picked.add(all.get(i));
                }
            }
            if (limit > 0 && picked.size() > limit) {
                picked = new ArrayList<>(picked.subList(picked.size() - limit, picked.size()));
            }
        }
        for (Rec r : picked) {
            Xml.El m = r.stanza.copy();
            m.attr("type", "chat");
            m.attr("from", peer + "@" + s.domain + "/" + XmppServer.DEFAULT_RESOURCE);
            m.attr("to", s.fullJid());
            m.addText("msgTime", String.valueOf(r.time));
            m.add(Xml.el("history", "urn:xmpp:history")
                    .attr("isRecall", r.recalled ? "1" : "0")
                    .attr("isRead", r.read ? "1" : "0")
                    .attr("isSendRequest", String.valueOf(r.from.equals(me)))
                    .attr("creationTime", String.valueOf(r.time)));
            if (!s.trySend(m.toString())) {
                return;
            }
        }
    }
}
