/*
 * Shows one club's details. The club passed in the launching intent supplies the title at once,
 * then loadClub fetches the club again by its id, and initViews fills the number, logo, name,
 * address and team list from the fetched copy. The view fields are looked up only inside
 * initViews, so they stay null until the first successful response. A failed request only shows a
 * toast and leaves the layout unfilled. The screen view is sent to the application's analytics
 * tracker with the club name in the screen name.
 */
package com.zentara.tickerapp.activities.club;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.adapter.TeamListAdapter;
import com.zentara.tickerapp.models.Club;
import com.zentara.tickerapp.models.Team;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClubDetailActivity extends BaseActivity {

    private Club club;
    private List<Team> teamList;

    private TextView numberTextView;
    private ImageView logoImageView;
    private TextView nameTextView;
    private TextView streetTextView;
    private TextView cityTextView;
    private ListView teamListView;


    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.loadActivityIntoContainer(R.layout.activity_club_detail);
        // ClubListActivity sets this extra under the key "club". It must be present and be a Club,
        // because its name is read on the next line.
        club = (Club) getIntent().getSerializableExtra("club");
        setTitle(club.getName());

        loadClub();

        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Club ("+club.getName()+")");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void loadClub() {
        // The request runs asynchronously, so onCreate returns before any view is filled. The
        // current user is passed to the service factory.
        Club.clubService(getCurrentUser()).club(club.getId(), new Callback<Club>() {
            @Override
            public void success(Club retrievedClub, Response response) {
                initViews(retrievedClub);
            }

            @Override
            public void failure(RetrofitError error) {
                showRetrofitToast(error);
            }
        });
    }

    public void initViews(Club retrievedClub) {
        numberTextView = (TextView) findViewById(R.id.numberTextView);
        logoImageView = (ImageView) findViewById(R.id.logoImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        streetTextView = (TextView) findViewById(R.id.streetTextView);
        cityTextView = (TextView) findViewById(R.id.cityTextView);
        teamListView = (ListView) findViewById(R.id.teamListView);

        numberTextView.setText("Verein-Nr. " + Integer.toString(retrievedClub.getNumber()));

        // An empty logo URL skips loading, which leaves whatever image the layout defines.
        if(!retrievedClub.getLogoUrl().equals("")) {
            Picasso
                    .with(getBaseContext())
                    .load(retrievedClub.getLogoUrl())
                    .into(logoImageView);
        }
        nameTextView.setText(retrievedClub.getName());
        streetTextView.setText(retrievedClub.getStreet());
        // The city line is written only when both parts exist; otherwise the text view keeps its
        // layout text rather than showing "null".
        if(retrievedClub.getPostalCode() != null && retrievedClub.getCity() != null) {
            cityTextView.setText(retrievedClub.getPostalCode() + " " + retrievedClub.getCity());
        }
        teamList = retrievedClub.getTeams();
        // The adapter is built from getTeams() directly; teamList holds the same reference.
        teamListView.setAdapter(new TeamListAdapter(this, retrievedClub.getTeams()));

    }

}
