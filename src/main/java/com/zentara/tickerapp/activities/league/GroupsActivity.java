/*
 * Lists the groups of the league passed in the intent and opens a group's games when one is
 * tapped. Groups are fetched asynchronously. The success handler stores the list, builds the
 * adapter and registers the tap handler. That handler reads groupsList at click time and passes
 * the chosen Group to GroupGamesActivity.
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
import com.zentara.tickerapp.adapter.GroupListAdapter;
import com.zentara.tickerapp.models.Group;
import com.zentara.tickerapp.models.League;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupsActivity extends BaseActivity {

    private GroupListAdapter adapter;
    private ListView listView;

    private List<Group> groupsList;
    private League parentLeague;

    private Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_groups);
        listView = (ListView) findViewById(android.R.id.list);

        parentLeague = (League) getIntent().getSerializableExtra("parentLeague");

        initDFPAd(R.id.base_layout_activity_group);

        // Without a parent league the title is set to an empty string.
        if (parentLeague == null) {
            setTitle("");
        } else {
            setTitle(this.parentLeague.getName());
        }
        loadGroups();

        // Obtain the shared Tracker instance.
        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Gruppen Screen");
        // GroupGamesActivity and GroupsCreationActivity send the same screen name, so their views
        // are counted together.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    private void loadGroups() {
        // When no parent league was passed, the request is made with id 0.
        int parentLeagueId = 0;
        if(parentLeague != null) {
            parentLeagueId = parentLeague.getId();
        }

        Group.groupService().groups(parentLeagueId, new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groups, Response response) {
                // The click handler indexes this same list by row position.
                groupsList = groups;
                adapter = new GroupListAdapter(GroupsActivity.this, groupsList);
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
                final Group item = groupsList.get(position);
                Intent intent = new Intent(GroupsActivity.this, GroupGamesActivity.class);
                // GroupGamesActivity reads the Group back from the "group" key as a Serializable
                // extra.
                intent.putExtra("group", item);
                startActivity(intent);
            }
        });
    }
}
