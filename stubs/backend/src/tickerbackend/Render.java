// Part of the stand-in for the app's REST backend (see BackendServer.java), which can't be had.
package tickerbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import static tickerbackend.Store.flag;
import static tickerbackend.Store.isNull;
import static tickerbackend.Store.num;
import static tickerbackend.Store.obj;
import static tickerbackend.Store.str;

/**
 * Turns state entries into the JSON the app's models read, as seen by one user. Two date forms:
 * the Game family (Game, GamesToday, PaginatedGames, Team's games, v2 game) parses with its own
 * deserializer, so those answers get "dd.MM.yyyy HH:mm:ss" in the default zone; models read with
 * BaseModel.standardMapping() (Gson's DateTypeAdapter) get "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC.
 */
final class Render {
    private final Store s;
    private final String me;
    private final String base;
    private final boolean gameDates;

    Render(Store s, String me, String base, boolean gameDates) {
        this.s = s;
        this.me = me;
        this.base = base;
        this.gameDates = gameDates;
    }

    JsonElement date(Date d) {
        if (d == null) return JsonNull.INSTANCE;
        if (gameDates) return new JsonPrimitive(Store.formatLocal(d));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(f.format(d));
    }

    JsonElement date(JsonObject o, String key) {
        return date(s.date(o.get(key)));
    }

    /** Absolute URL for a relative path such as "/images/logo_x.png"; null and "" give "". */
    String url(String rel) {
        if (rel == null || rel.isEmpty() || rel.startsWith("http")) return rel == null ? "" : rel;
        return base + (rel.startsWith("/") ? rel : "/" + rel);
    }

    JsonElement team(long id) {
        JsonObject[] tc = s.team(id);
        if (tc == null) return JsonNull.INSTANCE;
        return obj("id", id, "name", str(tc[0], "name", ""), "favorite", s.isFav("favorite_teams", me, id),
                "created_at", date(tc[0], "created_at"), "updated_at", date(tc[0], "updated_at"),
                "club_logo", url(str(tc[1], "logo")));
    }

    /** A user as others see it: never the password. */
    JsonElement user(String username) {
        JsonObject u = s.user(username);
        if (u == null) return JsonNull.INSTANCE;
        return obj("username", str(u, "username"), "first_name", str(u, "first_name", ""),
                "last_name", str(u, "last_name", ""), "email", str(u, "email", ""), "city", str(u, "city", ""),
                "points", num(u, "points", 0));
    }

    JsonObject profile(String username) {
        JsonObject o = user(username).getAsJsonObject();
        int tickered = 0;
        for (JsonObject g : s.all("games")) if (username.equalsIgnoreCase(str(g, "tickerer", ""))) tickered++;
        JsonArray teams = s.st.getAsJsonObject("favorite_teams").getAsJsonArray(username);
        o.addProperty("number_of_favorite_teams", teams == null ? 0 : teams.size());
        o.addProperty("number_of_tickered_games", tickered);
        return o;
    }

    JsonObject group(JsonObject g) {
        JsonObject league = s.byId("leagues", num(g, "league", 0));
        String name = str(g, "name", "");
        return obj("id", num(g, "id", 0), "name", name, "league", num(g, "league", 0),
                "table_link", str(g, "table_link", ""), "schedule_link", str(g, "schedule_link", ""),
                "full_name", league == null ? name : str(league, "name") + " - " + name,
                "created_at", date(g, "created_at"), "updated_at", date(g, "updated_at"));
    }

    JsonObject league(JsonObject l) {
        return obj("id", num(l, "id", 0), "name", str(l, "name", ""), "has_sub_leagues", s.hasSubLeagues(num(l, "id", 0)),
                "creation_of_child_allowed", flag(l, "creation_of_child_allowed"));
    }

    JsonObject idName(JsonObject o) {
        return obj("id", num(o, "id", 0), "name", str(o, "name", ""));
    }

    JsonElement mode(JsonObject m) {
        if (m == null) return JsonNull.INSTANCE;
        List<JsonObject> ps = Store.phases(m);
        long fixed = num(m, "number_of_fixed_phases", ps.size()), total = 0;
        for (JsonObject p : ps) if (num(p, "order", 0) <= fixed) total += num(p, "duration", 0);
        return obj("pk", num(m, "pk", 0), "name", str(m, "name", ""), "total_time", num(m, "total_time", total),
                "number_of_phases", ps.size(), "penalty_shootout", flag(m, "penalty_shootout"),
                "extra_time", flag(m, "extra_time"), "number_of_fixed_phases", fixed);
    }

    /** A phase with the derived time_sum_of_previous_phases and next-phase fields. */
    JsonElement phase(JsonObject m, JsonObject p) {
        if (m == null || p == null) return JsonNull.INSTANCE;
        long order = num(p, "order", 0), before = 0;
        JsonObject next = null;
        for (JsonObject q : Store.phases(m)) {
            if (num(q, "order", 0) < order) before += num(q, "duration", 0);
            if (next == null && num(q, "order", 0) > order) next = q;
        }
        return obj("pk", num(p, "pk", 0), "name", str(p, "name", ""), "duration", num(p, "duration", 0), "order", order,
                "continue_only_if_drawn", flag(p, "continue_only_if_drawn"), "is_extra_time", flag(p, "is_extra_time"),
                "is_penalty_shooutout", flag(p, "is_penalty_shooutout"), "time_sum_of_previous_phases", before,
                "name_of_next_phase", next == null ? null : str(next, "name"),
                "next_phase_is_extra_time_or_shootout",
                next != null && (flag(next, "is_extra_time") || flag(next, "is_penalty_shooutout")));
    }

    JsonObject event(JsonObject e, JsonObject game) {
        JsonObject m = s.mode(game);
        long team = num(e, "team", 0);
        return obj("id", num(e, "id", 0), "event_type", num(e, "event_type", 7), "game_state", num(e, "game_state", 1),
                "time", num(e, "time", 0), "text", str(e, "text", ""),
                "picture", isNull(e, "picture") ? null : url(str(e, "picture")),
                "team", team == 0 ? null : team(team),
                "game_phase", m == null || isNull(e, "game_phase") ? null
                        : phase(m, Store.find(m.getAsJsonArray("phases"), num(e, "game_phase", 0))));
    }

    JsonObject comment(JsonObject c, long gameId) {
        JsonElement at = c.get("created_at");
        String when = at != null && at.isJsonObject()
                ? new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(s.date(at)) : str(c, "created_at", "");
        return obj("text", str(c, "text", ""), "user", user(str(c, "user")), "game_id", gameId, "created_at", when);
    }

    JsonObject game(JsonObject g) {
        long id = num(g, "id", 0);
        JsonObject m = s.mode(g);
        String tickerer = str(g, "tickerer");
        JsonObject group = s.byId("groups", num(g, "group", 0));
        JsonObject sport = s.byId("sport_types", num(g, "sport_type", 1));
        List<JsonObject> es = Store.list(g.getAsJsonArray("events"));
        es.sort((a, b) -> Long.compare(num(b, "id", 0), num(a, "id", 0)));
        List<JsonObject> cs = Store.list(g.getAsJsonArray("comments"));
        Collections.reverse(cs);
        JsonObject o = obj("id", id, "number", num(g, "number", id), "host", team(num(g, "host", 0)),
                "guest", team(num(g, "guest", 0)), "tickerer", tickerer == null ? null : user(tickerer),
                "group", group == null ? null : group(group), "game_mode", mode(m), "game_phase", phase(m, s.phase(g)),
                "sport_type", sport == null ? null : idName(sport),
                "events", Store.each(es, e -> true, e -> event(e, g)),
                "comments", Store.each(cs, c -> true, c -> comment(c, id)));
        for (String k : new String[]{"date", "start_date", "break_date", "phase_start_date", "previous_phase_start_date",
                "created_at", "updated_at"}) {
            o.add(k, date(g, k));
        }
        for (String k : new String[]{"started", "in_break", "in_second_half", "ended", "test"}) o.addProperty(k, flag(g, k));
        o.addProperty("paused", Store.paused(g));
        for (String k : new String[]{"goals_host", "goals_guest", "goals_host_break", "goals_guest_break"}) {
            o.addProperty(k, num(g, k, 0));
        }
        o.addProperty("user_is_tickerer", tickerer != null && tickerer.equalsIgnoreCase(me));
        o.addProperty("is_user_favorite", s.isFav("favorite_games", me, id));
        o.addProperty("status_code", s.status(g));
        o.addProperty("host_id", num(g, "host", 0));
        o.addProperty("guest_id", num(g, "guest", 0));
        o.addProperty("group_id", num(g, "group", 0));
        o.addProperty("sport_type_id", num(g, "sport_type", 1));
        return o;
    }

    /** The games by date, then id. */
    JsonArray games(List<JsonObject> games) {
        List<JsonObject> sorted = new ArrayList<>(games);
        sorted.sort((a, b) -> {
            int c = s.date(a.get("date")).compareTo(s.date(b.get("date")));
            return c != 0 ? c : Long.compare(num(a, "id", 0), num(b, "id", 0));
        });
        return Store.each(sorted, g -> true, this::game);
    }

    /** [{games, date}] for every day of these games, date-ascending; date is the day's midnight. */
    JsonArray gamesByDate(List<JsonObject> games) {
        Map<LocalDate, List<JsonObject>> days = new TreeMap<>();
        for (JsonObject g : games) days.computeIfAbsent(s.gameDay(g), k -> new ArrayList<>()).add(g);
        JsonArray a = new JsonArray();
        for (Map.Entry<LocalDate, List<JsonObject>> e : days.entrySet()) {
            Date midnight = Date.from(e.getKey().atStartOfDay(ZoneId.systemDefault()).toInstant());
            a.add(obj("games", games(e.getValue()), "date", date(midnight)));
        }
        return a;
    }

    /** [{games, group}] by group id. */
    JsonArray gamesByGroup(List<JsonObject> games) {
        Map<Long, List<JsonObject>> groups = new TreeMap<>();
        for (JsonObject g : games) groups.computeIfAbsent(num(g, "group", 0), k -> new ArrayList<>()).add(g);
        JsonArray a = new JsonArray();
        for (Map.Entry<Long, List<JsonObject>> e : groups.entrySet()) {
            JsonObject group = s.byId("groups", e.getKey());
            a.add(obj("games", games(e.getValue()), "group", group == null ? null : group(group)));
        }
        return a;
    }

    JsonObject club(JsonObject c) {
        return obj("id", num(c, "id", 0), "number", num(c, "number", 0), "name", str(c, "name", ""),
                "logo_url", url(str(c, "logo")), "street", str(c, "street", ""), "postal_code", str(c, "postal_code", ""),
                "city", str(c, "city", ""),
                "teams", Store.each(Store.list(c.getAsJsonArray("teams")), t -> true, t -> team(num(t, "id", 0))));
    }

    JsonObject news(JsonObject n) {
        return obj("title", str(n, "title", ""), "image", url(str(n, "image")), "author", str(n, "author", ""),
                "date", date(n, "date"), "text", str(n, "text", ""));
    }

    JsonObject standardText(JsonObject t) {
        return obj("id", num(t, "id", 0), "event_type", num(t, "event_type", 7), "game_state", num(t, "game_state", 6),
                "text", str(t, "text", ""), "game_is_paused", flag(t, "game_is_paused"),
                "game_phase", isNull(t, "game_phase") ? null : num(t, "game_phase", 0),
                "game_mode", isNull(t, "game_mode") ? null : num(t, "game_mode", 0));
    }
}
