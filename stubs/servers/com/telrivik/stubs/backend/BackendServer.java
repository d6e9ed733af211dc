/*
 * Replacement for the app's backend (url_service) for local runs and tests, not the real service:
 * a small loopback server on the JDK's HttpServer that keeps users, sessions, uploaded activities
 * and groups in memory and answers the calls the app makes (see shared notes, outside.md section 1).
 */
package com.telrivik.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls (paths relative to url_service): POST user/login/facebook (form access_token, app_id; finds
 * or creates the user; sets the session cookie), POST user/logout/facebook, POST user/location (lat,
 * lon), POST s2tm (multipart chunked upload "file1" + "chunk", or one-shot "s2tm_activity_json";
 * a form "fundraising" sets the user's total), GET
 * s2tm-leaderboards/rocket|distance|fundraising, GET groups[?s=query], groups/all, groups/near,
 * groups/{uuid}, POST groups (name, lat, lon), POST groups/{uuid} (join), DELETE
 * groups/{uuid}/{userUuid} (leave). Everything but the login and the public rocket total needs the
 * session cookie (403).
 * This server cannot ask Facebook whose token it is given, so it reads the user from the Facebook
 * stand-in's token form "standin:<user id>:<random>:<user name>"; other tokens get a 403.
 */
public final class BackendServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8765;
    public static final String COOKIE = "s2tm_session";

    private static final class User {
        String uuid;
        String nickname;
        double fundraising;
        Double latitude;
        Double longitude;
    }

    private static final class Upload {
        int nextChunk;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private static final class Activity {
        User user;
        double distance;
    }

    private static final class Group {
        String uuid;
        String name;
        Double latitude;
        Double longitude;
        Set<User> members = new LinkedHashSet<>();
    }

    private final HttpServer mServer;
    private final Map<String, User> mUsersById = new HashMap<>();
    private final Map<String, User> mSessions = new HashMap<>();
    private final Map<String, Upload> mUploads = new HashMap<>(); // by session id
    private final Map<String, Activity> mActivities = new HashMap<>();
    private final Map<String, Group> mGroups = new LinkedHashMap<>();

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /** Starts a server with empty state on 127.0.0.1:port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Argument: the port (8765). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend replacement on http://127.0.0.1:" + port + "/");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (JSONException | RuntimeException e) {
            send(ex, 400, error("Bad request: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> query = rawQuery == null ? new HashMap<String, String>() : form(rawQuery);
        byte[] body = readAll(ex.getRequestBody());

        if (method.equals("POST") && path.equals("user/login/facebook")) {
            login(ex, form(new String(body, StandardCharsets.UTF_8)));
            return;
        }
        if (method.equals("GET") && path.equals("s2tm-leaderboards/rocket")) {
            double total = 0;
            for (Activity a : mActivities.values()) total += a.distance;
            send(ex, 200, new JSONObject().put("rocket_m", total).toString());
            return;
        }
        String session = sessionId(ex);
        User me = session == null ? null : mSessions.get(session);
        if (me == null) {
            send(ex, 403, error("Not logged in"));
            return;
        }
        String[] seg = path.split("/");
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? form(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();

        if (method.equals("POST") && path.equals("user/logout/facebook")) {
            mSessions.remove(session);
            mUploads.remove(session);
            send(ex, 200, null);
        } else if (method.equals("POST") && path.equals("user/location")) {
            me.latitude = Double.valueOf(params.get("lat"));
            me.longitude = Double.valueOf(params.get("lon"));
            send(ex, 200, "{}");
        } else if (method.equals("POST") && path.equals("s2tm")) {
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                upload(ex, session, me, multipart(contentType, body));
            } else {
                me.fundraising = Double.parseDouble(params.get("fundraising"));
                send(ex, 200, null);
            }
        } else if (method.equals("GET") && (path.equals("s2tm-leaderboards/distance") || path.equals("s2tm-leaderboards/fundraising"))) {
            send(ex, 200, users(mUsersById.values(), seg[1].equals("fundraising")).toString());
        } else if (seg[0].equals("groups")) {
            groups(ex, method, seg, me, params, query);
        } else {
            send(ex, 404, error("No such call: " + method + " " + path));
        }
    }

    private void login(HttpExchange ex, Map<String, String> params) throws IOException, JSONException {
        String token = params.get("access_token");
        String[] fields = token == null ? new String[0] : token.split(":", 4);
        if (fields.length != 4 || !fields[0].equals("standin")) {
            send(ex, 403, error("Unknown access_token"));
            return;
        }
        User user = mUsersById.get(fields[1]);
        if (user == null) {
            user = new User();
            user.uuid = UUID.randomUUID().toString();
            user.nickname = fields[3];
            mUsersById.put(fields[1], user);
        }
        String session = UUID.randomUUID().toString();
        mSessions.put(session, user);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        send(ex, 200, new JSONObject().put("user_uuid", user.uuid).toString());
    }

    /** Chunks 1, 2, 3... are appended in order, 0 is the last one, -1 drops the partial upload. */
    private void upload(HttpExchange ex, String session, User me, Map<String, byte[]> parts) throws IOException, JSONException {
        byte[] json = parts.get("s2tm_activity_json");
        if (json == null) {
            int chunk = Integer.parseInt(new String(parts.get("chunk"), StandardCharsets.UTF_8).trim());
            Upload upload = mUploads.get(session);
            if (chunk == -1) {
                mUploads.remove(session);
                send(ex, 200, null);
                return;
            }
            if (chunk == 1 || (chunk == 0 && upload == null)) {
                upload = new Upload();
                upload.nextChunk = 1;
                mUploads.put(session, upload);
            }
            if (upload == null || (chunk != 0 && chunk != upload.nextChunk)) {
                send(ex, 400, error("Chunk " + chunk + " out of order"));
                return;
            }
            upload.data.write(parts.get("file1"));
            if (chunk != 0) {
                upload.nextChunk++;
                send(ex, 200, null);
                return;
            }
            mUploads.remove(session);
            json = upload.data.toByteArray();
        }
        JSONObject object = new JSONObject(new String(json, StandardCharsets.UTF_8));
        double distance = 0;
        JSONArray sections = object.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            if (section.optString("type").equals("session")) distance += section.optDouble("distance", 0);
        }
        String uuid = object.optString("uuid", null);
        Activity activity = uuid == null ? null : mActivities.get(uuid);
        if (activity == null || activity.user != me) {
            uuid = UUID.randomUUID().toString();
            activity = new Activity();
            activity.user = me;
            mActivities.put(uuid, activity);
        }
        activity.distance = distance;
        send(ex, 201, new JSONObject().put("activity_uuid", uuid).toString());
    }

    private void groups(HttpExchange ex, String method, String[] seg, User me, Map<String, String> params,
            Map<String, String> query) throws IOException, JSONException {
        JSONArray out = new JSONArray();
        if (method.equals("GET") && seg.length == 1) {
            String s = query.get("s");
            for (Group g : mGroups.values()) {
                if (s == null ? g.members.contains(me) : g.name.toLowerCase(Locale.ROOT).contains(s.toLowerCase(Locale.ROOT))) {
                    out.put(group(g, null));
                }
            }
            send(ex, 200, out.toString());
        } else if (method.equals("GET") && seg.length == 2 && seg[1].equals("all")) {
            List<Group> all = new ArrayList<>(mGroups.values());
            Collections.sort(all, new Comparator<Group>() {
                @Override
                public int compare(Group a, Group b) {
                    return Double.compare(totalDistance(b), totalDistance(a));
                }
            });
            for (Group g : all) out.put(group(g, null));
            send(ex, 200, out.toString());
        } else if (method.equals("GET") && seg.length == 2 && seg[1].equals("near")) {
            // Only groups with a location, nearest first; none while my location is unknown.
            final Map<Group, Double> distances = new HashMap<>();
            for (Group g : mGroups.values()) {
                if (g.latitude != null && me.latitude != null) {
                    distances.put(g, metres(me.latitude, me.longitude, g.latitude, g.longitude));
                }
            }
            List<Group> near = new ArrayList<>(distances.keySet());
            Collections.sort(near, new Comparator<Group>() {
                @Override
                public int compare(Group a, Group b) {
                    return Double.compare(distances.get(a), distances.get(b));
                }
            });
            for (Group g : near) out.put(group(g, distances.get(g)));
            send(ex, 200, out.toString());
        } else if (method.equals("POST") && seg.length == 1) {
            String name = params.get("name");
            if (name == null || name.trim().isEmpty()) {
                send(ex, 400, error("name missing"));
                return;
            }
            Group g = new Group();
            g.uuid = UUID.randomUUID().toString();
            g.name = name;
            if (params.get("lat") != null && params.get("lon") != null) {
                g.latitude = Double.valueOf(params.get("lat"));
                g.longitude = Double.valueOf(params.get("lon"));
            }
            g.members.add(me);
            mGroups.put(g.uuid, g);
            send(ex, 201, group(g, null).toString());
        } else {
            Group g = seg.length > 1 ? mGroups.get(seg[1]) : null;
            if (g == null) {
                send(ex, 404, error("No such group"));
            } else if (method.equals("GET") && seg.length == 2) {
                send(ex, 200, users(g.members, false).toString());
            } else if (method.equals("POST") && seg.length == 2) {
                g.members.add(me);
                send(ex, 200, group(g, null).toString());
            } else if (method.equals("DELETE") && seg.length == 3) {
                if (!seg[2].equals(me.uuid)) {
                    send(ex, 403, error("Only the user can leave a group"));
                    return;
                }
                g.members.remove(me);
                send(ex, 200, group(g, null).toString());
            } else {
                send(ex, 404, error("No such call"));
            }
        }
    }

    private double distance(User user) {
        double total = 0;
        for (Activity a : mActivities.values()) {
            if (a.user == user) total += a.distance;
        }
        return total;
    }

    private double totalDistance(Group g) {
        double total = 0;
        for (User u : g.members) total += distance(u);
        return total;
    }

    private JSONObject group(Group g, Double distance) throws JSONException {
        double fundraising = 0;
        for (User u : g.members) fundraising += u.fundraising;
        return new JSONObject().put("name", g.name).put("uuid", g.uuid)
                .put("latitude", g.latitude).put("longitude", g.longitude).put("distance", distance)
                .put("total_distance", totalDistance(g)).put("fundraising", fundraising);
    }

    /** User objects sorted by distance (or fundraising), highest first. */
    private JSONArray users(Collection<User> users, final boolean byFundraising) throws JSONException {
        List<User> sorted = new ArrayList<>(users);
        Collections.sort(sorted, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return byFundraising ? Double.compare(b.fundraising, a.fundraising) : Double.compare(distance(b), distance(a));
            }
        });
        JSONArray out = new JSONArray();
        for (User u : sorted) {
            out.put(new JSONObject().put("uuid", u.uuid).put("nickname", u.nickname)
                    .put("distance", distance(u)).put("fundraising", u.fundraising));
        }
        return out;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) return pair[1];
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return out;
    }

    /** Parts of a multipart/form-data body (as loopj's SimpleMultipartEntity writes it) by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int next = text.indexOf("\r\n" + boundary, headersStart);
            if (next < 0 || text.startsWith("--", start + boundary.length())) break;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            String headers = text.substring(headersStart, headersEnd);
            String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            parts.put(name, content);
            start = next + 2;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    /** A null body answers with no content. */
    private static void send(HttpExchange ex, int status, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }
}
