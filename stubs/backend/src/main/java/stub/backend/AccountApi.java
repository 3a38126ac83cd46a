package stub.backend;

import com.google.gson.JsonObject;

import stub.backend.BackendServer.Req;
import stub.backend.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static stub.backend.BackendServer.AUTH_NONE;
import static stub.backend.BackendServer.AUTH_OPTIONAL;
import static stub.backend.BackendServer.AUTH_REQUIRED;
import static stub.backend.BackendServer.err;
import static stub.backend.BackendServer.map;
import static stub.backend.BackendServer.ok;

/** Users: SMS codes, login, profile, scores, pay accounts, QR seeds, opinions, log-off. */
final class AccountApi {
    private final BackendServer s;
    private final Store st;

    AccountApi(BackendServer s) {
        this.s = s;
        this.st = s.store;
    }

    void register() {
        s.route("POST", "api/users/sms_code/v2", AUTH_NONE, this::smsCode);
        s.route("POST", "api/users/login", AUTH_NONE, this::login);
        s.route("POST", "api/users/password-login", AUTH_NONE, this::passwordLogin);
        s.route("POST", "api/users/register", AUTH_NONE, this::registerUser);
        s.route("POST", "api/users/check-sms-code", AUTH_NONE, this::checkSmsCode);
        s.route("POST", "api/users/check-mobile-is-reged", AUTH_NONE, this::checkMobile);
        s.route("POST", "api/users/change-password", AUTH_OPTIONAL, this::changePassword);
        s.route("POST", "api/users/change-mobile", AUTH_REQUIRED, this::changeMobile);
        s.route("GET", "api/users/me", AUTH_REQUIRED, r -> ok(userInfo(r.user, false)));
        s.route("PUT", "api/users/me", AUTH_REQUIRED, this::updateMe);
        s.route("POST", "api/v2/users/me/scores", AUTH_REQUIRED, this::score);
        s.route("GET", "api/v2/users/me/scores/list", AUTH_REQUIRED, this::scoreList);
        s.route("POST", "api/users/get-log-off-options", AUTH_REQUIRED, this::logOffOptions);
        s.route("POST", "api/users/log-off", AUTH_REQUIRED, this::logOff);
        s.route("POST", "op/api/v2/opinions", AUTH_REQUIRED, this::opinion);
        s.route("GET", "api/auth/app/qiniu/token", AUTH_REQUIRED, this::qiniuToken);
        s.route("POST", "", AUTH_NONE, this::qiniuUpload); // Qiniu's form upload posts to the host root
        s.route("GET", "v2/query", AUTH_NONE, this::qiniuZone);
        s.route("POST", "mall/api/mall-user-sign", AUTH_REQUIRED, this::mallUserSign);
        s.route("POST", "mall/api/mall-params-sign", AUTH_REQUIRED, this::mallParamsSign);
        new PayApi(s).register();
    }

    // ------------------------------------------------------------------ sessions

    /** The app's UserInfo. */
    static Map<String, Object> userInfo(User u, boolean withNewFlag) {
        Map<String, Object> user = map("userId", u.userId, "nickName", u.nickName, "mobile", u.mobile,
                "certNo", u.certNo, "certType", u.certType, "avator", u.avator, "certName", u.certName,
                "key", "", "seed", "", "mileage", u.mileage, "score", u.score, "certDetail", u.certDetail,
                "payAccount", u.payAccounts);
        Integer checked = u.tasksClaimed.get("CHECK@" + Store.today());
        return map("id", u.id, "app_token", u.token, "user", user, "isCheck", checked != null && checked > 0,
                "qrCodeLimit", 10, "qr_code_expire_date", 0, "aliPayUserId", u.aliPayUserId,
                "aliPayToken", u.aliPayToken, "phone", u.mobile, "appKey", u.appKey,
                "password", !u.password.isEmpty(), "isNewUser", withNewFlag && u.newUser);
    }

    private Object smsCode(Req r) {
        String phone = Store.digits(r.p("phone"));
        if (phone.length() != 11) return err(20001, "手机号格式不正确");
        // token, sig and sessionId come from the captcha page (op/h5/verification/index.html).
        if (r.p("token").isEmpty() || r.p("sig").isEmpty() || r.p("sessionId").isEmpty())
            return err(20002, "请先完成人机验证");
        st.sendSms(phone);
        return ok(map("phone", phone));
    }

    private Object login(Req r) {
        String phone = Store.digits(r.p("phone"));
        String[] sent = st.sms.get(phone);
        if (!st.checkSms(phone, r.p("code"), true)) return err(20003, "验证码错误或已过期");
        User u = st.usersByPhone.get(phone);
        if (u == null) u = st.newUser(phone);
        if (u.newUser) u.loginSms = sent;
        st.login(u);
        Map<String, Object> info = userInfo(u, true);
        u.newUser = false;
        return ok(info);
    }

    private Object passwordLogin(Req r) {
        User u = st.usersByPhone.get(Store.digits(r.p("mobile")));
        if (u == null) return err(20009, "该手机号未注册");
        if (u.password.isEmpty()) return err(20012, "尚未设置密码");
        if (!u.password.equalsIgnoreCase(r.p("password"))) return err(20010, "手机号或密码错误");
        st.login(u);
        return ok(userInfo(u, false));
    }

    private Object registerUser(Req r) {
        String phone = Store.digits(r.p("phone"));
        if (st.usersByPhone.containsKey(phone)) return err(20011, "该手机号已注册");
        if (!st.checkSms(phone, r.p("smsCode"), true)) return err(20003, "验证码错误或已过期");
        return ok(map("userId", st.newUser(phone).userId));
    }

    private Object checkSmsCode(Req r) {
        String phone = Store.digits(r.p("mobile"));
        if (!st.checkSms(phone, r.p("smsCode"), false)) return err(20003, "验证码错误或已过期");
        return ok(map("mobile", phone, "type", r.p("type")));
    }

    private Object checkMobile(Req r) {
        boolean reg = st.usersByPhone.containsKey(Store.digits(r.p("mobile")));
        return ok(map("promptMsg", reg ? "该手机号已注册" : "该手机号未注册", "isRegistered", reg));
    }

    private Object changePassword(Req r) {
        String phone = Store.digits(r.p("mobile"));
        User u = st.usersByPhone.get(phone);
        if (u == null) return err(20009, "该手机号未注册");
        if (r.user != null && r.user != u) return err(20013, "只能修改本人账号的密码");
        if (!r.p("password").matches("[0-9a-fA-F]{32}")) return err(20014, "密码格式不正确");
        boolean first = r.user == u && u.password.isEmpty() && Store.validSms(u.loginSms, r.p("smsCode"));
        if (!first && !st.checkSms(phone, r.p("smsCode"), true)) return err(20003, "验证码错误或已过期");
        u.loginSms = null;
        u.password = r.p("password").toLowerCase();
        return ok(map("mobile", phone));
    }

    private Object changeMobile(Req r) {
        String phone = Store.digits(r.p("newMobile"));
        if (phone.length() != 11) return err(20001, "手机号格式不正确");
        if (st.usersByPhone.containsKey(phone)) return err(20011, "该手机号已注册");
        if (!st.checkSms(phone, r.p("smsCode"), true)) return err(20003, "验证码错误或已过期");
        st.usersByPhone.remove(r.user.mobile);
        r.user.mobile = phone;
        st.usersByPhone.put(phone, r.user);
        return ok(map("mobile", phone));
    }

    private Object updateMe(Req r) {
        // nickName and avator are the fields PersonalInfoViewModel sends.
        User u = r.user;
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            switch (e.getKey()) {
                case "nickName":
                    if (e.getValue().trim().isEmpty() || e.getValue().length() > 20) return err(20015, "昵称长度应为1到20个字");
                    u.nickName = e.getValue().trim();
                    st.earn(u, "SET_NICKNAME");
                    break;
                case "avator":
                    u.avator = e.getValue();
                    st.earn(u, "SET_AVATOR");
                    break;
                default:
                    return err(20016, "不可修改的字段: " + e.getKey());
            }
        }
        return ok(map("user", userInfo(u, false).get("user")));
    }

    // ------------------------------------------------------------------ scores

    /**
     * Claims a task's reward. CHECK (check-in) and STATION_CHECK (station punch, with a known
     * stationNo) are done by the claim itself; the other tasks must have been done first. Code 99:
     * nothing left to claim in this cycle.
     */
    private Object score(Req r) {
        String type = r.p("type");
        JsonObject t = st.task(type);
        if (t == null) return err(20020, "没有这种积分任务: " + type);
        if ("STATION_CHECK".equals(type) && st.station(r.p("stationNo")) == null) return err(20021, "车站不存在");
        String key = Store.taskKey(t);
        int claimed = r.user.tasksClaimed.getOrDefault(key, 0);
        if (claimed >= t.get("times").getAsInt()) return err(99, "CHECK".equals(type) ? "今天已签到" : "该任务本周期已完成");
        if ("CHECK".equals(type) || "STATION_CHECK".equals(type)) st.earn(r.user, type);
        if (r.user.tasksEarned.getOrDefault(key, 0) <= claimed) return err(20022, "任务尚未完成");
        int value = t.get("value").getAsInt();
        r.user.tasksClaimed.put(key, claimed + 1);
        r.user.score += value;
        return ok(map("score", map("id", r.user.tasksClaimed.size(), "userId", r.user.userId,
                "name", t.get("name").getAsString(), "value", value, "type", true)));
    }

    private Object scoreList(Req r) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonObject t : st.seed.scoreTasks) {
            String key = Store.taskKey(t);
            int times = t.get("times").getAsInt();
            int claimed = r.user.tasksClaimed.getOrDefault(key, 0);
            items.add(map("type", t.get("type").getAsString(), "name", t.get("name").getAsString(),
                    "value", t.get("value").getAsInt(), "isOnce", "once".equals(t.get("cycle").getAsString()),
                    "cycle", t.get("cycle").getAsString(), "times", times, "doneTimes", claimed,
                    "ungetTimes", Math.max(0, r.user.tasksEarned.getOrDefault(key, 0) - claimed),
                    "url", t.get("url").getAsString().isEmpty() ? "" : r.base() + t.get("url").getAsString()));
        }
        return ok(BackendServer.page(items, 1, Math.max(1, items.size())));
    }

    // ------------------------------------------------------------------ log-off, opinions

    private Map<String, Boolean> logOffBlocks(User u) {
        boolean incomplete = false;
        for (Store.Journey j : u.journeys) if (j.payStatus == 0 || j.payStatus == 1 || j.payStatus == 4) incomplete = true;
        boolean open = false; // a revoked (locked) account counts as removed
        for (Store.PayAccount a : u.payAccounts) open |= !a.locked;
        Map<String, Boolean> m = new java.util.LinkedHashMap<>();
        m.put("notCompleteRecords", incomplete);
        m.put("notRemovePayMethod", open);
        return m;
    }

    private Object logOffOptions(Req r) {
        return ok(logOffBlocks(r.user));
    }

    private Object logOff(Req r) {
        Map<String, Boolean> blocks = logOffBlocks(r.user);
        if (blocks.get("notCompleteRecords")) return err(20030, "存在未完成的行程，无法注销");
        if (blocks.get("notRemovePayMethod")) return err(20031, "请先解除全部支付方式");
        if (r.p("reasonType").isEmpty()) return err(20032, "请选择注销原因");
        st.revoke(r.user);
        st.usersByPhone.remove(r.user.mobile);
        System.out.println("[backend] user " + r.user.userId + " logged off: reason " + r.p("reasonType") + " " + r.p("reasonDetail"));
        return ok(map("userId", r.user.userId));
    }

    private Object opinion(Req r) {
        if (r.p("content").trim().isEmpty()) return err(20040, "请填写反馈内容");
        Map<String, Object> o = map("id", String.valueOf(r.user.opinions.size() + 1), "content", r.p("content"),
                "type", r.p("type"), "mobile", r.p("mobile"), "certName", r.p("certName"), "lineNo", r.p("lineNo"),
                "lineName", r.p("lineName"), "stationNo", r.p("stationNo"), "stationName", r.p("stationName"),
                "gender", r.p("gender"), "cover", r.p("cover"), "createdAt", Store.time(System.currentTimeMillis()));
        r.user.opinions.add(o);
        Map<String, String> copy = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> e : o.entrySet()) copy.put(e.getKey(), String.valueOf(e.getValue()));
        return ok(map("opinion", copy));
    }

    // ------------------------------------------------------------------ Qiniu

    /** An upload token in Qiniu's form: accessKey:base64url(hmac):base64url(putPolicy). */
    private Object qiniuToken(Req r) {
        String bucket = st.seed.qiniu.get("bucket").getAsString();
        String policy = BackendServer.GSON.toJson(map("scope", bucket, "deadline", System.currentTimeMillis() / 1000 + 3600));
        String encoded = b64url(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String token = st.seed.qiniu.get("accessKey").getAsString() + ":" + b64url(st.hmac(encoded).getBytes(java.nio.charset.StandardCharsets.UTF_8)) + ":" + encoded;
        return ok(map("token", token));
    }

    private static String b64url(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    /** Qiniu's form upload (multipart: token, key, file), standing in for its upload host. */
    private Object qiniuUpload(Req r) throws Exception {
        Map<String, byte[]> parts = Multipart.parse(r.contentType, r.body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), "UTF-8") : "";
        String[] t = token.split(":");
        BackendServer.Raw raw;
        if (t.length != 3 || !b64url(st.hmac(t[2]).getBytes("UTF-8")).equals(t[1])) {
            raw = new BackendServer.Raw(401, "application/json", "{\"error\":\"bad token\"}".getBytes("UTF-8"));
        } else {
            Map<?, ?> policy = BackendServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(t[2]), "UTF-8"), Map.class);
            if (((Number) policy.get("deadline")).longValue() < System.currentTimeMillis() / 1000) {
                raw = new BackendServer.Raw(401, "application/json", "{\"error\":\"expired token\"}".getBytes("UTF-8"));
            } else if (!parts.containsKey("file")) {
                raw = new BackendServer.Raw(400, "application/json", "{\"error\":\"file is empty\"}".getBytes("UTF-8"));
            } else {
                byte[] file = parts.get("file");
                // Without a key part, the key is an MD5 of the byte array's text form. Qiniu, by
                // contrast, then stores the file under its hash.
                String key = parts.containsKey("key") ? new String(parts.get("key"), "UTF-8") : Store.md5(Arrays.toString(file));
                st.uploads.put(key, file);
                // The hash answered is an MD5 of the file's bytes. Qiniu answers its own etag
                // instead, a URL-safe Base64 of a SHA-1-based digest.
                String hash = Store.md5(new String(file, "ISO-8859-1"));
                raw = new BackendServer.Raw(200, "application/json",
                        BackendServer.GSON.toJson(map("hash", hash, "key", key)).getBytes("UTF-8"));
            }
        }
        raw.headers.put("X-Reqid", Store.hex(Store.randomBytes(8)));
        raw.headers.put("X-Log", "backend-stand-in");
        return raw;
    }

    /** Qiniu's zone query (AutoZone): every upload host is this server. */
    private Object qiniuZone(Req r) {
        String host = r.header("Host");
        Map<String, Object> main = map("main", new String[]{host});
        return map("ttl", 86400, "io", map("src", main), "up", map("acc", main, "old_acc", main, "src", main, "old_src", main));
    }

    // ------------------------------------------------------------------ mall signatures

    private Object mallUserSign(Req r) {
        long ts = System.currentTimeMillis();
        String data = "userCode=" + r.user.userId + "&mobile=" + r.user.mobile + "&timestamp=" + ts;
        return ok(map("signStr", data + "&sign=" + st.hmac(data)));
    }

    /** A MallRequestBody signed for the mall calls; bizContent must name the caller. */
    private Object mallParamsSign(Req r) {
        String biz = r.p("bizContent");
        Map<?, ?> m;
        try {
            m = BackendServer.GSON.fromJson(biz, Map.class);
        } catch (RuntimeException e) {
            m = null;
        }
        if (m == null || !r.user.userId.equals(String.valueOf(m.get("userCode")))) return err(20050, "bizContent 与当前用户不符");
        long ts = System.currentTimeMillis();
        String version = "1.0", location = "18381017186304";
        return ok(map("requestBody", map("timestamp", ts, "version", version, "bizContent", biz, "location", location,
                "appKey", r.user.appKey, "sign", st.hmac(mallSignData(ts, version, biz, location, r.user.appKey)))));
    }

    static String mallSignData(long ts, String version, String biz, String location, String appKey) {
        return ts + "|" + version + "|" + biz + "|" + location + "|" + appKey;
    }
}
