/*
 * Walks the league tree one level per screen: each instance loads the leagues under the league
 * passed in. A tap opens another LeaguesActivity for a league with sub-leagues, or GroupsActivity
 * for one without. The same extra key carries the chosen league in both cases, so the next screen
 * reads it as its own parent.
 */
package com.zentara.tickerapp.activities.league;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.adapter.LeagueListAdapter;
import com.zentara.tickerapp.models.League;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LeaguesActivity extends BaseActivity {

    /**
     * GroupsActivity and GroupsCreationActivity read this same key as a literal string, so
     * changing it here breaks those screens.
     */
    private static final String leagueIntentObjectName = "parentLeague";


    private LeagueListAdapter adapter;
    private ListView listView;

    private List<League> leaguesList;
    private League parentLeague;

    // for google analytics
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_league);
        listView = (ListView) findViewById(android.R.id.list);

        // This is null when no league was passed; the title is then cleared and id 0 is requested.
        parentLeague = (League) getIntent().getSerializableExtra(leagueIntentObjectName);

        initDFPAd(R.id.base_layout_activity_league);

        if (parentLeague == null) {
            setTitle("");
        } else {
            setTitle(this.parentLeague.getName());
        }
        loadLeagues();

        // Obtain the shared Tracker instance.
        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("League Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    private void loadLeagues() {
        int parentLeagueId = 0;
        if(parentLeague != null) {
            parentLeagueId = parentLeague.getId();
        }
        League.leagueService().leagues(parentLeagueId, new Callback<List<League>>() {
            @Override
            public void success(List<League> leagueList, Response response) {
                // The click handler indexes this list by row position at click time.
                leaguesList = leagueList;
                adapter = new LeagueListAdapter(LeaguesActivity.this, leaguesList);
                listView.setAdapter(adapter);
                setListViewOnClickListener();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showRetrofitToast(retrofitError);
            }
        });

        setListViewOnClickListener();
    }

    private void setListViewOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final League item = leaguesList.get(position);
                // The sub-league flag alone picks the next screen; e.g. a league with sub-leagues
                // opens a new instance of this activity, titled with that league's name.
                if(item.getHasSubLeagues()) {
                    startChildLeagueIntent(item);
                } else {
                    startGroupIntent(item);
                }

            }
        });
    }

    private void startGroupIntent(final League item) {
        Intent intent = new Intent(LeaguesActivity.this, GroupsActivity.class);
        intent.putExtra(leagueIntentObjectName, item);
        startActivity(intent);
    }

    private void startChildLeagueIntent(final League item) {
        // Starting this same class stacks one screen per level, so Back returns up the tree one
        // level at a time.
        Intent intent = new Intent(LeaguesActivity.this, LeaguesActivity.class);
        intent.putExtra(leagueIntentObjectName, item);
        startActivity(intent);
    }
}
