package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in of the app's backend on loopback: the business API, the mall host, the app's H5 pages
 * (SMS captcha page), the version check and downloads, the statistics uploads, the SMS gateway
 * (codes are printed on the console and kept per phone) and Qiniu's upload host. All the hosts
 * the app names are pointed here by the system property eticket.backend.url (= url()), so every
 * call arrives with its original path. Answers are computed from the request and the state kept
 * in {@link Store}; the seed data (stations, lines, fares, articles, ads...) is
 * src/main/resources/backend-seed.json.
 */
public class BackendServer {

    /** Answers a request; returns an envelope map, a {@link Raw} body, or null for 404. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A body that is not JSON (files, H5 pages). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final int AUTH_NONE = 0, AUTH_REQUIRED = 1, AUTH_OPTIONAL = 2;

    private static final class Route {
        final String method;
        final String[] segs;
        final int auth;
        final Handler handler;

        Route(String method, String path, int auth, Handler handler) {
            this.method = method;
            this.segs = path.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segs.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].startsWith("{")) vars.put(segs[i].substring(1, segs[i].length() - 1), path[i]);
                else if (!segs[i].equals(path[i])) return null;
            }
            return vars;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final int port;
    private final List<Route> routes = new ArrayList<>();
    final Store store;
    private HttpServer server;
    private ExecutorService executor;
    private stub.qrsdk.QrSdkMerchant merchant;

    public BackendServer(int port) {
        this.port = port;
        this.store = new Store();
        new AccountApi(this).register();
        new TripApi(this).register();
        new MallApi(this).register();
        ContentApi content = new ContentApi(this);
        content.register();
        content.registerFallbacks();
        stub.bank.CcbGateway bank = new stub.bank.CcbGateway(new stub.bank.CcbGateway.Accounts() {
            public String arrears(String custId, String method) {
                Store.User u = store.userById(custId);
                return u == null || store.accountByMethod(u, method) == null ? null : GSON.toJson(store.arrears(u, method));
            }

            public boolean open(String custId, String method) {
                Store.User u = store.userById(custId);
                if (u != null) store.openAccount(u, method);
                return u != null;
            }
        });
        route("POST", "ccb/gateway", AUTH_NONE, r -> bank.answer(new String(r.body, StandardCharsets.UTF_8)));
    }

    void route(String method, String path, int auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    public synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** The base URL, e.g. "http://127.0.0.1:8080/". */
    public String url() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The SMS gateway stand-in's inbox: the code last sent to that phone, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.lastSms(Store.digits(phone));
        }
    }

    /**
     * The station gates' stand-in: records a ride of the user with that phone, entering at
     * inStationNo and leaving at outStationNo (null: exit not recorded, the journey waits for its
     * completion). Returns the new journey's id. Also served as POST stub/gate/ride.
     */
    public int ride(String phone, String inStationNo, String outStationNo) {
        synchronized (store) {
            return store.ride(Store.digits(phone), inStationNo, outStationNo);
        }
    }

    /**
     * The pay channel's stand-in: tells the backend that the user with that phone signed the
     * channel's contract for payMethod (5001 Alipay, 5002 WeChat, 5003 bank, 6000 wallet), which
     * opens the pay account; returns its id. Also served as POST stub/pay/contract.
     */
    public int openPayAccount(String phone, String payMethod) {
        synchronized (store) {
            Store.User u = store.usersByPhone.get(Store.digits(phone));
            if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
            return store.openAccount(u, payMethod).id;
        }
    }

    /** The app backend's merchant key for the ride-code platform (register its publicKey() there). */
    public synchronized stub.qrsdk.QrSdkMerchant qrSdkMerchant() {
        if (merchant == null) merchant = new stub.qrsdk.QrSdkMerchant();
        return merchant;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = new BackendServer(port);
        server.start();
        System.out.println("Backend stand-in listening on " + server.url());
        System.out.println("Start the app against it with -Deticket.backend.url=" + server.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange ex) throws IOException {
        Req r;
        Object out;
        try {
            r = new Req(ex);
            out = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            out = err(500, "server error: " + e);
            r = null;
        }
        byte[] bytes;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            bytes = raw.bytes;
            status = raw.status;
            type = raw.type;
            for (Map.Entry<String, String> h : raw.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        } else if (out == null) {
            status = 404;
            bytes = GSON.toJson(err(404, "no such endpoint: " + ex.getRequestURI().getPath())).getBytes(StandardCharsets.UTF_8);
        } else {
            bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, "HEAD".equals(ex.getRequestMethod()) ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!"HEAD".equals(ex.getRequestMethod())) os.write(bytes);
        }
    }

    private Object dispatch(Req r) throws Exception {
        String[] segs = r.path.split("/");
        String method = "HEAD".equals(r.method) ? "GET" : r.method;
        for (Route route : routes) {
            Map<String, String> vars = route.match(method, segs);
            if (vars == null) continue;
            r.vars = vars;
            synchronized (store) {
                String token = r.header("app-token");
                r.user = token.isEmpty() ? null : store.userByToken(token);
                boolean revoked = !token.isEmpty() && r.user == null;
                if (route.auth == AUTH_REQUIRED && r.user == null || route.auth == AUTH_OPTIONAL && revoked) {
                    boolean mall = r.path.startsWith("mall/api/metro") || r.path.startsWith("mall/api/user");
                    return mall ? mallErr(1004, "登录已失效，请重新登录") : err(1004, "登录已失效，请重新登录");
                }
                return route.handler.handle(r);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ envelopes

    /** The app's ResponseData: content, code (0 = OK), message. */
    static Map<String, Object> ok(Object content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", content);
        m.put("code", 0);
        m.put("message", "success");
        return m;
    }

    static Map<String, Object> err(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", null);
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    /** The mall's MallResponseData: data, code (0 = OK), msg. */
    static Map<String, Object> mallOk(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", data);
        m.put("code", 0);
        m.put("msg", "success");
        return m;
    }

    static Map<String, Object> mallErr(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", null);
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    /** A small ordered map: map("k1", v1, "k2", v2...). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The app's PageData: list, page, pageSize, totalRecords, more (page counts from 1). */
    static <T> Map<String, Object> page(List<T> all, int page, int pageSize) {
        if (page < 1) page = 1;
        if (pageSize < 1) pageSize = 10;
        int from = Math.min(all.size(), (page - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return map("list", new ArrayList<>(all.subList(from, to)), "page", page, "pageSize", pageSize,
                "totalRecords", all.size(), "more", to < all.size());
    }

    // ------------------------------------------------------------------ request

    /** One request: path without the leading slash, query and form fields, JSON body, headers. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final byte[] body;
        final String contentType;
        final HttpExchange ex;
        Map<String, String> vars = new HashMap<>();
        Store.User user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getPath();
            while (p.contains("//")) p = p.replace("//", "/");
            if (p.startsWith("/")) p = p.substring(1);
            if (p.endsWith("/") && p.length() > 0) p = p.substring(0, p.length() - 1);
            this.path = p;
            this.query = parseForm(ex.getRequestURI().getRawQuery());
            this.body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            this.contentType = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
            this.form = contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** A query or form field, or "" when absent. */
        String p(String name) {
            String v = form.get(name);
            if (v == null) v = query.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String name, double def) {
            try {
                return Double.parseDouble(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String var(String name) {
            return vars.get(name);
        }

        JsonElement json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? null : JsonParser.parseString(s);
        }

        /** The base this request reached, e.g. "http://127.0.0.1:8080/", for links in answers. */
        String base() {
            String host = header("Host");
            if (host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            return "http://" + host + "/";
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }

        static Map<String, String> parseForm(String s) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(decode(k), decode(v));
            }
            return m;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }
    }
}
