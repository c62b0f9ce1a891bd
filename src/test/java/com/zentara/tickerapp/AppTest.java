/*
 * Shared base for the app's Robolectric tests. The static BACKEND field starts the server once,
 * when the class is first used, and publishes its URL in tickerapp.backend, so every activity a
 * test starts already talks to it. resetBackend then puts the seed back before each test. Helpers
 * log in by writing the same SharedPreferences entries the login dialog writes, start activities
 * and follow the intents they fire, and wait by idling the main looper until a condition holds.
 * state(), find() and contains() read back what the backend holds after the app's requests.
 */
package com.zentara.tickerapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentara.tickerapp.activities.game.AdminActivity;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.activities.today.TodayActivitiy;
import com.zentara.tickerapp.models.Constants;
import com.zentara.tickerapp.models.Event;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.views.EventButton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import tickerbackend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once on a free port and
 * reset before each test to the data in seed.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String TOM = "tom@example.org";
    protected static final String RIA = "ria@example.org";
    /**
     * A static initializer runs before any test instance exists, so the property is set before the
     * first activity is built.
     */
    protected static final BackendServer BACKEND = startBackend();

    private static BackendServer startBackend() {
        try {
            BackendServer backend = BackendServer.start(0, seed());
            System.setProperty("tickerapp.backend", backend.getBaseUrl());
            return backend;
        } catch (IOException e) {
            // Static initialisation cannot throw checked exceptions. Wrapping the exception makes
            // a failed start fail class loading, and with it every subclass test.
            throw new IllegalStateException(e);
        }
    }

    protected static JsonObject seed() {
        // Parses a fresh object on each call, so callers may change the result without touching
        // the seed that others get.
        return new JsonParser().parse(new InputStreamReader(AppTest.class.getResourceAsStream("/seed.json"))).getAsJsonObject();
    }

    @Before
    public void resetBackend() {
        // Each test sees the same data, whatever an earlier test wrote.
        BACKEND.reset(seed());
    }

    protected JsonObject state() {
        return BACKEND.state();
    }

    /** The entry of a state list (e.g. "games") with this id. */
    protected JsonObject find(String list, int id) {
        // A linear scan that compares ids as ints and gives null when no entry matches. A list
        // name missing from the state makes the loop throw.
        for (JsonElement element : state().getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    protected static boolean contains(JsonArray array, int value) {
        for (JsonElement element : array) {
            // getAsInt throws if an element is not a number.
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /** Stores a login as the login dialog does. */
    protected void loginAs(String username, String password, String firstName, String lastName) {
        // commit() writes synchronously, so an activity started right after this reads the login.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.USER_CONFIG, Context.MODE_PRIVATE).edit()
                .putString(Constants.SHARED_PREFERENCES_EMAIL, username)
                .putString(Constants.SHARED_PREFERENCES_PASSWORD, password)
                .putString(Constants.SHARED_PREFERENCES_FIRSTNAME, firstName)
                .putString(Constants.SHARED_PREFERENCES_LASTNAME, lastName)
                .putBoolean(Constants.SHARED_PREFERENCES_IS_LOGGED_IN, true)
                .commit();
    }

    protected void loginTom() {
        loginAs(TOM, "geheim1", "Tom", "Tester");
    }

    protected void loginRia() {
        loginAs(RIA, "geheim2", "Ria", "Reporter");
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the activity that this one asked for, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        // getNextStartedActivity takes the intent off the queue. If no activity was started it is
        // null, and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return start(activityClass, intent);
    }

    /** Starts the app and opens a screen from the navigation drawer. */
    protected static <T extends Activity> T fromDrawer(String label, Class<T> activityClass) {
        TodayActivitiy today = start(TodayActivitiy.class, new Intent());
        ListView drawer = (ListView) today.findViewById(R.id.drawerListView);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Drawer items are compared as the label strings themselves.
            if (label.equals(drawer.getItemAtPosition(i))) {
                clickItem(drawer, i);
                return next(today, activityClass);
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** Opens the login dialog from the drawer's login entry. */
    protected static AlertDialog openLogin(Activity activity) {
        activity.findViewById(R.id.drawerLoginTextView).performClick();
        // The click does not return the dialog, so it is taken as the latest dialog Robolectric
        // saw shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void fill(AlertDialog login, String email, String password) {
        ((EditText) login.findViewById(R.id.loginEmailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(password);
    }

    /** Logs in through the drawer's dialog and returns the screen on show afterwards. */
    protected static <T extends Activity> T loginThroughDrawer(ActivityController<T> screen, String email, String password) {
        AlertDialog login = openLogin(screen.get());
        fill(login, email, password);
        // The positive button submits. Waiting for the success toast gives the login request time
        // to finish, and idle() lets the screen refresh before it is handed back.
        login.getButton(YES).performClick();
        waitForToast("Erfolgreich eingeloggt");
        shadowOf(getMainLooper()).idle();
        return screen.get();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        // Builds the row with the list's own adapter and passes the position as both the position
        // and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Lets the main looper run until the condition holds, e.g. until the backend has answered. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Waits up to 10 s, polling every 10 ms and idling the main looper in between so posted
        // callbacks run.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the backend has answered count requests to this path and their callbacks ran. */
    protected static void waitForAnswers(int count, String path) {
        // Counts the captured log lines that start with "<--- HTTP", the prefix Retrofit's logging
        // puts on each response, and that name the path; the count must reach the given number.
        waitFor(() -> ShadowLog.getLogs().stream().filter(item -> item.msg.startsWith("<--- HTTP") && item.msg.contains(path)).count() >= count);
        // A matching log line does not mean the callback has run, so a further 200 ms of idling
        // gives it time.
        long settled = System.currentTimeMillis() + 200;
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void waitForAdapter(AdapterView<?> list) {
        // An adapter with no items does not count, so an empty result only ends by timeout.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the dialog shown last (support or framework AlertDialog). */
    protected static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The support and framework AlertDialog share no class that has getButton, hence the two
        // casts. The idle() afterwards runs what the click posted.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The game as a list screen hands it on, read through the app's own service. */
    protected static Game loadGame(long id) {
        // A one-element array lets the anonymous callback hand the game out, since a captured
        // local cannot be reassigned.
        Game[] game = new Game[1];
        Game.gameService(null).game(id, new Callback<Game>() {
            @Override
            public void success(Game loaded, Response response) {
                game[0] = loaded;
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed load is rethrown rather than left for waitFor to time out on.
                throw error;
            }
        });
        waitFor(() -> game[0] != null);
        return game[0];
    }

    /** Opens the game page and waits until it has reloaded the game. */
    protected static GameActivity openGame(long id) {
        return openGameScreen(id).get();
    }

    protected static ActivityController<GameActivity> openGameScreen(long id) {
        // The game travels as the serializable extra "game", the way a list screen passes it.
        ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("game", loadGame(id))).setup();
        // A pager adapter that is set is taken as the sign that the page has reloaded the game.
        waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.gameViewPager)).getAdapter() != null);
        return screen;
    }

    /** Opens the ticker console from the game page's admin tab, once it has its standard texts. */
    protected static AdminActivity openConsole(long gameId) throws ReflectiveOperationException {
        GameActivity game = openGame(gameId);
        game.findViewById(R.id.adminButton).performClick();
        AdminActivity admin = next(game, AdminActivity.class);
        // eventStandardTexts is private, so it is read by reflection, and its turning non-null
        // marks the console as ready. A renamed field fails here with NoSuchFieldException.
        Field texts = AdminActivity.class.getDeclaredField("eventStandardTexts");
        texts.setAccessible(true);
        waitFor(() -> texts.get(admin) != null);
        return admin;
    }

    protected static EventButton button(AdminActivity admin, Event.EventType type) {
        GridView grid = (GridView) admin.findViewById(R.id.eventButtonsGridView);
        for (int i = 0; i < grid.getCount(); i++) {
            // The grid's adapter items are the EventButton objects themselves. The first one with
            // the given type is returned, or null if none has it.
            EventButton button = (EventButton) grid.getAdapter().getItem(i);
            if (button.getEventType() == type) {
                return button;
            }
        }
        return null;
    }

    /** The view of the fragment with this section number, as the screen's pager shows it. */
    protected static View section(FragmentActivity activity, int sectionNumber) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without arguments are skipped.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("section_number") == sectionNumber) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no section " + sectionNumber);
    }

    /** The options menu as the system makes it for the action bar. */
    protected static Menu optionsMenu(Activity activity) {
        // The return value of onCreateOptionsMenu is ignored; the menu holds whatever the activity
        // inflated or added.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Short names for the positive and negative dialog buttons, as passed to getButton.
     */
    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
