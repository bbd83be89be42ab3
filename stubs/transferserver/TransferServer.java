/*
 * Stand-in for outside infrastructure: the file-transfer service's server, which the SDK under
 * com.lanlazo talks to and which cannot be reached from here. A small working replacement that
 * speaks the same protocol on the loopback interface only: device registration, keys, sessions
 * and relayed file bytes, kept as real files in a storage directory until the key expires.
 */
package transferserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints (all JSON calls are POST):
 * <pre>
 *   /api/device/register        register (or refresh) a device: {device_id, device_password?, device_name}
 *   /api/key/create             a key for a send: {key, server, created_time, expires_time}
 *   /api/key/update/{key}       replace the file list of one's own key
 *   /api/key/search/{key}       find a key to receive (404 when unknown or expired)
 *   /api/key/delete/{key}       delete one's own key and its files
 *   /api/key/push/{key}/{device} hand a key to a registered device: {received_device_id}
 *   /api/key/push/query/{key}   the details of a pushed key: size, files, comment, the sender's profile
 *   /api/friend/search          profiles of the given device ids: {device: [...]}
 *   /api/device/nearby/publish  show the caller to nearby searches for a while: {timeout}
 *   /api/device/nearby/search   the other devices that published themselves: {device: [...]}
 *   /api/user/device/list       every registered device (the server has one user): {device: [...]}
 *   /push/sub, /push/get        the push service: sub waits for a key pushed to the device,
 *                               get hands over (and forgets) one waiting key, as a push
 *                               service sends one message per key; the rest stay queued
 *   /s/send, /s/recv            session state (query, transfer, complete, cancel, fail)
 *   PUT /f/{key}/{index}        upload bytes of one file (Content-Range start honoured)
 *   GET /f/{key}/{index}        download a whole uploaded file (Range: bytes=N- honoured)
 *   GET /l/{key}/{name}         a key's link: the file of that name, once uploaded
 * </pre>
 * API calls need a non-empty Paprika-Key header; all but registration, and the push service,
 * need the device's basic auth.
 * Run: java -cp target/classes:&lt;gson jar&gt; transferserver.TransferServer [port] [storage dir]
 */
public final class TransferServer {
    /** Lifetime of a direct key, in seconds. */
    static final long KEY_LIFETIME = 10 * 60;
    /** How long a download waits for its upload to complete before answering 404, in ms. */
    static final long DOWNLOAD_WAIT = 8000;
    /** How long a device stays visible to nearby searches after publishing itself, in seconds. */
    static final long NEARBY_LIFETIME = 10 * 60;
    /** How long a push subscription waits for a key before answering with none, in ms. */
    static final long PUSH_WAIT = 50000;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File storage;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();

    static final class Device {
        final String id;
        final String password;
        volatile String name;
        volatile String osType;
        volatile long nearbyUntil;
        /** Keys pushed to this device and not yet fetched by its push "get". */
        final List<String> pushed = new ArrayList<>();

        Device(String id, String password, String name) {
            this.id = id;
            this.password = password;
            this.name = name;
        }

        JsonObject profile() {
            JsonObject json = new JsonObject();
            json.addProperty("device_id", id);
            json.addProperty("device_name", name);
            // The server keeps no user profiles: a device's profile name is its registered name.
            json.addProperty("profile_name", name);
            if (osType != null) json.addProperty("os_type", osType);
            json.addProperty("has_push_id", true);
            return json;
        }
    }

    static final class StoredFile {
        final String name;
        final long size;
        volatile long time;
        final File data;

        StoredFile(String name, long size, long time, File data) {
            this.name = name;
            this.size = size;
            this.time = time;
            this.data = data;
        }

        long stored() {
            return data.exists() ? data.length() : 0;
        }

        boolean complete() {
            return stored() >= size;
        }
    }

    static final class Transfer {
        final String key;
        final String deviceId;
        final String mode;
        final long created;
        final long expires;
        volatile List<StoredFile> files;
        volatile String receiverId;
        volatile String cancelledBy;
        volatile String comment;

        Transfer(String key, String deviceId, String mode, long created, long expires, List<StoredFile> files) {
            this.key = key;
            this.deviceId = deviceId;
            this.mode = mode;
            this.created = created;
            this.expires = expires;
            this.files = files;
        }
    }

    static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private TransferServer(int port, File storage) throws IOException {
        this.storage = storage;
        if (!storage.isDirectory() && !storage.mkdirs()) {
            throw new IOException("Cannot create " + storage);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static TransferServer start(int port, File storage) throws IOException {
        TransferServer s = new TransferServer(port, storage);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The API base the client's transfer.server.url setting takes. */
    public String getApiUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    /** The push service base the client's transfer.push.url setting takes. */
    public String getPushUrl() {
        return "http://127.0.0.1:" + getPort() + "/push/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8320;
        File dir = new File(args.length > 1 ? args[1] : "transfer-server-data");
        TransferServer s = start(port, dir);
        System.out.println("Transfer server at " + s.getApiUrl() + ", push service at " + s.getPushUrl()
                + ", files in " + dir.getAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            purgeExpired();
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/f/")) {
                String[] parts = path.substring(3).split("/");
                if (parts.length != 2) throw new HttpError(404, "no such file");
                Transfer t = transfer(decode(parts[0]));
                int index = parseIndex(parts[1], t);
                if ("PUT".equals(method)) {
                    upload(exchange, t.files.get(index));
                } else if ("GET".equals(method)) {
                    download(exchange, t.files.get(index));
                } else {
                    throw new HttpError(405, method);
                }
                return;
            }
            if (path.startsWith("/l/") && "GET".equals(method)) {
                String[] parts = path.substring(3).split("/");
                if (parts.length != 2) throw new HttpError(404, "no such link");
                Transfer t = transfer(decode(parts[0]));
                String name = decode(parts[1]);
                for (StoredFile f : t.files) {
                    if (f.name.equals(name)) {
                        download(exchange, f);
                        return;
                    }
                }
                throw new HttpError(404, "no such file");
            }
            if (!"POST".equals(method)) throw new HttpError(405, method);
            JsonObject body = readJson(exchange);
            JsonObject reply;
            if (path.startsWith("/api/")) {
                String apiKey = exchange.getRequestHeaders().getFirst("Paprika-Key");
                if (apiKey == null || apiKey.trim().isEmpty() || "null".equals(apiKey)) {
                    throw new HttpError(401, "missing api key");
                }
                reply = api(exchange, path.substring(5), body);
            } else if ("/push/sub".equals(path) || "/push/get".equals(path)) {
                Device device = authenticate(exchange);
                if (path.endsWith("get")) {
                    respond(exchange, 200, pushedKeys(device).toString().getBytes(StandardCharsets.UTF_8), "application/json");
                    return;
                }
                reply = subscribe(device);
            } else if ("/s/send".equals(path)) {
                reply = sendSession(body);
            } else if ("/s/recv".equals(path)) {
                reply = receiveSession(body);
            } else {
                throw new HttpError(404, path);
            }
            respond(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (HttpError e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            respond(exchange, e.status, error.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            respond(exchange, 400, error.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } finally {
            exchange.close();
        }
    }

    private JsonObject api(HttpExchange exchange, String call, JsonObject body) throws HttpError {
        if ("device/register".equals(call)) {
            return register(exchange, body);
        }
        Device device = authenticate(exchange);
        if ("key/create".equals(call)) {
            return createKey(exchange, device, body, null);
        }
        if (call.startsWith("key/update/")) {
            Transfer old = transfer(decode(call.substring("key/update/".length())));
            if (!old.deviceId.equals(device.id)) throw new HttpError(403, "not your key");
            return createKey(exchange, device, body, old.key);
        }
        if (call.startsWith("key/search/")) {
            Transfer t = transfer(decode(call.substring("key/search/".length())));
            JsonObject reply = new JsonObject();
            reply.addProperty("key", t.key);
            reply.addProperty("device_id", t.deviceId);
            reply.addProperty("server", sessionServer(exchange));
            reply.addProperty("mode", "direct");
            reply.addProperty("expires_time", t.expires);
            return reply;
        }
        if (call.startsWith("key/push/query/")) {
            Transfer t = transfer(decode(call.substring("key/push/query/".length())));
            Device sender = devices.get(t.deviceId);
            long size = 0;
            for (StoredFile f : t.files) size += f.size;
            JsonObject reply = sender != null ? sender.profile() : new JsonObject();
            reply.addProperty("key", t.key);
            reply.addProperty("expires_time", t.expires);
            reply.addProperty("sent_time", t.created);
            reply.addProperty("file_number", t.files.size());
            reply.addProperty("file_size", size);
            if (t.comment != null) reply.addProperty("comment", t.comment);
            reply.addProperty("device_id", t.deviceId);
            return reply;
        }
        if (call.startsWith("key/push/")) {
            String[] parts = call.substring("key/push/".length()).split("/");
            if (parts.length != 2) throw new HttpError(404, call);
            Transfer t = transfer(decode(parts[0]));
            Device target = devices.get(decode(parts[1]));
            if (target == null) throw new HttpError(404, "no such device");
            if (body.has("comment") && !body.get("comment").isJsonNull()) t.comment = body.get("comment").getAsString();
            synchronized (target.pushed) {
                target.pushed.add(t.key);
                target.pushed.notifyAll();
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("received_device_id", target.id);
            return reply;
        }
        if ("friend/search".equals(call)) {
            JsonArray found = new JsonArray();
            if (body.has("device") && body.get("device").isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray("device")) {
                    Device d = devices.get(id.getAsString());
                    if (d != null) found.add(d.profile());
                }
            }
            return deviceList(found);
        }
        if ("device/nearby/publish".equals(call)) {
            device.nearbyUntil = System.currentTimeMillis() / 1000 + NEARBY_LIFETIME;
            JsonObject reply = new JsonObject();
            reply.addProperty("timeout", NEARBY_LIFETIME);
            return reply;
        }
        if ("device/nearby/search".equals(call) || "user/device/list".equals(call)) {
            boolean nearby = call.startsWith("device/");
            long now = System.currentTimeMillis() / 1000;
            JsonArray found = new JsonArray();
            for (Device d : devices.values()) {
                if (!nearby || (d != device && d.nearbyUntil >= now)) found.add(d.profile());
            }
            return deviceList(found);
        }
        if (call.startsWith("key/delete/")) {
            Transfer t = transfer(decode(call.substring("key/delete/".length())));
            if (!t.deviceId.equals(device.id)) throw new HttpError(403, "not your key");
            remove(t);
            JsonObject reply = new JsonObject();
            reply.addProperty("key", t.key);
            return reply;
        }
        throw new HttpError(404, call);
    }

    // ---------------------------------------------------------------- devices and keys

    private JsonObject register(HttpExchange exchange, JsonObject body) {
        String name = string(body, "device_name", "device");
        Device device = credentials(exchange);
        JsonObject reply = new JsonObject();
        if (device == null) {
            device = new Device(token(6), token(12), name);
            devices.put(device.id, device);
            reply.addProperty("device_password", device.password);
        } else {
            device.name = name;
        }
        device.osType = string(body, "os_type", device.osType);
        reply.addProperty("device_id", device.id);
        reply.addProperty("device_name", device.name);
        return reply;
    }

    private Device credentials(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) return null;
        Device device = devices.get(pair.substring(0, colon));
        return device != null && device.password.equals(pair.substring(colon + 1)) ? device : null;
    }

    private Device authenticate(HttpExchange exchange) throws HttpError {
        Device device = credentials(exchange);
        if (device == null) throw new HttpError(401, "unknown device");
        return device;
    }

    private JsonObject createKey(HttpExchange exchange, Device device, JsonObject body, String key) throws HttpError {
        JsonArray list = body.has("file") && body.get("file").isJsonArray() ? body.getAsJsonArray("file") : new JsonArray();
        if (list.size() == 0) throw new HttpError(400, "no files");
        String mode = string(body, "mode", "direct");
        long now = System.currentTimeMillis() / 1000;
        long lifetime = "upload".equals(mode) && body.has("timeout") ? body.get("timeout").getAsLong() : KEY_LIFETIME;
        if (key == null) {
            do {
                key = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
            } while (transfers.containsKey(key));
        } else {
            remove(transfers.get(key));
        }
        File dir = new File(storage, key);
        dir.mkdirs();
        List<StoredFile> files = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JsonObject f = list.get(i).getAsJsonObject();
            File data = new File(dir, i + ".bin");
            data.delete();
            files.add(new StoredFile(string(f, "name", "file" + i), f.get("size").getAsLong(), 0, data));
        }
        Transfer t = new Transfer(key, device.id, mode, now, now + lifetime, files);
        transfers.put(key, t);
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        reply.addProperty("server", sessionServer(exchange));
        reply.addProperty("created_time", t.created);
        reply.addProperty("expires_time", t.expires);
        reply.addProperty("link", "http://" + host(exchange) + "/l/" + key + "/" + encode(files.get(0).name));
        return reply;
    }

    private static JsonObject deviceList(JsonArray devices) {
        JsonObject reply = new JsonObject();
        reply.add("device", devices);
        return reply;
    }

    // ---------------------------------------------------------------- push service

    /** Waits, bounded, for a key pushed to the device; the reply names it, or nothing on timeout. */
    private JsonObject subscribe(Device device) throws HttpError {
        long deadline = System.currentTimeMillis() + PUSH_WAIT;
        JsonObject reply = new JsonObject();
        synchronized (device.pushed) {
            while (device.pushed.isEmpty() && System.currentTimeMillis() < deadline) {
                try {
                    device.pushed.wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    throw new HttpError(503, "stopping");
                }
            }
            if (!device.pushed.isEmpty()) reply.addProperty("key", device.pushed.get(0));
        }
        return reply;
    }

    private JsonArray pushedKeys(Device device) {
        JsonArray list = new JsonArray();
        synchronized (device.pushed) {
            while (list.size() == 0 && !device.pushed.isEmpty()) {
                String key = device.pushed.remove(0);
                Transfer t = transfers.get(key);
                if (t == null) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("key", key);
                entry.addProperty("action", "recv_key");
                entry.addProperty("peer_device_id", t.deviceId);
                list.add(entry);
            }
        }
        return list;
    }

    private static String sessionServer(HttpExchange exchange) {
        return "http://" + host(exchange) + "/s/";
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    // ---------------------------------------------------------------- sessions

    private JsonObject sendSession(JsonObject body) throws HttpError {
        Transfer t = transfers.get(string(body, "key", ""));
        String state = string(body, "state", "transfer");
        if (t == null) return state("fail");
        if ("cancel".equals(state) || "fail".equals(state)) {
            t.cancelledBy = "sender";
            return state(state);
        }
        if (t.cancelledBy != null) return state("cancel");
        // The sender's file list brings the modification times.
        if (body.has("file") && body.get("file").isJsonArray()) {
            JsonArray list = body.getAsJsonArray("file");
            for (int i = 0; i < list.size() && i < t.files.size(); i++) {
                JsonObject f = list.get(i).getAsJsonObject();
                if (f.has("time")) t.files.get(i).time = f.get("time").getAsLong();
            }
        }
        if ("complete".equals(state)) {
            boolean all = true;
            for (StoredFile f : t.files) all &= f.complete();
            if (all) {
                JsonObject reply = state("complete");
                reply.addProperty("key", t.key);
                return reply;
            }
        }
        JsonObject reply = state("query".equals(state) ? "query" : "transfer");
        reply.addProperty("key", t.key);
        reply.addProperty("parallel_transfer", false);
        if (t.receiverId != null) reply.addProperty("peer_device_id", t.receiverId);
        reply.add("file", fileList(t, null, !"query".equals(state)));
        return reply;
    }

    private JsonObject receiveSession(JsonObject body) throws HttpError {
        Transfer t = transfers.get(string(body, "key", ""));
        String state = string(body, "state", "transfer");
        if (t == null) return state("wrong_key");
        if (body.has("device_id")) t.receiverId = body.get("device_id").getAsString();
        if ("cancel".equals(state) || "fail".equals(state)) {
            t.cancelledBy = "receiver";
            return state(state);
        }
        if (t.cancelledBy != null) return state("cancel");
        if ("complete".equals(state)) {
            JsonObject reply = state("complete");
            reply.addProperty("key", t.key);
            return reply;
        }
        JsonObject reply = state("query".equals(state) ? "query" : "transfer");
        reply.addProperty("key", t.key);
        reply.addProperty("parallel_transfer", false);
        reply.addProperty("peer_device_id", t.deviceId);
        JsonArray held = body.has("file") && body.get("file").isJsonArray() ? body.getAsJsonArray("file") : null;
        reply.add("file", fileList(t, held, !"query".equals(state)));
        return reply;
    }

    /**
     * The transfer's files. For the sender "sent" is what the server holds; for the receiver it
     * is what the receiver says it holds (its "size", -1 meaning nothing), so it resumes there.
     */
    private static JsonArray fileList(Transfer t, JsonArray held, boolean withUrls) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < t.files.size(); i++) {
            StoredFile f = t.files.get(i);
            JsonObject entry = new JsonObject();
            entry.addProperty("name", f.name);
            entry.addProperty("size", f.size);
            entry.addProperty("time", f.time);
            long sent;
            if (held == null) {
                sent = f.stored();
            } else if (i < held.size() && held.get(i).getAsJsonObject().has("size")) {
                sent = Math.max(0, Math.min(f.size, held.get(i).getAsJsonObject().get("size").getAsLong()));
            } else {
                sent = 0;
            }
            entry.addProperty("sent", withUrls ? sent : 0);
            if (withUrls) {
                entry.addProperty("url", "http://{SERVER_IP}/f/" + t.key + "/" + i);
            }
            list.add(entry);
        }
        return list;
    }

    private static JsonObject state(String state) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", state);
        return reply;
    }

    // ---------------------------------------------------------------- file bytes

    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private void upload(HttpExchange exchange, StoredFile file) throws IOException, HttpError {
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        if (range != null) {
            Matcher m = CONTENT_RANGE.matcher(range);
            if (m.find()) start = Long.parseLong(m.group(1));
        }
        if (start > file.stored()) throw new HttpError(416, "gap before " + start);
        try (RandomAccessFile out = new RandomAccessFile(file.data, "rw");
             InputStream in = exchange.getRequestBody()) {
            out.setLength(start);
            out.seek(start);
            byte[] buffer = new byte[64 * 1024];
            int n;
            long written = start;
            while ((n = in.read(buffer)) >= 0 && written < file.size) {
                int take = (int) Math.min(n, file.size - written);
                out.write(buffer, 0, take);
                written += take;
            }
        }
        String modified = exchange.getRequestHeaders().getFirst("Last-Modified");
        if (modified != null) {
            try {
                file.time = httpDate().parse(modified).getTime() / 1000;
            } catch (java.text.ParseException e) {
                // keep the time from the session
            }
        }
        synchronized (file) {
            file.notifyAll();
        }
        respond(exchange, 200, new byte[0], "application/octet-stream");
    }

    private void download(HttpExchange exchange, StoredFile file) throws IOException, HttpError {
        long deadline = System.currentTimeMillis() + DOWNLOAD_WAIT;
        synchronized (file) {
            while (!file.complete() && System.currentTimeMillis() < deadline) {
                try {
                    file.wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    throw new HttpError(503, "stopping");
                }
            }
        }
        if (!file.complete()) throw new HttpError(404, "not uploaded yet");
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (m.find()) start = Math.min(Long.parseLong(m.group(1)), file.size);
        }
        long length = file.size - start;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(file.time * 1000)));
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + Math.max(start, file.size - 1) + "/" + file.size);
        }
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
        if (length == 0) return;
        try (RandomAccessFile in = new RandomAccessFile(file.data, "r");
             OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            long left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) break;
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private Transfer transfer(String key) throws HttpError {
        Transfer t = key != null ? transfers.get(key) : null;
        if (t == null) throw new HttpError(404, "no such key");
        return t;
    }

    private static int parseIndex(String text, Transfer t) throws HttpError {
        try {
            int index = Integer.parseInt(text);
            if (index >= 0 && index < t.files.size()) return index;
        } catch (NumberFormatException e) {
            // falls through to 404
        }
        throw new HttpError(404, "no such file");
    }

    private void purgeExpired() {
        long now = System.currentTimeMillis() / 1000;
        for (Transfer t : new ArrayList<>(transfers.values())) {
            if (t.expires < now) remove(t);
        }
    }

    private void remove(Transfer t) {
        if (t == null) return;
        transfers.remove(t.key, t);
        for (StoredFile f : t.files) f.data.delete();
        new File(storage, t.key).delete();
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (IOException e) {
            return text;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return text;
        }
    }

    private static String string(JsonObject json, String name, String fallback) {
        JsonElement e = json.get(name);
        return e != null && !e.isJsonNull() ? e.getAsString() : fallback;
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) >= 0) buffer.write(b, 0, n);
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement json = new JsonParser().parse(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static void respond(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
