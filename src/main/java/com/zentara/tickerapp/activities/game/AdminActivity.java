/*
 * Lets a game's live reporter post ticker events. The screen shows the score header and a running
 * match clock, offers a grid of event-type buttons, and sends the chosen type, team, minute, text,
 * time and optional photo to the event service. A button press records the selection and then
 * opens a team chooser or, for the start/stop button, may open a time picker; when answered,
 * either one calls fillInEventStandardText, which fills the text field from templates loaded from
 * the server. Photos come from the camera or the gallery through onActivityResult and are kept in
 * the picture field for the next send. Selection, team, picture and picked time live in fields
 * shared by these callbacks, and a successful send clears the selection, team, minute and text and
 * returns to GameActivity.
 */
package com.zentara.tickerapp.activities.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.adapter.EventButtonsListAdapter;
import com.zentara.tickerapp.models.Event;
import com.zentara.tickerapp.models.Event.EventType;
import com.zentara.tickerapp.models.EventStandardText;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.Team;
import com.zentara.tickerapp.views.EventButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class AdminActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell a camera shot (1) from a gallery pick (2).
     */
    private static int TAKE_PICTURE = 1;
    private static int SELECT_PICTURE = 2;

    private LinearLayout resultView, hostTeamView, guestTeamView;
    private EditText eventText;
    private EditText minuteEditText;
    private Game game;
    private TextView reporterTextView, hostTeamTextView, resultTextView, guestTeamTextView, minuteTimerTextView;
    private ImageButton cameraButton;
    private Button sendButton;
    /**
     * Event types in neutralEvents get the three-way host/neutral/guest chooser instead of the
     * two-team dialog.
     */
    private List<Event.EventType> neutralEvents, enabledEvents;
    /**
     * The button whose type will be posted. It is null until a button is pressed and again after
     * unmarkAllButtons, and sendButtonPressed refuses to post while it is null.
     */
    private EventButton selectedButton;
    /**
     * Team attached to the event. Null means neutral or no team; it is then sent as team id 0 and
     * fills {{team}} with an empty string.
     */
    private Team selectedTeam;
    /**
     * Image attached to the next post. Only onActivityResult sets it, either to a rescaled camera
     * copy or to the gallery file itself.
     */
    private File picture;
    private Timer timer;
    /**
     * Stays null until the asynchronous load succeeds. While it is null, fillInEventStandardText
     * does nothing.
     */
    private List<EventStandardText> eventStandardTexts;
    /**
     * Last time chosen in the time picker. Both start at 0, so without a pick the event time is
     * sent with hour 0 and minute 0.
     */
    private int timePickerHour, timePickerMin;
    private RelativeLayout infoBarView;
    private Button goalsButton, historyButton, commentsButton, adminButton;
    private GridView eventButtonsGridView;
    private EventButtonsListAdapter eventButtonsListAdapter;
    private List<EventButton> eventButtonList;
    private TextView timePlayedTextView;
    /**
     * Rebuilt on each send and shared by both branches of the post call.
     */
    private Callback<String> postEventCallback;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The game must be read from the intent before initViews and initEventButtons, because
        // both read it. The template load runs asynchronously and may finish after the screen is
        // shown.
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_admin);
        // The "game" extra is required: the title, the event type lists and every view below read
        // from it.
        game = (Game) getIntent().getSerializableExtra("game");
        setTitle(this.game.getGroup().getName());
        neutralEvents = game.getNeutralEventTypes();
        enabledEvents = game.getAvailableEventTypes();
        initViews();
        initEventButtons();
        loadEventStandardTexts();

        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // A screen-view hit is sent each time the activity is created.
        mTracker.setScreenName("Admin Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy(){
        // Cancels the timer created in initViews so the per-second task stops posting to a
        // destroyed UI. The timer exists even for a paused game, in which case no task was
        // scheduled on it.
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Instead of the default back behaviour, this relaunches GameActivity with CLEAR_TOP,
        // which removes activities above an existing GameActivity, and hands back the current game
        // object. The send success path also leaves the screen through here.
        Intent parentActivityIntent = new Intent(this, GameActivity.class);
        parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        parentActivityIntent.putExtra("game", game);
        startActivity(parentActivityIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cancel-tickerer item is handled here. Any other item goes to BaseActivity, and
        // its result is returned.
        boolean handled = true;
        if (item.getItemId() == R.id.cancel_tickerer) {
            showCancelTickererDialog();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    private void loadEventStandardTexts() {
        // Templates are loaded once per activity. A failure is ignored, which leaves
        // eventStandardTexts null so no text is ever prefilled.
        EventStandardText.eventStandardTextService().texts(new Callback<List<EventStandardText>>() {
            @Override
            public void success(List<EventStandardText> texts, Response response) {
                eventStandardTexts = texts;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void initViews() {
        infoBarView = (RelativeLayout) findViewById(R.id.infoBarView);
        timePlayedTextView = (TextView)findViewById(R.id.timePlayedTextView);

        reporterTextView = (TextView) findViewById(R.id.reporterTextView);
        resultView = (LinearLayout) findViewById(R.id.resultView);
        hostTeamView = (LinearLayout) findViewById(R.id.hostTeamView);
        hostTeamTextView = (TextView) findViewById(R.id.hostTeamTextView);
        resultTextView = (TextView) findViewById(R.id.resultTextView);
        guestTeamView = (LinearLayout) findViewById(R.id.guestTeamView);
        guestTeamTextView = (TextView) findViewById(R.id.guestTeamTextView);
        minuteTimerTextView = (TextView) findViewById(R.id.minuteTextView);
        minuteTimerTextView.setTypeface(DINPRO_MEDIUM);


        // Gametime view timer
        timer = new Timer();
        // The clock only ticks for a running game. A task runs every second, first after one
        // second, and rewrites the minute text from game.getMatchTime(). For a paused game the
        // text keeps its layout value.
        if(!game.isPaused()) {
            TimerTask gameTimeTextUpdateTask = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the timer's background thread, so the TextView update is
                    // posted to the UI thread.
                    AdminActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            minuteTimerTextView.setText(game.getMatchTime());
                        }
                    });
                }
            };
            timer.scheduleAtFixedRate(gameTimeTextUpdateTask, 1000, 1000);
        }

        cameraButton = (ImageButton) this.findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPictureButtonPressed();
            }
        });


        minuteEditText = (EditText) findViewById(R.id.minuteEditText);
        // Prefilled with the game's current minute. The reporter may overwrite it, and start/stop
        // handling may replace it with the start-time minute.
        minuteEditText.setText(game.currentMinute() + "");

        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButtonPressed();
            }
        });

        eventText = (EditText) findViewById(R.id.eventText);

        reporterTextView.setText(game.tickererString());
        reporterTextView.setTypeface(DINPRO_REGULAR);
        hostTeamTextView.setText(game.getHost().getName());
        hostTeamTextView.setTypeface(DINPRO_REGULAR);
        resultTextView.setText(game.resultString());
        resultTextView.setTypeface(DINPRO_REGULAR);
        guestTeamTextView.setText(game.getGuest().getName());
        guestTeamTextView.setTypeface(DINPRO_REGULAR);
    }

    private void initEventButtons() {
        // Five columns with 20-pixel spacing. The order of the addButtonIfEnabled calls below is
        // the order of the buttons in the grid.
        eventButtonsGridView = (GridView) findViewById(R.id.eventButtonsGridView);
        eventButtonsGridView.setNumColumns(5);
        eventButtonsGridView.setHorizontalSpacing(20);
        eventButtonsGridView.setVerticalSpacing(20);

        eventButtonList = new ArrayList<EventButton>();

        // The start/stop label comes from the game, so it can reflect the current status.
        addButtonIfEnabled(EventType.STARTSTOP, game.getStatusButtonTitleText());
        addButtonIfEnabled(EventType.GOAL, "Goooaal");
        addButtonIfEnabled(EventType.PENALTY, "Elfmeter");
        addButtonIfEnabled(EventType.CHANGE, "Wechsel");
        addButtonIfEnabled(EventType.OFFSIDE, "Abseits");
        addButtonIfEnabled(EventType.YELLOW, "Gelb");
        addButtonIfEnabled(EventType.RED, "Rot");
        addButtonIfEnabled(EventType.YELLOWRED, "Gelb/Rot");
        addButtonIfEnabled(EventType.CORNER, "Eckball");
        addButtonIfEnabled(EventType.CHANCE, "Torschuss");
        addButtonIfEnabled(EventType.ALUMINIUM, "Aluminium");
        addButtonIfEnabled(EventType.LINEUP, "Aufstellung");
        addButtonIfEnabled(EventType.COMMENT, "Info");

        // The adapter gets the list only after all buttons have been added.
        eventButtonsListAdapter = new EventButtonsListAdapter(this, eventButtonList);
        eventButtonsGridView.setAdapter(eventButtonsListAdapter);
    }

    private void addButtonIfEnabled(EventType typeOfButton, String title) {
        // Types the game does not make available are skipped. Each button created here gets the
        // typeface and a click listener that routes to markEventButtonAsSelected.
        if(this.game.getAvailableEventTypes().contains(typeOfButton)) {
            EventButton newEventButton = new EventButton(this, null, typeOfButton, title);
            newEventButton.setTypeface(DINPRO_REGULAR);
            setEventButtonClickListener(newEventButton);
            eventButtonList.add(newEventButton);
        }
    }

    private void showCancelTickererDialog() {
        // Asks for confirmation. "Ja" calls toggleTickerer for this game; "Nein" only closes the
        // dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Info");
        alertDialogBuilder.setMessage("Als Tickerer vom Spiel abmelden?");

        alertDialogBuilder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // On success, the local game is marked as having no tickerer and the header is
                // cleared. finish then closes the screen directly, without the GameActivity
                // relaunch that onBackPressed does. On failure the screen stays and an error toast
                // is shown.
                Game.gameService(getCurrentUser()).toggleTickerer(game.getId(), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Toast.makeText(getBaseContext(), "Erfolgreich abgemeldet", Toast.LENGTH_LONG).show();
                        game.setUserIsTickerer(false);
                        game.setTickerer(null);
                        reporterTextView.setText("");
                        finish();
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        showRetrofitToast(error);
                    }
                });
            }
        });

        alertDialogBuilder.setNegativeButton("Nein",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    private void sendButtonPressed() {

        // check if admin has selected a button and entered data in eventText
        if(selectedButton == null) {
            // Checks run in order: a type button must be selected, then the text must be
            // non-empty. Each failure shows a toast and sends nothing.
            showToast("Bitte eine Aktion auswählen");
        } else if (eventText.getText() == null || eventText.getText().toString().equals("")){
            showToast("Bitte das Textfeld ausfüllen");
        } else {
            // get values from fields
            // get event type
            int eventTypeValue = this.selectedButton.getEventType().getValue();
            // An empty minute field is sent as minute 0.
            int minute = 0;
            // get minute of game
            if(minuteEditText.getText() != null && !minuteEditText.getText().toString().equals(""))
            {
                minute = Integer.parseInt(minuteEditText.getText().toString());
            }
            // get the description text
            String descriptionText = eventText.getText().toString();
            // get date/time
            Calendar startDate = Calendar.getInstance();
            // The event time is today's date with hour and minute from the time picker fields.
            // Seconds stay those of the current clock, so hour 14 and minute 30 give today's
            // dd.MM.yyyy followed by 14:30 and the current seconds.
            startDate.set(Calendar.HOUR_OF_DAY, timePickerHour);
            startDate.set(Calendar.MINUTE, timePickerMin);
            Date st = startDate.getTime();
            SimpleDateFormat spf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String startTime = spf.format(st);
            // get the team
            int teamId = selectedTeam == null ? 0 : selectedTeam.getId();



            // On success, the selection, team, minute and text are reset and the screen is left
            // through onBackPressed. On failure the entries stay, so the reporter can send again.
            postEventCallback = new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    unmarkAllButtons();
                    sendButton.setEnabled(true);
                    selectedTeam = null;
                    minuteEditText.setText("");
                    eventText.setText("");
                    onBackPressed();
                }

                @Override
                public void failure(RetrofitError error) {
                    showRetrofitToast(error);
                    sendButton.setEnabled(true);
                }
            };

            // Disabled before the request and re-enabled in either callback, so one press makes
            // one post.
            sendButton.setEnabled(false);
            // The two calls differ only in the file part: a multipart TypedFile when a picture is
            // attached, null otherwise. The picture field is not cleared after a post.
            if(picture != null) {
                TypedFile pictureFile = new TypedFile("multipart/form-data", picture);
                // send event to server
                Event.eventService(getCurrentUser()).post(
                        pictureFile,
                        teamId,
                        descriptionText,
                        minute,
                        eventTypeValue, startTime, game.getId(), game.getId(),
                        postEventCallback);
            } else {
                // send event to server
                Event.eventService(getCurrentUser()).post(
                        null,
                        teamId,
                        descriptionText,
                        minute,
                        eventTypeValue, startTime, game.getId(), game.getId(),
                        postEventCallback);
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // for selected timepicker
        timePickerHour = hourOfDay;
        timePickerMin = minute;
        // set event standard text
        fillInEventStandardText();
    }

    private void unmarkAllButtons() {
        // Removes the selected look from every button and forgets the selection. It is called
        // before each new selection and after a successful post.
        for(EventButton b : eventButtonList) {
            b.markAsNotSelected();
            this.selectedButton = null;
        }
    }

    private void markEventButtonAsSelected(EventButton eventButton) {
        // Clearing first keeps exactly one button marked. Then dispatch by type: neutral-capable
        // types other than start/stop get the three-way chooser, other types get the two-team
        // dialog, and start/stop gets no team dialog but goes to pressedStatusButton.
        unmarkAllButtons();
        this.selectedButton = eventButton;
        eventButton.markAsSelected();

        // 1. handle neutral and non neutral buttons (not startstop)
        if(neutralEvents.contains(eventButton.getEventType()) && eventButton.getEventType() != EventType.STARTSTOP) {
            showTeamChoserDialog();
        } else if(eventButton.getEventType() != EventType.STARTSTOP) {
            showTeamChoserReducedDialog();
        }

        // 2. handle StartStop Button
        if(eventButton.getEventType() == EventType.STARTSTOP) {
            pressedStatusButton(eventButton);
        }
    }

    private void setEventButtonClickListener(final EventButton eventButton) {
        eventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markEventButtonAsSelected(eventButton);
            }
        });
    }

    private void pressedStatusButton(EventButton statusButton) {
        // Start/stop events never carry a team. With a game mode, a paused game needs a time from
        // the picker and gets its start-time minute prefilled, while a running game only needs the
        // send press.
        selectedTeam = null;
        if(game.getGameMode() != null) {
            // 1. If the game is paused -> force opening the timepicker, otherwise force to send event
            if(game.isPaused()) {
                showTimePicker();
            } else {
                selectedButton = statusButton;
            }
            // 2. fill default value to minuteEditText
            if(game.isPaused()) {
                minuteEditText.setText(game.getStartTimeMinute()+"");
            }
        //handle classic event selection
        } else {
            // if game is running, prompt user just to confirm the select, otherwise open timepicker
            if (game.getStarted() && (!game.getInBreak() || game.getInSecondHalf())) {
                selectedButton = statusButton;
            } else {
                showTimePicker();
            }
            // 3. set game starttime minute in minuteEditText
            if(game.getStatusCode() == Game.GameState.NOT_STARTED.getValue() || game.getStatusCode() == Game.GameState.IN_BREAK.getValue()) {
                minuteEditText.setText(game.getStartTimeMinute()+"");
            }
        }
    }

    private void fillInEventStandardText() {
        // Walks every template, and each match overwrites the text field, so when several match,
        // the last one in list order wins.
        if (eventStandardTexts != null) {
            for (EventStandardText standartText : eventStandardTexts) {

                // Without a game mode, a template matches on event type plus either the game's
                // status code or the IRRELEVANT state.
                if(game.getGameMode() == null) {
                    if (standartText.getEventType() == selectedButton.getEventType().getValue()
                            && (standartText.getGameState() == game.getStatusCode() || standartText.getGameState() == Game.GameState.IRRELEVANT.getValue())) {

                        // Placeholders: {{team}} becomes the chosen team's name or an empty
                        // string, {{home}} the host's name and {{guest}} the guest's name. For
                        // example, "{{team}} scores" with the host chosen becomes the host's name
                        // followed by " scores".
                        String rawString = standartText.getText();
                        String parsedString;
                        if (this.selectedTeam != null) {
                            parsedString = rawString.replace("{{team}}", selectedTeam.getName());
                        }
                        else {
                            parsedString = rawString.replace("{{team}}", "");
                        }
                        parsedString = parsedString.replace("{{home}}", game.getHost().getName());
                        parsedString = parsedString.replace("{{guest}}", game.getGuest().getName());
                        eventText.setText(parsedString);
                    }
                } else {
                    // bring parameter in comparable form
                    boolean sameEventType = false;
                    // Each flag stays false when the template leaves its field null, so a null
                    // field never matches. sameGamePhase is also false when the game has no phase,
                    // and bothGamePhasesNull is true only when both phases are null.
                    if(standartText.getEventType() != null) {
                        sameEventType = standartText.getEventType() == selectedButton.getEventType().getValue();
                    }
                    boolean sameGameMode = false;
                    if(standartText.getGameMode() != null) {
                        sameGameMode = game.getGameMode().getPk() == standartText.getGameMode();
                    }
                    boolean sameGamePhase = false;
                    if(standartText.getGamePhase() != null && game.getGamePhase() != null) {
                        sameGamePhase = game.getGamePhase().getPk() == standartText.getGamePhase();
                    }
                    boolean bothGamePhasesNull = game.getGamePhase() == null && standartText.getGamePhase() == null;
                    boolean sameGameStateCode = false;
                    if(standartText.getGameState() != null) {
                        sameGameStateCode = standartText.getGameState() == game.getStatusCode();
                    }
                    boolean irrelevantGameStateAndNoGameMode = false;
                    if(standartText.getGameState() != null) {
                        irrelevantGameStateAndNoGameMode = standartText.getGameMode() == null && standartText.getGameState() == Game.GameState.IRRELEVANT.getValue();
                    }
                    boolean startstopSatisfied = true;
                    // For start/stop, the template's paused flag must equal the game's, which
                    // separates pause texts from resume texts. For any other type this check
                    // always passes.
                    if(selectedButton.getEventType() == EventType.STARTSTOP) {
                        startstopSatisfied = (standartText.getGameIsPaused() && game.getPaused()) || (!standartText.getGameIsPaused() && !game.getPaused());
                    }

                    // The first alternative contains every term of the second. A template
                    // therefore matches when the event type matches, the start/stop check passes,
                    // and either the game mode matches together with the status code or the phase,
                    // or the template has no game mode and the IRRELEVANT state.
                    if ((sameEventType && bothGamePhasesNull && sameGameMode && sameGameStateCode && startstopSatisfied)
                            || (sameEventType && sameGameMode && sameGameStateCode && startstopSatisfied)
                            || (sameEventType && sameGameMode && sameGamePhase && startstopSatisfied)
                    || (sameEventType && irrelevantGameStateAndNoGameMode && startstopSatisfied)) {

                        String rawString = standartText.getText();
                        String parsedString;
                        if (this.selectedTeam != null) {
                            parsedString = rawString.replace("{{team}}", this.selectedTeam.getName());
                        } else {
                            parsedString = rawString.replace("{{team}}", "");
                        }
                        parsedString = parsedString.replace("{{home}}", game.getHost().getName());
                        parsedString = parsedString.replace("{{guest}}", game.getGuest().getName());
                        eventText.setText(parsedString);
                    }
                }
            }
        }
    }

    private void showTeamChoserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item index picks the team: 0 is the host, 1 is neutral (null, sent as team id 0) and 2
        // is the guest. Each choice refills the template.
        String[] choices = new String[]{game.getHost().getName(), "neutral", game.getGuest().getName()};
        builder.setTitle("Info")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                selectedTeam = game.getHost();
                                fillInEventStandardText();
                                break;
                            case 1:
                                selectedTeam = null;
                                fillInEventStandardText();
                                break;
                            case 2:
                                selectedTeam = game.getGuest();
                                fillInEventStandardText();
                                break;
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showTeamChoserReducedDialog() {

        // Two-button variant for types that need a team: the positive button sets the guest and
        // the negative button sets the host. Closing the dialog without a choice leaves
        // selectedTeam unchanged and fills no text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Add the buttons
        builder.setTitle("Info")
                .setMessage("Bitte wähle das Team")
                .setPositiveButton(game.getGuest().getName(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        selectedTeam = game.getGuest();
                        fillInEventStandardText();
                    }
                })
                .setNegativeButton(game.getHost().getName(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        selectedTeam = game.getHost();
                        fillInEventStandardText();
                    }
                });

        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showTimePicker() {
        // The fragment is registered under the tag "timePicker". onTimeSet is this activity's
        // TimePickerDialog listener callback.
        DialogFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.show(getFragmentManager(), "timePicker");
    }

    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    //Klick : Bild hinzufügen
    public void uploadPictureButtonPressed() {
        //custom dialog
        final Dialog shareDialog = new Dialog(this);

        // Offers two photo sources in a dialog. Both start an activity for a result that
        // onActivityResult handles by request code.
        shareDialog.setContentView(R.layout.upload_picture_dialog_layout);
        shareDialog.setTitle(getString(R.string.add_foto));

        Button takePictureButton = (Button) shareDialog.findViewById(R.id.takePictureButton);
        Button fromGalleryButton = (Button) shareDialog.findViewById(R.id.fromGalleryButton);

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a camera only a toast is shown. The dialog is closed either way.
                if (!hasCamera()) {
                    Toast.makeText(AdminActivity.this, "Dein Gerät hat/unterstützt keine Kamera", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app is asked to write the full-size photo to temp.jpg on external
                    // storage. onActivityResult reads that same path, so both names must stay in
                    // step.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    intent.putExtra("orientation", "orientation");
                    startActivityForResult(intent, TAKE_PICTURE);
                }
                shareDialog.dismiss();
            }
        });

        fromGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery result carries a content URI, which onActivityResult resolves to a
                // file path.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PICTURE);
                shareDialog.dismiss();
            }
        });

        shareDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera path: temp.jpg is decoded downsampled, rotated, rewritten as JPEG at quality 100
        // into gamePicture plus epoch seconds, and then deleted. A result other than RESULT_OK
        // leaves picture as it was.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            //decode bitmaps
            Bitmap photo = decodeSampledBitmapFromFile(f, 900, 900);


            //create new filename
            Long tsLong = System.currentTimeMillis() / 1000;
            String filename = "gamePicture" + tsLong + ".jpg";

            //get picture path from file
            picture = new File(Environment.getExternalStorageDirectory(), filename);
            // EXIF is read from temp.jpg before that file is deleted, because the decoded Bitmap
            // carries no EXIF. If the read fails, the value stays 0 and applyOrientation returns
            // the photo unrotated.
            int bitmapOrientation = 0;
            try {
                bitmapOrientation = resolveBitmapOrientation(f);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap correctOrientedPhoto = applyOrientation(photo, bitmapOrientation);

            try {
                //store new rescaled photo
                picture.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                correctOrientedPhoto.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                byte[] bitmapdata = bos.toByteArray();

                //store bitmap to file
                FileOutputStream fos = new FileOutputStream(picture);
                fos.write(bitmapdata);
                fos.close();

            } catch (IOException e) {
                e.printStackTrace();
                // no picture is sent from a file that could not be written
                picture = null;
            }

            //delete old photo
            if (f.exists()) f.delete();

        } else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            // Gallery path: there is no copy, resizing or rotation; picture points straight at the
            // file at the resolved path.
            if (data != null) {
                Uri selectedImageUri = data.getData();
                String imagepath = getRealPathFromURI(selectedImageUri);
                picture = new File(imagepath);

            }
        }
    }

    /**
     * Queries the content URI and takes the DATA column of the first row as the file path. A null
     * cursor falls back to the URI's own path, as for file URIs.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) { // no content row, use the plain path
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.getString(idx);
            cursor.close();
            return result;
        }
    }

    private int resolveBitmapOrientation(File bitmapFile) throws IOException {
        ExifInterface exif = new ExifInterface(bitmapFile.getAbsolutePath());
        // A missing tag yields ORIENTATION_NORMAL, which applyOrientation leaves unrotated.
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    private Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        // Only the three rotation tags turn the image. Normal, mirrored and undefined values
        // return the input bitmap unchanged. A 90 rotation of a 2000x1500 bitmap yields a filtered
        // 1500x2000 copy.
        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            default:
                return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

        return bitmap;
    }

    private Bitmap decodeSampledBitmapFromFile(File photo, int reqWidth, int reqHeight) {
        // First, Decode the new size and type but not the pixels
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), options);

        // Calculate sample size
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode back to real bitmap with selected sampling size
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Image real size
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Returns 1 when neither side exceeds the request. For example, 1000x800 against 900x900
        // enters the branch because the width exceeds 900, but the halves 500 and 400 are not
        // above 900, so the result stays 1.
        int inSampleSize = 1;

        // Cut sampling calculation in half until fitting wished width or height
        // 2, 4, 8, ...
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubling stops once either half side divided by the factor is no longer above the
            // request, so neither decoded side drops below the request. For 4000x3000 the halves
            // are 2000 and 1500: at 1 both exceed 900, giving 2; at 2, 1500/2=750 fails, so 2 is
            // returned and the decode is about 2000x1500.
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
