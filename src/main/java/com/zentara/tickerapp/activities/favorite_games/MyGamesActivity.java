/*
 * Shows the current user's games grouped by date, loaded in windows given as from/to integers,
 * negative for past games. The first load asks for 0 to 3. The header button loads older windows
 * and the footer button loads newer ones. Each result is merged into gamesList: before it for past
 * windows, after it for future ones. After each merge a new adapter is built over the whole list,
 * the click listener is reattached, the next window for that direction is computed, and the two
 * buttons are shown or hidden from the server's has-more flags.
 */
package com.zentara.tickerapp.activities.favorite_games;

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
import com.zentara.tickerapp.models.PaginatedGames;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyGamesActivity extends BaseActivity {

    private List<GamesByDate> gamesList;
    private ExpandableListView expandableListView;
    private GamesByDateAdapter gamesByDateAdapter;
    private View headerView;
    private View footerView;

    /**
     * Past windows count down from -4..-1 and future windows count up from 0..3, each spanning
     * step values, so the two directions never request the same value.
     */
    private int fromPast;
    private int toPast;
    private int fromFuture;
    private int toFuture;
    private int step;

    private boolean hasMorePastGames;
    private boolean hasMoreFutureGames;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.loadActivityIntoContainer(R.layout.activity_my_games);
        fromPast = -4;
        toPast = -1;
        fromFuture = 0;
        toFuture = 3;
        step = 4;

        hasMorePastGames = true;
        hasMoreFutureGames = true;

        expandableListView = (ExpandableListView) findViewById(android.R.id.list);
        // The header holds the older-games button and the footer holds the newer-games button,
        // matching setHeaderLoadMoreButton and setFooterLoadMoreButton. Both start hidden until a
        // response reports more games.
        headerView = View.inflate(this, R.layout.list_footer_load_older, null);
        footerView = View.inflate(this, R.layout.list_header_load_newer, null);
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);

        // Header and footer are added before any adapter is set, because older Android versions
        // require addHeaderView to come before setAdapter.
        expandableListView.addHeaderView(headerView);
        expandableListView.addFooterView(footerView);

        // Only the first future window is requested at start; older games come only through the
        // header button.
        loadMyGames(true, fromFuture, toFuture);
        initDFPAd(R.id.myGamesRelativeLayout);

        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Meine Spiele Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void loadMyGames(final boolean future, final int from, final int to) {
        PaginatedGames.paginatedGamesService(getCurrentUser()).myGames(from, to, new Callback<PaginatedGames>() {
            @Override
            public void success(PaginatedGames paginatedGames, Response response) {

                // The merge runs before the null check below, so the first non-null response
                // becomes gamesList itself.
                populateGameList(future, paginatedGames.getGamesByDate());

                // While every response has had no groups, nothing is shown and the window does not
                // move.
                if (gamesList != null) {
                    gamesByDateAdapter = new GamesByDateAdapter(MyGamesActivity.this, gamesList);
                    expandableListView.setAdapter(gamesByDateAdapter);
                    gamesByDateAdapter.notifyDataSetChanged();
                    setListViewOnClickListener();

                    // Example: after the first load, fromFuture becomes 4 and toFuture 7. The
                    // first older load asks for -4..-1, after which the past window becomes
                    // -8..-5. A failed load never reaches this line, so a retry repeats the same
                    // range.
                    handleLoadMoreButtons(paginatedGames.isHasMorePastGames(), paginatedGames.isHasMoreFutureGames(), future);
                }
            }

            @Override
            public void failure(RetrofitError error) {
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

    private void populateGameList(boolean future, List<GamesByDate> games) {
        // The first non-null list is adopted as is, so later merges change that list object.
        if(gamesList == null) {
            gamesList = games;
        } else if (games != null) {
            if(future) {
                gamesList.addAll(games);
            } else {
                // For a past window the fetched groups take the front: the existing groups are
                // appended to them and the combined list replaces gamesList, so older groups come
                // first.
                games.addAll(gamesList);
                gamesList = games;
            }

        }
    }

    private void handleLoadMoreButtons(boolean hasMorePastGames, boolean hasMoreFutureGames, boolean future) {
        if(future) {
            fromFuture = fromFuture + step;
            toFuture = toFuture + step;
        } else {
            fromPast = fromPast - step;
            toPast = toPast - step;
        }

        // The server's flags replace the stored ones on every load, so a newer-games load can also
        // hide or reshow the older-games header.
        this.hasMorePastGames = hasMorePastGames;
        this.hasMoreFutureGames = hasMoreFutureGames;

        setHeaderLoadMoreButton();
        setFooterLoadMoreButton();
    }

    private void setListViewOnClickListener() {

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // groupPosition picks the date group and childPosition picks the game within it,
                // both counted in the merged gamesList that the current adapter was built from.
                Game intentGame = gamesList.get(groupPosition).getGames().get(childPosition);

                Intent intent = new Intent(MyGamesActivity.this, GameActivity.class);
                intent.putExtra("game", intentGame);
                startActivity(intent);

                return true;
            }
        });
    }

    private void setHeaderLoadMoreButton() {
        if(!hasMorePastGames) {
            // Besides hiding the header, the button itself is looked up in the activity's view
            // tree and hidden when found.
            View viewToHide = findViewById(R.id.list_load_older_button);
            if(headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            if (viewToHide != null) {
                viewToHide.setVisibility(View.GONE);
            }
        } else {
            if(headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void setFooterLoadMoreButton() {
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
     * Both loaders take a View so they fit Android's signature for click handlers named in layout
     * XML. Each one requests the stored window for its direction.
     */
    public void loadOlderGames(View view) {
        loadMyGames(false, fromPast, toPast);
    }

    public void loadNewerGames(View view) {
        loadMyGames(true, fromFuture, toFuture);
    }
}
