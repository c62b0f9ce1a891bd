/*
 * Checks the game model's rules without any screen: the minute and status texts derived from
 * start, break and phase dates, the event types offered in each state, how four models' date
 * deserializers read three formats, the Basic auth header built from a user or the backend
 * account, and a callback that stops reporting once canceled. Two helpers build games in memory
 * relative to the current time. A setup step therefore keeps each test clear of a minute boundary,
 * and a rule moves the default time zone away from UTC for every test.
 */
package com.zentara.tickerapp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.zentara.tickerapp.models.BaseModel;
import com.zentara.tickerapp.models.Event.EventType;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.GameMode;
import com.zentara.tickerapp.models.GamePhase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import retrofit.RequestInterceptor;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules that need no screen: a game's state texts, dates, auth, callbacks. */
public class ModelRulesTest {

    /**
     * Kept long, so minutesAgo * MINUTE is computed in long arithmetic.
     */
    private static final long MINUTE = 60000L;

    /** The rules count crossed minute boundaries; one crossed during a test would shift them. */
    @Before
    public void awayFromAMinuteBoundary() throws InterruptedException {
        long intoMinute = System.currentTimeMillis() % MINUTE;
        if (intoMinute > MINUTE - 5000) {
            // Sleeps to 100 ms past the next boundary; e.g. 57000 ms into the minute gives 60000 -
            // 57000 + 100 = 3100 ms, leaving almost a full minute for the test.
            Thread.sleep(MINUTE - intoMinute + 100);
        }
    }

    /**
     * Sets the default zone to Europe/Berlin for each test and restores it afterwards, so a date
     * formatted in UTC differs from the same date formatted locally.
     */
    @Rule
    public final OutsideUtc outsideUtc = new OutsideUtc();

    /** A game without game mode in the given state, its relevant phase begun minutesAgo. */
    private static Game game(boolean started, boolean inBreak, boolean inSecondHalf, boolean ended, int minutesAgo) {
        Game game = new Game();
        // Every date the helper sets shares this instant, so the tests' minute counts are measured
        // from it.
        Date begin = new Date(System.currentTimeMillis() - minutesAgo * MINUTE);
        game.setDate(begin);
        game.setStartDate(started ? begin : null);
        // The break date is set only in the second half, where played time counts from it; e.g. a
        // second half begun 10 minutes ago reads as 45 + 10 = 55 minutes played.
        game.setBreakDate(inSecondHalf ? begin : null);
        game.setStarted(started);
        game.setInBreak(inBreak);
        game.setInSecondHalf(inSecondHalf);
        game.setEnded(ended);
        // Paused before kick-off, in the break before the second half, and after the end; a
        // running half is the only unpaused state.
        game.setPaused(!started || (inBreak && !inSecondHalf) || ended);
        game.setEvents(new ArrayList<>());
        return game;
    }

    /** A game in phase 2 of 3 (45 + 45 + penalties), 10 minutes into the phase unless paused. */
    private static Game phaseGame(boolean paused, int goalsHost, int goalsGuest) {
        Game game = game(true, false, false, false, 10);
        // The phase clock starts with the game, so the phase is 10 minutes old and, added to phase
        // 1's 45 minutes, reads as 55.
        game.setPhaseStartDate(game.getStartDate());
        // Overrides the flag from game(), which left this started first-half game unpaused.
        game.setPaused(paused);
        game.setGameMode(new GameMode(1, 90, "Pokal", 3, true, false, 2));
        game.setGamePhase(new GamePhase("Elfmeterschießen", true, "2. Halbzeit", false, 45, 2, true, 45, 2, false));
        game.setGoalsHost(goalsHost);
        game.setGoalsGuest(goalsGuest);
        return game;
    }

    @Test
    public void minuteTextsFollowTheGameState() throws Exception {
        // A game that has not started has an empty minute text.
        assertEquals("", game(false, false, false, false, 0).currentMinuteString());
        assertEquals("10 Minuten gespielt", game(true, false, false, false, 10).currentMinuteString());
        assertEquals("Pause", game(true, true, false, false, 50).currentMinuteString());
        assertEquals("55 Minuten gespielt", game(true, true, true, false, 10).currentMinuteString());
        assertEquals("Beendet", game(true, true, true, true, 100).currentMinuteString());
        // The phase game's minute comes from the phase start date, 45 + 10 = 55; paused, it reads
        // Pause instead.
        assertEquals("55 Minuten gespielt", phaseGame(false, 0, 0).currentMinuteString());
        assertEquals("Pause", phaseGame(true, 0, 0).currentMinuteString());

        // Short texts cap at the end of the half: 50 minutes into the first half shows 45+', and
        // 45 + 50 = 95 in the second half shows 90+'.
        assertEquals("45+'", game(true, false, false, false, 50).currentMinuteStringShort());
        assertEquals("45'", game(true, true, false, false, 50).currentMinuteStringShort());
        assertEquals("65'", game(true, true, true, false, 20).currentMinuteStringShort());
        assertEquals("90+'", game(true, true, true, false, 50).currentMinuteStringShort());
        assertEquals("55'", phaseGame(false, 0, 0).currentMinuteStringShort());
        // A paused phase game shows its phase end as 90'+, with the plus after the apostrophe,
        // unlike the half-based 90+'.
        assertEquals("90'+", phaseGame(true, 0, 0).currentMinuteStringShort());
        Game overPhaseEnd = phaseGame(false, 0, 0);
        // A phase start 50 minutes back gives 45 + 50 = 95, past the phase end at 90, so both the
        // short text and the minutes played stop at 90.
        overPhaseEnd.setPhaseStartDate(new Date(System.currentTimeMillis() - 50 * MINUTE));
        assertEquals("90'+", overPhaseEnd.currentMinuteStringShort());
        assertEquals("90", overPhaseEnd.getMinutesPlayedString());

        // currentMinute is one past the minutes played: 10 minutes into the second half gives 45 +
        // 10 + 1 = 56, and the phase game gives the same.
        assertEquals(56, game(true, true, true, false, 10).currentMinute());
        assertEquals(56, phaseGame(false, 0, 0).currentMinute());
        // A started game shows its score as host:guest instead of a time.
        assertEquals("2:1", phaseGame(false, 2, 1).resultOrTimeString());
    }

    @Test
    public void statusButtonFollowsTheGameState() {
        // The button names the next step: Start before kick-off and in the break, Pause in the
        // first half, Ende in the second half.
        assertEquals("Start", game(false, false, false, false, 0).getStatusButtonTitleText());
        assertEquals("Pause", game(true, false, false, false, 10).getStatusButtonTitleText());
        assertEquals("Start", game(true, true, false, false, 50).getStatusButtonTitleText());
        assertEquals("Ende", game(true, true, true, false, 10).getStatusButtonTitleText());
        // phase 2 is the last fixed one and only goes on when drawn
        assertEquals("Pause", phaseGame(false, 1, 1).getStatusButtonTitleText());
        assertEquals("Ende", phaseGame(false, 2, 1).getStatusButtonTitleText());
        // Paused at a draw after the last fixed phase, the next step is the penalty phase.
        assertEquals("Penalties", phaseGame(true, 1, 1).getStatusButtonTitleText());
    }

    @Test
    public void availableEventTypesFollowTheGameState() {
        // Before kick-off only these three types, in this order, are offered; a running half
        // offers 13.
        assertEquals(Arrays.asList(EventType.STARTSTOP, EventType.COMMENT, EventType.LINEUP),
                game(false, false, false, false, 0).getAvailableEventTypes());
        assertEquals(13, game(true, false, false, false, 10).getAvailableEventTypes().size());
        // A break or a paused phase leaves only start/stop and comment, and an ended game allows
        // comments alone.
        assertEquals(Arrays.asList(EventType.STARTSTOP, EventType.COMMENT), game(true, true, false, false, 50).getAvailableEventTypes());
        assertEquals(13, game(true, true, true, false, 10).getAvailableEventTypes().size());
        assertEquals(Arrays.asList(EventType.COMMENT), game(true, true, true, true, 100).getAvailableEventTypes());
        assertEquals(Arrays.asList(EventType.STARTSTOP, EventType.COMMENT), phaseGame(true, 0, 0).getAvailableEventTypes());
        assertEquals("yellowred", EventType.getName(EventType.YELLOWRED.getValue()));
    }

    @Test
    public void gameFamilyDatesParseInTheirFormatOrder() throws Exception {
        SimpleDateFormat local = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        SimpleDateFormat utc = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (String model : new String[]{"Game", "GamesToday", "PaginatedGames", "Team"}) {
            // Each of the four models has its own nested DateDeserializer, loaded by name; the
            // declared constructor is made accessible so that a non-public one can still be
            // called.
            Constructor<?> constructor = Class.forName("com.zentara.tickerapp.models." + model + "$DateDeserializer").getDeclaredConstructor();
            constructor.setAccessible(true);
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, (JsonDeserializer<?>) constructor.newInstance()).create();
            assertEquals(model, "07.03.2015 18:30:00", local.format(gson.fromJson("\"07.03.2015 18:30:00\"", Date.class)));
            // A date without a time parses as local midnight.
            assertEquals(model, "07.03.2015 00:00:00", local.format(gson.fromJson("\"07.03.2015\"", Date.class)));
            // A trailing Z is read as UTC: 18:30Z is 19:30 in Berlin in March, so only the UTC
            // formatter gives back 18:30.
            assertEquals(model, "07.03.2015 18:30:00", utc.format(gson.fromJson("\"2015-03-07T18:30:00Z\"", Date.class)));
            try {
                gson.fromJson("\"gestern\"", Date.class);
                fail(model);
            } catch (JsonParseException expected) {
                // An unreadable value fails with a JsonParseException whose message names the full
                // date-time format.
                assertTrue(expected.getMessage().contains("dd.MM.yyyy HH:mm:ss"));
            }
        }
        // The shared Gson mapping reads the same ISO form.
        assertEquals("07.03.2015 18:30:00", utc.format(BaseModel.standardMapping().fromJson("\"2015-03-07T18:30:00Z\"", Date.class)));
    }

    /** The headers an interceptor adds. */
    private static Map<String, String> headers(RequestInterceptor interceptor) {
        // Collects headers by name; a header added twice keeps its last value.
        Map<String, String> headers = new HashMap<>();
        interceptor.intercept(new RequestInterceptor.RequestFacade() {
            public void addHeader(String name, String value) { headers.put(name, value); }
            public void addPathParam(String name, String value) { }
            public void addEncodedPathParam(String name, String value) { }
            public void addQueryParam(String name, String value) { }
            public void addEncodedQueryParam(String name, String value) { }
        });
        return headers;
    }

    @Test
    public void authHeaderUsesTheUserOrElseTheBackendAccount() {
        Map<String, String> headers = headers(BaseModel.getBasicAuthInterceptor("a", "b"));
        // Explicit credentials give a Basic header together with a JSON Accept header.
        assertEquals("Basic YTpi", headers.get("Authorization"));
        assertEquals("application/json", headers.get("Accept"));
        // Without credentials the backend account's header is used, and a null user or a null
        // password falls back to that same header.
        String backend = headers(BaseModel.getBasicAuthInterceptor()).get("Authorization");
        assertEquals("Basic YmFja2VuZF9hZG1pbjpZT1VSX0JBQ0tFTkRfUEFTU1dPUkQ=", backend);
        assertEquals(backend, headers(BaseModel.getBasicAuthInterceptor((com.zentara.tickerapp.models.User) null)).get("Authorization"));
        assertEquals(backend, headers(BaseModel.getBasicAuthInterceptor("a", null)).get("Authorization"));
    }

    @Test
    public void canceledCallbackReportsNothing() {
        StringBuilder calls = new StringBuilder();
        CancelableCallback<String> callback = new CancelableCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                calls.append("success ");
            }

            @Override
            public void onFailure(RetrofitError error) {
                calls.append("failure ");
            }
        };
        // Before cancel, both calls reach the overrides, with a null response and a null error
        // included.
        callback.success("a", null);
        callback.failure(null);
        // After cancel(true) neither success nor failure reaches the overrides, so only the first
        // two calls are recorded.
        callback.cancel(true);
        callback.success("b", null);
        callback.failure(null);
        assertEquals("success failure ", calls.toString());
    }
}
