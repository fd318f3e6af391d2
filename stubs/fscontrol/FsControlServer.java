/*
 * Stand-in for the door-phone server's fs-control HTTP API (see the README), which cannot be had
 * here. It runs on this machine, keeps its extensions in memory and answers from each request.
 */
package fscontrol;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PUT /fs-control/bind, DELETE /fs-control/bind/REALM/ID and PUT /fs-info/push-ratio. Bind and
 * unbind take HTTP Digest (no qop) against the extension's current HA1: its first password's
 * until a bind stores the body's passwd_hash, and again after an unbind drops the binding.
 */
public class FsControlServer {
    /** One extension, ID@REALM. */
    public static class Extension {
        final String firstHa1;
        public String ha1, bindId, pushKey, pushType;

        Extension(String firstHa1) {
            this.firstHa1 = firstHa1;
            this.ha1 = firstHa1;
        }
    }

    private static final Pattern AUTH_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer mServer;
    private final Map<String, Extension> mExtensions = new HashMap<>();
    private final Set<String> mNonces = new HashSet<>();
    public final List<JSONObject> pushRatios = new ArrayList<>();

    /** Listens on 127.0.0.1 at port, or at a free port for 0. */
    public FsControlServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/fs-control/bind", this::bind);
        mServer.createContext("/fs-info/push-ratio", this::pushRatio);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized void addExtension(String realm, String id, String password) {
        mExtensions.put(id + "@" + realm, new Extension(md5(id + ":" + realm + ":" + password)));
    }

    public synchronized Extension extension(String realm, String id) {
        return mExtensions.get(id + "@" + realm);
    }

    private synchronized void bind(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String realm, id;
        JSONObject extension = null;
        try {
            if (method.equals("PUT") && exchange.getRequestURI().getPath().equals("/fs-control/bind")) {
                extension = new JSONObject(body).getJSONObject("extension");
                realm = extension.getString("realm");
                id = extension.getString("id");
            } else if (method.equals("DELETE")) {
                String[] path = exchange.getRequestURI().getPath().split("/");
                if (path.length != 5) throw new JSONException("no realm and id");
                realm = path[3];
                id = path[4];
            } else {
                reply(exchange, 405, "{\"error\":\"method not allowed\"}");
                return;
            }
        } catch (JSONException e) {
            reply(exchange, 400, JSONObject.quote(e.getMessage()));
            return;
        }
        Extension ext = extension(realm, id);
        if (ext == null) {
            reply(exchange, 404, "{\"error\":\"no extension " + id + "@" + realm + "\"}");
        } else if (!authorized(exchange, realm, id, ext.ha1)) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            mNonces.add(nonce);
            exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\"");
            reply(exchange, 401, "{\"error\":\"unauthorized\"}");
        } else if (extension != null) {
            ext.ha1 = extension.optString("passwd_hash", ext.ha1);
            ext.bindId = extension.optString("bind_id", null);
            ext.pushKey = extension.optString("push_key", null);
            ext.pushType = extension.optString("push_type", null);
            reply(exchange, 200, "{\"result\":\"bound\"}");
        } else {
            ext.ha1 = ext.firstHa1;
            ext.bindId = ext.pushKey = ext.pushType = null;
            reply(exchange, 200, "{\"result\":\"unbound\"}");
        }
    }

    /** The Authorization answers a nonce this server gave, for this extension, with its HA1. */
    private boolean authorized(HttpExchange exchange, String realm, String id, String ha1) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Digest ")) return false;
        Map<String, String> fields = new HashMap<>();
        Matcher m = AUTH_FIELD.matcher(header);
        while (m.find()) fields.put(m.group(1), m.group(2));
        String nonce = fields.get("nonce");
        if (!id.equals(fields.get("username")) || !realm.equals(fields.get("realm")) || !mNonces.remove(nonce)
                || !exchange.getRequestURI().toString().equals(fields.get("uri"))) {
            return false;
        }
        String ha2 = md5(exchange.getRequestMethod() + ":" + fields.get("uri"));
        return md5(ha1 + ":" + nonce + ":" + ha2).equals(fields.get("response"));
    }

    private synchronized void pushRatio(HttpExchange exchange) throws IOException {
        try {
            JSONObject ratio = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("push_ratio");
            pushRatios.add(ratio);
            reply(exchange, 200, "{\"result\":\"recorded\"}");
        } catch (JSONException e) {
            reply(exchange, 400, JSONObject.quote(e.getMessage()));
        }
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
