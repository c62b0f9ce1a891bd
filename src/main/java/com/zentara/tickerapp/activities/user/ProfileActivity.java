/*
 * Shows the signed-in user's profile and offers a logout menu entry. onCreate inflates the layout
 * into the base container and starts loadProfile, which fetches the profile through a user service
 * built from getCurrentUser(). Only on success are the views looked up and filled by initViews,
 * and the first and last name written to the USER_CONFIG preferences by storeFullName. Failures go
 * to the base activity's error toast, and the logout item clears the stored user through
 * User.logout before closing the screen.
 */
package com.zentara.tickerapp.activities.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.models.Constants;
import com.zentara.tickerapp.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileActivity extends BaseActivity {

    /**
     * These TextView fields stay null until the profile request succeeds, because initViews is the
     * only place that assigns them.
     */
    private TextView cityLabelTextView;
    private TextView cityTextView;
    private TextView numberOfFavoritesLabelTextView;
    private TextView numberOfFavoritesTextView;
    private TextView numberOfTickeredGamesLabelTextView;
    private TextView numberOfTickeredGamesTextView;
    private TextView pointsLabelTextView;
    private TextView pointsTextView;
    private TextView userFullnameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_profile);

        loadProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Logout works on the same USER_CONFIG preferences file that storeFullName writes to.
            User.logout(getSharedPreferences(Constants.USER_CONFIG, MODE_PRIVATE));
            // finish() closes this screen right after logout, so the logged-out user's profile is
            // no longer shown.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadProfile() {
        // The request is asynchronous: onCreate returns before the profile arrives, and the layout
        // shows its default content until success runs initViews.
        User.userService(getCurrentUser()).myProfile(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                initViews(user);
                storeFullName(user);
            }

            @Override
            public void failure(RetrofitError error) {
                showRetrofitToast(error);
            }
        });
    }

    private void initViews(User user) {

        userFullnameTextView = (TextView) findViewById(R.id.userFullnameTextView);
        userFullnameTextView.setTypeface(DINPRO_REGULAR);
        userFullnameTextView.setText(user.getFullName());

        cityLabelTextView = (TextView) findViewById(R.id.cityLabelTextView);
        cityLabelTextView.setTypeface(DINPRO_LIGHT);

        cityTextView = (TextView) findViewById(R.id.cityTextView);
        cityTextView.setTypeface(DINPRO_MEDIUM);
        cityTextView.setText(user.getCity());

        numberOfFavoritesTextView = (TextView) findViewById(R.id.numberOfFavoritesTextView);
        numberOfFavoritesTextView.setTypeface(DINPRO_MEDIUM);
        // Integer.toString is needed because TextView.setText(int) would treat the number as a
        // string resource id; a count of 3 would be looked up as resource 3 and fail.
        numberOfFavoritesTextView.setText(Integer.toString(user.getNumberOfFavoriteTeams()));

        numberOfFavoritesLabelTextView = (TextView) findViewById(R.id.numberOfFavoritesLabelTextView);
        numberOfFavoritesLabelTextView.setTypeface(DINPRO_LIGHT);

        numberOfTickeredGamesTextView = (TextView) findViewById(R.id.numberOfTickeredGamesTextView);
        numberOfTickeredGamesTextView.setTypeface(DINPRO_MEDIUM);
        numberOfTickeredGamesTextView.setText(Integer.toString(user.getNumberOfTickeredGames()));

        numberOfTickeredGamesLabelTextView = (TextView) findViewById(R.id.numberOfTickeredGamesLabelTextView);
        numberOfTickeredGamesLabelTextView.setTypeface(DINPRO_LIGHT);

        pointsTextView = (TextView) findViewById(R.id.pointsTextView);
        pointsTextView.setTypeface(DINPRO_MEDIUM);
        pointsTextView.setText(Integer.toString(user.getPoints()));

        pointsLabelTextView = (TextView) findViewById(R.id.pointsLabelTextView);
        pointsLabelTextView.setTypeface(DINPRO_LIGHT);
    }

    private void storeFullName(User user) {
        SharedPreferences settings = getSharedPreferences(Constants.USER_CONFIG, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.SHARED_PREFERENCES_FIRSTNAME, user.getFirstName());
        editor.putString(Constants.SHARED_PREFERENCES_LASTNAME, user.getLastName());
        // commit() writes synchronously, so both names are in the file before
        // addLoginButtonHandling runs.
        editor.commit();

        super.addLoginButtonHandling();
    }
}
