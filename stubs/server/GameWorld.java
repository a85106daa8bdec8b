// Stand-in for the game's server: its state, in memory, and its answer to each endpoint and action the game posts.
// No game rule beyond what the replies need: costs are the client's own table (UpgradePreflight), timed jobs finish
// when their end time has passed, an attack is decided by troop power.
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameWorld {
    static final class Refusal extends RuntimeException {
        final int status;
        Refusal(int status, String code) { super(code); this.status = status; }
    }

    static final class Reply {
        final int status; final String type; final byte[] bytes;
        Reply(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    static final String[] UNITS = {"infantry", "archers", "cavalry", "artilleryCannons"};
    static final String[] UNIT_NAMES = {"مشاة", "رماة", "فرسان", "مدافع"};
    // food, wood, stone, iron, power, seconds per unit
    static final long[][] UNIT_COST = {{60, 30, 0, 20, 10, 20}, {50, 60, 0, 30, 12, 25}, {100, 40, 0, 80, 25, 40}, {200, 300, 200, 250, 60, 120}};
    static final String[] RES = {"food", "wood", "stone", "iron"};
    static final String[] BUILDINGS = {"b0", "b1", "b2", "b3", "b4", "academyLevel", "marketLevel", "artilleryLevel", "granaryLevel", "wheatLevel", "woodLevel", "stoneLevel", "ironLevel"};
    static final int MAX_LEVEL = 30;
    static final String[] STYLES = {"classic_royal", "dark_gold_war", "royal_bronze_empire", "black_steel_royal", "desert_sand_war"};   // WarTheme's
    // what a siege can hit, named as the city and the farm name them
    static final String[] SIEGE_KEYS = {"b0", "b2", "academyLevel", "marketLevel", "artilleryLevel", "wheatLevel", "woodLevel", "stoneLevel", "ironLevel"};
    static final String[] SIEGE_NAMES = {"القصر الملكي", "الثكنة الملكية", "المخزن الملكي", "السوق الملكي", "نقطة التجمع", "القمح", "الأخشاب", "الحجر", "الحديد"};

    final class Account {
        String uid, email, password, nickname, token, role = "player", avatar = "";
        final JSONArray permissions = new JSONArray();
        final Set<String> joined = new HashSet<>();
        final Set<String> blocked = new HashSet<>();
        final Set<String> activated = new HashSet<>();          // servers whose activation link was sent (and counts as followed)
        final Map<String, Long> lastRequest = new HashMap<>();  // server -> when this account last asked anything there
        final JSONObject notifySettings = new JSONObject();
        String bannerSymbol = "", bannerColor = "";
        boolean banned; String banType = "", banReason = ""; long banUntil;
        long createdAt = now();
    }

    final class Player {
        final Account acc; final String server;
        int kingdom; String tribe = "";
        long gold, purchasedGold, bonusGold;
        final List<JSONObject> villages = new ArrayList<>();
        final Map<Long, Store> stores = new HashMap<>();        // village id -> that village's own store
        long[] res, army; Map<String, Integer> levels; List<JSONObject> jobs, training; JSONObject damage;   // the store of the village in use
        String allianceId = "";
        boolean goldTransferEnabled = true;
        int victories, defeats;
        long activeVillage, protectedUntil;
        Player(Account acc, String server) {
            this.acc = acc; this.server = server;
            gold = setting(server).optLong("registrationGold", 100);
            villages.add(newVillage(this, "قرية " + acc.nickname, true));
            stores.put(villages.get(0).optLong("villageId"), new Store(5000));
            use(0);
        }
        String name() { return acc.nickname; }
        long power() { long p = 0; for (Store s : stores.values()) p += GameWorld.power(s.army); return p; }
        /** The store of this own village (the capital when the id names none), settled up to now. */
        Store store(long villageId) {
            Store s = stores.computeIfAbsent(own(villageId), k -> new Store(0));
            settle(s, this);
            return s;
        }
        /** The storehouse capacity of one of this player's village stores: the server's storageBaseCapacity per level of its storehouse. */
        long capacity(Store s) { return setting(server).optLong("storageBaseCapacity", 100000) * s.levels.get("academyLevel"); }
        /** Points the request's reads and writes at this own village (the capital when the id names none). */
        Store use(long villageId) {
            Store s = store(villageId);
            activeVillage = own(villageId);
            res = s.res; army = s.army; levels = s.levels; jobs = s.jobs; training = s.training; damage = s.damage;
            return s;
        }
        JSONObject active() { return village(this, activeVillage); }
        long own(long villageId) { return village(this, villageId) == null ? villages.get(0).optLong("villageId") : villageId; }
    }

    /** One village's own buildings and fields, resources, home troops, timed jobs and building damage. */
    static final class Store {
        final long[] res = new long[4], army = new long[4];
        final Map<String, Integer> levels = new LinkedHashMap<>();
        final List<JSONObject> jobs = new ArrayList<>(), training = new ArrayList<>();   // building/resource upgrades, troops in training
        final JSONObject damage = new JSONObject();             // building key -> {active}, as state.buildings._damage
        long producedMs = now();                                // resources are worked out up to this time
        Store(long each) { java.util.Arrays.fill(res, each); for (String b : BUILDINGS) levels.put(b, 1); }
    }

    static long power(long[] army) { long p = 0; for (int i = 0; i < 4; i++) p += army[i] * UNIT_COST[i][4]; return p; }

    final class Alliance {
        String id, name, description = "", server; final Map<String, String> roles = new LinkedHashMap<>();
        final List<JSONObject> requests = new ArrayList<>(), messages = new ArrayList<>(), targets = new ArrayList<>();
        final Set<String> invites = new HashSet<>();
        final Map<String, Integer> seen = new HashMap<>();      // member uid -> messages there when it last loaded them
        boolean voiceActive; long voiceUntil;
    }

    final class Server {
        String id, name, status = "open", seasonId = "season_1"; int seasonNumber = 1, maxPlayers;
        long opensAt;                                           // a scheduled server opens then
        final JSONObject settings = new JSONObject();
        boolean ended; String winnerName = "", allianceName = ""; int winnerDisplayDays = 7; boolean autoRestart; long endedAt;
        final List<JSONObject> history = new ArrayList<>();
        final JSONObject worldKingdom = new JSONObject();
        final JSONObject pvp = new JSONObject();
    }

    private final SecureRandom random = new SecureRandom();
    private final String adminEmail;
    private final Map<String, Account> accounts = new LinkedHashMap<>();     // uid -> account
    private final Map<String, Player> players = new LinkedHashMap<>();       // uid|server -> player
    private final Map<String, Server> servers = new LinkedHashMap<>();
    private final Map<String, Alliance> alliances = new LinkedHashMap<>();
    private final List<JSONObject> conversations = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();              // battle, support, scout, trade
    private final List<JSONObject> movements = new ArrayList<>();
    private final List<JSONObject> notifications = new ArrayList<>();
    private final List<JSONObject> broadcasts = new ArrayList<>();
    private final List<JSONObject> goldTransfers = new ArrayList<>();
    private final List<JSONObject> marketOffers = new ArrayList<>();          // resources held out of the seller's store
    static final long MARKET_RATE = 50;
    private final Set<String> manualEmails = new HashSet<>();
    private long nextId = 1001;
    /** The address the stand-in answers on, for the URLs it hands out. */
    String base = "";

    GameWorld(String adminEmail) {
        this.adminEmail = adminEmail == null ? "" : adminEmail.trim().toLowerCase(Locale.ROOT);
        addServer("s1", "سيرفر الفاتحين");
        addServer("s2", "سيرفر الممالك");
        for (Server s : servers.values()) seedMarket(s);
    }

    /** Two traders of the stand-in's own on a seeded server, with offers of each resource (resource, amount, gold). */
    private void seedMarket(Server s) {
        long[][] offers = {{0, 1500, 25}, {1, 1000, 20}, {2, 1200, 24}, {3, 800, 20}};
        String[] names = {"تاجر القوافل", "تاجر المناجم"};
        for (int n = 0; n < 2; n++) {
            Account t = new Account();
            t.uid = "player" + id(); t.email = "trader" + (n + 1) + "-" + s.id + "@stand-in.local"; t.password = token(); t.nickname = names[n] + " — " + s.name;
            accounts.put(t.uid, t);
            t.joined.add(s.id);
            Player p = player(t, s.id);
            for (long[] o : offers) if (o[0] % 2 == n) offer(p, (int) o[0], o[1], o[2]);
        }
    }

    /** A market offer of this player, its resources taken out of the store; returns the offer id. */
    private String offer(Player p, int resource, long amount, long priceGold) {
        long[] cost = new long[4]; cost[resource] = amount;
        pay(p, cost);
        try {
            JSONObject o = new JSONObject().put("id", id()).put("server", p.server).put("sellerUid", p.acc.uid).put("sellerName", p.name()).put("resource", RES[resource]).put("amount", amount).put("priceGold", priceGold);
            marketOffers.add(o);
            return o.optString("id");
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private Server addServer(String id, String name) {
        Server s = new Server();
        s.id = id; s.name = name;
        try {
            s.settings.put("registrationGold", 100).put("storageBaseCapacity", 100000).put("buildingMaxLevel", MAX_LEVEL)
                    .put("purchasesEnabled", true).put("rewardedAdsEnabled", true).put("serverName", name)
                    .put("defaultUiStyle", STYLES[2]).put("remoteConfigRefreshSeconds", 300).put("emailActivationRequired", false);
            s.worldKingdom.put("npcInfantry", 10000).put("npcArchers", 7000).put("npcCavalry", 4000).put("npcArtillery", 20)
                    .put("unlocksAt", iso(now() + 86_400_000L)).put("enabled", true).put("level", 1).put("ownerUid", "");
            s.pvp.put("marchSeconds", 60).put("scoutGoldCost", 5);
        } catch (JSONException e) { throw new IllegalStateException(e); }
        servers.put(id, s);
        return s;
    }

    static long now() { return System.currentTimeMillis(); }
    static String iso(long ms) { return java.time.Instant.ofEpochMilli(ms).toString(); }
    private String id() { return String.valueOf(nextId++); }
    private String token() { byte[] b = new byte[24]; random.nextBytes(b); StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }
    private JSONObject setting(String server) { return srv(server).settings; }
    private Server srv(String id) { Server s = servers.get(id == null || id.isEmpty() ? "s1" : id); if (s == null) throw new Refusal(404, "SERVER_NOT_FOUND"); return s; }

    private JSONObject newVillage(Player p, String name, boolean capital) {
        int n = (int) (nextId % 97);
        JSONObject v = new JSONObject();
        try {
            v.put("villageId", Long.parseLong(id())).put("villageName", name).put("x", 5 + (n * 37) % 90).put("y", 5 + (n * 53) % 90).put("capital", capital);
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return v;
    }

    // ---------------------------------------------------------------- GET: legal pages, avatars

    synchronized Reply get(String path, String query) {
        if (path.startsWith("/legal-pages")) {
            String page = query == null ? "terms" : query.replace("page=", "");
            String title = "privacy".equals(page) ? "سياسة الخصوصية" : "delete".equals(page) ? "طلب حذف الحساب" : "شروط الاستخدام";
            // Each page carries only its title, with no text. Terms is served for any page value
            // other than privacy or delete, and also when there is no query.
            String html = "<!doctype html><html dir=\"rtl\" lang=\"ar\"><meta charset=\"utf-8\"><title>" + title + "</title><h1>" + title + "</h1></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        // The admin page is a fixed notice that points to the in-app admin screens; no admin tools
        // are served over HTTP here.
        if (path.equals("/admin/")) return new Reply(200, "text/html; charset=utf-8", "<!doctype html><html dir=\"rtl\" lang=\"ar\"><meta charset=\"utf-8\"><h1>لوحة الإدارة</h1><p>تدار اللعبة من شاشات الإدارة داخل التطبيق.</p></html>".getBytes(StandardCharsets.UTF_8));
        // Art the game's settings point at (assetOverrides): one small placeholder picture for every name.
        if (path.startsWith("/molook-assets/")) return new Reply(200, "image/png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGO4st78PwgzwBgAYgQK5eEf8isAAAAASUVORK5CYII="));
        if (path.startsWith("/player/avatar/")) {
            Account a = accounts.get(path.substring("/player/avatar/".length()).replace(".jpg", ""));
            if (a != null && !a.avatar.isEmpty()) return new Reply(200, "image/jpeg", Base64.getDecoder().decode(a.avatar));
        }
        return new Reply(404, "text/plain", new byte[0]);
    }

    // ---------------------------------------------------------------- POST

    synchronized JSONObject post(String path, JSONObject in, String token) throws JSONException {
        String action = in.optString("action", "");
        for (Server s : servers.values()) if ("scheduled".equals(s.status) && s.opensAt > 0 && s.opensAt <= now()) s.status = "open";
        switch (path) {
            case "/auth/register": return register(in);
            case "/auth/login": return login(in);
            case "/auth/google": throw new Refusal(401, "BAD_GOOGLE_TOKEN");
            // Password reset always answers 503: no reset mail is sent and the password stays as
            // it was registered.
            case "/auth/reset-password": throw new Refusal(503, "EMAIL_DELIVERY_NOT_READY");
            case "/servers/public": return serverList(null, true);
            case "/legal-pages": return new JSONObject().put("ok", true);
            default: break;
        }
        Account a = auth(token);
        String sid = in.optString("serverId", "");
        if (sid.isEmpty() || !servers.containsKey(sid)) sid = a.joined.isEmpty() ? "s1" : a.joined.iterator().next();
        a.lastRequest.put(sid, now());
        settleMovements();
        Player asking = find(a.uid, sid);                                      // the village the game says is active
        if (asking != null) asking.use(village(asking, in.optLong("sourceVillageId")) != null ? in.optLong("sourceVillageId") : in.optLong("villageId"));
        switch (path) {
            case "/auth/me": return new JSONObject().put("account", account(a));
            case "/servers": return servers(a, action, in);
            case "/game/bootstrap": return bootstrap(sid, in.optString("locale", "ar"));
            case "/game/state": { Player p = player(a, sid); return new JSONObject().put("gold", p.gold).put("state", new JSONObject().put("gold", p.gold)); }
            case "/game/core": return core(player(a, sid), action, in);
            case "/game/army": return army(player(a, sid), action, in);
            case "/world-sync": return worldSync(player(a, sid), action, in);
            case "/player/access": return new JSONObject().put("allowed", !a.banned).put("reason", a.banReason).put("banUntil", a.banUntil);
            case "/player/profile": return profile(player(a, sid), in);
            case "/player/avatar": return avatar(a, in);
            case "/player-directory-extra": case "/functions/v1/player-directory-extra-v1": return directory(sid, in);
            case "/social": return social(player(a, sid), action, in);
            case "/alliance": return social(player(a, sid), action, in);
            case "/market": return market(player(a, sid), action, in);
            case "/gold-transfer": return goldTransfer(player(a, sid), action, in);
            case "/notifications": return notifications(player(a, sid), action, in);
            case "/game-broadcast": return broadcast(a, sid, action, in);
            case "/world-map": return worldMap(player(a, sid), action, in);
            case "/pvp": return pvp(player(a, sid), action, in);
            case "/rally": return rally(player(a, sid), action, in);
            case "/world-kingdom": return worldKingdom(player(a, sid), action, in);
            case "/game/expansion": return expansion(player(a, sid), action, in);
            case "/season": return season(a, sid, action, in);
            case "/voice": return voice(player(a, sid), action, in);
            case "/support": return support(player(a, sid), action, in);
            case "/account/delete": return deleteAccount(a);
            // Purchase verification always fails with 503, so no purchase is ever credited and
            // purchasedGold is never raised.
            case "/billing/verify": throw new Refusal(503, "PLAY_SERVICE_ACCOUNT_NOT_CONFIGURED");
            case "/admob/reward": throw new Refusal(503, "REWARD_NOT_VERIFIED");
            default: break;
        }
        if (path.startsWith("/admin/")) return admin(a, sid, path.substring(7), action, in);
        throw new Refusal(404, "NOT_FOUND");
    }

    private Account auth(String token) {
        if (token.length() < 32) throw new Refusal(401, "UNAUTHENTICATED");
        for (Account a : accounts.values()) if (token.equals(a.token)) {
            if (a.banned && (a.banUntil == 0 || a.banUntil > now())) throw new Refusal(403, "BANNED");
            return a;
        }
        throw new Refusal(401, "UNAUTHENTICATED");
    }

    private Player player(Account a, String server) {
        srv(server);
        return players.computeIfAbsent(a.uid + "|" + server, k -> new Player(a, server));
    }

    private Player find(String uid, String server) { return uid == null ? null : players.get(uid + "|" + server); }

    private Player requirePlayer(String uid, String server) {
        Player p = find(uid, server);
        if (p == null) throw new Refusal(404, "PLAYER_NOT_FOUND");
        return p;
    }

    // ---------------------------------------------------------------- auth and servers

    private JSONObject register(JSONObject in) throws JSONException {
        String email = in.optString("email", "").trim().toLowerCase(Locale.ROOT), pass = in.optString("password", ""), name = in.optString("nickname", "").trim();
        if (!email.contains("@") || pass.length() < 6) throw new Refusal(400, "BAD_CREDENTIALS");
        for (Account x : accounts.values()) {
            if (x.email.equals(email)) throw new Refusal(409, "EMAIL_EXISTS");
            if (!name.isEmpty() && x.nickname.equalsIgnoreCase(name)) throw new Refusal(409, "NAME_TAKEN");
        }
        Account a = new Account();
        a.uid = "player" + id(); a.email = email; a.password = pass; a.nickname = name;
        if (email.equals(adminEmail)) a.role = "super_admin";
        accounts.put(a.uid, a);
        return session(a, in, true);
    }

    private JSONObject login(JSONObject in) throws JSONException {
        String email = in.optString("email", "").trim().toLowerCase(Locale.ROOT);
        for (Account a : accounts.values()) if (a.email.equals(email) && a.password.equals(in.optString("password", ""))) return session(a, in, false);
        throw new Refusal(400, "البريد الإلكتروني أو كلمة المرور غير صحيحة"); // not 401: the JDK drops the body of a 401 in streaming mode
    }

    private JSONObject session(Account a, JSONObject in, boolean fresh) throws JSONException {
        a.token = token();
        Server s = srv(in.optString("serverId", "s1"));
        return new JSONObject().put("ok", true).put("newAccount", fresh).put("serverId", s.id).put("seasonId", s.seasonId)
                .put("session", new JSONObject().put("token", a.token).put("expiresAt", iso(now() + 30L * 86_400_000L)))
                .put("account", account(a));
    }

    private JSONObject account(Account a) throws JSONException {
        return new JSONObject().put("uid", a.uid).put("email", a.email).put("nickname", a.nickname).put("display_name", a.nickname).put("nameResetRequired", false);
    }

    private JSONObject serverList(Account a, boolean withSettings) throws JSONException {
        JSONArray list = new JSONArray();
        for (Server s : servers.values()) {
            int count = 0;
            for (Player p : players.values()) if (p.server.equals(s.id)) count++;
            boolean joined = a != null && a.joined.contains(s.id), asks = a != null && s.settings.optBoolean("emailActivationRequired"), pending = pending(a, s);
            JSONObject o = new JSONObject().put("id", s.id).put("name", s.name).put("status", s.status).put("seasonId", s.seasonId)
                    .put("canJoin", "open".equals(s.status) && (s.maxPlayers == 0 || count < s.maxPlayers)).put("joined", joined)
                    .put("emailActivationRequired", asks).put("serverAvailable", !"closed".equals(s.status)).put("activationStatus", !asks ? "not_required" : pending ? "pending" : "activated")
                    .put("activationEmailMasked", pending ? mask(a.email) : "")
                    .put("players", count).put("maxPlayers", s.maxPlayers);
            if (s.opensAt > 0) o.put("opensAt", iso(s.opensAt));
            if (withSettings) o.put("settings", s.settings);
            list.put(o);
        }
        return new JSONObject().put("ok", true).put("servers", list);
    }

    private JSONObject servers(Account a, String action, JSONObject in) throws JSONException {
        switch (action) {
            case "list": return serverList(a, true);
            case "join": {
                Server s = srv(in.optString("serverId"));
                if (pending(a, s)) return new JSONObject().put("ok", false).put("joined", false).put("emailActivationRequired", true).put("emailMasked", mask(a.email));
                if (!"open".equals(s.status) && !a.joined.contains(s.id)) return new JSONObject().put("ok", false).put("joined", false).put("error", "SERVER_CLOSED");
                a.joined.add(s.id);
                player(a, s.id);
                return new JSONObject().put("ok", true).put("joined", true).put("serverId", s.id).put("seasonId", s.seasonId).put("emailActivationRequired", false);
            }
            case "send_activation": {   // no mail goes out here: the sent link counts as followed
                Server s = srv(in.optString("serverId"));
                boolean already = !pending(a, s);
                a.activated.add(s.id);
                return new JSONObject().put("ok", true).put("activated", already).put("emailMasked", mask(a.email));
            }
            case "admin_list": requireAdmin(a, "manage_server"); return serverList(a, false);
            case "create": {
                requireAdmin(a, "manage_server");
                Server s = addServer("s" + id(), in.optString("name", "سيرفر جديد"));
                s.maxPlayers = in.optInt("maxPlayers", 0);
                if (in.optLong("openDelayHours", 0) > 0) { s.status = "scheduled"; s.opensAt = now() + in.optLong("openDelayHours") * 3_600_000L; }
                return new JSONObject().put("ok", true).put("serverId", s.id);
            }
            case "set_status": requireAdmin(a, "manage_server"); srv(in.optString("serverId")).status = in.optString("status", "open"); return new JSONObject().put("ok", true);
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    /** The server asks new members to activate by e-mail, and this account (not yet joined there) hasn't. */
    private boolean pending(Account a, Server s) { return a != null && s.settings.optBoolean("emailActivationRequired") && !a.activated.contains(s.id) && !a.joined.contains(s.id); }

    private static String mask(String email) { int at = email.indexOf('@'); return at < 2 ? email : email.charAt(0) + "***" + email.substring(at); }

    /** Arabic is the game's own text (also answered to devices in English); French gets a few translations of the start screens, left to right. */
    private JSONObject bootstrap(String sid, String locale) throws JSONException {
        JSONArray styles = new JSONArray();
        for (String k : STYLES) styles.put(new JSONObject().put("style_key", k).put("isDefault", k.equals(setting(sid).optString("defaultUiStyle"))).put("base_style", k).put("config", new JSONObject()));
        JSONArray locales = new JSONArray().put(new JSONObject().put("locale", "ar").put("display_name", "العربية")).put(new JSONObject().put("locale", "en").put("display_name", "English"))
                .put(new JSONObject().put("locale", "fr").put("display_name", "Français"));
        boolean fr = "fr".equals(locale);
        JSONObject translations = fr ? new JSONObject().put("ملوك العالم", "Rois du monde").put("اختر قبيلتك", "Choisis ta tribu").put("رجوع", "Retour")
                .put("اختيار القبيلة", "Choisir la tribu").put("العودة إلى الإعدادات", "Retour aux réglages") : new JSONObject();
        JSONObject settings = new JSONObject(setting(sid).toString()).put("scoutGoldCost", srv(sid).pvp.optLong("scoutGoldCost", 5));   // the price pvp charges
        return new JSONObject().put("settings", settings).put("styles", styles).put("locales", locales)
                .put("translations", translations).put("locale", fr ? "fr" : "ar").put("direction", fr ? "ltr" : "rtl").put("languageRevision", 1).put("configRevision", 1);
    }

    // ---------------------------------------------------------------- city, upgrades, army

    /** Completes the jobs that are due and produces up to now, each span up to the storehouse capacity it had. */
    private void settle(Store s, Player owner) {
        for (Iterator<JSONObject> it = s.jobs.iterator(); it.hasNext(); ) {
            JSONObject j = it.next();
            if (j.optLong("finishMs") <= now()) { produce(s, j.optLong("finishMs"), owner.capacity(s)); s.levels.merge(j.optString("target_key"), 1, Integer::sum); s.damage.remove(j.optString("target_key")); it.remove(); }
        }
        produce(s, now(), owner.capacity(s));
        for (Iterator<JSONObject> it = s.training.iterator(); it.hasNext(); ) {
            JSONObject j = it.next();
            if (j.optLong("finishMs") <= now()) { s.army[unit(j.optString("unit"))] += j.optLong("quantity"); it.remove(); }
        }
    }

    static final String[] FIELDS = {"wheatLevel", "woodLevel", "stoneLevel", "ironLevel"};

    /** Each resource grows by its field's level per second, up to the storehouse capacity, over the time passed. */
    private static void produce(Store s, long until, long cap) {
        long sec = (until - s.producedMs) / 1000;
        if (sec <= 0) return;
        for (int i = 0; i < 4; i++) if (s.res[i] < cap) s.res[i] = Math.min(cap, s.res[i] + sec * s.levels.get(FIELDS[i]));
        s.producedMs += sec * 1000;
    }

    private static boolean resourceField(String key) { return key.equals("wheatLevel") || key.equals("woodLevel") || key.equals("stoneLevel") || key.equals("ironLevel"); }

    static long[] upgradeCost(String key, int level) {
        long l = Math.max(1, level);
        return resourceField(key) ? new long[]{80 * l, 180 * l, 120 * l, 70 * l} : new long[]{120 * l, 200 * l, 250 * l, 120 * l};
    }

    private JSONObject resources(long[] r) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < 4; i++) o.put(RES[i], r[i]);
        return o;
    }

    private JSONObject state(Player p) throws JSONException {
        JSONObject b = new JSONObject();
        for (Map.Entry<String, Integer> e : p.levels.entrySet()) b.put(e.getKey(), e.getValue());
        b.put("_damage", p.damage);
        JSONObject v = p.active();
        return resources(p.res).put("gold", p.gold).put("buildings", b).put("villageId", v.optLong("villageId")).put("villageName", v.optString("villageName"));
    }

    private JSONObject core(Player p, String action, JSONObject in) throws JSONException {
        Store here = p.store(p.activeVillage);                                 // settled up to now
        String key = in.optString("targetKey", "");
        switch (action) {
            case "snapshot": {
                JSONArray jobs = new JSONArray();
                for (JSONObject j : p.jobs) jobs.put(new JSONObject().put("kind", j.optString("kind")).put("target_key", j.optString("target_key")).put("finish_at", j.optString("finish_at")));
                return new JSONObject().put("state", state(p)).put("jobs", jobs).put("resourceStorageCapacity", p.capacity(here))
                        .put("storageLevel", p.levels.get("academyLevel")).put("gameConfig", new JSONObject().put("buildingMaxLevel", MAX_LEVEL));
            }
            case "upgrade_requirements": {
                int level = level(p, key);
                return new JSONObject().put("level", level).put("cost", resources(upgradeCost(key, level)).put("gold", 0));
            }
            case "upgrade": {
                int level = level(p, key);
                if (level >= MAX_LEVEL) throw new Refusal(409, "MAX_LEVEL");
                String kind = resourceField(key) ? "resource_upgrade" : "building_upgrade";
                for (JSONObject j : p.jobs) if (j.optString("kind").equals(kind)) throw new Refusal(409, resourceField(key) ? "RESOURCE_QUEUE_BUSY" : "BUILDING_QUEUE_BUSY");
                long[] cost = upgradeCost(key, level);
                pay(p, cost);
                long sec = 10L * Math.max(1, level), finish = now() + sec * 1000;
                JSONObject job = new JSONObject().put("kind", kind).put("target_key", key).put("finish_at", iso(finish)).put("finishMs", finish);
                p.jobs.add(job);
                return new JSONObject().put("job", new JSONObject().put("finish_at", iso(finish))).put("durationSec", sec).put("state", resources(p.res).put("gold", p.gold));
            }
            case "upgrade_with_gold": {
                int level = level(p, key);
                if (level >= MAX_LEVEL) throw new Refusal(409, "MAX_LEVEL");
                if (p.gold < 5) throw new Refusal(409, "INSUFFICIENT_GOLD");
                p.gold -= 5;
                p.jobs.removeIf(j -> j.optString("target_key").equals(key));
                p.levels.put(key, level + 1);
                p.damage.remove(key);
                return new JSONObject().put("state", state(p));
            }
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    private int level(Player p, String key) {
        Integer l = p.levels.get(key);
        if (l == null) throw new Refusal(400, "BAD_TARGET");
        return l;
    }

    private static void pay(Player p, long[] cost) {
        for (int i = 0; i < 4; i++) if (p.res[i] < cost[i]) throw new Refusal(409, "INSUFFICIENT_RESOURCES");
        for (int i = 0; i < 4; i++) p.res[i] -= cost[i];
    }

    private static int unit(String name) {
        for (int i = 0; i < 4; i++) if (UNITS[i].equals(name)) return i;
        if ("catapult".equals(name)) return 3;
        throw new Refusal(400, "BAD_UNIT");
    }

    private JSONObject troops(long[] t) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < 4; i++) o.put(UNITS[i], t[i]);
        return o;
    }

    private long[] troopsIn(JSONObject in) {
        long[] t = new long[4];
        for (int i = 0; i < 4; i++) t[i] = Math.max(0, in.optLong(UNITS[i], 0));
        return t;
    }

    private JSONObject unitRules() throws JSONException {
        JSONObject r = new JSONObject();
        for (int i = 0; i < 4; i++) {
            long[] c = UNIT_COST[i];
            r.put(UNITS[i], new JSONObject().put("name", UNIT_NAMES[i]).put("imageSettingKey", UNITS[i] + "ImageUrl").put("food", c[0]).put("wood", c[1]).put("stone", c[2]).put("iron", c[3]).put("power", c[4]).put("sec", c[5]));
        }
        return r;
    }

    private long[] away(Player p) {
        long[] t = new long[4];
        for (JSONObject m : movements) if (m.optString("uid").equals(p.acc.uid) && m.optString("server").equals(p.server) && m.optLong("sourceVillageId") == p.activeVillage) for (int i = 0; i < 4; i++) t[i] += m.optJSONObject("troops").optLong(UNITS[i]);
        return t;
    }

    private JSONObject army(Player p, String action, JSONObject in) throws JSONException {
        p.store(p.activeVillage);                                              // settled up to now
        switch (action) {
            case "train": {
                int u = unit(in.optString("unit"));
                long q = in.optLong("quantity", 0);
                if (q <= 0) throw new Refusal(400, "BAD_QUANTITY");
                if (!p.training.isEmpty()) throw new Refusal(409, "TRAINING_QUEUE_BUSY");
                long[] cost = new long[4];
                for (int i = 0; i < 4; i++) cost[i] = UNIT_COST[u][i] * q;
                pay(p, cost);
                long finish = now() + UNIT_COST[u][5] * q * 1000;
                p.training.add(new JSONObject().put("unit", UNITS[u]).put("quantity", q).put("deliveredQuantity", 0).put("started_at", iso(now())).put("finish_at", iso(finish)).put("finishMs", finish));
                return new JSONObject().put("ok", true);
            }
            case "finish_with_gold": {
                String u = in.optString("unit");
                long price = "artilleryCannons".equals(u) ? 20 : 5;
                if (p.gold < price) throw new Refusal(409, "INSUFFICIENT_GOLD");
                boolean any = false;
                for (JSONObject j : p.training) if (j.optString("unit").equals(u)) { j.put("finishMs", 0); any = true; }
                if (!any) throw new Refusal(404, "JOB_MISSING");
                p.gold -= price;
                p.store(p.activeVillage);
                return new JSONObject().put("ok", true);
            }
            case "snapshot": {
                long[] training = new long[4];
                JSONArray jobs = new JSONArray();
                for (JSONObject j : p.training) {
                    training[unit(j.optString("unit"))] += j.optLong("quantity");
                    jobs.put(new JSONObject().put("target_key", j.optString("unit")).put("unit", j.optString("unit")).put("quantity", j.optLong("quantity")).put("deliveredQuantity", 0).put("started_at", j.optString("started_at")).put("finish_at", j.optString("finish_at")));
                }
                JSONObject trainable = new JSONObject(), units = new JSONObject();
                String[] legacy = {"mushi_", "rama_", "fursan_", "mashala_"};
                for (int u = 0; u < 4; u++) {
                    long n = Long.MAX_VALUE;
                    for (int i = 0; i < 4; i++) if (UNIT_COST[u][i] > 0) n = Math.min(n, p.res[i] / UNIT_COST[u][i]);
                    trainable.put(UNITS[u], n);
                    units.put(legacy[u] + p.server, p.army[u]);
                }
                JSONObject armies = troops(p.army);
                return new JSONObject().put("state", new JSONObject().put("armies", armies)).put("units", units).put("availableArmies", armies)
                        .put("summary", new JSONObject().put("home", troops(p.army)).put("away", troops(away(p))).put("training", troops(training)))
                        .put("jobs", jobs).put("trainableNow", trainable).put("unitRules", unitRules())
                        .put("finishGoldCosts", new JSONObject().put("default", 5).put("artilleryCannons", 20))
                        .put("buildingEffects", new JSONObject().put("combatBonusPct", 0).put("trainingReductionPct", 0).put("barracksLevel", p.levels.get("b1")))
                        .put("sourceVillage", new JSONObject().put("name", p.active().optString("villageName")));
            }
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    private JSONObject worldSync(Player p, String action, JSONObject in) throws JSONException {
        if ("set_tribe_once".equals(action)) {
            int k = in.optInt("kingdom", 0);
            if (k < 1 || k > 3) throw new Refusal(400, "BAD_KINGDOM");
            if (p.kingdom == 0) { p.kingdom = k; p.tribe = in.optString("tribe", ""); }
            return new JSONObject().put("ok", true).put("kingdom", p.kingdom).put("tribe", p.tribe);
        }
        if (!"get_profile".equals(action)) throw new Refusal(400, "UNKNOWN_ACTION");
        return new JSONObject().put("profile", new JSONObject().put("hasTribe", p.kingdom > 0).put("tribe", p.tribe).put("kingdom", p.kingdom).put("name", p.name()));
    }

    // ---------------------------------------------------------------- profiles and directory

    private JSONObject profile(Player me, JSONObject in) throws JSONException {
        String uid = in.optString("uid", me.acc.uid);
        Player p = requirePlayer(uid.isEmpty() ? me.acc.uid : uid, me.server);
        JSONArray villages = new JSONArray();
        for (JSONObject v : p.villages) villages.put(new JSONObject().put("id", v.optLong("villageId")).put("village_name", v.optString("villageName")).put("level", p.store(v.optLong("villageId")).levels.get("b0")).put("x", v.optInt("x")).put("y", v.optInt("y")).put("is_capital", v.optBoolean("capital")));
        Alliance al = alliances.get(p.allianceId);
        Alliance mine = alliances.get(me.allianceId);
        JSONObject rel = new JSONObject().put("invitePending", mine != null && mine.invites.contains(p.acc.uid))
                .put("canInvite", mine != null && p.allianceId.isEmpty() && can(mine, me, "invite"))
                .put("joinRequestPending", al != null && hasRequest(al, me.acc.uid)).put("canRequestJoin", al != null && me.allianceId.isEmpty());
        JSONObject o = new JSONObject().put("uid", p.acc.uid).put("name", p.name()).put("tribe", p.tribe).put("rank", rank(p)).put("power", p.power())
                .put("villages", villages).put("medals", new JSONArray()).put("victories", p.victories).put("defeats", p.defeats).put("campaignLevel", 0)
                .put("registeredAt", iso(p.acc.createdAt)).put("mine", p == me).put("allianceRelationship", rel).put("avatarUrl", avatarUrl(p.acc));
        if (al != null) o.put("alliance", new JSONObject().put("id", al.id).put("name", al.name).put("role", al.roles.get(p.acc.uid)));
        return o;
    }

    private String avatarUrl(Account a) { return a.avatar.isEmpty() ? "" : base + "/player/avatar/" + a.uid + ".jpg"; }

    private JSONObject avatar(Account a, JSONObject in) throws JSONException {
        String data = in.optString("imageBase64", in.optString("image", in.optString("avatar", "")));
        if ("delete".equals(in.optString("action"))) a.avatar = "";
        else if (!data.isEmpty()) {
            try { Base64.getDecoder().decode(data); } catch (IllegalArgumentException e) { throw new Refusal(400, "BAD_IMAGE"); }
            a.avatar = data;
        }
        return new JSONObject().put("ok", true).put("avatarUrl", avatarUrl(a));
    }

    private JSONObject directory(String sid, JSONObject in) throws JSONException {
        JSONObject out = new JSONObject();
        JSONArray uids = in.optJSONArray("uids");
        for (int i = 0; uids != null && i < uids.length() && i < 30; i++) {
            Player p = find(uids.optString(i), sid);
            if (p != null) out.put(p.acc.uid, new JSONObject().put("name", p.name()).put("nickname", p.name()).put("bannerSymbol", p.acc.bannerSymbol).put("bannerColor", p.acc.bannerColor));
        }
        return new JSONObject().put("players", out);
    }

    private int rank(Player p) {
        int r = 1;
        for (Player o : players.values()) if (o.server.equals(p.server) && score(o) > score(p)) r++;
        return r;
    }

    private long score(Player p) { long s = p.power(); for (Store x : p.stores.values()) for (int l : x.levels.values()) s += l * 10L; return s; }

    // ---------------------------------------------------------------- social: alliance, mail, reports, ranking

    private static final String[] ROLES = {"leader", "deputy", "officer", "recruiter", "member"};

    private boolean can(Alliance al, Player p, String what) {
        String role = al.roles.getOrDefault(p.acc.uid, "");
        switch (what) {
            case "invite": case "accept": return role.equals("leader") || role.equals("deputy") || role.equals("officer") || role.equals("recruiter");
            case "targets": return role.equals("leader") || role.equals("deputy") || role.equals("officer");
            default: return role.equals("leader") || role.equals("deputy");
        }
    }

    private static boolean hasRequest(Alliance al, String uid) { for (JSONObject r : al.requests) if (r.optString("uid").equals(uid)) return true; return false; }

    private Alliance myAlliance(Player p) { Alliance al = alliances.get(p.allianceId); if (al == null) throw new Refusal(409, "NOT_ALLIANCE_MEMBER"); return al; }

    private void require(boolean ok) { if (!ok) throw new Refusal(403, "NO_PERMISSION"); }

    private void join(Alliance al, Player p, String role) {
        if (!p.allianceId.isEmpty()) throw new Refusal(409, "ALREADY_IN_ALLIANCE");
        if (al.roles.size() >= 50) throw new Refusal(409, "ALLIANCE_FULL");
        al.roles.put(p.acc.uid, role);
        al.invites.remove(p.acc.uid);
        al.requests.removeIf(r -> r.optString("uid").equals(p.acc.uid));
        p.allianceId = al.id;
    }

    private JSONObject social(Player p, String action, JSONObject in) throws JSONException {
        switch (action) {
            case "alliance_state_full": return allianceState(p);
            case "alliance_create": {
                String name = in.optString("name", "").trim();
                if (name.length() < 2) throw new Refusal(400, "BAD_NAME");
                for (Alliance x : alliances.values()) if (x.name.equalsIgnoreCase(name) && x.server.equals(p.server)) throw new Refusal(409, "NAME_TAKEN");
                Alliance al = new Alliance();
                al.id = "a" + id(); al.name = name; al.description = in.optString("description", ""); al.server = p.server;
                join(al, p, "leader");
                alliances.put(al.id, al);
                return new JSONObject().put("ok", true).put("state", allianceState(p));
            }
            case "alliance_join_request": case "alliance_request_join": {
                Alliance al = alliances.get(in.optString("allianceId"));
                if (al == null) throw new Refusal(404, "ALLIANCE_NOT_FOUND");
                if (!p.allianceId.isEmpty()) throw new Refusal(409, "ALREADY_IN_ALLIANCE");
                if (al.invites.contains(p.acc.uid)) { join(al, p, "member"); return new JSONObject().put("ok", true).put("joined", true); }
                if (hasRequest(al, p.acc.uid)) throw new Refusal(409, "REQUEST_EXISTS");
                al.requests.add(new JSONObject().put("id", id()).put("uid", p.acc.uid).put("name", p.name()).put("tribe", p.tribe));
                for (Map.Entry<String, String> m : al.roles.entrySet()) if (!m.getValue().equals("member")) notify(m.getKey(), p.server, "alliance", "طلب انضمام", p.name() + " يطلب الانضمام إلى تحالفك", "alliance", new JSONObject());
                return new JSONObject().put("ok", true).put("requested", true);
            }
            case "alliance_invite": {
                Alliance al = myAlliance(p);
                require(can(al, p, "invite"));
                Player t = requirePlayer(in.optString("uid"), p.server);
                if (!t.allianceId.isEmpty()) throw new Refusal(409, "TARGET_ALREADY_IN_ALLIANCE");
                if (!al.invites.add(t.acc.uid)) throw new Refusal(409, "INVITE_EXISTS");
                notify(t.acc.uid, p.server, "alliance", "دعوة تحالف", "دعاك " + p.name() + " إلى تحالف " + al.name, "alliance", new JSONObject().put("allianceId", al.id));
                return new JSONObject().put("ok", true);
            }
            case "alliance_respond_request": {
                Alliance al = myAlliance(p);
                require(can(al, p, "accept"));
                JSONObject req = null;
                for (JSONObject r : al.requests) if (r.optString("id").equals(in.optString("requestId"))) req = r;
                if (req == null) throw new Refusal(404, "REQUEST_NOT_FOUND");
                al.requests.remove(req);
                if (in.optBoolean("accept")) join(al, requirePlayer(req.optString("uid"), p.server), "member");
                return new JSONObject().put("ok", true).put("state", allianceState(p));
            }
            case "alliance_leave": {
                Alliance al = myAlliance(p);
                if ("leader".equals(al.roles.get(p.acc.uid)) && al.roles.size() > 1) throw new Refusal(409, "LEADER_TRANSFER_REQUIRED");
                al.roles.remove(p.acc.uid);
                p.allianceId = "";
                if (al.roles.isEmpty()) alliances.remove(al.id);
                return new JSONObject().put("ok", true).put("state", allianceState(p));
            }
            case "alliance_set_role": case "alliance_transfer_leadership": case "alliance_remove_member": {
                Alliance al = myAlliance(p);
                String uid = in.optString("uid");
                if (!al.roles.containsKey(uid)) throw new Refusal(404, "MEMBER_NOT_FOUND");
                if (action.equals("alliance_transfer_leadership")) {
                    require("leader".equals(al.roles.get(p.acc.uid)));
                    al.roles.put(uid, "leader"); al.roles.put(p.acc.uid, "deputy");
                } else if (action.equals("alliance_remove_member")) {
                    require(can(al, p, "manage") && !"leader".equals(al.roles.get(uid)) && !uid.equals(p.acc.uid));
                    al.roles.remove(uid);
                    requirePlayer(uid, p.server).allianceId = "";
                } else {
                    String role = in.optString("role");
                    require(can(al, p, "manage") && !"leader".equals(role) && !"leader".equals(al.roles.get(uid)) && java.util.Arrays.asList(ROLES).contains(role));
                    al.roles.put(uid, role);
                }
                return new JSONObject().put("ok", true).put("state", allianceState(p));
            }
            case "alliance_update": {
                Alliance al = myAlliance(p);
                require(can(al, p, "manage"));
                if (!in.optString("name").trim().isEmpty()) al.name = in.optString("name").trim();
                al.description = in.optString("description", al.description);
                return new JSONObject().put("ok", true).put("state", allianceState(p));
            }
            case "alliance_message_send": {
                Alliance al = myAlliance(p);
                String body = in.optString("body", "").trim();
                if (body.isEmpty()) throw new Refusal(400, "EMPTY_MESSAGE");
                al.messages.add(new JSONObject().put("id", id()).put("senderUid", p.acc.uid).put("senderName", p.name()).put("body", body).put("created_at", iso(now())));
                return new JSONObject().put("ok", true).put("state", allianceState(p));
            }
            case "alliance_targets_state": {
                Alliance al = alliances.get(p.allianceId);
                return new JSONObject().put("inAlliance", al != null).put("canManage", al != null && can(al, p, "targets")).put("targets", al == null ? new JSONArray() : new JSONArray(al.targets));
            }
            case "alliance_target_set": {
                Alliance al = myAlliance(p);
                if (!can(al, p, "targets")) throw new Refusal(403, "ALLY_TARGET_NOT_ALLOWED");
                long vid = in.optLong("targetVillageId");
                Player owner = villageOwner(p.server, vid);
                JSONObject v = owner == null ? null : village(owner, vid);
                String type = in.optString("type", "attack");
                JSONObject t = new JSONObject().put("id", id()).put("targetVillageId", vid).put("priority", in.optInt("priority", 1)).put("type", type)
                        .put("typeLabel", "attack".equals(type) ? "هجوم" : "scout".equals(type) ? "استطلاع" : "defend".equals(type) ? "دفاع" : "تجمع").put("typeIcon", "")
                        .put("targetVillageName", v == null ? "" : v.optString("villageName")).put("targetPlayerName", owner == null ? "" : owner.name())
                        .put("targetUid", owner == null ? "" : owner.acc.uid).put("targetX", v == null ? 0 : v.optInt("x")).put("targetY", v == null ? 0 : v.optInt("y"))
                        .put("expiresAt", iso(now() + in.optLong("durationMinutes", 60) * 60_000L)).put("note", in.optString("note", "")).put("creatorName", p.name())
                        .put("participantCount", 0).put("marchCount", 0);
                al.targets.add(t);
                return new JSONObject().put("ok", true).put("targets", new JSONArray(al.targets)).put("canManage", true);
            }
            case "alliance_target_cancel": {
                Alliance al = myAlliance(p);
                if (!can(al, p, "targets")) throw new Refusal(403, "ALLY_TARGET_NOT_ALLOWED");
                al.targets.removeIf(t -> t.optString("id").equals(in.optString("targetId")));
                return new JSONObject().put("ok", true).put("targets", new JSONArray(al.targets)).put("canManage", true);
            }
            case "alliance_public": {
                Alliance al = alliances.get(in.optString("allianceId"));
                if (al == null) for (Alliance x : alliances.values()) if (x.server.equals(p.server) && x.name.equalsIgnoreCase(in.optString("name").trim())) al = x;
                if (al == null) throw new Refusal(404, "ALLIANCE_NOT_FOUND");
                return allianceCard(al).put("members", members(al)).put("leader", leaderName(al))
                        .put("canRequestJoin", p.allianceId.isEmpty() && !hasRequest(al, p.acc.uid)).put("joinRequestPending", hasRequest(al, p.acc.uid));
            }
            case "inbox_full": return inbox(p);
            case "chat_full": return chat(p, in);
            case "chat_send_subject": {
                Player peer = requirePlayer(in.optString("peerUid"), p.server);
                if (peer == p) throw new Refusal(400, "SAME_PLAYER");
                if (peer.acc.blocked.contains(p.acc.uid)) throw new Refusal(403, "MESSAGE_BLOCKED");
                if (p.acc.blocked.contains(peer.acc.uid)) throw new Refusal(403, "PLAYER_BLOCKED");
                String body = in.optString("body", "").trim();
                if (body.isEmpty()) throw new Refusal(400, "EMPTY_MESSAGE");
                JSONObject c = conversation(p, peer.acc.uid, true);
                if (c.optString("subject").isEmpty()) c.put("subject", in.optString("subject", ""));
                c.getJSONArray("messages").put(new JSONObject().put("id", Long.parseLong(id())).put("sender_uid", p.acc.uid).put("subject", in.optString("subject", "")).put("body", body).put("created_at", iso(now())));
                markRead(c, p.acc.uid);
                notify(peer.acc.uid, p.server, "messages", "رسالة جديدة", p.name() + ": " + body, "messages", new JSONObject().put("peerUid", p.acc.uid));
                return new JSONObject().put("ok", true).put("conversationId", c.optString("id"));
            }
            case "mark_conversation_read": {
                JSONObject c = conversation(p, in.optString("peerUid"), false);
                if (c == null) for (JSONObject x : conversations) if (x.optString("id").equals(in.optString("conversationId"))) c = x;
                if (c != null) markRead(c, p.acc.uid);
                return new JSONObject().put("ok", true);
            }
            case "block_toggle": {
                String peer = in.optString("peerUid");
                boolean blocked = p.acc.blocked.add(peer) || !p.acc.blocked.remove(peer);
                return new JSONObject().put("ok", true).put("blocked", blocked);
            }
            case "report": return new JSONObject().put("ok", true);
            case "reports_all": return reportsAll(p);
            case "mark_report_read": {
                for (JSONObject r : reports) if (r.optString("id").equals(in.optString("reportId"))) r.getJSONObject("readBy").put(p.acc.uid, true);
                return new JSONObject().put("ok", true);
            }
            case "mail_delete": {
                JSONArray items = in.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject it = items.optJSONObject(i);
                    if (it == null) continue;
                    List<JSONObject> pool = "message".equals(it.optString("type")) ? conversations : reports;
                    for (JSONObject r : pool) if (r.optString("id").equals(it.optString("id"))) r.getJSONObject("hiddenFor").put(p.acc.uid, true);
                }
                return new JSONObject().put("ok", true);
            }
            case "ranking": return ranking(p, in);
            case "set_name": {
                String name = in.optString("name", "").trim();
                if (name.length() < 2) throw new Refusal(400, "BAD_NAME");
                for (Account x : accounts.values()) if (x != p.acc && x.nickname.equalsIgnoreCase(name)) throw new Refusal(409, "NAME_TAKEN");
                p.acc.nickname = name;
                return new JSONObject().put("ok", true).put("name", name);
            }
            case "unread_counts": return unread(p);
            case "config": return new JSONObject().put("meta", setting(p.server));
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    private JSONObject allianceCard(Alliance al) throws JSONException {
        return new JSONObject().put("id", al.id).put("name", al.name).put("description", al.description).put("member_count", al.roles.size()).put("max_members", 50).put("join_code", al.id);
    }

    private String leaderName(Alliance al) {
        for (Map.Entry<String, String> m : al.roles.entrySet()) if (m.getValue().equals("leader")) { Player l = find(m.getKey(), al.server); return l == null ? "" : l.name(); }
        return "";
    }

    private JSONArray members(Alliance al) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, String> m : al.roles.entrySet()) {
            Player x = find(m.getKey(), al.server);
            if (x != null) out.put(new JSONObject().put("uid", x.acc.uid).put("firebase_uid", x.acc.uid).put("name", x.name()).put("role", m.getValue()).put("tribe", x.tribe));
        }
        return out;
    }

    private JSONObject allianceState(Player p) throws JSONException {
        Alliance al = alliances.get(p.allianceId);
        JSONObject o = new JSONObject();
        JSONArray available = new JSONArray(), candidates = new JSONArray(), roleCatalog = new JSONArray();
        for (Alliance x : alliances.values()) if (x.server.equals(p.server) && x != al) available.put(new JSONObject().put("id", x.id).put("name", x.name).put("member_count", x.roles.size()));
        String[] roleNames = {"القائد", "النائب", "الضابط", "المجنّد", "عضو"};
        for (int i = 0; i < ROLES.length; i++) roleCatalog.put(new JSONObject().put("role", ROLES[i]).put("name", roleNames[i]).put("description", roleNames[i]));
        o.put("availableAlliances", available).put("roleCatalog", roleCatalog);
        if (al == null) return o.put("alliance", JSONObject.NULL).put("members", new JSONArray()).put("messages", new JSONArray()).put("joinRequests", new JSONArray());
        String role = al.roles.get(p.acc.uid);
        al.seen.put(p.acc.uid, al.messages.size());
        JSONArray perms = new JSONArray();
        for (String w : new String[]{"invite", "accept", "targets", "manage"}) if (can(al, p, w)) perms.put(w);
        for (Player x : players.values()) if (x.server.equals(p.server) && x.allianceId.isEmpty() && !al.invites.contains(x.acc.uid)) candidates.put(new JSONObject().put("uid", x.acc.uid).put("name", x.name()).put("tribe", x.tribe));
        return o.put("alliance", new JSONObject().put("role", role).put("permissions", perms).put("alliance_id", al.id).put("alliances", allianceCard(al)))
                .put("membership", new JSONObject().put("allianceId", al.id)).put("members", members(al)).put("messages", new JSONArray(al.messages))
                .put("joinRequests", can(al, p, "accept") ? new JSONArray(al.requests) : new JSONArray()).put("candidates", can(al, p, "invite") ? candidates : new JSONArray())
                .put("militaryTargets", new JSONArray(al.targets)).put("canManageTargets", can(al, p, "targets"));
    }

    private JSONObject conversation(Player p, String peer, boolean create) throws JSONException {
        for (JSONObject c : conversations) {
            if (!c.optString("server").equals(p.server)) continue;
            String a = c.optString("a"), b = c.optString("b");
            if (a.equals(p.acc.uid) && b.equals(peer) || b.equals(p.acc.uid) && a.equals(peer)) return c;
        }
        if (!create) return null;
        JSONObject c = new JSONObject().put("id", id()).put("server", p.server).put("a", p.acc.uid).put("b", peer).put("subject", "")
                .put("messages", new JSONArray()).put("read", new JSONObject()).put("hiddenFor", new JSONObject());
        conversations.add(c);
        return c;
    }

    private static void markRead(JSONObject c, String uid) throws JSONException {
        JSONArray m = c.getJSONArray("messages");
        c.getJSONObject("read").put(uid, m.length() == 0 ? 0 : m.getJSONObject(m.length() - 1).optLong("id"));
    }

    private int unreadIn(JSONObject c, String uid) throws JSONException {
        long readUpTo = c.getJSONObject("read").optLong(uid, 0);
        int n = 0;
        JSONArray m = c.getJSONArray("messages");
        for (int i = 0; i < m.length(); i++) if (!m.getJSONObject(i).optString("sender_uid").equals(uid) && m.getJSONObject(i).optLong("id") > readUpTo) n++;
        return n;
    }

    private JSONObject inbox(Player p) throws JSONException {
        JSONArray received = new JSONArray(), sent = new JSONArray(), list = new JSONArray();
        for (JSONObject c : conversations) {
            if (!c.optString("server").equals(p.server) || c.getJSONObject("hiddenFor").has(p.acc.uid)) continue;
            String peer = c.optString("a").equals(p.acc.uid) ? c.optString("b") : c.optString("a");
            if (!c.optString("a").equals(p.acc.uid) && !c.optString("b").equals(p.acc.uid)) continue;
            JSONArray m = c.getJSONArray("messages");
            if (m.length() == 0) continue;
            JSONObject last = m.getJSONObject(m.length() - 1);
            Player pp = find(peer, p.server);
            boolean fromMe = last.optString("sender_uid").equals(p.acc.uid);
            int unread = unreadIn(c, p.acc.uid);
            JSONObject item = new JSONObject().put("id", c.optString("id")).put("conversationId", c.optString("id")).put("peerUid", peer).put("peerName", pp == null ? "" : pp.name())
                    .put("subject", c.optString("subject")).put("body", last.optString("body")).put("preview", last.optString("body")).put("createdAt", last.optString("created_at"))
                    .put("lastMessageAt", last.optString("created_at")).put("unread", unread > 0).put("unreadCount", unread).put("fromMe", fromMe);
            (fromMe ? sent : received).put(item);
            list.put(item);
        }
        return new JSONObject().put("received", received).put("sent", sent).put("conversations", list);
    }

    private JSONObject chat(Player p, JSONObject in) throws JSONException {
        String peer = in.optString("peerUid");
        JSONObject c = conversation(p, peer, false);
        JSONArray out = new JSONArray();
        int unread = 0;
        if (c != null) {
            long before = in.optLong("beforeId", Long.MAX_VALUE);
            JSONArray m = c.getJSONArray("messages");
            List<JSONObject> page = new ArrayList<>();
            for (int i = 0; i < m.length(); i++) if (m.getJSONObject(i).optLong("id") < before) page.add(m.getJSONObject(i));
            for (JSONObject x : page.subList(Math.max(0, page.size() - 30), page.size())) out.put(x);
            unread = unreadIn(c, p.acc.uid);
        }
        Player pp = find(peer, p.server);
        return new JSONObject().put("conversationId", c == null ? "" : c.optString("id")).put("messages", out).put("blocked", p.acc.blocked.contains(peer))
                .put("blockedByPeer", pp != null && pp.acc.blocked.contains(p.acc.uid)).put("unreadCount", unread);
    }

    private JSONObject reportsAll(Player p) throws JSONException {
        JSONObject out = new JSONObject().put("battles", new JSONArray()).put("supports", new JSONArray()).put("scouts", new JSONArray()).put("trades", new JSONArray());
        for (JSONObject r : reports) {
            if (!r.optString("server").equals(p.server) || r.getJSONObject("hiddenFor").has(p.acc.uid)) continue;
            String role = p.acc.uid.equals(r.optString("attacker_uid")) || p.acc.uid.equals(r.optString("scout_uid")) || p.acc.uid.equals(r.optString("sender_uid")) ? "attacker"
                    : p.acc.uid.equals(r.optString("defender_uid")) || p.acc.uid.equals(r.optString("target_uid")) ? "defender" : "";
            if (role.isEmpty()) continue;
            if ("scout".equals(r.optString("type")) && "attacker".equals(role)) role = "scout";   // ReportsActivity shows the revealed army to the scout
            JSONObject v = new JSONObject(r.toString()).put("viewerRole", role).put("unread", !r.getJSONObject("readBy").has(p.acc.uid));
            if ("trade".equals(r.optString("type"))) v.put("direction", "attacker".equals(role) ? "outgoing" : "other");
            out.getJSONArray(r.optString("type") + "s").put(v);
        }
        return out;
    }

    private JSONObject ranking(Player p, JSONObject in) throws JSONException {
        List<Player> list = new ArrayList<>();
        for (Player x : players.values()) if (x.server.equals(p.server)) list.add(x);
        list.sort((x, y) -> Long.compare(score(y), score(x)));
        int my = list.indexOf(p) + 1;
        int page = in.optBoolean("minePage") ? Math.max(0, (my - 1) / 20) : Math.max(0, in.optInt("page", 0));
        JSONArray out = new JSONArray();
        for (int i = page * 20; i < Math.min(list.size(), page * 20 + 20); i++) {
            Player x = list.get(i);
            Alliance al = alliances.get(x.allianceId);
            JSONObject o = new JSONObject().put("uid", x.acc.uid).put("name", x.name()).put("tribe", x.tribe).put("rank", i + 1).put("avatarUrl", avatarUrl(x.acc));
            if (al != null) o.put("allianceId", al.id).put("allianceName", al.name);
            out.put(o);
        }
        return new JSONObject().put("players", out).put("page", page).put("myRank", my);
    }

    private JSONObject unread(Player p) throws JSONException {
        int messages = 0, reportsUnread = 0;
        for (JSONObject c : conversations) if (c.optString("server").equals(p.server) && (c.optString("a").equals(p.acc.uid) || c.optString("b").equals(p.acc.uid))) messages += unreadIn(c, p.acc.uid);
        JSONObject all = reportsAll(p);
        for (String k : new String[]{"battles", "supports", "scouts", "trades"}) {
            JSONArray a = all.getJSONArray(k);
            for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optBoolean("unread")) reportsUnread++;
        }
        Alliance al = alliances.get(p.allianceId);
        return new JSONObject().put("unreadMessages", messages).put("unreadReports", reportsUnread).put("unreadAllianceMessages", al == null ? 0 : al.messages.size() - al.seen.getOrDefault(p.acc.uid, 0));
    }

    private void notify(String uid, String server, String category, String title, String body, String route, JSONObject data) {
        try {
            notifications.add(new JSONObject().put("id", Long.parseLong(id())).put("uid", uid).put("server", server).put("title", title).put("body", body)
                    .put("category", category).put("route", route).put("type", data.optString("type", category)).put("data", data));
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- market, gold transfer, notifications, broadcasts

    private JSONObject market(Player p, String action, JSONObject in) throws JSONException {
        Player target = in.optString("targetUid").isEmpty() ? null : requirePlayer(in.optString("targetUid"), p.server);
        long cap = p.capacity(p.store(p.activeVillage));
        long tv = target == null ? 0 : target.own(in.optLong("targetVillageId"));
        Store to = target == null ? null : target.store(tv);
        long toCap = to == null ? 0 : target.capacity(to);
        if ("transfer".equals(action)) {
            if (target == null) throw new Refusal(400, "BAD_TARGET");
            if (target == p && tv == p.activeVillage) throw new Refusal(400, "SAME_VILLAGE");
            long[] amount = new long[4];
            for (int i = 0; i < 4; i++) amount[i] = Math.max(0, in.optLong(RES[i], 0));
            for (int i = 0; i < 4; i++) if (to.res[i] + amount[i] > toCap) throw new Refusal(409, "STORAGE_LIMIT");
            pay(p, amount);
            for (int i = 0; i < 4; i++) to.res[i] += amount[i];
            JSONObject r = report("trade", p.server).put("sender_uid", p.acc.uid).put("target_uid", target.acc.uid).put("senderName", p.name()).put("targetName", target.name())
                    .put("sourceVillageName", p.active().optString("villageName")).put("targetVillageName", village(target, tv).optString("villageName")).put("createdAt", iso(now()));
            for (int i = 0; i < 4; i++) r.put(RES[i], amount[i]);
            return new JSONObject().put("ok", true).put("wallet", resources(p.res));
        }
        if ("buy_resources".equals(action)) {                 // the same amount of each of the four resources
            long gold = in.optLong("gold", 0);
            if (gold < 1) throw new Refusal(400, "BAD_AMOUNT");
            if (p.gold < gold) throw new Refusal(409, "INSUFFICIENT_GOLD");
            for (int i = 0; i < 4; i++) if (p.res[i] + gold * MARKET_RATE > cap) throw new Refusal(409, "STORAGE_LIMIT");
            p.gold -= gold;
            for (int i = 0; i < 4; i++) p.res[i] += gold * MARKET_RATE;
            return new JSONObject().put("ok", true).put("message", "تم شراء " + gold * MARKET_RATE + " من كل مورد مقابل " + gold + " ذهب").put("wallet", resources(p.res));
        }
        if ("offers".equals(action)) {
            JSONArray out = new JSONArray();
            for (JSONObject o : marketOffers) if (o.optString("server").equals(p.server) && o.optString("resource").equals(in.optString("resource"))
                    && o.optString("sellerUid").equals(p.acc.uid) == in.optBoolean("mine")) out.put(o);
            return new JSONObject().put("offers", out);
        }
        if ("accept_offer".equals(action) || "cancel_offer".equals(action)) {
            JSONObject o = null;
            for (JSONObject x : marketOffers) if (x.optString("id").equals(in.optString("offerId")) && x.optString("server").equals(p.server)) o = x;
            if (o == null) throw new Refusal(404, "OFFER_NOT_FOUND");
            boolean mine = o.optString("sellerUid").equals(p.acc.uid);
            int r = java.util.Arrays.asList(RES).indexOf(o.optString("resource"));
            if ("cancel_offer".equals(action) != mine) throw new Refusal(403, "FORBIDDEN");
            if (!mine) {
                if (p.gold < o.optLong("priceGold")) throw new Refusal(409, "INSUFFICIENT_GOLD");
                p.gold -= o.optLong("priceGold"); requirePlayer(o.optString("sellerUid"), p.server).gold += o.optLong("priceGold");
            }
            p.res[r] += o.optLong("amount");
            marketOffers.remove(o);
            return new JSONObject().put("ok", true).put("message", mine ? "تم إلغاء العرض وإرجاع موارده" : "تم شراء العرض").put("wallet", resources(p.res));
        }
        if (!"state".equals(action)) throw new Refusal(400, "UNKNOWN_ACTION");
        JSONObject o = new JSONObject().put("wallet", resources(p.res)).put("villageId", p.activeVillage)
                .put("kingdomCatalog", new JSONObject().put("enabled", true).put("resourcePurchasesEnabled", true).put("resourceEachPerGold", MARKET_RATE).put("armyPurchasesEnabled", false).put("storageCapacity", cap));
        if (target != null) {
            long[] free = new long[4];
            boolean full = true;
            for (int i = 0; i < 4; i++) { free[i] = Math.max(0, toCap - to.res[i]); full &= free[i] == 0; }
            o.put("transferTarget", new JSONObject().put("freeStorage", resources(free)).put("full", full));
        }
        return o;
    }

    private JSONObject goldTransfer(Player p, String action, JSONObject in) throws JSONException {
        switch (action) {
            case "state": {
                JSONArray history = new JSONArray();
                for (JSONObject t : goldTransfers) {
                    boolean sent = t.optString("from").equals(p.acc.uid);
                    if (!sent && !t.optString("to").equals(p.acc.uid)) continue;
                    history.put(new JSONObject().put("direction", sent ? "sent" : "received").put("otherName", sent ? t.optString("toName") : t.optString("fromName"))
                            .put("amount", t.optLong("amount")).put("receivedAmount", t.optLong("amount")).put("fee", 0).put("created_at", t.optString("created_at")));
                }
                return new JSONObject().put("enabled", p.goldTransferEnabled).put("gold", p.gold).put("purchasedGold", p.purchasedGold).put("bonusGold", p.bonusGold)
                        .put("limits", new JSONObject().put("min", 1).put("max", 100000).put("daily", 100000).put("usedToday", sentToday(p)).put("feePct", 0)).put("history", history);
            }
            case "search": {
                String q = in.optString("query", "").trim().toLowerCase(Locale.ROOT);
                JSONArray out = new JSONArray();
                for (Player x : players.values()) if (x.server.equals(p.server) && x != p && !q.isEmpty() && x.name().toLowerCase(Locale.ROOT).contains(q)) out.put(new JSONObject().put("uid", x.acc.uid).put("name", x.name()));
                return new JSONObject().put("players", out);
            }
            case "transfer": {
                Player t = requirePlayer(in.optString("targetUid"), p.server);
                long amount = in.optLong("amount", 0);
                if (!p.goldTransferEnabled) throw new Refusal(403, "GOLD_TRANSFER_PLAYER_DISABLED");
                if (amount < 1) throw new Refusal(400, "GOLD_TRANSFER_BELOW_MIN");
                if (amount > 100000) throw new Refusal(400, "GOLD_TRANSFER_ABOVE_MAX");
                if (sentToday(p) + amount > 100000) throw new Refusal(409, "GOLD_TRANSFER_DAILY_LIMIT");
                if (p.purchasedGold < amount) throw new Refusal(409, "INSUFFICIENT_PURCHASED_GOLD");
                p.purchasedGold -= amount; p.gold -= amount; t.gold += amount;
                goldTransfers.add(new JSONObject().put("from", p.acc.uid).put("to", t.acc.uid).put("fromName", p.name()).put("toName", t.name()).put("amount", amount).put("at", now()).put("created_at", iso(now())));
                return new JSONObject().put("ok", true).put("message", "تم تحويل " + amount + " ذهب إلى " + t.name());
            }
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    private long sentToday(Player p) {
        long sum = 0;
        for (JSONObject t : goldTransfers) if (t.optString("from").equals(p.acc.uid) && t.optLong("at") > now() - 86_400_000L) sum += t.optLong("amount");
        return sum;
    }

    private JSONObject notifications(Player p, String action, JSONObject in) throws JSONException {
        String[] keys = {"attacks", "reports", "upgrades", "army", "alliance", "messages"};
        switch (action) {
            // The push token is neither checked nor stored; notifications reach the game only
            // through the poll action.
            case "register_push_token": return new JSONObject().put("ok", true).put("registered", true);
            case "settings_get": {
                JSONObject s = new JSONObject();
                for (String k : keys) s.put(k, p.acc.notifySettings.optBoolean(k, true));
                return new JSONObject().put("settings", s);
            }
            case "settings_set": {
                for (String k : keys) if (in.has(k)) p.acc.notifySettings.put(k, in.optBoolean(k));
                return new JSONObject().put("ok", true);
            }
            // No push goes out: the test notice is queued like any other and turns up on the next
            // poll.
            case "push_test": notify(p.acc.uid, p.server, "system", "تجربة الإشعارات", "وصل إشعار التجربة", "city", new JSONObject()); return new JSONObject().put("ok", true).put("scheduled", true);
            case "status": return new JSONObject().put("cosmetics", new JSONObject().put("banner_symbol", p.acc.bannerSymbol).put("banner_color", p.acc.bannerColor));
            case "cosmetics_set": p.acc.bannerSymbol = in.optString("symbol", ""); p.acc.bannerColor = in.optString("color", ""); return new JSONObject().put("ok", true);
            case "poll": {
                JSONArray out = new JSONArray();
                for (JSONObject n : notifications) if (n.optString("uid").equals(p.acc.uid) && n.optString("server").equals(p.server) && !n.optBoolean("acked")) out.put(n);
                return new JSONObject().put("notifications", out);
            }
            case "ack": {
                JSONArray ids = in.optJSONArray("ids");
                for (int i = 0; ids != null && i < ids.length(); i++) for (JSONObject n : notifications) if (n.optLong("id") == ids.optLong(i) && n.optString("uid").equals(p.acc.uid)) n.put("acked", true);
                return new JSONObject().put("ok", true);
            }
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    private JSONObject broadcast(Account a, String sid, String action, JSONObject in) throws JSONException {
        if ("ack".equals(action)) {
            for (JSONObject b : broadcasts) if (b.optString("id").equals(in.optString("broadcastId"))) b.getJSONObject("acked").put(a.uid, in.optString("decision", "close"));
            return new JSONObject().put("ok", true);
        }
        for (JSONObject b : broadcasts) {
            boolean forServer = b.optBoolean("allOpen") || b.getJSONArray("serverIds").toString().contains("\"" + sid + "\"");
            if (b.optBoolean("active") && forServer && (b.optLong("until") == 0 || b.optLong("until") > now()) && !b.getJSONObject("acked").has(a.uid))
                return new JSONObject().put("broadcast", new JSONObject().put("id", b.optString("id")).put("title", b.optString("title")).put("body", b.optString("body")).put("continueText", b.optString("continueText")));
        }
        return new JSONObject().put("ok", true);
    }

    // ---------------------------------------------------------------- world map, PvP, movements, rally

    private Player villageOwner(String server, long villageId) {
        for (Player x : players.values()) if (x.server.equals(server) && village(x, villageId) != null) return x;
        return null;
    }

    private static JSONObject village(Player p, long id) { for (JSONObject v : p.villages) if (v.optLong("villageId") == id) return v; return null; }

    private JSONObject mapVillage(Player x, JSONObject v, Player viewer) throws JSONException {
        Alliance al = alliances.get(x.allianceId);
        return new JSONObject().put("villageId", v.optLong("villageId")).put("uid", x.acc.uid).put("name", v.optString("villageName")).put("villageName", v.optString("villageName"))
                .put("playerName", x.name()).put("ownerName", x.name()).put("allianceName", al == null ? "" : al.name).put("x", v.optInt("x")).put("y", v.optInt("y"))
                .put("mine", x == viewer).put("capital", v.optBoolean("capital")).put("protected", x.protectedUntil > now())
                .put("protectionUntil", x.protectedUntil > now() ? iso(x.protectedUntil) : "");
    }

    private JSONObject worldMap(Player p, String action, JSONObject in) throws JSONException {
        JSONObject bounds = new JSONObject().put("minX", 0).put("minY", 0).put("maxX", 100).put("maxY", 100).put("expansion", 0);
        if ("find".equals(action)) {
            String q = in.optString("query", "").trim().toLowerCase(Locale.ROOT);
            for (Player x : players.values()) {
                if (!x.server.equals(p.server) || q.isEmpty()) continue;
                for (JSONObject v : x.villages) if (x.name().toLowerCase(Locale.ROOT).contains(q) || v.optString("villageName").toLowerCase(Locale.ROOT).contains(q))
                    return new JSONObject().put("found", true).put("worldBounds", bounds).put("village", mapVillage(x, v, p));
            }
            return new JSONObject().put("found", false).put("worldBounds", bounds);
        }
        JSONArray villages = new JSONArray(), moves = new JSONArray();
        for (Player x : players.values()) if (x.server.equals(p.server)) for (JSONObject v : x.villages) villages.put(mapVillage(x, v, p));
        for (JSONObject m : movements) if (m.optString("server").equals(p.server) && (m.optString("uid").equals(p.acc.uid) || m.optString("targetUid").equals(p.acc.uid))) moves.put(movementView(m));
        JSONObject wk = srv(p.server).worldKingdom;
        JSONArray kingdoms = new JSONArray().put(new JSONObject().put("kingdomId", 1).put("kingdomName", "مملكة العالم").put("level", wk.optInt("level", 1)).put("x", 50).put("y", 50));
        JSONObject v0 = p.active();
        return new JSONObject().put("mapVisualConfig", new JSONObject()).put("worldBounds", bounds).put("totalVillageCount", villages.length()).put("villages", villages)
                .put("mine", new JSONObject().put("villageId", v0.optLong("villageId")).put("villageName", v0.optString("villageName")).put("x", v0.optInt("x")).put("y", v0.optInt("y")))
                .put("movements", moves).put("worldKingdoms", kingdoms);
    }

    private JSONObject movementView(JSONObject m) throws JSONException {
        long arrive = m.optLong("arriveMs");
        return new JSONObject().put("id", m.optString("id")).put("kind", m.optString("kind")).put("status", m.optString("status")).put("troops", m.optJSONObject("troops"))
                .put("targetName", m.optString("targetName")).put("senderName", m.optString("senderName")).put("attackerName", m.optString("senderName"))
                .put("targetVillageName", m.optString("targetVillageName")).put("targetVillageId", m.optLong("targetVillageId")).put("sourceVillageName", m.optString("sourceVillageName"))
                .put("sourceVillageId", m.optLong("sourceVillageId")).put("departAt", iso(m.optLong("departMs"))).put("arriveAt", iso(arrive)).put("remainingSeconds", Math.max(0, (arrive - now()) / 1000)).put("canRecall", !"returning".equals(m.optString("status")))
                .put("senderUid", m.optString("uid")).put("targetUid", m.optString("targetUid"));
    }

    private JSONObject march(Player p, String kind, JSONObject in, long[] t) throws JSONException {
        Player target = requirePlayer(in.optString("targetUid"), p.server);
        JSONObject v = village(target, in.optLong("targetVillageId", target.villages.get(0).optLong("villageId")));
        if (v == null) throw new Refusal(404, "VILLAGE_MISSING");
        if (target == p && !"support".equals(kind)) throw new Refusal(400, "ATTACK_SELF");
        if ("attack".equals(kind) && !p.allianceId.isEmpty() && p.allianceId.equals(target.allianceId)) throw new Refusal(409, "SAME_ALLIANCE");
        if ("attack".equals(kind) && target.protectedUntil > now()) throw new Refusal(409, "NEWBIE_PROTECTION");
        JSONObject m = depart(p, kind, t).put("targetUid", target.acc.uid).put("targetName", target.name()).put("targetVillageId", v.optLong("villageId")).put("targetVillageName", v.optString("villageName"));
        if ("attack".equals(kind) && t[3] > 0 && in.optJSONArray("siegeTargets") != null) m.put("siegeTargets", in.optJSONArray("siegeTargets"));
        if ("attack".equals(kind)) notify(target.acc.uid, p.server, "attacks", "هجوم قادم", p.name() + " يهاجم " + v.optString("villageName"), "rally", new JSONObject().put("playerName", p.name()));
        return m;
    }

    /** Troops of the village in use set out on a march. */
    private JSONObject depart(Player p, String kind, long[] t) throws JSONException {
        long sum = 0;
        for (int i = 0; i < 4; i++) { if (t[i] > p.army[i]) throw new Refusal(409, "INSUFFICIENT_TROOPS"); sum += t[i]; }
        if (sum == 0) throw new Refusal(400, "NO_TROOPS");
        for (int i = 0; i < 4; i++) p.army[i] -= t[i];
        long seconds = Math.max(1, srv(p.server).pvp.optLong("marchSeconds", 60));
        JSONObject m = new JSONObject().put("id", id()).put("server", p.server).put("kind", kind).put("status", "moving").put("uid", p.acc.uid).put("senderName", p.name())
                .put("sourceVillageName", p.active().optString("villageName")).put("sourceVillageId", p.activeVillage)
                .put("troops", troops(t)).put("departMs", now()).put("arriveMs", now() + seconds * 1000).put("seconds", seconds);
        movements.add(m);
        return m;
    }

    /** Moves every movement whose arrival time has passed: attacks fight and return, support stations, returns come home. */
    private void settleMovements() throws JSONException {
        List<JSONObject> due = new ArrayList<>();
        for (JSONObject m : movements) if (!"stationed".equals(m.optString("status")) && m.optLong("arriveMs") <= now()) due.add(m);
        for (JSONObject m : due) {
            Player owner = find(m.optString("uid"), m.optString("server"));
            Player target = find(m.optString("targetUid"), m.optString("server"));
            long[] t = troopsIn(m.getJSONObject("troops"));
            if ("returning".equals(m.optString("status"))) {
                movements.remove(m);
                if (owner != null) { Store home = owner.store(m.optLong("sourceVillageId")); for (int i = 0; i < 4; i++) home.army[i] += t[i]; JSONObject loot = m.optJSONObject("loot"); for (int i = 0; loot != null && i < 4; i++) home.res[i] += loot.optLong(RES[i]); }
            } else if (m.optString("kind").startsWith("world_") && owner != null) {
                JSONObject wk = srv(m.optString("server")).worldKingdom;
                if ("world_garrison".equals(m.optString("kind"))) {                  // reinforcements join the owner's garrison there
                    movements.remove(m);
                    long[] own = ownGarrison(wk, owner);
                    for (int i = 0; i < 4; i++) own[i] += t[i];
                    wk.put("own_" + owner.acc.uid, troops(own));
                } else if (power(t) > garrisonPower(wk)) {                          // the kingdom is taken; the attackers go home
                    wk.put("ownerUid", owner.acc.uid);
                    m.put("status", "returning").put("departMs", now()).put("arriveMs", now() + m.optLong("seconds", 60) * 1000);
                } else movements.remove(m);                                             // the garrison holds; the attackers fall
            } else if ("support".equals(m.optString("kind")) && owner != null && owner == target) {
                movements.remove(m);                                   // troops moved between one's own villages join that village's home troops
                Store there = owner.store(m.optLong("targetVillageId"));
                for (int i = 0; i < 4; i++) there.army[i] += t[i];
            } else if ("support".equals(m.optString("kind"))) {
                m.put("status", "stationed");
                report("support", m.optString("server")).put("sender_uid", m.optString("uid")).put("target_uid", m.optString("targetUid"))
                        .put("title", "وصول الدعم").put("body", "وصل دعم " + m.optString("senderName") + " إلى " + m.optString("targetVillageName"));
            } else if (target != null && owner != null) {
                fight(owner, target, m, t);
            } else movements.remove(m);
        }
    }

    private void fight(Player attacker, Player defender, JSONObject m, long[] t) throws JSONException {
        Store d = defender.store(m.optLong("targetVillageId"));
        long atk = 0, def = power(d.army), hits = t[3] - d.army[3];             // cannons meet one to one before the rest hit buildings
        for (int i = 0; i < 4; i++) atk += t[i] * UNIT_COST[i][4];
        boolean victory = atk > def;
        long[] aLoss = new long[4], dLoss = new long[4], loot = new long[4];
        for (int i = 0; i < 4; i++) {
            aLoss[i] = victory ? (atk == 0 ? 0 : t[i] * def / atk) : t[i];
            dLoss[i] = victory ? d.army[i] : (def == 0 ? 0 : d.army[i] * atk / def);
            d.army[i] -= dLoss[i];
        }
        long[] back = new long[4];
        for (int i = 0; i < 4; i++) back[i] = t[i] - aLoss[i];
        if (victory) for (int i = 0; i < 4; i++) { loot[i] = d.res[i] / 10; d.res[i] -= loot[i]; }
        if (victory) { attacker.victories++; defender.defeats++; } else { attacker.defeats++; defender.victories++; }
        JSONArray damage = new JSONArray(), targets = m.optJSONArray("siegeTargets");
        for (int k = 0; victory && hits > 0 && targets != null && k < targets.length(); k++) {
            int i = java.util.Arrays.asList(SIEGE_KEYS).indexOf(targets.optString(k));
            if (i < 0) { List<Integer> up = new ArrayList<>(); for (int x = 0; x < SIEGE_KEYS.length; x++) if (d.levels.get(SIEGE_KEYS[x]) > 0) up.add(x); if (up.isEmpty()) break; i = up.get(random.nextInt(up.size())); }   // "random": the defender's pick
            int before = d.levels.get(SIEGE_KEYS[i]), after = Math.max(0, before - 1);
            d.levels.put(SIEGE_KEYS[i], after);
            d.damage.put(SIEGE_KEYS[i], new JSONObject().put("active", true));
            damage.put(new JSONObject().put("key", SIEGE_KEYS[i]).put("name", SIEGE_NAMES[i]).put("before", before).put("after", after));
        }
        report("battle", attacker.server).put("attacker_uid", attacker.acc.uid).put("defender_uid", defender.acc.uid).put("attackerName", attacker.name()).put("defenderName", defender.name())
                .put("victory", victory).put("target_village_name", m.optString("targetVillageName")).put("target_village_id", m.optLong("targetVillageId"))
                .put("source_village_name", m.optString("sourceVillageName")).put("attacker_losses", troops(aLoss)).put("defender_losses", troops(dLoss)).put("loot", resources(loot))
                .put("summary", victory ? "انتصر " + attacker.name() + " على " + defender.name() : "صمد " + defender.name() + " أمام هجوم " + attacker.name()).put("building_damage", damage);
        notify(attacker.acc.uid, attacker.server, "battle", "تقرير معركة", victory ? "انتصرت في المعركة" : "خسرت المعركة", "reports", new JSONObject());
        notify(defender.acc.uid, defender.server, "battle", "تقرير معركة", victory ? "تعرضت قريتك لهجوم ناجح" : "صدت قريتك الهجوم", "attacks", new JSONObject());
        boolean any = false;
        for (long b : back) any |= b > 0;
        if (!any) { movements.remove(m); return; }
        m.put("status", "returning").put("troops", troops(back)).put("loot", resources(loot)).put("departMs", now()).put("arriveMs", now() + m.optLong("seconds", 60) * 1000);
    }

    private JSONObject report(String type, String server) throws JSONException {
        JSONObject r = new JSONObject().put("id", id()).put("type", type).put("server", server).put("created_at", iso(now())).put("readBy", new JSONObject()).put("hiddenFor", new JSONObject());
        reports.add(r);
        return r;
    }

    private JSONObject pvp(Player p, String action, JSONObject in) throws JSONException {
        switch (action) {
            case "dispatch_v2": case "support": {
                JSONObject m = march(p, "support".equals(action) ? "support" : "attack", in, troopsIn(in));
                long s = m.optLong("seconds");
                return new JSONObject().put("ok", true).put("travelSeconds", s).put("outboundSeconds", s).put("returnSeconds", s);
            }
            case "scout_gold": {
                Player t = requirePlayer(in.optString("targetUid"), p.server);
                long price = srv(p.server).pvp.optLong("scoutGoldCost", 5);
                if (p.gold < price) throw new Refusal(409, "INSUFFICIENT_GOLD_SCOUT");
                p.gold -= price;
                Store ts = t.store(in.optLong("targetVillageId"));
                JSONObject revealed = new JSONObject().put("armies", troops(ts.army)).put("resources", resources(ts.res));
                report("scout", p.server).put("scout_uid", p.acc.uid).put("target_uid", t.acc.uid).put("revealed", revealed).put("summary", "استطلاع " + t.name());
                return new JSONObject().put("ok", true).put("goldRemaining", p.gold).put("revealed", revealed);
            }
            case "siege_targets": {
                Player t = requirePlayer(in.optString("targetUid"), p.server);
                JSONArray out = new JSONArray();
                Store ts = t.store(in.optLong("targetVillageId"));
                for (int i = 0; i < SIEGE_KEYS.length; i++) if (ts.levels.get(SIEGE_KEYS[i]) > 0) out.put(new JSONObject().put("key", SIEGE_KEYS[i]).put("name", SIEGE_NAMES[i]).put("level", ts.levels.get(SIEGE_KEYS[i])));
                return new JSONObject().put("targets", out);
            }
            case "reports": { JSONObject all = reportsAll(p); return new JSONObject().put("battles", all.get("battles")).put("scouts", all.get("scouts")); }
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    private JSONObject rally(Player p, String action, JSONObject in) throws JSONException {
        if ("recall".equals(action)) {
            String id = in.optString("reinforcementId", in.optString("movementId"));
            for (JSONObject m : movements) {
                if (!m.optString("id").equals(id) || "returning".equals(m.optString("status"))) continue;
                if (!m.optString("uid").equals(p.acc.uid) && !m.optString("targetUid").equals(p.acc.uid)) throw new Refusal(403, "NO_PERMISSION");
                long[] part = troopsIn(in), have = troopsIn(m.getJSONObject("troops"));
                boolean some = !in.optBoolean("all") && "stationed".equals(m.optString("status")) && part[0] + part[1] + part[2] + part[3] > 0;
                for (int i = 0; some && i < 4; i++) { if (part[i] > have[i]) throw new Refusal(409, "INSUFFICIENT_TROOPS"); have[i] -= part[i]; }
                if (some && have[0] + have[1] + have[2] + have[3] > 0) {             // part of a stationed reinforcement goes home
                    m.put("troops", troops(have));
                    m = new JSONObject(m.toString()).put("id", id()).put("troops", troops(part));
                    movements.add(m);
                }
                long back = "moving".equals(m.optString("status")) ? now() - m.optLong("departMs") : m.optLong("seconds", 60) * 1000;   // the way already marched
                m.put("status", "returning").put("departMs", now()).put("arriveMs", now() + back);
                return new JSONObject().put("ok", true);
            }
            throw new Refusal(404, "MOVEMENT_NOT_FOUND");
        }
        if (!"status".equals(action)) throw new Refusal(400, "UNKNOWN_ACTION");
        JSONArray received = new JSONArray(), sent = new JSONArray(), incoming = new JSONArray(), ops = new JSONArray();
        for (JSONObject m : movements) {
            if (!m.optString("server").equals(p.server)) continue;
            JSONObject v = movementView(m).put("stationed", "stationed".equals(m.optString("status"))).put("reinforcementId", m.optString("id"));
            boolean mine = m.optString("uid").equals(p.acc.uid), toMe = m.optString("targetUid").equals(p.acc.uid);
            if ("support".equals(m.optString("kind"))) { if (mine) sent.put(v); if (toMe) received.put(v); }
            else if (toMe && "moving".equals(m.optString("status"))) incoming.put(v);
            if (mine && !"stationed".equals(m.optString("status"))) ops.put(v);
        }
        // marchReductionPct is fixed at 0; march time comes only from the server's pvp
        // marchSeconds, whatever the rally level.
        return new JSONObject().put("unitRules", unitRules()).put("buildingEffects", new JSONObject().put("rallyLevel", p.levels.get("b4")).put("marchReductionPct", 0))
                .put("available", troops(p.army)).put("received", received).put("sent", sent).put("incomingAttacks", incoming).put("operations", ops);
    }

    private JSONObject worldKingdom(Player p, String action, JSONObject in) throws JSONException {
        Server s = srv(p.server);
        JSONObject wk = s.worldKingdom;
        boolean open = parseIso(wk.optString("unlocksAt")) <= now();
        switch (action) {
            case "status": break;
            case "attack": {
                if (!open) throw new Refusal(409, "WORLD_KINGDOM_CLOSED");
                JSONObject m = depart(p, "world_attack", troopsIn(in)).put("targetName", "مملكة العالم");
                return status(p, s).put("queued", true).put("outboundSeconds", m.optLong("seconds"));
            }
            case "garrison": case "withdraw": case "build": case "kingdom_upgrade": {
                if (!p.acc.uid.equals(wk.optString("ownerUid"))) throw new Refusal(403, "NO_PERMISSION");
                String key = in.optString("targetKey", "");
                if ("kingdom_upgrade".equals(action) && !key.isEmpty()) {
                    JSONObject levels = wk.has("levels") ? wk.getJSONObject("levels") : new JSONObject();
                    payKingdom(s, upgradeCost(key, levels.optInt(key, 1)));
                    wk.put("levels", levels.put(key, levels.optInt(key, 1) + 1));
                } else if ("kingdom_upgrade".equals(action) || "build".equals(action)) { payKingdom(s, upgradeCost("b0", wk.optInt("level", 1))); wk.put("level", wk.optInt("level", 1) + 1); }
                long[] t = troopsIn(in), own = ownGarrison(wk, p);
                if ("garrison".equals(action)) {
                    long room = reinforcementCapacity(wk) - reinforcements(wk), sum = 0;
                    for (JSONObject m : movements) if ("world_garrison".equals(m.optString("kind")) && m.optString("server").equals(s.id) && "moving".equals(m.optString("status"))) for (long n : troopsIn(m.getJSONObject("troops"))) room -= n;
                    for (long n : t) sum += n;
                    if (sum > room) throw new Refusal(409, "REINFORCEMENT_CAPACITY_FULL");
                    JSONObject m = depart(p, "world_garrison", t).put("targetName", "مملكة العالم");
                    return status(p, s).put("outboundSeconds", m.optLong("seconds"));
                }
                if ("withdraw".equals(action)) {
                    long sum = 0;
                    for (int i = 0; i < 4; i++) { t[i] = Math.min(t[i], own[i]); sum += t[i]; }
                    if (sum == 0) throw new Refusal(400, "NO_TROOPS");
                    for (int i = 0; i < 4; i++) { own[i] -= t[i]; p.army[i] += t[i]; }     // they leave the garrison
                    depart(p, "world_withdraw", t).put("status", "returning").put("targetName", "مملكة العالم");   // and march home
                    wk.put("own_" + p.acc.uid, troops(own));
                }
                return status(p, s);
            }
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
        return status(p, s);
    }

    static long parseIso(String s) { try { return java.time.OffsetDateTime.parse(s).toInstant().toEpochMilli(); } catch (RuntimeException e) { return 0; } }

    private JSONObject status(Player p, Server s) throws JSONException {
        JSONObject wk = s.worldKingdom;
        long opens = parseIso(wk.optString("unlocksAt"));
        Player owner = find(wk.optString("ownerUid"), s.id);
        boolean mine = owner == p;
        JSONObject garrison = new JSONObject().put("infantry", wk.optLong("npcInfantry")).put("archers", wk.optLong("npcArchers")).put("cavalry", wk.optLong("npcCavalry")).put("artilleryCannons", wk.optLong("npcArtillery"));
        return new JSONObject().put("kingdomId", 1).put("kingdomName", "مملكة العالم").put("level", wk.optInt("level", 1)).put("maxLevel", MAX_LEVEL).put("stage", 1 + (wk.optInt("level", 1) - 1) / 6)
                .put("levelsPerStage", 6).put("isOwner", mine).put("owned", owner != null).put("canManage", mine).put("ownerName", owner == null ? "" : owner.name())
                .put("attackOpen", opens <= now()).put("opensAt", iso(opens)).put("openRemainingSeconds", Math.max(0, (opens - now()) / 1000))
                .put("kingdoms", new JSONArray().put(new JSONObject().put("kingdomId", 1).put("kingdomName", "مملكة العالم").put("level", wk.optInt("level", 1)).put("maxLevel", MAX_LEVEL).put("canManage", mine)))
                .put("unitRules", unitRules()).put("garrison", garrison).put("ownGarrison", troops(ownGarrison(wk, p))).put("availableArmy", troops(p.army)).put("garrisonVisible", true)
                .put("garrisonPower", garrisonPower(wk)).put("reinforcementUsed", reinforcements(wk)).put("reinforcementCapacity", reinforcementCapacity(wk))
                .put("bonuses", new JSONObject().put("storageBonusPct", 0).put("productionBonusPct", 0).put("defenseBonusPct", 0))
                .put("village", new JSONObject().put("resources", resources(kingdomRes(s))).put("rates", kingdomRates(wk)).put("storageCapacity", setting(s.id).optLong("storageBaseCapacity", 100000)).put("jobs", new JSONArray()))
                .put("kingdomMovements", kingdomMovements(p, s)).put("ended", s.ended).put("upgradeCatalog", catalog(wk));
    }

    /** One's own marches to and from the kingdom, and, for its owner, the attacks coming at it. */
    private JSONArray kingdomMovements(Player p, Server s) throws JSONException {
        JSONArray a = new JSONArray();
        boolean owner = p.acc.uid.equals(s.worldKingdom.optString("ownerUid"));
        for (JSONObject m : movements) if (m.optString("server").equals(s.id) && m.optString("kind").startsWith("world_")
                && (m.optString("uid").equals(p.acc.uid) || owner && "world_attack".equals(m.optString("kind")) && "moving".equals(m.optString("status")))) {
            JSONObject v = movementView(m);
            a.put(m.optString("uid").equals(p.acc.uid) ? v : v.put("canRecall", false));
        }
        return a;
    }

    /** The kingdom's defence: its own troops and every player's reinforcements inside it. */
    private long garrisonPower(JSONObject wk) {
        long p = wk.optLong("npcInfantry") * UNIT_COST[0][4] + wk.optLong("npcArchers") * UNIT_COST[1][4] + wk.optLong("npcCavalry") * UNIT_COST[2][4] + wk.optLong("npcArtillery") * UNIT_COST[3][4];
        for (Iterator<String> k = wk.keys(); k.hasNext(); ) { String key = k.next(); if (key.startsWith("own_")) p += power(troopsIn(wk.optJSONObject(key))); }
        return p;
    }

    private long reinforcements(JSONObject wk) {
        long n = 0;
        for (Iterator<String> k = wk.keys(); k.hasNext(); ) { String key = k.next(); if (key.startsWith("own_")) for (long x : troopsIn(wk.optJSONObject(key))) n += x; }
        return n;
    }

    /** Reinforcements the kingdom's rally point takes in: 1000 troops a level. */
    private static long reinforcementCapacity(JSONObject wk) { JSONObject l = wk.optJSONObject("levels"); return 1000L * (l == null ? 1 : l.optInt("artilleryLevel", 1)); }

    private static JSONObject kingdomRates(JSONObject wk) throws JSONException {
        JSONObject l = wk.optJSONObject("levels"), o = new JSONObject();
        for (int i = 0; i < 4; i++) o.put(RES[i], l == null ? 1 : l.optInt(FIELDS[i], 1));
        return o;
    }

    /** The kingdom's own resources, apart from any village's: they grow by its own fields' levels per second up to its storehouse. */
    private long[] kingdomRes(Server s) throws JSONException {
        JSONObject wk = s.worldKingdom, r = wk.optJSONObject("resources"), rates = kingdomRates(wk);
        long cap = s.settings.optLong("storageBaseCapacity", 100000), sec = (now() - wk.optLong("producedMs", now())) / 1000;
        long[] res = new long[4];
        for (int i = 0; i < 4; i++) { res[i] = r == null ? 0 : r.optLong(RES[i]); if (res[i] < cap) res[i] = Math.min(cap, res[i] + sec * rates.optLong(RES[i])); }
        wk.put("resources", resources(res)).put("producedMs", wk.optLong("producedMs", now()) + sec * 1000);
        return res;
    }

    private void payKingdom(Server s, long[] cost) throws JSONException {
        long[] res = kingdomRes(s);
        for (int i = 0; i < 4; i++) if (res[i] < cost[i]) throw new Refusal(409, "INSUFFICIENT_RESOURCES");
        for (int i = 0; i < 4; i++) res[i] -= cost[i];
        s.worldKingdom.put("resources", resources(res));
    }

    private long[] ownGarrison(JSONObject wk, Player p) {
        JSONObject o = wk.optJSONObject("own_" + p.acc.uid);
        long[] t = new long[4];
        for (int i = 0; o != null && i < 4; i++) t[i] = o.optLong(UNITS[i]);
        return t;
    }

    /** The world kingdom's own buildings and fields, as the kingdom screens offer them for upgrade. */
    private JSONObject catalog(JSONObject wk) throws JSONException {
        String[] keys = {"b0", "academyLevel", "granaryLevel", "artilleryLevel", "b2", "wheatLevel", "woodLevel", "stoneLevel", "ironLevel"};
        String[] labels = {"القصر", "المخزن الملكي", "الصومعة الملكية", "نقطة التجمع", "الثكنة الملكية", "القمح", "الأخشاب", "الحجر", "الحديد"};
        JSONObject levels = wk.optJSONObject("levels"), c = new JSONObject();
        for (int i = 0; i < keys.length; i++) {
            int l = levels == null ? 1 : levels.optInt(keys[i], 1);
            c.put(keys[i], new JSONObject().put("label", labels[i]).put("level", l).put("targetLevel", l + 1).put("running", false).put("maxed", l >= MAX_LEVEL)
                    .put("remainingSeconds", 0).put("durationSec", 0).put("cost", resources(upgradeCost(keys[i], l))));
        }
        return c;
    }

    private JSONObject expansion(Player p, String action, JSONObject in) throws JSONException {
        switch (action) {
            case "list": {
                JSONArray v = new JSONArray();
                for (JSONObject x : p.villages) v.put(new JSONObject().put("id", x.optLong("villageId")).put("villageName", x.optString("villageName")).put("isCapital", x.optBoolean("capital")));
                JSONArray k = new JSONArray();
                if (p.acc.uid.equals(srv(p.server).worldKingdom.optString("ownerUid"))) k.put(new JSONObject().put("kingdomId", 1).put("kingdomName", "مملكة العالم").put("level", srv(p.server).worldKingdom.optInt("level", 1)));
                return new JSONObject().put("villages", v).put("worldKingdoms", k);
            }
            case "requirements": case "found": {
                int x = in.optInt("x", -1), y = in.optInt("y", -1);
                int palace = p.levels.get("b0"), required = 5 * p.villages.size(), max = 1 + palace / 5;
                long[] cost = {10000, 10000, 10000, 10000}, missing = new long[4];
                boolean resourcesOk = true;
                for (int i = 0; i < 4; i++) { missing[i] = Math.max(0, cost[i] - p.res[i]); resourcesOk &= missing[i] == 0; }
                boolean coordinateOk = x >= 0 && x <= 100 && y >= 0 && y <= 100, locationOk = true, distanceOk = true;
                for (Player o : players.values()) if (o.server.equals(p.server)) for (JSONObject v : o.villages) {
                    int dx = v.optInt("x") - x, dy = v.optInt("y") - y;
                    if (dx == 0 && dy == 0) locationOk = false; else if (dx * dx + dy * dy < 4) distanceOk = false;
                }
                boolean kingdomOk = (x - 50) * (x - 50) + (y - 50) * (y - 50) >= 25;
                boolean palaceOk = palace >= required, limitOk = p.villages.size() < max;
                boolean can = coordinateOk && locationOk && distanceOk && kingdomOk && palaceOk && limitOk && resourcesOk;
                if ("requirements".equals(action))
                    return new JSONObject().put("authoritative", true).put("requirementsVersion", 2).put("villageCount", p.villages.size()).put("maxVillages", max).put("palaceLevel", palace)
                            .put("requiredPalace", required).put("costEach", 10000).put("palaceOk", palaceOk).put("resourcesOk", resourcesOk).put("limitOk", limitOk)
                            .put("coordinateOk", coordinateOk).put("locationOk", locationOk).put("villageDistanceOk", distanceOk).put("worldKingdomOk", kingdomOk).put("canFound", can)
                            .put("resources", resources(p.res)).put("missing", resources(missing)).put("minVillageDistance", 2).put("suggestedName", "قرية " + (p.villages.size() + 1));
                if (!coordinateOk) throw new Refusal(400, "BAD_COORDINATES");
                if (!locationOk) throw new Refusal(409, "LOCATION_OCCUPIED");
                if (!kingdomOk) throw new Refusal(409, "WORLD_KINGDOM_RESERVED");
                if (!distanceOk) throw new Refusal(409, "LOCATION_TOO_CLOSE");
                if (!palaceOk) throw new Refusal(409, "PALACE_LEVEL_REQUIRED");
                if (!limitOk) throw new Refusal(409, "VILLAGE_LIMIT");
                pay(p, cost);
                JSONObject v = newVillage(p, in.optString("name", "قرية " + (p.villages.size() + 1)), false).put("x", x).put("y", y);
                p.villages.add(v);
                p.stores.put(v.optLong("villageId"), new Store(0));                  // its own level-1 buildings and fields, an empty store
                return new JSONObject().put("ok", true).put("village", new JSONObject().put("villageId", v.optLong("villageId")).put("villageName", v.optString("villageName")).put("mine", true));
            }
            case "rename": {
                JSONObject v = village(p, in.optLong("villageId"));
                if (v == null) throw new Refusal(404, "VILLAGE_NOT_FOUND");
                String name = in.optString("name", "").trim();
                if (name.length() < 2) throw new Refusal(400, "BAD_NAME");
                v.put("villageName", name);
                return new JSONObject().put("ok", true).put("village", new JSONObject().put("villageId", v.optLong("villageId")).put("villageName", name).put("mine", true));
            }
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    // ---------------------------------------------------------------- season, voice, support, account

    private JSONObject seasonStatus(Server s) throws JSONException {
        int count = 0;
        for (Player p : players.values()) if (p.server.equals(s.id)) count++;
        return new JSONObject().put("seasonId", s.seasonId).put("serverId", s.id).put("status", s.ended ? "finished" : "active").put("seasonNumber", s.seasonNumber)
                .put("playerCount", count).put("ended", s.ended).put("winnerName", s.winnerName).put("allianceName", s.allianceName).put("winnerDisplayDays", s.winnerDisplayDays)
                .put("autoRestart", s.autoRestart).put("finalTitle", s.ended ? "انتهى الموسم" : "").put("winnerMembers", new JSONArray())
                .put("endedAt", s.ended ? iso(s.endedAt) : "").put("restartAt", s.ended ? iso(s.endedAt + s.winnerDisplayDays * 86_400_000L) : "");
    }

    private JSONObject season(Account a, String sid, String action, JSONObject in) throws JSONException {
        Server s = srv(sid);
        switch (action) {
            // finalize_if_ready ends nothing here; a season ends only through an admin's end_now.
            case "status": case "finalize_if_ready": return seasonStatus(s);
            case "history": return new JSONObject().put("history", new JSONArray(s.history));
            case "settings": requireAdmin(a, "manage_server"); s.winnerDisplayDays = Math.max(0, Math.min(30, in.optInt("winnerDisplayDays", s.winnerDisplayDays))); s.autoRestart = in.optBoolean("autoRestart", s.autoRestart); return seasonStatus(s);
            case "end_now": {
                requireAdmin(a, "manage_server");
                Player best = null;
                for (Player p : players.values()) if (p.server.equals(s.id) && (best == null || score(p) > score(best))) best = p;
                s.ended = true; s.endedAt = now(); s.winnerName = best == null ? "" : best.name();
                Alliance al = best == null ? null : alliances.get(best.allianceId);
                s.allianceName = al == null ? "" : al.name;
                s.history.add(new JSONObject().put("seasonNumber", s.seasonNumber).put("winnerName", s.winnerName).put("allianceName", s.allianceName));
                return seasonStatus(s);
            }
            case "start": case "restart": {
                requireAdmin(a, "manage_server");
                if ("restart".equals(action) || s.ended) { s.seasonNumber++; s.seasonId = "season_" + s.seasonNumber; }
                s.ended = false; s.winnerName = ""; s.allianceName = "";
                players.values().removeIf(p -> p.server.equals(s.id));
                return seasonStatus(s);
            }
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    private JSONObject voice(Player p, String action, JSONObject in) throws JSONException {
        Alliance al = myAlliance(p);
        switch (action) {
            case "state": return new JSONObject().put("active", al.voiceActive && al.voiceUntil > now()).put("expiresAt", iso(al.voiceUntil));
            case "open": {
                if (!can(al, p, "targets")) throw new Refusal(403, "NO_PERMISSION");
                al.voiceActive = true; al.voiceUntil = now() + setting(p.server).optLong("warRoomMinutes", 30) * 60_000L;
                for (String uid : al.roles.keySet()) if (!uid.equals(p.acc.uid)) notify(uid, p.server, "war_council", "مجلس الحرب", p.name() + " فتح مجلس الحرب", "war_council", new JSONObject().put("type", "war_council_opened").put("allianceId", al.id));
                return new JSONObject().put("ok", true).put("active", true).put("expiresAt", iso(al.voiceUntil));
            }
            case "token": {
                if (!al.voiceActive || al.voiceUntil <= now()) throw new Refusal(409, "WAR_ROOM_CLOSED");
                return new JSONObject().put("serverUrl", "wss://127.0.0.1/voice").put("token", token());
            }
            // Accepting or declining the war-council call changes no state here.
            case "accept": case "decline": return new JSONObject().put("ok", true);
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    private JSONObject support(Player p, String action, JSONObject in) throws JSONException {
        switch (action) {
            // The answer is built from the active village's figures rather than from the question,
            // which is only echoed back.
            case "prepare": return new JSONObject().put("ok", true).put("question", in.optString("question", "")).put("context", state(p))
                    .put("answer", p.active().optString("villageName") + ": ذهب " + p.gold + "، قمح " + p.res[0] + "، خشب " + p.res[1] + "، حجر " + p.res[2] + "، حديد " + p.res[3] + "، قوة الجيش " + p.power() + ".");
            // The text comes back unchanged; no translation is made here.
            case "translate_log": return new JSONObject().put("ok", true).put("text", in.optString("text", ""));
            // History is always empty, because the log action keeps nothing.
            case "state": return new JSONObject().put("ok", true).put("history", new JSONArray());
            // Support log entries are accepted and dropped.
            case "log": return new JSONObject().put("ok", true);
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    private JSONObject deleteAccount(Account a) throws JSONException {
        accounts.remove(a.uid);
        players.values().removeIf(p -> p.acc == a);
        for (Alliance al : alliances.values()) al.roles.remove(a.uid);
        return new JSONObject().put("ok", true);
    }

    // ---------------------------------------------------------------- admin

    private boolean permitted(Account a, String permission) {
        if ("super_admin".equals(a.role)) return true;
        for (int i = 0; i < a.permissions.length(); i++) if (a.permissions.optString(i).equals(permission)) return true;
        return false;
    }

    private void requireAdmin(Account a, String permission) { if (!permitted(a, permission)) throw new Refusal(403, "403 FORBIDDEN"); }

    /** The admin screens read "404" / "player not found" in the error. */
    private Player adminTarget(String uid, String sid) {
        Player p = find(uid, sid);
        if (p == null) throw new Refusal(404, "404 player not found");
        return p;
    }

    private JSONObject admin(Account a, String sid, String what, String action, JSONObject in) throws JSONException {
        if ("role".equals(what)) return new JSONObject().put("role", a.role).put("permissions", "super_admin".equals(a.role) ? new JSONArray().put("manage_gold").put("manage_players").put("manage_server") : a.permissions);
        Server s = srv(sid);
        switch (what) {
            case "gold": {
                requireAdmin(a, "manage_gold");
                Player t = adminTarget(in.optString("targetUid"), sid);
                if ("adjust".equals(action)) {
                    long delta = in.optLong("delta", 0);
                    if (delta == 0 || Math.abs(delta) > 1_000_000) throw new Refusal(400, "BAD_AMOUNT");
                    t.gold = Math.max(0, t.gold + delta);
                    return new JSONObject().put("ok", true).put("newGold", t.gold);
                }
                return new JSONObject().put("gold", t.gold);
            }
            case "players": {
                requireAdmin(a, "manage_players");
                Player t = adminTarget(in.optString("targetUid"), sid);
                if (action.startsWith("ban") && "super_admin".equals(t.acc.role)) throw new Refusal(409, "SUPER_ADMIN_PROTECTED");
                switch (action) {
                    case "set_gold_transfer": t.goldTransferEnabled = in.optBoolean("enabled", true); break;
                    case "ban_temp": t.acc.banned = true; t.acc.banType = "temporary"; t.acc.banReason = in.optString("reason"); t.acc.banUntil = now() + Math.max(1, Math.min(8760, in.optLong("hours", 1))) * 3_600_000L; break;
                    case "ban_permanent": t.acc.banned = true; t.acc.banType = "permanent"; t.acc.banReason = in.optString("reason"); t.acc.banUntil = 0; break;
                    case "unban": t.acc.banned = false; t.acc.banType = ""; t.acc.banReason = ""; t.acc.banUntil = 0; break;
                    default: break;
                }
                return new JSONObject().put("banned", t.acc.banned).put("banType", t.acc.banType).put("reason", t.acc.banReason).put("banUntil", t.acc.banUntil == 0 ? "" : iso(t.acc.banUntil))
                        .put("gold", t.gold).put("purchasedGold", t.purchasedGold).put("bonusGold", t.bonusGold).put("campaignLevel", -1).put("goldTransferEnabled", t.goldTransferEnabled);
            }
            case "staff": {
                requireAdmin(a, "manage_server");
                Account t = accounts.get(in.optString("targetUid"));
                if (t == null) throw new Refusal(404, "404 player not found");
                if (!"get".equals(action) && "super_admin".equals(t.role)) throw new Refusal(409, "SUPER_ADMIN_PROTECTED");
                if ("set".equals(action)) { t.role = in.optString("role", "player"); JSONArray perms = in.optJSONArray("permissions"); while (t.permissions.length() > 0) t.permissions.remove(0); for (int i = 0; perms != null && i < perms.length(); i++) t.permissions.put(perms.optString(i)); }
                if ("remove".equals(action)) { t.role = "player"; while (t.permissions.length() > 0) t.permissions.remove(0); }
                return new JSONObject().put("role", t.role).put("permissions", t.permissions);
            }
            case "stats": {
                if ("player".equals(a.role)) throw new Refusal(403, "403 FORBIDDEN");
                int total = 0, banned = 0, temp = 0, staff = 0, day = 0, week = 0; long gold = 0;
                for (Player p : players.values()) if (p.server.equals(sid)) {
                    long since = now() - p.acc.lastRequest.getOrDefault(sid, 0L);
                    if (since < 86_400_000L) day++;
                    if (since < 7 * 86_400_000L) week++;
                    total++; gold += p.gold; if (p.acc.banned) { banned++; if ("temporary".equals(p.acc.banType)) temp++; } if (!"player".equals(p.acc.role)) staff++; }
                return new JSONObject().put("totalPlayers", total).put("active24h", day).put("active7d", week).put("banned", banned).put("tempBanned", temp).put("permBanned", banned - temp)
                        .put("staff", staff).put("totalGold", gold).put("purchaseCount", 0).put("purchaseGold", 0).put("rewardCount", 0).put("rewardGold", 0).put("generatedAt", iso(now()));
            }
            case "bulk-grant": {
                requireAdmin(a, "manage_server");
                int count = 0;
                for (Player p : players.values()) {
                    if (!p.server.equals(sid)) continue;
                    count++;
                    if (!"grant".equals(action)) continue;
                    p.gold += Math.max(0, in.optLong("gold"));
                    for (JSONObject v : p.villages) {                 // the capital, or every village when allVillages
                        if (!v.optBoolean("capital") && !in.optBoolean("allVillages")) continue;
                        Store st = p.store(v.optLong("villageId"));
                        for (int i = 0; i < 4; i++) { st.res[i] += Math.max(0, in.optLong(RES[i])); st.army[i] += Math.max(0, in.optLong(UNITS[i])); }
                    }
                    if (!in.optString("message").isEmpty()) notify(p.acc.uid, sid, "system", "هدية من الإدارة", in.optString("message"), "city", new JSONObject());
                }
                return new JSONObject().put("ok", true).put("players", count);
            }
            case "communications": return communications(a, action, in);
            case "server": case "pvp": {
                requireAdmin(a, "manage_server");
                JSONObject target = "server".equals(what) ? s.settings : s.pvp;
                if ("set".equals(action)) for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("action") && !k.equals("serverId") && !k.equals("seasonId") && !k.equals("villageId") && !k.equals("serverMillis")) target.put(k, in.get(k));
                }
                return new JSONObject(target.toString());
            }
            case "world-kingdom": {
                requireAdmin(a, "manage_server");
                if ("set".equals(action)) for (String k : new String[]{"npcInfantry", "npcArchers", "npcCavalry", "npcArtillery", "unlocksAt", "enabled"}) if (in.has(k)) s.worldKingdom.put(k, in.get(k));
                JSONObject o = new JSONObject(s.worldKingdom.toString());
                return o.put("currentGarrison", new JSONObject().put("infantry", o.optLong("npcInfantry")).put("archers", o.optLong("npcArchers")).put("cavalry", o.optLong("npcCavalry")).put("artilleryCannons", o.optLong("npcArtillery")));
            }
            default: throw new Refusal(404, "NOT_FOUND");
        }
    }

    private JSONObject communications(Account a, String action, JSONObject in) throws JSONException {
        requireAdmin(a, "manage_server");
        Set<String> current = new HashSet<>();
        for (Account x : accounts.values()) current.add(x.email);
        switch (action) {
            case "overview": {
                JSONArray srvs = new JSONArray(), casts = new JSONArray();
                for (Server s : servers.values()) { int n = 0; for (Player p : players.values()) if (p.server.equals(s.id)) n++; srvs.put(new JSONObject().put("id", s.id).put("name", s.name).put("players", n)); }
                for (JSONObject b : broadcasts) casts.put(new JSONObject().put("id", b.optString("id")).put("title", b.optString("title")).put("active", b.optBoolean("active")));
                Set<String> all = new HashSet<>(current); all.addAll(manualEmails);
                return new JSONObject().put("emailDeliveryReady", false).put("currentUniqueEmails", current.size()).put("manualUniqueEmails", manualEmails.size())
                        .put("combinedUniqueEmails", all.size()).put("archivedUniqueEmails", 0).put("servers", srvs).put("broadcasts", casts);
            }
            case "emails": {
                String q = in.optString("query", "").toLowerCase(Locale.ROOT);
                List<String> all = new ArrayList<>(current); for (String m : manualEmails) if (!current.contains(m)) all.add(m);
                all.removeIf(e -> !e.contains(q));
                java.util.Collections.sort(all);
                int page = Math.max(0, in.optInt("page", 0));
                JSONArray out = new JSONArray();
                for (int i = page * 50; i < Math.min(all.size(), page * 50 + 50); i++) {
                    String e = all.get(i); StringBuilder srvs = new StringBuilder(); int n = 0;
                    for (Account x : accounts.values()) if (x.email.equals(e)) { n++; for (String j : x.joined) srvs.append(srvs.length() == 0 ? "" : ",").append(j); }
                    out.put(new JSONObject().put("email", e).put("servers", srvs.toString()).put("manual", manualEmails.contains(e)).put("accounts", n));
                }
                return new JSONObject().put("emails", out).put("hasMore", all.size() > page * 50 + 50);
            }
            case "manual_emails_import": {
                int n = 0;
                for (String e : in.optString("raw", "").split("[\\s,;]+")) if (e.contains("@") && manualEmails.add(e.trim().toLowerCase(Locale.ROOT))) n++;
                return new JSONObject().put("ok", true).put("message", "تمت إضافة " + n + " بريد");
            }
            case "email_campaign_create": throw new Refusal(503, "EMAIL_DELIVERY_NOT_READY");
            case "broadcast_create": {
                long hours = in.optLong("hours", 0);
                JSONObject b = new JSONObject().put("id", id()).put("title", in.optString("title")).put("body", in.optString("body")).put("continueText", in.optString("continueText", "متابعة"))
                        .put("allOpen", in.optBoolean("allOpen")).put("serverIds", in.optJSONArray("serverIds") == null ? new JSONArray() : in.optJSONArray("serverIds"))
                        .put("until", hours <= 0 ? 0 : now() + hours * 3_600_000L).put("active", true).put("acked", new JSONObject());
                broadcasts.add(b);
                return new JSONObject().put("ok", true).put("message", "تم نشر الإعلان");
            }
            case "broadcast_stop": {
                for (JSONObject b : broadcasts) if (b.optString("id").equals(in.optString("broadcastId"))) b.put("active", false);
                return new JSONObject().put("ok", true).put("message", "تم إيقاف الإعلان");
            }
            default: throw new Refusal(400, "UNKNOWN_ACTION");
        }
    }

    /** Test helper: gives the account with this email a role and permissions, and a player on the server (made when missing). */
    public synchronized void debugStaff(String email, String server, String role, String... permissions) {
        if (!servers.containsKey(server)) addServer(server, server);
        for (Account a : accounts.values()) if (a.email.equals(email)) {
            a.role = role;
            while (a.permissions.length() > 0) a.permissions.remove(0);
            for (String x : permissions) a.permissions.put(x);
            player(a, server);
        }
    }

    /** Test helper: a market offer of this player (no screen of the game posts one); returns the offer id. */
    public synchronized String debugOffer(String email, String server, String resource, long amount, long priceGold) {
        for (Player p : players.values()) if (p.acc.email.equals(email) && p.server.equals(server)) return offer(p, java.util.Arrays.asList(RES).indexOf(resource), amount, priceGold);
        return "";
    }

    /** Test and start helper: the map of a player's state, for code that runs the stand-in in-process. */
    public synchronized Map<String, Object> debugPlayer(String email, String server) {
        Map<String, Object> out = new HashMap<>();
        for (Player p : players.values()) if (p.acc.email.equals(email) && p.server.equals(server)) {
            out.put("gold", p.gold); out.put("levels", new HashMap<>(p.levels)); out.put("name", p.name()); out.put("kingdom", p.kingdom); out.put("res", p.res.clone());
        }
        return out;
    }
}
