package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory store that requests fill and read. Entities the app sends are kept as the JSON it
 * sent (so every field the app's models carry comes back), plus the fields the server owns (ids,
 * states, times). Handlers lock the store while they run.
 */
public class Store {

    static final SecureRandom RND = new SecureRandom();

    /** An uploaded file, served back under http://apitest.example/<key>. */
    static final class StoredFile {
        final String name;
        final String type;
        final byte[] bytes;

        StoredFile(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One account (one mobile), with its seeker side and its recruiter side. */
    static final class Account {
        String uuid;
        String mobile;
        String token;
        String password;
        int currentRole;
        long createdAt = System.currentTimeMillis();
        long onlineAt = System.currentTimeMillis();

        // seeker side
        JsonObject userInfo;
        final List<JsonObject> work = new ArrayList<>();
        final List<JsonObject> edu = new ArrayList<>();
        final List<JsonObject> project = new ArrayList<>();
        final List<JsonObject> desires = new ArrayList<>();
        final List<JsonObject> certs = new ArrayList<>();
        final List<JsonObject> fileResumes = new ArrayList<>();
        final Set<Integer> favPositions = new LinkedHashSet<>();
        final Set<Integer> favCompanies = new LinkedHashSet<>();
        final Set<Integer> shieldCompanies = new LinkedHashSet<>();
        final Set<Integer> deliveredPositions = new LinkedHashSet<>();
        final Set<Integer> viewedPositions = new LinkedHashSet<>();
        final Map<String, Long> seenBy = new LinkedHashMap<>(); // recruiter uuid -> time (seeker seen by)
        final Map<String, Long> followedBy = new LinkedHashMap<>(); // recruiter uuid -> time (favourited me)

        // recruiter side
        JsonObject recruiterInfo;
        int recStatus; // 0 none, 1 post first position, 2 audit, 3 ok, -1 audit failed
        String reason;
        int auditPositionId;
        boolean auditSeen;
        final Map<String, Integer> favUsers = new LinkedHashMap<>(); // user uuid -> position id
        final Map<String, Integer> viewedUsers = new LinkedHashMap<>(); // user uuid -> position id
        final Map<String, long[]> viewedBy = new LinkedHashMap<>(); // seeker uuid -> {positionId, time}
        final Map<String, long[]> interestedBy = new LinkedHashMap<>(); // seeker uuid -> {positionId, time}
        final Map<String, Long> favUserTimes = new LinkedHashMap<>();
        final List<JsonObject> userNotices = new ArrayList<>();
        final List<JsonObject> recNotices = new ArrayList<>();

        int companyId() {
            return recruiterInfo == null ? 0 : Json.i(recruiterInfo, "companyId");
        }
    }

    final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // mobile -> valid code (used once)
    final Map<String, String> lastSms = new ConcurrentHashMap<>(); // mobile -> last code sent
    final Map<String, Account> accounts = new LinkedHashMap<>(); // uuid -> account
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    final Map<Integer, JsonObject> companies = new LinkedHashMap<>();
    final Map<Integer, Integer> companyAudit = new HashMap<>(); // 0 not audited, 1 approved, -1 rejected
    final Map<Integer, JsonObject> positions = new LinkedHashMap<>();
    final Map<Integer, int[]> positionStats = new HashMap<>(); // conversation, lookOver, interested, share
    final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    final Map<Integer, JsonObject> interviews = new LinkedHashMap<>();
    final Map<Integer, JsonObject> posts = new LinkedHashMap<>();
    final Map<Integer, Map<String, Long>> postPraises = new HashMap<>(); // post -> uuid -> time
    final Map<Integer, Map<String, Long>> postFavorites = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> devices = new ArrayList<>();
    final List<JsonObject> mails = new ArrayList<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();

    private int nextId = 1000;

    /** A system notice (NotifyResponse) for the account's seeker (1) or recruiter (2) side. */
    void notify(Account a, int role, String title, String content) {
        JsonObject n = Json.obj("id", id(), "title", title, "content", content, "type", 1, "showType", 1,
                "createdAt", System.currentTimeMillis(), "detailUrl", "");
        (role == 2 ? a.recNotices : a.userNotices).add(0, n);
    }

    /** For the chat stand-in: is this the account's token. */
    public boolean checkToken(String uuid, String token) {
        Account a = accounts.get(uuid);
        return a != null && a.token.equals(token);
    }

    int id() {
        return ++nextId;
    }

    Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (token.equals(a.token)) {
                a.onlineAt = System.currentTimeMillis();
                return a;
            }
        }
        return null;
    }

    Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    Account account(String uuid) {
        Account a = accounts.get(uuid);
        if (a == null) {
            throw new StubServer.ApiError(404, "用户不存在");
        }
        return a;
    }

    Account newAccount(String mobile) {
        Account a = new Account();
        a.uuid = UUID.randomUUID().toString().replace("-", "");
        a.mobile = mobile;
        a.token = newToken();
        accounts.put(a.uuid, a);
        return a;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(RND.nextLong());
    }

    static String smsCode() {
        return String.format("%04d", RND.nextInt(10000));
    }

    JsonObject company(int id) {
        JsonObject c = companies.get(id);
        if (c == null) {
            throw new StubServer.ApiError(404, "公司不存在");
        }
        return c;
    }

    JsonObject position(int id) {
        JsonObject p = positions.get(id);
        if (p == null) {
            throw new StubServer.ApiError(404, "职位不存在");
        }
        return p;
    }

    int[] stats(int positionId) {
        return positionStats.computeIfAbsent(positionId, k -> new int[4]);
    }

    List<Account> recruitersOf(int companyId) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.recruiterInfo != null && a.companyId() == companyId && companyId != 0) {
                out.add(a);
            }
        }
        return out;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String joinAddr(JsonObject addr) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"city", "area", "companyAddr", "detailAddr"}) {
            String v = Json.s(addr, k);
            if (v != null && !v.isEmpty() && b.indexOf(v) < 0) {
                b.append(v);
            }
        }
        return b.toString();
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            a.add(e);
        }
        return a;
    }
}
