package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.BackendServer.Handler;
import stub.backend.BackendServer.Raw;
import stub.backend.BackendServer.Req;
import stub.backend.Store.Seed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static stub.backend.BackendServer.AUTH_NONE;
import static stub.backend.BackendServer.AUTH_OPTIONAL;
import static stub.backend.BackendServer.GSON;
import static stub.backend.BackendServer.err;
import static stub.backend.BackendServer.map;
import static stub.backend.BackendServer.ok;
import static stub.backend.BackendServer.page;

/**
 * Content: stations, fares, weather, notices, articles, ads, activity points, messages, offers,
 * type-index; view-time and event statistics; the version check and downloads (APK, images,
 * uploaded files); the app's H5 pages (SMS captcha, generic pages).
 */
final class ContentApi {
    private final BackendServer s;
    private final Store st;

    ContentApi(BackendServer s) {
        this.s = s;
        this.st = s.store;
    }

    void register() {
        s.route("GET", "api/v2/stations", AUTH_OPTIONAL, this::stations);
        s.route("GET", "api/stations/{stationId}/profile", AUTH_OPTIONAL, this::profile);
        s.route("GET", "api/ticketMatrix/find", AUTH_OPTIONAL, this::ticket);
        s.route("GET", "op/api/weather", AUTH_OPTIONAL, this::weather);
        s.route("GET", "op/api/v2/notifications", AUTH_OPTIONAL, this::notices);
        s.route("GET", "op/api/v2/article/tabs", AUTH_OPTIONAL, r -> ok(page(filter(st.seed.categories, "type", r.p("type")), 1, 100)));
        s.route("GET", "op/api/v2/article", AUTH_OPTIONAL, this::articles);
        s.route("GET", "op/api/infos/{id}", AUTH_OPTIONAL, this::info);
        s.route("GET", "op/api/v3/ad", AUTH_OPTIONAL, this::ads);
        s.route("GET", "op/api/activity-points", AUTH_OPTIONAL, this::activityPoints);
        s.route("GET", "itp-discounts/public-message-list", AUTH_OPTIONAL, this::messages);
        s.route("GET", "op/api/type-index", AUTH_OPTIONAL, r -> ok(map("type", st.seed.typeIndex)));
        s.route("GET", "op/api/v2/celebrations", AUTH_OPTIONAL, this::offers);
        s.route("POST", "op/api/v2/ad/visit-statistics", AUTH_OPTIONAL, r -> visit(r, st.seed.ads));
        s.route("POST", "op/api/v2/article/visit-statistics", AUTH_OPTIONAL, r -> visit(r, st.seed.articles));
        s.route("POST", "statistics/event", AUTH_NONE, this::event);
        s.route("GET", "api/app/version", AUTH_NONE, this::version);
        s.route("GET", "files/app/{name}", AUTH_NONE, this::apk);
        s.route("GET", "files/img/{name}", AUTH_NONE, this::image);
        s.route("GET", "op/h5/verification/index.html", AUTH_NONE, r -> html("人机验证", CAPTCHA));
        s.route("GET", "op/h5/verification/issue", AUTH_NONE, r -> {
            String token = Store.hex(Store.randomBytes(12)), session = Store.hex(Store.randomBytes(12));
            return map("token", token, "sessionId", session, "sig", st.hmac(token + "|" + session));
        });
        s.route("GET", "op/page/{kind}", AUTH_NONE, this::detailPage);
    }

    /**
     * Registered last: the other H5 pages the app opens (op/..., the shop's root, the mall's
     * mall-client/...) as a plain page naming its path and #route, and uploaded objects (Qiniu keys)
     * at the root, e.g. "/13800138000171234.jpg".
     */
    void registerFallbacks() {
        Handler page = r -> r.path.startsWith("op/api") ? null : html("页面", "<h3 id='t'></h3><script>"
                + "document.getElementById('t').textContent=decodeURIComponent(location.pathname+location.hash);</script>");
        s.route("GET", "", AUTH_NONE, page);
        s.route("GET", "op/{a}", AUTH_NONE, page);
        s.route("GET", "op/{a}/{b}", AUTH_NONE, page);
        s.route("GET", "op/{a}/{b}/{c}", AUTH_NONE, page);
        s.route("GET", "mall-client", AUTH_NONE, page);
        s.route("GET", "mall-client/{a}", AUTH_NONE, page);
        s.route("GET", "mall-client/{a}/{b}", AUTH_NONE, page);
        s.route("GET", "{key}", AUTH_NONE, r -> {
            byte[] b = st.uploads.get(r.var("key"));
            return b == null ? null : new Raw(200, b.length > 3 && b[1] == 'P' ? "image/png" : "image/jpeg", b);
        });
    }

    private static List<JsonObject> filter(List<JsonObject> all, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) if (o.get(field).getAsString().equals(value)) out.add(o);
        return out;
    }

    private static JsonObject byId(List<JsonObject> all, String id) {
        for (JsonObject o : all) if (o.get("id").getAsString().equals(id)) return o;
        return null;
    }

    // ------------------------------------------------------------------ stations and fares

    private Map<String, Object> station(Seed.Line l, Seed.Station s, boolean profiles) {
        List<Map<String, Object>> exits = new ArrayList<>();
        for (int i = 0; i < s.exits.size(); i++) {
            JsonObject e = s.exits.get(i);
            exits.add(map("createdAt", "2024-01-01 00:00:00", "street", e.get("street").getAsString(),
                    "transit", e.get("transit").getAsString(), "name", e.get("name").getAsString(), "id", s.id * 10 + i,
                    "building", e.get("building").getAsString(), "stationId", s.id, "updatedAt", "2024-01-01 00:00:00",
                    "toilet", s.toilet, "elevator", s.elevator));
        }
        return map("id", s.id, "stationNo", s.stationNo, "stationName", s.stationName, "lineNo", l.lineNo,
                "lineName", l.name, "eStationName", s.eStationName, "toilet", s.toilet, "elevator", s.elevator,
                "createdAt", "2024-01-01 00:00:00", "updatedAt", "2024-01-01 00:00:00",
                "StationProfiles", profiles ? exits : null);
    }

    /** Lines with their stations, the line with the station nearest to lat/lng first. */
    private Object stations(Req r) {
        double lat = r.d("lat", 0), lng = r.d("lng", 0);
        List<Seed.Line> lines = new ArrayList<>(st.seed.lines);
        if (lat != 0 || lng != 0) lines.sort(Comparator.comparingDouble(l -> nearest(l, lat, lng)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Seed.Line l : lines) {
            List<Map<String, Object>> stations = new ArrayList<>();
            for (Seed.Station s : l.stations) stations.add(station(l, s, false));
            out.add(map("name", l.name, "lineNo", l.lineNo, "stations", stations));
        }
        return ok(page(out, 1, Math.max(1, out.size())));
    }

    private static double nearest(Seed.Line l, double lat, double lng) {
        double best = Double.MAX_VALUE;
        for (Seed.Station s : l.stations) best = Math.min(best, Store.metres(lat, lng, s.lat, s.lng));
        return best;
    }

    private Object profile(Req r) {
        for (Seed.Line l : st.seed.lines)
            for (Seed.Station s : l.stations)
                if (String.valueOf(s.id).equals(r.var("stationId"))) return ok(map("station", station(l, s, true)));
        return err(20100, "车站不存在");
    }

    private Object ticket(Req r) {
        Seed.Station in = st.stationByName(r.p("inStationName")), out = st.stationByName(r.p("outStationName"));
        if (in == null || out == null) return err(20101, "未找到车站：" + (in == null ? r.p("inStationName") : r.p("outStationName")));
        if (in.stationName.equals(out.stationName)) return err(20102, "进出站不能为同一车站");
        int metres = st.networkMetres(in, out);
        return ok(map("info", map("id", Math.min(in.id, out.id) * 1000 + Math.max(in.id, out.id),
                "inStationName", in.stationName, "outStationName", out.stationName, "price", st.fare(metres),
                "mileage", metres, "createdAt", "2024-01-01 00:00:00", "updatedAt", "2024-01-01 00:00:00")));
    }

    /** Today's weather from the seed's rotation; the temperature follows the hour of the day. */
    private Object weather(Req r) {
        Calendar c = Calendar.getInstance();
        JsonObject w = st.seed.weather.get(c.get(Calendar.DAY_OF_YEAR) % st.seed.weather.size());
        int low = w.get("tmpLow").getAsInt(), high = w.get("tmpHigh").getAsInt();
        double phase = Math.cos((c.get(Calendar.HOUR_OF_DAY) - 14) / 24.0 * 2 * Math.PI);
        String code = w.get("conde_code").getAsString();
        return ok(map("conde_code", code, "conde_code_url", r.base() + "files/img/weather-" + code + ".png",
                "cond_txt", w.get("cond_txt").getAsString(), "aqi", w.get("aqi").getAsString(),
                "tmp", String.valueOf(Math.round(low + (high - low) * (phase + 1) / 2))));
    }

    // ------------------------------------------------------------------ notices, articles, ads

    /** detailType 0: a text notice at url; any other: a linked one, content being its page's address (NoticeListActivity). */
    private Object notices(Req r) {
        List<JsonObject> all = new ArrayList<>(st.seed.notices);
        all.sort(Comparator.comparing((JsonObject o) -> -o.get("top").getAsInt())
                .thenComparing(o -> o.get("createdAt").getAsString(), Comparator.reverseOrder()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject n : all) {
            String url = r.base() + "op/page/notice?id=" + n.get("id").getAsString();
            int type = n.get("detailType").getAsInt();
            out.add(map("id", n.get("id").getAsInt(), "title", n.get("title").getAsString(),
                    "content", type == 0 ? n.get("content").getAsString() : url,
                    "viewCount", views("notice", n), "top", n.get("top").getAsInt(), "resouce", n.get("resouce").getAsString(),
                    "url", url, "detailType", type, "createdAt", n.get("createdAt").getAsString()));
        }
        return ok(page(out, r.i("page", 1), r.i("pageSize", 10)));
    }

    private int views(String kind, JsonObject o) {
        return st.views.getOrDefault(kind + o.get("id").getAsString(), 0);
    }

    private Map<String, Object> article(Req r, JsonObject a) {
        List<String> cover = new ArrayList<>();
        cover.add(r.base() + "files/img/article-" + a.get("id").getAsString() + ".png");
        return map("id", a.get("id").getAsInt(), "title", a.get("title").getAsString(), "subTitle", a.get("subTitle").getAsString(),
                "cover", cover, "type", a.get("type").getAsString(), "category", a.get("category").getAsString(),
                "createdAt", a.get("createdAt").getAsString(), "abstract", a.get("abstract").getAsString(),
                "isBanner", a.get("isBanner").getAsBoolean(), "detailType", 0,
                "url", r.base() + "op/page/article?id=" + a.get("id").getAsString(), "isVideo", a.get("isVideo").getAsString());
    }

    private Object articles(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject a : filter(st.seed.articles, "type", r.p("type")))
            if (r.p("category").isEmpty() || a.get("category").getAsString().equals(r.p("category"))) out.add(article(r, a));
        out.sort(Comparator.comparing(m -> (String) m.get("createdAt"), Comparator.reverseOrder()));
        return ok(page(out, r.i("page", 1), r.i("pageSize", 10)));
    }

    private Object info(Req r) {
        JsonObject a = byId(st.seed.articles, r.var("id"));
        if (a == null) return err(20103, "资讯不存在");
        return ok(map("info", map("id", a.get("id").getAsInt(), "title", a.get("title").getAsString(),
                "cover", r.base() + "files/img/article-" + a.get("id").getAsString() + ".png", "content", a.get("content").getAsString())));
    }

    /** Ads at showPosition; inoutStationType 1 (entry) / 2 (exit) also keeps the ads for both (0). */
    private Object ads(Req r) {
        int pos = r.i("showPosition", 0), io = r.i("inoutStationType", 0);
        String size = r.p("resolution").matches("\\d+x\\d+") ? r.p("resolution") : "1080x1920";
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject a : st.seed.ads) {
            int aio = a.get("inoutStationType").getAsInt();
            if (a.get("showPosition").getAsInt() != pos || io != 0 && aio != 0 && aio != io) continue;
            String id = a.get("id").getAsString();
            out.add(map("adsId", 0, "id", a.get("id").getAsInt(), "cover", r.base() + "files/img/ad-" + id + ".png?size=" + size,
                    "createdAt", a.get("createdAt").getAsString(), "viewCount", views("ad", a), "name", a.get("name").getAsString(),
                    "type", a.get("type").getAsString(), "sequence", a.get("sequence").getAsString(), "duration", a.get("duration").getAsInt(),
                    "displayCounts", a.get("displayCounts").getAsInt(), "showPosition", pos, "localPath", "",
                    "detailType", a.get("detailType").getAsInt(), "url", r.base() + "op/page/ad?id=" + id, "desc", a.get("desc").getAsString()));
        }
        out.sort(Comparator.comparing(m -> Integer.parseInt((String) m.get("sequence"))));
        return ok(page(out, 1, Math.max(1, out.size())));
    }

    private Object activityPoints(Req r) {
        String now = Store.time(System.currentTimeMillis());
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject a : st.seed.activityPoints) {
            if (a.get("isShow").getAsInt() != 1 || now.compareTo(a.get("startTime").getAsString()) < 0
                    || now.compareTo(a.get("endTime").getAsString()) > 0) continue;
            String id = a.get("id").getAsString();
            out.add(map("id", a.get("id").getAsInt(), "activityUrl", r.base() + "op/page/activity?id=" + id,
                    "name", a.get("name").getAsString(), "img", r.base() + "files/img/activity-" + id + ".png",
                    "maxTimes", a.get("maxTimes").getAsInt(), "type", a.get("type").getAsInt(), "rule", a.get("rule").getAsInt(),
                    "startTime", a.get("startTime").getAsString(), "endTime", a.get("endTime").getAsString(),
                    "isShow", 1, "abstract", a.get("abstract").getAsString(), "desc", a.get("desc").getAsString()));
        }
        return ok(map("list", out));
    }

    /** MessageList: total is the number of pages; a message without a link links to its page here. */
    private Object messages(Req r) {
        int pageNo = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("pageSize", 10));
        List<JsonObject> all = new ArrayList<>(st.seed.messages);
        all.sort(Comparator.comparing(o -> o.get("publicAt").getAsString(), Comparator.reverseOrder()));
        int from = Math.min(all.size(), (pageNo - 1) * size), to = Math.min(all.size(), from + size);
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject m : all.subList(from, to)) {
            JsonObject row = m.deepCopy(), content = row.getAsJsonObject("content");
            if (content.get("link").getAsString().isEmpty())
                content.addProperty("link", r.base() + "op/page/message?id=" + m.get("id").getAsString());
            rows.add(row);
        }
        return ok(map("total", (all.size() + size - 1) / size, "page", pageNo, "pageSize", size, "rows", rows));
    }

    private Object offers(Req r) {
        String now = Store.time(System.currentTimeMillis());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : filter(st.seed.offers, "type", r.p("type")))
            if (now.compareTo(o.get("beginAt").getAsString()) >= 0 && now.compareTo(o.get("endAt").getAsString()) <= 0) out.add(o);
        return ok(page(out, r.i("page", 1), r.i("pageSize", 10)));
    }

    // ------------------------------------------------------------------ statistics

    private Object visit(Req r, List<JsonObject> items) {
        JsonObject item = byId(items, r.p("id"));
        if (item == null) return err(20104, "内容不存在");
        if (r.p("deviceId").isEmpty() || r.i("viewTime", -1) < 0) return err(20105, "参数不完整");
        String kind = items == st.seed.ads ? "ad" : "article";
        st.views.merge(kind + r.p("id"), 1, Integer::sum);
        st.statistics.add(map("kind", kind, "id", r.p("id"), "deviceId", r.p("deviceId"), "viewTime", r.i("viewTime", 0)));
        return ok(map("id", item.get("id").getAsInt(), "viewCount", st.views.get(kind + r.p("id"))));
    }

    /** An event: the JSON body, signed by the lower-case MD5 of its exact text (header "signature"). */
    private Object event(Req r) {
        String body = new String(r.body, StandardCharsets.UTF_8);
        String sig = r.header("signature").isEmpty() ? r.p("signature") : r.header("signature");
        if (!Store.md5(body).equalsIgnoreCase(sig)) return err(20106, "签名错误");
        try {
            st.statistics.add(map("kind", "event", "event", GSON.fromJson(body, Object.class)));
        } catch (RuntimeException e) {
            return err(20107, "事件格式错误");
        }
        return ok(map("received", st.statistics.size()));
    }

    // ------------------------------------------------------------------ version and files

    private Object version(Req r) {
        JsonObject v = st.seed.version.deepCopy();
        if (!v.get("isPublish").getAsBoolean()) return ok(map("appVersion", null, "grayVersion", null, "isGray", false));
        v.addProperty("packageUrl", r.base() + "files/app/velsatia_" + v.get("name").getAsString() + ".apk");
        return ok(map("appVersion", v, "grayVersion", null, "isGray", false));
    }

    /** The published package (a stand-in archive naming the version). */
    private Object apk(Req r) throws Exception {
        String name = "velsatia_" + st.seed.version.get("name").getAsString() + ".apk";
        if (!name.equals(r.var("name"))) return null;
        // The archive built here holds only assets/version.txt, with the seed's version JSON in
        // it. A real Android package also carries an AndroidManifest.xml and compiled code, so
        // Android will not install this download, though the route and file name match the
        // packageUrl that version() hands out.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(GSON.toJson(st.seed.version).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        Raw raw = new Raw(200, "application/vnd.android.package-archive", out.toByteArray());
        raw.headers.put("Content-Disposition", "attachment; filename=" + name);
        return raw;
    }

    /** A solid placeholder PNG, its colour from the name, its size from ?size=WxH (default 64x64). */
    private Object image(Req r) throws Exception {
        String name = r.var("name");
        if (!name.endsWith(".png")) return null;
        int w = 64, h = 64;
        if (r.p("size").matches("\\d+x\\d+")) {
            String[] wh = r.p("size").split("x");
            w = Math.max(1, Math.min(1440, Integer.parseInt(wh[0])));
            h = Math.max(1, Math.min(2880, Integer.parseInt(wh[1])));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw(200, "image/png", out.toByteArray());
    }

    // ------------------------------------------------------------------ H5 pages

    private static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
        return new Raw(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Object detailPage(Req r) {
        String kind = r.var("kind");
        List<JsonObject> items = "article".equals(kind) ? st.seed.articles : "notice".equals(kind) ? st.seed.notices
                : "ad".equals(kind) ? st.seed.ads : "activity".equals(kind) ? st.seed.activityPoints
                : "message".equals(kind) ? st.seed.messages : null;
        JsonObject o = items == null ? null : byId(items, r.p("id"));
        if (o == null) return null;
        st.views.merge(kind + r.p("id"), 1, Integer::sum);
        String title = o.has("title") ? o.get("title").getAsString() : o.get("name").getAsString();
        String text = o.has("description") ? o.get("description").getAsString() : o.has("content") ? o.get("content").getAsString()
                : o.has("desc") ? o.get("desc").getAsString() : "";
        return html(escape(title), "<h3>" + escape(title) + "</h3><p>" + escape(text) + "</p>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The SMS captcha: a click fetches a signed token and hands it to the app's JS bridge. */
    private static final String CAPTCHA = "<button id='b' style='width:100%;height:44px'>点击完成验证</button>"
            + "<script>document.getElementById('b').onclick=function(){"
            + "fetch('issue').then(function(r){return r.json();}).then(function(d){"
            + "window.android.machineVerificationCallBack(JSON.stringify(d));})"
            + ".catch(function(){window.android.machineVerificationCallBack('{}');});};</script>";
}
