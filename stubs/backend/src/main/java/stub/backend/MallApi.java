package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.BackendServer.Req;
import stub.backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.backend.BackendServer.AUTH_NONE;
import static stub.backend.BackendServer.AUTH_OPTIONAL;
import static stub.backend.BackendServer.AUTH_REQUIRED;
import static stub.backend.BackendServer.map;
import static stub.backend.BackendServer.mallErr;
import static stub.backend.BackendServer.mallOk;

/**
 * The mall host's ride-card calls (MallResponseData: data, code, msg). The caller is named by the
 * signed MallRequestBody from mall/api/mall-params-sign (401 when the sign does not verify);
 * the redeem call carries only a card id and is named by its app-token. Points buy ride cards
 * (seed mallCards); free-ride days = points / mall.scorePerDay.
 */
final class MallApi {
    private final BackendServer s;
    private final Store st;

    MallApi(BackendServer s) {
        this.s = s;
        this.st = s.store;
    }

    void register() {
        s.route("POST", "mall/api/metro/score/user-available-score", AUTH_NONE, this::availableScore);
        s.route("POST", "mall/api/metro/card/list", AUTH_NONE, this::cardList);
        s.route("POST", "mall/api/metro/card/user-effective-card", AUTH_NONE, this::effectiveCard);
        s.route("POST", "mall/api/metro/score/user-redeem-score", AUTH_REQUIRED, this::redeem);
        s.route("POST", "mall/api/user_agreement", AUTH_OPTIONAL, this::agreement);
        s.route("POST", "mall/api/user/freeze/score", AUTH_NONE, this::frozen);
    }

    /** The user a signed MallRequestBody names, or null when its sign does not verify. */
    private User signedUser(Req r) {
        try {
            JsonObject b = r.json().getAsJsonObject();
            String biz = b.get("bizContent").getAsString(), appKey = b.get("appKey").getAsString();
            String data = AccountApi.mallSignData(b.get("timestamp").getAsLong(), b.get("version").getAsString(), biz,
                    b.get("location").getAsString(), appKey);
            if (!st.hmac(data).equals(b.get("sign").getAsString())) return null;
            User u = st.userById(BackendServer.GSON.fromJson(biz, JsonObject.class).get("userCode").getAsString());
            return u != null && u.appKey.equals(appKey) ? u : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean maintenance() {
        return st.seed.mall.get("freeRideMaintenance").getAsBoolean();
    }

    private JsonObject card(int id) {
        for (JsonObject c : st.seed.mallCards) if (c.get("id").getAsInt() == id) return c;
        return null;
    }

    private Map<String, Object> metroCard(Req r, JsonObject c, User u) {
        String id = c.get("id").getAsString();
        return map("backgroundColor", c.get("backgroundColor").getAsString(),
                "backgroundImage", r.base() + "files/img/card-" + id + ".png",
                "cardBackgroundColor", c.get("cardBackgroundColor").getAsString(),
                "cardBackgroundImage", r.base() + "files/img/card-back-" + id + ".png",
                "cardName", c.get("cardName").getAsString(), "freeScore", c.get("freeScore").getAsFloat(),
                "id", c.get("id").getAsInt(), "qrCodeImage", r.base() + "files/img/card-qr-" + id + ".png",
                "cardTag", c.get("cardTag").getAsString(), "redeemScore", c.get("redeemScore").getAsFloat(),
                "selected", hasCard(u) && u.mallCardId == c.get("id").getAsInt());
    }

    private static boolean hasCard(User u) {
        return u.mallCardId != 0 && u.mallCardExpire > System.currentTimeMillis();
    }

    private Map<String, Object> userCard(Req r, User u) {
        JsonObject c = card(u.mallCardId);
        String id = c.get("id").getAsString();
        return map("backgroundImage", r.base() + "files/img/card-" + id + ".png",
                "cardBackgroundColor", c.get("cardBackgroundColor").getAsString(),
                "cardBackgroundImage", r.base() + "files/img/card-back-" + id + ".png",
                "name", c.get("cardName").getAsString(), "expireTime", u.mallCardExpire,
                "cardTag", c.get("cardTag").getAsString(), "remainingExpireTime", u.mallCardExpire - System.currentTimeMillis());
    }

    private Object availableScore(Req r) {
        User u = signedUser(r);
        if (u == null) return mallErr(401, "签名校验失败");
        if (maintenance()) return mallErr(20004, "免费乘车权益系统维护中");
        int perDay = st.seed.mall.get("scorePerDay").getAsInt();
        int days = u.score / perDay;
        JsonObject cheapest = st.seed.mallCards.get(0);
        for (JsonObject c : st.seed.mallCards) if (c.get("redeemScore").getAsInt() < cheapest.get("redeemScore").getAsInt()) cheapest = c;
        return mallOk(map("route", "", "card", metroCard(r, cheapest, u), "score", (float) days,
                "tips", "当前积分 " + u.score + "，可兑换 " + days + " 天免费乘车"));
    }

    private Object cardList(Req r) {
        User u = signedUser(r);
        if (u == null) return mallErr(401, "签名校验失败");
        if (maintenance()) return mallErr(20004, "免费乘车权益系统维护中");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject c : st.seed.mallCards) out.add(metroCard(r, c, u));
        return mallOk(out);
    }

    /** The user's ride card in force, or data null when there is none. */
    private Object effectiveCard(Req r) {
        User u = signedUser(r);
        if (u == null) return mallErr(401, "签名校验失败");
        if (maintenance()) return mallErr(20004, "免费乘车权益系统维护中");
        return mallOk(hasCard(u) ? userCard(r, u) : null);
    }

    private Object redeem(Req r) {
        if (maintenance()) return mallErr(21002, "权益兑换系统维护中，请稍后再试");
        JsonElement body = r.json();
        JsonObject c = null;
        if (body != null && body.isJsonObject() && body.getAsJsonObject().has("cardId")) c = card(body.getAsJsonObject().get("cardId").getAsInt());
        if (c == null) return mallErr(21001, "乘车卡不存在");
        User u = r.user;
        if (hasCard(u)) return mallErr(21001, "已有生效中的乘车卡");
        int cost = c.get("redeemScore").getAsInt();
        if (u.score < cost) return mallErr(21001, "积分不足，需要 " + cost + " 积分");
        u.score -= cost;
        u.mallCardId = c.get("id").getAsInt();
        u.mallCardExpire = System.currentTimeMillis() + c.get("days").getAsLong() * 24 * 3600_000L;
        return mallOk(userCard(r, u));
    }

    /** The exchange agreement; isRead turns true once the signed-in user has fetched it. */
    private Object agreement(Req r) {
        if (!"3".equals(r.p("type"))) return mallErr(404, "协议不存在");
        JsonObject a = st.seed.mall.getAsJsonObject("agreement");
        boolean read = r.user != null && !st.agreementReaders.add(r.user.userId);
        return mallOk(map("name", a.get("name").getAsString(), "context", a.get("context").getAsString(),
                "isRead", read, "version", a.get("version").getAsString()));
    }

    /** The user's card as frozen while the free-ride system is down (freezeTime: ms left). */
    private Object frozen(Req r) {
        User u = signedUser(r);
        if (u == null) return mallErr(401, "签名校验失败");
        if (!hasCard(u)) return mallOk(null);
        Map<String, Object> c = userCard(r, u);
        return mallOk(map("backgroundImage", c.get("backgroundImage"), "cardBackgroundColor", c.get("cardBackgroundColor"),
                "cardBackgroundImage", c.get("cardBackgroundImage"), "name", c.get("name"), "cardTag", c.get("cardTag"),
                "freezeTime", c.get("remainingExpireTime")));
    }
}
