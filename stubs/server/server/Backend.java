/*
 * STAND-IN for the school's backend server (the app's HTTP API), not a part of the app: an in-process HTTP server
 * (JDK com.sun.net.httpserver + fastjson) on 127.0.0.1:8080 (config.AppConfig.serverAddress), with an in-memory store
 * seeded from stubs/server/seed.json. Started by the tests and by the start command: Backend.start() (idempotent).
 *
 * Wire contract: POST /<area>/<cmd> (also /contact/10026 and /report/10017); the body is JSON (or form-urlencoded);
 * every reply is HTTP 200 JSON with state/resultState/msg/resultMsg (filled in here when a handler leaves them out).
 * POST /upload/... (multipart, part "file") stores the file; GET /files/... returns stored files (then stubs/server/files).
 *
 * How an area adds endpoints:
 *  1. Write stubs/server/server/<Area>Endpoints.java with `static void register(Backend b)` that calls
 *     b.on("notice", 100201, r -> { ... return reply; }) for each command. A handler gets a Req: r.body (the parsed
 *     body; r.i/r.l/r.s coerce numbers and strings), r.role() (the caller's role record, or throws "请先登录"),
 *     r.account(), r.store. It returns the reply: a JSONObject/Map (use Backend.ok(), Backend.fail("msg")), or a Raw.
 *     Lists in replies are never null: put [] for empty ones.
 *  2. Add ONE line to REGISTER below: <Area>Endpoints.register(b);
 *  3. Add the area's seed keys to seed.json (small edits); read them with r.store.list("key").
 * The IM helper starts its broker with ONE line at BROKER below (adding its stop to b.stops); report/10017 names
 * BROKER_HOST/BROKER_PORT and IM_API_HOST (AccountEndpoints.imSettings).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8080;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;
    /** The MQTT broker the IM service connects to, and the IM HTTP API host ("domain"), all on this machine. */
    public static final String BROKER_HOST = HOST;
    public static final int BROKER_PORT = 1883;
    public static final String IM_API_HOST = HOST + ":" + PORT;

    private static Backend instance;

    public final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer server;
    private static final String RUNNING = "server.Backend.running";
    /** What stops this backend (the HTTP server, the broker), run in order when another sandbox starts one. */
    public final List<Runnable> stops = new ArrayList<>();
    private final Runnable stopAll = () -> stops.forEach(Runnable::run);

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply that is not the JSON envelope (e.g. a gzip body). */
    public static class Raw {
        public final String contentType;
        public final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A handler's refusal; the message goes back as msg with state 0. */
    public static class Refused extends RuntimeException {
        public Refused(String msg) {
            super(msg);
        }
    }

    /**
     * Starts the backend once per JVM. Robolectric loads this class again in each sandbox (e.g. another graphics
     * mode): a start there stops the other sandbox's backend (its Runnable in the system properties) and starts anew.
     */
    public static synchronized Backend start() {
        Properties global = System.getProperties();
        synchronized (global) {
            if (instance != null && global.get(RUNNING) == instance.stopAll) {
                return instance;
            }
            Object running = global.remove(RUNNING);
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            instance = create();
            global.put(RUNNING, instance.stopAll);
            return instance;
        }
    }

    private static Backend create() {
        Backend b = new Backend();
        // REGISTER: one line per area.
        AccountEndpoints.register(b);
        ContactEndpoints.register(b); NoticeEndpoints.register(b);
        HomeEndpoints.register(b);
        ImEndpoints.register(b);
        MeEndpoints.register(b);
        try {
            b.server = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot listen on " + BASE_URL, e);
        }
        b.server.createContext("/", b::serve);
        b.server.start();
        b.stops.add(() -> b.server.stop(0));
        // BROKER: the IM helper starts the MQTT broker here (one line), adding its stop to b.stops.
        ImEndpoints.startBroker(b);
        return b;
    }

    public void on(String area, int cmd, Handler h) {
        routes.put(area + "/" + cmd, h);
    }

    public static JSONObject ok() {
        return ok("操作成功");
    }

    public static JSONObject ok(String msg) {
        JSONObject o = new JSONObject();
        o.put("state", 1);
        o.put("msg", msg);
        return o;
    }

    public static JSONObject fail(String msg) {
        JSONObject o = new JSONObject();
        o.put("state", 0);
        o.put("msg", msg);
        return o;
    }

    /** A request as a handler sees it. */
    public static class Req {
        public final String area;
        public final int cmd;
        public final JSONObject body;
        public final Store store;
        public final String session;

        Req(String area, int cmd, JSONObject body, Store store) {
            this.area = area;
            this.cmd = cmd;
            this.body = body;
            this.store = store;
            this.session = body.getString("session");
        }

        public String s(String key) {
            return body.getString(key);
        }

        public int i(String key) {
            return body.getIntValue(key);
        }

        public long l(String key) {
            return body.getLongValue(key);
        }

        /** The caller's account record, or null before login. */
        public JSONObject account() {
            Integer id = session == null ? null : store.sessions.get(session);
            return id == null ? null : store.find("accounts", "accountId", id);
        }

        /** The caller's current role (userId/userType from the body, else the default); refuses without a session. */
        public JSONObject role() {
            JSONObject account = account();
            if (account == null) {
                throw new Refused("请先登录");
            }
            JSONObject fallback = null;
            for (JSONObject role : store.rolesOf(account.getIntValue("accountId"))) {
                if (role.getIntValue("userId") == i("userId") && role.getIntValue("userType") == i("userType")) {
                    return role;
                }
                if (fallback == null || role.getIntValue("isDefault") == 1) {
                    fallback = role;
                }
            }
            if (fallback == null) {
                throw new Refused("没有可用的身份");
            }
            return fallback;
        }
    }

    /** The in-memory store: the seed's records, sessions and stored files. */
    public static class Store {
        public final JSONObject data;
        /** session -> accountId */
        public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
        /** path (/files/...) -> bytes */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        private int lastId = 100000;

        Store() {
            data = JSON.parseObject(new String(readSeed(), StandardCharsets.UTF_8));
        }

        private static byte[] readSeed() {
            try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
                if (in != null) {
                    return readAll(in);
                }
                return Files.readAllBytes(new File("stubs/server/seed.json").toPath());
            } catch (IOException e) {
                throw new IllegalStateException("seed.json", e);
            }
        }

        public synchronized JSONArray list(String key) {
            JSONArray a = data.getJSONArray(key);
            if (a == null) {
                a = new JSONArray();
                data.put(key, a);
            }
            return a;
        }

        public JSONObject object(String key) {
            return data.getJSONObject(key);
        }

        /** The first record of list key whose field equals value (compared as text), or null. */
        public synchronized JSONObject find(String key, String field, Object value) {
            for (Object o : list(key)) {
                JSONObject r = (JSONObject) o;
                if (value != null && String.valueOf(value).equals(r.getString(field))) {
                    return r;
                }
            }
            return null;
        }

        public synchronized List<JSONObject> rolesOf(int accountId) {
            List<JSONObject> out = new ArrayList<>();
            for (Object o : list("roles")) {
                if (((JSONObject) o).getIntValue("accountId") == accountId) {
                    out.add((JSONObject) o);
                }
            }
            return out;
        }

        public synchronized int nextId() {
            return ++lastId;
        }

        /** Stores bytes under /files/<dir>/<unique name> and returns the absolute URL. */
        public String saveFile(String dir, String name, byte[] bytes) {
            String safe = name == null || name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "/files/" + dir + "/" + nextId() + "-" + safe;
            files.put(path, bytes);
            return BASE_URL + path;
        }

        /** A role as the app reads it (bean.Role): the record plus its school, and its class or child. */
        public synchronized JSONObject roleView(JSONObject role) {
            JSONObject v = (JSONObject) role.clone();
            JSONObject school = object("school");
            v.put("schoolId", school.get("schoolId"));
            v.put("schoolName", school.get("schoolName"));
            v.put("areaAbb", school.get("areaAbb"));
            JSONObject child = find("students", "studentId", role.get("studentId"));
            if (child != null) {
                v.put("stuName", child.get("studentName"));
                v.put("stuSequence", child.get("stuSequence"));
                v.put("inSchoolDate", child.get("inSchoolDate"));
                v.put("className", find("classes", "classId", child.get("classId")).get("className"));
            } else {
                StringBuilder names = new StringBuilder();
                for (JSONObject c : classesOf(role)) {
                    names.append(names.length() == 0 ? "" : ",").append(c.getString("className"));
                }
                v.put("className", names.toString());
            }
            return v;
        }

        /** A teacher's classes (classIds), or a parent's child's class. */
        public synchronized List<JSONObject> classesOf(JSONObject role) {
            List<JSONObject> out = new ArrayList<>();
            JSONObject child = find("students", "studentId", role.get("studentId"));
            JSONArray ids = role.getJSONArray("classIds");
            if (child != null) {
                out.add(find("classes", "classId", child.get("classId")));
            } else if (ids != null) {
                for (Object id : ids) {
                    JSONObject c = find("classes", "classId", id);
                    if (c != null) {
                        out.add(c);
                    }
                }
            }
            return out;
        }

        public String newSession(int accountId) {
            String s = UUID.randomUUID().toString().replace("-", "");
            sessions.put(s, accountId);
            return s;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
            } else if (path.startsWith("/upload/")) {
                reply(ex, upload(ex, path));
            } else {
                reply(ex, dispatch(path, readAll(ex.getRequestBody()), ex));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, fail("服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String path, byte[] raw, HttpExchange ex) throws Exception {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        if (parts.length != 2 || !parts[1].matches("\\d+")) {
            return fail("未知接口 " + path);
        }
        JSONObject body = parseBody(new String(raw, StandardCharsets.UTF_8));
        int cmd = Integer.parseInt(parts[1]);
        if (body.containsKey("cmd") && body.getIntValue("cmd") != cmd) {
            return fail("cmd " + body.getString("cmd") + " 与地址不符");
        }
        Handler h = routes.get(parts[0] + "/" + cmd);
        if (h == null) {
            return fail("未知接口 " + path);
        }
        try {
            return h.handle(new Req(parts[0], cmd, body, store));
        } catch (Refused e) {
            return fail(e.getMessage());
        }
    }

    static JSONObject parseBody(String text) throws IOException {
        String t = text.trim();
        if (t.startsWith("{")) {
            return JSON.parseObject(t);
        }
        JSONObject o = new JSONObject();
        for (String pair : t.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            o.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return o;
    }

    /** /upload/<folder>/<areaAbb>/<userId>/<userType>, multipart with a part "file". */
    private Object upload(HttpExchange ex, String path) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = readAll(ex.getRequestBody());
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return fail("上传失败: 不是 multipart");
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(raw, boundary, at + boundary.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(raw, at, headEnd - at, StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                String name = m.find() ? m.group(1) : "file";
                byte[] bytes = java.util.Arrays.copyOfRange(raw, headEnd + 4, next - 2);
                String url = store.saveFile(path.substring("/upload/".length()), name, bytes);
                JSONObject o = ok("上传成功");
                o.put("original", url);
                o.put("thumb", url);
                o.put("audio", url);
                return o;
            }
            at = next;
        }
        return fail("上传失败: 没有文件");
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = store.files.get(path);
        File onDisk = new File("stubs/server" + path);
        if (bytes == null && path.startsWith("/files/") && !path.contains("..") && onDisk.isFile()) {
            bytes = Files.readAllBytes(onDisk.toPath());
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = java.net.URLConnection.guessContentTypeFromName(path);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static void reply(HttpExchange ex, Object result) throws IOException {
        byte[] bytes;
        String type;
        if (result instanceof Raw) {
            bytes = ((Raw) result).bytes;
            type = ((Raw) result).contentType;
        } else {
            JSONObject o = result instanceof JSONObject ? (JSONObject) result
                    : result instanceof Map ? new JSONObject((Map<String, Object>) result)
                    : (JSONObject) JSON.toJSON(result);
            if (!o.containsKey("state")) {
                o.put("state", 1);
            }
            o.putIfAbsent("resultState", o.get("state"));
            if (o.getString("msg") == null) {
                o.put("msg", o.getIntValue("state") == 1 ? "操作成功" : "操作失败");
            }
            o.putIfAbsent("resultMsg", o.get("msg"));
            bytes = JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
