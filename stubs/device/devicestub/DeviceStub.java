/*
 * Stand-in for the in-vehicle camera/alarm device: serves its HTTP JSON API (every endpoint of the app's
 * com.dalrelor.common.network.api.RequestApi, POST <base>/<name>.do) on a loopback port, holds the device's
 * state in memory (seeded from device.json), serves the files its export actions make (GET /files/...) and
 * pushes JT/T 1078 live video (VideoPusher) after startVideo.do.
 * Start with DeviceStub.start(port) (0 = any free port) or main(args) (args[0] = port); stop with stop().
 */
package devicestub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each exchange runs through handle: a GET for a path that publish has stored returns those bytes,
 * and a POST to a .do path is added to requests and then answered by answer while the instance
 * lock is held. A request left without an answer gets a 404 JSON result, and an exception gets a
 * 500. answer handles actions with side effects case by case. Any other set<X> name is merged into
 * the state entry its getter reads, and any other name returns its state entry as stored. reset.do
 * re-reads the seed, and an uploaded paramFile replaces the whole state.
 */
public final class DeviceStub {
    /** One request received: endpoint (e.g. "setSpeed.do") and its body (JSON text, or a summary of a multipart upload). */
    public static final class Request {
        public final String endpoint;
        public final String body;

        Request(String endpoint, String body) {
            this.endpoint = endpoint;
            this.body = body;
        }

        @Override
        public String toString() {
            return endpoint + " " + body;
        }
    }

    /** An export or log action: the first status poll reports it running, later polls report it done. */
    private static final class Job {
        final String url;
        final int total;
        int polls;

        Job(String url, int total) {
            this.url = url;
            this.total = total;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Fields that identify an element of a list, so a setter sending one element updates just that element. */
    private static final String[] KEYS = {"ID", "id", "devId", "confId", "io_type_id", "alarm_type", "alarmType", "index", "sigId"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Integer, VideoPusher> videos = new ConcurrentHashMap<>();
    private JsonObject state;
    private Job videoExport, imgExport, logPush;
    private int counter;

    private DeviceStub(int port) throws IOException {
        state = seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "devicestub-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static DeviceStub start(int port) throws IOException {
        return new DeviceStub(port);
    }

    public static void main(String[] args) throws Exception {
        DeviceStub stub = start(args.length > 0 ? Integer.parseInt(args[0].trim()) : 0);
        System.out.println("Device stand-in listening at " + stub.baseUrl());
        new CountDownLatch(1).await();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        for (VideoPusher v : videos.values()) v.halt();
        videos.clear();
        server.stop(0);
        pool.shutdownNow();
    }

    /** The JSON a getter answers, by endpoint name ("speed.do" or "speed"); null if none. */
    public synchronized String get(String endpoint) {
        JsonElement e = state.get(key(endpoint));
        return e == null ? null : GSON.toJson(e);
    }

    /** Replaces what a getter answers. */
    public synchronized void put(String endpoint, String json) {
        state.add(key(endpoint), JsonParser.parseString(json));
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Bytes received by upload.do, by multipart field name ("file", "paramFile", "voiceFile", "BsdCalibrations"). */
    public Map<String, byte[]> uploads() {
        return uploads;
    }

    public boolean isStreaming(int id) {
        VideoPusher v = videos.get(id);
        return v != null && v.isAlive();
    }

    private static String key(String endpoint) {
        return endpoint.endsWith(".do") ? endpoint.substring(0, endpoint.length() - 3) : endpoint;
    }

    private static JsonObject seed() throws IOException {
        InputStream in = DeviceStub.class.getResourceAsStream("/device.json");
        if (in == null) in = new FileInputStream("stubs/device/device.json");
        try (InputStream r = in) {
            // the seed's yyyy-MM dates (its recordings) fall in the month the stand-in starts in
            String text = new String(readAll(r), StandardCharsets.UTF_8).replace("yyyy-MM-", new SimpleDateFormat("yyyy-MM-").format(new Date()));
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            o.remove("_comment");
            return o;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            byte[] file = files.get(path);
            if ("GET".equals(ex.getRequestMethod()) && file != null) {
                send(ex, 200, "application/octet-stream", file);
                return;
            }
            JsonElement answer = null;
            if ("POST".equals(ex.getRequestMethod()) && path.endsWith(".do")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String text = type != null && type.startsWith("multipart/") ? multipart(body, type) : new String(body, StandardCharsets.UTF_8);
                requests.add(new Request(path, text));
                synchronized (this) {
                    answer = answer(ex, key(path), text);
                }
            }
            int code = answer == null ? 404 : 200;
            if (answer == null) answer = result(404, "unknown endpoint " + path, null);
            send(ex, code, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(result(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(HttpExchange ex, String name, String text) throws IOException {
        JsonObject in = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        switch (name) {
            case "upload":
                // a config (part paramFile) in the form exportParam.do hands it out becomes the device's state
                if (text.startsWith("paramFile=")) state = importParam(uploads.get("paramFile"));
                return result(0, "", new JsonPrimitive(text.trim()));
            case "reset":
                state = seed();
                return result(0, "", null);
            case "restart": case "calcdsm": case "formatDisk": case "importParam":
                return result(0, "", null);
            case "devStatus": {
                JsonObject o = state.getAsJsonObject(name).deepCopy(), speed = state.getAsJsonObject("speed");
                // the speed speed.do holds: mode 0 its custom speed, 1 the test speed 80, 2 the GPS speed devStatus holds
                int mode = speed.get("speedMode").getAsInt();
                o.addProperty("speedMode", mode);
                if (mode != 2) o.add("speed", mode == 1 ? new JsonPrimitive(80) : speed.get("speed"));
                if (logPush != null) o.addProperty("logMode", logPush.polls++ == 0 ? 1 : 2);
                if (videoExport != null) {
                    int status = videoExport.polls == 0 ? 1 : 2;
                    o.addProperty("exportVideoStatus", status);
                    o.add("exportVideoProgress", progress(videoExport, status));
                }
                return o;
            }
            case "exportVideo": {
                Map<String, byte[]> entries = new LinkedHashMap<>();
                ByteArrayOutputStream video = new ByteArrayOutputStream();
                for (int n = 0; n < 2 * VideoPusher.GOP; n++) video.write(VideoPusher.frame(n));
                JsonArray ids = arr(in, "id");
                for (JsonElement id : ids) entries.put("ch" + id.getAsInt() + ".h264", video.toByteArray());
                if (ids.size() == 0) entries.put("ch0.h264", video.toByteArray());
                videoExport = new Job(publish(ex, "video_" + (++counter), entries), entries.size());
                return result(0, "", null);
            }
            case "queryExportStatus": {
                JsonObject o = new JsonObject();
                int status = videoExport == null ? -1 : videoExport.polls++ == 0 ? 1 : 2;
                o.addProperty("status", status);
                o.addProperty("msg", videoExport == null ? "no export task" : "");
                o.addProperty("url", status == 2 ? videoExport.url : null);
                o.add("data", progress(videoExport, status));
                return o;
            }
            case "exportAlarmImg":
                imgExport = new Job(publish(ex, "alarm_img_" + (++counter), Collections.singletonMap("alarm_1.png", faceImage())), 1);
                return result(0, "", null);
            case "queryExportImgStatus": {
                if (imgExport == null) return result(-1, "no export task", null);
                return imgExport.polls++ == 0 ? result(1, "", null) : result(0, "", new JsonPrimitive(imgExport.url));
            }
            case "exportParam":
                return result(0, "", new JsonPrimitive(publish(ex, "param_" + (++counter),
                        Collections.singletonMap("device.json", GSON.toJson(state).getBytes(StandardCharsets.UTF_8)))));
            case "pushLog":
            case "testModeExport": {
                StringBuilder log = new StringBuilder();
                synchronized (requests) {
                    for (Request r : requests) log.append(r).append('\n');
                }
                String url = publish(ex, (name.equals("pushLog") ? "log_" : "testmode_") + (++counter),
                        Collections.singletonMap("device.log", log.toString().getBytes(StandardCharsets.UTF_8)));
                if (name.equals("pushLog")) logPush = new Job(url, 1);
                return result(0, "", new JsonPrimitive(url));
            }
            case "exportBsdCalibrations":
                return result(0, "", new JsonPrimitive(publish(ex, "bsd_calibrations_" + (++counter),
                        Collections.singletonMap("bsd_calibrations.json", GSON.toJson(state.get("getBsdConfList")).getBytes(StandardCharsets.UTF_8)))));
            case "searchVideo":
                return searchVideo(in);
            case "startVideo": {
                int id = in.get("id").getAsInt();
                VideoPusher old = videos.remove(id);
                if (old != null) old.halt();
                // connects back to the host the request came from (the reported ip is the phone's Wi-Fi address)
                VideoPusher v = new VideoPusher(id, ex.getRemoteAddress().getAddress(), in.get("port").getAsInt());
                videos.put(id, v);
                v.start();
                return result(0, "", null);
            }
            case "stopVideo": {
                VideoPusher v = videos.remove(in.get("id").getAsInt());
                if (v != null) v.halt();
                return result(0, "", null);
            }
            case "wheelAutoCalibration":
                return result(0, "", state.get("wheelParam"));
            case "addBsdConfig": {
                JsonArray list = arr(state.getAsJsonObject("getBsdConfList"), "bsdConfList");
                int max = 0;
                for (JsonElement e : list) max = Math.max(max, e.getAsJsonObject().get("confId").getAsInt());
                JsonObject c = list.size() > 0 ? list.get(list.size() - 1).getAsJsonObject().deepCopy() : new JsonObject();
                c.addProperty("confId", max + 1);
                list.add(c);
                state.getAsJsonObject("getBsdConfList").add("bsdConfList", list);
                JsonObject o = result(0, "", null);
                o.remove("data");
                o.add("bsdConfig", c);
                return o;
            }
            case "setBsdCalibration": {
                merge(state.getAsJsonObject("bsdCalibration"), in);
                JsonArray cals = arr(in, "calibrations");
                JsonObject o = result(0, "", null);
                o.remove("data");
                if (cals.size() > 0) {
                    JsonArray stored = arr(state.getAsJsonObject("bsdCalibration"), "calibrations");
                    int i = indexOf(stored, "devId", cals.get(0).getAsJsonObject().get("devId"));
                    o.add("calibration", i >= 0 ? stored.get(i) : cals.get(0));
                }
                return o;
            }
            case "setLoadCalibration":
                return setLoadCalibration(in);
            case "setCvbsShowType": {
                JsonObject cur = state.getAsJsonObject("cvbsShowType");
                JsonElement boxes = in.remove("box_list");
                merge(cur, in);
                JsonArray types = arr(cur, "cvbsShowTypeList");
                int i = indexOf(types, "typeId", cur.get("curCvbsShowTypeId"));
                if (boxes != null && i >= 0) types.get(i).getAsJsonObject().add("box_list", boxes);
                return result(0, "", null);
            }
            case "captureDriverImage": {
                JsonObject o = state.getAsJsonObject(name).deepCopy();
                o.getAsJsonObject("image").addProperty("imageFileName", "face_" + (++counter) + ".png");
                return o;
            }
            case "downloadDriverInfo":
                return updateFaces(in);
            case "queryDriverInfo": {
                JsonArray list = arr(state.getAsJsonObject(name), "driverList"), page = new JsonArray();
                int size = in.has("size") ? in.get("size").getAsInt() : 10, from = (in.has("begin") ? in.get("begin").getAsInt() : 0) * size;
                for (int i = from; i < Math.min(list.size(), from + size); i++) page.add(list.get(i));
                JsonObject o = new JsonObject();
                o.add("driverList", page);
                o.addProperty("driverListNum", page.size());
                o.addProperty("driverTotalNum", list.size());
                return o;
            }
            case "setMisc":
                // the Operator dialog's save (operator_id without the operator_enable full saves echo) sets operator fields only
                if (in.has("operator_id") && !in.has("operator_enable"))
                    in.entrySet().removeIf(e -> !e.getKey().startsWith("operator_") && !e.getKey().equals("rsa_pubkey"));
                break;
            default:
                break;
        }
        if (name.startsWith("set") && name.length() > 3) {
            // set<X>.do stores its body where the getter <x>.do / get<X>.do / <X>.do reads it
            String x = name.substring(3), key = Character.toLowerCase(x.charAt(0)) + x.substring(1);
            for (String k : new String[]{key, "get" + x, x}) {
                if (state.has(k)) {
                    key = k;
                    break;
                }
            }
            JsonElement cur = state.get(key);
            if (cur != null && cur.isJsonObject()) merge(cur.getAsJsonObject(), in);
            else state.add(key, in);
            return result(0, "", null);
        }
        return state.get(name);
    }

    private JsonObject searchVideo(JsonObject in) {
        long from = time(in.get("startTime"), Long.MIN_VALUE), to = time(in.get("endTime"), Long.MAX_VALUE);
        Set<Integer> ids = new HashSet<>();
        for (JsonElement id : arr(in, "id")) ids.add(id.getAsInt());
        JsonObject all = state.getAsJsonObject("searchVideo"), out = new JsonObject();
        for (String list : new String[]{"main", "backup"}) {
            JsonArray groups = new JsonArray();
            for (JsonElement g : arr(all, list)) {
                JsonObject group = g.getAsJsonObject();
                if (!ids.isEmpty() && !ids.contains(group.get("id").getAsInt())) continue;
                JsonArray videos = within(arr(group, "video"), from, to);
                if (videos.size() == 0) continue;
                group = group.deepCopy();
                group.add("video", videos);
                groups.add(group);
            }
            out.add(list, groups);
        }
        out.add("alarm", within(arr(all, "alarm"), from, to));
        return out;
    }

    /** upload.do's paramFile: the tar exportParam.do hands out (its device.json is read) or that JSON alone. */
    private static JsonObject importParam(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        for (int at = 0; !text.trim().startsWith("{") && at + 512 <= data.length && data[at] != 0; ) {
            int size = Integer.parseInt(new String(data, at + 124, 11, StandardCharsets.US_ASCII).trim(), 8);
            String entry = new String(data, at, 100, StandardCharsets.US_ASCII).trim();
            if (entry.endsWith("device.json")) text = new String(data, at + 512, size, StandardCharsets.UTF_8);
            at += 512 + (size + 511) / 512 * 512;
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonArray within(JsonArray list, long from, long to) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (time(o.get("endTime"), Long.MAX_VALUE) >= from && time(o.get("startTime"), Long.MIN_VALUE) <= to) out.add(o);
        }
        return out;
    }

    private static long time(JsonElement e, long fallback) {
        if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) return fallback;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(e.getAsString()).getTime();
        } catch (ParseException ignored) {
            return fallback;
        }
    }

    /** LoadCalibration rows carry op add / update / delete; an added row gets the next index. */
    private JsonObject setLoadCalibration(JsonObject in) {
        JsonObject cur = state.getAsJsonObject("loadCalibration");
        if (in.has("fullLoadWeight")) cur.add("fullLoadWeight", in.get("fullLoadWeight"));
        JsonArray list = arr(cur, "calibrationList");
        int index = -1;
        for (JsonElement e : arr(in, "calibrationList")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String op = row.has("op") ? row.get("op").getAsString() : "";
            int i = indexOf(list, "index", row.get("index"));
            row.addProperty("op", "");
            if ("add".equals(op) || i < 0 && !"delete".equals(op)) {
                index = -1;
                for (JsonElement r : list) index = Math.max(index, r.getAsJsonObject().get("index").getAsInt());
                row.addProperty("index", ++index);
                list.add(row);
            } else if ("delete".equals(op)) {
                if (i >= 0) list.remove(i);
                index = row.get("index").getAsInt();
            } else {
                merge(list.get(i).getAsJsonObject(), row);
                index = row.get("index").getAsInt();
            }
        }
        cur.add("calibrationList", list);
        JsonObject o = result(0, "", null);
        o.remove("data");
        o.addProperty("index", index);
        return o;
    }

    /** downloadDriverInfo.do: operationType 2 deletes faces by faceID, any other adds or replaces them. */
    private JsonObject updateFaces(JsonObject in) {
        JsonObject faces = state.getAsJsonObject("queryDriverInfo");
        JsonArray list = arr(faces, "driverList");
        int op = in.has("operationType") ? in.get("operationType").getAsInt() : 0;
        for (JsonElement e : arr(in, "driverList")) {
            JsonObject d = e.getAsJsonObject();
            int i = indexOf(list, "faceID", d.get("faceID"));
            if (op == 2) {
                if (i >= 0) list.remove(i);
                continue;
            }
            JsonObject p = new JsonObject();
            p.addProperty("driverName", d.has("driverName") ? d.get("driverName").getAsString() : "");
            p.addProperty("faceID", d.has("faceID") ? d.get("faceID").getAsString() : "face_" + (++counter));
            p.add("imageData", state.getAsJsonObject("captureDriverImage").getAsJsonObject("image").get("imageData"));
            p.addProperty("imageFormat", d.has("imageFormat") ? d.get("imageFormat").getAsInt() : 1);
            if (i >= 0) list.set(i, p);
            else list.add(p);
        }
        faces.add("driverList", list);
        faces.addProperty("driverListNum", list.size());
        faces.addProperty("driverTotalNum", list.size());
        return result(0, "", null);
    }

    private byte[] faceImage() {
        String data = state.getAsJsonObject("captureDriverImage").getAsJsonObject("image").get("imageData").getAsString();
        return java.util.Base64.getDecoder().decode(data);
    }

    private static JsonObject progress(Job job, int status) {
        JsonObject p = new JsonObject();
        p.addProperty("total", job == null ? 0 : job.total);
        p.addProperty("success", status == 2 ? job.total : 0);
        p.addProperty("failed", 0);
        return p;
    }

    /** Shallow-to-deep merge of a setter's body into the getter's bean; -1 or "" (the beans' "unset") keeps the old value. */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey()), v = e.getValue();
            String key = v.isJsonArray() ? listKey(v.getAsJsonArray()) : null;
            if (old != null && old.isJsonObject() && v.isJsonObject()) {
                merge(old.getAsJsonObject(), v.getAsJsonObject());
            } else if (old != null && old.isJsonArray() && key != null) {
                for (JsonElement item : v.getAsJsonArray()) {
                    int i = indexOf(old.getAsJsonArray(), key, item.getAsJsonObject().get(key));
                    if (i < 0) old.getAsJsonArray().add(item.deepCopy());
                    else merge(old.getAsJsonArray().get(i).getAsJsonObject(), item.getAsJsonObject());
                }
            } else if (!(old != null && v.isJsonPrimitive() && (v.getAsJsonPrimitive().isNumber() ? v.getAsInt() == -1 : v.getAsString().isEmpty()))) {
                into.add(e.getKey(), v.deepCopy());
            }
        }
    }

    private static String listKey(JsonArray list) {
        for (String k : KEYS) {
            boolean all = list.size() > 0;
            for (JsonElement e : list) all &= e.isJsonObject() && e.getAsJsonObject().has(k);
            if (all) return k;
        }
        return null;
    }

    private static int indexOf(JsonArray list, String key, JsonElement value) {
        for (int i = 0; value != null && i < list.size(); i++) {
            if (list.get(i).isJsonObject() && value.equals(list.get(i).getAsJsonObject().get(key))) return i;
        }
        return -1;
    }

    private static JsonArray arr(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject result(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /** Stores a tar (a directory entry, then the files) for GET and answers its url on the host the request came to. */
    private String publish(HttpExchange ex, String base, Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tarHeader(out, base + "/", '5', 0);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] data = e.getValue();
            tarHeader(out, base + "/" + e.getKey(), '0', data.length);
            out.write(data, 0, data.length);
            out.write(new byte[(512 - data.length % 512) % 512], 0, (512 - data.length % 512) % 512);
        }
        out.write(new byte[1024], 0, 1024);
        files.put("files/" + base + ".tar", out.toByteArray());
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = ex.getLocalAddress().getAddress().getHostAddress() + ":" + port();
        return "http://" + host + "/files/" + base + ".tar";
    }

    private static void tarHeader(ByteArrayOutputStream out, String name, char type, int size) {
        byte[] h = new byte[512];
        ascii(h, 0, name);
        ascii(h, 100, type == '5' ? "0000755" : "0000644");
        ascii(h, 108, "0000000");
        ascii(h, 116, "0000000");
        ascii(h, 124, String.format("%011o", size));
        ascii(h, 136, String.format("%011o", System.currentTimeMillis() / 1000));
        h[156] = (byte) type;
        ascii(h, 257, "ustar");
        ascii(h, 263, "00");
        Arrays.fill(h, 148, 156, (byte) ' ');
        int sum = 0;
        for (byte b : h) sum += b & 0xFF;
        ascii(h, 148, String.format("%06o", sum));
        h[154] = 0;
        out.write(h, 0, h.length);
    }

    private static void ascii(byte[] h, int at, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, at, b.length);
    }

    /** Keeps each part's bytes by field name and returns a summary line per part. */
    private String multipart(byte[] body, String type) {
        byte[] dash = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder summary = new StringBuilder();
        int pos = find(body, dash, 0);
        while (pos >= 0) {
            int start = pos + dash.length + 2;  // past the boundary and its CRLF (or the final "--")
            int headEnd = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : find(body, dash, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String field = attr(head, "name"), file = attr(head, "filename");
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (field != null) uploads.put(field, data);
            summary.append(field).append('=').append(file != null ? file + " (" + data.length + " bytes)" : new String(data, StandardCharsets.UTF_8)).append('\n');
            pos = next;
        }
        return summary.toString();
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int find(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }
}
