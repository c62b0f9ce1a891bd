/*
 * Drives the reporter console, AdminActivity, through whole events and checks the game as the
 * backend stores it. Each test logs in the reporter, opens the console for a game, picks an event
 * button, optionally attaches a picture from the gallery or the camera, fills the text and sends.
 * A send with no action or no text is refused with a toast, and a successful send finishes the
 * activity, which the tests wait on. MediaProvider is registered under the media store authority
 * in the camera test so that calls made there reach it and get a file's uri.
 */
package com.zentara.tickerapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentara.tickerapp.activities.game.AdminActivity;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.models.Event;
import com.zentara.tickerapp.views.EventButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reporter's ticker console. */
public class ConsoleTest extends AppTest {

    @Test
    public void goalWithGalleryPictureIsPostedAndRaisesTheScore() throws Exception {
        loginRia();
        AdminActivity admin = openConsole(1);
        EditText eventText = (EditText) admin.findViewById(R.id.eventText);
        // The minute field is filled asynchronously once the game has loaded. Waiting for it keeps
        // the clicks below from acting on an unloaded console.
        waitFor(() -> !text(admin, R.id.minuteTextView).isEmpty());
        // a scrolled grid hands in another position's button for reuse
        ListAdapter buttons = ((GridView) admin.findViewById(R.id.eventButtonsGridView)).getAdapter();
        // Passing position 0's view as the recycled view for position 1 must still yield position
        // 1's own button, which is also the adapter's item there.
        assertSame(buttons.getItem(1), buttons.getView(1, buttons.getView(0, null, null), null));

        admin.findViewById(R.id.sendButton).performClick();
        waitForToast("Bitte eine Aktion auswählen");

        admin.findViewById(R.id.cameraButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fromGalleryButton).performClick();
        // A four-byte temporary file serves as the picked image. Only the presence of a picture in
        // the posted event is checked.
        File picture = File.createTempFile("goal", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Choosing the gallery started a pick-for-result intent, which is read back here and
        // answered with the file's uri.
        Intent pick = shadowOf(admin).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(admin).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        button(admin, Event.EventType.GOAL).performClick();
        // NO in the team dialog selects the host, which the text for FC Adler confirms.
        clickDialogButton(NO); // the host
        assertEquals("Tor für FC Adler!", eventText.getText().toString());
        admin.findViewById(R.id.sendButton).performClick();
        // The console finishes once the post succeeds, so finishing is the signal that the backend
        // has the event.
        waitFor(admin::isFinishing);

        JsonObject game = find("games", 1);
        // Game 1 is seeded at 1:0, so a host goal raises goals_host to 2.
        assertEquals(2, game.get("goals_host").getAsInt());
        JsonArray events = game.getAsJsonArray("events");
        JsonObject goal = events.get(events.size() - 1).getAsJsonObject();
        // The goal arrives with event_type 2 and team 1, the host.
        assertEquals(2, goal.get("event_type").getAsInt());
        assertEquals(1, goal.get("team").getAsInt());
        assertEquals("Tor für FC Adler!", goal.get("text").getAsString());
        assertFalse(goal.get("picture").isJsonNull());
        // After finishing, the console starts the game page.
        assertEquals(GameActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kickOffTakesTheTimeFromThePickerAndStartsTheGame() throws Exception {
        // Seed index 1 is game 2. It gets RIA as tickerer so that the console for it opens after
        // login, and the backend is reset to this edited seed first.
        JsonObject seed = seed();
        seed.getAsJsonArray("games").get(1).getAsJsonObject().addProperty("tickerer", RIA);
        BACKEND.reset(seed);
        loginRia();
        AdminActivity admin = openConsole(2);
        EditText eventText = (EditText) admin.findViewById(R.id.eventText);
        EventButton start = button(admin, Event.EventType.STARTSTOP);
        assertEquals("Start", start.getText().toString());
        // A game that has not started offers the Start button, and no goal button exists yet.
        assertEquals(null, button(admin, Event.EventType.GOAL));

        start.performClick();
        // Runs the main looper so that the time picker posted by the click is shown before it is
        // fetched.
        shadowOf(getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePickerDialog) picker).updateTime(14, 30);
        // Confirming 14:30 fills in the kick-off text and sets the minute field to 1.
        clickDialogButton(YES);
        assertEquals("Anpfiff: FC Adler II gegen SV Biber II", eventText.getText().toString());
        assertEquals("1", ((EditText) admin.findViewById(R.id.minuteEditText)).getText().toString());

        // An empty text is refused even though an action has been chosen.
        eventText.setText("");
        admin.findViewById(R.id.sendButton).performClick();
        waitForToast("Bitte das Textfeld ausfüllen");
        eventText.setText("Los geht's");
        admin.findViewById(R.id.sendButton).performClick();
        waitFor(admin::isFinishing);

        JsonObject game = find("games", 2);
        assertTrue(game.get("started").getAsBoolean());
        // The picked 14:30 lands in start_date. Only the time part is checked, so the date does
        // not matter.
        assertTrue(game.get("start_date").getAsString().contains(" 14:30:"));
    }

    /** The device's media provider as far as the camera intent needs it: a file scans to its uri. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returns true on creation. Every other operation does nothing and returns null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void neutralInfoWithCameraPictureIsPosted() throws Exception {
        // Registers MediaProvider under the media store authority before the console is opened.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        loginRia();
        AdminActivity admin = openConsole(1);
        // The device is made to report a camera before the camera button is tapped.
        shadowOf(admin.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        admin.findViewById(R.id.cameraButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePictureButton).performClick();
        Intent capture = shadowOf(admin).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its photo where it was asked to
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2000 by 1500 bitmap compressed to JPEG at quality 90 is the photo.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(admin).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Once the result is delivered, the file at the captured path no longer exists.
        assertFalse(photo.exists());

        // The comment button asks for a team in a list dialog, and item 1 is the neutral choice.
        button(admin, Event.EventType.COMMENT).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // neutral
        ((EditText) admin.findViewById(R.id.eventText)).setText("Volle Tribüne");
        admin.findViewById(R.id.sendButton).performClick();
        waitFor(admin::isFinishing);

        JsonArray events = find("games", 1).getAsJsonArray("events");
        JsonObject info = events.get(events.size() - 1).getAsJsonObject();
        assertEquals(Event.EventType.COMMENT.getValue(), info.get("event_type").getAsInt());
        // The neutral choice is stored as team 0.
        assertEquals(0, info.get("team").getAsInt());
        assertFalse(info.get("picture").isJsonNull());
    }
}
