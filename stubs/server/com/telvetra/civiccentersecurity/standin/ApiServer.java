/*
 * Answers each request by parsing its URL-encoded body in handle, then letting answer look the
 * path up first among the canned files, then among the open calls, and last among the admin calls,
 * which need an email and password matching an entry in the admins array. A null answer becomes
 * 404, a SecurityException 403 and any other exception 400 with its message. Handle is
 * synchronized, so requests change the shared JSON state one at a time; changes stay in memory and
 * data.json is only read. Sent messages are kept newest first, which getLastMessage.php relies on
 * when it returns element 0.
 */
package com.telvetra.civiccentersecurity.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web API, which can't be reached here. It serves /api/v2/ on 127.0.0.1
 * from state kept in memory, seeded from data.json beside it, and does the work of each call the
 * app makes. Start it alone with: ApiServer [port] (default 8080).
 */
public class ApiServer {

    public static final String DATA_FILE = "stubs/server/data.json";

    // Times travel as "2000-01-01 H:MM:00" in UTC and are answered as epoch seconds.
    private static final String TIME_FORMAT = "yyyy-MM-dd H:mm:ss";

    private final HttpServer mHttpServer;
    private final JSONArray mAdmins;
    private final JSONArray mHours;
    private final JSONArray mPresets;
    private final JSONArray mSent;
    private final JSONObject mFiles;
    private final List<String> mTokens = new ArrayList<>();
    private String mMotd;

    private ApiServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        mAdmins = data.getJSONArray("admins");
        mHours = data.getJSONArray("hours");
        mPresets = data.getJSONArray("presets");
        mSent = data.getJSONArray("sent");
        mFiles = data.getJSONObject("files");
        mMotd = data.getString("motd");

        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttpServer.createContext("/api/v2/", this::handle);
        mHttpServer.start();
    }

    /**
     * Starts a server with fresh state on the given port of 127.0.0.1 (0 picks a free one).
     */
    public static ApiServer start(int port) throws IOException, JSONException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in API at " + server.getAddress());
    }

    /**
     * The address the app's server setting takes, ending in /api/v2/.
     */
    public String getAddress() {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort() + "/api/v2/";
    }

    public synchronized List<String> getTokens() {
        return new ArrayList<>(mTokens);
    }

    public void stop() {
        mHttpServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/v2/".length());
        int status = 200;
        String body;
        try {
            Map<String, String> fields = parseFields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = answer(name, fields);
            if (body == null) {
                status = 404;
                body = "Not found";
            }
        } catch (SecurityException e) {
            status = 403;
            body = "Forbidden";
        } catch (Exception e) {
            status = 400;
            body = "Bad request: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Does the work of one call. Returns null for an unknown path or item.
     */
    private String answer(String name, Map<String, String> fields) throws Exception {
        if (mFiles.has(name)) {
            return mFiles.getString(name);
        }
        switch (name) {
            case "register.php":
                mTokens.add(required(fields, "token"));
                return "1";
            case "isAdmin.php":
                return findAdmin(fields.get("email"), fields.get("password")) != null ? "1" : "0";
            case "getMotd.php":
                return new JSONObject().put("motd", mMotd).toString();
            case "getLastMessage.php":
                return messages(mSent.length() > 0 ? new JSONArray().put(mSent.get(0)) : new JSONArray());
            case "getCurrentOperatingStatus.php":
                return hoursJson(findByKey(mHours, "dayId", Calendar.getInstance().get(Calendar.DAY_OF_WEEK))).toString();
            case "getHours.php": {
                JSONArray hours = new JSONArray();
                for (int i = 0; i < mHours.length(); i++) {
                    hours.put(hoursJson(mHours.getJSONObject(i)));
                }
                return new JSONObject().put("hours", hours).toString();
            }
        }

        // The remaining calls are the Admin screen's.
        JSONObject caller = requireAdmin(fields);
        switch (name) {
            case "changePassword.php":
                caller.put("password", required(fields, "new_password"));
                return "1";
            case "changeUserPassword.php": {
                JSONObject target = findByKey(mAdmins, "email", required(fields, "target_email"));
                if (target == null) {
                    return null;
                }
                target.put("password", required(fields, "new_password"));
                return "1";
            }
            case "getAdmins.php": {
                JSONArray admins = new JSONArray();
                for (int i = 0; i < mAdmins.length(); i++) {
                    JSONObject admin = mAdmins.getJSONObject(i);
                    admins.put(new JSONObject().put("adminId", admin.get("adminId")).put("email", admin.get("email")));
                }
                return new JSONObject().put("admins", admins).toString();
            }
            case "setMotd.php":
                mMotd = required(fields, "message");
                return "1";
            case "getLastMessages.php":
                return messages(mSent);
            case "getMessages.php":
                return messages(mPresets);
            case "send.php": {
                JSONObject message;
                if ("0".equals(required(fields, "message_type"))) {
                    JSONObject preset = findByKey(mPresets, "messageId", Integer.parseInt(required(fields, "message")));
                    if (preset == null) {
                        return null;
                    }
                    message = new JSONObject(preset.toString());
                } else {
                    message = messageFromFields(fields);
                }
                message.put("timeStamp", new Date().getTime() / 1000);
                insertFirst(mSent, message);
                return "1";
            }
            case "saveMessage.php": {
                JSONObject message = messageFromFields(fields);
                if (fields.containsKey("message_id")) {
                    JSONObject preset = findByKey(mPresets, "messageId", Integer.parseInt(fields.get("message_id")));
                    if (preset == null) {
                        return null;
                    }
                    message.put("messageId", preset.getInt("messageId"));
                    mPresets.put(indexOf(mPresets, preset), message);
                } else {
                    int nextId = 1;
                    for (int i = 0; i < mPresets.length(); i++) {
                        nextId = Math.max(nextId, mPresets.getJSONObject(i).getInt("messageId") + 1);
                    }
                    mPresets.put(message.put("messageId", nextId));
                }
                return "1";
            }
            case "deleteMessage.php": {
                JSONObject preset = findByKey(mPresets, "messageId", Integer.parseInt(required(fields, "message_id")));
                if (preset == null) {
                    return null;
                }
                mPresets.remove(indexOf(mPresets, preset));
                return "1";
            }
            case "setHours.php": {
                JSONObject day = findByKey(mHours, "dayId", Integer.parseInt(required(fields, "day_id")));
                if (day == null) {
                    return null;
                }
                utcSeconds(required(fields, "open_time"));
                utcSeconds(required(fields, "close_time"));
                day.put("openTime", fields.get("open_time")).put("closeTime", fields.get("close_time"));
                return "1";
            }
        }
        return null;
    }

    private JSONObject requireAdmin(Map<String, String> fields) throws JSONException {
        JSONObject admin = findAdmin(fields.get("email"), fields.get("password"));
        if (admin == null) {
            throw new SecurityException();
        }
        return admin;
    }

    private JSONObject findAdmin(String email, String password) throws JSONException {
        JSONObject admin = findByKey(mAdmins, "email", email);
        return admin != null && admin.getString("password").equals(password) ? admin : null;
    }

    private static JSONObject findByKey(JSONArray array, String key, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (String.valueOf(item.get(key)).equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    private static int indexOf(JSONArray array, Object item) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private static void insertFirst(JSONArray array, JSONObject item) throws JSONException {
        for (int i = array.length(); i > 0; i--) {
            array.put(i, array.get(i - 1));
        }
        array.put(0, item);
    }

    private static String messages(JSONArray messages) throws JSONException {
        return new JSONObject().put("messages", messages).toString();
    }

    private static JSONObject messageFromFields(Map<String, String> fields) throws JSONException {
        return new JSONObject()
                .put("title", required(fields, "title"))
                .put("message", required(fields, "message"))
                .put("severity", Integer.parseInt(required(fields, "severity")))
                .put("vibrate", Boolean.parseBoolean(fields.get("vibrate")))
                .put("sound", Boolean.parseBoolean(fields.get("sound")));
    }

    private static JSONObject hoursJson(JSONObject day) throws Exception {
        return new JSONObject()
                .put("dayId", day.getInt("dayId"))
                .put("openTime", utcSeconds(day.getString("openTime")))
                .put("closeTime", utcSeconds(day.getString("closeTime")));
    }

    private static long utcSeconds(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format.parse(time).getTime() / 1000;
    }

    private static String required(Map<String, String> fields, String name) {
        String value = fields.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static Map<String, String> parseFields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
