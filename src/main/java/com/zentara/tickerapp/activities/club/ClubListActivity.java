/*
 * Lists all clubs and lets the user narrow the list with a toolbar search and open one club.
 * onCreate requests the clubs asynchronously. On success the list becomes the adapter's data and
 * the row click listener is attached. Each text change in the search view goes into the adapter's
 * filter. A row click reads the filtered item, clears the query, then starts ClubDetailActivity
 * with the club as a serializable extra under "club". The screen view is also sent to the
 * application's analytics tracker.
 */
package com.zentara.tickerapp.activities.club;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.adapter.ClubListAdapter;
import com.zentara.tickerapp.models.Club;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClubListActivity extends BaseActivity {

    private ListView listView;
    private ClubListAdapter clubListAdapter;
    private List<Club> clubList;
    private Tracker mTracker;

    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.loadActivityIntoContainer(R.layout.activity_club_list);

        listView = (ListView) findViewById(android.R.id.list);

        // No current user is passed here, unlike the detail screen. Until this callback runs,
        // clubListAdapter is null and no click listener exists.
        Club.clubService(null).clubs(new Callback<List<Club>>() {

            @Override
            public void success(List<Club> retrievedClubs, Response response) {

                clubList = retrievedClubs;
                clubListAdapter = new ClubListAdapter(ClubListActivity.this, clubList);
                listView.setAdapter(clubListAdapter);

                listView.setTextFilterEnabled(true);
                // The click listener is attached only once the adapter exists, because onItemClick
                // reads rows from clubListAdapter.
                setListViewOnClickListener();

                clubListAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure only shows the error text. The list gets no adapter, so typing in the
                // search view then filters nothing.
                Toast.makeText(getBaseContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });

        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Club Liste Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_club_list, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The menu item with id search must carry a support-library SearchView as its action view
        // for this cast to succeed.
        searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling, which
                // uses the searchable configuration set above.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // The menu can be built before the clubs arrive. Until the adapter exists, text
                // changes are ignored.
                if (clubListAdapter != null) {
                    clubListAdapter.getFilter().filter(newText);
                }
                // Returning true marks the text change as handled.
                return true;
            }
        });
        return true;
    }

    private void setListViewOnClickListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // The item is read from the adapter rather than from clubList, so the position
                // matches the row the user sees. It is read before the query is cleared, which
                // resets the filter.
                Club intentClub = (Club) clubListAdapter.getItem(position);
                // Clearing is skipped when the search view is not on screen. Passing false sets
                // the text without submitting it as a query.
                if (searchView.isShown()){
                    searchView.setQuery("", false);
                }
                Intent intent = new Intent(ClubListActivity.this, ClubDetailActivity.class);
                intent.putExtra("club", intentClub);
                startActivity(intent);
            }
        });
    }

}
