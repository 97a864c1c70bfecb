/*
 * Stand-in for the APICloud data service (Urls.HOST + /mcm/api/...), which can't be reached from
 * here: a small HTTP server on loopback (OkHttp's MockWebServer with a dispatcher) for the tests
 * and the start command. It answers GET /mcm/api/m_version?filter=<JSON> with the stored version
 * records whose latestVersion is greater than where.latestVersion.gt, ordered by createdAt (DESC
 * or ASC), after skip and limit; stores POST /mcm/api/feedback bodies and answers them with id
 * and createdAt; and serves the APK file a version record names under /apk/. Every /mcm/api
 * request must carry X-APICloud-AppId and X-APICloud-AppKey = SHA1 hex of
 * appId+"UZ"+appKey+"UZ"+ts, ".", ts, or it gets 401.
 */
package apicloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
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

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ApiCloudServer extends Dispatcher {
    private final String mAppId;
    private final String mAppKey;
    private final List<JsonObject> mVersions = new ArrayList<>();
    private final List<JsonObject> mFeedbacks = new ArrayList<>();
    private final Map<String, byte[]> mFiles = new java.util.HashMap<>();
    private MockWebServer mServer;
    private String mBaseUrl;
    private long mLastCreated;

    public ApiCloudServer(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    /** Listens on 127.0.0.1 at the given port (0 picks one) and returns the base address. */
    public String start(int port) throws IOException {
        mServer = new MockWebServer();
        mServer.setDispatcher(this);
        mServer.start(InetAddress.getLoopbackAddress(), port);
        mBaseUrl = "http://127.0.0.1:" + mServer.getPort();
        return mBaseUrl;
    }

    public void stop() throws IOException {
        mServer.shutdown();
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

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.startsWith("/apk/") && mFiles.containsKey(path)) {
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(mFiles.get(path)));
        }
        if (!path.startsWith("/mcm/api/")) {
            return json(404, "{\"status\":0,\"code\":404,\"msg\":\"not found\"}");
        }
        if (!signed(request)) {
            return json(401, "{\"status\":0,\"code\":401,\"msg\":\"unauthorized\"}");
        }
        try {
            if (path.equals("/mcm/api/m_version") && request.getMethod().equals("GET")) {
                return json(200, versions(url.queryParameter("filter")).toString());
            }
            if (path.equals("/mcm/api/feedback") && request.getMethod().equals("POST")) {
                return json(200, feedback(request.getBody().readUtf8()).toString());
            }
            return json(404, "{\"status\":0,\"code\":404,\"msg\":\"not found\"}");
        } catch (RuntimeException e) {
            return json(400, "{\"status\":0,\"code\":400,\"msg\":\"bad request\"}");
        }
    }

    private boolean signed(RecordedRequest request) {
        String sign = request.getHeader("X-APICloud-AppKey");
        if (!mAppId.equals(request.getHeader("X-APICloud-AppId")) || sign == null || sign.indexOf('.') < 0) {
            return false;
        }
        String ts = sign.substring(sign.indexOf('.') + 1);
        return sign.equals(sha1(mAppId + "UZ" + mAppKey + "UZ" + ts) + "." + ts);
    }

    private JsonElement versions(String filterJson) {
        JsonObject filter = filterJson == null ? new JsonObject() : JsonParser.parseString(filterJson).getAsJsonObject();
        long above = Long.MIN_VALUE;
        JsonObject where = filter.getAsJsonObject("where");
        // Only a gt condition on latestVersion is read from where, and any other condition is
        // ignored, unlike the real service, which applies them.
        if (where != null && where.has("latestVersion")) {
            above = where.getAsJsonObject("latestVersion").get("gt").getAsLong();
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : mVersions) {
            if (record.get("latestVersion").getAsLong() > above) {
                found.add(record);
            }
        }
        // Only the direction of order is read. Records always sort by createdAt, whatever field
        // order names, unlike the real service, which sorts by the named field.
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

    private JsonElement feedback(String body) {
        JsonObject record = newRecord();
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            record.add(field.getKey(), field.getValue());
        }
        mFeedbacks.add(record);
        return record;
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

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body);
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
