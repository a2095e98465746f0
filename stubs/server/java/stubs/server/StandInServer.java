/*
 * STAND-IN GAME SERVER: a stand-in for the game's server, used only for running and testing the
 * app here (the real server cannot be had).
 *
 * One port on 127.0.0.1 serves both roots the app uses:
 *   API   http://127.0.0.1:PORT/sftpsimulationapp/index.php/<endpoint>    (ConstantsUtil.DOMAIN + "index.php/")
 *   files http://127.0.0.1:PORT/sftpsimulationfile/common/images/junon/<folder>/<file>  (IMAGE_DOMAIN + ...)
 *
 * The API takes GET query strings and POST bodies (urlencoded or multipart, with PHP bracket keys
 * such as save_list[0][episode]) and always answers HTTP 200 with {"junonboyapp":{"Response":{...}}}.
 * Every answer comes from the server's own state (users keyed by device_id) and the request; the
 * game content is read from /standin/*.json on the class path. key_id is not checked.
 * Files are small placeholders of the kind their name says, with exact Content-Length and Range.
 *
 * Plain JDK (com.sun.net.httpserver) plus Gson. Run: java -cp <classes>:<resources>:<gson.jar>
 * stubs.server.StandInServer [port]   (default port 18080).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** Tickets a newly registered user starts with: enough for a 3-ticket episode, not for a 12-ticket one. */
    public static final int START_TICKETS = 10;

    /** Tickets per pack by type_combo, as SimulationApplication.initBuyOption (mMapBuyOption) defines them. */
    static final Map<Integer, Integer> TICKETS_BY_COMBO = Map.of(1, 8, 2, 24, 3, 46, 4, 72, 5, 150);

    /** Result codes the app reads (BaseNoAPIActivity.handleBuyResult, ChangeUserNameActivity, BackupRestoreActivity). */
    static final String OK = "1", NO = "0", ALREADY_BOUGHT = "2", NOT_ENOUGH_TICKETS = "-1", WRONG_CODE = "-1",
            AUTH_ERROR = "-1", SAME_DEVICE = "-2";

    static final String API_PREFIX = "/sftpsimulationapp/index.php/";
    static final String FILE_PREFIX = "/sftpsimulationfile/common/images/junon/";

    /** One account. It is bound to one device_id; a restore moves it to another. */
    static final class User {
        String deviceId, name, introCode, activeCharacter = "";
        int tickets = START_TICKETS;
        String prologStatus = "0";
        String email = "", password = "", firstBackup = "";
        final Set<String> bought = new TreeSet<>();      // "character:episode"
        final Set<String> finished = new TreeSet<>();    // "character:episode"
        final Map<Integer, Map<String, String>> saves = new TreeMap<>(); // character_id -> last save row
        final Set<String> transactions = new HashSet<>();
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Placeholders files = new Placeholders();
    private final Random random = new Random();

    // ---- state (guarded by this) ----
    private Content content;
    private final Map<String, User> users = new LinkedHashMap<>();       // device_id -> user
    private final Map<String, String> pushIds = new HashMap<>();          // device_id -> device_push
    private final Map<String, Integer> downloads = new HashMap<>();       // "character:episode" -> count
    private final List<String> calls = new ArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger active = new java.util.concurrent.atomic.AtomicInteger();
    private volatile boolean offline;
    private boolean maintenance;
    private String maintenanceMessage = "";

    private StandInServer(int port) throws IOException {
        content = Content.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(task -> {
            active.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    active.decrementAndGet();
                }
            });
        });
        http.createContext("/sftpsimulationapp/", this::serveApi);
        http.createContext("/sftpsimulationfile/", this::serveFile);
        http.createContext("/", ex -> send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)));
        http.start();
    }

    // =============================================================================================
    // Public API
    // =============================================================================================

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** True while a request is being answered (a host waits for it before it calls the app idle). */
    public boolean busy() { return active.get() > 0; }

    /** The value for ConstantsUtil.DOMAIN: http://127.0.0.1:PORT/sftpsimulationapp/ */
    public String apiBaseUrl() { return "http://127.0.0.1:" + port() + "/sftpsimulationapp/"; }

    /** The value for ConstantsUtil.IMAGE_DOMAIN: http://127.0.0.1:PORT/sftpsimulationfile/ */
    public String fileBaseUrl() { return "http://127.0.0.1:" + port() + "/sftpsimulationfile/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Forgets every user and all state, switches maintenance off, and reloads the content. */
    public synchronized void reset() {
        content = Content.load();
        users.clear();
        pushIds.clear();
        downloads.clear();
        calls.clear();
        maintenance = false;
        maintenanceMessage = "";
        offline = false;
    }

    /** While on, the server is out of reach: every connection is closed unanswered (API and files). */
    public void setOffline(boolean on) { offline = on; }

    /** While on, every API call answers status_maintenance 1 with the message. */
    public synchronized void setMaintenance(boolean on, String message) {
        maintenance = on;
        maintenanceMessage = message == null ? "" : message;
    }

    public synchronized boolean isRegistered(String deviceId) { return users.containsKey(deviceId); }

    /** The user's ticket balance, or -1 for an unknown device. */
    public synchronized int tickets(String deviceId) {
        User u = users.get(deviceId);
        return u == null ? -1 : u.tickets;
    }

    public synchronized void setTickets(String deviceId, int tickets) {
        User u = users.get(deviceId);
        if (u == null) throw new IllegalArgumentException("unknown device_id " + deviceId);
        u.tickets = tickets;
    }

    /** The user's own introduction code (another user may enter it), or null for an unknown device. */
    public synchronized String introductionCode(String deviceId) {
        User u = users.get(deviceId);
        return u == null ? null : u.introCode;
    }

    /** Withdraws every news item until reset. */
    public synchronized void clearNews() { content.news.clear(); }

    /** Withdraws every Q&A item until reset. */
    public synchronized void clearQuestions() { content.questions.clear(); }

    /** The push id last sent for the device (update_push_device), or null if none was sent. */
    public synchronized String pushId(String deviceId) { return pushIds.get(deviceId); }

    /** Names of the API endpoints called so far, in order (cleared by reset). */
    public synchronized List<String> calls() { return new ArrayList<>(calls); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StandInServer s = start(port);
        System.out.println("Stand-in game server (for running and testing the app here)");
        System.out.println("DOMAIN       = " + s.apiBaseUrl());
        System.out.println("IMAGE_DOMAIN = " + s.fileBaseUrl());
        // The HTTP dispatcher thread keeps the JVM running until the process is stopped.
    }

    // =============================================================================================
    // API
    // =============================================================================================

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            if (offline) return;
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(API_PREFIX)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(API_PREFIX.length()).replaceAll("/+$", "");
            JsonObject response;
            try {
                Map<String, String> params = params(ex);
                response = handle(name, params);
            } catch (RuntimeException e) {
                e.printStackTrace();
                response = result(NO);
                response.addProperty("error", String.valueOf(e));
            }
            JsonObject inner = new JsonObject();
            inner.add("Response", response);
            JsonObject body = new JsonObject();
            body.add("junonboyapp", inner);
            send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Answers one API call: the Response object of the envelope. */
    synchronized JsonObject handle(String name, Map<String, String> p) {
        calls.add(name);
        String device = p.getOrDefault("device_id", "");
        if (maintenance) {
            return obj("status_maintenance", 1, "message_maintenance", maintenanceMessage);
        }
        User u = users.get(device);
        switch (name) {
            case "update_push_device": return updatePushDevice(device, p);
            case "check_user_exists": return u == null ? result(NO) : obj("result", array(userRow(u)));
            case "registration_user": return register(device, u, p);
            case "get_all_character": return allCharacter(u);
            case "get_list_save_data": return listSaveData(u);
            case "get_news": return news();
            case "get_question": return obj("result", array(content.questions));
            case "get_info_episode_of_character": return infoEpisodes(u, intParam(p, "character_id", -1));
            case "get_version_episode": return versionEpisode(u, p);
            case "process_buying_episode": return buyEpisode(u, p);
            case "process_add_download_number": return addDownload(p);
            case "get_content_episode": return contentEpisode(u, p);
            case "set_play_finish_episode": return playFinish(u, p);
            case "get_play_finish": return getPlayFinish(u, intParam(p, "character_id", -1));
            case "get_all_episode": return allEpisode();
            case "update_information_user": return updateUser(u, p);
            case "process_backup_data": return backup(u, p);
            case "process_restore_data": return restore(device, p);
            case "set_active_character": return setActiveCharacter(u, p);
            case "process_save_data_play": return saveDataPlay(u, p);
            case "update_prolog_status": return updatePrologStatus(u);
            case "process_save_ticket": return saveTicket(u, p);
            default: return obj("result", NO, "error", "unknown endpoint " + name);
        }
    }

    private JsonObject updatePushDevice(String device, Map<String, String> p) {
        pushIds.put(device, p.getOrDefault("device_push", ""));
        return result(OK);
    }

    /** The check_user_exists row (UserObject.UserItem); ticket_remain_number is integer text. */
    private JsonObject userRow(User u) {
        return obj("first_name", u.name, "email_address", u.email, "password", u.password,
                "ticket_remain_number", String.valueOf(u.tickets), "prolog_status", u.prologStatus,
                "first_backup_datetime", u.firstBackup, "introduction_code", u.introCode,
                "active_character", u.activeCharacter);
    }

    private JsonObject register(String device, User u, Map<String, String> p) {
        String name = p.getOrDefault("first_name", "").trim();
        if (device.isEmpty() || name.isEmpty()) return result(NO);
        if (u == null) {                                   // a repeated registration just renames
            u = new User();
            u.deviceId = device;
            u.introCode = newIntroCode();
            users.put(device, u);
        }
        u.name = name;
        return result(OK);
    }

    private String newIntroCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
            if (byIntroCode(b.toString()) == null) return b.toString();
        }
    }

    private User byIntroCode(String code) {
        if (code == null || code.isEmpty()) return null;
        for (User x : users.values()) if (x.introCode.equalsIgnoreCase(code)) return x;
        return null;
    }

    private JsonObject allCharacter(User u) {
        JsonObject r = obj("version", content.version,
                "number_episode_prolog", String.valueOf(content.prologCount()),
                "total_file_size", (int) sizeOf(content.catalogFiles()),
                "image_common_speaker", Content.str(content.catalog, "image_common_speaker"),
                "image_save_data_prolog", Content.str(content.catalog, "image_save_data_prolog"),
                "image_avatar_prolog", Content.str(content.catalog, "image_avatar_prolog"));
        JsonArray waits = new JsonArray();
        for (JsonElement w : content.catalog.getAsJsonArray("download_image_list")) {
            String file = Content.str(w.getAsJsonObject(), "name_file");
            waits.add(obj("id", Content.str(w.getAsJsonObject(), "id"), "name_file", file,
                    "filesize", String.valueOf(files.size("tutorial/download", file))));
        }
        r.add("download_image_list", waits);
        JsonArray chars = new JsonArray();
        for (JsonObject c : content.characters) {
            int id = c.get("id").getAsInt();
            JsonObject o = obj("id", id);
            for (String k : new String[]{"character_name", "last_name", "age", "remarks", "image_main", "image_detail",
                    "image_avatar", "save_avatar", "image_save_data", "image_speaker", "belong_character",
                    "story_name", "story_image"}) {
                o.addProperty(k, Content.str(c, k));
            }
            List<Content.Episode> eps = content.episodesOf(id);
            o.addProperty("number_episode", eps.size());
            o.addProperty("main_character", c.get("main_character").getAsInt());
            boolean allFinished = !eps.isEmpty();
            JsonArray buying = new JsonArray();
            for (Content.Episode e : eps) {
                boolean finished = u != null && u.finished.contains(key(e));
                allFinished &= finished;
                buying.add(obj("episode", e.episode, "type_scene", e.typeScene,
                        "need_ticket_total", e.free() ? -1 : e.needTicket, "play_finish", finished ? 1 : 0,
                        "episode_img", e.img, "is_bought", u != null && u.bought.contains(key(e)),
                        "episode_img_description", e.imgDesc, "episode_title", e.title, "episode_name", e.name));
            }
            o.addProperty("has_ending", u != null && allFinished);
            o.add("buying_episode", buying);
            chars.add(o);
        }
        r.add("character", chars);
        return r;
    }

    /** The saves the app sent with process_save_data_play, one per character, as EpisodeObject rows. */
    private JsonObject listSaveData(User u) {
        JsonArray rows = new JsonArray();
        if (u != null) {
            for (Map<String, String> s : u.saves.values()) {
                int ch = Integer.parseInt(s.get("character_id")), ep = Integer.parseInt(s.get("episode"));
                Content.Episode e = content.find(ch, ep, null);
                rows.add(obj("character_id", ch, "episode", ep, "type_scene", Integer.parseInt(s.get("type_scene")),
                        "order", Integer.parseInt(s.get("order")), "save_date", s.get("save_date"),
                        "version", e == null ? 0 : e.version, "total_hit_count", 0, "is_reading", true,
                        "is_reach_ending", false, "cover_image", e == null ? "" : e.cover,
                        "all_size_resource", e == null ? 0 : sizeOf(e.mediaFiles()),
                        "episode_title", e == null ? "" : e.title, "episode_name", e == null ? "" : e.name));
            }
        }
        return obj("result", rows);
    }

    private JsonObject news() {
        return obj("result", array(content.news));
    }

    /** get_info_episode_of_character: the character's episodes grouped by type_scene (AllTypeScene). */
    private JsonObject infoEpisodes(User u, int characterId) {
        Map<Integer, List<Content.Episode>> byType = new TreeMap<>();
        for (Content.Episode e : content.episodesOf(characterId)) {
            byType.computeIfAbsent(e.typeScene, t -> new ArrayList<>()).add(e);
        }
        JsonArray types = new JsonArray();
        for (Map.Entry<Integer, List<Content.Episode>> t : byType.entrySet()) {
            JsonArray details = new JsonArray();
            int total = 0;
            boolean allBought = true;
            for (Content.Episode e : t.getValue()) {
                boolean bought = u != null && u.bought.contains(key(e));
                allBought &= bought || e.free();
                if (!e.free()) total += e.needTicket;
                JsonObject d = obj("episode", e.episode, "episode_name", e.name, "episode_title", e.title,
                        "episode_img", e.img, "episode_img_desc", e.imgDesc, "buying", bought ? "1" : "0",
                        "play_finish", u != null && u.finished.contains(key(e)) ? "1" : "0");
                if (!e.free()) d.addProperty("need_ticket", String.valueOf(e.needTicket)); // absent = free
                details.add(d);
            }
            JsonObject item = obj("type_scene", t.getKey(), "buying_all", allBought ? 1 : 0,
                    "number_episode", t.getValue().size(), "need_ticket_total", total);
            item.add("episode_detail", details);
            types.add(item);
        }
        return obj("all_type_scene", types);
    }

    private JsonObject versionEpisode(User u, Map<String, String> p) {
        if (u == null) return result(NO);
        Content.Episode e = episodeOf(p);
        if (e == null) return result(NO);
        return obj("version", String.valueOf(e.version), "number_episode_prolog", String.valueOf(content.prologCount()));
    }

    private JsonObject buyEpisode(User u, Map<String, String> p) {
        Content.Episode e = episodeOf(p);
        if (u == null || e == null) return result(NO);
        if (u.bought.contains(key(e))) return result(ALREADY_BOUGHT);
        int price = e.free() ? 0 : e.needTicket;
        if (u.tickets < price) return result(NOT_ENOUGH_TICKETS);
        u.tickets -= price;
        u.bought.add(key(e));
        return result(OK);
    }

    private JsonObject addDownload(Map<String, String> p) {
        Content.Episode e = episodeOf(p);
        if (e == null) return obj("result", 0);
        downloads.merge(key(e), 1, Integer::sum);
        return obj("result", 1);
    }

    /** get_content_episode (EpisodeInfoObject). A priced episode the user has not bought comes back empty. */
    private JsonObject contentEpisode(User u, Map<String, String> p) {
        Content.Episode e = episodeOf(p);
        int ch = intParam(p, "character_id", e == null ? 0 : e.characterId);
        int ep = intParam(p, "episode", e == null ? 0 : e.episode);
        int type = intParam(p, "type_scene", e == null ? 0 : e.typeScene);
        boolean allowed = e != null && u != null && (e.free() || u.bought.contains(key(e)));
        JsonObject r = obj("episode", ep, "character_id", ch, "type_scene", type,
                "version", allowed ? e.version : 0,
                "total_hit_count", e == null ? 0 : downloads.getOrDefault(key(e), 0),
                "all_size_resource", allowed ? Math.max(1024, sizeOf(e.mediaFiles())) : 0,
                "cover_image", allowed ? e.cover : "");
        JsonArray scenes = new JsonArray();
        if (allowed) for (JsonObject s : e.scenes) scenes.add(s.deepCopy());
        r.add("content_episode", scenes);
        return r;
    }

    private JsonObject playFinish(User u, Map<String, String> p) {
        Content.Episode e = content.find(intParam(p, "character_id", -1), intParam(p, "episode", -1), null);
        if (u == null || e == null) return result(NO);
        u.finished.add(key(e));
        return result(OK);
    }

    /** "1" once the user has finished any episode of that character. */
    private JsonObject getPlayFinish(User u, int characterId) {
        if (u != null) for (String f : u.finished) if (f.startsWith(characterId + ":")) return result(OK);
        return result(NO);
    }

    /** get_all_episode: names and titles of every episode, the prolog (id "0") included. */
    private JsonObject allEpisode() {
        JsonArray result = new JsonArray();
        List<Integer> ids = new ArrayList<>();
        ids.add(0);
        Map<Integer, String> names = new HashMap<>();
        names.put(0, "");
        for (JsonObject c : content.characters) {
            ids.add(c.get("id").getAsInt());
            names.put(c.get("id").getAsInt(), Content.str(c, "character_name"));
        }
        for (int id : ids) {
            JsonArray list = new JsonArray();
            for (Content.Episode e : content.episodesOf(id)) {
                list.add(obj("episode", String.valueOf(e.episode), "episode_title", e.title, "episode_name", e.name));
            }
            JsonObject c = obj("id", String.valueOf(id), "character_name", names.get(id));
            c.add("list_episode", list);
            result.add(c);
        }
        return obj("result", result);
    }

    /** update_information_user: a new name, and optionally another user's introduction code. */
    private JsonObject updateUser(User u, Map<String, String> p) {
        String name = p.getOrDefault("first_name", "").trim();
        if (u == null || name.isEmpty()) return result(NO);
        String code = p.getOrDefault("introduction_code", "").trim();
        if (!code.isEmpty()) {
            User introducer = byIntroCode(code);
            if (introducer == null || introducer == u) return result(WRONG_CODE);
        }
        u.name = name;
        return result(OK);
    }

    private JsonObject backup(User u, Map<String, String> p) {
        String email = p.getOrDefault("email_address", "").trim(), password = p.getOrDefault("password", "");
        if (u == null || email.isEmpty() || password.isEmpty()) return result(NO);
        User owner = byEmail(email);
        if (owner != null && owner != u) return result(NO);   // that address backs up another account
        u.email = email;
        u.password = password;
        if (u.firstBackup.isEmpty()) u.firstBackup = now();
        return result(OK);
    }

    /** process_restore_data: binds the backed-up account to the calling device (its old device is forgotten). */
    private JsonObject restore(String device, Map<String, String> p) {
        User owner = byEmail(p.getOrDefault("email_address", "").trim());
        if (owner == null || !owner.password.equals(p.getOrDefault("password", ""))) return result(AUTH_ERROR);
        if (owner.deviceId.equals(device)) return result(SAME_DEVICE);
        if (device.isEmpty()) return result(NO);
        users.remove(owner.deviceId);
        users.remove(device);                               // the calling device's own account is replaced
        owner.deviceId = device;
        users.put(device, owner);
        return result(OK);
    }

    private User byEmail(String email) {
        if (email.isEmpty()) return null;
        for (User x : users.values()) if (x.email.equalsIgnoreCase(email)) return x;
        return null;
    }

    private JsonObject setActiveCharacter(User u, Map<String, String> p) {
        if (u == null) return result(NO);
        u.activeCharacter = p.getOrDefault("character_id", "");
        return result(OK);
    }

    /**
     * process_save_data_play: save_list[i][character_id|episode|type_scene|order|save_date]. Rows
     * with episode 0 or an empty save_date mean "no save on the device" and leave the stored save
     * alone; save_date is kept exactly as sent (the app's Utils formats and parses it).
     */
    private JsonObject saveDataPlay(User u, Map<String, String> p) {
        if (u == null) return result(NO);
        for (Map<String, String> row : indexed(p, "save_list").values()) {
            try {
                int ch = Integer.parseInt(row.getOrDefault("character_id", ""));
                int ep = Integer.parseInt(row.getOrDefault("episode", "0"));
                if (ep < 1 || row.getOrDefault("save_date", "").isEmpty()) continue;   // no save on the device
                Map<String, String> save = new LinkedHashMap<>();
                save.put("character_id", String.valueOf(ch));
                save.put("episode", String.valueOf(ep));
                save.put("type_scene", String.valueOf(Integer.parseInt(row.getOrDefault("type_scene", "0"))));
                save.put("order", String.valueOf(Integer.parseInt(row.getOrDefault("order", "0"))));
                save.put("save_date", row.getOrDefault("save_date", ""));
                u.saves.put(ch, save);
            } catch (NumberFormatException ignored) {
                // a row that is not numeric is skipped
            }
        }
        return result(OK);
    }

    private JsonObject updatePrologStatus(User u) {
        if (u == null) return result(NO);
        u.prologStatus = "1";
        return result(OK);
    }

    /** process_save_ticket: credits the pack for type_combo once per transaction_id. */
    private JsonObject saveTicket(User u, Map<String, String> p) {
        Integer pack = TICKETS_BY_COMBO.get(intParam(p, "type_combo", -1));
        if (u == null || pack == null) return result(NO);
        String tx = p.getOrDefault("transaction_id", "");
        if (!tx.isEmpty() && !u.transactions.add(tx)) return result(OK);   // a resend: already credited
        u.tickets += pack;
        return result(OK);
    }

    private Content.Episode episodeOf(Map<String, String> p) {
        int type = intParam(p, "type_scene", Integer.MIN_VALUE);
        return content.find(intParam(p, "character_id", -1), intParam(p, "episode", -1),
                type == Integer.MIN_VALUE ? null : type);
    }

    private static String key(Content.Episode e) { return e.characterId + ":" + e.episode; }

    private long sizeOf(List<Content.FileRef> refs) {
        long total = 0;
        for (Content.FileRef f : refs) total += files.size(f.folder(), f.name());
        return total;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    // =============================================================================================
    // Files
    // =============================================================================================

    private void serveFile(HttpExchange ex) throws IOException {
        try {
            if (offline) return;
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            int slash = path.lastIndexOf('/');
            byte[] data = null;
            String folder = "", name = "";
            if (path.startsWith(FILE_PREFIX) && slash > FILE_PREFIX.length()) {
                folder = path.substring(FILE_PREFIX.length(), slash);
                name = path.substring(slash + 1);
                data = files.bytes(folder, name);
            }
            if (data == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("Content-Type", Placeholders.contentType(folder, name));
            int from = 0, to = data.length - 1, status = 200;
            String range = ignoreRange ? null : ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : Pattern.compile("\\s*bytes=(\\d*)-(\\d*)\\s*").matcher(range);
            if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {                               // bytes=-N: the last N bytes
                    from = (int) Math.max(0, data.length - Math.min(Long.parseLong(m.group(2)), data.length));
                } else {
                    long start = Long.parseLong(m.group(1));
                    if (start >= data.length) {
                        ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                        ex.sendResponseHeaders(416, -1);
                        return;
                    }
                    from = (int) start;
                    if (!m.group(2).isEmpty()) to = (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
                    if (to < from) to = data.length - 1;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
            int length = to - from + 1;
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.sendResponseHeaders(status, length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, from, length);
            } catch (IOException clientWentAway) {
                // DownloadAsyncTask's first GET only reads Content-Length and then disconnects.
            }
        } finally {
            ex.close();
        }
    }

    // =============================================================================================
    // HTTP and JSON helpers
    // =============================================================================================

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        } catch (IOException ignored) {
            // client went away
        }
    }

    /** Query string plus body fields (application/x-www-form-urlencoded or multipart/form-data). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        URI uri = ex.getRequestURI();
        parseUrlEncoded(uri.getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return p;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1), p);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    static void parseUrlEncoded(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);   // byte-for-byte, decoded per part below
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (!name.find()) continue;
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            p.put(new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** PHP-style indexed keys: base[0][field]=v -> {0: {field: v}} in index order. */
    static Map<Integer, Map<String, String>> indexed(Map<String, String> p, String base) {
        Map<Integer, Map<String, String>> rows = new TreeMap<>();
        Pattern key = Pattern.compile(Pattern.quote(base) + "\\[(\\d+)\\]\\[([^\\]]+)\\]");
        for (Map.Entry<String, String> e : p.entrySet()) {
            Matcher m = key.matcher(e.getKey());
            if (m.matches()) rows.computeIfAbsent(Integer.parseInt(m.group(1)), i -> new LinkedHashMap<>()).put(m.group(2), e.getValue());
        }
        return rows;
    }

    static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonObject result(String value) { return obj("result", value); }

    /** Builds a JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    static JsonArray array(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    static JsonArray array(List<JsonObject> items) {
        return array(items.toArray(new JsonObject[0]));
    }

    private volatile boolean ignoreRange;

    /** While on, files are served whole (200) whatever Range a request asks for, as some servers do. */
    public void setIgnoreRange(boolean on) { ignoreRange = on; }
}
