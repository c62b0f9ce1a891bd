/*
 * Shows the games of one team, passed in the intent under "team" and loaded from the server by the
 * team's id. On success the games go into a TeamGamesByDateAdapter on the expandable list, and
 * only then is the child click listener attached, so no click reaches gamesList before it is set.
 * A child click starts GameActivity with a Game under "game". Failures are split into errors with
 * no HTTP response, a no-games message, and other server errors. The screen view is sent to the
 * analytics tracker.
 */
package com.zentara.tickerapp.activities.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.adapter.TeamGamesByDateAdapter;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.Team;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TeamGamesActivitiy extends BaseActivity {

    private Team team;
    private List<Game> gamesList;
    private ExpandableListView expandableListView;
    private TeamGamesByDateAdapter gamesByDateAdapter;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.loadActivityIntoContainer(R.layout.activity_team_games_activitiy);
        // The team must be present, because its id is read in loadTeamGames.
        team = (Team) getIntent().getSerializableExtra("team");

        // The layout must contain an ExpandableListView with the platform list id for this cast
        // and lookup to succeed.
        expandableListView = (ExpandableListView) findViewById(android.R.id.list);

        loadTeamGames(team);
        initDFPAd(R.id.teamGamesRelativeLayout);

        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Team Spiele Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    private void loadTeamGames(Team team) {
        Team.teamService(getCurrentUser()).games(team.getId(), new Callback<List<Game>>() {
            @Override
            public void success(List<Game> gameList, Response response) {
                gamesList = gameList;
                // A null body leaves the list without an adapter and without a click listener.
                if(gamesList != null) {
                    gamesByDateAdapter = new TeamGamesByDateAdapter(TeamGamesActivitiy.this, gamesList);
                    expandableListView.setAdapter(gamesByDateAdapter);
                    gamesByDateAdapter.notifyDataSetChanged();
                    setListViewOnClickListener();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // With no response, the request never got an HTTP answer, so only the generic
                // Retrofit toast applies.
                if (error.getResponse() == null) {
                    showRetrofitToast(error);
                } else if(error.getResponse().getStatus() == 404 || error.getResponse().getBody() == null) {
                    showToast("Keine Spiele vorhanden");
                } else {
                    showRetrofitToast(error);
                }
            }
        });
    }

    private void setListViewOnClickListener() {

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // The game is looked up by groupPosition in gamesList, the same list the adapter
                // was built from.
                Game intentGame = gamesList.get(groupPosition);

                Intent intent = new Intent(TeamGamesActivitiy.this, GameActivity.class);
                intent.putExtra("game", intentGame);
                startActivity(intent);

                // Returning true consumes the click, so the list does no further handling of it.
                return true;
            }
        });
    }
}
