// Stand-in for the app's back end (node API, java API, page bundles, STS, the OSS object store and the
// plate-recognition service), which cannot be had here: one HTTP server with in-memory state.
// OSS and plate requests reach it through the JVM's HTTP proxy setting, so they arrive in proxy form.
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    private static final String[] TASK_FIELDS = {"id", "order_id", "status", "car_position_lat", "car_position_lng",
            "car_position_name", "new_position", "car_number", "car_brand", "car_model", "appoint_time",
            "description", "car_owners_tel"};

    private final int port;
    private final File pagesDir;
    private HttpServer server;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();

    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<Integer, JSONObject> orders = new LinkedHashMap<Integer, JSONObject>();
    private final Map<String, JSONArray> stores = new HashMap<String, JSONArray>();
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>(); // "bucket/key" -> bytes
    private final Map<Integer, byte[]> uploads = new HashMap<Integer, byte[]>();
    private final Map<String, List<String>> orderImages = new HashMap<String, List<String>>();
    private final Map<String, String> plates = new HashMap<String, String>(); // image md5 -> number
    private final List<JSONObject> stsIssued = new ArrayList<JSONObject>();
    private String latestPlate, latestVersion, latestUrl;
    private long minute = 30000;
    private long stsSeconds = 3600;
    private int nextId = 1;

    public Backend(int port, File pagesDir) {
        this.port = port;
        this.pagesDir = pagesDir;
    }

    public Backend(int port) {
        this(port, new File(System.getProperty("backend.pages", "stubs/pages")));
    }

    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    // ---- dispatcher calls and state for tests ----

    public synchronized JSONObject addUser(int id, String name, String tel, String password, String shopId, String largeAreaId) {
        JSONObject u = obj("id", id, "name", name, "tel", tel, "password", password, "shop_id", shopId,
                "large_area_id", largeAreaId, "lat", "0", "lng", "0", "online", "0", "busy", "0");
        users.put(String.valueOf(id), u);
        return u;
    }

    /** Another driver of the area, as the map shows it. */
    public synchronized JSONObject addAreaUser(int id, String name, String largeAreaId, double lat, double lng, boolean online, boolean busy) {
        JSONObject u = addUser(id, name, "", null, "", largeAreaId);
        u.putAll(obj("lat", String.valueOf(lat), "lng", String.valueOf(lng), "online", online ? "1" : "0", "busy", busy ? "1" : "0"));
        return u;
    }

    public synchronized void deleteUser(int id) {
        users.remove(String.valueOf(id));
    }

    public synchronized JSONObject user(int id) {
        JSONObject u = users.get(String.valueOf(id));
        return u == null ? null : (JSONObject) u.clone();
    }

    /** Fields as checkhistory hands them on (car_position_lat, ..., car_owners_tel); status 1 = new. */
    public synchronized int createOrder(Map<String, String> fields) {
        int id = nextId++;
        JSONObject o = new JSONObject(true);
        o.putAll(fields);
        o.putAll(obj("order_id", id, "status", 1, "path", new JSONArray()));
        orders.put(id, o);
        return id;
    }

    /** Gives the order to the user (status 2, en route); returns the new task id. */
    public synchronized int assignOrder(int orderId, int uid) {
        JSONObject o = known(orderId);
        int taskId = nextId++;
        o.putAll(obj("id", taskId, "uid", String.valueOf(uid), "status", 2));
        if (users.containsKey(String.valueOf(uid))) users.get(String.valueOf(uid)).put("busy", "1"); // on a task
        if (o.getString("appoint_time") == null) {
            o.put("appoint_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        return taskId;
    }

    /** The car owner cancels: status 0, and its driver is free again. */
    public synchronized void cancelOrder(int orderId) {
        JSONObject o = known(orderId);
        o.put("status", 0);
        if (users.containsKey(o.getString("uid"))) users.get(o.getString("uid")).put("busy", "0");
    }

    private JSONObject known(int orderId) {
        if (!orders.containsKey(orderId)) throw new IllegalArgumentException("no order " + orderId);
        return orders.get(orderId);
    }

    /** A copy of the order: its fields, status, id (task), uid and path (points from updatetaskpath). */
    public synchronized JSONObject order(int orderId) {
        JSONObject o = orders.get(orderId);
        return o == null ? null : JSON.parseObject(o.toJSONString());
    }

    public synchronized int addStore(String shopId, Map<String, String> fields) {
        int id = nextId++;
        JSONObject s = obj("id", id);
        s.putAll(fields);
        if (!stores.containsKey(shopId)) stores.put(shopId, new JSONArray());
        stores.get(shopId).add(s);
        return id;
    }

    public synchronized void setLatestVersion(String version, String url) {
        latestVersion = version;
        latestUrl = url;
    }

    public synchronized void setMinute(long ms) {
        minute = ms;
    }

    /** How long an STS token that sts/getsts issues from now on stays valid. */
    public synchronized void setStsSeconds(long seconds) {
        stsSeconds = seconds;
    }

    /** The plate read from any image without a plate of its own. */
    public synchronized void addPlate(String number) {
        latestPlate = number;
    }

    public synchronized void addPlate(String imageMd5, String number) {
        plates.put(imageMd5.toLowerCase(), number);
    }

    public synchronized byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public synchronized byte[] upload(int id) {
        return uploads.get(id);
    }

    /** Files uploadimgali accepted under the order_id the app sent. */
    public synchronized List<String> orderImages(String orderId) {
        List<String> l = orderImages.get(orderId);
        return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
    }

    public synchronized List<JSONObject> stsIssued() {
        return new ArrayList<JSONObject>(stsIssued);
    }

    /** Every request of the app: its params plus method, host (proxy form, else "") and path (an OSS PUT: bytes, token). */
    public List<Map<String, String>> requests() {
        return new ArrayList<Map<String, String>>(requests);
    }

    public List<Map<String, String>> requestsTo(String path) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : requests) {
            if (r.get("path").equals(path.startsWith("/") ? path : "/" + path)) out.add(r);
        }
        return out;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : "";
        String path = uri.getPath();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> p = new LinkedHashMap<String, String>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!host.endsWith(".aliyuncs.com")) {
            parse(uri.getRawQuery(), p);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, "UTF-8"), p);
        }
        if (path.startsWith("/dispatch/")) {
            json(ex, dispatch(path.substring(10), p));
            return;
        }
        Map<String, String> rec = new LinkedHashMap<String, String>(p);
        rec.put("method", ex.getRequestMethod());
        rec.put("host", host);
        rec.put("path", path);
        requests.add(rec);
        Object reply = null;
        // Only the x-oss-security-token header is checked, against the tokens sts() issued and
        // their expiry; the Authorization signature and access key id are never verified, whereas
        // OSS refuses a request whose signature does not match.
        if (host.endsWith(".aliyuncs.com") && ex.getRequestMethod().equals("PUT")) {
            rec.put("bytes", String.valueOf(body.length));
            rec.put("token", ex.getRequestHeaders().getFirst("x-oss-security-token"));
            String refused = tokenError(rec.get("token"));
            if (refused != null) {
                send(ex, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + refused
                        + "</Code><Message>" + refused + "</Message><RequestId>" + hex(12).toUpperCase()
                        + "</RequestId><HostId>" + host + "</HostId></Error>").getBytes("UTF-8"));
                return;
            }
            synchronized (this) {
                // Only the body is kept, in memory: the Content-Type and other object metadata
                // that OSS stores with an object are dropped, and everything is lost when the
                // server stops.
                objects.put(host.substring(0, host.indexOf('.')) + path, body); // bucket + "/key"
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5(body).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", hex(12).toUpperCase());
            send(ex, 200, null, new byte[0]);
            return;
        } else if (path.startsWith("/pages/")) {
            File f = new File(pagesDir, path.substring(7));
            if (f.isFile() && f.getCanonicalPath().startsWith(pagesDir.getCanonicalPath() + File.separator)) {
                send(ex, 200, "application/javascript; charset=utf-8", Files.readAllBytes(f.toPath()));
                return;
            }
        } else if (host.equals("api.jisuapi.com") && path.equals("/licenseplaterecognition/recognize")) {
            // No appkey is required or checked here, unlike the jisuapi service, which refuses
            // calls without one.
            reply = recognize(p.get("pic"));
        } else if (host.isEmpty() && path.startsWith("/api/native/")) {
            reply = node(path.substring(12), p);
        } else if (host.isEmpty() && path.equals("/sts/getsts")) {
            reply = sts();
        } else if (host.isEmpty() && path.startsWith("/ErpShopWeb/jydsInterfaceApp/")) {
            reply = java(path.substring(29), p);
        }
        if (reply == null) {
            send(ex, 404, "text/plain", ("not found: " + uri).getBytes("UTF-8"));
        } else {
            json(ex, reply);
        }
    }

    private synchronized JSONObject node(String call, Map<String, String> p) {
        JSONObject u = users.get(p.get("uid"));
        if (call.equals("login")) {
            for (JSONObject c : users.values()) {
                if (p.get("tel") != null && p.get("tel").equals(c.getString("tel"))
                        && p.get("password") != null && p.get("password").equals(c.getString("password"))) {
                    return obj("status", 1, "data", obj("id", c.get("id"), "name", c.get("name"), "tel", c.get("tel"),
                            "shop_id", c.get("shop_id"), "large_area_id", c.get("large_area_id")));
                }
            }
            return obj("status", 0, "message", "手机号或密码错误");
        } else if (call.equals("checkupdate")) {
            boolean newer = latestVersion != null && compareVersions(latestVersion, p.get("version")) > 0;
            return newer ? obj("update", 1, "url", latestUrl) : obj("update", 0);
        } else if (call.equals("checkhistory")) {
            JSONObject o = u == null ? null : openTask(p.get("uid"));
            JSONObject r = obj("status", o == null ? 0 : 1);
            if (o != null) {
                JSONObject d = new JSONObject(true);
                for (String k : TASK_FIELDS) d.put(k, o.get(k));
                r.put("data", d);
            }
            if (u != null) r.put("position", obj("busy", u.getString("busy")));
            return r;
        } else if (call.equals("setorderstatus")) {
            JSONObject o = orders.get(toInt(p.get("order_id")));
            if (o == null) return obj("status", 0, "message", "订单不存在");
            if (o.getIntValue("status") == 0) return obj("status", 0, "message", "订单已取消");
            o.put("status", toInt(p.get("status")));
            return obj("status", 1, "message", "修改成功");
        } else if (call.equals("setuserstatus")) {
            if (u == null) return obj("status", 0, "is_delete", 1);
            for (String k : new String[]{"busy", "lat", "lng", "online"}) {
                if (p.containsKey(k)) u.put(k, p.get(k));
            }
            return obj("status", 1, "is_delete", 0);
        } else if (call.equals("updatetaskpath")) {
            for (JSONObject o : orders.values()) {
                if (o.containsKey("id") && o.getString("id").equals(p.get("task_id"))) {
                    o.getJSONArray("path").add(obj("user_id", p.get("user_id"), "lat", p.get("lat"), "lng", p.get("lng"),
                            "time", System.currentTimeMillis()));
                    return obj("status", 1, "message", "ok");
                }
            }
            return obj("status", 0, "message", "任务不存在");
        } else if (call.equals("uploadimg")) {
            byte[] img = decode(p.get("img"));
            if (img == null || img.length == 0) return obj("status", 0, "message", "图片错误");
            int id = nextId++;
            uploads.put(id, img);
            return obj("status", 1, "filename", "img/" + id + ".jpg", "id", id, "message", "上传成功");
        } else if (call.equals("uploadimgali")) {
            String name = p.get("filename");
            for (String k : objects.keySet()) {
                if (k.substring(k.indexOf('/') + 1).equals(name)) {
                    if (!orderImages.containsKey(p.get("order_id"))) orderImages.put(p.get("order_id"), new ArrayList<String>());
                    orderImages.get(p.get("order_id")).add(name);
                    return obj("status", 1);
                }
            }
            return obj("status", 0, "message", "文件不存在");
        }
        return null;
    }

    private synchronized JSONObject java(String call, Map<String, String> p) {
        JSONArray m = new JSONArray();
        if (call.equals("getMinute")) {
            m.add(obj("content", String.valueOf(minute)));
            return obj("retCode", 200, "m", m);
        } else if (call.equals("getareauser")) {
            for (JSONObject u : users.values()) {
                if (String.valueOf(p.get("large_area_id")).equals(u.getString("large_area_id"))) {
                    JSONObject o = openTask(u.getString("id"));
                    m.add(obj("uid", u.get("id"), "name", u.get("name"), "busy", u.get("busy"), "online", u.get("online"),
                            "taskId", o == null ? 0 : o.getIntValue("id"), "lat", u.get("lat"), "lng", u.get("lng")));
                }
            }
            return obj("retCode", 200, "m", m);
        } else if (call.equals("getshoplist")) {
            if (stores.containsKey(p.get("shop_id"))) m.addAll(stores.get(p.get("shop_id")));
            return obj("retCode", 1, "m", m);
        }
        return null;
    }

    private synchronized JSONObject sts() {
        JSONObject r = obj("AccessKeyId", "STS." + hex(12), "AccessKeySecret", hex(20), "SecurityToken", hex(48),
                "Expiration", System.currentTimeMillis() + stsSeconds * 1000);
        stsIssued.add(r);
        return r;
    }

    /** Why OSS refuses a request with this security token; null when it was issued and has not expired. */
    private synchronized String tokenError(String token) {
        for (JSONObject t : stsIssued) {
            if (t.getString("SecurityToken").equals(token)) {
                return t.getLongValue("Expiration") > System.currentTimeMillis() ? null : "SecurityTokenExpired";
            }
        }
        return "InvalidAccessKeyId";
    }

    /** Cannot read plates: checks the picture is valid base64, then gives the plate set for it. */
    private synchronized JSONObject recognize(String pic) {
        byte[] img = decode(pic);
        if (img == null || img.length == 0) return obj("status", 201, "msg", "图片错误");
        String number = plates.containsKey(md5(img)) ? plates.get(md5(img)) : latestPlate;
        if (number == null) return obj("status", 202, "msg", "没有识别到车牌");
        return obj("status", 0, "msg", "ok", "result", obj("number", number));
    }

    private JSONObject dispatch(String call, Map<String, String> p) {
        JSONObject r = obj("status", 1);
        if (call.equals("adduser")) {
            r.put("user", addUser(toInt(p.get("id")), p.get("name"), p.get("tel"), p.get("password"),
                    p.get("shop_id"), p.get("large_area_id")));
        } else if (call.equals("addareauser")) {
            r.put("user", addAreaUser(toInt(p.get("id")), p.get("name"), p.get("large_area_id"),
                    Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")),
                    "1".equals(p.get("online")), "1".equals(p.get("busy"))));
        } else if (call.equals("deleteuser")) {
            deleteUser(toInt(p.get("id")));
        } else if (call.equals("createorder")) {
            r.put("order_id", createOrder(p));
        } else if (call.equals("assignorder")) {
            r.put("id", assignOrder(toInt(p.get("order_id")), toInt(p.get("uid"))));
        } else if (call.equals("cancelorder")) {
            cancelOrder(toInt(p.get("order_id")));
        } else if (call.equals("addstore")) {
            r.put("id", addStore(p.remove("shop_id"), p));
        } else if (call.equals("setlatestversion")) {
            setLatestVersion(p.get("version"), p.get("url"));
        } else if (call.equals("setminute")) {
            setMinute(Long.parseLong(p.get("ms")));
        } else if (call.equals("addplate")) {
            if (p.containsKey("md5")) addPlate(p.get("md5"), p.get("number"));
            else addPlate(p.get("number"));
        } else if (call.equals("requests")) {
            r.put("requests", requests());
        } else {
            return obj("status", 0, "message", "unknown call " + call);
        }
        return r;
    }

    // ---- helpers ----

    /** The user's assigned, unfinished order: 2 en route or 3 arrived. */
    private JSONObject openTask(String uid) {
        for (JSONObject o : orders.values()) {
            int s = o.getIntValue("status");
            if (uid.equals(o.getString("uid")) && (s == 2 || s == 3)) return o;
        }
        return null;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int toInt(String s) {
        String d = s == null ? "" : s.trim().replaceAll("[^0-9].*$", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Strict base64 (line breaks allowed, as Android's Base64.DEFAULT writes them); null if invalid. */
    private static byte[] decode(String s) {
        try {
            return s == null ? null : Base64.getDecoder().decode(s.replaceAll("[\\r\\n]", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String md5(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    /** Starts on 18080 (or the given port); "--demo" adds the driver 13800000000 / 123456. */
    public static void main(String[] args) throws IOException {
        int port = 18080;
        boolean demo = false;
        for (String a : args) {
            if (a.equals("--demo")) demo = true;
            else port = Integer.parseInt(a);
        }
        Backend b = new Backend(port).start();
        if (demo) b.addUser(1, "演示司机", "13800000000", "123456", "1", "1");
        System.out.println("back end on " + b.url() + ", pages from " + b.pagesDir.getAbsolutePath());
    }
}
