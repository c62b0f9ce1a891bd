/*
 * Shows one level of a league tree and lets the user drill down or create a league beneath it.
 * onCreate reads the parent league from the intent extra, sets the title and calls loadLeagues,
 * which fetches that parent's children and fills the list once the answer arrives. Tapping a
 * league that has sub-leagues starts this same activity again with that league as parent, so each
 * level is its own activity on the back stack. Tapping the position one past the last league opens
 * LeagueCreationDialogFragment, which sends a new league whose parent is the league on show.
 */
package com.zentara.tickerapp.activities.league;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.adapter.LeagueListCreationAdapter;
import com.zentara.tickerapp.models.League;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LeaguesCreationActivity extends BaseActivity {

    /**
     * Key under which a League is passed between levels; startChildLeagueIntent writes it and
     * onCreate reads it, so both must use this same constant.
     */
    private static final String leagueIntentObjectName = "parentLeague";

    private ListView listView;
    /**
     * Holds the list returned by the service; the click listener indexes into it by position, so
     * it must match what the adapter shows.
     */
    private List<League> leaguesList;
    private LeagueListCreationAdapter adapter;
    /**
     * Null at the top level; otherwise the league whose children are listed, read from the intent
     * in onCreate and also read by the creation dialog.
     */
    private League parentLeague;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_league);

        listView = (ListView) findViewById(android.R.id.list);
        parentLeague = (League)getIntent().getSerializableExtra(leagueIntentObjectName);
        initDFPAd(R.id.base_layout_activity_league);

        // At the top level there is no parent league, so the title is left empty instead of
        // showing a name.
        if(parentLeague == null){
            setTitle("");
        } else {
            setTitle(parentLeague.getName());
        }

        loadLeagues();

        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // One screen-view hit is sent per onCreate under the fixed screen name set here.
        mTracker.setScreenName("League Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void loadLeagues(){
        // Id 0 is what the service is asked for when no parent was passed, that is, the top level.
        int parentLeagueId = 0;
        if(parentLeague != null) {
            parentLeagueId = parentLeague.getId();
        }
        League.leagueService().leagues(parentLeagueId,new retrofit.Callback<List<League>>() {
            @Override
            public void success(List<League> leagueList, Response response) {
                leaguesList = leagueList;
                // Creation of child leagues is passed as false at the top level; below it, the
                // parent league's own flag decides.
                if(parentLeague == null){
                    adapter = new LeagueListCreationAdapter(LeaguesCreationActivity.this, leaguesList, false);
                } else {
                    adapter = new LeagueListCreationAdapter(LeaguesCreationActivity.this, leaguesList, parentLeague.getCreationOfChildAllowed());
                }
                listView.setAdapter(adapter);
                setListViewOnClickListener();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                showRetrofitToast(error);
            }
        });

        setListViewOnClickListener();
    }

    private void setListViewOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to size - 1 are leagues; a position equal to the list size, for
                // example 3 when three leagues came back, is treated as the row that opens the
                // creation dialog.
                if(position == leaguesList.size()){
                    DialogFragment newFragment = new LeagueCreationDialogFragment();
                    newFragment.show(getSupportFragmentManager(),"leagueCreationDialog");
                } else {
                    League league = leaguesList.get(position);
                    // A league without sub-leagues ignores the tap.
                    if(league.getHasSubLeagues()){
                        startChildLeagueIntent(league);
                    }
                }
            }
        });
    }

    /**
     * Starts a new instance of this activity with the tapped league as its parent, so the next
     * level loads that league's children in its own onCreate.
     */
    private void startChildLeagueIntent(League league){
        Intent intent = new Intent(LeaguesCreationActivity.this, LeaguesCreationActivity.class);
        intent.putExtra(leagueIntentObjectName, league);
        startActivity(intent);
    }

    public static class LeagueCreationDialogFragment extends DialogFragment{

        /**
         * Set in onAttach only when the host is a LeaguesCreationActivity; the send handler reads
         * the host's parentLeague and context through it.
         */
        private LeaguesCreationActivity mActivity;

        /**
         * The empty public constructor lets the framework re-create the fragment, for example
         * after a configuration change.
         */
        public LeagueCreationDialogFragment(){
        }

        @Override
        public void onAttach(Activity activity) {
            if(activity instanceof LeaguesCreationActivity){
                mActivity = (LeaguesCreationActivity)activity;
            }
            super.onAttach(activity);
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.RSLDialogTheme);
            // The form is inflated with no parent because the AlertDialog places the view itself
            // through setView.
            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_league_form,null);
            builder.setView(dialogView)
                    .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            EditText nameTextView = (EditText)dialogView.findViewById(R.id.leagueName);
                            String name = nameTextView.getText().toString();
                            // An empty name sends nothing; the dialog still closes, as it does for
                            // any AlertDialog button.
                            if(!name.equals("")){
                                // The new league is built from the typed name, as a child of
                                // the league on show, and sent through leagueServiceV2.
                                League league = new League(name);
                                league.setParent(mActivity.parentLeague.getId());
                                League.leagueServiceV2().createLeague(league, new retrofit.Callback<League>() {
                                    @Override
                                    public void success(League league, Response response) {
                                        // Success only shows a toast; nothing here reloads the
                                        // list on screen.
                                        Toast.makeText(mActivity.getBaseContext(),"Liga erstellt",Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // Failure shows the error's own text in a long toast.
                                        Toast.makeText(mActivity.getBaseContext(),error.toString(),Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel closes the dialog without reading the form.
                            LeagueCreationDialogFragment.this.getDialog().cancel();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
