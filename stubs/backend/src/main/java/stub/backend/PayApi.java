package stub.backend;

import stub.backend.BackendServer.Req;
import stub.backend.Store.PayAccount;
import stub.backend.Store.User;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static stub.backend.BackendServer.AUTH_NONE;
import static stub.backend.BackendServer.AUTH_REQUIRED;
import static stub.backend.BackendServer.err;
import static stub.backend.BackendServer.map;
import static stub.backend.BackendServer.ok;

/**
 * Pay accounts (open through the channels' contract notice, revoke, cancel revoke, default, face
 * ride), arrears, QR seeds and the pay channels' sign strings. Signing a contract happens at the
 * channel (WeChat, Alipay, UnionPay, the bank), which is out of reach: its notice to the backend
 * is stood in for by POST stub/pay/contract (phone, payMethod, contractCode).
 */
final class PayApi {
    /** Seeds are valid for a day (the app accepts up to 7 days + 20 s). */
    static final int SEED_VALID_SECONDS = 24 * 3600;

    private final BackendServer s;
    private final Store st;

    PayApi(BackendServer s) {
        this.s = s;
        this.st = s.store;
    }

    void register() {
        s.route("GET", "api/user/payaccounts", AUTH_REQUIRED, r -> ok(AccountApi.userInfo(r.user, false).get("user")));
        s.route("POST", "api/user/payaccounts/alipay/revoke", AUTH_REQUIRED, r -> revoke(r, st.accountByMethod(r.user, "5001"), true));
        s.route("POST", "api/v2/user/payaccounts/alipay/revoke-cancel", AUTH_REQUIRED, r -> revoke(r, st.accountByMethod(r.user, r.p("payMethod")), false));
        s.route("POST", "api/user/payaccounts/revoke", AUTH_REQUIRED, r -> revoke(r, st.account(r.user, r.i("payAccountId", -1)), true));
        s.route("POST", "api/user/payaccounts/revoke/cancel", AUTH_REQUIRED, r -> revoke(r, st.account(r.user, r.i("payAccountId", -1)), false));
        s.route("POST", "api/user/payaccounts/unionpay/deletecontract", AUTH_REQUIRED, this::deleteUnionPay);
        s.route("POST", "api/user/payaccounts/unionpay/createcontract", AUTH_REQUIRED, this::createUnionPay);
        s.route("PATCH", "api/v2/user/payaccounts/{id}/active", AUTH_REQUIRED, this::setDefault);
        s.route("POST", "api/user/payaccounts/face/astrict", AUTH_REQUIRED, r -> {
            r.user.faceAstrict = true;
            return ok(map("faceAstrict", true));
        });
        s.route("GET", "op/api/exp/ccb/canOpenFace", AUTH_REQUIRED, r -> r.user.faceAstrict
                ? err(20061, "存在高风险面容记录，暂不能开通刷脸乘车") : ok("true"));
        s.route("GET", "op/api/exp/ccb/{phone}", AUTH_REQUIRED, r -> {
            User u = st.usersByPhone.get(Store.digits(r.var("phone")));
            return ok(map("canOpenFace", u != null && !u.faceAstrict));
        });
        s.route("GET", "openapi/ccb/close_face_pay", AUTH_REQUIRED, this::closeFacePay);
        s.route("GET", "api/user/payaccounts/debt/status/{payMethod}", AUTH_REQUIRED, this::debtStatus);
        s.route("GET", "api/ccb/wallet/info/android", AUTH_REQUIRED, this::walletInfo);
        s.route("GET", "api/qrcode/seed", AUTH_REQUIRED, this::seed);
        s.route("GET", "openapi/wechat/getentrustweb", AUTH_REQUIRED, this::entrustWeb);
        s.route("GET", "openapi/alipayinside/authbizdata", AUTH_REQUIRED, r -> ok(map("bizData", signed(
                "app_id=stand-in&biz_type=bus_auth&user_id=" + r.user.userId + "&timestamp=" + System.currentTimeMillis()))));
        s.route("POST", "openapi/alipayinside/accesstoken", AUTH_REQUIRED, this::aliAccessToken);
        s.route("GET", "openapi/alipayinside/refreshtoken", AUTH_REQUIRED, r -> {
            if (r.user.aliPayToken.isEmpty()) return err(53, "尚未授权支付宝");
            r.user.aliPayToken = Store.hex(Store.randomBytes(16));
            return ok(map("accessToken", r.user.aliPayToken));
        });
        // The ride-code SDK's session sign-in, signed with the merchant key (stub.qrsdk.QrSdkMerchant).
        s.route("POST", "openapi/emetro/auth/str", AUTH_REQUIRED, r -> {
            if (r.p("random").isEmpty() || r.p("userId").isEmpty() || r.p("appId").isEmpty()) return err(20062, "参数不完整");
            return ok(s.qrSdkMerchant().signAuth(r.p("random"), r.p("sequence"), r.p("version"), r.p("userId"), r.p("appId")));
        });
        s.route("POST", "openapi/emetro/app/opencard", AUTH_REQUIRED, r -> {
            if (r.p("cityId").isEmpty() || Store.digits(r.p("mobile")).length() != 11) return err(20062, "参数不完整");
            return ok(map("cityId", r.p("cityId"), "mobile", Store.digits(r.p("mobile")), "status", "submitted"));
        });
        s.route("POST", "stub/pay/contract", AUTH_NONE, this::contractNotice);
    }

    private Map<String, Object> accounts(User u) {
        return map("payAccount", new ArrayList<>(u.payAccounts));
    }

    private Object userAnswer(User u) {
        return ok(AccountApi.userInfo(u, false).get("user"));
    }

    /** Revoking locks the account (no longer usable, no longer the default); cancelling unlocks it. */
    private Object revoke(Req r, PayAccount a, boolean revoke) {
        if (a == null) return err(20063, "支付方式不存在");
        if (revoke) {
            if (a.locked) return err(20064, "该支付方式已在解约中");
            if (!st.arrears(r.user, a.payMethod).isEmpty()) return err(20060, "存在未支付的行程，请先补缴");
            a.locked = true;
            if (a.active) {
                a.active = false;
                for (PayAccount o : r.user.payAccounts) if (!o.locked) { o.active = true; break; }
            }
            r.user.qrKeys.remove(a.id);
            return userAnswer(r.user);
        }
        if (!a.locked) return err(20065, "该支付方式未在解约中");
        a.locked = false;
        boolean hasDefault = false;
        for (PayAccount o : r.user.payAccounts) hasDefault |= o.active;
        if (!hasDefault) a.active = true;
        return ok(accounts(r.user));
    }

    private Object deleteUnionPay(Req r) {
        PayAccount a = st.accountByMethod(r.user, "5100");
        if (a == null) return err(20063, "未开通云闪付");
        if (!st.arrears(r.user, "5100").isEmpty()) return err(20060, "存在未支付的行程，请先补缴");
        st.removeAccount(r.user, a);
        return userAnswer(r.user);
    }

    private Object createUnionPay(Req r) {
        String code = r.p("contractCode");
        if (r.p("authCode").isEmpty() || code.isEmpty()) return err(20066, "签约参数不完整");
        if (!code.equals(st.pendingContracts.get(r.user.userId + "/5100"))) return err(20067, "云闪付签约尚未完成");
        st.pendingContracts.remove(r.user.userId + "/5100");
        st.openAccount(r.user, "5100");
        return ok(accounts(r.user));
    }

    /** The pay channel's notice that the user signed its contract (stand-in of the channel). */
    private Object contractNotice(Req r) {
        User u = st.usersByPhone.get(Store.digits(r.p("phone")));
        String method = r.p("payMethod");
        if (u == null) return err(20009, "该手机号未注册");
        if (!method.matches("5001|5002|5003|5100|6000")) return err(20068, "未知的支付方式");
        if (method.equals("5100")) {
            if (r.p("contractCode").isEmpty()) return err(20066, "签约参数不完整");
            st.pendingContracts.put(u.userId + "/5100", r.p("contractCode"));
            return ok(map("contractCode", r.p("contractCode")));
        }
        return ok(map("payAccount", st.openAccount(u, method)));
    }

    private Object setDefault(Req r) {
        PayAccount a = st.account(r.user, Integer.parseInt(r.var("id").replaceAll("[^0-9-]", "0")));
        if (a == null) return err(999, "支付方式不存在");
        if (a.locked) return err(999, "该支付方式已在解约中，不能设为默认");
        for (PayAccount o : r.user.payAccounts) o.active = o == a;
        return ok(accounts(r.user));
    }

    private Object closeFacePay(Req r) {
        PayAccount a = st.accountByMethod(r.user, r.p("payMethod"));
        if (a == null) return err(20063, "支付方式不存在");
        if (a.faceTag != 1) return err(20069, "未开通刷脸乘车");
        a.faceTag = 0;
        return ok(accounts(r.user));
    }

    /** Code 250 with the mini-program's arrears path when there are unpaid journeys, else 0. */
    private Object debtStatus(Req r) {
        List<Store.Journey> unpaid = st.arrears(r.user, r.var("payMethod"));
        if (unpaid.isEmpty()) return ok(map("jumpUrl", ""));
        Map<String, Object> m = err(250, "存在 " + unpaid.size() + " 笔未支付行程");
        m.put("content", map("jumpUrl", "pages/arrears/index?orderNo=" + unpaid.get(0).orderNo));
        return m;
    }

    private Object walletInfo(Req r) {
        PayAccount a = st.accountByMethod(r.user, "6000");
        if (a == null) return err(20070, "未开通钱包");
        double owed = 0;
        for (Store.Journey j : st.arrears(r.user, "6000")) owed += j.deductFee;
        String bal = String.format(java.util.Locale.ROOT, "%.2f", -owed);
        return ok(map("CardNo", a.cardNo, "CcyCd", "156", "Svc_ID", "WALLET" + a.id, "Cptl_AccNo", a.cardNo,
                "Avl_Bal", bal, "Book_Bal", bal));
    }

    private Object entrustWeb(Req r) {
        String contract = "C" + r.user.userId + System.currentTimeMillis();
        st.pendingContracts.put(r.user.userId + "/5002", contract);
        return ok(map("entrustWebStr", signed("appid=stand-in&contract_code=" + contract + "&plan_id=1&request_serial="
                + System.nanoTime() + "&timestamp=" + System.currentTimeMillis() / 1000 + "&contract_display_account=" + r.user.mobile)));
    }

    private Object aliAccessToken(Req r) {
        if (r.p("code").isEmpty()) return err(53, "授权码无效");
        if (st.accountByMethod(r.user, "5001") != null) return err(54, "已开通支付宝乘车码，请勿重复开通");
        r.user.aliPayToken = st.hmac("alipay|" + r.user.userId + "|" + r.p("code")).substring(0, 32);
        return ok(map("accessToken", r.user.aliPayToken));
    }

    private String signed(String data) {
        return data + "&sign=" + st.hmac(data);
    }

    /**
     * A QR seed for the pay account: 200 bytes, Base64. Bytes 0..3 the account id, 4..19 the user
     * id (ASCII), 20..23 the pay method, 24..27 the issue time, 28..59 SHA-256 of the key, 60..187
     * random, 188..190 "SDV", 191..194 the expiry (Unix seconds, big-endian, as
     * QrCodeSeed.parseExpireTime reads it), 195..199 random. The key is 32 fresh random bytes.
     */
    private Object seed(Req r) throws Exception {
        PayAccount a = st.account(r.user, r.i("payAccountId", -1));
        if (a == null || a.locked || !a.active) return err(252, "请先开通或设置默认支付方式");
        if (!a.payMethod.matches("5002|5100|6000")) return err(20071, "该支付方式不使用乘车码种子");
        if (!st.arrears(r.user, a.payMethod).isEmpty()) {
            int code = "5002".equals(a.payMethod) ? 250 : "6000".equals(a.payMethod) ? 20 : 350;
            return err(code, "存在未支付的行程，请先补缴");
        }
        byte[] key = Store.randomBytes(32);
        long now = System.currentTimeMillis() / 1000;
        ByteBuffer b = ByteBuffer.allocate(200);
        b.putInt(a.id);
        byte[] uid = java.util.Arrays.copyOf(r.user.userId.getBytes("US-ASCII"), 16);
        b.put(uid);
        b.putInt(Integer.parseInt(a.payMethod));
        b.putInt((int) now);
        b.put(MessageDigest.getInstance("SHA-256").digest(key));
        b.put(Store.randomBytes(128));
        b.put("SDV".getBytes("US-ASCII"));
        b.putInt((int) (now + SEED_VALID_SECONDS));
        b.put(Store.randomBytes(5));
        String seed = Base64.getEncoder().encodeToString(b.array());
        String k = Base64.getEncoder().encodeToString(key);
        r.user.qrKeys.put(a.id, k);
        return ok(map("seed", seed, "key", k));
    }
}
