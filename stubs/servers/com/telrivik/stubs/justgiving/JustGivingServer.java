/*
 * Replacement for the JustGiving API for local runs and tests, not the real service: a small
 * loopback server on the JDK's HttpServer that keeps accounts, fundraising pages and donations in
 * memory and answers the v1 calls the app makes (see shared notes, outside.md section 2).
 */
package com.telrivik.stubs.justgiving;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls: POST /v1/account/validate, PUT and GET /v1/account, PUT /v1/fundraising/pages,
 * GET /v1/fundraising/pages/suggest?preferredName=X, GET /v1/fundraising/pages/{shortName}, and for
 * runs and tests POST /v1/fundraising/pages/{shortName}/donations {"amount": n, "kind":
 * "online|offline|sms"}. Every /v1 call needs the x-api-key given at start (403 otherwise). GET
 * /v1/account and PUT /v1/fundraising/pages answer 401 with a Basic challenge until valid
 * credentials come. A new page's "next" uri is its
 * GET /v1/fundraising/pages/{shortName} address.
 */
public final class JustGivingServer {

    public static final int DEFAULT_PORT = 8766;
    private static final String PAGES = "/v1/fundraising/pages";
    private static final String[] ACCOUNT_REQUIRED = {"email", "password", "firstName", "lastName"};

    private static final Object LOCK = new Object();
    private static final Map<String, JSONObject> sAccounts = new HashMap<>(); // by lower-case e-mail
    private static final Map<String, JSONObject> sPages = new HashMap<>(); // by lower-case short name
    private static long sNextPageId;
    private static String sApiKey;
    private static HttpServer sServer;

    private JustGivingServer() {
    }

    /** Arguments: the accepted x-api-key (the app's jg_application_id), then the port (8766). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: JustGivingServer <x-api-key> [port]");
            System.exit(2);
        }
        int port = start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT, args[0]);
        System.out.println("JustGiving replacement on http://127.0.0.1:" + port);
    }

    /** Starts with empty state on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public static int start(int port, String apiKey) throws IOException {
        // Each start wipes every account and page and restarts page ids at 1, so nothing survives
        // between runs, unlike the real service, which keeps its data.
        synchronized (LOCK) {
            sAccounts.clear();
            sPages.clear();
            sNextPageId = 1;
            sApiKey = apiKey;
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        sServer.createContext("/", JustGivingServer::handle);
        sServer.start();
        return sServer.getAddress().getPort();
    }

    public static void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** Adds a donation of the kind "online", "offline" or "sms" to the page's totals. */
    public static void donate(String shortName, double amount, String kind) {
        synchronized (LOCK) {
            JSONObject page = sPages.get(shortName.toLowerCase(Locale.ROOT));
            String key = "online".equals(kind) ? "totalRaisedOnline" : "offline".equals(kind) ? "totalRaisedOffline"
                    : "sms".equals(kind) ? "totalRaisedSms" : null;
            if (page == null || key == null || !(amount > 0)) {
                throw new IllegalArgumentException("No page " + shortName + ", or a bad kind or amount");
            }
            try {
                page.put(key, page.getDouble(key) + amount);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String body = read(ex.getRequestBody());
        try {
            synchronized (LOCK) {
                route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
            }
        } catch (JSONException | IllegalArgumentException e) {
            send(ex, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    private static void route(HttpExchange ex, String method, String path, String body) throws IOException, JSONException {
        if (!sApiKey.equals(ex.getRequestHeaders().getFirst("x-api-key"))) {
            send(ex, 403, "text/plain", "Missing or unknown x-api-key");
        } else if (path.equals("/v1/account/validate") && method.equals("POST")) {
            JSONObject in = new JSONObject(body);
            json(ex, 200, new JSONObject().put("isValid", account(in.optString("email"), in.optString("password")) != null));
        } else if (path.equals("/v1/account") && method.equals("PUT")) {
            register(ex, new JSONObject(body));
        } else if (path.equals("/v1/account") && method.equals("GET")) {
            JSONObject account = authenticate(ex);
            if (account != null) {
                JSONObject out = new JSONObject(account.toString());
                out.remove("password");
                json(ex, 200, out);
            }
        } else if (path.equals(PAGES) && method.equals("PUT")) {
            JSONObject account = authenticate(ex);
            if (account != null) {
                createPage(ex, account, new JSONObject(body));
            }
        } else if (path.equals(PAGES + "/suggest") && method.equals("GET")) {
            String preferred = query(ex, "preferredName");
            if (preferred == null) {
                throw new IllegalArgumentException("preferredName is required");
            }
            JSONArray names = new JSONArray();
            if (!taken(preferred)) {
                names.put(preferred);
            }
            for (int i = 1; names.length() < 3; i++) {
                if (!taken(preferred + "-" + i)) {
                    names.put(preferred + "-" + i);
                }
            }
            json(ex, 200, new JSONObject().put("Names", names));
        } else if (path.startsWith(PAGES + "/")) {
            String[] parts = path.substring(PAGES.length() + 1).split("/");
            JSONObject page = sPages.get(parts[0].toLowerCase(Locale.ROOT));
            if (page == null) {
                send(ex, 404, "text/plain", "No fundraising page " + parts[0]);
            } else if (parts.length == 1 && method.equals("GET")) {
                json(ex, 200, page);
            } else if (parts.length == 2 && parts[1].equals("donations") && method.equals("POST")) {
                JSONObject in = new JSONObject(body);
                donate(parts[0], in.getDouble("amount"), in.getString("kind"));
                json(ex, 200, page);
            } else {
                send(ex, 405, "text/plain", "Method not allowed");
            }
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    private static void register(HttpExchange ex, JSONObject in) throws IOException, JSONException {
        JSONArray errors = new JSONArray();
        for (String field : ACCOUNT_REQUIRED) {
            if (in.optString(field).isEmpty()) {
                errors.put(new JSONObject().put("id", field + "Required").put("desc", field + " is required"));
            }
        }
        if (errors.length() == 0 && sAccounts.containsKey(in.getString("email").toLowerCase(Locale.ROOT))) {
            errors.put(new JSONObject().put("id", "EmailAddressInUse").put("desc", "The email address is already in use"));
        }
        if (errors.length() > 0) {
            json(ex, 400, errors);
            return;
        }
        sAccounts.put(in.getString("email").toLowerCase(Locale.ROOT), in);
        JSONObject out = new JSONObject(in.toString());
        out.remove("password");
        json(ex, 200, out);
    }

    private static void createPage(HttpExchange ex, JSONObject account, JSONObject in) throws IOException, JSONException {
        String name = in.optString("pageShortName");
        if (name.isEmpty() || name.contains("/")) {
            json(ex, 400, new JSONArray().put(new JSONObject().put("id", "PageShortNameInvalid").put("desc", "pageShortName is missing or has a slash")));
            return;
        }
        if (taken(name)) {
            json(ex, 409, new JSONArray().put(new JSONObject().put("id", "PageShortName").put("desc", "The page short name is already in use")));
            return;
        }
        long id = sNextPageId++;
        // The page keeps what the app sent, plus the fields a page lookup answers.
        in.put("pageId", id);
        in.put("owner", account.getString("firstName") + " " + account.getString("lastName"));
        in.put("fundraisingTarget", in.optDouble("targetAmount", 0));
        in.put("smsCode", String.format(Locale.ROOT, "MOON%02d", id));
        in.put("totalRaisedOnline", 0.0);
        in.put("totalRaisedOffline", 0.0);
        in.put("totalRaisedSms", 0.0);
        sPages.put(name.toLowerCase(Locale.ROOT), in);
        // The returned address points back at this server's own loopback port, not at the real
        // service's host, so a client that follows "next" or "signOnUrl" stays on this server.
        String uri = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/v1/fundraising/pages/"
                + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        json(ex, 201, new JSONObject().put("pageId", id)
                .put("next", new JSONObject().put("rel", "Page").put("uri", uri).put("type", "application/json"))
                .put("signOnUrl", uri));
    }

    private static boolean taken(String name) {
        return sPages.containsKey(name.toLowerCase(Locale.ROOT)) || name.equalsIgnoreCase("suggest");
    }

    private static JSONObject account(String email, String password) {
        JSONObject account = sAccounts.get(email.toLowerCase(Locale.ROOT));
        return account != null && account.optString("password").equals(password) ? account : null;
    }

    /** The account for valid Basic credentials; otherwise answers 401 with the challenge and returns null. */
    private static JSONObject authenticate(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        JSONObject account = null;
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            account = pair.length == 2 ? account(pair[0], pair[1]) : null;
        }
        if (account == null) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"JustGiving\"");
            send(ex, 401, "text/plain", "Unauthorized");
        }
        return account;
    }

    private static String query(HttpExchange ex, String name) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                return kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
