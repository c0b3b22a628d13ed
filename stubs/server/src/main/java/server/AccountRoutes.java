package server;

import com.google.gson.JsonObject;

import server.StubServer.ApiError;
import server.StubServer.Auth;
import server.StubServer.Req;

/** Login by SMS code or password, passwords, mobile change; the seeker and recruiter profiles. */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        Views v = s.views;

        // ---------------------------------------------------------------- SMS and login
        StubServer.Handler sendCode = r -> {
            JsonObject b = r.json();
            String mobile = Json.s(b, "mobile", "").trim();
            if (!mobile.matches("1\\d{10}")) {
                throw new ApiError(400, "手机号格式不正确");
            }
            if (Json.s(b, "signature") == null || Json.s(b, "signature").isEmpty()) {
                throw new ApiError(400, "签名错误");
            }
            String code = Store.smsCode();
            st.smsCodes.put(mobile, code);
            st.lastSms.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            return null;
        };
        s.route("POST", "sms/login-code", Auth.NONE, sendCode);
        s.route("POST", "sms/reset-password", Auth.NONE, sendCode);
        s.route("POST", "sms/change-mobile", Auth.OPTIONAL, sendCode);

        s.route("POST", "login/phone", Auth.NONE, r -> {
            JsonObject b = r.json();
            String mobile = Json.s(b, "mobile", "").trim();
            checkCode(st, mobile, Json.s(b, "verifyCode"));
            Store.Account a = st.byMobile(mobile);
            if (a == null) {
                a = st.newAccount(mobile);
                StubServer.log("new account " + a.uuid + " for " + mobile);
            }
            return login(a);
        });
        s.route("POST", "login/account", Auth.NONE, r -> {
            JsonObject b = r.json();
            Store.Account a = st.byMobile(Json.s(b, "mobile", Json.s(b, "account", "")).trim());
            if (a == null || a.password == null || !a.password.equals(Json.s(b, "password"))) {
                throw new ApiError(400, "账号或密码错误");
            }
            return login(a);
        });
        s.route("POST", "login/reset-password", Auth.NONE, r -> {
            JsonObject b = r.json();
            String mobile = Json.s(b, "mobile", "").trim();
            checkCode(st, mobile, Json.s(b, "verifyCode"));
            Store.Account a = st.byMobile(mobile);
            if (a == null) {
                throw new ApiError(404, "该手机号未注册");
            }
            a.password = newPassword(b);
            return null;
        });
        s.route("GET", "password", Auth.REQUIRED, r ->
                Json.obj("mobile", r.me().mobile, "password", r.me().password == null ? 0 : 1));
        s.route("POST", "password", Auth.REQUIRED, r -> {
            JsonObject b = r.json();
            Store.Account a = r.me();
            if (a.password != null && !a.password.equals(Json.s(b, "oldPassword"))) {
                throw new ApiError(400, "原密码错误");
            }
            a.password = newPassword(b);
            return null;
        });
        s.route("POST", "common/change-mobile", Auth.REQUIRED, r -> {
            JsonObject b = r.json();
            String mobile = Json.s(b, "mobile", "").trim();
            checkCode(st, mobile, Json.s(b, "verifyCode"));
            Store.Account other = st.byMobile(mobile);
            if (other != null && other != r.me()) {
                throw new ApiError(400, "该手机号已被其他账号使用");
            }
            r.me().mobile = mobile;
            if (r.me().recruiterInfo != null) {
                Json.put(r.me().recruiterInfo, "mobile", mobile);
            }
            if (r.me().userInfo != null) {
                Json.put(r.me().userInfo, "mobile", mobile);
            }
            return null;
        });

        // ---------------------------------------------------------------- seeker profile
        s.route("GET", "users/{}", Auth.REQUIRED, r -> {
            Store.Account a = st.account(r.var(0));
            boolean self = a == r.me();
            if (self && "login".equals(r.q("type"))) {
                a.currentRole = 1;
            }
            if (!self && r.me().recruiterInfo != null) {
                // a recruiter looking at a seeker: "seen me" on both sides
                Store.Account viewer = r.me();
                int positionId = r.qi("positionId", 0);
                viewer.viewedUsers.remove(a.uuid);
                viewer.viewedUsers.put(a.uuid, positionId);
                a.seenBy.remove(viewer.uuid);
                a.seenBy.put(viewer.uuid, System.currentTimeMillis());
            }
            return v.user(a, self);
        });
        s.route("POST", "users/{}/basic-info", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            JsonObject b = r.json();
            b.remove("uuid");
            a.userInfo = a.userInfo == null ? b : Json.merge(a.userInfo, b);
            return Json.obj("headImg", Json.s(a.userInfo, "headImg", ""), "uuid", a.uuid);
        });
        s.route("PATCH", "users/{}/basic-info", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            JsonObject b = r.json();
            b.remove("uuid");
            a.userInfo = a.userInfo == null ? b : Json.merge(a.userInfo, b);
            return null;
        });
        s.route("PATCH", "users/{}", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            if (a.userInfo == null) {
                a.userInfo = new JsonObject();
            }
            Json.put(a.userInfo, "invisible", Json.i(r.json(), "invisible"));
            return null;
        });

        // ---------------------------------------------------------------- recruiter profile
        s.route("GET", "recruiter/{}", Auth.REQUIRED, r -> {
            Store.Account a = st.account(r.var(0));
            if (a == r.me()) {
                boolean login = "login".equals(r.q("type"));
                if (login) {
                    a.currentRole = 2;
                }
                decideAudit(s, a, login);
                return v.recruiter(a);
            }
            JsonObject other = v.recruiter(a);
            other.getAsJsonObject("recruiterInfo").remove("mobile");
            other.getAsJsonObject("recruiterInfo").remove("wechat");
            other.getAsJsonObject("recruiterInfo").remove("email");
            return other;
        });
        s.route("POST", "recruiter/{}/basic-info", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            JsonObject b = r.json();
            b.remove("uuid");
            b.remove("vipStatus");
            b.remove("restTime");
            b.remove("owner");
            int oldCompany = a.companyId();
            JsonObject info = a.recruiterInfo == null ? new JsonObject() : a.recruiterInfo;
            Json.merge(info, b);
            a.recruiterInfo = info;
            int company = a.companyId();
            if (company != 0 && !st.companies.containsKey(company)) {
                throw new ApiError(404, "公司不存在");
            }
            if (company != oldCompany) {
                CompanyRoutes.leave(s, a, oldCompany, null);
                Json.put(info, "companyId", company);
                // the first recruiter of a company manages it
                Json.put(info, "owner", st.recruitersOf(company).size() <= 1 && company != 0 ? 1 : 0);
                a.recStatus = company == 0 ? 0 : 1;
            } else if (a.recStatus == 0 && company != 0) {
                a.recStatus = 1;
            } else if (a.recStatus == -1) {
                a.recStatus = 1;
            }
            return Json.obj("id", company);
        });
        s.route("PATCH", "recruiter/{}/basic-info", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            JsonObject b = r.json();
            for (String k : new String[]{"uuid", "companyId", "owner", "vipStatus", "restTime"}) {
                b.remove(k);
            }
            a.recruiterInfo = a.recruiterInfo == null ? b : Json.merge(a.recruiterInfo, b);
            return null;
        });
        s.route("POST", "recruiter/{}/leave", Auth.REQUIRED, r -> {
            Store.Account a = r.own(r.var(0));
            CompanyRoutes.leave(s, a, a.companyId(), Json.s(r.json(), "inheritorId"));
            Json.put(a.recruiterInfo, "companyId", 0);
            Json.put(a.recruiterInfo, "owner", 0);
            a.recStatus = 0;
            return null;
        });
    }

    private static JsonObject login(Store.Account a) {
        return Json.obj("uuid", a.uuid, "token", a.token, "currentRole", a.currentRole, "mobile", a.mobile,
                "password", a.password == null ? 0 : 1);
    }

    private static void checkCode(Store st, String mobile, String code) {
        String expected = st.smsCodes.get(mobile);
        if (expected == null || code == null || !expected.equals(code.trim())) {
            throw new ApiError(400, "验证码错误或已失效");
        }
        st.smsCodes.remove(mobile);
    }

    private static String newPassword(JsonObject b) {
        String pwd = Json.s(b, "password");
        String again = Json.s(b, "repassword", pwd);
        if (pwd == null || pwd.length() < 6) {
            throw new ApiError(400, "密码至少6位");
        }
        if (!pwd.equals(again)) {
            throw new ApiError(400, "两次输入的密码不一致");
        }
        return pwd;
    }

    /**
     * The company audit, which staff decide on the real server: once the recruiter has been told
     * "under review" (infoStatus 2) by some read, the next login read (`?type=login`: app start,
     * login, role switch) applies the stand-in's setting.
     */
    static void decideAudit(StubServer s, Store.Account a, boolean login) {
        if (a.recStatus != 2) {
            return;
        }
        if (!a.auditSeen || !login) {
            a.auditSeen = true;
            return;
        }
        // The outcome comes from the server's audit setting rather than from a person. Any value
        // other than approve or reject, in any letter case, leaves the recruiter under review (2)
        // on every login read.
        String mode = s.audit();
        int companyId = a.companyId();
        if ("approve".equalsIgnoreCase(mode)) {
            a.recStatus = 3;
            a.reason = null;
            s.store.companyAudit.put(companyId, 1);
            for (JsonObject p : s.store.positions.values()) {
                if (Json.i(p, "companyId") == companyId && Json.i(p, "status") == 1) {
                    Json.put(p, "status", 2);
                }
            }
            s.store.notify(a, 2, "公司审核通过", "您提交的公司信息已审核通过，职位已开放。");
        } else if ("reject".equalsIgnoreCase(mode)) {
            a.recStatus = -1;
            a.reason = "公司信息与营业执照不符，请核对后重新提交";
            s.store.companyAudit.put(companyId, -1);
            // the positions stay under review (1) until the company is submitted again and approved
            s.store.notify(a, 2, "公司审核未通过", a.reason);
        }
    }
}
