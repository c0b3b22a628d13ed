package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import server.StubServer.ApiError;
import server.StubServer.Auth;
import server.StubServer.Req;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reference lists, conversations, interviews, notices, feedback, reports, community, uploads,
 * orders, device registration, mail.
 */
final class MiscRoutes {
    private MiscRoutes() {
    }

    static void register(StubServer s) {
        reference(s);
        conversations(s);
        interviews(s);
        reports(s);
        community(s);
        uploads(s);
        other(s);
    }

    // ---------------------------------------------------------------- reference data

    private static void reference(StubServer s) {
        Ref ref = s.ref;
        s.route("GET", "city", Auth.OPTIONAL, r -> ref.cities.deepCopy());
        s.route("GET", "industry", Auth.OPTIONAL, r -> ref.list("industries"));
        s.route("GET", "certification", Auth.OPTIONAL, r -> ref.list("certification"));
        s.route("GET", "position-type", Auth.OPTIONAL, r -> ref.jobs.get("types").deepCopy());
        s.route("GET", "position-skill/{}", Auth.OPTIONAL, r -> {
            JsonObject skills = ref.jobs.getAsJsonObject("skills");
            JsonArray names = skills.has(r.var(0)) ? skills.getAsJsonArray(r.var(0)) : skills.getAsJsonArray("default");
            JsonArray out = new JsonArray();
            int i = 1;
            for (JsonElement n : names) {
                out.add(Json.obj("id", i++, "name", n.getAsString()));
            }
            return out;
        });
        s.route("GET", "common/work-experience", Auth.OPTIONAL, r -> ref.list("work-experience"));
        s.route("GET", "common/education", Auth.OPTIONAL, r -> ref.list("education"));
        s.route("GET", "common/work-status", Auth.OPTIONAL, r -> ref.list("work-status"));
        s.route("GET", "common/industry", Auth.OPTIONAL, r -> ref.list("industry-filter"));
        s.route("GET", "common/salary", Auth.OPTIONAL, r -> ref.list("salary"));
        s.route("GET", "common/financing", Auth.OPTIONAL, r -> ref.list("financing"));
        s.route("GET", "common/company-scale", Auth.OPTIONAL, r -> ref.list("company-scale"));
        s.route("GET", "common/welfare", Auth.OPTIONAL, r -> ref.list("welfare"));
        s.route("GET", "common/advantage-template", Auth.OPTIONAL, r -> ref.list("advantage-template"));
        s.route("GET", "common/position-status", Auth.OPTIONAL, r -> ref.list("position-status"));
        s.route("GET", "app-store/status", Auth.OPTIONAL, r -> ref.list("app-store"));
        s.route("GET", "greeting", Auth.OPTIONAL, r -> {
            int role = r.qi("role", 0);
            JsonArray out = new JsonArray();
            for (JsonElement e : ref.list("greeting").getAsJsonArray()) {
                if (role <= 0 || Json.i(e.getAsJsonObject(), "role") == role) {
                    out.add(e);
                }
            }
            return out;
        });
        s.route("GET", "inform/category", Auth.OPTIONAL, r -> {
            int type = r.qi("type", 0);
            JsonArray out = new JsonArray();
            for (JsonElement e : ref.list("inform-category").getAsJsonArray()) {
                if (type <= 0 || Json.i(e.getAsJsonObject(), "type") == type) {
                    out.add(e);
                }
            }
            return out;
        });
        // keyword suggestions (ElasticSearchApiImpl.keywordSearch): job types, positions, companies
        StubServer.Handler keywords = r -> {
            String kw = r.q("keyword");
            JsonArray out = new JsonArray();
            if (kw == null || kw.trim().isEmpty()) {
                return out;
            }
            List<String> seen = new ArrayList<>();
            collectTypeNames(ref.jobs.getAsJsonArray("types"), kw, seen);
            for (JsonObject p : s.store.positions.values()) {
                String n = Json.s(p, "positionName", "");
                if (Json.i(p, "status") == 2 && n.contains(kw) && !seen.contains(n)) {
                    seen.add(n);
                }
            }
            for (JsonObject c : s.store.companies.values()) {
                String n = Json.s(s.views.basic(c), "shortName", Json.s(s.views.basic(c), "name", ""));
                if (n.contains(kw) && !seen.contains(n)) {
                    seen.add(n);
                }
            }
            for (String n : seen.subList(0, Math.min(10, seen.size()))) {
                out.add(keyword(n, kw));
            }
            return out;
        };
        s.route("GET", "es/keyword", Auth.OPTIONAL, keywords);
    }

    private static void collectTypeNames(JsonArray nodes, String kw, List<String> into) {
        if (nodes == null) {
            return;
        }
        for (JsonElement e : nodes) {
            JsonObject o = e.getAsJsonObject();
            String n = Json.s(o, "name", "");
            if (n.contains(kw) && !into.contains(n)) {
                into.add(n);
            }
            collectTypeNames(Json.a(o, "child"), kw, into);
        }
    }

    /** KeywordResponse: content and the keyword's [start, end) in it. */
    static JsonObject keyword(String content, String kw) {
        int start = content.indexOf(kw);
        return Json.obj("content", content, "startIndex", start, "endIndex", start < 0 ? -1 : start + kw.length());
    }

    // ---------------------------------------------------------------- conversations

    private static void conversations(StubServer s) {
        Store st = s.store;
        s.route("POST", "user/{}/conversation", Auth.REQUIRED, r -> {
            Store.Account me = r.own(r.var(0));
            JsonObject b = r.json();
            return openConversation(s, me, st.account(Json.s(b, "oppositeUuid", "")), b, true);
        });
        s.route("POST", "recruiter/{}/conversation", Auth.REQUIRED, r -> {
            Store.Account me = r.own(r.var(0));
            JsonObject b = r.json();
            return openConversation(s, st.account(Json.s(b, "oppositeUuid", "")), me, b, false);
        });
        s.route("GET", "user/{}/conversation", Auth.REQUIRED, r -> conversationsOf(s, r.own(r.var(0)), true));
        s.route("GET", "recruiter/{}/conversation", Auth.REQUIRED, r -> conversationsOf(s, r.own(r.var(0)), false));
        s.route("GET", "recruiter/{}/conversation/opposite-uuids", Auth.REQUIRED, r -> {
            Store.Account me = r.own(r.var(0));
            JsonArray out = new JsonArray();
            for (JsonObject c : st.conversations.values()) {
                if (me.uuid.equals(Json.s(c, "_recruiter")) && !contains(out, Json.s(c, "_user"))) {
                    out.add(Json.s(c, "_user"));
                }
            }
            return out;
        });
        s.route("DELETE", "user/{}/conversation/{}", Auth.REQUIRED, r -> {
            JsonObject c = findConversation(st, r.own(r.var(0)), r.var(1));
            if (c == null || !r.me().uuid.equals(Json.s(c, "_user"))) {
                throw new ApiError(404, "会话不存在");
            }
            Json.put(c, "_userDeleted", true);
            return null;
        });
        s.route("DELETE", "recruiter/{}/conversation/{}", Auth.REQUIRED, r -> {
            JsonObject c = findConversation(st, r.own(r.var(0)), r.var(1));
            if (c == null || !r.me().uuid.equals(Json.s(c, "_recruiter"))) {
                throw new ApiError(404, "会话不存在");
            }
            Json.put(c, "_recruiterDeleted", true);
            return null;
        });
        // by the id the caller knows it under: the peer's chat id (r<uuid> for a seeker, u<uuid> for a recruiter)
        StubServer.Handler one = r -> {
            Store.Account me = r.me();
            JsonObject c = findConversation(st, me, r.var(0));
            if (c == null) {
                throw new ApiError(404, "会话不存在");
            }
            boolean asUser = me.uuid.equals(Json.s(c, "_user"))
                    && (!me.uuid.equals(Json.s(c, "_recruiter")) || r.var(0).startsWith("r"));
            c.remove(asUser ? "_userDeleted" : "_recruiterDeleted");
            return conversationView(s, c, asUser);
        };
        s.route("GET", "conversation/missing/{}", Auth.REQUIRED, one);
        s.route("GET", "conversation/{}", Auth.REQUIRED, one);

        s.route("GET", "user/{}/notify", Auth.REQUIRED, r -> Json.arr(r.own(r.var(0)).userNotices));
        s.route("GET", "recruiter/{}/notify", Auth.REQUIRED, r -> Json.arr(r.own(r.var(0)).recNotices));
    }

    /** The caller's conversation known by the peer's chat id (u/r + uuid), the peer's uuid or its own id. */
    private static JsonObject findConversation(Store st, Store.Account me, String id) {
        for (JsonObject c : st.conversations.values()) {
            String user = Json.s(c, "_user");
            String rec = Json.s(c, "_recruiter");
            if (id.equals(Json.s(c, "id"))) {
                if (me.uuid.equals(user) || me.uuid.equals(rec)) {
                    return c;
                }
            } else if (me.uuid.equals(user) && (id.equals("r" + rec) || id.equals(rec))) {
                return c;
            } else if (me.uuid.equals(rec) && (id.equals("u" + user) || id.equals(user))) {
                return c;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    /** One conversation per seeker and recruiter; a new position moves it on. ConversationResponse. */
    private static JsonObject openConversation(StubServer s, Store.Account user, Store.Account recruiter,
                                               JsonObject b, boolean userStarted) {
        Store st = s.store;
        if (user == recruiter) {
            throw new ApiError(400, "不能和自己沟通");
        }
        long now = System.currentTimeMillis();
        int positionId = Json.i(b, "positionId");
        JsonObject c = null;
        for (JsonObject x : st.conversations.values()) {
            if (user.uuid.equals(Json.s(x, "_user")) && recruiter.uuid.equals(Json.s(x, "_recruiter"))) {
                c = x;
            }
        }
        if (c == null) {
            c = Json.obj("id", String.valueOf(st.id()), "_user", user.uuid, "_recruiter", recruiter.uuid,
                    "sponsor", userStarted ? 1 : 2, "createdTime", now, "status", 1);
            st.conversations.put(Json.s(c, "id"), c);
            if (st.positions.containsKey(positionId)) {
                st.stats(positionId)[0]++;
            }
        }
        if (positionId != 0) {
            Json.put(c, "positionId", positionId);
        }
        Json.put(c, "updatedTime", now);
        c.remove("_userDeleted");
        c.remove("_recruiterDeleted");
        return Json.obj("id", userStarted ? "r" + recruiter.uuid : "u" + user.uuid,
                "createdTime", c.get("createdTime").getAsLong(), "updateTime", now);
    }

    private static JsonArray conversationsOf(StubServer s, Store.Account me, boolean asUser) {
        JsonArray out = new JsonArray();
        for (JsonObject c : s.store.conversations.values()) {
            if (me.uuid.equals(Json.s(c, asUser ? "_user" : "_recruiter"))
                    && !Json.has(c, asUser ? "_userDeleted" : "_recruiterDeleted")) {
                out.add(conversationView(s, c, asUser));
            }
        }
        return out;
    }

    /** The Conversation model as seen from one side: the opposite party's name, picture, position. */
    private static JsonObject conversationView(StubServer s, JsonObject c, boolean asUser) {
        Store st = s.store;
        Store.Account user = st.accounts.get(Json.s(c, "_user"));
        Store.Account rec = st.accounts.get(Json.s(c, "_recruiter"));
        JsonObject p = st.positions.get(Json.i(c, "positionId"));
        boolean mine = Json.i(c, "sponsor") == (asUser ? 1 : 2); // until the chat moves them: the sponsor 0, the other 1
        JsonObject out = Json.obj("id", asUser ? "r" + Json.s(c, "_recruiter") : "u" + Json.s(c, "_user"),
                "createdTime", c.get("createdTime").getAsLong(),
                "updatedTime", c.get("updatedTime").getAsLong(),
                "status", Json.i(c, asUser ? "_userStatus" : "_recruiterStatus", mine ? 0 : 1), "isTop", 0,
                "sponsor", mine ? 1 : 0,
                "positionId", Json.i(c, "positionId"), "exchangeStatus", new JsonArray(),
                "oppositeStatus", Json.has(c, asUser ? "_recruiterDeleted" : "_userDeleted") ? -1
                        : Json.i(c, asUser ? "_recruiterStatus" : "_userStatus", mine ? 1 : 0),
                "recruiterStatus", rec != null && rec.recStatus == 3 ? 1 : 0);
        if (p != null) {
            Json.put(out, "positionName", Json.s(p, "positionName", ""));
            Json.put(out, "salaryDown", Json.i(p, "salaryDown"));
            Json.put(out, "salaryUp", Json.i(p, "salaryUp"));
            JsonObject addr = Json.o(p, "address");
            Json.put(out, "address", addr == null ? "" : Store.joinAddr(addr));
            JsonObject company = st.companies.get(Json.i(p, "companyId"));
            if (company != null) {
                Json.put(out, "companyName", Json.s(s.views.basic(company), "shortName", ""));
            }
        }
        Json.texts(out, "companyName");
        if (asUser && rec != null) {
            JsonObject ri = rec.recruiterInfo == null ? new JsonObject() : rec.recruiterInfo;
            Json.put(out, "oppositeUuid", rec.uuid);
            Json.put(out, "name", Json.s(ri, "name", ""));
            Json.put(out, "headImg", Json.s(ri, "headImg", ""));
            Json.put(out, "duty", Json.s(ri, "duty", ""));
            if (Json.has(c, "_phone")) { // once exchanged in the chat
                Json.put(out, "mobile", Json.s(ri, "mobile", rec.mobile));
            }
            if (Json.has(c, "_wechat")) {
                Json.put(out, "wechat", Json.s(ri, "wechat", ""));
            }
        } else if (user != null) {
            JsonObject ui = user.userInfo == null ? new JsonObject() : user.userInfo;
            Json.put(out, "oppositeUuid", user.uuid);
            Json.put(out, "name", Json.s(ui, "name", ""));
            Json.put(out, "headImg", Json.s(ui, "headImg", ""));
            Json.put(out, "duty", "");
            boolean interviewShared = phoneShared(st, user.uuid, rec == null ? "" : rec.uuid);
            if (Json.has(c, "_phone") || interviewShared) {
                Json.put(out, "mobile", user.mobile);
            }
            if (Json.has(c, "_wechat") || interviewShared) {
                Json.put(out, "wechat", Json.s(ui, "wechat", ""));
            }
            if (user.fileResumes.size() > 0) {
                Json.put(out, "resumeUrl", Json.s(user.fileResumes.get(0), "filePath", ""));
            }
        }
        return out;
    }

    /** The seeker's phone is shown to the recruiter once an interview with visibleUserPhone=1 exists. */
    private static boolean phoneShared(Store st, String user, String rec) {
        for (JsonObject i : st.interviews.values()) {
            if (user.equals(Json.s(i, "userUuid")) && rec.equals(Json.s(i, "recruiterUuid"))
                    && Json.i(i, "visibleUserPhone") == 1) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- interviews

    private static void interviews(StubServer s) {
        Store st = s.store;
        s.route("GET", "user/{}/interview", Auth.REQUIRED, r -> interviewsOf(st, r.own(r.var(0)).uuid, "userUuid"));
        s.route("GET", "recruiter/{}/interview", Auth.REQUIRED, r -> interviewsOf(st, r.own(r.var(0)).uuid, "recruiterUuid"));
        StubServer.Handler one = r -> {
            JsonObject i = interview(r);
            return i.deepCopy();
        };
        s.route("GET", "interview/{}", Auth.REQUIRED, one);
        StubServer.Handler room = r -> {
            JsonObject i = interview(r);
            int status = Json.i(i, "status");
            if (status == 4 || status == 5 || status == 6) {
                return new StubServer.Coded(201, null, "面试已取消");
            }
            if (status >= 7) {
                return new StubServer.Coded(201, null, "面试已结束");
            }
            if (Json.i(i, "interviewType") != 1) {
                throw new ApiError(400, "该面试不是视频面试");
            }
            if (!Json.has(i, "_room")) {
                Json.put(i, "_room", "interview-" + Json.i(i, "id"));
            }
            return Json.obj("roomId", Json.s(i, "_room"), "token", Store.newToken());
        };
        s.route("GET", "interview/{}/room", Auth.REQUIRED, room);
    }

    private static JsonObject interview(Req r) {
        JsonObject i = r.server.store.interviews.get(r.intVar(0));
        if (i == null) {
            throw new ApiError(404, "面试不存在");
        }
        byClock(i);
        String me = r.me().uuid;
        if (!me.equals(Json.s(i, "userUuid")) && !me.equals(Json.s(i, "recruiterUuid"))) {
            throw new ApiError(403, "无权查看该面试");
        }
        return i;
    }

    private static JsonArray interviewsOf(Store st, String uuid, String field) {
        JsonArray out = new JsonArray();
        for (JsonObject i : st.interviews.values()) {
            if (uuid.equals(Json.s(i, field))) {
                JsonObject c = byClock(i).deepCopy();
                c.remove("_room");
                out.add(c);
            }
        }
        return out;
    }

    /**
     * An interview's status follows its time ("yyyy-MM-dd HH:mm") when it is read: an accepted one
     * is upcoming (3) from 16 minutes before, when the app lets the video room be entered, and
     * ended, waiting for its result (7), from its time on; one never accepted is cancelled by the
     * timeout (6) then.
     */
    static JsonObject byClock(JsonObject i) {
        long at;
        try {
            at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(Json.s(i, "interviewAt")).getTime();
        } catch (ParseException | NullPointerException e) {
            return i;
        }
        long now = System.currentTimeMillis();
        int status = Json.i(i, "status");
        if (status == 1 && now >= at) {
            Json.put(i, "status", 6);
        } else if ((status == 2 || status == 3) && now >= at) {
            Json.put(i, "status", 7);
        } else if (status == 2 && now >= at - 16 * 60 * 1000) {
            Json.put(i, "status", 3);
        }
        return i;
    }

    // ---------------------------------------------------------------- feedback and reports

    private static void reports(StubServer s) {
        Store st = s.store;
        s.route("POST", "feedback", Auth.REQUIRED, r -> {
            JsonObject b = r.json();
            if (Json.s(b, "content", "").trim().isEmpty()) {
                throw new ApiError(400, "请填写反馈内容");
            }
            int id = st.id();
            Json.put(b, "id", id);
            Json.put(b, "uuid", r.me().uuid);
            Json.put(b, "createdAt", System.currentTimeMillis());
            st.feedback.add(b);
            return Json.obj("id", id);
        });
        s.route("POST", "user/{}/inform/position", Auth.REQUIRED, r -> report(s, r, 1));
        s.route("POST", "user/{}/inform/company", Auth.REQUIRED, r -> report(s, r, 2));
        s.route("POST", "recruiter/{}/inform/user", Auth.REQUIRED, r -> report(s, r, 3));
        s.route("GET", "user/{}/inform", Auth.REQUIRED, r -> reportsOf(s, r.own(r.var(0)), false));
        s.route("GET", "recruiter/{}/inform/user", Auth.REQUIRED, r -> reportsOf(s, r.own(r.var(0)), true));
    }

    private static JsonObject report(StubServer s, Req r, int type) {
        Store.Account me = r.own(r.var(0));
        JsonObject b = r.json();
        int category = Json.i(b, "categoryId");
        String categoryName = null;
        for (JsonElement e : s.ref.common.getAsJsonArray("inform-category")) {
            if (Json.i(e.getAsJsonObject(), "id") == category) {
                categoryName = Json.s(e.getAsJsonObject(), "title");
            }
        }
        if (categoryName == null) {
            throw new ApiError(400, "请选择举报类型");
        }
        int id = s.store.id();
        Json.put(b, "id", id);
        Json.put(b, "_reporter", me.uuid);
        Json.put(b, "_type", type);
        Json.put(b, "categoryName", categoryName);
        Json.put(b, "createdAt", Store.dateTime(System.currentTimeMillis()));
        Json.put(b, "status", 0);
        if (type == 1) {
            JsonObject p = s.store.position(Json.i(b, "positionId"));
            Json.put(b, "title", Json.s(p, "positionName", ""));
            Store.Account rec = s.store.accounts.get(Json.s(p, "_recruiter"));
            if (rec != null && rec.recruiterInfo != null) {
                Json.put(b, "desc", Json.s(rec.recruiterInfo, "name", ""));
                Json.put(b, "duty", Json.s(rec.recruiterInfo, "duty", ""));
                Json.put(b, "headImg", Json.s(rec.recruiterInfo, "headImg", ""));
            }
        } else if (type == 2) {
            JsonObject c = s.store.company(Json.i(b, "companyId"));
            Json.put(b, "title", Json.s(s.views.basic(c), "name", ""));
            Json.put(b, "headImg", Json.s(s.views.basic(c), "logo", ""));
        } else {
            Store.Account u = s.store.account(Json.s(b, "userUuid", ""));
            JsonObject ui = u.userInfo == null ? new JsonObject() : u.userInfo;
            Json.put(b, "title", Json.s(ui, "name", ""));
            Json.put(b, "headImg", Json.s(ui, "headImg", ""));
        }
        s.store.reports.add(b);
        StubServer.log("report " + id + " (" + categoryName + ") by " + me.uuid);
        return Json.obj("id", id);
    }

    private static JsonArray reportsOf(StubServer s, Store.Account me, boolean recruiter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rep : s.store.reports) {
            boolean mine = me.uuid.equals(Json.s(rep, "_reporter"));
            int type = Json.i(rep, "_type");
            boolean side = recruiter ? type == 3 : type == 1 || type == 2;
            if (mine && side) {
                JsonObject c = rep.deepCopy();
                c.remove("_reporter");
                c.remove("_type");
                out.add(0, c);
            }
        }
        return Json.arr(out);
    }

    // ---------------------------------------------------------------- community

    private static void community(StubServer s) {
        Store st = s.store;
        int pageSize = 10;
        s.route("GET", "posts", Auth.OPTIONAL, r -> {
            String kw = r.q("keyword");
            String author = r.q("uuid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : st.posts.values()) {
                if (Json.i(p, "parent_id") == 0 && !removed(p)
                        && (kw == null || Json.s(p, "content", "").contains(kw))
                        && (author == null || author.equals(Json.s(p, "authorUuid")))) {
                    rows.add(0, p);
                }
            }
            return postPage(s, r, rows, r.qi("page", 0), pageSize);
        });
        s.route("POST", "posts", Auth.REQUIRED, r -> {
            Store.Account me = r.me();
            JsonObject b = r.json();
            int id = Json.i(b, "id");
            int parent = Json.i(b, "parent_id");
            if (Json.s(b, "content", "").trim().isEmpty() && (Json.a(b, "image") == null || Json.a(b, "image").size() == 0)) {
                throw new ApiError(400, "内容不能为空");
            }
            if (parent != 0) {
                JsonObject target = st.posts.get(parent);
                if (target == null || removed(target)) {
                    return new StubServer.Coded(202, null, "该帖子已被删除");
                }
            }
            if (id != 0 && st.posts.containsKey(id)) {
                JsonObject p = st.posts.get(id);
                if (!me.uuid.equals(Json.s(p, "authorUuid"))) {
                    throw new ApiError(403, "只能编辑自己的帖子");
                }
                if (removed(p)) {
                    return new StubServer.Coded(202, null, "该帖子已被删除");
                }
                Json.put(p, "content", Json.s(b, "content", ""));
                if (Json.a(b, "image") != null) {
                    p.add("image", Json.a(b, "image"));
                }
                return Json.obj("id", id);
            }
            id = st.id();
            JsonObject p = Json.obj("id", id, "parent_id", parent, "content", Json.s(b, "content", ""),
                    "image", Json.a(b, "image") == null ? new JsonArray() : Json.a(b, "image"),
                    "authorUuid", me.uuid, "_createdAt", System.currentTimeMillis(), "removed", false);
            author(s, me, p);
            st.posts.put(id, p);
            return Json.obj("id", id);
        });
        s.route("GET", "posts/{}", Auth.OPTIONAL, r -> {
            JsonObject p = st.posts.get(r.intVar(0));
            if (p == null || removed(p)) {
                return new StubServer.Coded(202, null, "该帖子已被删除");
            }
            return postView(s, p, r.account, true);
        });
        s.route("DELETE", "posts/{}", Auth.REQUIRED, r -> {
            JsonObject p = st.posts.get(r.intVar(0));
            if (p == null || removed(p)) {
                return new StubServer.Coded(202, null, "该帖子已被删除");
            }
            if (!r.me().uuid.equals(Json.s(p, "authorUuid"))) {
                throw new ApiError(403, "只能删除自己的帖子");
            }
            Json.put(p, "removed", true);
            return null;
        });
        s.route("POST", "posts/{}/praise", Auth.REQUIRED, r -> toggle(s, r, st.postPraises));
        s.route("POST", "posts/{}/favorite", Auth.REQUIRED, r -> toggle(s, r, st.postFavorites));
        s.route("POST", "posts/{}/inform", Auth.REQUIRED, r -> {
            JsonObject b = r.json();
            if (!st.posts.containsKey(r.intVar(0))) {
                throw new ApiError(404, "帖子不存在");
            }
            if (!informCategory(s, Json.i(b, "categoryId"), 5)) {
                throw new ApiError(400, "请选择举报类型");
            }
            int id = st.id();
            st.reports.add(Json.obj("id", id, "_reporter", r.me().uuid, "_type", 5,
                    "postsId", Json.i(b, "postsId", r.intVar(0)), "categoryId", Json.i(b, "categoryId"),
                    "createdAt", Store.dateTime(System.currentTimeMillis())));
            StubServer.log("post report " + id + " for post " + r.var(0) + " by " + r.me().uuid);
            return Json.obj("id", id);
        });
        s.route("GET", "posts/{}/follow", Auth.REQUIRED, r -> {
            String uuid = r.var(0);
            int praise = 0;
            int comment = 0;
            int favorite = 0;
            for (JsonObject p : st.posts.values()) {
                if (uuid.equals(Json.s(p, "authorUuid")) && !removed(p)) {
                    praise += st.postPraises.getOrDefault(Json.i(p, "id"), new LinkedHashMap<>()).size();
                    comment += comments(st, Json.i(p, "id"), uuid).size();
                }
            }
            for (Map<String, Long> m : st.postFavorites.values()) {
                if (m.containsKey(uuid)) {
                    favorite++;
                }
            }
            return Json.obj("praise", praise, "comment", comment, "favorite", favorite);
        });
        // comments others wrote on my posts (TargetPostSummaryInfo)
        s.route("GET", "posts/{}/comment", Auth.REQUIRED, r -> {
            String uuid = r.var(0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : st.posts.values()) {
                if (uuid.equals(Json.s(p, "authorUuid")) && !removed(p)) {
                    for (JsonObject c : comments(st, Json.i(p, "id"), uuid)) {
                        rows.add(target(c, p, Json.s(c, "content", ""), c.get("_createdAt").getAsLong(), Json.i(c, "id")));
                    }
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
            return targetPage(rows, r.qi("page", 0), pageSize);
        });
        // praises on my posts (TargetPostSummaryInfo)
        s.route("GET", "posts/{}/praise", Auth.REQUIRED, r -> {
            String uuid = r.var(0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : st.posts.values()) {
                if (!uuid.equals(Json.s(p, "authorUuid")) || removed(p)) {
                    continue;
                }
                for (Map.Entry<String, Long> e : st.postPraises.getOrDefault(Json.i(p, "id"), new LinkedHashMap<>()).entrySet()) {
                    Store.Account who = st.accounts.get(e.getKey());
                    if (who == null || who.uuid.equals(uuid)) {
                        continue;
                    }
                    JsonObject fake = new JsonObject();
                    author(s, who, fake);
                    rows.add(target(fake, p, "赞了你的帖子", e.getValue(), Json.i(p, "id")));
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
            return targetPage(rows, r.qi("page", 0), pageSize);
        });
        // posts I favourited (PostSummaryInfo)
        s.route("GET", "posts/{}/favorite", Auth.REQUIRED, r -> {
            String uuid = r.var(0);
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, Map<String, Long>> e : st.postFavorites.entrySet()) {
                JsonObject p = st.posts.get(e.getKey());
                if (p != null && !removed(p) && e.getValue().containsKey(uuid)) {
                    rows.add(0, p);
                }
            }
            return postPage(s, r, rows, r.qi("page", 0), pageSize);
        });
    }

    private static boolean removed(JsonObject p) {
        return Json.has(p, "removed") && p.get("removed").getAsBoolean();
    }

    /** The author fields of a post from the account's current side. */
    private static void author(StubServer s, Store.Account a, JsonObject p) {
        Json.put(p, "authorUuid", a.uuid);
        if (a.currentRole == 2 && a.recruiterInfo != null) {
            Json.put(p, "authorName", Json.s(a.recruiterInfo, "name", ""));
            Json.put(p, "authorHeadImg", Json.s(a.recruiterInfo, "headImg", ""));
            JsonObject c = s.store.companies.get(a.companyId());
            String company = c == null ? "" : Json.s(s.views.basic(c), "shortName", "");
            Json.put(p, "authorTag", company + (company.isEmpty() ? "" : " · ") + Json.s(a.recruiterInfo, "duty", "招聘者"));
        } else {
            JsonObject ui = a.userInfo == null ? new JsonObject() : a.userInfo;
            Json.put(p, "authorName", Json.s(ui, "name", "用户" + a.mobile.substring(Math.max(0, a.mobile.length() - 4))));
            Json.put(p, "authorHeadImg", Json.s(ui, "headImg", ""));
            Json.put(p, "authorTag", "求职者");
        }
    }

    private static List<JsonObject> comments(Store st, int postId, String exceptAuthor) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.posts.values()) {
            if (Json.i(c, "parent_id") == postId && !removed(c)
                    && (exceptAuthor == null || !exceptAuthor.equals(Json.s(c, "authorUuid")))) {
                out.add(c);
            }
        }
        return out;
    }

    private static JsonObject postView(StubServer s, JsonObject p, Store.Account viewer, boolean withComments) {
        Store st = s.store;
        int id = Json.i(p, "id");
        JsonObject out = p.deepCopy();
        out.remove("_createdAt");
        Map<String, Long> praises = st.postPraises.getOrDefault(id, new LinkedHashMap<>());
        Map<String, Long> favs = st.postFavorites.getOrDefault(id, new LinkedHashMap<>());
        Json.put(out, "praiseCount", praises.size());
        Json.put(out, "isPraise", viewer != null && praises.containsKey(viewer.uuid) ? 1 : 0);
        Json.put(out, "isFavorite", viewer != null && favs.containsKey(viewer.uuid) ? 1 : 0);
        Json.put(out, "createdAt", p.get("_createdAt").getAsLong());
        List<JsonObject> cs = comments(st, id, null);
        Json.put(out, "commentCount", cs.size());
        JsonArray list = new JsonArray();
        if (withComments) {
            for (JsonObject c : cs) {
                list.add(postView(s, c, viewer, false));
            }
        }
        out.add("commentList", list);
        return out;
    }

    private static JsonObject postPage(StubServer s, Req r, List<JsonObject> rows, int page, int pageSize) {
        JsonArray list = new JsonArray();
        for (JsonObject p : Json.slice(rows, page, pageSize)) {
            list.add(postView(s, p, r.account, true));
        }
        return Json.obj("lists", list, "pagination", Json.pagination(page, pageSize, rows.size()));
    }

    private static boolean informCategory(StubServer s, int id, int type) {
        for (JsonElement e : s.ref.common.getAsJsonArray("inform-category")) {
            if (Json.i(e.getAsJsonObject(), "id") == id && Json.i(e.getAsJsonObject(), "type") == type) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject target(JsonObject from, JsonObject post, String content, long at, int id) {
        return Json.obj("id", id, "targetId", Json.i(post, "id"), "targetType", Json.i(post, "parent_id") == 0 ? 0 : 1,
                "jumpTargetId", Json.i(post, "id"), "content", content,
                "authorUuid", Json.s(from, "authorUuid", ""), "authorName", Json.s(from, "authorName", ""),
                "authorHeadImg", Json.s(from, "authorHeadImg", ""), "authorTag", Json.s(from, "authorTag", ""),
                "createdAt", at / 1000, "targetContent", Json.s(post, "content", ""));
    }

    private static JsonObject targetPage(List<JsonObject> rows, int page, int pageSize) {
        return Json.obj("lists", Json.arr(Json.slice(rows, page, pageSize)),
                "pagination", Json.pagination(page, pageSize, rows.size()));
    }

    private static Object toggle(StubServer s, Req r, Map<Integer, Map<String, Long>> map) {
        JsonObject p = s.store.posts.get(r.intVar(0));
        if (p == null || removed(p)) {
            return new StubServer.Coded(202, null, "该帖子已被删除");
        }
        Map<String, Long> who = map.computeIfAbsent(Json.i(p, "id"), k -> new LinkedHashMap<>());
        if (Json.i(r.json(), "status") == 1) {
            who.putIfAbsent(r.me().uuid, System.currentTimeMillis());
        } else {
            who.remove(r.me().uuid);
        }
        return null;
    }

    // ---------------------------------------------------------------- uploads

    private static void uploads(StubServer s) {
        s.route("POST", "files/images", Auth.REQUIRED, r -> Json.obj("url", keep(s, r, "images")));
        s.route("POST", "file/voices", Auth.REQUIRED, r -> Json.obj("url", keep(s, r, "voices")));
        s.route("POST", "file/files", Auth.REQUIRED, r -> {
            Store.StoredFile f = firstFile(r);
            String url = keep(s, r, "files");
            String name = f.name;
            int dot = name.lastIndexOf('.');
            double kb = f.bytes.length / 1024.0;
            return Json.obj("attachmentId", s.store.id(), "name", dot > 0 ? name.substring(0, dot) : name,
                    "extension", dot > 0 ? name.substring(dot + 1) : "", "filePath", url,
                    "size", kb >= 1024 ? String.format("%.1f", kb / 1024) : String.format("%.1f", kb),
                    "sizeUnit", kb >= 1024 ? "MB" : "KB", "createdAt", Store.date(System.currentTimeMillis()));
        });
        StubServer.Handler png = r -> new StubServer.Raw(200, "image/png", pngBytes());
        s.route("GET", "resource/{}", Auth.NONE, png);
        s.route("GET", "resource/{}/{}", Auth.NONE, png);
    }

    private static Store.StoredFile firstFile(Req r) {
        Map<String, Store.StoredFile> files = r.files();
        Store.StoredFile f = files.get("file");
        if (f == null && !files.isEmpty()) {
            f = files.values().iterator().next();
        }
        if (f == null) {
            throw new ApiError(400, "没有收到文件");
        }
        return f;
    }

    /** Keeps the upload and answers its URL under the file host. */
    private static String keep(StubServer s, Req r, String dir) {
        Store.StoredFile f = firstFile(r);
        String ext = f.name.lastIndexOf('.') > 0 ? f.name.substring(f.name.lastIndexOf('.')) : "";
        String key = dir + "/" + Store.newToken().substring(0, 16) + ext.toLowerCase();
        s.store.files.put(key, f);
        StubServer.log("kept upload " + f.name + " (" + f.bytes.length + " bytes) as " + key);
        return StubServer.FILE_HOST + key;
    }

    private static byte[] pngCache;

    /** A small generated logo (the app shows resource/logo.png and resource/icon/logo.png). */
    static synchronized byte[] pngBytes() {
        if (pngCache == null) {
            try {
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48,
                        java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 48; x++) {
                    for (int y = 0; y < 48; y++) {
                        img.setRGB(x, y, 0x2E7DF6);
                    }
                }
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(img, "png", bo);
                pngCache = bo.toByteArray();
            } catch (Exception e) {
                pngCache = new byte[0];
            }
        }
        return pngCache;
    }

    // ---------------------------------------------------------------- device, ads, mail, orders

    private static void other(StubServer s) {
        Store st = s.store;
        s.route("POST", "device/register", Auth.OPTIONAL, r -> {
            JsonObject b = r.json();
            st.devices.removeIf(d -> Json.s(d, "regId", "").equals(Json.s(b, "regId")));
            Json.put(b, "registeredAt", System.currentTimeMillis());
            st.devices.add(b);
            return null;
        });
        s.route("POST", "file/ad-callback", Auth.OPTIONAL, r -> {
            JsonObject b = r.json();
            Json.put(b, "kind", "ad-callback");
            Json.put(b, "at", System.currentTimeMillis());
            st.devices.add(b);
            return null;
        });
        s.route("POST", "email", Auth.REQUIRED, r -> {
            JsonObject b = r.json();
            if (Json.s(b, "email", "").indexOf('@') < 0) {
                throw new ApiError(400, "邮箱格式不正确");
            }
            Json.put(b, "from", r.me().uuid);
            Json.put(b, "at", System.currentTimeMillis());
            st.mails.add(b);
            StubServer.log("mail to " + Json.s(b, "email") + ": attachment " + Json.i(b, "attachmentId"));
            if (Json.i(b, "positionId") != 0) {
                // an attachment resume mailed for a position counts as delivered to it
                r.me().deliveredPositions.add(Json.i(b, "positionId"));
            }
            return null;
        });
        // the app reports a WeChat payment here; no payment is ever confirmed, the order stays unpaid
        s.route("GET", "order/{}/{}", Auth.REQUIRED, r -> {
            r.own(r.var(0));
            JsonObject o = st.orders.computeIfAbsent(r.var(1), k -> Json.obj("orderId", k, "uuid", r.var(0),
                    "createdAt", System.currentTimeMillis()));
            Json.put(o, "status", "NOTPAY");
            Json.put(o, "paid", false);
            return o.deepCopy();
        });
    }

    // ---------------------------------------------------------------- for the chat stand-in

    /** Stores an interview that travelled in a chat message (chat_interview JSON); returns it with its id. */
    static JsonObject putInterview(Store st, String json) {
        JsonObject i = JsonParser.parseString(json).getAsJsonObject();
        int id = Json.i(i, "id");
        if (id == 0) {
            id = st.id();
            Json.put(i, "id", id);
            Json.put(i, "createdAt", System.currentTimeMillis());
        }
        JsonObject old = st.interviews.get(id);
        if (old != null) {
            Json.merge(old, i);
            i = old;
        }
        Json.put(i, "originalStatus", Json.i(i, "status"));
        st.interviews.put(id, i);
        return i;
    }
}
