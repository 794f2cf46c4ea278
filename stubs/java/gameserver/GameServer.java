/*
 * Stand-in for the game's server (https://api. / test. / apib. / testb. + the server domain) that the
 * SDK's network classes talk to. It listens on 127.0.0.1 only, keeps its data in memory and computes
 * every answer from the requests: accounts, tokens, third-party links, orders and pingbacks.
 * Requests carry the form field "a" as the client encodes it (NetworkUtil.makeDataString): Base64 of
 * AES-128-CBC over {"sign","data"}, data = URL-encoded JSON of the parameters. Answers are plain JSON
 * {"ret":..,"data":{..}} with the NetworkCode values. Any app id / app key is accepted (sign not checked).
 * Uses only the JDK and Gson, so it also runs on a plain JVM (see main).
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

    private static final String GUEST = "movga_guest", MOVGA = "movga";
    private static final String NAME = "[0-9a-zA-Z]{5,30}", PASSWORD = "[0-9a-zA-Z]{5,32}",
            EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static GameServer instance;

    public final int port;
    /** What the SDK sent: open pingbacks, error reports, install referrers, set_game_info calls,
     *  password resets (emails), and the orders by movga_order_id (their fields plus "status"). */
    public final List<JsonObject> pingbacks = new CopyOnWriteArrayList<JsonObject>();
    public final List<JsonObject> errorReports = new CopyOnWriteArrayList<JsonObject>();
    public final List<String> referrers = new CopyOnWriteArrayList<String>();
    public final List<JsonObject> gameInfos = new CopyOnWriteArrayList<JsonObject>();
    public final List<String> passwordResets = new CopyOnWriteArrayList<String>();
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<String, JsonObject>();
    /** Non-null: the open pingback reports maintenance with this text. */
    public volatile String maintenanceText;

    private int newerCode = -1;
    private String newerName, fileName;
    private byte[] file;

    private final Map<String, Account> users = new HashMap<String, Account>();
    private final Map<String, Account> byName = new HashMap<String, Account>();
    private final Map<String, Account> guests = new HashMap<String, Account>();
    private final Map<String, Account> byTp = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private int nextId = 100001;

    private static class Account {
        String id, username, md5, email, type, displayName;
        String guestPassword; // set while the account has only the credentials guest_login made
        final Map<String, String> tps = new LinkedHashMap<String, String>();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            this.code = code;
        }
    }

    public static synchronized GameServer start() {
        if (instance == null) {
            try {
                instance = new GameServer();
            } catch (Exception e) {
                throw new IllegalStateException("GameServer cannot start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        GameServer server = start();
        System.out.println("GameServer listening on https://127.0.0.1:" + server.port
                + " (api./test./apib./testb. + " + System.getProperty("draderen.host", "draderen.com:18443") + ")");
    }

    /** check_update answers ret 1 to any version_code below versionCode; the file is served at /download/fileName. */
    public synchronized void setNewerVersion(int versionCode, String versionName, String fileName, byte[] file) {
        this.newerCode = versionCode;
        this.newerName = versionName;
        this.fileName = fileName;
        this.file = file;
    }

    private GameServer() throws Exception {
        String host = System.getProperty("draderen.host", "draderen.com:18443");
        port = host.contains(":") ? Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)) : 443;
        String keystore = System.getProperty("draderen.server.keystore");
        if (keystore == null) {
            throw new IllegalStateException("set -Ddraderen.server.keystore=<server.p12>");
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            if (path.startsWith("/download/")) {
                synchronized (this) {
                    body = file != null && path.equals("/download/" + fileName) ? file : null;
                }
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            } else {
                JsonObject answer;
                try {
                    JsonObject p = decode(exchange);
                    synchronized (this) {
                        answer = answer(path, p, exchange.getRequestHeaders().getFirst("Host"));
                    }
                } catch (Fail f) {
                    answer = ret(f.code, new JsonObject());
                }
                body = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Form field "a" (body or query) -> Base64 -> AES -> {"sign","data"} -> URL-decoded JSON parameters. */
    private JsonObject decode(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        String form = body.toString("UTF-8");
        String query = exchange.getRequestURI().getRawQuery();
        String a = formValue(form, "a");
        if (a == null && query != null) {
            a = formValue(query, "a");
        }
        if (a == null) {
            throw new Fail(-5);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("DraderenNetKey16".getBytes("US-ASCII"), "AES"),
                    new IvParameterSpec("DraderenNetIv016".getBytes("US-ASCII")));
            String env = new String(cipher.doFinal(Base64.getMimeDecoder().decode(a)), "UTF-8");
            String data = gson.fromJson(env, JsonObject.class).get("data").getAsString();
            return gson.fromJson(URLDecoder.decode(data, "UTF-8"), JsonObject.class);
        } catch (Exception e) {
            throw new Fail(-17);
        }
    }

    private static String formValue(String form, String key) throws Exception {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private JsonObject answer(String path, JsonObject p, String host) throws Exception {
        if (path.equals("/api/server/check_update")) {
            int code = toInt(str(p, "version_code"));
            if (file == null || code >= newerCode) {
                return ok(new JsonObject());
            }
            JsonObject d = new JsonObject();
            d.addProperty("download_url", "https://" + host + "/download/" + fileName);
            d.addProperty("size", String.valueOf(file.length));
            d.addProperty("version_name", newerName);
            d.addProperty("version_code", String.valueOf(newerCode));
            d.addProperty("description", "Version " + newerName);
            return ret(1, d);
        } else if (path.equals("/api/usercenter/guest_login")) {
            String udid = need(str(p, "udid"), -5);
            Account a = guests.get(udid);
            if (a == null || !GUEST.equals(a.type)) {
                a = newAccount(GUEST);
                a.username = a.displayName = "guest" + a.id;
                a.guestPassword = randomText(8);
                a.md5 = md5(a.guestPassword);
                byName.put(a.username, a);
                guests.put(udid, a);
            }
            JsonObject d = session(a, null, issue(a));
            d.addProperty("username", a.username);
            d.addProperty("password", a.guestPassword);
            return ok(d);
        } else if (path.equals("/api/usercenter/login")) {
            Account a = byName.get(str(p, "username"));
            if (a == null) {
                throw new Fail(-103);
            }
            if (!a.md5.equals(str(p, "password"))) {
                throw new Fail(-104);
            }
            return ok(session(a, null, issue(a)));
        } else if (path.equals("/api/usercenter/login_with_token")) {
            return ok(session(byToken(p), null, str(p, "login_token")));
        } else if (path.equals("/api/usercenter/register")) {
            Account a = newAccount(MOVGA);
            setCredentials(a, p);
            return ok(session(a, null, issue(a)));
        } else if (path.equals("/api/usercenter/guest_upgrade")) {
            Account a = byToken(p);
            if (a.md5 != null && a.guestPassword == null) {
                throw new Fail(-8001);
            }
            setCredentials(a, p);
            a.type = MOVGA;
            return ok(session(a, null, issue(a)));
        } else if (path.equals("/api/usercenter/bind_email")) {
            Account a;
            if (str(p, "type") == null) {
                a = byName.get(str(p, "username"));
                if (a == null) {
                    throw new Fail(-103);
                }
                if (!a.md5.equals(str(p, "password"))) {
                    throw new Fail(-104);
                }
            } else {
                a = byToken(p);
            }
            if (a.email != null) {
                throw new Fail(-120);
            }
            a.email = checkEmail(str(p, "email"));
            return ok(new JsonObject());
        } else if (path.equals("/api/usercenter/password_reset")) {
            String email = str(p, "email");
            if (email == null || !email.matches(EMAIL)) {
                throw new Fail(-116);
            }
            if (byEmail(email) == null) {
                throw new Fail(-118);
            }
            passwordResets.add(email);
            return ok(new JsonObject());
        } else if (path.equals("/api/usercenter/logintp")) {
            return ok(loginTp(p));
        } else if (path.equals("/api/usercenter/pre_login")) {
            JsonObject d = new JsonObject();
            d.addProperty("type", need(str(p, "type"), -5));
            String query = str(p, "query_string");
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        d.addProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            return ok(d);
        } else if (path.equals("/api/usercenter/set_game_info")) {
            if (users.get(str(p, "user_id")) == null) {
                throw new Fail(-103);
            }
            gameInfos.add(p);
            return ok(new JsonObject());
        } else if (path.equals("/api/usercenter/get_additional_userinfos")) {
            Account a = users.get(str(p, "user_id"));
            if (a == null) {
                throw new Fail(-103);
            }
            JsonObject d = new JsonObject();
            d.addProperty("user_id", a.id);
            d.addProperty("display_name", a.displayName);
            d.addProperty("user_type", a.type);
            int paid = 0;
            double coins = 0;
            for (JsonObject order : orders.values()) {
                if (a.id.equals(str(order, "user_id")) && "paid".equals(str(order, "status"))) {
                    paid++;
                    coins += toDouble(str(order, "game_coin_amount")) * Math.max(1, toInt(str(order, "count")));
                }
            }
            d.addProperty("paid_orders", paid);
            d.addProperty("game_coin_amount", coins);
            JsonArray infos = new JsonArray();
            for (JsonObject info : gameInfos) {
                if (a.id.equals(str(info, "user_id"))) {
                    infos.add(info);
                }
            }
            d.add("game_infos", infos);
            return ok(d);
        } else if (path.equals("/api/thirdpart/friend_list")) {
            String type = need(str(p, "type"), -5);
            need(str(p, "access_token"), -28001);
            int size = Math.max(1, toInt(str(p, "page_size")));
            int from = Math.max(0, toInt(str(p, "page")) - 1) * size;
            JsonArray friends = new JsonArray();
            int total = 0;
            for (Account a : users.values()) {
                for (Map.Entry<String, String> tp : a.tps.entrySet()) {
                    if (tp.getKey().equalsIgnoreCase(type) && !a.id.equals(str(p, "user_id"))) {
                        if (total >= from && total < from + size) {
                            JsonObject f = new JsonObject();
                            f.addProperty("user_id", a.id);
                            f.addProperty("display_name", a.displayName);
                            f.addProperty("tp_uid", tp.getValue());
                            friends.add(f);
                        }
                        total++;
                    }
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("total", total);
            d.add("friends", friends);
            return ok(d);
        } else if (path.equals("/api/pay/create_order")) {
            Account a = byToken(p);
            need(str(p, "product_id"), -5);
            String id = "DR" + System.currentTimeMillis() + orders.size();
            JsonObject order = p.deepCopy();
            order.addProperty("user_id", a.id);
            order.addProperty("status", "created");
            orders.put(id, order);
            JsonObject d = new JsonObject();
            d.addProperty("movga_order_id", id);
            String extra = str(p, "extra_data");
            d.add("extra_data", extra != null ? gson.fromJson(extra, JsonObject.class) : new JsonObject());
            return ok(d);
        } else if (path.equals("/api/pay/update_order")) {
            JsonObject order = orders.get(need(str(p, "movga_order_id"), -19032));
            if (order == null) {
                throw new Fail(-19032);
            }
            if ("3".equals(str(p, "status"))) {
                JsonObject receipt;
                try {
                    receipt = gson.fromJson(str(p, "platform_reciept"), JsonObject.class);
                } catch (Exception e) {
                    throw new Fail(-19033);
                }
                if (receipt == null || !str(p, "movga_order_id").equals(str(receipt, "developerPayload"))
                        || !str(order, "product_id").equals(str(receipt, "productId"))) {
                    throw new Fail(-19033);
                }
                order.addProperty("status", "paid");
                order.addProperty("platform_reciept", str(p, "platform_reciept"));
                order.addProperty("platform_signature", str(p, "platform_signature"));
            } else if (!"paid".equals(str(order, "status"))) {
                order.addProperty("status", str(p, "status"));
            }
            JsonObject d = new JsonObject();
            String extra = str(order, "game_extra");
            d.addProperty("game_extra", extra != null ? extra : "");
            return ok(d);
        } else if (path.equals("/api/pingback/open")) {
            pingbacks.add(p);
            if (str(p, "android_referrer") != null) {
                referrers.add(str(p, "android_referrer"));
            }
            JsonObject maintain = new JsonObject();
            String text = maintenanceText;
            maintain.addProperty("vacation", text != null ? 1 : 0);
            maintain.addProperty("text", text != null ? text : "");
            JsonObject d = new JsonObject();
            d.add("maintain", maintain);
            return ok(d);
        } else if (path.equals("/api/pingback/install_referrer")) {
            referrers.add(need(str(p, "referrer"), -5));
            return ok(new JsonObject());
        } else if (path.equals("/api/pingback/error_report")) {
            errorReports.add(p);
            return ok(new JsonObject());
        }
        throw new Fail(-17);
    }

    /** Third-party login, or binding to the account of user_id/login_token when those are sent. */
    private JsonObject loginTp(JsonObject p) {
        String tp = need(str(p, "tp_name"), -5);
        String uid;
        String name = null;
        if (tp.equals("facebook")) {
            uid = str(p, "access_token");
        } else if (tp.equals("google")) {
            JsonObject extra = str(p, "extra_data") == null ? new JsonObject()
                    : gson.fromJson(str(p, "extra_data"), JsonObject.class);
            uid = str(extra, "tp_uid");
            name = str(extra, "display_name");
        } else {
            throw new Fail(-28002);
        }
        need(uid, -28001);
        Account linked = byTp.get(tp + ":" + uid);
        Account a;
        if (isEmpty(str(p, "user_id")) && isEmpty(str(p, "login_token"))) {
            a = linked;
            if (a == null) {
                a = newAccount(tp);
                a.displayName = name != null ? name : tp + "_" + a.id;
            }
        } else {
            a = byToken(p);
            if (linked != null && linked != a) {
                throw new Fail(-28003);
            }
            if (a.tps.containsKey(tp) && !uid.equals(a.tps.get(tp))) {
                throw new Fail(-30002);
            }
            if (GUEST.equals(a.type)) {
                a.type = tp;
            }
        }
        a.tps.put(tp, uid);
        byTp.put(tp + ":" + uid, a);
        return session(a, tp, issue(a));
    }

    private Account newAccount(String type) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.type = type;
        users.put(a.id, a);
        return a;
    }

    /** register / guest_upgrade: username, password (as typed) and email. */
    private void setCredentials(Account a, JsonObject p) throws Exception {
        String username = str(p, "username"), password = str(p, "password"), email = str(p, "email");
        if (username == null || !username.matches(NAME)) {
            throw new Fail(-100);
        }
        if (password == null || !password.matches(PASSWORD)) {
            throw new Fail(-101);
        }
        if (byName.containsKey(username)) {
            throw new Fail(-107);
        }
        a.email = isEmpty(email) ? a.email : checkEmail(email);
        if (a.username != null) {
            byName.remove(a.username);
        }
        a.username = a.displayName = username;
        a.md5 = md5(password);
        a.guestPassword = null;
        byName.put(username, a);
    }

    private String checkEmail(String email) {
        if (email == null || !email.matches(EMAIL)) {
            throw new Fail(-116);
        }
        if (byEmail(email) != null) {
            throw new Fail(-117);
        }
        return email;
    }

    private Account byEmail(String email) {
        for (Account a : users.values()) {
            if (email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private Account byToken(JsonObject p) {
        Account a = tokens.get(str(p, "login_token"));
        if (a == null || !a.id.equals(str(p, "user_id"))) {
            throw new Fail(-16);
        }
        return a;
    }

    private String issue(Account a) {
        String token = randomText(32);
        tokens.put(token, a);
        return token;
    }

    /** The account fields the login answers carry. */
    private JsonObject session(Account a, String tp, String token) {
        JsonObject d = new JsonObject();
        d.addProperty("user_id", a.id);
        d.addProperty("display_name", a.displayName);
        d.addProperty("login_token", token);
        d.addProperty("user_type", a.type);
        JsonArray bindings = new JsonArray();
        if (a.md5 != null && a.guestPassword == null) {
            bindings.add(tpName(MOVGA));
        }
        for (String name : a.tps.keySet()) {
            bindings.add(tpName(name));
        }
        d.add("binding_arr", bindings);
        JsonObject extra = new JsonObject();
        extra.addProperty("email_binding", a.email != null);
        tp = tp != null ? tp : a.tps.containsKey(a.type) ? a.type : null;
        if (tp != null) {
            extra.addProperty("tp_name", tp);
            extra.addProperty("tp_uid", a.tps.get(tp));
        }
        d.add("extra_data", extra);
        return d;
    }

    private static JsonObject tpName(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("tp_name", name);
        return o;
    }

    private static JsonObject ok(JsonObject data) {
        return ret(0, data);
    }

    private static JsonObject ret(int ret, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.add("data", data);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(String value, int code) {
        if (isEmpty(value)) {
            throw new Fail(code);
        }
        return value;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
