/*
 * Drives screens and adapters on top of the app test harness against a seeded backend. It covers
 * the minute labels an event list shows, the standard texts the admin console fills in, how four
 * name adapters filter, and how the group and favourite game lists page in day windows. Several
 * tests reseed the backend with JSON built here before opening a screen. Asynchronous work such as
 * filtering and list loading is awaited with waitFor, never assumed finished.
 */
package com.zentara.tickerapp;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentara.tickerapp.activities.favorite_games.MyGamesActivity;
import com.zentara.tickerapp.activities.game.AdminActivity;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.activities.league.GroupGamesActivity;
import com.zentara.tickerapp.adapter.ClubListAdapter;
import com.zentara.tickerapp.adapter.EventListAdapter;
import com.zentara.tickerapp.adapter.GroupNameListAdapter;
import com.zentara.tickerapp.adapter.LeagueNameListAdapter;
import com.zentara.tickerapp.adapter.TeamNameListAdapter;
import com.zentara.tickerapp.models.Club;
import com.zentara.tickerapp.models.Event;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.GameMode;
import com.zentara.tickerapp.models.GamePhase;
import com.zentara.tickerapp.models.GamesByDate;
import com.zentara.tickerapp.models.GroupName;
import com.zentara.tickerapp.models.LeagueName;
import com.zentara.tickerapp.models.TeamName;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules inside screens and adapters. */
public class ScreenRulesTest extends AppTest {

    /**
     * Builds a bare event; a null phase leaves it outside any game phase.
     */
    private static Event event(int type, int state, int time, GamePhase phase) {
        Event event = new Event();
        event.setEventType(type);
        event.setGameState(state);
        event.setTime(time);
        event.setGamePhase(phase);
        return event;
    }

    private static List<String> minuteLabels(GameActivity activity, Game game, Event... events) {
        // The adapter is given the game, so a label can depend on the game's mode.
        EventListAdapter adapter = new EventListAdapter(game, activity, Arrays.asList(events));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < events.length; i++) {
            // Each row is inflated fresh, with no view to reuse, into a throwaway parent, and only
            // its minute text is read, in the order of the events.
            labels.add(text(adapter.getView(i, null, new FrameLayout(activity)), R.id.eventMinutesTextView));
        }
        return labels;
    }

    @Test
    public void eventMinuteLabelsAreCappedPerHalfOrPhase() {
        GameActivity activity = openGame(1);
        Game classic = loadGame(1);
        // Without a game mode the label follows type and state: type 7, and type 2 in state 5, get
        // none; type 1 in state 5 at 93 shows 90+'; state 2 caps 47 at 45+'; state 3 shows 46 as
        // 45+'; state 4 caps 93 at 90+' but shows 60 as 60'.
        assertEquals(Arrays.asList("", "", "90+'", "20'", "45+'", "45+'", "90+'", "", "60'"), minuteLabels(activity, classic,
                event(7, 1, 0, null), event(2, 5, 93, null), event(1, 5, 93, null), event(2, 2, 20, null),
                event(2, 2, 47, null), event(1, 3, 46, null), event(2, 4, 93, null), event(7, 2, 0, null), event(2, 4, 60, null)));

        Game withMode = loadGame(1);
        // With a game mode the label comes from the event's own phase: 0 shows 0', 60 shows 60',
        // 93 is capped at 90+', and an event with no phase shows nothing.
        withMode.setGameMode(new GameMode());
        GamePhase second = new GamePhase(null, false, "2. Halbzeit", false, 45, 2, false, 45, 2, false);
        assertEquals(Arrays.asList("0'", "60'", "90+'", ""), minuteLabels(activity, withMode,
                event(7, 2, 0, second), event(2, 2, 60, second), event(2, 2, 93, second), event(2, 2, 60, null)));
    }

    @Test
    public void standardTextMatchesTypeStateTeamAndPause() throws Exception {
        JsonObject seed = seed();
        JsonParser parser = new JsonParser();
        seed.add("game_modes", parser.parse("[{'pk': 1, 'name': 'Pokal', 'penalty_shootout': false, 'extra_time': false, 'number_of_fixed_phases': 2,"
                + "'phases': [{'pk': 1, 'name': '1. Halbzeit', 'duration': 45, 'order': 1, 'continue_only_if_drawn': false, 'is_extra_time': false, 'is_penalty_shooutout': false},"
                + "{'pk': 2, 'name': '2. Halbzeit', 'duration': 45, 'order': 2, 'continue_only_if_drawn': false, 'is_extra_time': false, 'is_penalty_shooutout': false}]}]"));
        // Game 6 uses mode 1, with two 45-minute phases, and is seeded started and paused in phase
        // 1, its dates 60 minutes back.
        seed.getAsJsonArray("games").add(parser.parse("{'id': 6, 'number': 6, 'group': 1, 'sport_type': 1, 'host': 2, 'guest': 4, 'game_mode': 1, 'game_phase': 1,"
                + "'tickerer': 'ria@example.org', 'date': {'day': 0, 'minutes': -60}, 'start_date': {'day': 0, 'minutes': -60}, 'phase_start_date': {'day': 0, 'minutes': -60},"
                + "'started': true, 'paused': true, 'in_break': false, 'in_second_half': false, 'ended': false, 'goals_host': 0, 'goals_guest': 0,"
                + "'goals_host_break': 0, 'goals_guest_break': 0, 'events': [], 'comments': []}"));
        // Four standard texts: two for type 7 in states 6 and 3, and two for type 1 in state 6,
        // phase 1 and mode 1 that differ only in game_is_paused.
        JsonArray texts = seed.getAsJsonArray("event_standard_texts");
        texts.add(parser.parse("{'id': 3, 'event_type': 7, 'game_state': 6, 'game_is_paused': false, 'game_phase': null, 'game_mode': null, 'text': '{{team}}: {{home}} - {{guest}}'}"));
        texts.add(parser.parse("{'id': 4, 'event_type': 7, 'game_state': 3, 'game_is_paused': false, 'game_phase': null, 'game_mode': null, 'text': 'Pause'}"));
        texts.add(parser.parse("{'id': 5, 'event_type': 1, 'game_state': 6, 'game_is_paused': true, 'game_phase': 1, 'game_mode': 1, 'text': 'Weiter mit {{home}}'}"));
        texts.add(parser.parse("{'id': 6, 'event_type': 1, 'game_state': 6, 'game_is_paused': false, 'game_phase': 1, 'game_mode': 1, 'text': 'Halbzeit'}"));
        // The seed replaces the backend's data before the login, so the console loads these texts.
        BACKEND.reset(seed);
        loginRia();

        AdminActivity admin = openConsole(1);
        EditText eventText = (EditText) admin.findViewById(R.id.eventText);
        // The comment button opens a list dialog. Item 1 is neutral, so {{team}} becomes empty and
        // the text starts with a colon, while item 2 fills in the guest's name.
        button(admin, Event.EventType.COMMENT).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // neutral
        assertEquals(": FC Adler - SV Biber", eventText.getText().toString());
        button(admin, Event.EventType.COMMENT).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // guest
        assertEquals("SV Biber: FC Adler - SV Biber", eventText.getText().toString());

        // Game 6 is paused, so the paused text wins over the unpaused Halbzeit with the same type,
        // state, phase and mode, and {{home}} becomes the host's name.
        AdminActivity cup = openConsole(6);
        button(cup, Event.EventType.STARTSTOP).performClick();
        // Runs the work posted to the main looper, so the time picker exists before it is fetched.
        shadowOf(getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(YES).performClick();
        assertEquals("Weiter mit FC Adler II", ((EditText) cup.findViewById(R.id.eventText)).getText().toString());
    }

    /** Filters like the typed text does and gives the count shown. */
    private static int filter(Filterable adapter, String constraint) {
        // A one-element array lets the lambda set the flag; filtering finishes asynchronously, so
        // the count is read only after its listener has run.
        boolean[] done = new boolean[1];
        adapter.getFilter().filter(constraint, count -> done[0] = true);
        waitFor(() -> done[0]);
        return ((ListAdapter) adapter).getCount();
    }

    @Test
    public void nameFiltersIgnoreCaseAndMatchAsTheyShould() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        TeamNameListAdapter teams = new TeamNameListAdapter(context, R.layout.team_name_list_row_layout, null, "HOST");
        teams.setFullList(new ArrayList<>(Arrays.asList(new TeamName(1, "FC Adler"), new TeamName(2, "SV Biber"), new TeamName(3, "Adlershof"))));
        // Team names match as substrings, ignoring case: ADLER hits FC Adler and Adlershof; an
        // empty text shows all three.
        assertEquals(2, filter(teams, "ADLER"));
        assertEquals(3, filter(teams, ""));

        LeagueNameListAdapter leagues = new LeagueNameListAdapter(context, R.layout.team_name_list_row_layout, null);
        leagues.setFullList(new ArrayList<>(Arrays.asList(new LeagueName(1, "Kreisliga"), new LeagueName(2, "Bezirksliga"), new LeagueName(3, "A.Klasse"))));
        // League names match letters in order without needing them adjacent: krs hits Kreisliga
        // (k, r, s) but not Bezirksliga, where r comes before k; the dot is a plain character and
        // matches only A.Klasse.
        assertEquals(1, filter(leagues, "krs"));
        assertEquals(2, filter(leagues, "LIGA"));
        assertEquals(1, filter(leagues, "."));
        assertEquals(0, filter(leagues, "x"));

        GroupNameListAdapter groups = new GroupNameListAdapter(context, R.layout.team_name_list_row_layout, null);
        groups.setFullList(new ArrayList<>(Arrays.asList(new GroupName(1, "Staffel Nord"), new GroupName(2, "Staffel Süd"))));
        assertEquals(1, filter(groups, "nord"));
        // Group names need adjacent letters: sn finds nothing, although Staffel Nord has an s
        // before an n.
        assertEquals(0, filter(groups, "sn"));

        Club adler = new Club();
        adler.setName("FC Adler");
        Club biber = new Club();
        biber.setName("SV Biber");
        ClubListAdapter clubs = new ClubListAdapter(null, new ArrayList<>(Arrays.asList(adler, biber)));
        // Club names match ignoring case, and a null constraint keeps both clubs.
        assertEquals(1, filter(clubs, "bIb"));
        assertEquals(2, filter(clubs, null));
    }

    /** Twelve games of group 1 on the days -6 to 5, all favourites of Tom. */
    private static void twelveDays() {
        JsonObject seed = seed();
        JsonArray games = new JsonArray();
        JsonArray favourites = new JsonArray();
        for (int day = -6; day <= 5; day++) {
            // Every game is an unstarted 12:00 game between teams 1 and 3; only the id and the day
            // vary.
            JsonObject game = new JsonParser().parse("{'number': 1, 'group': 1, 'sport_type': 1, 'host': 1, 'guest': 3, 'game_mode': null, 'tickerer': null,"
                    + "'date': {'time': '12:00'}, 'started': false, 'in_break': false, 'in_second_half': false, 'ended': false, 'goals_host': 0, 'goals_guest': 0,"
                    + "'goals_host_break': 0, 'goals_guest_break': 0, 'events': [], 'comments': []}").getAsJsonObject();
            // Ids run from 94 for day -6 to 105 for day 5, and each one is also added to the
            // favourites.
            game.addProperty("id", 100 + day);
            game.getAsJsonObject("date").addProperty("day", day);
            games.add(game);
            favourites.add(new com.google.gson.JsonPrimitive(100 + day));
        }
        // Replaces the seeded games, so these twelve are the only ones.
        seed.add("games", games);
        seed.getAsJsonObject("favorite_games").add(TOM, favourites);
        BACKEND.reset(seed);
    }

    private static void pagesWindowByWindow(Activity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        // The first load shows four day groups.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 4);
        activity.findViewById(R.id.list_load_newer_button).performClick();
        // Loading newer adds two days, after which the newer row is hidden as no later day is
        // left.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 6);
        assertEquals(android.view.View.GONE, ((android.view.View) activity.findViewById(R.id.list_load_newer_button).getParent()).getVisibility());
        activity.findViewById(R.id.list_load_older_button).performClick();
        // Loading older adds four days, then two more, after which the older row is hidden too.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
        activity.findViewById(R.id.list_load_older_button).performClick();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 12);
        assertEquals(android.view.View.GONE, ((android.view.View) activity.findViewById(R.id.list_load_older_button).getParent()).getVisibility());

        // Groups run from oldest to newest: group i must fall on day i - 6, compared by day of the
        // year.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -6);
        for (int i = 0; i < 12; i++) {
            Calendar shown = Calendar.getInstance();
            shown.setTime(((GamesByDate) list.getExpandableListAdapter().getGroup(i)).getDate());
            assertEquals(day.get(Calendar.DAY_OF_YEAR), shown.get(Calendar.DAY_OF_YEAR));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Test
    public void groupAndMyGamesPageAdjacentWindows() {
        twelveDays();
        // The group is taken from game 100, the one on today.
        pagesWindowByWindow(start(GroupGamesActivity.class, new Intent().putExtra("group", loadGame(100).getGroup())));
        // My Games needs a logged-in user, the one whose favourites were seeded.
        loginTom();
        pagesWindowByWindow(start(MyGamesActivity.class, new Intent()));
    }
}
