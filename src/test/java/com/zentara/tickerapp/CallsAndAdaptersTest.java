/*
 * Exercises backend calls and two list adapters directly, outside any screen. The answer helper
 * turns a Retrofit callback call into a plain return value: it collects the success result in a
 * list and polls until that list is filled. The first test chains several such calls against the
 * test backend and then reads the backend's stored state. The other two tests build an adapter on
 * a bare Robolectric activity and render single rows with getView.
 */
package com.zentara.tickerapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentara.tickerapp.adapter.ClubTeamsArrayAdapter;
import com.zentara.tickerapp.adapter.LiveGamesArrayAdapter;
import com.zentara.tickerapp.models.Device;
import com.zentara.tickerapp.models.GamesByDate;
import com.zentara.tickerapp.models.GamesToday;
import com.zentara.tickerapp.models.Team;
import com.zentara.tickerapp.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calls and adapters no screen uses yet. */
public class CallsAndAdaptersTest extends AppTest {

    /** Runs a call and gives its answer. */
    private static <T> T answer(java.util.function.Consumer<Callback<T>> call) {
        // A list holds the result because the anonymous callback can only capture effectively
        // final locals, and its emptiness is the completion signal polled below.
        List<T> result = new ArrayList<>();
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.add(t);
            }

            @Override
            public void failure(RetrofitError error) {
                // Rethrowing makes a failed call raise an exception instead of leaving no answer.
                throw error;
            }
        });
        // Polls until success has stored a value. Only the first stored answer is returned, so a
        // second success call would go unnoticed.
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void unusedCallsAnswerFromTheBackend() {
        // The seeded day reads back as no finished game, game 1 among the live games and game 2
        // among the games starting soon.
        GamesToday today = answer(cb -> GamesToday.gamesTodayService().games(cb));
        assertEquals(0, today.getFinishedGames().size());
        assertEquals(1, today.getLiveGames().get(0).getGames().get(0).getId());
        assertEquals(2, today.getSoonGames().get(0).getGames().get(0).getId());

        // gamesByDateService takes a user, built here from TOM's seeded credentials.
        User tom = new User(TOM, "geheim1", "Tom", "Tester", TOM, null);
        List<GamesByDate> groupGames = answer(cb -> GamesByDate.gamesByDateService(tom).groupGames(1, cb));
        assertEquals(4, groupGames.size());
        assertEquals(4, groupGames.get(0).getGames().get(0).getId());
        List<GamesByDate> teamGames = answer(cb -> GamesByDate.gamesByDateService(tom).teamGames(3, cb));
        assertEquals(2, teamGames.size());

        // The type witness fixes T as String for the device post. The next line reads the stored
        // registration id back from the backend state.
        assertNotNull(CallsAndAdaptersTest.<String>answer(cb -> Device.deviceService(tom).post(new Device("device-1"), cb)));
        assertEquals("device-1", state().getAsJsonArray("devices").get(0).getAsJsonObject().get("registration_id").getAsString());
    }

    @Test
    public void liveGamesAdapterRendersHeadlinesAndGames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seven parallel lists with one entry per row. Index 0 has only the headline entry in the
        // last list, and rows 1 to 3 are games. Row 1 is flagged in both boolean lists and has
        // 90', row 2 has neither flag, and row 3 carries its date as 2015-03-08 18:45 instead of
        // the dotted form.
        LiveGamesArrayAdapter adapter = new LiveGamesArrayAdapter(activity,
                new ArrayList<>(Arrays.asList("", "FC Adler - SV Biber", "SV Biber II - FC Adler II", "FC Adler - SV Biber")),
                new ArrayList<>(Arrays.asList("", "07.03.2015 15:30", "07.03.2015 18:45", "2015-03-08 18:45")),
                new ArrayList<>(Arrays.asList("", "2:1", "0:0", "0:0")),
                new ArrayList<>(Arrays.asList(false, true, false, false)),
                new ArrayList<>(Arrays.asList(false, true, false, false)),
                new ArrayList<>(Arrays.asList("", "90'", "", "")),
                new ArrayList<>(Arrays.asList("Kreisliga - Nord", "", "", "")));
        FrameLayout parent = new FrameLayout(activity);
        // The headline entry of position 0 appears in the headline text view.
        assertEquals("Kreisliga - Nord", text(adapter.getView(0, null, parent), R.id.gamesHeadlineText));
        View ended = adapter.getView(1, null, parent);
        assertEquals("2:1", text(ended, R.id.liveGamesRowResultText));
        // Row 1, flagged in both boolean lists, draws its minutes text in black.
        assertEquals(Color.BLACK, ((TextView) ended.findViewById(R.id.liveGamesRowMinutesPlayedText)).getCurrentTextColor());
        // A game with neither flag shows its kick-off time, the 18:45 after the space in
        // 07.03.2015 18:45, in the result field instead of its 0:0 score.
        assertEquals("18:45", text(adapter.getView(2, null, parent), R.id.liveGamesRowResultText));
        // a date in another form still gives the row, without a kick-off time
        assertEquals("", text(adapter.getView(3, null, parent), R.id.liveGamesRowResultText));
    }

    @Test
    public void clubTeamsAdapterRendersFavouritesAndAsksLoggedInUsers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Team 1 is built with the third argument true and team 2 with false. The adapter gets the
        // activity twice and the preferences named UserConfigs.
        ArrayList<Team> teams = new ArrayList<>(Arrays.asList(new Team(1, "FC Adler", true, null, null, ""),
                new Team(2, "FC Adler II", false, null, null, "")));
        ClubTeamsArrayAdapter adapter = new ClubTeamsArrayAdapter(activity, activity, teams,
                activity.getSharedPreferences("UserConfigs", Context.MODE_PRIVATE));
        FrameLayout parent = new FrameLayout(activity);
        View favourite = adapter.getView(0, null, parent);
        assertEquals("FC Adler", text(favourite, R.id.teamNameLabelInClubsList));
        ImageView star = (ImageView) favourite.findViewById(R.id.teamFavoriteImageView);
        // Team 1's true flag selects the active star drawable.
        assertEquals(R.drawable.favorite_icon_active, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Before any login, tapping the star only shows the toast asking the user to log in.
        star.performClick();
        assertEquals("Du musst eingeloggt sein um Teams als Favoriten hinzufügen zu können", ShadowToast.getTextOfLatestToast());
        // After logging in, the star of the second team opens a dialog instead.
        loginTom();
        adapter.getView(1, null, parent).findViewById(R.id.teamFavoriteImageView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
