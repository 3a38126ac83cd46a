/*
 * start binds an HttpServer to a free loopback port and sends every path to handle, so url needs
 * start first. registerApp must come before sign-in, which finds the app by md5(sha1 + package); a
 * sign-in stores a Session whose public key then checks each signed call, and auth_apply stores a
 * Cert that verify checks and marks used. One counter numbers apps, certificates and vouchers, and
 * every time check reads now(), so a clock skew shifts them all. In handle, a RuntimeException
 * becomes errcode 1001 and an unknown path a bare 404. Nothing removes sessions or certificates;
 * verify removes a voucher it accepts.
 */
package stub.qrsdk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in of the city ride-code platform (the SDK's server, SdkEnvironment.baseUrl, and its log
 * upload host) on loopback. It keeps registered apps, users, sessions, issued certificates and
 * vouchers, and answers:
 * <ul>
 * <li>qrcode/sdk_auth: session sign-in. The app is known by md5(app signature SHA1 + package); the
 * SDK's nonce is opened from authStr's random with the platform key; the ticket must decrypt to the
 * app key; the merchant's signature over authStr must verify. Issues the session's access key pair,
 * sealed with the nonce.</li>
 * <li>appsdk/qrcode/region/list, rule, auth_apply, get, appsdk/log/upload, appsdk/module/check,
 * appsdk/monitor/report: signed with the session's access key ("sign" header).</li>
 * <li>auth_apply issues a certificate: a user key pair in user_secret, sealed with the request id.</li>
 * <li>applog/v1/upload: log files, signed md5(appKey + path + token).</li>
 * <li>qrcode/verify: checks a ride code scanned at a gate ({@link #verify}).</li>
 * </ul>
 * Errcodes: 0000 ok, 0002 bad signature (the SDK then clears its state), 0003 session expired,
 * 1001 unknown app or bad request, 1002 sign-in refused; verify: 4001..4007.
 */
public class QrSdkServer {
    /** Seconds of the SDK's timestamps start at 2017-01-01 00:00 +08:00. */
    private static final long SDK_EPOCH = 1483200000L;
    private static final long CLOCK_TOLERANCE_MS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Gson gson = new Gson();
    private final KeyPair platform = QrSdkCrypto.rsaKeyPair(2048);
    private final Map<String, App> appsByIdentity = new ConcurrentHashMap<>();
    private final Map<String, App> appsById = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Cert> certs = new ConcurrentHashMap<>();
    private final Map<String, String> vouchers = new ConcurrentHashMap<>();
    private final Map<String, String> forceRefreshTimes = new ConcurrentHashMap<>();
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private final List<String> monitorEvents = new CopyOnWriteArrayList<>();
    private final AtomicInteger serial = new AtomicInteger();
    private final List<City> cities = Arrays.asList(
            new City("4401", "广州", "4401_metro", "01", "0"),
            new City("3301", "杭州", "3301_metro", "01", "1"),
            new City("3201", "南京", "3201_metro", "02", "0"));
    private volatile long clockSkewMs;
    private volatile long certLifetimeSeconds = 24 * 3600;
    private volatile long ruleLifetimeSeconds = 24 * 3600;
    private volatile int maxGenCount = 5;
    private volatile int sessionSeconds = 7200;
    private HttpServer server;

    /** A registered app: the platform's app id and app key. */
    public static class App {
        public final String appId;
        public final String appKey;
        final String merchantKey;

        App(String appId, String appKey, String merchantKey) {
            this.appId = appId;
            this.appKey = appKey;
            this.merchantKey = merchantKey;
        }
    }

    private static class Session {
        final String userId;
        final String accessPublic;
        final long expiresAt;

        Session(String userId, String accessPublic, long expiresAt) {
            this.userId = userId;
            this.accessPublic = accessPublic;
            this.expiresAt = expiresAt;
        }
    }

    private static class Cert {
        final String userId;
        final String cityId;
        final String scope;
        final String userPublic;
        final int maxGen;
        final long expireAt;
        final Set<String> used = ConcurrentHashMap.newKeySet();

        Cert(String userId, String cityId, String scope, String userPublic, int maxGen, long expireAt) {
            this.userId = userId;
            this.cityId = cityId;
            this.scope = scope;
            this.userPublic = userPublic;
            this.maxGen = maxGen;
            this.expireAt = expireAt;
        }
    }

    private static class City {
        final String id;
        final String name;
        final String scope;
        final String ruleType;
        final String needRegister;

        City(String id, String name, String scope, String ruleType, String needRegister) {
            this.id = id;
            this.name = name;
            this.scope = scope;
            this.ruleType = ruleType;
            this.needRegister = needRegister;
        }
    }

    public synchronized QrSdkServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The base URL, ending with "/": the SDK's base URL and its upload host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The platform public key (X.509, Base64): the SDK's fourth init argument. */
    public String platformPublicKey() {
        return QrSdkCrypto.publicKey(platform);
    }

    /** Registers an app by package and signing-certificate SHA1 (hex), with its merchant's public key. */
    public App registerApp(String packageName, String sha1, String merchantPublicKey) {
        App app = new App("A" + (10000 + serial.incrementAndGet()), token(24), merchantPublicKey);
        appsByIdentity.put(QrSdkCrypto.md5(sha1 + packageName), app);
        appsById.put(app.appId, app);
        return app;
    }

    /** Moves the platform's clock by this much against the machine's. */
    public void setClockSkewSeconds(long seconds) {
        clockSkewMs = seconds * 1000;
    }

    /** Lifetime of the certificates issued from now on (may be negative: issued already expired). */
    public void setCertLifetimeSeconds(long seconds) {
        certLifetimeSeconds = seconds;
    }

    /** How long the rules of certificates issued from now on stay current (may be negative). */
    public void setRuleLifetimeSeconds(long seconds) {
        ruleLifetimeSeconds = seconds;
    }

    public void setMaxGenCount(int count) {
        maxGenCount = count;
    }

    /** Asks every holder of the city's certificates to authorise again at their next rule sync. */
    public void forceRuleRefresh(String cityId) {
        forceRefreshTimes.put(cityId, String.valueOf(now()));
    }

    public String forceRefreshTime(String cityId) {
        return forceRefreshTimes.get(cityId);
    }

    public int certificatesIssued(String userId) {
        int n = 0;
        for (Cert cert : certs.values()) if (cert.userId.equals(userId)) n++;
        return n;
    }

    public boolean hasSession(String userId) {
        for (Session s : sessions.values()) if (s.userId.equals(userId) && s.expiresAt > now()) return true;
        return false;
    }

    /** The names of the log files uploaded so far. */
    public List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    private long now() {
        return System.currentTimeMillis() + clockSkewMs;
    }

    private static String token(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    private static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Checks a ride code scanned at a gate: an offline code (cert_no|city|scope|voucher|start|end|sign)
     * must be signed with the key issued with its certificate, fall in its time window on the
     * platform's clock, be within the certificate's issue count and not be used before; an online code
     * (ONLINE|voucher|issued|sign) must be one the platform issued and not used before.
     * Answers 0000, or 4001 malformed, 4002 unknown certificate or voucher, 4003 bad signature,
     * 4004 past the issue count, 4005 used before, 4006 outside its time window, 4007 certificate expired.
     */
    public String verify(String code) {
        String[] f = code == null ? new String[0] : code.split("\\|");
        if (f.length == 4 && "ONLINE".equals(f[0])) {
            String data = f[0] + "|" + f[1] + "|" + f[2];
            if (!vouchers.containsKey(f[1])) return "4002";
            if (!QrSdkCrypto.verify(data, f[3], platformPublicKey(), "RSA2")) return "4003";
            return vouchers.remove(f[1]) == null ? "4005" : "0000";
        }
        if (f.length != 7) return "4001";
        Cert cert = certs.get(f[0]);
        if (cert == null || !cert.cityId.equals(f[1]) || !cert.scope.equals(f[2])) return "4002";
        String data = String.join("|", Arrays.copyOf(f, 6));
        if (!QrSdkCrypto.verify(data, f[6], cert.userPublic, "RSA2")) return "4003";
        if (now() > cert.expireAt) return "4007";
        long seconds = now() / 1000 - SDK_EPOCH;
        try {
            if (seconds < Long.parseLong(f[4]) || seconds > Long.parseLong(f[5])) return "4006";
            if (f[3].startsWith(f[0]) && Integer.parseInt(f[3].substring(f[0].length())) > cert.maxGen) return "4004";
        } catch (NumberFormatException e) {
            return "4001";
        }
        return cert.used.add(f[3]) ? "0000" : "4005";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        byte[] body = readAll(exchange.getRequestBody());
        JsonObject answer;
        try {
            switch (path) {
                case "qrcode/sdk_auth":
                    answer = sdkAuth(query(exchange.getRequestURI().getRawQuery()), form(exchange.getRequestHeaders().getFirst("sign")),
                            new String(body, StandardCharsets.UTF_8));
                    break;
                case "applog/v1/upload":
                    answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    break;
                case "qrcode/verify":
                    answer = result(verify(form(new String(body, StandardCharsets.UTF_8)).get("code")), null);
                    break;
                default:
                    answer = signedCall(path, exchange.getRequestHeaders().getFirst("sign"), new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            answer = result("1001", null);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Map<String, String> query(String raw) {
        return form(raw);
    }

    private static JsonObject result(String errcode, JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", errcode);
        o.addProperty("success", "0000".equals(errcode));
        o.addProperty("errmsg", "0000".equals(errcode) ? "ok" : "refused " + errcode);
        if (result != null) o.add("result", result);
        return o;
    }

    private JsonObject sdkAuth(Map<String, String> query, Map<String, String> header, String authStr) {
        App app = appsByIdentity.get(String.valueOf(query.get("app")));
        if (app == null) return result("1001", null);
        JsonObject auth;
        try {
            auth = JsonParser.parseString(authStr).getAsJsonObject();
        } catch (RuntimeException e) {
            return result("1001", null);
        }
        String nonce = QrSdkCrypto.rsaDecrypt(auth.has("random") ? auth.get("random").getAsString() : null, platform.getPrivate());
        if (nonce == null || !app.appKey.equals(QrSdkCrypto.aesDecrypt(query.get("ticket"), nonce))) return result("1002", null);
        if (!QrSdkCrypto.verify(authStr, header.get("sign"), app.merchantKey, header.get("sign_type"))) return result("1002", null);
        String userId = auth.has("user_id") ? auth.get("user_id").getAsString() : "";
        long signedAt = parseTime(auth.has("timestamp") ? auth.get("timestamp").getAsString() : "");
        if (userId.isEmpty() || Math.abs(now() - signedAt) > CLOCK_TOLERANCE_MS) return result("1002", null);
        KeyPair access = QrSdkCrypto.rsaKeyPair(1024);
        String accessAppId = "S" + token(15);
        sessions.put(accessAppId, new Session(userId, QrSdkCrypto.publicKey(access), now() + sessionSeconds * 1000L));
        JsonObject r = new JsonObject();
        r.addProperty("access_public_secret", QrSdkCrypto.aesEncrypt(QrSdkCrypto.publicKey(access), nonce));
        r.addProperty("access_private_secret", QrSdkCrypto.aesEncrypt(QrSdkCrypto.privateKey(access), nonce));
        r.addProperty("access_app_id", accessAppId);
        r.addProperty("access_expires_in", sessionSeconds);
        return result("0000", r);
    }

    /** Calls signed with a session key; null for an unknown path. */
    private JsonObject signedCall(String path, String signHeader, String body) {
        Map<String, String> sign = form(signHeader);
        Map<String, String> params = form(body);
        Session session = sessions.get(String.valueOf(sign.get("app_id")));
        switch (path) {
            case "appsdk/qrcode/region/list":
            case "appsdk/qrcode/rule":
            case "appsdk/qrcode/auth_apply":
            case "appsdk/qrcode/get":
            case "appsdk/log/upload":
            case "appsdk/module/check":
            case "appsdk/monitor/report":
                break;
            default:
                return null;
        }
        if (session == null || !QrSdkCrypto.verify(body, sign.get("sign"), session.accessPublic, sign.get("sign_type"))) {
            return path.startsWith("appsdk/qrcode/") || path.equals("appsdk/log/upload") ? result("0002", null) : code("401");
        }
        if (session.expiresAt < now()) return result("0003", null);
        String userId = params.get("user_id");
        if (userId != null && !userId.equals(session.userId)) return result("0002", null);
        switch (path) {
            case "appsdk/qrcode/region/list":
                return regionList();
            case "appsdk/qrcode/rule":
                return rule(params.get("card_id"));
            case "appsdk/qrcode/auth_apply":
                return authApply(session.userId, params.get("card_id"), QrSdkCrypto.rsaDecrypt(sign.get("random"), platform.getPrivate()),
                        params.get("terminal_info"));
            case "appsdk/qrcode/get":
                return onlineCode(params.get("card_id"), params.get("service_scope"));
            case "appsdk/log/upload":
                uploads.add(params.get("file_name"));
                return result("0000", null);
            case "appsdk/module/check":
                JsonObject modules = code("200");
                modules.add("data", new JsonArray());
                return modules;
            default:
                monitorEvents.add(params.get("action"));
                return code("200");
        }
    }

    private static JsonObject code(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private City city(String cityId) {
        for (City c : cities) if (c.id.equals(cityId)) return c;
        return null;
    }

    private JsonObject regionList() {
        JsonArray list = new JsonArray();
        for (City c : cities) {
            JsonObject city = new JsonObject();
            city.addProperty("country_code", "86");
            city.addProperty("city_id", c.id);
            city.addProperty("city_name", c.name);
            city.addProperty("service_scope", c.scope);
            JsonObject card = new JsonObject();
            card.addProperty("service_scope", c.scope);
            card.addProperty("card_id", c.id);
            card.addProperty("card_name", c.name + "乘车码");
            card.addProperty("need_register", c.needRegister);
            JsonArray cards = new JsonArray();
            cards.add(card);
            city.add("service_list", cards);
            list.add(city);
        }
        JsonObject r = new JsonObject();
        r.add("city_list", list);
        return result("0000", r);
    }

    private JsonObject ruleOf(City c) {
        JsonObject rule = new JsonObject();
        rule.addProperty("rule_type", c.ruleType);
        rule.addProperty("expires_in", 60);
        rule.addProperty("terminal_time", time(now()));
        rule.addProperty("max_gen_count", maxGenCount);
        rule.addProperty("service_scope", c.scope);
        rule.addProperty("forward_time_offset", 30);
        rule.addProperty("backward_time_offset", 30);
        rule.addProperty("voucher_scan_interval", 10);
        rule.addProperty("payment_limit", 0);
        rule.addProperty("city_id", c.id);
        return rule;
    }

    private JsonObject rule(String cityId) {
        City c = city(cityId);
        if (c == null) return result("1001", null);
        JsonObject r = new JsonObject();
        r.addProperty("refresh_period", 3600);
        r.addProperty("rule_refresh_time", time(now() + 24 * 3600 * 1000L));
        r.addProperty("force_refresh_time", forceRefreshTimes.getOrDefault(cityId, ""));
        JsonArray rules = new JsonArray();
        rules.add(ruleOf(c));
        r.add("rule_list", rules);
        return result("0000", r);
    }

    private JsonObject authApply(String userId, String cityId, String requestId, String terminalInfo) {
        City c = city(cityId);
        if (c == null || requestId == null || QrSdkCrypto.aesDecrypt(terminalInfo, requestId) == null) return result("1001", null);
        KeyPair user = QrSdkCrypto.rsaKeyPair(1024);
        String certNo = String.format("C%08d", serial.incrementAndGet());
        long expireAt = now() + certLifetimeSeconds * 1000;
        certs.put(certNo, new Cert(userId, c.id, c.scope, QrSdkCrypto.publicKey(user), maxGenCount, expireAt));
        JsonObject secret = new JsonObject();
        secret.addProperty("biz_user_id", userId);
        secret.addProperty("public_secret", QrSdkCrypto.publicKey(user));
        secret.addProperty("private_secret", QrSdkCrypto.privateKey(user));
        JsonObject cert = ruleOf(c);
        cert.addProperty("cert_no", certNo);
        cert.addProperty("criterion_type", "01");
        cert.addProperty("criterion_version", "1");
        cert.addProperty("sign_algorithms", "RSA2");
        cert.addProperty("auth_expire_time", time(expireAt));
        cert.addProperty("user_secret", QrSdkCrypto.aesEncrypt(secret.toString(), requestId));
        cert.addProperty("cert_info", QrSdkCrypto.sign(certNo + "|" + userId + "|" + QrSdkCrypto.publicKey(user) + "|" + time(expireAt),
                platform.getPrivate(), "RSA2"));
        cert.addProperty("qrcode_format", "01");
        JsonArray certList = new JsonArray();
        certList.add(cert);
        JsonObject r = new JsonObject();
        r.addProperty("refresh_period", 3600);
        r.addProperty("auth_refresh_time", time(expireAt));
        r.addProperty("rule_refresh_time", time(now() + ruleLifetimeSeconds * 1000));
        r.add("cert_list", certList);
        return result("0000", r);
    }

    private JsonObject onlineCode(String cityId, String scope) {
        City c = city(cityId);
        if (c == null || !c.scope.equals(scope)) return result("1001", null);
        String voucherNo = String.format("V%08d", serial.incrementAndGet());
        String data = "ONLINE|" + voucherNo + "|" + (now() / 1000 - SDK_EPOCH);
        vouchers.put(voucherNo, cityId);
        JsonObject v = new JsonObject();
        v.addProperty("voucher_no", voucherNo);
        v.addProperty("qrcode_data", data + "|" + QrSdkCrypto.sign(data, platform.getPrivate(), "RSA2"));
        v.addProperty("create_time", time(now()));
        v.addProperty("expires_in", 60);
        v.addProperty("qrcode_format", "01");
        return result("0000", v);
    }

    /** A multipart upload of one log file: app_id, path, token, sign = md5(appKey + path + token), file. */
    private JsonObject upload(String contentType, byte[] body) {
        String boundary = contentType == null || !contentType.contains("boundary=") ? null : contentType.substring(contentType.indexOf("boundary=") + 9);
        if (boundary == null) return result("1001", null);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        App app = appsById.get(String.valueOf(fields.get("app_id")));
        if (app == null || file == null) return result("1001", null);
        String tokenOfFile = QrSdkCrypto.md5(file);
        if (!tokenOfFile.equals(fields.get("token"))
                || !QrSdkCrypto.md5(app.appKey + fields.get("path") + fields.get("token")).equals(fields.get("sign"))) {
            return result("0002", null);
        }
        uploads.add(fields.get("filename"));
        return result("0000", null);
    }

    /** Runs the platform alone: {@code QrSdkServer <package> <sha1>} prints its URL and the app's identity. */
    public static void main(String[] args) throws IOException {
        QrSdkServer server = new QrSdkServer().start();
        QrSdkMerchant merchant = new QrSdkMerchant();
        System.out.println("qrsdk.base_url=" + server.url());
        System.out.println("qrsdk.platform_key=" + server.platformPublicKey());
        if (args.length == 2) {
            App app = server.registerApp(args[0], args[1], merchant.publicKey());
            System.out.println("qrsdk.app_id=" + app.appId);
            System.out.println("qrsdk.app_key=" + app.appKey);
        }
    }
}
