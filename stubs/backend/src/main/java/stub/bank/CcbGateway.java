package stub.bank;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the bank's (CCB Dragon Pay) gateway the app's EticketApiClient posts to: an envelope
 * {sys_code, app_name, mp_code, sec_version, ccb_param} whose ccb_param is the request JSON enciphered
 * by the bank's security library, answered with {error_code, error_message, response_info} whose
 * response_info is the answer JSON enciphered the same way. The library's stand-in (eSafeLib) and
 * this gateway share the AES key of the system property eticket.bank.key (hex); when it is unset the
 * gateway makes one and sets it, so an app in the same JVM uses it.
 * Transactions (TXCODE): SMZZ01 ride-code seed (a seed and an SM2 key for a customer with a Dragon Pay
 * account at the backend; a blank ERRORCODE, which QRCodeUtil reads as arrears, while that account has
 * unpaid journeys), CXQF01 arrears of a wallet type (the backend's unpaid journeys of that pay
 * account). The bank's own customer records can't be had: it knows none, so YFW001 answers "not a
 * Dragon Pay customer", unless a test's own call ({@link #customer}) made the phone one; for such a
 * customer YFW001 answers signed, YFW009 checks the account password and KTTZ01 (open notice) opens
 * the backend's Dragon Pay account. The other transactions (card opening, face register) are refused.
 */
public class CcbGateway {
    public static final String OK = "000000000000";

    /** What the gateway asks the backend about a customer (the app's user id). */
    public interface Accounts {
        /** The unpaid journeys (JSON array) charged to that pay method, or null when the user has no such account. */
        String arrears(String custId, String payMethod);

        /** Opens the user's pay account of that pay method; false when there is no such user. */
        boolean open(String custId, String payMethod);
    }

    /** The bank's customers made by tests: phone → {ID number, account password}. */
    private static final Map<String, String[]> CUSTOMERS = new java.util.concurrent.ConcurrentHashMap<>();

    /** Test hook: the phone becomes a Dragon Pay customer with that ID number and account password. */
    public static void customer(String phone, String idNo, String password) {
        CUSTOMERS.put(phone, new String[]{idNo, password});
    }

    private static String[] customer(JsonObject req) {
        String[] c = CUSTOMERS.get(str(req, "Sign_MblPh_No"));
        return c != null && c[0].equals(str(req, "Crdt_No")) ? c : null;
    }

    // sm2p256v1
    private static final BigInteger P = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger A = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
    private static final BigInteger N = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
    private static final BigInteger[] G = {
            new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16),
            new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16)};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    private final Accounts accounts;

    public CcbGateway(Accounts accounts) {
        this.accounts = accounts;
        synchronized (CcbGateway.class) {
            if (System.getProperty("eticket.bank.key", "").isEmpty()) {
                byte[] k = new byte[16];
                RANDOM.nextBytes(k);
                System.setProperty("eticket.bank.key", hex(k));
            }
        }
    }

    /** Answers one envelope (the request body). */
    public Map<String, Object> answer(String body) {
        JsonObject req;
        try {
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            req = JsonParser.parseString(crypt(Cipher.DECRYPT_MODE, str(envelope, "ccb_param"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return envelope("YBLA10000001", "报文解析失败", null);
        }
        String tx = str(req, "TXCODE");
        Map<String, Object> out = new LinkedHashMap<>();
        switch (tx) {
            case "SMZZ01": {
                String unpaid = accounts.arrears(str(req, "Cst_ID"), "5003");
                if (unpaid == null) {
                    result(out, "YFWZZ0000002", "未开通龙支付");
                    break;
                }
                if (JsonParser.parseString(unpaid).getAsJsonArray().size() > 0) {
                    result(out, "", "存在未补缴的行程");
                    break;
                }
                byte[] seed = new byte[16];
                RANDOM.nextBytes(seed);
                BigInteger d = new BigInteger(256, RANDOM).mod(N.subtract(BigInteger.ONE)).add(BigInteger.ONE);
                BigInteger[] q = mul(d, G);
                out.put("seed", hex(seed));
                out.put("keyHex", hex32(d) + hex32(q[0]) + hex32(q[1]));
                result(out, OK, "成功");
                break;
            }
            case "CXQF01": {
                String list = accounts.arrears(str(req, "Cst_ID"), "2".equals(str(req, "wallet_type")) ? "6000" : "5003");
                if (list == null) {
                    result(out, "YFWCX0000001", "未查询到账户");
                    break;
                }
                JsonArray records = new JsonArray();
                BigInteger cents = BigInteger.ZERO;
                for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
                    JsonObject j = e.getAsJsonObject();
                    long fen = Math.round(j.get("realFee").getAsDouble() * 100);
                    cents = cents.add(BigInteger.valueOf(fen));
                    JsonObject r = new JsonObject();
                    r.addProperty("InStationName", str(j, "inStationName"));
                    r.addProperty("OutStationName", str(j, "outStationName"));
                    r.addProperty("InDate", str(j, "inTradeTime"));
                    r.addProperty("OutDate", str(j, "outTradeTime"));
                    r.addProperty("Ahn_TxnAmt", yuan(fen));
                    r.addProperty("OnLn_Py_Txn_Ordr_ID", str(j, "orderNo"));
                    r.addProperty("wallet_type", str(req, "wallet_type"));
                    records.add(r);
                }
                out.put("ARREARAGE_INFO", records);
                out.put("Rcrd_Num", String.valueOf(records.size()));
                out.put("Acm_Ow_Tamt", yuan(cents.longValue()));
                out.put("debt_flag", records.size() > 0 ? "1" : "0");
                out.put("wallet_type", str(req, "wallet_type"));
                result(out, OK, "成功");
                break;
            }
            case "YFW001":
                out.put("STATUS", customer(req) == null ? "0" : "1");
                out.put("Cst_Tp", "1");
                result(out, OK, "成功");
                break;
            case "YFW009": {
                String[] c = null;
                for (String[] v : CUSTOMERS.values()) if (v[0].equals(str(req, "Crdt_No"))) c = v;
                boolean right;
                try {
                    right = c != null && c[1].equals(crypt(Cipher.DECRYPT_MODE, str(req, "Password")));
                } catch (IllegalArgumentException e) {
                    right = false;
                }
                out.put("RESULT", right ? "Y" : "N");
                if (right) result(out, OK, "成功");
                else result(out, "YFWMM0000001", "密码错误");
                break;
            }
            case "KTTZ01":
                if (!"1".equals(str(req, "Oper_Type")) || customer(req) == null || !accounts.open(str(req, "Cst_ID"), "5003"))
                    result(out, "YFWKT0000001", "开通信息不符");
                else result(out, OK, "成功");
                break;
            default:
                return envelope("YBLA10000002", "交易暂不支持：" + tx, null);
        }
        return envelope(OK, "", GSON.toJson(out));
    }

    private static Map<String, Object> envelope(String code, String msg, String info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", code);
        m.put("error_message", msg);
        m.put("response_info", info == null ? null : crypt(Cipher.ENCRYPT_MODE, info));
        return m;
    }

    private static void result(Map<String, Object> out, String code, String msg) {
        out.put("ERRORCODE", code);
        out.put("ERRORMSG", msg);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String yuan(long fen) {
        return String.format(Locale.ROOT, "%d.%02d", fen / 100, fen % 100);
    }

    /** AES/ECB/PKCS5 under eticket.bank.key; Base64 text out (encrypt) or in (decrypt). */
    private static String crypt(int mode, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(new BigInteger("10" + System.getProperty("eticket.bank.key"), 16).toByteArray(), 1, 16, "AES"));
            if (mode == Cipher.ENCRYPT_MODE)
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // affine point arithmetic on sm2p256v1 (null = the point at infinity)
    private static BigInteger[] add(BigInteger[] p1, BigInteger[] p2) {
        if (p1 == null) return p2;
        if (p2 == null) return p1;
        BigInteger l;
        if (p1[0].equals(p2[0])) {
            if (!p1[1].equals(p2[1]) || p1[1].signum() == 0) return null;
            l = p1[0].pow(2).multiply(BigInteger.valueOf(3)).add(A).multiply(p1[1].shiftLeft(1).modInverse(P)).mod(P);
        } else {
            l = p2[1].subtract(p1[1]).multiply(p2[0].subtract(p1[0]).modInverse(P)).mod(P);
        }
        BigInteger x = l.pow(2).subtract(p1[0]).subtract(p2[0]).mod(P);
        return new BigInteger[]{x, l.multiply(p1[0].subtract(x)).subtract(p1[1]).mod(P)};
    }

    private static BigInteger[] mul(BigInteger k, BigInteger[] p) {
        BigInteger[] r = null;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            r = add(r, r);
            if (k.testBit(i)) r = add(r, p);
        }
        return r;
    }

    private static String hex32(BigInteger v) {
        String s = v.toString(16).toUpperCase(Locale.ROOT);
        return "0".repeat(64 - s.length()) + s;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
