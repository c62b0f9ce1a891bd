/*
 * Checks the game page, GameActivity: its header, its sections, the favourite star, posting
 * comments, signing up and off as a game's reporter, and deleting an event. Tests open a game by
 * id and reach its sections through section and its options through optionsMenu. Results are
 * checked on screen and in the backend state. Two tests reset the backend to an edited seed while
 * the page is open, to see how the page handles a reload and a refused request.
 */
package com.zentara.tickerapp;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentara.tickerapp.activities.game.AdminActivity;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.activities.game.PictureFullscreenActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game page, favourite, comments, reporter sign-up, deleting an event. */
public class GamePageTest extends AppTest {

    @Test
    public void showsHeaderTabsAndEventPicture() {
        GameActivity activity = openGame(1);

        assertEquals("Nord", activity.getTitle());
        assertEquals("FC Adler", text(activity, R.id.hostTeamTextView));
        assertEquals("SV Biber", text(activity, R.id.guestTeamTextView));
        assertEquals("1:0", text(activity, R.id.resultTextView));
        assertEquals("(0:0)", text(activity, R.id.intermediateResultTextView));
        // The date line is checked only by pattern: two-digit day and month, a four-digit year, a
        // bar, then hour:minute.
        assertTrue(text(activity, R.id.dateTextView).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\| \\d\\d:\\d\\d"));
        assertTrue(text(activity, R.id.timePlayedTextView).endsWith("Minuten gespielt"));
        assertEquals("Reporter: Ria Reporter", text(activity, R.id.reporterTextView));

        // Section 1 lists game 1's two events, with the goal first.
        ListView history = (ListView) section(activity, 1).findViewById(android.R.id.list);
        assertEquals(2, history.getCount());
        View goalRow = history.getAdapter().getView(0, null, history);
        assertEquals("Tor für FC Adler!", text(goalRow, R.id.eventTextTextView));
        assertEquals("20'", text(goalRow, R.id.eventMinutesTextView));
        assertEquals("FC Adler", text(goalRow, R.id.eventTeamTextView));
        // Section 2 holds one entry, and section 3 holds the comments, read after the comments
        // button is tapped.
        assertEquals(1, ((ListView) section(activity, 2).findViewById(android.R.id.list)).getCount());
        activity.findViewById(R.id.commentsButton).performClick();
        ListView comments = (ListView) section(activity, 3).findViewById(android.R.id.list);
        assertEquals("Starkes Spiel!", text(comments.getAdapter().getView(0, null, comments), R.id.commentTextTextView));

        // The event picture opens PictureFullscreenActivity with the image url. That screen is
        // then started with the same intent.
        goalRow.findViewById(R.id.eventImageView).performClick();
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureFullscreenActivity.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getStringExtra("pictureUrl").endsWith("/images/news_1.png"));
        start(PictureFullscreenActivity.class, picture);
    }

    @Test
    public void resumedPageShowsTheGameAsReloaded() {
        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<GameActivity> screen = openGameScreen(1);
        JsonObject seed = seed();
        // Removing the first seeded event leaves one. After pause and resume, the history must
        // show that count.
        seed.getAsJsonArray("games").get(0).getAsJsonObject().getAsJsonArray("events").remove(0);
        BACKEND.reset(seed);
        screen.pause().resume();
        waitFor(() -> ((ListView) section(screen.get(), 1).findViewById(android.R.id.list)).getCount() == 1);
    }

    @Test
    public void favouriteStarTogglesOnTheBackend() {
        loginTom();
        GameActivity activity = openGame(1);
        MenuItem star = optionsMenu(activity).findItem(R.id.action_favorite);

        // The star is selected through onOptionsItemSelected directly, once to add and once to
        // remove. Each step is confirmed by a toast and by game 1's entry under TOM in
        // favorite_games.
        activity.onOptionsItemSelected(star);
        waitForToast("Spiel zu Favoriten hinzugefügt");
        assertTrue(contains(state().getAsJsonObject("favorite_games").getAsJsonArray(TOM), 1));
        // After the star is added, its icon is the filled white star.
        assertEquals(R.drawable.ic_star_white_36dp, shadowOf(star.getIcon()).getCreatedFromResId());

        activity.onOptionsItemSelected(star);
        waitForToast("Spiel aus Favoriten entfernt");
        assertFalse(contains(state().getAsJsonObject("favorite_games").getAsJsonArray(TOM), 1));
    }

    @Test
    public void commentIsPostedAndShownFirst() {
        loginTom();
        GameActivity activity = openGame(1);
        activity.findViewById(R.id.commentsButton).performClick();
        View page = section(activity, 3);
        EditText input = (EditText) page.findViewById(R.id.gameCommentEditText);
        ListView list = (ListView) page.findViewById(android.R.id.list);

        // Text of only spaces counts as empty and is refused.
        input.setText("  ");
        page.findViewById(R.id.gameCommentSendButton).performClick();
        waitForToast("Bitte Kommentarfeld ausfüllen");

        input.setText("Weiter so!");
        page.findViewById(R.id.gameCommentSendButton).performClick();
        // The new comment appears at position 0, ahead of the seeded one, the input is cleared,
        // and the stored comment names TOM as its user.
        waitFor(() -> list.getCount() == 2);
        assertEquals("Weiter so!", text(list.getAdapter().getView(0, null, list), R.id.commentTextTextView));
        assertEquals("", input.getText().toString());
        JsonArray stored = find("games", 1).getAsJsonArray("comments");
        JsonObject newest = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("Weiter so!", newest.get("text").getAsString());
        assertEquals(TOM, newest.get("user").getAsString());
    }

    @Test
    public void commentRefusedAfterLeavingThePageIsDropped() {
        loginTom();
        ActivityController<GameActivity> screen = openGameScreen(1);
        screen.get().findViewById(R.id.commentsButton).performClick();
        View page = section(screen.get(), 3);
        ((EditText) page.findViewById(R.id.gameCommentEditText)).setText("Weiter so!");
        JsonObject seed = seed();
        // The seeded user at index 1 gets a new password before the comment is sent.
        seed.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("password", "neu");
        BACKEND.reset(seed);
        synchronized (BACKEND) { // the backend answers once the page is gone
            page.findViewById(R.id.gameCommentSendButton).performClick();
            // The backend lock is held while clicking and destroying, so, as the comment above
            // says, the request is answered only after the page is gone.
            screen.pause().stop().destroy();
        }
        // Waits until one answer to /comments has gone out, so the late answer reaches a destroyed
        // page without failing the test.
        waitForAnswers(1, "/comments");
    }

    @Test
    public void reporterSignsUpOpensConsoleAndSignsOff() {
        loginTom();
        GameActivity activity = openGame(2);
        View adminButton = activity.findViewById(R.id.adminButton);
        // Game 2 shows the reporter button to the logged-in TOM.
        assertEquals(View.VISIBLE, adminButton.getVisibility());

        adminButton.performClick();
        // Confirming the sign-up makes the backend record TOM as tickerer of game 2.
        clickDialogButton(YES);
        waitForToast("Erfolgreich als Tickerer für dieses Spiel registriert");
        assertEquals(TOM, find("games", 2).get("tickerer").getAsString());

        // Once TOM is signed up, the same button opens the console instead.
        adminButton.performClick();
        AdminActivity admin = next(activity, AdminActivity.class);
        admin.onOptionsItemSelected(optionsMenu(admin).findItem(R.id.cancel_tickerer));
        // Confirming the sign-off sets tickerer to null and finishes the console.
        clickDialogButton(YES);
        waitForToast("Erfolgreich abgemeldet");
        assertTrue(find("games", 2).get("tickerer").isJsonNull());
        assertTrue(admin.isFinishing());
    }

    @Test
    public void reporterDeletesAnEventByLongPress() {
        loginRia();
        GameActivity activity = openGame(1);
        ListView history = (ListView) section(activity, 1).findViewById(android.R.id.list);
        // The long-click listener is called directly with position 0, the goal event.
        history.getOnItemLongClickListener().onItemLongClick(history, history.getAdapter().getView(0, null, history), 0, 0);
        clickDialogButton(YES);
        waitForToast("Event gelöscht");

        // Deleting the goal leaves one event and takes goals_host from 1 back to 0. The page then
        // finishes and starts a new GameActivity.
        assertEquals(1, find("games", 1).getAsJsonArray("events").size());
        assertEquals(0, find("games", 1).get("goals_host").getAsInt());
        assertTrue(activity.isFinishing());
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
