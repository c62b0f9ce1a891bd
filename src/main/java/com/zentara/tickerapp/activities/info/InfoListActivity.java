/*
 * Lists two fixed info entries and opens the matching info screen when one is tapped. The position
 * of each entry decides where a tap leads: the click handler maps position 0 to ImpressumActivity
 * and position 1 to DisclaimerActivity, so the list and the switch must change together. A
 * screen-view hit is sent once per creation.
 */
package com.zentara.tickerapp.activities.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;

import java.util.ArrayList;

public class InfoListActivity extends BaseActivity {
    private ListView listView;
    private ArrayAdapter<String> navigationAdapter;
    private ArrayList<String> navigationItems;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_info_list);
        // android.R.id.list is the platform list id, so the layout must declare its ListView with
        // that id, or listView is null and setAdapter fails.
        listView = (ListView) findViewById(android.R.id.list);

        navigationItems = new ArrayList<String>();
        // The order in which entries are added fixes the positions that the click handler switches
        // on.
        navigationItems.add("Impressum");
        navigationItems.add("Nutzungsbedingungen");


        navigationAdapter = new ArrayAdapter<String>(this, R.layout.default_list_item, navigationItems);

        listView.setAdapter(navigationAdapter);
        setListViewOnClickListener();

        navigationAdapter.notifyDataSetChanged();

        // Obtain the shared Tracker instance.
        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Info Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Registers the tap handler; each tap starts a new activity on top of this one.
     */
    private void setListViewOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0 : {
                        Intent intent = new Intent(InfoListActivity.this, ImpressumActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(InfoListActivity.this, DisclaimerActivity.class);
                        startActivity(intent);
                        break;
                    }
                    // Any other position does nothing; the two-item list never produces one.
                    default: {
                        break;
                    }
                }
            }
        });
    }
}
