/*
 * Shows a group's games in an expandable list grouped by date and lets the user page to older and
 * newer games. Each request goes through loadGames. Its success handler merges the new dates into
 * gamesList, rebuilds the adapter, advances only the window it used, and updates header and footer
 * visibility from the server's more-games flags. The windows and flags are state shared by these
 * steps, and a window moves only after a successful merge.
 */
package com.zentara.tickerapp.activities.league;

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
import com.zentara.tickerapp.adapter.GamesByDateAdapter;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.GamesByDate;
import com.zentara.tickerapp.models.Group;
import com.zentara.tickerapp.models.PaginatedGames;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupGamesActivity extends BaseActivity {

    private ExpandableListView expandableListView;
    private GamesByDateAdapter gamesByDateAdapter;
    private List<GamesByDate> gamesList;
    private Group group;

    private Tracker mTracker;
    // for Paging

    private View headerView;
    private View footerView;

    /**
     * Past window: it starts at -4..-1 and moves down by step after each successful older load.
     */
    private int fromPast;
    private int toPast;

    /**
     * Future window: it starts at 0..3 and becomes 4..7 after the first successful load.
     */
    private int fromFuture;
    private int toFuture;

    /**
     * Shift applied to both bounds of a window; it matches the initial spans -4..-1 and 0..3, so
     * consecutive windows do not overlap.
     */
    private int step;

    private boolean hasMorePastGames;
    private boolean hasMoreFutureGames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_group_games);

        // Initialize paging Parameters
        fromPast = -4;
        toPast = -1;
        fromFuture = 0;
        toFuture = 3;
        step = 4;
        hasMorePastGames = true;
        hasMoreFutureGames = true;

        // The caller must pass a Group under the key "group"; without it getName throws.
        group = (Group) getIntent().getSerializableExtra("group");
        setTitle(group.getName());

        expandableListView = (ExpandableListView) findViewById(android.R.id.list);

        // Attach header and footer views for loading more games
        headerView = View.inflate(this, R.layout.list_footer_load_older, null);
        footerView = View.inflate(this, R.layout.list_header_load_newer, null);
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        expandableListView.addHeaderView(headerView);
        expandableListView.addFooterView(footerView);

        // Load data
        loadGames(true, fromFuture, toFuture);

        initDFPAd(R.id.groupGamesRelativeLayout);

        // Obtain the shared Tracker instance.
        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Gruppen Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The future flag chooses both the end of gamesList that receives the result and the window
     * that is advanced afterward; from and to are sent unchanged to groupGames.
     */
    private void loadGames(final boolean future, int from, int to) {
        PaginatedGames.paginatedGamesService(this.getCurrentUser()).groupGames(group.getId(), from, to, new Callback<PaginatedGames>() {
            @Override
            public void success(PaginatedGames games, Response response) {
                populateGameList(future, games.getGamesByDate());
                // gamesList stays null when the first response has no dates; then nothing is shown
                // and neither window moves, so the next request asks for the same range.
                if(gamesList != null) {
                    gamesByDateAdapter = new GamesByDateAdapter(GroupGamesActivity.this, gamesList);
                    expandableListView.setAdapter(gamesByDateAdapter);
                    gamesByDateAdapter.notifyDataSetChanged();
                    setListViewOnClickListener();
                    handleLoadMoreButtons(games.isHasMorePastGames(), games.isHasMoreFutureGames(), future);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A 404 or an empty body counts as "no games" and gets a fixed message; other
                // failures, including those without a response, go to the generic toast. Paging
                // state is left unchanged on any failure.
                if(retrofitError.getResponse() != null
                        && (retrofitError.getResponse().getStatus() == 404 || retrofitError.getResponse().getBody() == null)) {
                    showToast("Keine Spiele vorhanden");
                } else {
                    showRetrofitToast(retrofitError);
                }
            }
        });
    }

    private void populateGameList(boolean future, List<GamesByDate> gamesToAppend) {
        if (gamesList == null) {
            gamesList = gamesToAppend;
        } else if (gamesToAppend != null) {
            // Append newer games, prepend older games
            if(future) {
                gamesList.addAll(gamesToAppend);
            }
            else {
                // Older dates go in front: the new page keeps its order and the existing dates
                // follow it, e.g. existing [D3,D4] plus older [D1,D2] gives [D1,D2,D3,D4].
                gamesToAppend.addAll(gamesList);
                gamesList = gamesToAppend;
            }
        }
    }

    /**
     * Both flags are overwritten from every response, whatever the direction, while only the
     * window just used is shifted; e.g. after the first future load the future window is 4..7 and
     * the past window stays -4..-1.
     */
    private void handleLoadMoreButtons(boolean hasMorePastGames,boolean hasMoreFutureGames , boolean future) {
        if(future) {
            fromFuture += step;
            toFuture += step;
        }
        else {
            fromPast -= step;
            toPast -= step;
        }

        this.hasMorePastGames = hasMorePastGames;
        this.hasMoreFutureGames = hasMoreFutureGames;

        setHeaderLoadMoreButton();
        setFooterLoadMoreButton();
    }

    private void setListViewOnClickListener() {
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // The positions index straight into gamesList, the same list the adapter was built
                // from; returning true marks the click as handled.
                Game selectedGame = gamesList.get(groupPosition).getGames().get(childPosition);

                Intent intent = new Intent(GroupGamesActivity.this, GameActivity.class);
                intent.putExtra("game", selectedGame);
                startActivity(intent);
                return true;
            }
        });
    }


    private void setHeaderLoadMoreButton() {
        // hide the load-older button when there are no more past games
        if(!hasMorePastGames) {
            // Besides the header view, the button with this id is looked up in the activity's
            // views and hidden too; the else branch only shows the header again.
            View viewToHide = findViewById(R.id.list_load_older_button);

            if(headerView != null) {
                headerView.setVisibility(View.GONE);
            }

            if(viewToHide != null) {
                viewToHide.setVisibility(View.GONE);
            }

        } else {
            if(headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setFooterLoadMoreButton() {
        // hide the load-newer button when there are no more future games
        if(!hasMoreFutureGames) {
            View viewToHide = findViewById(R.id.list_load_newer_button);

            if(footerView != null) {
                footerView.setVisibility(View.GONE);
            }

            if(viewToHide != null) {
                viewToHide.setVisibility(View.GONE);
            }

        } else {
            if(footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both methods take a View so they fit the signature of a click handler; each requests the
     * current window for its direction.
     */
    public void loadOlderGames(View view) {
        loadGames(false, fromPast, toPast);
    }

    public void loadNewerGames(View view) {
        loadGames(true, fromFuture, toFuture);
    }
}
