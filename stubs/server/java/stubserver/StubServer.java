/*
 * Serves an in-memory backend over HTTP on loopback port 80, and over HTTPS on port 443 when a
 * PKCS12 keystore file is found. Each request goes through handle. A GET is answered by get with a
 * stored or default picture or a small HTML page; any other method is looked up by path in ROUTES,
 * whose lambdas receive the request body (parsed JSON, or the raw bytes for an upload) and the
 * user bound to the sid cookie. Every handler runs while holding LOCK, so the static tables of
 * users, meets, parties, applications, orders, follows and friends change one request at a time
 * across the worker threads. A route reports an app-level error by throwing Fail, which handle
 * turns into an error reply, while any other exception gives HTTP 500. State changes queue chat
 * notices per user in inbox, and /im/pull hands them over and empties them by imToken.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * In-memory stand-in for the app's backend. Every path answers on any host; JSON POST bodies in,
 * {error, errorCode, msg, result} out. Sessions ride on the cookie "sid" (Domain=example).
 * Seeded: the member 13800000000 / 123456 (an expert; the inviter of the first sign-up, since an
 * inviter is an existing member's phone), a frozen account 13800000004 (1004) and a beta account
 * 13800000005 (1005 until its password is reset). SMS codes go to stdout. Test-only paths:
 * /test/lastCode {phone}, /test/notice {phone, content, extra}, /test/reset. Nothing here marks an order paid:
 * only the tests' own PaidNotice (src/test/java/stubserver) does, in the JVM that runs them.
 */
public final class StubServer {
    public static final String ADMIN_ID = "admin";
    public static final String SEED_PHONE = "13800000000", SEED_PASSWORD = "123456";
    public static final String FROZEN_PHONE = "13800000004", BETA_PHONE = "13800000005";

    private static final Object LOCK = new Object();
    private static HttpServer http, https;

    // state
    static final Map<String, Map<String, Object>> users = new LinkedHashMap<>(), meets = new LinkedHashMap<>(),
            parties = new LinkedHashMap<>(), applies = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
            expertise = new LinkedHashMap<>();
    private static final List<Map<String, Object>> comments = new ArrayList<>();
    private static final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>();
    private static final Map<String, Long> codeTimes = new HashMap<>();
    private static final Map<String, byte[]> images = new HashMap<>();
    private static final Map<String, Set<String>> friends = new HashMap<>(), follows = new HashMap<>();
    private static final Map<String, List<Object>> inbox = new HashMap<>();
    private static long seq;

    static final Object[][] CITIES = {
            {"北京", "北京", 116.405285, 39.904989}, {"上海", "上海", 121.472644, 31.231706},
            {"天津", "天津", 117.190182, 39.125596}, {"广东", "广州", 113.280637, 23.125178},
            {"广东", "深圳", 114.085947, 22.547}, {"浙江", "杭州", 120.153576, 30.287459},
            {"浙江", "宁波", 121.549792, 29.868388}, {"江苏", "南京", 118.767413, 32.041544},
            {"江苏", "苏州", 120.619585, 31.299379}, {"四川", "成都", 104.065735, 30.659462},
            {"湖北", "武汉", 114.298572, 30.584355}, {"黑龙江", "哈尔滨", 126.642464, 45.756967},
            {"内蒙古", "呼和浩特", 111.670801, 40.818311}};
    static final String[][] EXPERTISE = {{"产品设计", "g1"}, {"移动开发", "g1"}, {"创业融资", "g1"},
            {"投资理财", "g2"}, {"股权投资", "g2"}, {"企业管理", "g3"}, {"市场营销", "g3"}, {"人力资源", "g3"},
            {"法律咨询", "g4"}};
    static final List<String> ACTIVE = List.of("pending", "accept", "paid", "unEvaluate", "evaluated");
    static final List<String> JOINED = List.of("accept", "paid", "unEvaluate", "evaluated");
    static final List<String> DONE = List.of("paid", "unEvaluate", "evaluated");
    // a 1x1 grey PNG for every default picture
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkaGj4DwAFhAKAjM1mJgAAAABJRU5ErkJggg==");

    static { reset(); }

    /** An app-level failure: answered as HTTP 200 with error=true. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Route {
        Object run(Map<String, Object> b, String me, List<String> setCookie);
    }

    static final Map<String, Route> ROUTES = new HashMap<>();

    static { routes(); }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server: http :80" + (https != null ? ", https :443" : " (no https: keystore missing)"));
    }

    /** Starts both listeners once per class loader; throws if the ports are taken. */
    public static synchronized void start() throws IOException {
        if (http != null) return;
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer h = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        init(h);
        File ks = new File(System.getProperty("stub.keystore", "target/stub-server.p12"));
        if (ks.isFile()) {
            try (InputStream in = new FileInputStream(ks)) {
                char[] pass = "changeit".toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(in, pass);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pass);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ctx));
                init(s);
                https = s;
            } catch (IOException e) {
                h.stop(0);
                throw e;
            } catch (Exception e) {
                h.stop(0);
                throw new IOException(e);
            }
        }
        http = h;
    }

    private static void init(HttpServer s) {
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
    }

    /** Forgets everything and seeds the fixed accounts again. */
    public static void reset() {
        synchronized (LOCK) {
            for (Map<?, ?> m : List.of(users, meets, parties, applies, orders, expertise, sessions, codes, codeTimes,
                    images, friends, follows, inbox)) m.clear();
            comments.clear();
            for (int i = 0; i < EXPERTISE.length; i++) {
                String id = newId();
                expertise.put(id, m("_id", id, "name", EXPERTISE[i][0], "isPopular", true, "groupId", EXPERTISE[i][1],
                        "orderNum", (long) i + 1));
            }
            Map<String, Object> seed = addUser(SEED_PHONE, "林菁英", md5(SEED_PASSWORD), null);
            String eid = expertise.keySet().iterator().next();
            seed.putAll(m("status", "expert", "position", new ArrayList<>(List.of("菁英圈创始人")),
                    "description", "连续创业者，关注互联网与投资", "city", "北京", "province", "北京", "price", 200L,
                    "avatar", "http://img.example/default/avatar.png",
                    "expertiseDetails", new ArrayList<>(List.of(m("_id", newId(), "expertiseId", eid,
                            "expertiseName", expertise.get(eid).get("name"), "detail", "十年互联网产品经验"))),
                    "coordinate", new ArrayList<>(List.of(116.405285, 39.904989))));
            addUser(FROZEN_PHONE, "冻结用户", md5(SEED_PASSWORD), null).put("frozen", true);
            addUser(BETA_PHONE, "内测用户", md5("beta-" + new Random().nextInt()), null).put("beta", true);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            if ("GET".equals(ex.getRequestMethod())) {
                synchronized (LOCK) {
                    get(ex, host, path);
                }
                return;
            }
            String sid = null;
            for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String part : c.split(";"))
                    if (part.trim().startsWith("sid=")) sid = part.trim().substring(4);
            List<String> setCookie = new ArrayList<>();
            Map<String, Object> reply;
            synchronized (LOCK) {
                String me = sid == null ? null : sessions.get(sid);
                Route route = ROUTES.get(path);
                if (route == null) {
                    send(ex, 404, "application/json", Json.write(m("error", true, "errorCode", 404L, "msg", "接口不存在")));
                    return;
                }
                try {
                    Map<String, Object> b = path.equals("/app/uploadImage") ? m("upload", in, "type",
                            ex.getRequestHeaders().getFirst("Content-Type")) : body(in);
                    Object result = route.run(b, me, setCookie);
                    reply = m("error", false, "errorCode", 0L, "msg", "");
                    if (result != null) reply.put("result", result);
                } catch (Fail f) {
                    reply = m("error", true, "errorCode", (long) f.code, "msg", f.getMessage());
                }
            }
            System.out.println("[stub] " + host + path + " -> " + reply.get("errorCode"));
            for (String c : setCookie) ex.getResponseHeaders().add("Set-Cookie", c);
            send(ex, 200, "application/json; charset=utf-8", Json.write(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(byte[] in) {
        String text = new String(in, StandardCharsets.UTF_8).trim();
        Object o = text.isEmpty() ? null : Json.parse(text);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] out = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Pictures (any path on img.example, "@!style" suffixes ignored) and the pages the app links to. */
    private static void get(HttpExchange ex, String host, String path) throws IOException {
        path = path.replaceAll("@!.*$", "");
        String id = path.replaceAll("^.*/([^/]+?)(\\.html)?$", "$1");
        if (host.equals("img.example") || path.startsWith("/upload/") || path.startsWith("/default/")) {
            byte[] img = images.get(path);
            if (img == null && !path.startsWith("/default/")) send(ex, 404, "text/plain", "no image");
            else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img == null ? PNG : img);
            return;
        }
        Map<String, Object> u = users.get(id), p = parties.get(id);
        StringBuilder h = new StringBuilder();
        if (path.startsWith("/user/relationMap/") && u != null) {
            h.append("<h1>").append(esc(u.get("name"))).append("的菁英人脉</h1><ul>");
            for (String f : friendsOf(id)) {
                h.append("<li>").append(esc(users.get(f).get("name"))).append(" · ")
                        .append(esc(String.join("/", strings(users.get(f).get("position"))))).append("<ul>");
                for (String ff : friendsOf(f))
                    if (!ff.equals(id)) h.append("<li>").append(esc(users.get(ff).get("name"))).append("</li>");
                h.append("</ul></li>");
            }
            h.append("</ul>");
        } else if (path.startsWith("/expert/") && u != null) {
            h.append("<h1>").append(esc(u.get("name"))).append("</h1><p>")
                    .append(esc(String.join(",", strings(u.get("position"))))).append("</p><p>")
                    .append(esc(u.get("description"))).append("</p><ul>");
            for (Object d : list(u.get("expertiseDetails")))
                h.append("<li>").append(esc(((Map<?, ?>) d).get("expertiseName"))).append(": ")
                        .append(esc(((Map<?, ?>) d).get("detail"))).append("</li>");
            h.append("</ul><p>约见费用：").append(u.get("price")).append("元</p>");
        } else if (path.startsWith("/party/") && p != null) {
            h.append("<h1>").append(esc(p.get("title"))).append("</h1><p>").append(esc(p.get("time"))).append(" ")
                    .append(esc(p.get("city"))).append(" ").append(esc(p.get("address"))).append("</p><p>")
                    .append(esc(p.get("description"))).append("</p><p>剩余席位：").append(remainSeat(p))
                    .append("</p><p>发起人：").append(esc(users.get(p.get("userId")).get("name"))).append("</p>");
        } else {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>菁英圈子</title>"
                + "</head><body>" + h + "</body></html>");
    }

    private static String esc(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> copy(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) if (from.containsKey(k)) m.put(k, from.get(k));
        return m;
    }

    static String s(Map<String, Object> b, String k) {
        Object v = b.get(k);
        return v == null ? "" : v.toString().trim();
    }

    static int n(Map<String, Object> b, String k, int def) {
        Object v = b.get(k);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v == null ? def : (int) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object v) {
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    static List<String> strings(Object v) {
        List<String> out = new ArrayList<>();
        for (Object o : list(v)) out.add(String.valueOf(o));
        return out;
    }

    static String newId() {
        return String.format("5f%022x", ++seq);
    }

    /** The server's time format (the app's Utils.formatTime), UTC. */
    static SimpleDateFormat timeFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String time(long ms) {
        return timeFormat().format(new Date(ms));
    }

    /** Millis of a server-format time, or Long.MAX_VALUE if unreadable. */
    static long parseTime(Object t) {
        try {
            return timeFormat().parse(String.valueOf(t)).getTime();
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String need(String me) {
        if (me == null || !users.containsKey(me)) throw new Fail(1000, "请先登录");
        return me;
    }

    static Map<String, Object> get(Map<String, Map<String, Object>> table, String id, String what) {
        Map<String, Object> o = table.get(id);
        if (o == null) throw new Fail(404, "找不到" + what);
        return o;
    }

    static void check(boolean ok, int code, String msg) {
        if (!ok) throw new Fail(code, msg);
    }

    static <T> List<T> page(List<T> all, Map<String, Object> b, int limit) {
        int skip = Math.max(0, n(b, "skip", 0));
        int end = Math.min(all.size(), skip + Math.max(1, n(b, "limit", limit)));
        return skip >= end ? new ArrayList<>() : new ArrayList<>(all.subList(skip, end));
    }

    static <T> List<T> newestFirst(Iterable<T> items) {
        List<T> out = new ArrayList<>();
        for (T t : items) out.add(0, t);
        return out;
    }

    static Map<String, Object> data(List<?> items) {
        return m("total", (long) items.size(), "data", items);
    }

    static boolean phoneOk(String phone) {
        return phone.matches("^1\\d{10}$");
    }

    static Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> u : users.values()) if (phone.equals(u.get("phone"))) return u;
        return null;
    }

    static Set<String> friendsOf(String id) {
        return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    static void befriend(String a, String b) {
        if (a.equals(b)) return;
        friendsOf(a).add(b);
        friendsOf(b).add(a);
    }

    static Set<String> followsOf(String id) {
        return follows.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    static List<String> followers(String key) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) if (e.getValue().contains(key)) out.add(e.getKey());
        return out;
    }

    // ---------------------------------------------------------------- notices (delivered by /im/pull)

    static void notice(String uid, String text, String type, Map<String, Object> data) {
        staffNotice(uid, text, Json.write(m("type", type, "data", data)));
    }

    /** A private notice from the staff account; extra is the JSON text the app reads, or null. */
    static void staffNotice(String uid, String text, Object extra) {
        inbox.computeIfAbsent(uid, k -> new ArrayList<>()).add(m("conversationType", "PRIVATE", "targetId", ADMIN_ID,
                "senderUserId", ADMIN_ID, "content", text, "extra", extra));
    }

    /** A party's group chat: the host and everyone who paid; a sender "-1" marks the join notice. */
    static void groupNotice(Map<String, Object> p, String text) {
        List<String> members = new ArrayList<>(List.of((String) p.get("userId")));
        for (Map<String, Object> a : applies.values())
            if (a.get("partyId").equals(p.get("_id")) && DONE.contains(a.get("status"))) members.add((String) a.get("userId"));
        for (String uid : members)
            inbox.computeIfAbsent(uid, k -> new ArrayList<>()).add(m("conversationType", "GROUP", "targetId", p.get("_id"),
                    "senderUserId", "-1", "content", text, "extra", null));
    }

    static String name(String uid) {
        return String.valueOf(users.get(uid).get("name"));
    }

    // ---------------------------------------------------------------- views

    static Map<String, Object> addUser(String phone, String name, String password, String inviter) {
        String id = newId();
        Map<String, Object> u = m("_id", id, "phone", phone, "password", password, "name", name, "status", "normal",
                "imToken", "im-" + id, "position", new ArrayList<>(), "description", "", "avatar", "", "image", "",
                "city", "", "province", "", "price", 0L, "alipay", m("name", "", "account", ""),
                "expertiseDetails", new ArrayList<>(), "coordinate", new ArrayList<>(), "weibo", "", "weixin", "",
                "createTime", now());
        users.put(id, u);
        if (inviter != null) befriend(id, inviter);
        return u;
    }

    static Map<String, Object> userInfo(String uid) {
        Map<String, Object> u = users.get(uid);
        Map<String, Object> j = copy(u, "_id", "name", "image", "avatar", "description", "position", "expertiseDetails",
                "status", "city", "province", "price");
        long partyNum = 0, meetMeNum = 0;
        Set<String> partyMe = new LinkedHashSet<>();
        for (Map<String, Object> p : parties.values())
            if (uid.equals(p.get("userId")) && List.of("online", "over").contains(pstatus(p))) partyNum++;
        for (Map<String, Object> a : applies.values())
            if (uid.equals(a.get("targetUserId")) && DONE.contains(a.get("status"))) partyMe.add((String) a.get("userId"));
        for (Map<String, Object> mt : meets.values())
            if (uid.equals(mt.get("targetUserId")) && DONE.contains(mt.get("status"))) meetMeNum++;
        j.putAll(m("friendsNum", (long) friendsOf(uid).size(), "followNum", (long) followers("user:" + uid).size(),
                "partyNum", partyNum, "partyMeNum", (long) partyMe.size(), "meetMeNum", meetMeNum));
        return j;
    }

    static Map<String, Object> selfInfo(String uid) {
        Map<String, Object> j = userInfo(uid);
        j.putAll(copy(users.get(uid), "phone", "alipay", "coordinate", "weibo", "weixin", "imToken"));
        j.put("adminAccountId", ADMIN_ID);
        return j;
    }

    /** The requester's/applicant's side shows the introduction sent with the request. */
    static Map<String, Object> sideInfo(String uid, Map<String, Object> request) {
        Map<String, Object> j = userInfo(uid);
        if (!s(request, "description").isEmpty()) j.put("description", request.get("description"));
        if (!list(request.get("expertiseDetails")).isEmpty()) j.put("expertiseDetails", request.get("expertiseDetails"));
        return j;
    }

    static Map<String, Object> commentJson(Map<String, Object> c) {
        Map<String, Object> j = new LinkedHashMap<>(c);
        j.put("userInfo", userInfo((String) c.get("userId")));
        j.put("targetUserInfo", userInfo((String) c.get("targetUserId")));
        return j;
    }

    static List<Object> commentsAbout(Set<String> targets) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : newestFirst(comments)) if (targets.contains(c.get("targetUserId"))) out.add(commentJson(c));
        return out;
    }

    /** A party stays online for a day after its time has come (it can be finished then), and is over after that. */
    static String pstatus(Map<String, Object> p) {
        return "online".equals(p.get("status")) && parseTime(p.get("time")) + 24 * 3600_000L <= System.currentTimeMillis() ? "over"
                : (String) p.get("status");
    }

    static long remainSeat(Map<String, Object> p) {
        long taken = 0;
        for (Map<String, Object> a : applies.values())
            if (a.get("partyId").equals(p.get("_id")) && JOINED.contains(a.get("status"))) taken++;
        return Math.max(0, ((Number) p.get("headCount")).longValue() - taken);
    }

    static Map<String, Object> partyJson(Map<String, Object> p, String viewer) {
        String pid = (String) p.get("_id");
        Map<String, Object> j = copy(p, "_id", "userId", "title", "description", "time", "price", "headCount", "address",
                "city", "province", "coordinate", "reason", "createTime");
        List<Object> joined = new ArrayList<>();
        Map<String, Object> mine = null;
        for (Map<String, Object> a : applies.values()) {
            if (!a.get("partyId").equals(pid)) continue;
            if (ACTIVE.contains(a.get("status")))
                joined.add(m("_id", a.get("_id"), "userId", a.get("userId"), "status", a.get("status"),
                        "userInfo", userInfo((String) a.get("userId"))));
            if (a.get("userId").equals(viewer)) mine = m("_id", a.get("_id"), "status", a.get("status"));
        }
        j.putAll(m("status", pstatus(p), "remainSeat", remainSeat(p), "followNum", (long) followers("party:" + pid).size(),
                "followStatus", viewer != null && followsOf(viewer).contains("party:" + pid),
                "userInfo", userInfo((String) p.get("userId")), "partyApply", joined));
        if (mine != null) j.put("myPartyApply", mine);
        return j;
    }

    static Map<String, Object> orderInfo(String orderNumber) {
        Map<String, Object> o = orderNumber == null ? null : orders.get(orderNumber);
        return o == null ? null : copy(o, "_id", "orderNumber", "amount", "expireTime", "createTime", "orderStatus");
    }

    static Map<String, Object> meetJson(Map<String, Object> mt) {
        Map<String, Object> j = copy(mt, "_id", "userId", "targetUserId", "amount", "meetTime", "meetPlace", "description",
                "expireTime", "reason", "status", "commentInfo", "history", "createTime");
        j.put("orderInfo", orderInfo((String) mt.get("orderNumber")));
        j.put("userInfo", sideInfo((String) mt.get("userId"), mt));
        j.put("targetUserInfo", userInfo((String) mt.get("targetUserId")));
        return j;
    }

    static Map<String, Object> applyJson(Map<String, Object> a) {
        Map<String, Object> j = copy(a, "_id", "partyId", "userId", "targetUserId", "amount", "status", "description",
                "expertiseDetails", "reason", "expireTime", "commentInfo", "createTime");
        j.put("orderInfo", orderInfo((String) a.get("orderNumber")));
        j.put("partyInfo", partyJson(parties.get(a.get("partyId")), (String) a.get("userId")));
        j.put("userInfo", sideInfo((String) a.get("userId"), a));
        return j;
    }

    static Map<String, Object> history(String detail) {
        return m("_id", newId(), "detail", detail, "time", now());
    }

    /** An unpaid order for a meet or a party application, valid 24 hours. */
    static String newOrder(String payer, String kind, Map<String, Object> ref) {
        long t = System.currentTimeMillis();
        String no = String.format("JY%d%04d", t, seq % 10000);
        orders.put(no, m("_id", newId(), "orderNumber", no, "userId", payer, "kind", kind, "refId", ref.get("_id"),
                "amount", ref.get("amount"), "orderStatus", "unpaid", "createTime", time(t),
                "expireTime", time(t + 24 * 3600_000L)));
        return no;
    }

    static void cancelOrder(Map<String, Object> ref) {
        Map<String, Object> o = orders.get(ref.get("orderNumber"));
        if (o != null && "unpaid".equals(o.get("orderStatus"))) o.put("orderStatus", "cancel");
    }

    static void addComment(String from, String to, String content, String type, String sourceId) {
        comments.add(m("_id", newId(), "userId", from, "targetUserId", to, "content", content, "sourceType", type,
                "sourceId", sourceId, "createTime", now()));
    }

    /** Staff review has no staff here: a party whose time lies ahead goes online at once. */
    static void review(Map<String, Object> p) {
        String host = (String) p.get("userId"), pid = (String) p.get("_id");
        if (parseTime(p.get("time")) > System.currentTimeMillis() && parseTime(p.get("time")) != Long.MAX_VALUE) {
            p.put("status", "online");
            p.put("reason", "");
            notice(host, "您的聚会「" + p.get("title") + "」已通过审核", "partyApproveSuccess", m("_id", pid));
            for (String f : followers("user:" + host))
                notice(f, name(host) + "发起了聚会「" + p.get("title") + "」", "followUserAddParty", m("_id", pid));
        } else {
            p.put("status", "reject");
            p.put("reason", "聚会时间无效");
            notice(host, "您的聚会「" + p.get("title") + "」未通过审核：聚会时间无效", "partyApproveFail", m("_id", pid));
        }
    }

    static String provinceOf(String city) {
        // the map search names cities as "广州市", the city table as "广州"
        for (Object[] c : CITIES) if (c[1].equals(city) || (c[1] + "市").equals(city)) return (String) c[0];
        return "";
    }

    static Map<String, Object> party(Map<String, Object> b, String key, String me) {
        Map<String, Object> p = get(parties, s(b, key), "聚会");
        check(me.equals(p.get("userId")), 403, "只有发起人可以操作");
        return p;
    }

    /** A meet or application with the caller in the given role ("userId" or "targetUserId") and one of the states. */
    static Map<String, Object> mine(Map<String, Map<String, Object>> table, Map<String, Object> b, String me, String role,
                                    String... states) {
        Map<String, Object> o = get(table, s(b, "id"), "记录");
        check(me.equals(o.get(role)), 403, "无权操作");
        check(List.of(states).contains(o.get("status")), 400, "当前状态不能进行此操作");
        return o;
    }

    // ---------------------------------------------------------------- routes

    static void route(Route r, String... paths) {
        for (String p : paths) ROUTES.put(p, r);
    }

    @SuppressWarnings("unchecked")
    private static void routes() {
        // accounts
        route((b, me, ck) -> {
            String phone = s(b, "phone");
            check(phoneOk(phone), 2001, "请输入正确的手机号");
            Long last = codeTimes.get(phone);
            check(last == null || System.currentTimeMillis() - last >= 60_000, 1011, "获取验证码太频繁，请间隔60秒");
            String code = String.format("%06d", new Random().nextInt(1_000_000));
            codes.put(phone, code);
            codeTimes.put(phone, System.currentTimeMillis());
            System.out.println("[SMS] " + phone + " 验证码 " + code);
            return null;
        }, "/app/phone/sendVerifyCode");
        route((b, me, ck) -> {
            String phone = s(b, "phone");
            check(phoneOk(phone), 2001, "请输入正确的手机号");
            Map<String, Object> old = byPhone(phone);
            check(old == null || !old.containsKey("beta"), 1005, "内测用户请重新设置密码");
            check(old == null, 1003, "该号码已注册");
            check(!s(b, "verifyCode").isEmpty() && s(b, "verifyCode").equals(codes.get(phone)), 1010, "验证码错误");
            Map<String, Object> inviter = byPhone(s(b, "inviter"));
            check(inviter != null, 404, "邀请人不存在");
            codes.remove(phone);
            Map<String, Object> u = addUser(phone, s(b, "name"), s(b, "password"), (String) inviter.get("_id"));
            return signIn((String) u.get("_id"), ck);
        }, "/app/user/signUp");
        route((b, me, ck) -> {
            String phone = s(b, "phone");
            check(phoneOk(phone), 2001, "请输入正确的手机号");
            Map<String, Object> u = byPhone(phone);
            check(u != null, 1001, "此号码未注册");
            check(!u.containsKey("beta"), 1005, "内测用户请重新设置密码");
            check(!u.containsKey("frozen"), 1004, "该账户被冻结");
            check(s(b, "password").equals(u.get("password")), 1002, "密码不正确");
            return signIn((String) u.get("_id"), ck);
        }, "/app/user/signIn");
        route((b, me, ck) -> {
            sessions.values().removeIf(v -> v.equals(me));
            ck.add("sid=; Domain=example; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            return null;
        }, "/app/user/signOut");
        route((b, me, ck) -> {
            String phone = s(b, "phone");
            check(phoneOk(phone), 2001, "请输入正确的手机号");
            Map<String, Object> u = byPhone(phone);
            check(u != null, 1001, "此号码未注册");
            check(!s(b, "verifyCode").isEmpty() && s(b, "verifyCode").equals(codes.get(phone)), 1010, "验证码错误");
            codes.remove(phone);
            u.put("password", s(b, "newPassword"));
            u.remove("beta");
            return null;
        }, "/app/user/forgetPasswordFind");
        route((b, me, ck) -> {
            Map<String, Object> u = users.get(need(me));
            check(s(b, "oldPassword").equals(u.get("password")), 1002, "密码错误");
            u.put("password", s(b, "newPassword"));
            return null;
        }, "/app/user/modifyPassword");
        route((b, me, ck) -> {
            Map<String, Object> u = users.get(need(me));
            for (String k : List.of("name", "description", "avatar", "image", "city", "province", "weibo", "weixin"))
                if (b.containsKey(k)) u.put(k, s(b, k));
            for (String k : List.of("position", "coordinate"))
                if (b.get(k) instanceof List) u.put(k, b.get(k));
            if (b.containsKey("price")) u.put("price", (long) n(b, "price", 0));
            if (b.get("alipay") instanceof Map) u.put("alipay", b.get("alipay"));
            if (b.get("expertiseDetails") instanceof List) {
                for (Object d : list(b.get("expertiseDetails")))
                    if (d instanceof Map) ((Map<String, Object>) d).putIfAbsent("_id", newId());
                u.put("expertiseDetails", b.get("expertiseDetails"));
            }
            return selfInfo(me);
        }, "/app/user/update");
        route((b, me, ck) -> {
            // staff review has no staff here: an application is approved at once
            Map<String, Object> u = users.get(need(me));
            u.put("status", "expert");
            notice(me, "恭喜您通过审核，成为菁英", "applyExpertSuccess", m("currentUserId", me));
            return m("status", "expert");
        }, "/app/user/applyExpert");
        route((b, me, ck) -> {
            byte[] in = (byte[]) b.get("upload");
            String type = s(b, "type");
            if (type.contains("boundary=")) in = part(in, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            String path = "/upload/" + newId() + ".jpeg";
            images.put(path, in);
            return m("url", "http://img.example" + path);
        }, "/app/uploadImage");

        // lists of things
        route((b, me, ck) -> {
            Map<String, Map<String, Object>> byProvince = new LinkedHashMap<>();
            for (Object[] c : CITIES)
                byProvince.computeIfAbsent((String) c[0], k -> m("province", k, "city", new ArrayList<>()));
            for (Object[] c : CITIES)
                list(byProvince.get(c[0]).get("city")).add(m("cityName", c[1], "coordinate", m("x", c[2], "y", c[3])));
            return new ArrayList<>(byProvince.values());
        }, "/app/area/getCities");
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> e : expertise.values())
                if (!"true".equals(s(b, "isPopular")) || Boolean.TRUE.equals(e.get("isPopular"))) out.add(e);
            return out;
        }, "/app/expertise/listForSelect");
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> e : expertise.values()) {
                if (!Boolean.TRUE.equals(e.get("isPopular"))) continue;
                long members = 0;
                for (Map<String, Object> u : users.values())
                    for (Object d : list(u.get("expertiseDetails")))
                        if (e.get("_id").equals(((Map<?, ?>) d).get("expertiseId"))) members++;
                Map<String, Object> j = new LinkedHashMap<>(e);
                j.put("memberNum", members);
                out.add(j);
            }
            return out;
        }, "/app/expertise/popularExpertise");
        route((b, me, ck) -> {
            need(me);
            String name = s(b, "name");
            check(!name.isEmpty(), 400, "请输入专长名称");
            for (Map<String, Object> e : expertise.values()) if (name.equals(e.get("name"))) return e;
            String id = newId();
            expertise.put(id, m("_id", id, "name", name, "isPopular", false, "groupId", "", "orderNum", 0L));
            return expertise.get(id);
        }, "/app/expertise/add");

        // experts
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : users.values())
                if ("expert".equals(u.get("status"))) out.add(userInfo((String) u.get("_id")));
            return page(out, m("skip", b.get("skip")), 10);
        }, "/app/expert/list");
        route((b, me, ck) -> {
            String kw = s(b, "keyword");
            List<Object> top = new ArrayList<>(), rest = new ArrayList<>();
            for (Map<String, Object> u : users.values()) {
                if (!"expert".equals(u.get("status"))) continue;
                String text = u.get("name") + " " + u.get("position") + " " + u.get("description") + " "
                        + u.get("city") + " " + u.get("province") + " " + Json.write(u.get("expertiseDetails"));
                if (!kw.isEmpty() && kw.equals(u.get("name"))) top.add(userInfo((String) u.get("_id")));
                else if (text.contains(kw)) rest.add(userInfo((String) u.get("_id")));
            }
            return m("topUsers", top, "experts", page(rest, b, 20));
        }, "/app/search/expertList");
        route((b, me, ck) -> {
            Map<String, Object> u = get(users, s(b, "id"), "对应菁英");
            String id = (String) u.get("_id");
            Map<String, Object> j = userInfo(id);
            j.put("followStatus", me != null && followsOf(me).contains("user:" + id));
            List<Object> own = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(parties.values()))
                if (id.equals(p.get("userId")) && (id.equals(me) ? !"delete".equals(p.get("status"))
                        : List.of("online", "over").contains(pstatus(p)))) own.add(partyJson(p, me));
            j.put("parties", data(own));
            j.put("comments", data(commentsAbout(Set.of(id))));
            for (Map<String, Object> mt : newestFirst(meets.values()))
                if (id.equals(mt.get("targetUserId")) && mt.get("userId").equals(me) && ACTIVE.contains(mt.get("status"))) {
                    j.put("meetInfo", m("_id", mt.get("_id"), "status", mt.get("status")));
                    break;
                }
            return j;
        }, "/app/expert/detail");
        route((b, me, ck) -> {
            get(users, s(b, "id"), "对应菁英");
            String group = s(b, "expertiseGroupId");
            List<Object> out = new ArrayList<>();
            for (String f : friendsOf(s(b, "id"))) {
                boolean inGroup = group.isEmpty() || group.equals("null");
                for (Object d : list(users.get(f).get("expertiseDetails"))) {
                    Map<String, Object> e = expertise.get(((Map<?, ?>) d).get("expertiseId"));
                    inGroup |= e != null && group.equals(e.get("groupId"));
                }
                if (inGroup) out.add(userInfo(f));
            }
            return m("data", page(out, b, 20));
        }, "/app/expert/friends");
        route((b, me, ck) -> {
            need(me);
            String key = s(b, "sourceType") + ":" + s(b, "sourceId");
            if ("party".equals(s(b, "sourceType"))) {
                Map<String, Object> p = get(parties, s(b, "sourceId"), "聚会");
                if (followsOf(me).add(key))
                    notice((String) p.get("userId"), name(me) + "关注了您的聚会「" + p.get("title") + "」",
                            "newPartyFollower", m("sourceId", p.get("_id"), "userId", me));
            } else {
                get(users, s(b, "sourceId"), "用户");
                check(!me.equals(s(b, "sourceId")), 400, "不能关注自己");
                if (followsOf(me).add("user:" + s(b, "sourceId")))
                    notice(s(b, "sourceId"), name(me) + "关注了您", "newUserFollower", m("userId", me));
            }
            return null;
        }, "/app/follow/add");
        route((b, me, ck) -> {
            followsOf(need(me)).remove(("party".equals(s(b, "sourceType")) ? "party:" : "user:") + s(b, "sourceId"));
            return null;
        }, "/app/follow/cancel");

        // my people
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (String f : friendsOf(need(me))) out.add(userInfo(f));
            return m("data", page(out, b, 20));
        }, "/app/user/myFriends");
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (String k : followsOf(need(me))) if (k.startsWith("user:")) out.add(userInfo(k.substring(5)));
            return m("data", page(out, b, 20));
        }, "/app/user/expertContacts");
        route((b, me, ck) -> {
            Map<String, List<Object>> via = new LinkedHashMap<>();
            for (String f : friendsOf(need(me)))
                for (String ff : friendsOf(f))
                    if (!ff.equals(me) && !friendsOf(me).contains(ff))
                        via.computeIfAbsent(ff, k -> new ArrayList<>()).add(userInfo(f));
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : via.entrySet()) {
                Map<String, Object> j = userInfo(e.getKey());
                j.put("recommendUsers", e.getValue());
                out.add(j);
            }
            return out;
        }, "/app/user/getSecondRelationship");
        route((b, me, ck) -> m("data", page(commentsAbout(Set.of(s(b, "id"))), b, 20)), "/app/user/Impression");
        route((b, me, ck) -> m("data", page(commentsAbout(friendsOf(need(me))), b, 20)), "/app/user/friendsImpression");

        // meets
        route((b, me, ck) -> {
            need(me);
            Map<String, Object> t = get(users, s(b, "targetUserId"), "对应菁英");
            String tid = (String) t.get("_id");
            check(!tid.equals(me), 400, "不能约见自己");
            for (Map<String, Object> mt : meets.values())
                check(!(List.of("pending", "accept", "paid", "unEvaluate").contains(mt.get("status"))
                        && List.of(me, tid).contains(mt.get("userId")) && List.of(me, tid).contains(mt.get("targetUserId"))),
                        2000, "该用户对您发起邀约或您已邀约该用户");
            String id = newId();
            long t0 = System.currentTimeMillis();
            meets.put(id, m("_id", id, "userId", me, "targetUserId", tid, "amount", t.get("price"),
                    "description", s(b, "description"), "meetTime", s(b, "meetTime"), "meetPlace", s(b, "meetPlace"),
                    "expertiseDetails", list(b.get("expertiseDetails")),
                    "status", "pending", "reason", "", "createTime", time(t0), "expireTime", time(t0 + 3 * 86400_000L),
                    "history", new ArrayList<>(List.of(history("发起约见")))));
            notice(tid, name(me) + "想约见您", "receiveMeet", m("_id", id));
            return m("_id", id);
        }, "/app/meet/add");
        route((b, me, ck) -> {
            Map<String, Object> mt = mine(meets, b, need(me), "userId", "pending");
            for (String k : List.of("description", "meetTime", "meetPlace")) if (b.containsKey(k)) mt.put(k, s(b, k));
            list(mt.get("history")).add(history("修改约见信息"));
            notice((String) mt.get("targetUserId"), name(me) + "修改了约见信息", "applyMeet", m("_id", mt.get("_id")));
            return meetJson(mt);
        }, "/app/meet/update");
        route((b, me, ck) -> {
            Map<String, Object> mt = get(meets, s(b, "id"), "约见");
            // someone else's meet: no result (the app shows "no permission")
            return List.of(mt.get("userId"), mt.get("targetUserId")).contains(need(me)) ? meetJson(mt) : null;
        }, "/app/meet/detail");
        route((b, me, ck) -> {
            Map<String, Object> mt = mine(meets, b, need(me), "targetUserId", "pending");
            mt.put("status", "accept");
            mt.put("orderNumber", newOrder((String) mt.get("userId"), "meet", mt));
            list(mt.get("history")).add(history("接受约见"));
            notice((String) mt.get("userId"), name(me) + "接受了您的约见，请支付费用", "applyMeetSuccess", m("_id", mt.get("_id")));
            return meetJson(mt);
        }, "/app/meet/accept");
        route((b, me, ck) -> {
            Map<String, Object> mt = mine(meets, b, need(me), "targetUserId", "pending");
            mt.put("status", "reject");
            mt.put("reason", s(b, "reason"));
            list(mt.get("history")).add(history("拒绝约见"));
            notice((String) mt.get("userId"), name(me) + "拒绝了您的约见", "applyMeetFail", m("_id", mt.get("_id")));
            return meetJson(mt);
        }, "/app/meet/reject");
        route((b, me, ck) -> {
            Map<String, Object> mt = mine(meets, b, need(me), "userId", "pending", "accept");
            mt.put("status", "cancel");
            mt.put("reason", s(b, "reason"));
            cancelOrder(mt);
            list(mt.get("history")).add(history("取消约见"));
            notice((String) mt.get("targetUserId"), name(me) + "取消了约见", "cancelReceiveMeet", m("_id", mt.get("_id")));
            return meetJson(mt);
        }, "/app/meet/cancel");
        route((b, me, ck) -> {
            Map<String, Object> mt = mine(meets, b, need(me), "userId", "paid");
            mt.put("status", "unEvaluate");
            befriend(me, (String) mt.get("targetUserId"));
            list(mt.get("history")).add(history("完成约见"));
            notice((String) mt.get("targetUserId"), "您与" + name(me) + "的约见已完成，你们已成为人脉", "meetConfirm",
                    m("_id", mt.get("_id")));
            return meetJson(mt);
        }, "/app/meet/confirm");
        route((b, me, ck) -> {
            Map<String, Object> mt = mine(meets, b, need(me), "userId", "unEvaluate");
            check(!s(b, "content").isEmpty(), 400, "请输入您对他的印象");
            mt.put("status", "evaluated");
            mt.put("commentInfo", m("_id", newId(), "content", s(b, "content")));
            addComment(me, (String) mt.get("targetUserId"), s(b, "content"), "meet", (String) mt.get("_id"));
            list(mt.get("history")).add(history("评价约见"));
            notice((String) mt.get("targetUserId"), name(me) + "对您留下了印象", "receiveMeetComment", m("_id", mt.get("_id")));
            return meetJson(mt);
        }, "/app/meet/comment");
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> mt : newestFirst(meets.values()))
                if (DONE.contains(mt.get("status")) && out.size() < 5) out.add(meetJson(mt));
            return out;
        }, "/app/meet/currentList");
        route((b, me, ck) -> meetList(b, need(me), "userId"), "/app/user/meMeetRecords");
        route((b, me, ck) -> meetList(b, need(me), "targetUserId"), "/app/user/meetMeRecords");

        // parties
        route((b, me, ck) -> {
            check("expert".equals(users.get(need(me)).get("status")), 2000, "您还不是菁英，不能发起聚会");
            String id = newId();
            Map<String, Object> p = m("_id", id, "userId", me, "status", "pending", "createTime", now());
            parties.put(id, p);
            editParty(p, b);
            return m("_id", id);
        }, "/app/party/add");
        route((b, me, ck) -> {
            Map<String, Object> p = party(b, "_id", need(me));
            check(!"delete".equals(p.get("status")), 400, "聚会已删除");
            editParty(p, b);
            return m("_id", p.get("_id"));
        }, "/app/party/edit");
        route((b, me, ck) -> {
            Map<String, Object> p = party(b, "_id", need(me));
            p.put("status", "delete");
            return m("_id", p.get("_id"));
        }, "/app/party/delete");
        route((b, me, ck) -> partyJson(get(parties, s(b, "_id"), "聚会"), me), "/app/party/detail");
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(parties.values()))
                if ("online".equals(pstatus(p)) && out.size() < 5) out.add(partyJson(p, me));
            return out;
        }, "/app/party/currentList");
        route((b, me, ck) -> {
            String kw = s(b, "keyword");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(parties.values()))
                if (List.of("online", "over").contains(pstatus(p)) && (p.get("title") + " " + p.get("description") + " "
                        + p.get("city") + " " + p.get("address") + " " + name((String) p.get("userId"))).contains(kw))
                    out.add(partyJson(p, me));
            return m("data", page(out, b, 20));
        }, "/app/search/partyList");
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(parties.values()))
                if (need(me).equals(p.get("userId")) && !"delete".equals(p.get("status"))) out.add(partyJson(p, me));
            return m("data", page(out, b, 20));
        }, "/app/user/myParty");
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : newestFirst(applies.values()))
                if (need(me).equals(a.get("userId")))
                    out.add(m("_id", a.get("_id"), "partyId", a.get("partyId"), "status", a.get("status"),
                            "partyInfo", partyJson(parties.get(a.get("partyId")), me)));
            return m("data", page(out, b, 20));
        }, "/app/user/myApplyParty");
        route((b, me, ck) -> {
            List<Object> out = new ArrayList<>();
            for (String k : followsOf(need(me)))
                if (k.startsWith("party:")) out.add(m("partyInfo", partyJson(parties.get(k.substring(6)), me)));
            return m("data", page(out, b, 20));
        }, "/app/user/myFollowParty");

        // party applications
        route((b, me, ck) -> {
            need(me);
            Map<String, Object> p = get(parties, s(b, "partyId"), "聚会");
            check("online".equals(pstatus(p)), 400, "聚会不在召集中");
            check(!me.equals(p.get("userId")), 400, "不能报名自己的聚会");
            for (Map<String, Object> a : applies.values()) {
                if (!a.get("partyId").equals(p.get("_id")) || !me.equals(a.get("userId"))) continue;
                if ("pending".equals(a.get("status"))) { // sent again: the applicant's 修改信息 updates it
                    a.putAll(m("description", s(b, "description"), "expertiseDetails", list(b.get("expertiseDetails"))));
                    return m("_id", a.get("_id"));
                }
                check(!ACTIVE.contains(a.get("status")), 2000, "您已报名该聚会");
            }
            check(remainSeat(p) > 0, 400, "聚会席位已满");
            String id = newId();
            long t0 = System.currentTimeMillis();
            applies.put(id, m("_id", id, "partyId", p.get("_id"), "userId", me, "targetUserId", p.get("userId"),
                    "amount", p.get("price"), "description", s(b, "description"), "expertiseDetails",
                    list(b.get("expertiseDetails")), "status", "pending", "reason", "", "createTime", time(t0),
                    "expireTime", time(t0 + 3 * 86400_000L)));
            notice((String) p.get("userId"), name(me) + "报名了您的聚会「" + p.get("title") + "」", "partyApply", m("_id", id));
            for (String f : followers("user:" + me))
                notice(f, name(me) + "报名了聚会「" + p.get("title") + "」", "followUserAddPartyApply", m("_id", p.get("_id")));
            return m("_id", id);
        }, "/app/partyApply/add");
        route((b, me, ck) -> {
            Map<String, Object> a = get(applies, s(b, "id"), "报名");
            return List.of(a.get("userId"), a.get("targetUserId")).contains(need(me)) ? applyJson(a) : null;
        }, "/app/partyApply/detail");
        route((b, me, ck) -> {
            Map<String, Object> a = mine(applies, b, need(me), "targetUserId", "pending");
            check(remainSeat(parties.get(a.get("partyId"))) > 0, 400, "聚会席位已满");
            a.put("status", "accept");
            a.put("orderNumber", newOrder((String) a.get("userId"), "party", a));
            notice((String) a.get("userId"), "您的聚会报名已通过，请支付费用", "partyApplySuccess", m("_id", a.get("_id")));
            return applyJson(a);
        }, "/app/partyApply/accept");
        route((b, me, ck) -> {
            Map<String, Object> a = mine(applies, b, need(me), "targetUserId", "pending");
            a.put("status", "reject");
            a.put("reason", s(b, "reason"));
            notice((String) a.get("userId"), "您的聚会报名未通过", "partyApplyFail", m("_id", a.get("_id")));
            return applyJson(a);
        }, "/app/partyApply/reject");
        route((b, me, ck) -> {
            Map<String, Object> a = mine(applies, b, need(me), "userId", "pending", "accept");
            a.put("status", "cancel");
            a.put("reason", s(b, "reason"));
            cancelOrder(a);
            notice((String) a.get("targetUserId"), name(me) + "退出了您的聚会", "quiteParty", m("_id", a.get("_id")));
            return applyJson(a);
        }, "/app/partyApply/cancel");
        route((b, me, ck) -> {
            Map<String, Object> a = mine(applies, b, need(me), "userId", "paid");
            // a party that has not started yet cannot be finished: no result
            if (parseTime(parties.get(a.get("partyId")).get("time")) > System.currentTimeMillis()) return null;
            a.put("status", "unEvaluate");
            befriend(me, (String) a.get("targetUserId"));
            return applyJson(a);
        }, "/app/partyApply/confirm");
        route((b, me, ck) -> {
            Map<String, Object> a = mine(applies, b, need(me), "userId", "unEvaluate");
            check(!s(b, "content").isEmpty(), 400, "请输入您的印象");
            a.put("status", "evaluated");
            a.put("commentInfo", m("_id", newId(), "content", s(b, "content"), "userId", me,
                    "targetUserId", a.get("targetUserId")));
            addComment(me, (String) a.get("targetUserId"), s(b, "content"), "party", (String) a.get("partyId"));
            notice((String) a.get("targetUserId"), name(me) + "对聚会留下了印象", "partyComment", m("_id", a.get("_id")));
            for (Map<String, Object> o : applies.values())
                if (o.get("partyId").equals(a.get("partyId")) && DONE.contains(o.get("status")) && !o.get("userId").equals(me))
                    notice((String) o.get("userId"), name(me) + "对聚会留下了印象", "partyOtherComment",
                            m("_id", a.get("partyId")));
            return applyJson(a);
        }, "/app/partyApply/comment");

        // orders
        route((b, me, ck) -> {
            Map<String, Object> o = orders.get(s(b, "orderNumber"));
            check(o != null && o.get("userId").equals(need(me)), 404, "找不到订单");
            check("unpaid".equals(o.get("orderStatus")) || "cancel".equals(o.get("orderStatus")), 1015, "订单已经支付");
            check("unpaid".equals(o.get("orderStatus")) && parseTime(o.get("expireTime")) > System.currentTimeMillis(),
                    1013, "订单过期");
            long t = System.currentTimeMillis() / 1000;
            String channel = s(b, "channel");
            return m("id", "ch_" + o.get("_id"), "object", "charge", "created", t, "livemode", false, "paid", false,
                    "refunded", false, "app", "app_stub", "channel", channel, "order_no", o.get("orderNumber"),
                    "client_ip", "127.0.0.1", "amount", ((Number) o.get("amount")).longValue() * 100, "currency", "cny",
                    "subject", "meet".equals(o.get("kind")) ? "菁英约见" : "菁英聚会", "body", o.get("orderNumber"),
                    "time_expire", parseTime(o.get("expireTime")) / 1000, "extra", m(),
                    "credential", m("object", "credential", channel, m("orderInfo", o.get("orderNumber"))));
        }, "/app/order/pay");
        route((b, me, ck) -> {
            Map<String, Object> o = orders.get(s(b, "orderNumber"));
            check(o != null && o.get("userId").equals(need(me)), 404, "找不到订单");
            check(!"applyRefund".equals(o.get("orderStatus")), 400, "您已申请过退款");
            check("paid".equals(o.get("orderStatus")), 400, "订单未支付");
            // refunds wait for staff, as the app tells the user
            o.put("orderStatus", "applyRefund");
            o.put("refundReason", s(b, "refundReason"));
            return orderInfo((String) o.get("orderNumber"));
        }, "/app/order/applyRefund");

        // chat notices and test helpers
        route((b, me, ck) -> {
            for (Map<String, Object> u : users.values())
                if (s(b, "token").equals(u.get("imToken"))) {
                    List<Object> out = inbox.remove(u.get("_id"));
                    return out == null ? new ArrayList<>() : out;
                }
            throw new Fail(1000, "token无效");
        }, "/im/pull");
        route((b, me, ck) -> m("code", codes.get(s(b, "phone"))), "/test/lastCode");
        route((b, me, ck) -> { // a plain notice from the staff, as tests need one that no data change makes
            Map<String, Object> u = byPhone(s(b, "phone"));
            if (u != null) staffNotice((String) u.get("_id"), s(b, "content"), b.get("extra"));
            return null;
        }, "/test/notice");
        route((b, me, ck) -> {
            reset();
            return null;
        }, "/test/reset");
    }

    static Object signIn(String uid, List<String> ck) {
        String sid = md5(uid + System.nanoTime() + new Random().nextLong());
        sessions.put(sid, uid);
        ck.add("sid=" + sid + "; Domain=example; Path=/");
        return selfInfo(uid);
    }

    static Object meetList(Map<String, Object> b, String me, String role) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> mt : newestFirst(meets.values())) if (me.equals(mt.get(role))) out.add(meetJson(mt));
        return m("data", page(out, b, 20));
    }

    static void editParty(Map<String, Object> p, Map<String, Object> b) {
        for (String k : List.of("title", "description", "time", "address", "city")) if (b.containsKey(k)) p.put(k, s(b, k));
        if (b.containsKey("price")) p.put("price", (long) n(b, "price", 0));
        if (b.containsKey("headCount")) p.put("headCount", (long) n(b, "headCount", 1));
        if (b.get("coordinate") instanceof List) p.put("coordinate", b.get("coordinate"));
        p.putIfAbsent("price", 0L);
        p.putIfAbsent("headCount", 1L);
        p.put("province", provinceOf(s(p, "city")));
        if (!"online".equals(p.get("status"))) review(p);
    }

    /** The bytes of the first file part of a multipart body. */
    static byte[] part(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int head = text.indexOf("\r\n\r\n", text.indexOf("filename="));
        if (head < 0) return body;
        int end = text.indexOf("\r\n--" + boundary, head + 4);
        return text.substring(head + 4, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
