/*
 * Stand-in for the APICloud data service (Urls.HOST + /mcm/api/...), which can't be reached from
 * here: a small HTTP server on loopback for the tests and the start command. It answers
 * GET /mcm/api/m_version?filter=<JSON> with the stored version records whose latestVersion is
 * greater than where.latestVersion.gt, ordered by createdAt (DESC or ASC), after skip and limit;
 * stores POST /mcm/api/feedback bodies and answers them with id and createdAt; and serves the APK
 * file a version record names under /apk/. Every /mcm/api request must carry X-APICloud-AppId
 * and X-APICloud-AppKey = SHA1 hex of appId+"UZ"+appKey+"UZ"+ts, ".", ts, or it gets 401.
 */
package apicloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiCloudServer {
    private final String mAppId;
    private final String mAppKey;
    private final List<JsonObject> mVersions = new ArrayList<>();
    private final List<JsonObject> mFeedbacks = new ArrayList<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private HttpServer mServer;
    private String mBaseUrl;
    private long mLastCreated;

    public ApiCloudServer(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    /** Listens on 127.0.0.1 at the given port (0 picks one) and returns the base address. */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/mcm/api/m_version", exchange -> answer(exchange, "GET", this::versions));
        mServer.createContext("/mcm/api/feedback", exchange -> answer(exchange, "POST", this::feedback));
        mServer.createContext("/apk/", this::file);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Stores a version record with its APK, served at the address in its downloadUrl. */
    public synchronized JsonObject addVersion(int latestVersion, String versionName, String changes, byte[] apk) {
        String path = "/apk/qianxun-" + versionName + ".apk";
        mFiles.put(path, apk);
        JsonObject record = newRecord();
        record.addProperty("latestVersion", latestVersion);
        record.addProperty("versionName", versionName);
        record.addProperty("changes", changes);
        record.addProperty("downloadUrl", mBaseUrl + path);
        mVersions.add(record);
        return record;
    }

    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(mFeedbacks);
    }

    private interface Handler {
        JsonElement handle(HttpExchange exchange) throws IOException;
    }

    private void answer(HttpExchange exchange, String method, Handler handler) throws IOException {
        try {
            if (!signed(exchange)) {
                send(exchange, 401, "{\"status\":0,\"code\":401,\"msg\":\"unauthorized\"}");
            } else if (!method.equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"status\":0,\"code\":405,\"msg\":\"method not allowed\"}");
            } else {
                send(exchange, 200, handler.handle(exchange).toString());
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"status\":0,\"code\":400,\"msg\":\"bad request\"}");
        }
    }

    private boolean signed(HttpExchange exchange) {
        String appId = exchange.getRequestHeaders().getFirst("X-APICloud-AppId");
        String sign = exchange.getRequestHeaders().getFirst("X-APICloud-AppKey");
        if (!mAppId.equals(appId) || sign == null || sign.indexOf('.') < 0) {
            return false;
        }
        String ts = sign.substring(sign.indexOf('.') + 1);
        return sign.equals(sha1(mAppId + "UZ" + mAppKey + "UZ" + ts) + "." + ts);
    }

    private synchronized JsonElement versions(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        JsonObject filter = query != null && query.startsWith("filter=")
                ? JsonParser.parseString(query.substring("filter=".length())).getAsJsonObject()
                : new JsonObject();
        long above = Long.MIN_VALUE;
        JsonObject where = filter.getAsJsonObject("where");
        if (where != null && where.has("latestVersion")) {
            above = where.getAsJsonObject("latestVersion").get("gt").getAsLong();
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : mVersions) {
            if (record.get("latestVersion").getAsLong() > above) {
                found.add(record);
            }
        }
        String order = filter.has("order") ? filter.get("order").getAsString() : "createdAt ASC";
        final int sign = order.trim().toUpperCase(Locale.ROOT).endsWith("DESC") ? -1 : 1;
        found.sort((a, b) -> sign * a.get("createdAt").getAsString().compareTo(b.get("createdAt").getAsString()));
        int skip = filter.has("skip") ? filter.get("skip").getAsInt() : 0;
        int limit = filter.has("limit") ? filter.get("limit").getAsInt() : found.size();
        JsonArray page = new JsonArray();
        for (int i = skip; i < found.size() && page.size() < limit; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    private synchronized JsonElement feedback(HttpExchange exchange) {
        JsonObject body = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject record = newRecord();
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            record.add(field.getKey(), field.getValue());
        }
        mFeedbacks.add(record);
        return record;
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] data = mFiles.get(exchange.getRequestURI().getPath());
        if (data == null) {
            send(exchange, 404, "{\"status\":0,\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private JsonObject newRecord() {
        mLastCreated = Math.max(System.currentTimeMillis(), mLastCreated + 1);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject record = new JsonObject();
        record.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        record.addProperty("createdAt", iso.format(new Date(mLastCreated)));
        record.addProperty("updatedAt", iso.format(new Date(mLastCreated)));
        return record;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
