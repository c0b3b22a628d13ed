package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.StubServer.ApiError;
import server.StubServer.Auth;
import server.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Positions (post, edit, open/close, refresh, lists, detail, recommend, search) and candidates. */
final class JobRoutes {
    private JobRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        Views v = s.views;

        // ---------------------------------------------------------------- recruiter: positions
        s.route("POST", "position", Auth.REQUIRED, r -> {
            Store.Account a = r.me();
            JsonObject b = r.json();
            int id = Json.i(b, "id");
            int companyId = a.companyId();
            if (a.recruiterInfo == null || companyId == 0) {
                throw new ApiError(400, "请先完善个人信息并选择公司");
            }
            for (String k : new String[]{"status", "_recruiter", "_createdAt", "_refreshedAt", "companyId"}) {
                b.remove(k);
            }
            boolean approved = st.companyAudit.getOrDefault(companyId, 0) == 1;
            JsonObject p;
            if (id == 0) {
                if (Json.s(b, "positionName", "").trim().isEmpty()) {
                    throw new ApiError(400, "请填写职位名称");
                }
                id = st.id();
                p = b;
                Json.put(p, "id", id);
                Json.put(p, "_recruiter", a.uuid);
                Json.put(p, "companyId", companyId);
                Json.put(p, "_createdAt", System.currentTimeMillis());
                Json.put(p, "status", approved ? 2 : 1);
                st.positions.put(id, p);
            } else {
                p = st.position(id);
                if (!a.uuid.equals(Json.s(p, "_recruiter"))) {
                    throw new ApiError(403, "无权修改该职位");
                }
                Json.merge(p, b);
            }
            Json.put(p, "_refreshedAt", System.currentTimeMillis());
            if (!approved && (a.recStatus == 1 || a.recStatus == -1)) {
                // a new company goes to the audit with its first position
                a.recStatus = 2;
                a.auditSeen = false;
                a.auditPositionId = id;
                a.reason = null;
            } else if (approved && a.recStatus == 1) {
                a.recStatus = 3;
            }
            return Json.obj("id", id);
        });
        s.route("GET", "position/summary", Auth.REQUIRED, r -> {
            String uuid = r.q("uuid") == null ? r.me().uuid : r.q("uuid");
            Integer status = r.q("status") == null ? null : r.qi("status", 0);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : st.positions.values()) {
                if (uuid.equals(Json.s(p, "_recruiter")) && (status == null || Json.i(p, "status") == status)
                        && Json.i(p, "status") != -4) {
                    mine.add(p);
                }
            }
            mine.sort(Comparator.comparingLong((JsonObject p) -> p.get("_createdAt").getAsLong()).reversed());
            int page = r.qi("page", 0);
            int pageSize = r.qi("pageSize", 100);
            JsonArray rows = new JsonArray();
            for (JsonObject p : Json.slice(mine, page, pageSize)) {
                rows.add(v.positionShort(p, null, null));
            }
            return Json.obj("positionLists", rows, "pagination", Json.pagination(page, pageSize, mine.size()));
        });
        s.route("GET", "position/summary2", Auth.OPTIONAL, r -> {
            int companyId = r.qi("companyId", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : v.openPositionsOf(companyId)) {
                if (inRanges(s, r.q("salary"), p) && inIds(r.q("workExperience"), Json.i(p, "workExperience"))
                        && typeMatches(s, r.q("positionType"), Json.i(p, "positionType"))
                        && cityMatches(s, r.q("cityId"), p)) {
                    rows.add(p);
                }
            }
            return v.positionPage(rows, r.qi("page", 0), r.qi("pageSize", 10), null, null);
        });
        s.route("GET", "position/refresh/{}", Auth.REQUIRED, r -> {
            JsonObject p = ownPosition(st, r, r.intVar(0));
            Json.put(p, "_refreshedAt", System.currentTimeMillis());
            return null;
        });
        s.route("PATCH", "position/{}", Auth.REQUIRED, r -> {
            JsonObject p = ownPosition(st, r, r.intVar(0));
            int status = Json.i(r.json(), "status");
            if (status == 2) {
                int companyId = Json.i(p, "companyId");
                if (r.me().companyId() != companyId) {
                    throw new ApiError(400, "您已离开该公司，无法开放职位");
                }
                Json.put(p, "status", st.companyAudit.getOrDefault(companyId, 0) == 1 ? 2 : 1);
            } else if (status == -1) {
                Json.put(p, "status", -1);
            } else {
                throw new ApiError(400, "不支持的职位状态");
            }
            return null;
        });
        s.route("DELETE", "position/{}", Auth.REQUIRED, r -> {
            JsonObject p = ownPosition(st, r, r.intVar(0));
            st.positions.remove(Json.i(p, "id"));
            return null;
        });
        s.route("GET", "position/{}", Auth.OPTIONAL, r -> {
            JsonObject p = st.position(r.intVar(0));
            Store.Account viewer = r.account;
            if (viewer != null && !viewer.uuid.equals(Json.s(p, "_recruiter")) && viewer.currentRole != 2) {
                int id = Json.i(p, "id");
                st.stats(id)[1]++;
                viewer.viewedPositions.add(id);
                Store.Account rec = st.accounts.get(Json.s(p, "_recruiter"));
                if (rec != null) {
                    rec.viewedBy.remove(viewer.uuid);
                    rec.viewedBy.put(viewer.uuid, new long[]{id, System.currentTimeMillis()});
                }
            }
            JsonObject out = v.positionDetail(p);
            if (viewer != null) {
                Json.put(out, "isFavorite", viewer.favPositions.contains(Json.i(p, "id")) ? 1 : 0);
            }
            return out;
        });

        // ---------------------------------------------------------------- seeker: find positions
        s.route("POST", "position/_recommend", Auth.OPTIONAL, r -> findPositions(s, r, true));
        s.route("POST", "position/_search", Auth.OPTIONAL, r -> findPositions(s, r, false));

        s.route("GET", "city/business-area", Auth.OPTIONAL, r -> {
            String code = r.q("cityCode");
            if (code != null) {
                // the area filter's two groups (List<GenericType>): 区域 (the whole city, then the
                // districts, each led by a whole-district entry with the district's id, then its
                // business areas) and 附近 (the radius choices)
                JsonArray districts = new JsonArray();
                districts.add(Json.obj("id", code, "name", "全城", "child", new JsonArray()));
                JsonArray l = s.ref.areas.getAsJsonArray(code);
                for (JsonElement e : l == null ? new JsonArray() : l) {
                    JsonObject d = e.getAsJsonObject().deepCopy();
                    JsonArray child = new JsonArray();
                    child.add(Json.obj("id", Json.s(d, "id"), "name", "不限", "child", new JsonArray()));
                    child.addAll(Json.a(d, "child"));
                    d.add("child", child);
                    districts.add(d);
                }
                JsonArray near = new JsonArray();
                for (String km : new String[]{"不限", "1km", "3km", "5km", "10km"}) {
                    near.add(Json.obj("id", km, "name", km, "child", new JsonArray()));
                }
                JsonArray out = new JsonArray();
                out.add(Json.obj("id", "1", "name", "区域", "child", districts));
                out.add(Json.obj("id", "2", "name", "附近", "child", near));
                return out;
            }
            // business areas of a district (List<BusinessArea>); a city code gives all of the city's
            String area = r.q("areaCode");
            JsonObject d = s.ref.area(area);
            JsonArray out = new JsonArray();
            if (area != null && s.ref.areas.has(area)) {
                for (JsonElement dist : s.ref.areas.getAsJsonArray(area)) {
                    for (JsonElement b : dist.getAsJsonObject().getAsJsonArray("child")) {
                        out.add(b.deepCopy());
                    }
                }
            }
            if (d != null && Json.a(d, "child") != null) {
                for (JsonElement b : Json.a(d, "child")) {
                    out.add(b.deepCopy());
                }
            }
            return out;
        });

        // ---------------------------------------------------------------- recruiter: candidates
        s.route("POST", "user/_recommend", Auth.REQUIRED, r -> findUsers(s, r, true));
        s.route("POST", "user/_search", Auth.REQUIRED, r -> findUsers(s, r, false));

        recruiterList(s, "chat-user", (a, out) -> {
            for (JsonObject c : st.conversations.values()) {
                if (a.uuid.equals(Json.s(c, "_recruiter"))) {
                    out.add(new long[]{Json.i(c, "positionId"), (long) Json.d(c, "createdTime", 0)});
                    out.add(new String[]{Json.s(c, "_user")});
                }
            }
        });
        recruiterList(s, "follow-user", (a, out) -> fromMap(a.interestedBy, out));
        recruiterList(s, "peep-user", (a, out) -> fromMap(a.viewedBy, out));
        s.route("GET", "recruiter/{}/favorite-user", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, Integer> e : a.favUsers.entrySet()) {
                Store.Account u = st.accounts.get(e.getKey());
                if (u != null) {
                    rows.add(0, v.summaryUser(u, e.getValue(), a.favUserTimes.getOrDefault(e.getKey(), 0L)));
                }
            }
            int page = r.qi("page", 0);
            int pageSize = r.qi("pageSize", 0);
            return Json.obj("userLists", Json.arr(Json.slice(rows, page, pageSize)),
                    "pagination", Json.pagination(page, pageSize, rows.size()));
        });
        s.route("POST", "recruiter/{}/favorite-user", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            String user = r.form().get("userUuid");
            Store.Account u = user == null ? null : st.accounts.get(user.trim());
            if (u == null) {
                throw new ApiError(404, "用户不存在");
            }
            int positionId = r.form().get("positionId") == null ? 0 : SeekerRoutes.parseInt(r.form().get("positionId"));
            a.favUsers.put(u.uuid, positionId);
            a.favUserTimes.put(u.uuid, System.currentTimeMillis());
            u.followedBy.remove(a.uuid);
            u.followedBy.put(a.uuid, System.currentTimeMillis());
            return null;
        });
        s.route("DELETE", "recruiter/{}/favorite-user/{}", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            a.favUsers.remove(r.var(1));
            Store.Account u = st.accounts.get(r.var(1));
            if (u != null) {
                u.followedBy.remove(a.uuid);
            }
            return null;
        });
    }

    interface Collect {
        void into(Store.Account a, List<Object> out);
    }

    private static void fromMap(Map<String, long[]> m, List<Object> out) {
        for (Map.Entry<String, long[]> e : m.entrySet()) {
            out.add(e.getValue());
            out.add(new String[]{e.getKey()});
        }
    }

    /** SummaryUserData lists of the recruiter: rows newest first, optional positionId filter, paged. */
    private static void recruiterList(StubServer s, String kind, Collect collect) {
        s.route("GET", "recruiter/{}/" + kind, Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            List<Object> pairs = new ArrayList<>();
            collect.into(a, pairs);
            int positionId = r.qi("positionId", 0);
            List<JsonObject> rows = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (int i = 0; i + 1 < pairs.size(); i += 2) {
                long[] pt = (long[]) pairs.get(i);
                String uuid = ((String[]) pairs.get(i + 1))[0];
                Store.Account u = s.store.accounts.get(uuid);
                if (u == null || (positionId > 0 && pt[0] != positionId) || seen.contains(uuid + ":" + pt[0])) {
                    continue;
                }
                seen.add(uuid + ":" + pt[0]);
                rows.add(0, s.views.summaryUser(u, (int) pt[0], pt[1]));
            }
            int page = r.qi("page", 0);
            int pageSize = r.qi("pageSize", 10);
            return Json.obj("userLists", Json.arr(Json.slice(rows, page, pageSize)),
                    "pagination", Json.pagination(page, pageSize, rows.size()));
        });
    }

    private static JsonObject ownPosition(Store st, Req r, int id) {
        JsonObject p = st.position(id);
        if (!r.me().uuid.equals(Json.s(p, "_recruiter"))) {
            throw new ApiError(403, "无权操作该职位");
        }
        return p;
    }

    // ---------------------------------------------------------------- matching helpers

    static Double dbl(String v) {
        try {
            return v == null || v.isEmpty() ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** True when ids is empty / "0" / "-1" (no filter) or contains the value. */
    static boolean inIds(String ids, int value) {
        if (ids == null || ids.trim().isEmpty()) {
            return true;
        }
        boolean any = false;
        for (String p : ids.split(",")) {
            p = p.trim();
            if (p.isEmpty() || "0".equals(p) || "-1".equals(p)) {
                continue;
            }
            any = true;
            try {
                if (Integer.parseInt(p) == value) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
                // skip
            }
        }
        return !any;
    }

    /** Salary ids (common.json "salary", alias "lo-hi" in K) against the position's range. */
    static boolean inRanges(StubServer s, String ids, JsonObject p) {
        return salaryMatches(s, ids, Json.i(p, "salaryDown"), Json.i(p, "salaryUp"));
    }

    static boolean salaryMatches(StubServer s, String ids, int down, int up) {
        if (ids == null || ids.trim().isEmpty()) {
            return true;
        }
        boolean any = false;
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty() || "0".equals(id) || "-1".equals(id)) {
                continue;
            }
            any = true;
            for (JsonElement e : s.ref.common.getAsJsonArray("salary")) {
                JsonObject o = e.getAsJsonObject();
                if (id.equals(Json.s(o, "id"))) {
                    String[] lohi = Json.s(o, "alias", "0-999").split("-");
                    int lo = Integer.parseInt(lohi[0]);
                    int hi = Integer.parseInt(lohi[1]);
                    if (down <= hi && up >= lo) {
                        return true;
                    }
                }
            }
        }
        return !any;
    }

    /** A job-type filter matches the type itself or any ancestor in the tree. */
    static boolean typeMatches(StubServer s, String filter, int type) {
        if (filter == null || filter.isEmpty() || "0".equals(filter)) {
            return true;
        }
        for (String f : filter.split(",")) {
            f = f.trim();
            if (f.equals(String.valueOf(type))) {
                return true;
            }
            JsonObject node = s.ref.jobType(Integer.parseInt(f.matches("-?\\d+") ? f : "0"));
            if (node != null && containsId(node, String.valueOf(type))) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsId(JsonObject node, String id) {
        JsonArray child = Json.a(node, "child");
        if (child == null) {
            return false;
        }
        for (JsonElement c : child) {
            if (id.equals(Json.s(c.getAsJsonObject(), "id")) || containsId(c.getAsJsonObject(), id)) {
                return true;
            }
        }
        return false;
    }

    static boolean cityMatches(StubServer s, String city, JsonObject p) {
        if (city == null || city.isEmpty() || "0".equals(city)) {
            return true;
        }
        JsonObject addr = Json.o(p, "address");
        if (addr == null) {
            return false;
        }
        JsonObject c = s.ref.city(city);
        String name = c == null ? city : Json.s(c, "name");
        String pc = Json.s(addr, "city", "");
        return pc.equals(name) || (c != null && pc.equals(Json.s(c, "shortName"))) || pc.equals(city)
                || (Json.s(addr, "areaId") != null && city.equals(s.ref.cityOfArea(Json.s(addr, "areaId"))));
    }

    /** City, district, business areas, or radius (km) around a point. */
    static boolean placeMatches(StubServer s, JsonObject p, String city, String areaId, String businessAreas,
                                String distance, Double lat, Double lon) {
        if (!cityMatches(s, city, p)) {
            return false;
        }
        JsonObject addr = Json.o(p, "address");
        if (areaId != null && !areaId.isEmpty() && !"0".equals(areaId)) {
            if (addr == null) {
                return false;
            }
            JsonObject area = s.ref.area(areaId);
            boolean sameArea = areaId.equals(Json.s(addr, "areaId"))
                    || (area != null && Json.s(area, "name", "").equals(Json.s(addr, "area")));
            if (!sameArea) {
                return false;
            }
        }
        if (businessAreas != null && !businessAreas.trim().isEmpty()) {
            boolean found = false;
            for (String b : businessAreas.split(",")) {
                b = b.trim();
                if (b.isEmpty() || "0".equals(b) || b.equals(areaId)) {
                    found = true;
                    continue;
                }
                JsonObject ba = s.ref.area(b);
                if (addr != null && (b.equals(Json.s(addr, "businessAreaId"))
                        || (ba != null && Json.s(ba, "name", "").equals(Json.s(addr, "businessArea"))))) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        Double km = dbl(distance);
        if (km != null && km > 0) {
            Double d = Views.distanceKm(addr, lat, lon);
            return d != null && d <= km;
        }
        return true;
    }

    private static JsonObject findPositions(StubServer s, Req r, boolean recommend) {
        Store st = s.store;
        JsonObject q = r.json();
        int page = Json.i(q, "page");
        Double lat = dbl(Json.s(q, "latitude"));
        Double lon = dbl(Json.s(q, "longitude"));
        String key = Json.s(q, "key", "").trim();
        int positionType = Json.i(q, "positionType");
        String cityId = Json.s(q, "cityId");
        Store.Account me = r.account;
        if (recommend && me != null) {
            // recommend for one of the seeker's desires: its job type and city
            for (JsonObject d : me.desires) {
                if (Json.i(d, "id") == Json.i(q, "desiresId")) {
                    if (positionType == 0) {
                        positionType = Json.i(d, "positionType");
                    }
                    if (cityId == null && Json.has(d, "cityId")) {
                        cityId = Json.s(d, "cityId");
                    }
                }
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : st.positions.values()) {
            if (Json.i(p, "status") != 2) {
                continue;
            }
            int companyId = Json.i(p, "companyId");
            if (me != null && me.shieldCompanies.contains(companyId)) {
                continue;
            }
            JsonObject c = st.companies.get(companyId);
            JsonObject b = c == null ? new JsonObject() : s.views.basic(c);
            if (!key.isEmpty() && !(Json.s(p, "positionName", "").contains(key)
                    || Json.s(p, "positionTags", "").contains(key) || Json.s(b, "name", "").contains(key)
                    || Json.s(b, "shortName", "").contains(key))) {
                continue;
            }
            if (positionType != 0 && !typeMatches(s, String.valueOf(positionType), Json.i(p, "positionType"))) {
                continue;
            }
            if (!placeMatches(s, p, cityId, Json.s(q, "areaId"), Json.s(q, "businessArea"),
                    Json.s(q, "distance"), lat, lon)) {
                continue;
            }
            String industry = Json.s(q, "industryId", Json.s(q, "industry"));
            if (!inIds(Json.s(q, "education"), Json.i(p, "education"))
                    || !inIds(Json.s(q, "workExperience"), Json.i(p, "workExperience"))
                    || !inIds(industry, Json.i(b, "industryId"))
                    || !inIds(Json.s(q, "companyScale"), Json.i(b, "companyScale"))
                    || !inIds(Json.s(q, "financing"), Json.i(b, "financing"))
                    || !inRanges(s, Json.s(q, "salary"), p)
                    || !natureMatches(Json.s(q, "workNature"), Json.s(p, "workNature"))) {
                continue;
            }
            rows.add(p);
        }
        // "type" (Find_Fragment.Type): "newest" by posting time; "recommend" (and search) by the
        // latest refresh
        if ("newest".equals(Json.s(q, "type"))) {
            rows.sort(Comparator.comparingLong((JsonObject p) -> p.get("_createdAt").getAsLong()).reversed());
        } else {
            rows.sort(Comparator.comparingLong((JsonObject p) -> p.get("_refreshedAt").getAsLong()).reversed());
        }
        return s.views.positionPage(rows, page, 10, lat, lon);
    }

    private static boolean natureMatches(String filter, String nature) {
        if (filter == null || filter.trim().isEmpty() || "0".equals(filter) || "不限".equals(filter)) {
            return true;
        }
        for (String f : filter.split(",")) {
            f = f.trim();
            if (f.equals(nature) || WORK_NATURE_NAMES.length > toInt(f) && toInt(f) > 0
                    && WORK_NATURE_NAMES[toInt(f)].equals(nature)) {
                return true;
            }
        }
        return false;
    }

    private static final String[] WORK_NATURE_NAMES = {"", "全职", "兼职", "实习"};

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject findUsers(StubServer s, Req r, boolean recommend) {
        Store st = s.store;
        Store.Account me = r.me();
        JsonObject q = r.json();
        int page = Json.i(q, "page");
        JsonObject position = recommend ? st.positions.get(Json.i(q, "positionId")) : null;
        int positionType = position != null ? Json.i(position, "positionType") : Json.i(q, "positionType");
        String key = Json.s(q, "key", "").trim();
        Integer gender = Json.has(q, "gender") ? Json.i(q, "gender") : null;
        List<Integer> age = Json.ints(q, "age");
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Account u : st.accounts.values()) {
            if (u == me || Views.userInfoStatus(u) != 100 || Json.i(u.userInfo, "invisible") != 0) {
                continue;
            }
            if (me.companyId() != 0 && u.shieldCompanies.contains(me.companyId())) {
                continue;
            }
            JsonObject ui = u.userInfo;
            JsonObject match = null;
            for (JsonObject d : u.desires) {
                boolean typeOk = positionType == 0 || typeMatches(s, String.valueOf(positionType), Json.i(d, "positionType"))
                        || typeMatches(s, String.valueOf(Json.i(d, "positionType")), positionType);
                boolean cityOk = position == null || cityMatches(s, Json.s(d, "cityId"), position)
                        || Json.s(d, "cityName", "").equals(Json.s(Json.o(position, "address"), "city"));
                boolean cityQ = !Json.has(q, "cityId") || Json.i(q, "cityId") == 0
                        || String.valueOf(Json.i(q, "cityId")).equals(Json.s(d, "cityId"));
                if (typeOk && cityOk && cityQ) {
                    match = d;
                    break;
                }
            }
            if (match == null && (recommend || positionType != 0 || (Json.has(q, "cityId") && Json.i(q, "cityId") != 0))) {
                continue;
            }
            if (!key.isEmpty()) {
                // a search by one of the recruiter's positions (its name as the key) carries the
                // position's type: a desire of that type is a hit
                boolean hit = (positionType != 0 && match != null)
                        || Json.s(ui, "name", "").contains(key) || Json.s(ui, "advantage", "").contains(key);
                for (JsonObject d : u.desires) {
                    hit |= Json.s(d, "positionName", "").contains(key);
                }
                for (JsonObject w : u.work) {
                    hit |= Json.s(w, "positionName", "").contains(key) || Json.s(w, "companyName", "").contains(key);
                }
                if (!hit) {
                    continue;
                }
            }
            if (!inIds(Json.s(q, "education"), Json.i(ui, "eduDegree"))
                    || !inIds(Json.s(q, "workStatus"), Json.i(ui, "workStatus"))
                    || (gender != null && gender != 0 && gender != Json.i(ui, "gender"))
                    || !expMatches(Json.s(q, "workExperience"), Json.s(ui, "workYear", ""), year)) {
                continue;
            }
            if (match != null && !salaryMatches(s, Json.s(q, "salary"), Json.i(match, "salaryDown"), Json.i(match, "salaryUp"))) {
                continue;
            }
            if (age.size() == 2) {
                String birthday = Json.s(ui, "birthday", "");
                if (birthday.length() >= 4 && Character.isDigit(birthday.charAt(0))) {
                    int a = year - Integer.parseInt(birthday.substring(0, 4));
                    if (a < age.get(0) || a > age.get(1)) {
                        continue;
                    }
                }
            }
            JsonObject row = s.views.userSummary(u, match);
            // orderBy (FindUserFragment.Type): "newest" by registration, "recommend" by last activity
            Json.put(row, "_order", "newest".equals(Json.s(q, "orderBy")) ? u.createdAt : u.onlineAt);
            rows.add(row);
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("_order").getAsLong()).reversed());
        for (JsonObject row : rows) {
            row.remove("_order");
        }
        int pageSize = 10;
        return Json.obj("userLists", Json.arr(Json.slice(rows, page, pageSize)),
                "pagination", Json.pagination(page, pageSize, rows.size()));
    }

    /** Work-experience filter ids (common.json) against the year the seeker started working. */
    private static boolean expMatches(String ids, String workYear, int year) {
        if (ids == null || ids.trim().isEmpty()) {
            return true;
        }
        int years = -1;
        if (workYear.length() >= 4 && Character.isDigit(workYear.charAt(0))) {
            years = year - Integer.parseInt(workYear.substring(0, 4));
        }
        int[][] ranges = {{}, {-1, -1}, {-1, 0}, {0, 0}, {1, 3}, {3, 5}, {5, 10}, {10, 99}};
        boolean any = false;
        for (String p : ids.split(",")) {
            int id = toInt(p.trim());
            if (id <= 0 || id >= ranges.length) {
                continue;
            }
            any = true;
            if (years >= ranges[id][0] && years <= ranges[id][1]) {
                return true;
            }
        }
        return !any;
    }
}
