// Stand-in for the app's own game backend (HTTP API under api/ and _GiftGame/mobileApi/), which cannot be had: state in memory, seeded from seed.json.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {

    /** Told of every change the server makes to a user (kind: purchase, collect, admin_gold, admin_tip, admin_ban, machine, pass, app_reward, reference). Called on the HTTP thread, holding the server's lock. */
    public interface UserChangeListener { void onUserChanged(User user, String kind, String note); }

    /** A user as the server holds it; tests and the socket stand-in may read and set the fields (under the server's lock). */
    public static class User {
        public String id, name, email, token, referrer;
        @SerializedName("photo_url") public String photoUrl;
        @SerializedName("push_token") public String pushToken;
        @SerializedName("uniq_id") public String uniqId;
        public int auth, gold, tip, did;
        @SerializedName("_key") public int key;
        public List<String> extras = new ArrayList<>();
        public Map<String, Integer> ready = new HashMap<>();
        public Set<String> apps = new HashSet<>();
        public long created = System.currentTimeMillis(), updated = created;
    }

    static class Refuse extends RuntimeException {
        final int code;
        Refuse(int code, String message) { super(message); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "gameserver"); t.setDaemon(true); return t; });
    private UserChangeListener listener;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> banned = new HashSet<>(), orders = new HashSet<>();
    private JsonObject config, newUser;
    private List<JsonObject> products, machines, owned, rounds, offers, messages, purchases, rewards, logs, sounds;
    private User last;
    private final Map<String, List<Map<String, String>>> seen = new HashMap<>();
    private String lastDevice;
    private int nextUser, nextOwned;

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static GameServer start(int port) {
        try {
            GameServer g = new GameServer(port);
            g.reset();
            g.http.start();
            return g;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return http.getAddress().getPort(); }
    public String apiRoot() { return "http://127.0.0.1:" + port() + "/"; }
    public synchronized void setUserChangeListener(UserChangeListener l) { listener = l; }
    public synchronized User user(String id) { return users.get(id); }
    public synchronized User userByEmail(String email) { return users.values().stream().filter(u -> email.equalsIgnoreCase(u.email)).findFirst().orElse(null); }
    public synchronized User userByToken(String token) { return users.values().stream().filter(u -> token.equals(u.token)).findFirst().orElse(null); }
    /** The live AppConfig answered by appConfig; a test may change its flags. */
    public synchronized JsonObject config() { return config; }
    /** The params of each request to path (e.g. "/api/buyProduct") since the last reset, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) { return new ArrayList<>(seen.getOrDefault(path, Collections.emptyList())); }

    /** Drops all state and loads /gameserver/seed.json again ("{root}" in it becomes apiRoot()). */
    public synchronized void reset() {
        JsonObject seed;
        try (InputStream in = GameServer.class.getResourceAsStream("/gameserver/seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{root}", apiRoot())).getAsJsonObject();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        users.clear();
        for (JsonElement e : seed.getAsJsonArray("users")) { User u = gson.fromJson(e, User.class); users.put(u.id, u); }
        nextUser = users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1;
        banned.clear(); orders.clear();
        seed.getAsJsonArray("banned").forEach(e -> banned.add(e.getAsString()));
        config = seed.getAsJsonObject("config");
        newUser = seed.getAsJsonObject("new_user");
        products = list(seed, "products"); machines = list(seed, "machines"); owned = list(seed, "owned"); rounds = list(seed, "rounds");
        offers = list(seed, "offers"); messages = list(seed, "messages"); purchases = list(seed, "purchases"); rewards = list(seed, "rewards");
        logs = list(seed, "logs"); sounds = list(seed, "sounds");
        for (JsonObject o : owned) o.addProperty("ready_at", System.currentTimeMillis() + 1000L * i(o, "ready_in"));
        nextOwned = owned.stream().mapToInt(o -> i(o, "id")).max().orElse(0) + 1;
        last = null; lastDevice = null; seen.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body;
        try {
            Map<String, String> p = params(ex);
            synchronized (this) {
                seen.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
                body = file(path);
                if (body != null) type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".mp3") ? "audio/mpeg" : type;
                else body = gson.toJson(route(path, p, me(ex.getRequestHeaders(), p))).getBytes(StandardCharsets.UTF_8);
                if (last != null) ex.getResponseHeaders().set("token", last.token);
            }
        } catch (Refuse r) {
            code = r.code;
            body = gson.toJson(obj("message", r.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            body = gson.toJson(obj("message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /*
     * Current user. The app adds to each request the headers in Tracker's cache, which the app itself never fills; every
     * response carries a "token" header so that a header listener may put it there. So: a "token" header or param names
     * the user; else it is the user who registered, or was named by token, last. app_control's user_id is used as given.
     */
    private User me(Headers h, Map<String, String> p) {
        String t = h.getFirst("token") != null ? h.getFirst("token") : p.get("token");
        User u = t == null ? null : users.values().stream().filter(x -> t.equals(x.token)).findFirst().orElse(null);
        if (u != null) last = u;
        return last;
    }

    private JsonElement route(String path, Map<String, String> p, User me) {
        long now = System.currentTimeMillis();
        switch (path) {
            case "/api/register": {
                String email = p.get("email");
                if (email == null) throw new Refuse(400, "email missing");
                User u = userByEmail(email);
                if (u == null) {
                    u = new User();
                    u.id = String.valueOf(nextUser++); u.email = email; u.token = UUID.randomUUID().toString();
                    u.gold = i(newUser, "gold"); u.tip = i(newUser, "tip");
                    users.put(u.id, u);
                    link(u, p.get("referrer"));
                }
                u.name = p.getOrDefault("name", u.name); u.photoUrl = p.getOrDefault("photo_url", u.photoUrl);
                u.pushToken = p.getOrDefault("push_token", u.pushToken); u.updated = now;
                if (u.uniqId == null) u.uniqId = lastDevice;
                last = u;
                return userJson(u);
            }
            case "/api/appConfig": return config;
            case "/api/getProducts": {
                List<String> types = Arrays.asList(p.getOrDefault("types", "").split(","));
                return arr(products.stream().filter(o -> types.contains(s(o, "type"))));
            }
            case "/api/buyProduct": case "/api/setSubs": {
                User u = need(me);
                if ("gg".equals(p.get("buy_type"))) {
                    JsonObject pr = find(products, "id", p.get("product_id"));
                    if (pr == null) throw new Refuse(404, "no such product");
                    if (i(pr, "gold") <= 0 || u.gold < i(pr, "gold")) throw new Refuse(409, "insufficient gold");
                    if (b(pr, "on_stock") && i(pr, "normal_stock") <= 0) throw new Refuse(409, "out of stock");
                    u.gold -= i(pr, "gold");
                    deliver(u, pr, false);
                } else {
                    JsonObject pr = products.stream().filter(o -> p.getOrDefault("sku", "").equals(s(o, "sku")) || p.getOrDefault("sku", "").equals(s(o, "sku_reduced"))).findFirst().orElse(null);
                    if (pr == null) throw new Refuse(404, "no such sku");
                    if (orders.add(p.getOrDefault("order_id", ""))) deliver(u, pr, true); // an order counts once
                }
                return userJson(u);
            }
            case "/api/getUserMessage": {
                User u = need(me);
                return arr(messages.stream().filter(m -> u.id.equals(s(m, "user"))).map(m -> without(m, "user")));
            }
            case "/api/getUserExtras": {
                User u = need(me);
                return arr(products.stream().filter(o -> o.has("extra")).map(o -> {
                    boolean has = u.extras.contains(s(o, "extra"));
                    return obj("is_owned", has, "ready", has ? u.ready.getOrDefault(s(o, "extra"), 0) : 0, "product", o);
                }));
            }
            case "/api/collectUserExtra": {
                User u = need(me);
                int sum = u.extras.stream().mapToInt(k -> u.ready.getOrDefault(k, 0)).sum();
                u.extras.forEach(k -> u.ready.remove(k));
                if (sum > 0) { u.gold += sum; fire(u, "collect", "+" + sum); }
                return userJson(u);
            }
            case "/api/getReference": {
                User u = need(me);
                return obj("have_reference", u.referrer != null, "reference_count", refs(u));
            }
            case "/api/addReference": {
                User u = need(me), ref = users.get(p.get("id"));
                link(u, p.get("id"));
                return obj("have_reference", u.referrer != null, "reference_count", ref == null ? 0 : refs(ref));
            }
            case "/api/getPassDecodes": {
                boolean end = "1".equals(p.get("is_end"));
                return arr(rounds.stream().filter(r -> b(r, "is_end") == end).map(r -> roundJson(r, null, false)));
            }
            case "/api/getPassDecode": {
                JsonObject r = find(rounds, "id", p.get("id"));
                return r == null ? JsonNull.INSTANCE : roundJson(r, null, false);
            }
            case "/api/passDecodeTry": {
                User u = need(me);
                JsonObject r = find(rounds, "id", p.get("id"));
                if (r == null) return JsonNull.INSTANCE;
                if (b(r, "is_end") || u.tip < i(r, "price_tip") || u.gold < i(r, "price_gg")) return roundJson(r, null, false); // refused: no user
                u.tip -= i(r, "price_tip"); u.gold -= i(r, "price_gg");
                if (!r.has("tries")) r.add("tries", new JsonObject());
                r.getAsJsonObject("tries").addProperty(u.id, i(r.getAsJsonObject("tries"), u.id) + 1);
                r.addProperty("last_user_id", u.id);
                boolean win = s(r, "pass").equalsIgnoreCase(p.getOrDefault("pass", "").trim());
                if (win) { r.addProperty("is_end", true); message(u, s(r, "title"), "You found the pass of " + s(r, "title"), "pass"); }
                fire(u, "pass", win ? "win" : "try");
                return roundJson(r, u, win);
            }
            case "/api/getMachines": {
                User u = need(me);
                JsonArray a = arr(owned.stream().filter(e -> u.id.equals(s(e, "user"))).map(e -> {
                    JsonObject m = find(machines, "id", s(e, "machine")).deepCopy();
                    m.add("user_machine", entitlement(e, null));
                    return m;
                }));
                machines.forEach(a::add);
                return a;
            }
            case "/api/buyMachine": { // refusals answer 200 with no user: the app then reloads its list
                User u = need(me);
                JsonObject m = find(machines, "id", p.get("id"));
                if (m == null) throw new Refuse(200, "no such machine");
                if (u.tip < i(m, "price")) throw new Refuse(200, "not enough tips");
                if (i(m, "price") == 0 && owned.stream().anyMatch(e -> u.id.equals(s(e, "user")) && s(m, "id").equals(s(e, "machine"))))
                    throw new Refuse(200, "free machine already owned");
                u.tip -= i(m, "price");
                JsonObject e = obj("id", nextOwned++, "user", u.id, "machine", i(m, "id"), "ready_at", now + 3600_000L * i(m, "hour"));
                owned.add(0, e);
                fire(u, "machine", s(m, "nameEn"));
                return entitlement(e, u);
            }
            case "/api/collectMachine": {
                User u = need(me);
                JsonObject e = find(owned, "id", p.get("id"));
                if (e == null || !u.id.equals(s(e, "user"))) throw new Refuse(200, "no such machine");
                if (remaining(e) >= 0) throw new Refuse(200, "not ready");
                JsonObject m = find(machines, "id", s(e, "machine"));
                u.gold += i(m, "gold");
                e.addProperty("ready_at", now + 3600_000L * i(m, "hour"));
                fire(u, "collect", "+" + i(m, "gold"));
                return entitlement(e, u);
            }
            case "/_GiftGame/mobileApi/assets.php": return arr(sounds.stream());
            case "/_GiftGame/mobileApi/get_apps_2.php":
                return obj("posts", arr(offers.stream().map(o -> {
                    JsonObject c = o.deepCopy();
                    if (me != null && me.apps.contains(s(o, "id"))) c.addProperty("star", "1");
                    return c;
                })));
            case "/_GiftGame/mobileApi/best_gold.php":
                return obj("posts", arr(users.values().stream().sorted((a, c) -> c.gold - a.gold).limit(10)
                        .map(u -> obj("id", u.id, "name", u.name, "photo_url", photo(u), "gold", String.valueOf(u.gold)))));
            case "/_GiftGame/mobileApi/ref_top5.php":
                return obj("posts", arr(users.values().stream().filter(u -> refs(u) > 0).sorted((a, c) -> refs(c) - refs(a)).limit(5)
                        .map(u -> obj("id", u.id, "name", u.name, "CountOf", String.valueOf(refs(u)), "photo_url", photo(u)))));
            case "/_GiftGame/mobileApi/app_control.php": {
                if (p.containsKey("app_packet")) { // the app reports an installed offer: credit its coin once
                    User u = need(me);
                    JsonObject o = find(offers, "app_packet", p.get("app_packet"));
                    if (o == null) return obj("message", "2");
                    if (!u.apps.add(s(o, "id"))) return obj("message", "1");
                    u.gold += i(o, "app_coin");
                    fire(u, "app_reward", s(o, "app_name"));
                    return obj("message", "0");
                }
                User u = p.containsKey("user_id") ? users.get(p.get("user_id")) : me;
                JsonObject o = find(offers, "id", p.get("app_id"));
                return obj("message", u != null && o != null && !u.apps.contains(s(o, "id")) ? "0" : "1");
            }
            case "/_GiftGame/mobileApi/ban_control.php": return obj("message", banned.contains(device(p)) ? "1" : "0");
            case "/_GiftGame/mobileApi/multi_user.php": {
                String d = device(p);
                return obj("message", String.valueOf(users.values().stream().filter(u -> d.equals(u.uniqId)).count()));
            }
            case "/_GiftGame/mobileApi/delete_acc.php": { // BannedActivity parses a JSON string
                String d = device(p);
                int before = users.size();
                users.values().removeIf(u -> d.equals(u.uniqId));
                if (last != null && !users.containsKey(last.id)) last = null;
                return new JsonPrimitive("deleted " + (before - users.size()));
            }
            case "/_GiftGame/mobileApi/purchase_history.php":
                return arr(purchases.stream().map(o -> {
                    User u = users.get(s(o, "user"));
                    return obj("id", s(o, "user"), "name", u == null ? "?" : u.name, "title_tr", s(o, "title_tr"), "with_cash", s(o, "with_cash"), "photo_url", u == null ? "null" : photo(u));
                }));
            case "/_GiftGame/mobileApi/admin_dc.php": return adminAction(p);
            case "/_GiftGame/mobileApi/admin_userdetail.php": {
                User t = admin(me) ? resolve(p.getOrDefault("user_id", "")) : null;
                return arr(rewards.stream().filter(r -> t != null && t.id.equals(s(r, "user")) && s(r, "type").equals(p.get("type"))).map(r -> obj("rewards", s(r, "rewards"))));
            }
            case "/_GiftGame/mobileApi/admin_logs.php": return arr(admin(me) ? logs.stream() : null);
            default: throw new Refuse(404, "no such path " + path);
        }
    }

    /** admin_dc: type 0 find by id, 1 by name, 2 add GP, 4 add diamonds (tips), 3 ban the user's device; `admin` must have auth 20 or 99. */
    private JsonObject adminAction(Map<String, String> p) {
        User a = users.get(p.get("admin"));
        if (!admin(a)) return obj("msg", "not authorised");
        String type = p.getOrDefault("type", "0"), q = p.getOrDefault("user", ""), info = p.getOrDefault("info", "");
        User t = "0".equals(type) ? users.get(q) : "1".equals(type) ? users.values().stream().filter(u -> q.equalsIgnoreCase(u.name)).findFirst().orElse(null) : resolve(q);
        if (t == null) return obj("msg", "user not found");
        String msg = "found " + t.id;
        if ("2".equals(type) || "4".equals(type)) {
            int n;
            try { n = Integer.parseInt(p.getOrDefault("gp", "").trim()); } catch (NumberFormatException e) { return obj("msg", "bad amount"); }
            if ("2".equals(type)) t.gold += n; else t.tip += n;
            msg = n + ("2".equals(type) ? " GP" : " diamonds") + " sent to " + t.id;
            logs.add(0, obj("user_id", t.id, "islem", ("2".equals(type) ? "+" + n + " GP" : "+" + n + " diamonds"), "info", info, "admin_id", a.id));
            fire(t, "2".equals(type) ? "admin_gold" : "admin_tip", info.isEmpty() ? msg : info);
        } else if ("3".equals(type)) {
            banned.add(t.uniqId != null ? t.uniqId : q);
            msg = "banned " + t.id;
            logs.add(0, obj("user_id", t.id, "islem", "ban", "info", info, "admin_id", a.id));
            fire(t, "admin_ban", info);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // "name" carries the user's id: the admin card shows it as the user id and acts on it
        return obj("name", t.id, "gold", String.valueOf(t.gold), "CountOf", String.valueOf(refs(t)), "uniq_id", t.uniqId, "tip", String.valueOf(t.tip),
                "created_at", f.format(new Date(t.created)), "updated_at", f.format(new Date(t.updated)), "msg", msg);
    }

    private void deliver(User u, JsonObject pr, boolean cash) {
        String stock = cash ? "cash_stock" : "normal_stock", extra = s(pr, "extra"), title = s(pr, "title");
        if (b(pr, "on_stock") && i(pr, stock) > 0) pr.addProperty(stock, i(pr, stock) - 1);
        if (extra != null) { if (!u.extras.contains(extra)) u.extras.add(extra); u.ready.merge(extra, i(pr, "reward"), Integer::sum); }
        u.tip += i(pr, "give_tip");
        boolean goods = extra == null && i(pr, "give_tip") == 0;
        message(u, title, goods ? "CODE-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase() : title, goods ? "product" : "purchase");
        purchases.add(0, obj("user", u.id, "title_tr", title, "with_cash", cash ? "1" : "0"));
        fire(u, "purchase", title);
    }

    private void link(User u, String refId) {
        User ref = refId == null ? null : users.get(refId);
        if (u.referrer != null || ref == null || ref == u) return;
        u.referrer = ref.id;
        ref.gold += i(config, "referans_eden");
        fire(ref, "reference", u.id);
    }

    private void message(User u, String title, String text, String type) {
        messages.add(0, obj("user", u.id, "title", title, "message", text, "type", type, "time", System.currentTimeMillis() / 1000));
    }

    private void fire(User u, String kind, String note) {
        u.updated = System.currentTimeMillis();
        try { if (listener != null) listener.onUserChanged(u, kind, note); } catch (RuntimeException ignored) { }
    }

    private String device(Map<String, String> p) {
        lastDevice = p.getOrDefault("uniq_id", "null");
        if (last != null && last.uniqId == null) last.uniqId = lastDevice;
        return lastDevice;
    }

    private User resolve(String q) { // by id, else name, else device
        return users.containsKey(q) ? users.get(q) : users.values().stream().filter(u -> q.equalsIgnoreCase(u.name) || q.equals(u.uniqId)).findFirst().orElse(null);
    }

    private static boolean admin(User u) { return u != null && (u.auth == 20 || u.auth == 99); }
    private static User need(User u) { if (u == null) throw new Refuse(401, "no current user"); return u; }
    private int refs(User u) { return (int) users.values().stream().filter(x -> u.id.equals(x.referrer)).count(); }
    private static String photo(User u) { return u.photoUrl == null ? "null" : u.photoUrl; }

    private JsonObject userJson(User u) {
        return obj("id", u.id, "name", u.name, "photo_url", u.photoUrl, "token", u.token, "auth", u.auth, "gold", u.gold, "tip", u.tip,
                "_key", u.key, "did", u.did, "count", String.valueOf(refs(u)), "extras", gson.toJsonTree(u.extras));
    }

    /** A round without its pass; last_user (no token)'s count is that user's tries on the round. */
    private JsonObject roundJson(JsonObject r, User u, boolean win) {
        JsonObject o = without(r, "pass");
        o.remove("tries"); o.remove("last_user_id");
        User lu = users.get(s(r, "last_user_id"));
        if (lu != null) { JsonObject l = userJson(lu); l.remove("token"); l.addProperty("count", String.valueOf(i(r.getAsJsonObject("tries"), lu.id))); o.add("last_user", l); }
        if (u != null) { o.add("user", userJson(u)); o.addProperty("is_winner", win); }
        return o;
    }

    private JsonObject entitlement(JsonObject e, User u) {
        return obj("id", i(e, "id"), "remaining", remaining(e), "user", u == null ? null : userJson(u));
    }

    private static long remaining(JsonObject e) { // seconds left; -1 once the machine can be collected
        long left = (e.get("ready_at").getAsLong() - System.currentTimeMillis() + 999) / 1000;
        return left <= 0 ? -1 : left;
    }

    /** Placeholder files: images for the ban screen, game rounds and premium art, and the files assets.php names. */
    private byte[] file(String path) throws IOException {
        if (path.matches("/(app/rpcode/img|img/premium)/[\\w.-]+\\.png|/imgs/games/[\\w.-]+\\.jpg")) {
            BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) img.setRGB(x, y, 0x3366cc);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
            return out.toByteArray();
        }
        boolean named = path.startsWith("/sounds/") && sounds.stream().anyMatch(o -> o.entrySet().stream().anyMatch(e -> e.getValue().getAsString().endsWith(path)));
        if (!named) return null;
        return (path.endsWith(".json") ? "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":16,\"h\":16,\"layers\":[]}" : "placeholder sound " + path).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), m);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && (ct == null || ct.contains("urlencoded")))
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), m);
        return m;
    }

    private static void parse(String q, Map<String, String> m) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (seed.has(key)) seed.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private static JsonObject find(List<JsonObject> l, String key, String value) {
        return l.stream().filter(o -> value != null && value.equals(s(o, key))).findFirst().orElse(null);
    }

    private static JsonObject without(JsonObject o, String key) { JsonObject c = o.deepCopy(); c.remove(key); return c; }
    private static String s(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }
    private static int i(JsonObject o, String k) { return s(o, k) == null ? 0 : o.get(k).getAsInt(); }
    private static boolean b(JsonObject o, String k) { return s(o, k) != null && o.get(k).getAsBoolean(); }

    private static JsonArray arr(java.util.stream.Stream<? extends JsonElement> s) {
        JsonArray a = new JsonArray();
        if (s != null) s.forEach(a::add);
        return a;
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], kv[k + 1] == null ? JsonNull.INSTANCE : gson.toJsonTree(kv[k + 1]));
        return o;
    }
}
