/*
 * Stand-in for the REST backend of the ticker app (com.zentara.tickerapp). The real backend can't
 * be had, so this one is written from the app's callers only: the Retrofit service interfaces,
 * Gson mappings and date deserializers in the app's models package and the screens that use their
 * answers. It keeps real state in memory (favourites, tickerers, events, comments, created games,
 * leagues and groups, registrations, devices, reset requests) and serves it over plain HTTP.
 */
package tickerbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static tickerbackend.Store.flag;
import static tickerbackend.Store.num;
import static tickerbackend.Store.str;

/**
 * The stand-in server. Every path is served under /api/v1 (the app's BACKEND_HOST) or /v2
 * (BACKEND_HOST_V2) and needs Basic auth of the backend account or a user; /images/ needs none.
 *
 * <h2>Seed schema (snake_case JSON object; state() answers in the same schema)</h2>
 * <pre>
 * users:        [{username (= e-mail; "backend_admin" for the backend account), password,
 *                 first_name, last_name, email, city, points}]
 * sport_types:  [{id, name}]
 * leagues:      [{id, name, parent (0 = top level), creation_of_child_allowed}]
 *                 has_sub_leagues is derived (some league has this one as parent)
 * groups:       [{id, name, league (0 = none), table_link, schedule_link, created_at?}]
 *                 full_name is derived: "&lt;league name&gt; - &lt;group name&gt;"
 * clubs:        [{id, number, name, logo ("/images/x.png" or ""), street, postal_code, city,
 *                 teams: [{id, name}]}]   team ids are unique over all clubs
 * game_modes:   [{pk, name, penalty_shootout, extra_time, number_of_fixed_phases, total_time?,
 *                 phases: [{pk, name, duration, order, continue_only_if_drawn, is_extra_time,
 *                           is_penalty_shooutout}]}]
 *                 total_time defaults to the sum of the fixed phases' durations
 * games:        [{id, number, host, guest (team ids), group, sport_type, game_mode (pk or null),
 *                 game_phase (phase pk; null = the mode's first), date, start_date, break_date,
 *                 phase_start_date, previous_phase_start_date, created_at, updated_at, started, in_break,
 *                 in_second_half, ended, paused?, goals_host, goals_guest, goals_host_break,
 *                 goals_guest_break, test, tickerer (username or null),
 *                 events:   [{id, event_type, time, text, team (id, 0 = neutral), game_state,
 *                             game_phase (pk or null), picture ("/images/..." or null)}],
 *                 comments: [{user (username), text, created_at}] }]
 *                 events and comments are kept oldest first (answers give them newest first);
 *                 ids of events are unique over all games; paused defaults to what the other
 *                 flags say (not started, in break or ended)
 * news:         [{title, image ("/images/..."), author, date, text}]
 * event_standard_texts: [{id, event_type, game_state (6 = any), text, game_is_paused,
 *                 game_phase (pk or null), game_mode (pk or null)}]
 * favorite_games, favorite_teams: {username: [ids]}
 * added by calls: devices [{username, registration_id}], password_resets [{username, known, date}]
 * </pre>
 * Dates are absolute strings "dd.MM.yyyy HH:mm:ss" (default zone) or relative to the run (the
 * last start/reset): {"day": -2, "time": "15:30"}, {"minutes": -20}, or {"day": 0, "minutes": -20}
 * (run instant plus minutes, kept inside that day). Comment created_at is a display string
 * "dd.MM.yyyy HH:mm" or such a relative date.
 */
public final class BackendServer {
    static final String IMAGES_PROPERTY = "tickerapp.backend.images";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Path imagesDir;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private Store store;

    private BackendServer(HttpServer http, JsonObject seed) {
        this.http = http;
        this.imagesDir = Paths.get(System.getProperty(IMAGES_PROPERTY, "stubs/backend/images")).toAbsolutePath().normalize();
        reset(seed);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. Images come from -Dtickerapp.backend.images. */
    public static BackendServer start(int port, JsonObject seed) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http, seed);
        http.createContext("/", server::handle);
        http.setExecutor(server.pool);
        http.start();
        return server;
    }

    /** Arguments: port seedFile. Prints the base URL and runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seedFile = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json").toAbsolutePath();
        Path images = seedFile.getParent().resolve("images");
        if (System.getProperty(IMAGES_PROPERTY) == null && Files.isDirectory(images)) {
            System.setProperty(IMAGES_PROPERTY, images.toString());
        }
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        System.out.println(start(port, new JsonParser().parse(text).getAsJsonObject()).getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void reset(JsonObject seed) {
        store = new Store(seed);
        uploads.clear();
    }

    public synchronized JsonObject state() {
        return Store.copy(store.st);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** An answer: status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A failed call, answered with its message as plain text (or as a JSON string if json). */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final boolean json;

        Fail(int status, String message, boolean json) {
            super(message);
            this.status = status;
            this.json = json;
        }

        Fail(int status, String message) {
            this(status, message, false);
        }
    }

    /** One API request: route key "api METHOD shape" (numbers in the path are '#'), ids, user. */
    private static final class Req {
        String key, me, base, contentType;
        boolean slash;
        byte[] body;
        final List<Long> ids = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();

        long id() {
            return ids.get(0);
        }

        int intParam(String name, int def) {
            String v = query.get(name);
            try {
                return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "Ungültiger Parameter " + name);
            }
        }

        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new Fail(400, "Ungültiger JSON-Inhalt");
        }
    }

    static Reply json(int status, Object value) {
        JsonElement e = value instanceof JsonElement ? (JsonElement) value : new JsonPrimitive(value.toString());
        return new Reply(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = dispatch(ex);
        } catch (Fail f) {
            r = f.json ? json(f.status, f.getMessage()) : text(f.status, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = text(500, "Interner Fehler: " + e);
        }
        if (r.status == 401) ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"tickerapp\"");
        ex.getResponseHeaders().add("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        Req q = new Req();
        q.body = readAll(ex.getRequestBody());
        if (path.startsWith("/images/") && method.equals("GET")) return image(decode(path.substring(8)));
        String rest = path.startsWith("/api/v1/") ? path.substring(8) : path.startsWith("/v2/") ? path.substring(4) : null;
        if (rest == null) throw new Fail(404, "Nicht gefunden");
        q.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String host = ex.getRequestHeaders().getFirst("Host");
        q.base = host == null ? getBaseUrl() : "http://" + host;
        q.slash = rest.endsWith("/");
        StringBuilder shape = new StringBuilder(path.startsWith("/v2/") ? "2 " : "1 ").append(method).append(' ');
        for (String seg : rest.split("/")) {
            if (seg.isEmpty()) continue;
            seg = decode(seg);
            boolean number = seg.matches("-?\\d{1,18}");
            if (number) q.ids.add(Long.parseLong(seg));
            shape.append(shape.charAt(shape.length() - 1) == ' ' ? "" : "/").append(number ? "#" : seg);
        }
        q.key = shape.toString();
        String rawQuery = ex.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.query.put(decodeQuery(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decodeQuery(pair.substring(i + 1)));
        }
        synchronized (this) {
            q.me = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
            if (q.me == null) throw new Fail(401, "Anmeldung fehlgeschlagen");
            return route(q);
        }
    }

    /** The stored username for valid Basic credentials (username = e-mail), else null. */
    private String authenticate(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int i = pair.indexOf(':');
        JsonObject u = i < 0 ? null : store.user(pair.substring(0, i));
        return u != null && pair.substring(i + 1).equals(str(u, "password")) ? str(u, "username") : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Path segments: %xx escapes only ('+' stays '+'). */
    private static String decode(String s) {
        return decodeQuery(s.replace("+", "%2B"));
    }

    /** Query values are form-encoded by Retrofit ('+' is a space). */
    private static String decodeQuery(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Seeded images from the images folder, uploaded event pictures from memory; no auth. */
    private Reply image(String rel) throws IOException {
        synchronized (this) {
            if (uploads.containsKey(rel)) return new Reply(200, "image/jpeg", uploads.get(rel));
        }
        Path p = imagesDir.resolve(rel).normalize();
        if (!p.startsWith(imagesDir) || !Files.isRegularFile(p)) throw new Fail(404, "Bild nicht gefunden");
        String name = p.getFileName().toString().toLowerCase(Locale.ROOT);
        return new Reply(200, name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg",
                Files.readAllBytes(p));
    }

    // ---------------------------------------------------------------- routes

    private Render view(Req q, boolean gameDates) {
        return new Render(store, q.me, q.base, gameDates);
    }

    private Reply route(Req q) {
        Render std = view(q, false);
        switch (q.key) {
            case "1 GET games/#":
                return json(200, view(q, true).game(game(q.id())));
            case "1 POST games/#/tickerer":
                return toggleTickerer(q, game(q.id()));
            case "1 POST games/#/favorite": // the app shows the raw body in a toast: plain text
                game(q.id());
                return text(200, store.toggleFav("favorite_games", q.me, q.id())
                        ? "Spiel zu Favoriten hinzugefügt" : "Spiel aus Favoriten entfernt");
            case "1 POST games/#/events":
                return postEvent(q, game(q.id()));
            case "1 POST games/#/comments":
                return postComment(q, game(q.id()));
            case "1 DELETE events/#":
                return deleteEvent(q);
            case "1 GET games/favorite_by_date":
                return paged(q, myGames(q.me));
            case "1 GET groups/#/games_by_date":
                return paged(q, groupGames(group(q.id())));
            case "1 GET games_by_group/today":
                return today(q, "finished live soon");
            case "1 GET games_by_group/today/finished":
            case "1 GET games_by_group/today/live":
            case "1 GET games_by_group/today/soon":
                return today(q, q.key.substring(q.key.lastIndexOf('/') + 1));
            case "1 GET groups/#/games":
                return json(200, std.gamesByDate(groupGames(group(q.id()))));
            case "1 GET teams/#/games":
                return teamGames(q);
            case "1 POST teams/#/favorite":
                team(q.id());
                return json(200, store.toggleFav("favorite_teams", q.me, q.id())
                        ? "Team zu Favoriten hinzugefügt" : "Team aus Favoriten entfernt");
            case "1 GET leagues/#/leagues": {
                long parent = league(q.id());
                return json(200, Store.each(store.all("leagues"), l -> num(l, "parent", 0) == parent, std::league));
            }
            case "1 GET leagues/#/groups": {
                long league = league(q.id());
                return json(200, Store.each(store.all("groups"), g -> num(g, "league", 0) == league, std::group));
            }
            case "1 GET clubs":
                return json(200, Store.each(store.all("clubs"), c -> true, std::club));
            case "1 GET clubs/#": {
                JsonObject c = store.byId("clubs", q.id());
                if (c == null) throw new Fail(404, "Verein nicht gefunden");
                return json(200, std.club(c));
            }
            case "1 GET news": {
                List<JsonObject> news = store.all("news");
                news.sort((a, b) -> store.date(b.get("date")).compareTo(store.date(a.get("date"))));
                return json(200, Store.each(news, n -> true, std::news));
            }
            case "1 GET event_standard_texts":
                return json(200, Store.each(store.all("event_standard_texts"), t -> true, std::standardText));
            case "1 GET users/me":
                return json(200, std.profile(q.me));
            case "1 POST users":
                return register(q.json());
            case "1 POST users/reset_password": { // body with Gson's default names: {"username": ...}
                JsonObject b = q.json();
                String name = str(b, "username", str(b, "email", "")).trim();
                if (name.isEmpty()) throw new Fail(400, "Bitte E-Mail-Adresse angeben");
                store.arr("password_resets").add(Store.obj("username", name, "known", store.user(name) != null,
                        "date", Store.formatLocal(new Date())));
                return text(200, "Du erhältst in Kürze eine E-Mail zum Zurücksetzen deines Passworts.");
            }
            case "1 POST register_android": {
                String id = str(q.json(), "registration_id", "").trim();
                if (id.isEmpty()) throw new Fail(400, "registration_id fehlt", true);
                for (JsonObject d : store.all("devices")) {
                    if (id.equals(str(d, "registration_id")) && q.me.equals(str(d, "username"))) {
                        return json(200, "Gerät ist bereits registriert");
                    }
                }
                store.arr("devices").add(Store.obj("username", q.me, "registration_id", id));
                return json(201, "Gerät registriert");
            }
            case "2 POST games":
                return createGame(q);
            case "2 POST leagues":
                return createLeague(q);
            case "2 POST groups":
                return createGroup(q);
            case "2 GET game_form/league_names":
                return json(200, Store.each(store.all("leagues"), l -> !store.hasSubLeagues(num(l, "id", 0)),
                        l -> Store.obj("pk", num(l, "id", 0), "name", str(l, "name"))));
            case "2 GET game_form/group_names/#": {
                long league = league(q.id());
                return json(200, Store.each(store.all("groups"), g -> num(g, "league", 0) == league,
                        g -> Store.obj("pk", num(g, "id", 0), "name", str(g, "name"))));
            }
            case "2 GET game_form/team_names": {
                String needle = q.query.containsKey("query") ? q.query.get("query").toLowerCase(Locale.ROOT) : "";
                return json(200, Store.each(store.teams(),
                        t -> str(t, "name", "").toLowerCase(Locale.ROOT).contains(needle), std::idName));
            }
            case "2 GET game_form/sport_types":
                return json(200, Store.each(store.all("sport_types"), t -> true, std::idName));
            default:
                throw new Fail(404, "Nicht gefunden");
        }
    }

    // ---------------------------------------------------------------- lookups that answer 404

    private JsonObject game(long id) {
        JsonObject g = store.byId("games", id);
        if (g == null) throw new Fail(404, "Spiel nicht gefunden");
        return g;
    }

    private JsonObject group(long id) {
        JsonObject g = store.byId("groups", id);
        if (g == null) throw new Fail(404, "Gruppe nicht gefunden");
        return g;
    }

    private void team(long id) {
        if (store.team(id) == null) throw new Fail(404, "Team nicht gefunden");
    }

    /** The id itself if it is 0 (top level / no league) or a known league. */
    private long league(long id) {
        if (id != 0 && store.byId("leagues", id) == null) throw new Fail(404, "Liga nicht gefunden");
        return id;
    }

    // ---------------------------------------------------------------- game lists

    private List<JsonObject> groupGames(JsonObject group) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : store.all("games")) if (num(g, "group", 0) == num(group, "id", 0)) out.add(g);
        return out;
    }

    /** Games the user marked favourite or in which one of the user's favourite teams plays. */
    private List<JsonObject> myGames(String me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : store.all("games")) {
            if (store.isFav("favorite_games", me, num(g, "id", 0)) || store.isFav("favorite_teams", me, num(g, "host", 0))
                    || store.isFav("favorite_teams", me, num(g, "guest", 0))) {
                out.add(g);
            }
        }
        return out;
    }

    /** With a trailing slash a GamesByDate list, without one (Team.TeamService) a Game list. */
    private Reply teamGames(Req q) {
        team(q.id());
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject g : store.all("games")) if (store.involves(g, q.id())) games.add(g);
        if (q.slash) return json(200, view(q, false).gamesByDate(games));
        if (games.isEmpty()) throw new Fail(404, "Keine Spiele vorhanden");
        return json(200, view(q, true).games(games));
    }

    /**
     * PaginatedGames over the distinct days that have games: offset 0 is the first day from today
     * on, -1 the last day before today; from and to are inclusive. No games at all: 404.
     */
    private Reply paged(Req q, List<JsonObject> games) {
        if (games.isEmpty()) throw new Fail(404, "Keine Spiele vorhanden");
        int from = q.intParam("from", 0), to = q.intParam("to", from + 3);
        TreeSet<LocalDate> set = new TreeSet<>();
        for (JsonObject g : games) set.add(store.gameDay(g));
        List<LocalDate> days = new ArrayList<>(set);
        int zero = 0;
        while (zero < days.size() && days.get(zero).isBefore(LocalDate.now())) zero++;
        int lo = zero + from, hi = zero + to;
        List<JsonObject> window = new ArrayList<>();
        for (JsonObject g : games) {
            int i = days.indexOf(store.gameDay(g));
            if (i >= lo && i <= hi) window.add(g);
        }
        return json(200, Store.obj("has_more_past_games", lo > 0, "has_more_future_games", hi < days.size() - 1,
                "games_by_date", view(q, true).gamesByDate(window)));
    }

    /** GamesToday: today's games as finished / live / soon (the lists named in which), by group. */
    private Reply today(Req q, String which) {
        List<JsonObject> finished = new ArrayList<>(), live = new ArrayList<>(), soon = new ArrayList<>();
        for (JsonObject g : store.all("games")) {
            if (!store.gameDay(g).equals(LocalDate.now())) continue;
            int status = store.status(g);
            (status == 5 ? finished : status == 1 ? soon : live).add(g);
        }
        Render r = view(q, true);
        return json(200, Store.obj("finished_games", which.contains("finished") ? r.gamesByGroup(finished) : new JsonArray(),
                "live_games", which.contains("live") ? r.gamesByGroup(live) : new JsonArray(),
                "soon_games", which.contains("soon") ? r.gamesByGroup(soon) : new JsonArray()));
    }

    // ---------------------------------------------------------------- game changes

    /** Free game: the user becomes tickerer; own game: signs off; another user's: 403 (text). */
    private Reply toggleTickerer(Req q, JsonObject g) {
        String t = str(g, "tickerer");
        if (t == null) {
            g.addProperty("tickerer", q.me);
            return text(200, "Du bist jetzt Tickerer dieses Spiels.");
        }
        if (t.equalsIgnoreCase(q.me)) {
            g.add("tickerer", JsonNull.INSTANCE);
            return text(200, "Du bist nicht mehr Tickerer dieses Spiels.");
        }
        throw new Fail(403, "Für dieses Spiel ist bereits " + str(store.user(t), "first_name", t) + " als Tickerer angemeldet.");
    }

    private Reply postEvent(Req q, JsonObject g) {
        if (!q.me.equalsIgnoreCase(str(g, "tickerer", ""))) {
            throw new Fail(403, "Nur der Tickerer dieses Spiels darf Ereignisse senden.");
        }
        Map<String, Multipart.Part> parts = Multipart.parse(q.contentType, q.body);
        if (parts == null) throw new Fail(400, "multipart/form-data erwartet");
        int type = partInt(parts, "event_type", -1);
        long team = partInt(parts, "team", 0);
        if (type < 1 || type > 15) throw new Fail(400, "Unbekannter Ereignistyp");
        if (team != 0 && !store.involves(g, team)) throw new Fail(400, "Das Team spielt nicht in diesem Spiel");
        if (partInt(parts, "game", (int) num(g, "id", 0)) != num(g, "id", 0)) {
            throw new Fail(400, "Spiel-ID passt nicht zum Pfad");
        }
        Date when = parts.containsKey("start_date") ? Store.parseLocal(parts.get("start_date").text().trim()) : new Date();
        if (when == null) throw new Fail(400, "start_date muss dd.MM.yyyy HH:mm:ss sein");

        if (type == 1) startStop(g, Store.formatLocal(when));
        if (type == 2 && team != 0) {
            String k = team == num(g, "host", 0) ? "goals_host" : "goals_guest";
            g.addProperty(k, num(g, k, 0) + 1);
        }
        List<JsonObject> allEvents = new ArrayList<>();
        for (JsonObject x : store.all("games")) allEvents.addAll(Store.list(x.getAsJsonArray("events")));
        Multipart.Part pic = parts.get("picture");
        String picture = null;
        if (pic != null && pic.data.length > 0) {
            picture = "uploads/" + (uploads.size() + 1) + ".jpg";
            uploads.put(picture, pic.data);
            picture = "/images/" + picture;
        }
        if (!g.has("events") || !g.get("events").isJsonArray()) g.add("events", new JsonArray());
        g.getAsJsonArray("events").add(Store.obj("id", store.nextId(allEvents), "event_type", type,
                "time", partInt(parts, "time", 0), "text", parts.containsKey("text") ? parts.get("text").text() : "",
                "team", team, "game_state", store.status(g), "game_phase", g.get("game_phase"), "picture", picture));
        g.addProperty("updated_at", Store.formatLocal(new Date()));
        return json(201, "Ereignis gespeichert");
    }

    private static int partInt(Map<String, Multipart.Part> parts, String name, int def) {
        Multipart.Part p = parts.get(name);
        if (p == null || p.text().trim().isEmpty()) return def;
        try {
            return Integer.parseInt(p.text().trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Ungültiger Wert für " + name);
        }
    }

    /** A STARTSTOP event moves the game to its next state; at = the posted start_date. */
    private void startStop(JsonObject g, String at) {
        if (flag(g, "ended")) throw new Fail(400, "Das Spiel ist bereits beendet.");
        JsonObject mode = store.mode(g);
        if (mode == null) { // two halves: not started -> 1st half -> break -> 2nd half -> ended
            if (!flag(g, "started")) {
                g.addProperty("started", true);
                g.addProperty("start_date", at);
            } else if (!flag(g, "in_break")) {
                g.addProperty("in_break", true);
                g.addProperty("goals_host_break", num(g, "goals_host", 0));
                g.addProperty("goals_guest_break", num(g, "goals_guest", 0));
            } else if (!flag(g, "in_second_half")) {
                g.addProperty("in_second_half", true);
                g.addProperty("break_date", at);
            } else {
                g.addProperty("ended", true);
            }
            g.remove("paused"); // follows from the flags again
            return;
        }
        List<JsonObject> phases = Store.phases(mode);
        JsonObject cur = store.phase(g);
        if (!flag(g, "started")) { // kick-off: the first phase runs
            g.addProperty("started", true);
            g.addProperty("paused", false);
            g.addProperty("game_phase", num(phases.get(0), "pk", 0));
            g.addProperty("start_date", at);
            g.addProperty("phase_start_date", at);
            return;
        }
        int index = phases.indexOf(cur);
        if (!Store.paused(g)) { // running phase stops; the game ends after the last phase or when decided
            boolean decided = num(g, "goals_host", 0) != num(g, "goals_guest", 0);
            boolean last = index == phases.size() - 1 || (decided && flag(cur, "continue_only_if_drawn")
                    && num(cur, "order", 0) >= num(mode, "number_of_fixed_phases", phases.size()));
            g.addProperty("paused", true);
            if (last) g.addProperty("ended", true);
            if (index == 0) {
                g.addProperty("goals_host_break", num(g, "goals_host", 0));
                g.addProperty("goals_guest_break", num(g, "goals_guest", 0));
            }
        } else { // paused: the next phase starts
            g.add("previous_phase_start_date", g.get("phase_start_date"));
            g.addProperty("phase_start_date", at);
            g.addProperty("game_phase", num(phases.get(index + 1), "pk", 0));
            g.addProperty("paused", false);
            if (index == 0) g.addProperty("break_date", at);
        }
    }

    /** The author is the authenticated user, whatever user the body names. */
    private Reply postComment(Req q, JsonObject g) {
        String text = str(q.json(), "text", "");
        if (text.trim().isEmpty()) throw new Fail(400, "Bitte Kommentarfeld ausfüllen");
        if (!g.has("comments") || !g.get("comments").isJsonArray()) g.add("comments", new JsonArray());
        g.getAsJsonArray("comments").add(Store.obj("user", q.me, "text", text,
                "created_at", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date())));
        return json(201, "Kommentar gespeichert");
    }

    /** Only the game's tickerer may delete; a deleted goal takes its goal back. */
    private Reply deleteEvent(Req q) {
        for (JsonObject g : store.all("games")) {
            JsonArray events = g.getAsJsonArray("events");
            for (int i = 0; events != null && i < events.size(); i++) {
                JsonObject e = events.get(i).getAsJsonObject();
                if (num(e, "id", -1) != q.id()) continue;
                if (!q.me.equalsIgnoreCase(str(g, "tickerer", ""))) {
                    throw new Fail(403, "Nur der Tickerer dieses Spiels darf Ereignisse löschen.");
                }
                long team = num(e, "team", 0);
                if (num(e, "event_type", 0) == 2 && team != 0) {
                    String k = team == num(g, "host", 0) ? "goals_host" : "goals_guest";
                    g.addProperty(k, Math.max(0, num(g, k, 0) - 1));
                }
                events.remove(i);
                return json(200, "Ereignis gelöscht");
            }
        }
        throw new Fail(404, "Ereignis nicht gefunden");
    }

    // ---------------------------------------------------------------- creation

    private Reply register(JsonObject b) {
        String email = str(b, "email", str(b, "username", "")).trim();
        String password = str(b, "password", "");
        if (email.isEmpty() || password.isEmpty()) throw new Fail(400, "Bitte alle Felder ausfüllen", true);
        for (JsonObject u : store.all("users")) {
            if (email.equalsIgnoreCase(str(u, "username")) || email.equalsIgnoreCase(str(u, "email"))) {
                throw new Fail(400, "Diese E-Mail-Adresse ist bereits registriert", true);
            }
        }
        store.arr("users").add(Store.obj("username", email, "password", password, "first_name", str(b, "first_name", ""),
                "last_name", str(b, "last_name", ""), "email", email, "city", str(b, "city", ""), "points", 0));
        return json(201, "Registrierung erfolgreich");
    }

    /** v2: {host_id, guest_id, group_id, sport_type_id, date ("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC)}. */
    private Reply createGame(Req q) {
        JsonObject b = q.json();
        long host = num(b, "host_id", 0), guest = num(b, "guest_id", 0), group = num(b, "group_id", 0);
        long sport = num(b, "sport_type_id", 0);
        Date date = Store.isNull(b, "date") ? null : Store.parseLocal(str(b, "date"));
        if (store.team(host) == null || store.team(guest) == null || host == guest || date == null
                || store.byId("groups", group) == null || store.byId("sport_types", sport) == null) {
            throw new Fail(400, "Die Daten sind nicht korrekt.");
        }
        long number = 0;
        for (JsonObject g : store.all("games")) {
            number = Math.max(number, num(g, "number", 0));
            if (num(g, "host", 0) == host && num(g, "guest", 0) == guest
                    && store.date(g.get("date")).getTime() / 1000 == date.getTime() / 1000) {
                throw new Fail(400, "Das Spiel existiert bereits.");
            }
        }
        String now = Store.formatLocal(new Date());
        JsonObject g = Store.obj("id", store.nextId(store.all("games")), "number", number + 1, "host", host, "guest", guest,
                "group", group, "sport_type", sport, "game_mode", null,
                "game_phase", null, "date", Store.formatLocal(date), "started", false, "in_break", false,
                "in_second_half", false, "ended", false, "test", false, "goals_host", 0, "goals_guest", 0,
                "goals_host_break", 0, "goals_guest_break", 0, "tickerer", null, "events", new JsonArray(),
                "comments", new JsonArray(), "created_at", now, "updated_at", now);
        store.arr("games").add(g);
        return json(201, view(q, true).game(g));
    }

    /** v2: {name, parent}; parent 0 = top level. */
    private Reply createLeague(Req q) {
        JsonObject b = q.json();
        String name = str(b, "name", "").trim();
        long parent = num(b, "parent", 0);
        if (name.isEmpty()) throw new Fail(400, "Bitte einen Namen angeben");
        if (parent != 0 && store.byId("leagues", parent) == null) throw new Fail(400, "Unbekannte Liga");
        JsonObject l = Store.obj("id", store.nextId(store.all("leagues")), "name", name, "parent", parent,
                "creation_of_child_allowed", false);
        store.arr("leagues").add(l);
        return json(201, view(q, false).league(l));
    }

    /** v2: {name, league}; league 0 = no league. */
    private Reply createGroup(Req q) {
        JsonObject b = q.json();
        String name = str(b, "name", "").trim();
        long league = num(b, "league", 0);
        if (name.isEmpty()) throw new Fail(400, "Bitte einen Namen angeben");
        if (league != 0 && store.byId("leagues", league) == null) throw new Fail(400, "Unbekannte Liga");
        JsonObject g = Store.obj("id", store.nextId(store.all("groups")), "name", name, "league", league,
                "table_link", "", "schedule_link", "", "created_at", Store.formatLocal(new Date()));
        store.arr("groups").add(g);
        return json(201, view(q, false).group(g));
    }
}
