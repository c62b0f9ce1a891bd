/*
 * Form for creating a game: it fills a sport type spinner and autocomplete fields for host team,
 * guest team, league and group from server lists, lets the user pick a date and time, and posts
 * the result as a new Game. Each autocomplete field keeps the id of the picked model next to its
 * text; the didChoose methods set both, and the send button reads the ids. Group choices depend on
 * the league: picking a league reveals the group field and loads that league's groups. The sport
 * type, team and league lists arrive asynchronously, so their adapters are attached only in the
 * success callbacks.
 */
package com.zentara.tickerapp.activities.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.league.GroupsCreationActivity;
import com.zentara.tickerapp.activities.league.LeaguesCreationActivity;
import com.zentara.tickerapp.adapter.GroupNameListAdapter;
import com.zentara.tickerapp.adapter.LeagueNameListAdapter;
import com.zentara.tickerapp.adapter.SportTypeListAdapter;
import com.zentara.tickerapp.adapter.TeamNameListAdapter;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.GroupName;
import com.zentara.tickerapp.models.League;
import com.zentara.tickerapp.models.LeagueName;
import com.zentara.tickerapp.models.SportType;
import com.zentara.tickerapp.models.TeamName;
import com.zentara.tickerapp.views.ModelAutoCompleteTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GameFormActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Lists as received from the server; the league and group lists are copied back into their
     * adapters after each pick.
     */
    private List<TeamName> allTeamNames;
    private List<LeagueName> allLeaguesNames;
    private List<GroupName> allGroupNames;

    private TeamNameListAdapter hostTeamNameListAdapter;
    private TeamNameListAdapter guestTeamNameListAdapter;
    private LeagueNameListAdapter leagueNameListAdapter;
    private GroupNameListAdapter groupNameListAdapter;

    private ModelAutoCompleteTextView hostTeamEditText;
    private ModelAutoCompleteTextView guestTeamEditText;
    private ModelAutoCompleteTextView leagueEditText;
    private ModelAutoCompleteTextView groupEditText;

    private ImageButton leagueAddButton;
    private ImageButton groupAddButton;

    private EditText timeEditText;

    private Spinner gameFormSportTypeSpinner;
    private List<SportType> sportTypes;
    /**
     * Id of the selected sport type; set from the first entry once the list arrives, then updated
     * by onItemSelected.
     */
    private int currentSportTypeId;

    /**
     * Last date picked in the slide picker; stays null until onDateTimeSet runs.
     */
    private Date currentDate;

    private SlideDateTimeListener listener;
    private SlideDateTimePicker slideDateTimePicker;

    private Button sendGameFormButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_game_form);

        setTitle("Spiel erstellen");

        // SportType Spinner to choose from
        gameFormSportTypeSpinner = (Spinner) findViewById(R.id.gameFormSportTypeSpinner);
        gameFormSportTypeSpinner.setOnItemSelectedListener(this);
        hostTeamEditText = (ModelAutoCompleteTextView) findViewById(R.id.gameFormHostTeamEditText);
        guestTeamEditText = (ModelAutoCompleteTextView) findViewById(R.id.gameFormGuestTeamEditText);
        leagueEditText = (ModelAutoCompleteTextView) findViewById(R.id.gameFormLeagueEditText);
        leagueAddButton = (ImageButton) findViewById(R.id.leagueAddButton);
        groupEditText = (ModelAutoCompleteTextView) findViewById(R.id.gameFormGroupEditText);
        groupAddButton = (ImageButton) findViewById(R.id.groupAddButton);
        timeEditText = (EditText) findViewById(R.id.gameFormTimeEditText);

        // at beginning we hide the group field until a league is chosen
        groupEditText.setVisibility(View.INVISIBLE);
        groupAddButton.setVisibility(View.INVISIBLE);

        SportType.sportTypeService().sportTypes(new Callback<List<SportType>>() {
            @Override
            public void success(List<SportType> retrievedSportTypes, Response response) {

                // Kept so onItemSelected can map a spinner position back to a SportType; positions
                // match because this same list backs the adapter.
                sportTypes = retrievedSportTypes;
                SportTypeListAdapter arrayAdapter = new SportTypeListAdapter(
                        GameFormActivity.this, android.R.layout.simple_spinner_item, android.R.id.text1, retrievedSportTypes, GameFormActivity.this);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The first sport type serves as prompt and as the initial id, so the list must
                // hold at least one entry.
                gameFormSportTypeSpinner.setPrompt(sportTypes.get(0).toString());
                currentSportTypeId = sportTypes.get(0).getId();
                gameFormSportTypeSpinner.setAdapter(arrayAdapter);
            }

            @Override
            public void failure(RetrofitError error) {
                showRetrofitToast(error);
            }
        });

        // One request feeds both team fields.
        TeamName.teamNameService().teamNames("", new Callback<List<TeamName>>() {
            @Override
            public void success(List<TeamName> teamNames, Response response) {

                allTeamNames = teamNames;
                // The "HOST" and "GUEST" tags are the only difference between the two team
                // adapters.
                hostTeamNameListAdapter = new TeamNameListAdapter(GameFormActivity.this, R.layout.team_name_list_row_layout, GameFormActivity.this, "HOST");
                // Each adapter gets its own copy, so filtering in one field does not change the
                // other field's suggestions or allTeamNames.
                hostTeamNameListAdapter.setFullList(new ArrayList<TeamName>(teamNames));
                hostTeamNameListAdapter.notifyDataSetChanged();
                hostTeamEditText.setAdapter(hostTeamNameListAdapter);

                guestTeamNameListAdapter = new TeamNameListAdapter(GameFormActivity.this, R.layout.team_name_list_row_layout, GameFormActivity.this, "GUEST");
                guestTeamNameListAdapter.setFullList(new ArrayList<TeamName>(teamNames));
                guestTeamNameListAdapter.notifyDataSetChanged();
                guestTeamEditText.setAdapter(guestTeamNameListAdapter);

            }

            @Override
            public void failure(RetrofitError error) {
                showRetrofitToast(error);
            }
        });

        LeagueName.leagueNameService().leagueNames(new Callback<List<LeagueName>>() {
            @Override
            public void success(List<LeagueName> leagueNames, Response response) {

                allLeaguesNames = leagueNames;
                leagueNameListAdapter = new LeagueNameListAdapter(GameFormActivity.this, R.layout.team_name_list_row_layout, GameFormActivity.this);
                leagueNameListAdapter.setFullList(new ArrayList<LeagueName>(leagueNames));
                leagueNameListAdapter.notifyDataSetChanged();
                leagueEditText.setAdapter(leagueNameListAdapter);

            }

            @Override
            public void failure(RetrofitError error) {
                showRetrofitToast(error);
            }
        });

        leagueAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent formIntent = new Intent(GameFormActivity.this, LeaguesCreationActivity.class);
                startActivity(formIntent);
            }
        });

        groupAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent formIntent = new Intent(GameFormActivity.this, GroupsCreationActivity.class);
                // pass the chosen league as parent of the new group
                formIntent.putExtra("parentLeague", new League(leagueEditText.getText().toString(), leagueEditText.getModelId()));
                startActivity(formIntent);
            }
        });

        listener = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {

                currentDate = date;
                // Pattern gives day.month.year and 24-hour time, matching the 24-hour picker set
                // up in showDateTimePicker.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                String dateString = dateFormat.format(date);
                timeEditText.setText(dateString);
            }
        };

        // prevents EditText from opening KeyBoard
        timeEditText.setInputType(InputType.TYPE_NULL);

        // The first tap on the field only moves focus to it, so the focus listener opens the
        // picker then; the click listener handles later taps while it already has focus.
        timeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showDateTimePicker(listener);
            }
        });

        timeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(listener);
            }
        });

        sendGameFormButton = (Button) findViewById(R.id.sendGameFormButton);
        sendGameFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ids come from the model id stored with each field, not from the visible text; 0
                // means nothing was picked or the field was reset.
                long hostTeamNameId = hostTeamEditText.getModelId();
                long guestTeamNameId = guestTeamEditText.getModelId();
                long groupId = groupEditText.getModelId();
                long sportTypeId = currentSportTypeId;
                Date dateTime = currentDate;
                // The game is built before validation but sent only if validateInputs returns
                // true.
                final Game game = new Game(hostTeamNameId, guestTeamNameId, groupId, sportTypeId, dateTime);

                // validation
                boolean inputsOkay = validateInputs();

                if(inputsOkay)
                {
                    Game.gameServiceV2(getCurrentUser()).createGame(game, new Callback<Game>() {
                        @Override
                        public void success(Game game, Response response) {
                            showToast("Erfolgreich erstellt");
                            // reset all inputs, with the ids chosen for them
                            hostTeamEditText.setText("");
                            guestTeamEditText.setText("");
                            leagueEditText.setText("");
                            groupEditText.setText("");
                            timeEditText.setText("");
                            // Ids are reset as well, since they are kept apart from the texts; a
                            // league id of 0 also makes the next league pick clear the group
                            // field.
                            hostTeamEditText.setModelId(0);
                            guestTeamEditText.setModelId(0);
                            leagueEditText.setModelId(0);
                            groupEditText.setModelId(0);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // Every failure shows this same message, whatever the error.
                            showToast("Das Spiel existiert bereits oder die Daten sind nicht korrekt!");
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns false and shows one toast if any of the five fields has empty text; only the texts
     * are checked, not the stored model ids or the sport type.
     */
    private boolean validateInputs()
    {
        boolean inputsOkay = true;

        if(hostTeamEditText.getText().toString().equals("") || guestTeamEditText.getText().toString().equals("") ||
                leagueEditText.getText().toString().equals("") || groupEditText.getText().toString().equals("") ||
                timeEditText.getText().toString().equals(""))
        {
            showToast("Bitte alle Felder ausfüllen");
            inputsOkay = false;
        }

        return inputsOkay;
    }

    /**
     * The dropdown is closed and the adapter detached while the text is set, so setting the text
     * does not run the filter and open the suggestion list again; the same adapter is then
     * attached again.
     */
    public void didChooseHost(TeamName teamName) {

        hostTeamEditText.dismissDropDown();
        hostTeamEditText.setAdapter(null);
        hostTeamEditText.setModelId(teamName.getId());
        hostTeamEditText.setText(teamName.getName());
        hostTeamEditText.setAdapter(hostTeamNameListAdapter);
    }

    /**
     * Same steps as didChooseHost, for the guest field and its own adapter.
     */
    public void didChooseGuest(TeamName teamName) {

        guestTeamEditText.dismissDropDown();
        guestTeamEditText.setAdapter(null);
        guestTeamEditText.setModelId(teamName.getId());
        guestTeamEditText.setText(teamName.getName());
        guestTeamEditText.setAdapter(guestTeamNameListAdapter);
    }

    public void didChooseLeague(LeagueName leagueName) {

        leagueEditText.dismissDropDown();
        leagueEditText.setAdapter(null);
        // A group chosen before belongs to the previous league.
        if (leagueEditText.getModelId() != leagueName.getPk()) {
            groupEditText.setText("");
            groupEditText.setModelId(0);
        }
        // The new pk must be stored before getGroupForEditText, which reads it to choose the
        // groups to load. Example: switching from league 3 to league 5 clears the group and loads
        // league 5's groups; picking league 3 again keeps the chosen group.
        leagueEditText.setModelId(leagueName.getPk());
        leagueEditText.setText(leagueName.getName());
        // group
        groupEditText.setVisibility(View.VISIBLE);
        groupAddButton.setVisibility(View.VISIBLE);
        getGroupForEditText();
        // Gives the adapter a fresh copy of all league names before it is attached again.
        leagueNameListAdapter.setFullList(new ArrayList<LeagueName>(allLeaguesNames));
        leagueNameListAdapter.notifyDataSetChanged();
        leagueEditText.setAdapter(leagueNameListAdapter);
    }

    /**
     * Relies on allGroupNames and groupNameListAdapter, which getGroupForEditText sets after a
     * league is picked.
     */
    public void didChooseGroup(GroupName groupName){

        groupEditText.dismissDropDown();
        groupEditText.setAdapter(null);
        groupEditText.setModelId(groupName.getPk());
        groupEditText.setText(groupName.getName());
        groupNameListAdapter.setFullList(new ArrayList<GroupName>(allGroupNames));
        groupNameListAdapter.notifyDataSetChanged();
        groupEditText.setAdapter(groupNameListAdapter);

    }

    /**
     * A new picker starting at the current time is built when none exists yet or the time field is
     * empty; otherwise the existing picker is shown again.
     */
    private void showDateTimePicker(SlideDateTimeListener listener)
    {
        if (timeEditText.getText().toString().equals("") || slideDateTimePicker == null) {
            slideDateTimePicker = new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(listener)
                    .setInitialDate(new Date())
                    .build();
            slideDateTimePicker.setIs24HourTime(true);
        }
        slideDateTimePicker.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes sportTypes, the list that backs the spinner's adapter.
        SportType sportType = sportTypes.get(pos);
        currentSportTypeId = sportType.getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    // loads the groups of the chosen league
    private void getGroupForEditText()
    {
        // Skipped while no league id is stored (0); each successful load replaces allGroupNames
        // and builds a new adapter for the group field.
        if(leagueEditText.getModelId() != 0)
            GroupName.groupNameService().groupNames(leagueEditText.getModelId(), new Callback<List<GroupName>>() {
            @Override
            public void success(List<GroupName> groupNames, Response response) {

                allGroupNames = groupNames;
                groupNameListAdapter = new GroupNameListAdapter(GameFormActivity.this, R.layout.team_name_list_row_layout, GameFormActivity.this);
                groupNameListAdapter.setFullList(new ArrayList<GroupName>(groupNames));
                groupNameListAdapter.notifyDataSetChanged();
                groupEditText.setAdapter(groupNameListAdapter);
            }

            @Override
            public void failure(RetrofitError error) {
                showRetrofitToast(error);
            }
        });
    }
}
