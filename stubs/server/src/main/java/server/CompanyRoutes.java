package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.StubServer.ApiError;
import server.StubServer.Auth;
import server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;

/**
 * Companies (CompanyApiImpl): create / update, page, recruiters, addresses, admin, name and
 * keyword look-ups, recommend and search.
 */
final class CompanyRoutes {
    private CompanyRoutes() {
    }

    static void register(StubServer s) {
        String base = "company";
        Store st = s.store;
        Views v = s.views;

        s.route("POST", base, Auth.REQUIRED, r -> {
            JsonObject b = r.json();
            int id = Json.i(b, "id");
            JsonObject basic = Json.o(b, "basicInfo");
            if (basic == null) {
                basic = new JsonObject();
                b.add("basicInfo", basic);
            }
            b.remove("company");
            b.remove("joinCompany");
            b.remove("recruiterCount");
            b.remove("completionRate");
            if (id == 0) {
                String name = Json.s(basic, "name", "").trim();
                if (name.isEmpty()) {
                    throw new ApiError(400, "请填写公司全称");
                }
                if (byName(st, name) != null) {
                    throw new ApiError(400, "该公司已存在，请直接加入");
                }
                id = st.id();
                Json.put(b, "id", id);
                Json.put(b, "_creator", r.me().uuid);
                st.companies.put(id, b);
                st.companyAudit.put(id, 0);
            } else {
                JsonObject old = st.company(id);
                Store.Account me = r.me();
                boolean member = me.companyId() == id;
                boolean creator = me.uuid.equals(Json.s(old, "_creator")) && st.recruitersOf(id).isEmpty();
                if (!member && !creator) {
                    throw new ApiError(403, "您不是该公司的成员");
                }
                basic.remove("id");
                basic.remove("fullId");
                Json.merge(old, b);
                Json.put(old, "id", id);
            }
            JsonObject c = st.companies.get(id);
            return Json.obj("id", id, "completionRate", Views.completionRate(c));
        });
        s.route("GET", base + "/{}", Auth.OPTIONAL, r -> {
            JsonObject c = st.company(r.intVar(0));
            JsonObject out = v.company(c);
            out.remove("_creator");
            // a company read from the server already exists: joining it, not creating it
            Json.put(out, "joinCompany", true);
            if (r.account != null) {
                Json.put(out, "isFavorite", r.account.favCompanies.contains(Json.i(c, "id")) ? 1 : 0);
            }
            return out;
        });
        s.route("GET", base + "/{}/recruiter", Auth.REQUIRED, r -> {
            int id = r.intVar(0);
            st.company(id);
            String except = r.q("uuid");
            JsonArray out = new JsonArray();
            for (Store.Account a : st.recruitersOf(id)) {
                if (!a.uuid.equals(except)) {
                    out.add(v.recruiterSummary(a));
                }
            }
            return out;
        });
        s.route("GET", base + "/{}/address", Auth.OPTIONAL, r -> addresses(st, r.intVar(0)));
        s.route("GET", base + "/{}/position-address", Auth.OPTIONAL, r -> addresses(st, r.intVar(0)));
        s.route("GET", base + "/{}/admin", Auth.OPTIONAL, r -> {
            int id = r.intVar(0);
            st.company(id);
            for (Store.Account a : st.recruitersOf(id)) {
                if (Json.i(a.recruiterInfo, "owner") == 1) {
                    return Json.obj("name", Json.s(a.recruiterInfo, "name", ""),
                            "duty", Json.s(a.recruiterInfo, "duty", ""), "mobile", a.mobile);
                }
            }
            throw new ApiError(404, "该公司暂无管理员");
        });
        // exact full name -> List<PrivacyCompany>
        s.route("GET", base + "/exact", Auth.OPTIONAL, r -> {
            String name = r.q("name");
            JsonArray out = new JsonArray();
            JsonObject c = name == null ? null : byName(st, name.trim());
            if (c != null) {
                out.add(v.companyShort(c));
            }
            return out;
        });
        // keyword -> matching companies (List<PrivacyCompany>): getCompanies and getCompanyNames
        StubServer.Handler byKeyword = r -> {
            String kw = r.q("keyword");
            JsonArray out = new JsonArray();
            for (JsonObject c : st.companies.values()) {
                if (matches(c, kw)) {
                    JsonObject row = v.companyShort(c);
                    if (r.account != null) {
                        Json.put(row, "privacied", r.account.shieldCompanies.contains(Json.i(c, "id")));
                    }
                    out.add(row);
                }
            }
            return out;
        };
        s.route("GET", base, Auth.OPTIONAL, byKeyword);
        s.route("GET", base + "/names", Auth.OPTIONAL, byKeyword);
        // keyword -> suggestions of full names (List<KeywordResponse>)
        s.route("GET", base + "/keyword", Auth.OPTIONAL, r -> {
            String kw = r.q("keyword");
            JsonArray out = new JsonArray();
            for (JsonObject c : st.companies.values()) {
                String name = Json.s(v.basic(c), "name", "");
                if (kw != null && name.contains(kw)) {
                    out.add(MiscRoutes.keyword(name, kw));
                }
            }
            return out;
        });
        s.route("POST", base + "/_recommend", Auth.OPTIONAL, r -> companyPage(s, r, true));
        s.route("POST", base + "/_search", Auth.OPTIONAL, r -> companyPage(s, r, false));
    }

    static JsonObject byName(Store st, String name) {
        for (JsonObject c : st.companies.values()) {
            JsonObject b = Json.o(c, "basicInfo");
            if (b != null && name.equals(Json.s(b, "name"))) {
                return c;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject c, String kw) {
        if (kw == null || kw.isEmpty()) {
            return true;
        }
        JsonObject b = Json.o(c, "basicInfo");
        return b != null && (Json.s(b, "name", "").contains(kw) || Json.s(b, "shortName", "").contains(kw));
    }

    /** Distinct work addresses used by the company's positions (List<Address>). */
    static JsonArray addresses(Store st, int companyId) {
        st.company(companyId);
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject p : st.positions.values()) {
            JsonObject a = Json.o(p, "address");
            if (Json.i(p, "companyId") == companyId && a != null) {
                String key = Store.joinAddr(a) + Json.s(a, "latitude", "") + Json.s(a, "longitude", "");
                if (!seen.contains(key)) {
                    seen.add(key);
                    out.add(a.deepCopy());
                }
            }
        }
        return out;
    }

    /** CompanySummaryData for recommend (all approved companies with open positions) or search. */
    private static JsonObject companyPage(StubServer s, Req r, boolean recommend) {
        Store st = s.store;
        Views v = s.views;
        JsonObject q = r.json();
        int page = Json.i(q, "page");
        Double lat = JobRoutes.dbl(Json.s(q, "latitude"));
        Double lon = JobRoutes.dbl(Json.s(q, "longitude"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : st.companies.values()) {
            List<JsonObject> open = v.openPositionsOf(Json.i(c, "id"));
            if (open.isEmpty()) {
                continue;
            }
            if (r.account != null && r.account.shieldCompanies.contains(Json.i(c, "id"))) {
                continue;
            }
            JsonObject b = v.basic(c);
            if (!recommend) {
                if (!matches(c, Json.s(q, "key"))) {
                    continue;
                }
                if (!JobRoutes.inIds(Json.s(q, "industryId"), Json.i(b, "industryId"))
                        || !JobRoutes.inIds(Json.s(q, "companyScale"), Json.i(b, "companyScale"))
                        || !JobRoutes.inIds(Json.s(q, "financing"), Json.i(b, "financing"))) {
                    continue;
                }
                List<JsonObject> here = new ArrayList<>();
                for (JsonObject p : open) {
                    if (JobRoutes.placeMatches(s, p, Json.s(q, "cityId"), Json.s(q, "areaId"),
                            Json.s(q, "businessArea"), Json.s(q, "distance"), lat, lon)) {
                        here.add(p);
                    }
                }
                if (here.isEmpty()) {
                    continue;
                }
                open = here;
            }
            rows.add(v.companySummary(c, open, lat, lon));
        }
        int pageSize = 10;
        JsonArray list = new JsonArray();
        for (JsonObject row : Json.slice(rows, page, pageSize)) {
            list.add(row);
        }
        return Json.obj("companyLists", list, "pagination", Json.pagination(page, pageSize, rows.size()));
    }

    /** The recruiter leaves the company: hand over the admin role, close their positions. */
    static void leave(StubServer s, Store.Account a, int companyId, String inheritorId) {
        if (companyId == 0 || a.recruiterInfo == null) {
            return;
        }
        if (Json.i(a.recruiterInfo, "owner") == 1) {
            Store.Account heir = inheritorId == null || inheritorId.isEmpty() ? null : s.store.accounts.get(inheritorId);
            if (heir == null) {
                for (Store.Account other : s.store.recruitersOf(companyId)) {
                    if (other != a) {
                        heir = other;
                        break;
                    }
                }
            }
            if (heir != null && heir.companyId() == companyId) {
                Json.put(heir.recruiterInfo, "owner", 1);
                s.store.notify(heir, 2, "管理员变更", "您已成为公司管理员。");
            }
        }
        for (JsonObject p : s.store.positions.values()) {
            if (a.uuid.equals(Json.s(p, "_recruiter")) && Json.i(p, "companyId") == companyId) {
                Json.put(p, "status", -4);
            }
        }
    }
}
