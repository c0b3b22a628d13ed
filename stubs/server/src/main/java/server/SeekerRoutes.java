package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.StubServer.ApiError;
import server.StubServer.Auth;
import server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The seeker's resume parts, favourites, privacy and the lists on the "me" and message tabs. */
final class SeekerRoutes {
    private SeekerRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        Views v = s.views;

        // ---------------------------------------------------------------- resume parts
        experience(s, "work-experience", a -> a.work);
        experience(s, "educate-experience", a -> a.edu);
        experience(s, "project-experience", a -> a.project);
        experience(s, "desires", a -> a.desires);
        experience(s, "file-resume", a -> a.fileResumes);
        s.route("GET", "users/{}/file-resume", Auth.REQUIRED, r -> Json.arr(st.account(r.var(0)).fileResumes));

        s.route("POST", "users/{}/certification", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            List<Integer> ids = Json.ints(r.json(), "certifyId");
            a.certs.removeIf(c -> Json.i(c, "isCustomer") == 0);
            for (int id : ids) {
                JsonObject node = findCert(s, id);
                if (node != null) {
                    a.certs.add(Json.obj("id", id, "name", Json.s(node, "name"), "isCustomer", 0));
                } else {
                    for (JsonObject c : a.certs) {
                        if (Json.i(c, "id") == id) {
                            Json.put(c, "isCustomer", 1);
                        }
                    }
                }
            }
            // custom certificates not named again are dropped
            a.certs.removeIf(c -> Json.i(c, "isCustomer") == 1 && !ids.contains(Json.i(c, "id")));
            return Json.obj("id", a.certs.size());
        });
        s.route("POST", "users/{}/certification/customer", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            JsonArray out = new JsonArray();
            JsonObject b = r.json();
            JsonArray names = Json.a(b, "name");
            if (names == null && Json.s(b, "name") != null) {
                names = new JsonArray();
                names.add(Json.s(b, "name"));
            }
            if (names != null) {
                for (JsonElement n : names) {
                    JsonObject c = Json.obj("id", st.id(), "name", n.getAsString(), "isCustomer", 1);
                    a.certs.add(c);
                    out.add(c);
                }
            }
            return out;
        });
        s.route("POST", "resume/export", Auth.REQUIRED, r -> {
            JsonObject b = r.json();
            String email = Json.s(b, "email");
            if (email == null || !email.contains("@")) {
                throw new ApiError(400, "邮箱格式不正确");
            }
            st.mails.add(Json.obj("to", email, "type", Json.s(b, "type", "docx"), "uuid", r.me().uuid,
                    "at", System.currentTimeMillis()));
            StubServer.log("resume of " + r.me().uuid + " sent to " + email + " as " + Json.s(b, "type", "docx"));
            return null;
        });

        // ---------------------------------------------------------------- favourites
        s.route("POST", "user/{}/favorite-position", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            int id = parseInt(r.form().get("positionId"));
            JsonObject p = st.position(id);
            if (a.favPositions.add(id)) {
                st.stats(id)[2]++;
                Store.Account rec = st.accounts.get(Json.s(p, "_recruiter"));
                if (rec != null) {
                    rec.interestedBy.remove(a.uuid);
                    rec.interestedBy.put(a.uuid, new long[]{id, System.currentTimeMillis()});
                }
            }
            return Json.obj("id", id);
        });
        s.route("GET", "user/{}/favorite-position", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            return v.positionPage(positions(st, a.favPositions, true), r.qi("page", 0), r.qi("pageSize", 0), null, null);
        });
        s.route("DELETE", "user/{}/favorite-position/{}", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            int id = r.intVar(1);
            a.favPositions.remove(id);
            JsonObject p = st.positions.get(id);
            if (p != null) {
                Store.Account rec = st.accounts.get(Json.s(p, "_recruiter"));
                if (rec != null) {
                    rec.interestedBy.remove(a.uuid);
                }
            }
            return null;
        });
        s.route("POST", "user/{}/favorite-company", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            int id = parseInt(r.form().get("companyId"));
            st.company(id);
            a.favCompanies.add(id);
            return Json.obj("id", id);
        });
        s.route("GET", "user/{}/favorite-company", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            JsonArray companies = new JsonArray();
            List<JsonObject> open = new ArrayList<>();
            for (int id : a.favCompanies) {
                JsonObject c = st.companies.get(id);
                if (c != null) {
                    companies.add(v.companyShort(c));
                    open.addAll(v.openPositionsOf(id));
                }
            }
            JsonObject page = v.positionPage(open, 0, 0, null, null);
            return Json.obj("companyLists", companies, "positionLists", page.get("positionLists"));
        });
        s.route("DELETE", "user/{}/favorite-company/{}", Auth.REQUIRED, r -> {
            r.own(r.var(0)).favCompanies.remove(r.intVar(1));
            return null;
        });

        // ---------------------------------------------------------------- lists
        // recruiters who favourited me -> their open positions
        s.route("GET", "user/{}/follow-position", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            return v.positionPage(positionsOfRecruiters(st, a.followedBy), r.qi("page", 0), r.qi("pageSize", 10), null, null);
        });
        // recruiters who looked at my resume -> their open positions
        s.route("GET", "user/{}/peep-position", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            return v.positionPage(positionsOfRecruiters(st, a.seenBy), r.qi("page", 0), r.qi("pageSize", 10), null, null);
        });
        s.route("GET", "user/{}/deliver-position", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            return v.positionPage(positions(st, a.deliveredPositions, false), r.qi("page", 0), r.qi("pageSize", 10), null, null);
        });
        s.route("GET", "user/{}/chat-position", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            List<Integer> ids = new ArrayList<>();
            for (JsonObject c : st.conversations.values()) {
                if (a.uuid.equals(Json.s(c, "_user")) && !ids.contains(Json.i(c, "positionId"))) {
                    ids.add(Json.i(c, "positionId"));
                }
            }
            return v.positionPage(positions(st, ids, false), r.qi("page", 0), r.qi("pageSize", 10), null, null);
        });

        // ---------------------------------------------------------------- shielded companies (privacy)
        s.route("GET", "user/{}/privacy-company", Auth.REQUIRED, r -> privacyList(s, r.own(r.var(0))));
        s.route("POST", "user/{}/privacy-company", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            for (int id : formIds(r)) {
                if (st.companies.containsKey(id)) {
                    a.shieldCompanies.add(id);
                }
            }
            return null;
        });
        // the record id of a shielded company is the company id
        s.route("POST", "user/{}/privacy-company/_delete", Auth.REQUIRED, r -> {
            r.own(r.var(0)).shieldCompanies.removeAll(formIds(r));
            return null;
        });
    }

    interface ListOf {
        List<JsonObject> of(Store.Account a);
    }

    /** POST users/{uuid}/{kind} creates (id 0 / absent) or updates (id given); DELETE .../{id}. */
    private static void experience(StubServer s, String kind, ListOf list) {
        Store st = s.store;
        s.route("POST", "users/{}/" + kind, Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            JsonObject b = r.json();
            List<JsonObject> l = list.of(a);
            boolean resume = "file-resume".equals(kind);
            // a file resume is known by the attachment id its upload (file/files) gave it
            int id = resume ? Json.i(b, "attachmentId") : Json.i(b, "id");
            if (id != 0) {
                for (JsonObject e : l) {
                    if (Json.i(e, "id") == id) {
                        Json.merge(e, b);
                        Json.put(e, "id", id);
                        return resume ? e.deepCopy() : Json.obj("id", id);
                    }
                }
            }
            if (id == 0) {
                id = st.id();
            }
            Json.put(b, "id", id);
            if (resume) {
                Json.put(b, "attachmentId", id);
                if (!Json.has(b, "createdAt")) {
                    Json.put(b, "createdAt", Store.date(System.currentTimeMillis()));
                }
            }
            l.add(b);
            return resume ? b.deepCopy() : Json.obj("id", id);
        });
        s.route("DELETE", "users/{}/" + kind + "/{}", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            int id = r.intVar(1);
            boolean removed = list.of(a).removeIf(e -> Json.i(e, "id") == id);
            if (!removed) {
                throw new ApiError(404, "记录不存在");
            }
            return null;
        });
    }

    private static JsonObject findCert(StubServer s, int id) {
        for (JsonElement g : s.ref.common.getAsJsonArray("certification")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child")) {
                if (Json.i(c.getAsJsonObject(), "id") == id) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static int parseInt(String v) {
        try {
            return Integer.parseInt(v == null ? "" : v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数错误");
        }
    }

    static List<Integer> formIds(Req r) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : r.form().entrySet()) {
            if (e.getKey().startsWith("companyId")) {
                for (String p : e.getValue().split(",")) {
                    try {
                        ids.add(Integer.parseInt(p.trim()));
                    } catch (NumberFormatException ignored) {
                        // skip
                    }
                }
            }
        }
        if (ids.isEmpty() && !r.isMultipart()) {
            String t = r.text().trim();
            if (t.startsWith("{")) {
                ids.addAll(Json.ints(r.json(), "companyIds"));
            }
        }
        return ids;
    }

    private static JsonArray privacyList(StubServer s, Store.Account a) {
        JsonArray out = new JsonArray();
        for (int id : a.shieldCompanies) {
            JsonObject c = s.store.companies.get(id);
            if (c != null) {
                out.add(Json.obj("id", id, "companyId", id, "name", Json.s(s.views.basic(c), "name", "")));
            }
        }
        return out;
    }

    static List<JsonObject> positions(Store st, Iterable<Integer> ids, boolean newestFirst) {
        List<JsonObject> out = new ArrayList<>();
        for (int id : ids) {
            JsonObject p = st.positions.get(id);
            if (p != null) {
                out.add(p);
            }
        }
        if (newestFirst) {
            java.util.Collections.reverse(out);
        }
        return out;
    }

    private static List<JsonObject> positionsOfRecruiters(Store st, Map<String, Long> recruiters) {
        List<JsonObject> out = new ArrayList<>();
        List<String> uuids = new ArrayList<>(recruiters.keySet());
        java.util.Collections.reverse(uuids);
        for (String uuid : uuids) {
            for (JsonObject p : st.positions.values()) {
                if (uuid.equals(Json.s(p, "_recruiter")) && Json.i(p, "status") == 2) {
                    out.add(p);
                }
            }
        }
        return out;
    }
}
