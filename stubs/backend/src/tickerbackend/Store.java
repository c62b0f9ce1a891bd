// Part of the stand-in for the app's REST backend (see BackendServer.java), which can't be had.
package tickerbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The stand-in's whole state: the seed's JSON tree, changed in place by the calls, plus the run
 * instant that relative dates of the seed are resolved against. Lookups and the game-state rules
 * that several answers share live here.
 */
final class Store {
    /** Absolute dates in the state, in the JVM's default zone (the app posts start_date so). */
    static final String LOCAL = "dd.MM.yyyy HH:mm:ss";

    final JsonObject st;
    final ZonedDateTime run;

    Store(JsonObject seed) {
        st = copy(seed);
        run = ZonedDateTime.now();
        for (String k : new String[]{"users", "sport_types", "leagues", "groups", "clubs", "game_modes",
                "games", "news", "event_standard_texts", "devices", "password_resets"}) {
            if (!st.has(k) || !st.get(k).isJsonArray()) st.add(k, new JsonArray());
        }
        for (String k : new String[]{"favorite_games", "favorite_teams"}) {
            if (!st.has(k) || !st.get(k).isJsonObject()) st.add(k, new JsonObject());
        }
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    // ---- small JSON helpers ----

    JsonArray arr(String key) {
        return st.getAsJsonArray(key);
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> all(String key) {
        return list(arr(key));
    }

    static boolean isNull(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull();
    }

    static String str(JsonObject o, String k) {
        return isNull(o, k) ? null : o.get(k).getAsString();
    }

    static String str(JsonObject o, String k, String def) {
        String v = str(o, k);
        return v == null ? def : v;
    }

    static long num(JsonObject o, String k, long def) {
        if (isNull(o, k)) return def;
        try {
            return o.get(k).getAsLong();
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean flag(JsonObject o, String k) {
        return !isNull(o, k) && o.get(k).getAsBoolean();
    }

    /** A JSON object from key/value pairs; values are JSON, strings, numbers, booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** The items that pass keep, each turned into JSON by f. */
    static JsonArray each(List<JsonObject> items, Predicate<JsonObject> keep, Function<JsonObject, ? extends JsonElement> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) if (keep.test(o)) a.add(f.apply(o));
        return a;
    }

    /** The entry of a collection with this id ("id", or "pk" for game modes and phases). */
    JsonObject byId(String coll, long id) {
        return find(arr(coll), id);
    }

    static JsonObject find(JsonArray a, long id) {
        for (JsonObject o : list(a)) {
            if (num(o, o.has("pk") ? "pk" : "id", -1) == id) return o;
        }
        return null;
    }

    long nextId(List<JsonObject> items) {
        long max = 0;
        for (JsonObject o : items) max = Math.max(max, num(o, "id", 0));
        return max + 1;
    }

    JsonObject user(String username) {
        for (JsonObject u : all("users")) {
            if (username != null && username.equalsIgnoreCase(str(u, "username"))) return u;
        }
        return null;
    }

    /** A team with its club, or null. */
    JsonObject[] team(long id) {
        for (JsonObject c : all("clubs")) {
            JsonObject t = find(c.getAsJsonArray("teams"), id);
            if (t != null) return new JsonObject[]{t, c};
        }
        return null;
    }

    List<JsonObject> teams() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : all("clubs")) out.addAll(list(c.getAsJsonArray("teams")));
        return out;
    }

    boolean hasSubLeagues(long leagueId) {
        for (JsonObject l : all("leagues")) if (num(l, "parent", 0) == leagueId) return true;
        return false;
    }

    // ---- favourites (per username, lists of ids) ----

    private JsonArray favs(String key, String username) {
        JsonObject m = st.getAsJsonObject(key);
        if (!m.has(username)) m.add(username, new JsonArray());
        return m.getAsJsonArray(username);
    }

    boolean isFav(String key, String username, long id) {
        JsonObject m = st.getAsJsonObject(key);
        if (username == null || !m.has(username)) return false;
        for (JsonElement e : m.getAsJsonArray(username)) if (e.getAsLong() == id) return true;
        return false;
    }

    /** Flips the membership and answers whether the id is a favourite now. */
    boolean toggleFav(String key, String username, long id) {
        JsonArray a = favs(key, username);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsLong() == id) {
                a.remove(i);
                return false;
            }
        }
        a.add(new JsonPrimitive(id));
        return true;
    }

    // ---- dates ----

    /**
     * A date of the state: null, an absolute string ("dd.MM.yyyy HH:mm:ss" in the default zone) or
     * a date relative to the run: {"day": -2, "time": "15:30"} is two days before the run date at
     * 15:30; {"minutes": -20} is 20 minutes before the run instant; {"day": 0, "minutes": -20}
     * is the same but kept inside that day (so "today" games stay today shortly after midnight).
     */
    Date date(JsonElement v) {
        if (v == null || v.isJsonNull()) return null;
        if (v.isJsonPrimitive()) return parseLocal(v.getAsString());
        JsonObject o = v.getAsJsonObject();
        LocalDate day = run.toLocalDate().plusDays(num(o, "day", 0));
        ZonedDateTime t;
        if (o.has("minutes")) {
            t = run.plusMinutes(num(o, "minutes", 0)).withNano(0);
            if (o.has("day")) {
                ZonedDateTime lo = day.atStartOfDay(run.getZone());
                ZonedDateTime hi = lo.plusDays(1).minusMinutes(1);
                if (t.isBefore(lo)) t = lo;
                if (t.isAfter(hi)) t = hi;
            }
        } else {
            LocalTime time = LocalTime.parse(str(o, "time", "00:00"));
            t = day.atTime(time).atZone(run.getZone());
        }
        return Date.from(t.toInstant());
    }

    static Date parseLocal(String s) {
        for (String f : new String[]{LOCAL, "dd.MM.yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try {
                SimpleDateFormat p = new SimpleDateFormat(f, Locale.US);
                p.setLenient(false);
                return p.parse(s);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    static String formatLocal(Date d) {
        return new SimpleDateFormat(LOCAL, Locale.US).format(d);
    }

    static LocalDate day(Date d) {
        return Instant.ofEpochMilli(d.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    LocalDate gameDay(JsonObject g) {
        return day(date(g.get("date")));
    }

    // ---- games ----

    JsonObject mode(JsonObject g) {
        return isNull(g, "game_mode") ? null : byId("game_modes", num(g, "game_mode", 0));
    }

    /** The phases of a mode in their order. */
    static List<JsonObject> phases(JsonObject mode) {
        List<JsonObject> ps = list(mode.getAsJsonArray("phases"));
        ps.sort((a, b) -> Long.compare(num(a, "order", 0), num(b, "order", 0)));
        return ps;
    }

    /**
     * The current phase of a game with a mode; before kick-off the first one, since the app reads
     * gamePhase unguarded for every game with a mode (Game.getStartTimeMinute and others).
     */
    JsonObject phase(JsonObject g) {
        JsonObject m = mode(g);
        if (m == null) return null;
        JsonObject p = isNull(g, "game_phase") ? null : find(m.getAsJsonArray("phases"), num(g, "game_phase", 0));
        List<JsonObject> ps = phases(m);
        return p != null || ps.isEmpty() ? p : ps.get(0);
    }

    /** The stored paused flag, or the one that follows from the other flags. */
    static boolean paused(JsonObject g) {
        if (g.has("paused")) return flag(g, "paused");
        return !flag(g, "started") || flag(g, "ended") || (flag(g, "in_break") && !flag(g, "in_second_half"));
    }

    /** Game.GameState: 1 not started, 2 started/running, 3 in break/paused, 4 second half, 5 ended. */
    int status(JsonObject g) {
        if (flag(g, "ended")) return 5;
        if (!flag(g, "started")) return 1;
        if (mode(g) != null) return paused(g) ? 3 : 2;
        if (flag(g, "in_second_half")) return 4;
        return flag(g, "in_break") ? 3 : 2;
    }

    boolean involves(JsonObject g, long teamId) {
        return num(g, "host", -1) == teamId || num(g, "guest", -1) == teamId;
    }
}
