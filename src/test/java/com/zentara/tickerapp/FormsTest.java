/*
 * Covers the three creation forms: a game built from suggestion fields and date and time pickers,
 * a league created under a parent league, and a group created inside a league. The choose helper
 * fills a suggestion field by typing and then tapping the first suggestion. Only a tapped
 * suggestion selects a team, league or group; a typed name alone selects nothing. The chosen
 * league decides whether the group field is visible and which group stays selected. Each test
 * checks its result in the backend state and in the toasts, and the OutsideUtc rule applies to
 * every test of the class.
 */
package com.zentara.tickerapp;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentara.tickerapp.activities.game.GameFormActivity;
import com.zentara.tickerapp.activities.league.GroupsCreationActivity;
import com.zentara.tickerapp.activities.league.LeaguesCreationActivity;
import com.zentara.tickerapp.models.League;
import com.zentara.tickerapp.views.ModelAutoCompleteTextView;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a game, a league and a group. */
public class FormsTest extends AppTest {
    @Rule
    public final OutsideUtc outsideUtc = new OutsideUtc();

    /** Types into a suggestion field and taps the first suggestion. */
    private static void choose(GameFormActivity form, int fieldId, String typed) {
        ModelAutoCompleteTextView field = (ModelAutoCompleteTextView) form.findViewById(fieldId);
        // The field's adapter is set asynchronously, so typing before it exists would filter
        // nothing.
        waitFor(() -> field.getAdapter() != null);
        field.setText(typed);
        // Waits until the typed text narrows the suggestions to one or two entries, so the first
        // row is the intended match and not an unfiltered list.
        waitFor(() -> field.getAdapter().getCount() > 0 && field.getAdapter().getCount() < 3);
        // Clicking the row view is what selects the suggestion. A null parent is enough to build
        // the row.
        field.getAdapter().getView(0, null, (ListView) null).performClick();
    }

    @Test
    public void gameIsCreatedFromSuggestionsAndPickedDate() {
        GameFormActivity form = fromDrawer("Spiel erstellen", GameFormActivity.class);
        // Sending the untouched form is refused with the fill-in-all-fields toast.
        form.findViewById(R.id.sendGameFormButton).performClick();
        waitForToast("Bitte alle Felder ausfüllen");

        Spinner sportTypes = (Spinner) form.findViewById(R.id.gameFormSportTypeSpinner);
        waitFor(() -> sportTypes.getAdapter() != null);
        // Sport type position 1 is stored as sport_type 2, which is checked below.
        sportTypes.setSelection(1);
        // Runs the main looper so that the selection is handled before the team fields are used.
        shadowOf(getMainLooper()).idle();
        choose(form, R.id.gameFormHostTeamEditText, "adler");
        choose(form, R.id.gameFormGuestTeamEditText, "Biber");
        // The group field stays invisible until a league has been chosen.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.gameFormGroupEditText).getVisibility());
        choose(form, R.id.gameFormLeagueEditText, "krs");
        assertEquals(View.VISIBLE, form.findViewById(R.id.gameFormGroupEditText).getVisibility());
        choose(form, R.id.gameFormGroupEditText, "nor");

        pickTomorrowAt(form, 19);
        // The chosen 19:00 shows at the end of the field and is stored as 19:00:00.
        assertTrue(text(form, R.id.gameFormTimeEditText).endsWith(" 19:00"));

        form.findViewById(R.id.sendGameFormButton).performClick();
        waitForToast("Erfolgreich erstellt");
        // A successful send clears the form, starting with the host field.
        assertEquals("", text(form, R.id.gameFormHostTeamEditText));
        JsonArray games = state().getAsJsonArray("games");
        JsonObject created = games.get(games.size() - 1).getAsJsonObject();
        assertEquals(1, created.get("host").getAsInt());
        assertEquals(3, created.get("guest").getAsInt());
        assertEquals(1, created.get("group").getAsInt());
        assertEquals(2, created.get("sport_type").getAsInt());
        assertTrue(created.get("date").getAsString().endsWith(" 19:00:00"));
        // Scans every log line of the run, so no logged text may contain Authorization.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("Authorization"));
        }

        // names typed without picking a suggestion name no team or group
        ((EditText) form.findViewById(R.id.gameFormHostTeamEditText)).setText("FC Adler");
        ((EditText) form.findViewById(R.id.gameFormGuestTeamEditText)).setText("SV Biber");
        ((EditText) form.findViewById(R.id.gameFormLeagueEditText)).setText("Kreisliga");
        ((EditText) form.findViewById(R.id.gameFormGroupEditText)).setText("Nord");
        // A new date is picked so that every field is filled for this second attempt.
        pickTomorrowAt(form, 20);
        form.findViewById(R.id.sendGameFormButton).performClick();
        waitForToast("Das Spiel existiert bereits oder die Daten sind nicht korrekt!");
        // The count of stored games still equals the size read earlier, so nothing new was stored.
        assertEquals(games.size(), state().getAsJsonArray("games").size());
        // League and group are then chosen from the suggestions again.
        choose(form, R.id.gameFormLeagueEditText, "krs");
        choose(form, R.id.gameFormGroupEditText, "nor");

        form.findViewById(R.id.leagueAddButton).performClick();
        // The league add button starts LeaguesCreationActivity.
        assertEquals(LeaguesCreationActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        choose(form, R.id.gameFormLeagueEditText, "pok");
        assertEquals("", text(form, R.id.gameFormGroupEditText)); // Nord is a group of Kreisliga
        form.findViewById(R.id.groupAddButton).performClick();
        android.content.Intent groupCreation = shadowOf(form).getNextStartedActivity();
        assertEquals(GroupsCreationActivity.class.getName(), groupCreation.getComponent().getClassName());
        // The group screen receives the currently chosen league, id 3, as parentLeague.
        assertEquals(3, ((League) groupCreation.getSerializableExtra("parentLeague")).getId());
    }

    @Test
    public void leagueIsCreatedBelowALeagueThatAllowsIt() {
        LeaguesCreationActivity top = start(LeaguesCreationActivity.class, new android.content.Intent());
        ListView leagues = (ListView) top.findViewById(android.R.id.list);
        waitForAdapter(leagues);
        // The top level lists the two seeded leagues only. Tapping the first opens its child
        // leagues in a new LeaguesCreationActivity.
        assertEquals(2, leagues.getCount()); // no create row at the top level
        clickItem(leagues, 0);

        LeaguesCreationActivity bezirk = next(top, LeaguesCreationActivity.class);
        ListView children = (ListView) bezirk.findViewById(android.R.id.list);
        waitForAdapter(children);
        // Inside that league, position 1 is the create row, and tapping it opens the creation
        // dialog.
        assertEquals("Liga erstellen...", text(children.getAdapter().getView(1, null, children), R.id.textView));
        clickItem(children, 1);
        // The dialog fragment is found by its tag. The typed name is stored with parent 1, the
        // league opened above.
        enterNameAndSend(bezirk, "leagueCreationDialog", R.id.leagueName, "Kreisklasse");
        waitForToast("Liga erstellt");
        JsonArray stored = state().getAsJsonArray("leagues");
        assertEquals("Kreisklasse", stored.get(stored.size() - 1).getAsJsonObject().get("name").getAsString());
        // The new league is the last stored entry, so the checks read the end of the array.
        assertEquals(1, stored.get(stored.size() - 1).getAsJsonObject().get("parent").getAsInt());
    }

    @Test
    public void groupIsCreatedInTheChosenLeague() {
        GroupsCreationActivity activity = start(GroupsCreationActivity.class,
                new android.content.Intent().putExtra("parentLeague", new League("Kreisliga", 2)));
        ListView groups = (ListView) activity.findViewById(android.R.id.list);
        waitForAdapter(groups);
        // Position 2 is the create row.
        assertEquals("Gruppe erstellen...", text(groups.getAdapter().getView(2, null, groups), R.id.textView));
        clickItem(groups, 2);
        enterNameAndSend(activity, "groupCreationDialog", R.id.groupName, "Ost");
        waitForToast("Gruppe erstellt");
        JsonArray stored = state().getAsJsonArray("groups");
        JsonObject created = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("Ost", created.get("name").getAsString());
        // The stored group links to league 2, taken from the extra.
        assertEquals(2, created.get("league").getAsInt());
    }

    /** Picks tomorrow at the given hour in the form's date and time dialogs. */
    private static void pickTomorrowAt(GameFormActivity form, int hour) {
        // Tapping the time field opens the date picker, and confirming it opens the time picker,
        // so the two dialogs are answered in this order.
        form.findViewById(R.id.gameFormTimeEditText).performClick();
        shadowOf(getMainLooper()).idle();
        // Tomorrow in the default time zone. Adding one day rolls over the month and year, so the
        // 31st of January becomes the 1st of February.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        clickDialogButton(YES);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, 0);
        clickDialogButton(YES);
    }

    private static void enterNameAndSend(android.support.v4.app.FragmentActivity activity, String tag, int fieldId, String name) {
        // Runs the main looper so that the dialog fragment is attached before it is looked up by
        // its tag.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(name);
        dialog.getButton(YES).performClick();
    }
}
