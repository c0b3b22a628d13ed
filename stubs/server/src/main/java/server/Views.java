package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Builds the answer shapes the app's models read, from the store's records. */
final class Views {
    private final StubServer s;
    private final Store st;

    Views(StubServer s) {
        this.s = s;
        this.st = s.store;
    }

    // ------------------------------------------------------------ seeker

    JsonObject userInfo(Store.Account a, boolean self) {
        JsonObject ui = Json.copy(a.userInfo);
        Json.put(ui, "uuid", a.uuid);
        Json.put(ui, "onlineAt", a.onlineAt);
        if (self) {
            Json.put(ui, "mobile", a.mobile);
            Json.texts(ui, "wechat");
        } else {
            ui.remove("mobile");
            ui.remove("wechat");
        }
        if (!Json.has(ui, "workYear")) {
            Json.put(ui, "workYear", "");
        }
        return Json.texts(ui, "headImg", "hobbies");
    }

    /** The User model: userInfo, the experience lists, desires, certificates, file resumes, infoStatus. */
    JsonObject user(Store.Account a, boolean self) {
        JsonObject u = new JsonObject();
        u.add("userInfo", userInfo(a, self));
        u.add("educateExperience", Json.arr(a.edu));
        u.add("workExperience", Json.texts(a.work, "industry", "department", "workPerformance"));
        u.add("projectExperience", Json.texts(a.project, "projectPerformance"));
        u.add("jobDesire", Json.arr(a.desires));
        u.add("certification", Json.arr(a.certs));
        u.add("fileResume", Json.arr(a.fileResumes));
        Json.put(u, "infoStatus", userInfoStatus(a));
        return u;
    }

    /**
     * -1 no basic info, 1 work experience missing (not for students or "无工作经历"), 2 education
     * missing, 4 job desire missing, 100 complete.
     */
    static int userInfoStatus(Store.Account a) {
        if (a.userInfo == null || Json.s(a.userInfo, "name") == null) {
            return -1;
        }
        if (working(a) && a.work.isEmpty()) {
            return 1;
        }
        if (a.edu.isEmpty()) {
            return 2;
        }
        if (a.desires.isEmpty()) {
            return 4;
        }
        return 100;
    }

    /** A seeker who is not a student (UserRole.STUDENT is 2) and gave the year work began. */
    static boolean working(Store.Account a) {
        String workYear = Json.s(a.userInfo, "workYear", "");
        return Json.i(a.userInfo, "identity") != 2 && !workYear.isEmpty() && !workYear.contains("无工作");
    }

    /** -2: a working seeker, whose work start date decides; -1: graduated before 1990; else the year. */
    int graduateYear(Store.Account a) {
        if (working(a)) {
            return -2;
        }
        int year = 0;
        for (JsonObject e : a.edu) {
            String end = Json.s(e, "endTime", "");
            if (end.length() >= 4 && Character.isDigit(end.charAt(0))) {
                year = Math.max(year, Integer.parseInt(end.substring(0, 4)));
            }
        }
        return year > 0 && year < 1990 ? -1 : year;
    }

    JsonObject latestWork(Store.Account a) {
        List<JsonObject> l = new ArrayList<>(a.work);
        l.sort(Comparator.comparing((JsonObject w) -> Json.s(w, "startTime", "")).reversed());
        return l.isEmpty() ? null : l.get(0);
    }

    /** UserSummaryInfo: userInfo (UserShortInfo) and workInfo (UserShortWorkInfo). */
    JsonObject userSummary(Store.Account a, JsonObject desire) {
        JsonObject ui = a.userInfo == null ? new JsonObject() : a.userInfo;
        JsonObject info = Json.obj("uuid", a.uuid, "name", Json.s(ui, "name", ""),
                "headImg", Json.s(ui, "headImg", ""), "gender", Json.i(ui, "gender"),
                "graduateYear", graduateYear(a), "workYear", Json.s(ui, "workYear", "无工作经历"),
                "eduDegree", Json.i(ui, "eduDegree"), "birthday", Json.s(ui, "birthday", ""),
                "advantage", Json.s(ui, "advantage", ""), "workStatus", Json.i(ui, "workStatus"),
                "onlineAt", a.onlineAt, "identity", Json.i(ui, "identity"),
                "hobbies", Json.s(ui, "hobbies", ""), "tags", Json.s(ui, "tags", ""));
        JsonObject w = latestWork(a);
        JsonObject work = Json.obj("eduDegree", Json.i(ui, "eduDegree"),
                "companyName", w == null ? "" : Json.s(w, "companyName", ""),
                "positionName", w == null ? "" : Json.s(w, "positionName", ""),
                "startAt", w == null ? "" : Json.s(w, "startTime", ""),
                "endAt", w == null ? "" : Json.s(w, "endTime", ""));
        if (desire != null) {
            Json.put(work, "desireId", Json.i(desire, "id"));
            Json.put(work, "desiresPositionName", Json.s(desire, "positionName", ""));
            Json.put(work, "startSalary", Json.i(desire, "salaryDown"));
            Json.put(work, "endSalary", Json.i(desire, "salaryUp"));
        }
        return Json.obj("userInfo", info, "workInfo", work);
    }

    /** SummaryUserInfo: one row of the recruiter's seen / followed / in-chat / favourite lists. */
    JsonObject summaryUser(Store.Account a, int positionId, long at) {
        JsonObject ui = a.userInfo == null ? new JsonObject() : a.userInfo;
        JsonObject w = latestWork(a);
        JsonObject d = a.desires.isEmpty() ? null : a.desires.get(0);
        JsonObject p = st.positions.get(positionId);
        return Json.obj("uuid", a.uuid, "name", Json.s(ui, "name", ""), "headImg", Json.s(ui, "headImg", ""),
                "gender", Json.i(ui, "gender"), "identity", Json.i(ui, "identity"),
                "eduDegree", s.ref.name("education", Json.i(ui, "eduDegree")),
                "workYear", Json.s(ui, "workYear", "无工作经历"), "graduateYear", graduateYear(a),
                "advantage", Json.s(ui, "advantage", ""),
                "workCompany", w == null ? "" : Json.s(w, "companyName", ""),
                "workPositionName", w == null ? "" : Json.s(w, "positionName", ""),
                "positionName", d == null ? "" : Json.s(d, "positionName", ""),
                "startSalary", d == null ? 0 : Json.i(d, "salaryDown"),
                "endSalary", d == null ? 0 : Json.i(d, "salaryUp"),
                "positionId", positionId,
                "relationPositionName", p == null ? "" : Json.s(p, "positionName", ""),
                "createdAt", Store.dateTime(at).substring(0, 16));
    }

    // ------------------------------------------------------------ recruiter

    JsonObject recruiterInfo(Store.Account a) {
        JsonObject ri = Json.copy(a.recruiterInfo);
        Json.put(ri, "uuid", a.uuid);
        if (!Json.has(ri, "mobile")) {
            Json.put(ri, "mobile", a.mobile);
        }
        if (!Json.has(ri, "vipStatus")) {
            Json.put(ri, "vipStatus", 0);
            Json.put(ri, "restTime", 0);
        }
        return Json.texts(ri, "wechat");
    }

    JsonObject recruiter(Store.Account a) {
        JsonObject r = new JsonObject();
        r.add("recruiterInfo", recruiterInfo(a));
        Json.put(r, "infoStatus", a.recStatus);
        Json.put(r, "reason", a.reason);
        Json.put(r, "positionId", a.auditPositionId);
        return r;
    }

    /** RecruiterSummary. */
    JsonObject recruiterSummary(Store.Account a) {
        JsonObject ri = a.recruiterInfo == null ? new JsonObject() : a.recruiterInfo;
        return Json.obj("uuid", a.uuid, "id", a.uuid.hashCode() & 0x7fffffff, "name", Json.s(ri, "name", ""),
                "duty", Json.s(ri, "duty", ""), "headImg", Json.s(ri, "headImg", ""),
                "mobile", Json.s(ri, "mobile", a.mobile), "onlineAt", a.onlineAt,
                "owner", Json.i(ri, "owner"));
    }

    // ------------------------------------------------------------ company

    JsonObject basic(JsonObject company) {
        JsonObject b = Json.o(company, "basicInfo");
        return b == null ? new JsonObject() : b;
    }

    int recruiterCount(int companyId) {
        return st.recruitersOf(companyId).size();
    }

    JsonObject company(JsonObject c) {
        JsonObject out = Json.copy(c);
        int id = Json.i(c, "id");
        Json.put(out, "recruiterCount", recruiterCount(id));
        Json.put(out, "completionRate", completionRate(c));
        JsonObject b = Json.copy(basic(c));
        Json.put(b, "id", id);
        Json.put(b, "fullId", id);
        out.add("basicInfo", b);
        return out;
    }

    static int completionRate(JsonObject c) {
        JsonObject b = Json.o(c, "basicInfo");
        int done = 0;
        if (b != null && Json.s(b, "logo") != null && !Json.s(b, "logo").isEmpty()) done++;
        if (b != null && Json.s(b, "websiteUrl") != null && !Json.s(b, "websiteUrl").isEmpty()) done++;
        if (Json.s(c, "description") != null && !Json.s(c, "description").isEmpty()) done++;
        if (Json.a(c, "images") != null && Json.a(c, "images").size() > 0) done++;
        if (Json.a(c, "welfare") != null && Json.a(c, "welfare").size() > 0) done++;
        if (Json.o(c, "workTime") != null && Json.o(c, "workTime").size() > 0) done++;
        return 40 + done * 10;
    }

    /** PositionCompanySummary / CompanyFavoriteBasicInfo / PrivacyCompany fields in one object. */
    JsonObject companyShort(JsonObject c) {
        JsonObject b = basic(c);
        int id = Json.i(c, "id");
        return Json.obj("id", id, "companyId", id, "fullId", id, "name", Json.s(b, "name", ""),
                "shortName", Json.s(b, "shortName", Json.s(b, "name", "")),
                "logo", Json.s(b, "logo", ""), "industryId", Json.i(b, "industryId"),
                "industry", industryName(Json.i(b, "industryId")),
                "companyScale", Json.i(b, "companyScale"), "financing", Json.i(b, "financing"),
                "recruiterCount", recruiterCount(id));
    }

    String industryName(int id) {
        for (JsonElement e : s.ref.common.getAsJsonArray("industries")) {
            JsonObject top = e.getAsJsonObject();
            if (Json.i(top, "id") == id) {
                return Json.s(top, "name");
            }
            for (JsonElement c : top.getAsJsonArray("child")) {
                if (Json.i(c.getAsJsonObject(), "id") == id) {
                    return Json.s(c.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    /** CompanySummaryInfo: a row of company recommend / search. */
    JsonObject companySummary(JsonObject c, List<JsonObject> openPositions, Double lat, Double lon) {
        JsonObject out = companyShort(c);
        JsonObject b = basic(c);
        Json.put(out, "companyScale", s.ref.name("company-scale", Json.i(b, "companyScale")));
        Json.put(out, "financing", s.ref.name("financing", Json.i(b, "financing")));
        Json.put(out, "positionCount", openPositions.size());
        if (!openPositions.isEmpty()) {
            JsonObject p = openPositions.get(0);
            JsonObject addr = Json.o(p, "address");
            Json.put(out, "positionName", Json.s(p, "positionName", ""));
            if (addr != null) {
                Json.put(out, "city", Json.s(addr, "city", ""));
                Json.put(out, "district", Json.s(addr, "area", ""));
                Json.put(out, "businessArea", Json.s(addr, "businessArea", ""));
                Double dist = distanceKm(addr, lat, lon);
                if (dist != null) {
                    Json.put(out, "distance", String.format("%.1fkm", dist));
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------ positions

    static Double distanceKm(JsonObject addr, Double lat, Double lon) {
        if (addr == null || lat == null || lon == null) {
            return null;
        }
        double plat = Json.d(addr, "latitude", Double.NaN);
        double plon = Json.d(addr, "longitude", Double.NaN);
        if (Double.isNaN(plat) || Double.isNaN(plon)) {
            return null;
        }
        double r = 6371.0;
        double dLat = Math.toRadians(plat - lat);
        double dLon = Math.toRadians(plon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(plat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Position (as posted, with id, status and times). */
    JsonObject position(JsonObject p) {
        JsonObject out = Json.copy(p);
        out.remove("_recruiter");
        out.remove("_refreshedAt");
        Json.put(out, "createdTimeStamp", p.get("_createdAt").getAsLong());
        Json.put(out, "createdAt", Store.date(p.get("_createdAt").getAsLong()));
        out.remove("_createdAt");
        JsonObject addr = Json.o(p, "address");
        if (addr != null) {
            Json.put(out, "addr", Store.joinAddr(addr));
            Json.put(out, "city", Json.s(addr, "city", ""));
            Json.put(out, "latitude", Json.s(addr, "latitude", ""));
            Json.put(out, "longitude", Json.s(addr, "longitude", ""));
        }
        return out;
    }

    /** PositionShortInfo: the position flattened with its address fields. */
    JsonObject positionShort(JsonObject p, Double lat, Double lon) {
        JsonObject out = Json.obj("id", Json.i(p, "id"), "positionName", Json.s(p, "positionName", ""),
                "positionType", Json.i(p, "positionType"), "positionTags", Json.s(p, "positionTags", ""),
                "education", Json.i(p, "education"), "workExperience", Json.i(p, "workExperience"),
                "salaryDown", Json.i(p, "salaryDown"), "salaryUp", Json.i(p, "salaryUp"),
                "salaryMonth", Json.i(p, "salaryMonth", 12), "workNature", Json.s(p, "workNature", "全职"),
                "status", Json.i(p, "status"), "createdAt", Store.dateTime(p.get("_createdAt").getAsLong()).substring(0, 16),
                "createdTimeStamp", p.get("_createdAt").getAsLong());
        JsonObject addr = Json.o(p, "address");
        if (addr != null) {
            Json.put(out, "city", Json.s(addr, "city", ""));
            Json.put(out, "area", Json.s(addr, "area", ""));
            Json.put(out, "businessArea", Json.s(addr, "businessArea", ""));
            Json.put(out, "companyAddr", Json.s(addr, "companyAddr", ""));
            Json.put(out, "latitude", Json.s(addr, "latitude", ""));
            Json.put(out, "longitude", Json.s(addr, "longitude", ""));
            Double d = distanceKm(addr, lat, lon);
            if (d != null) {
                Json.put(out, "distance", String.format("%.1fkm", d));
            }
        }
        return out;
    }

    /** PositionSummaryInfo: position (short), company, recruiter. */
    JsonObject positionSummary(JsonObject p, Double lat, Double lon) {
        JsonObject out = new JsonObject();
        out.add("position", positionShort(p, lat, lon));
        JsonObject c = st.companies.get(Json.i(p, "companyId"));
        out.add("company", c == null ? new JsonObject() : companyShort(c));
        Store.Account r = st.accounts.get(Json.s(p, "_recruiter"));
        out.add("recruiter", r == null ? new JsonObject() : recruiterSummary(r));
        return out;
    }

    /** PositionSummaryData: positionLists, pagination (and the job types present, for filters). */
    JsonObject positionPage(List<JsonObject> all, int page, int pageSize, Double lat, Double lon) {
        JsonArray rows = new JsonArray();
        for (JsonObject p : Json.slice(all, page, pageSize)) {
            rows.add(positionSummary(p, lat, lon));
        }
        JsonArray types = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (JsonObject p : all) {
            int t = Json.i(p, "positionType");
            if (!seen.contains(t)) {
                seen.add(t);
                JsonObject node = s.ref.jobType(t);
                types.add(Json.obj("id", t, "name", node == null ? Json.s(p, "positionName", "") : Json.s(node, "name")));
            }
        }
        return Json.obj("positionLists", rows, "pagination", Json.pagination(page, pageSize, all.size()),
                "positionType", types);
    }

    /** PositionDetail: position, company (summary), recruiter (summary), statistics. */
    JsonObject positionDetail(JsonObject p) {
        JsonObject out = new JsonObject();
        out.add("position", position(p));
        JsonObject c = st.companies.get(Json.i(p, "companyId"));
        out.add("company", c == null ? new JsonObject() : companyShort(c));
        Store.Account r = st.accounts.get(Json.s(p, "_recruiter"));
        out.add("recruiter", r == null ? new JsonObject() : recruiterSummary(r));
        int[] stats = st.stats(Json.i(p, "id"));
        out.add("statistics", Json.obj("conversation", stats[0], "lookOver", stats[1], "interested", stats[2],
                "share", stats[3]));
        return out;
    }

    /** Open positions of the company. */
    List<JsonObject> openPositionsOf(int companyId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.positions.values()) {
            if (Json.i(p, "companyId") == companyId && Json.i(p, "status") == 2) {
                out.add(p);
            }
        }
        return out;
    }
}
