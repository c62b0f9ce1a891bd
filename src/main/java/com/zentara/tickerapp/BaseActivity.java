/*
 * Wraps every screen in a navigation drawer and gives it shared helpers for login state, toasts,
 * Retrofit error messages and an ad banner. onCreate sets the base layout that holds the drawer
 * and a content frame. Subclasses call super.onCreate and then loadActivityIntoContainer to place
 * their own layout in that frame. Each onResume reads the login state from the USER_CONFIG
 * preferences and rewires the drawer's header text. Tapping that text opens either the login
 * dialog, whose button calls login, or the profile screen. A successful login writes the
 * credentials and names to those preferences and recreates the activity, so getCurrentUser then
 * returns the user.
 */
package com.zentara.tickerapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zentara.tickerapp.activities.club.ClubListActivity;
import com.zentara.tickerapp.activities.favorite_games.MyGamesActivity;
import com.zentara.tickerapp.activities.game.GameFormActivity;
import com.zentara.tickerapp.activities.info.InfoListActivity;
import com.zentara.tickerapp.activities.league.LeaguesActivity;
import com.zentara.tickerapp.activities.news.NewsListActivity;
import com.zentara.tickerapp.activities.today.TodayActivitiy;
import com.zentara.tickerapp.activities.user.PasswordResetActivity;
import com.zentara.tickerapp.activities.user.ProfileActivity;
import com.zentara.tickerapp.activities.user.SignUpActivity;
import com.zentara.tickerapp.adapter.MenuAdapter;
import com.zentara.tickerapp.models.Constants;
import com.zentara.tickerapp.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of every screen: the navigation drawer around the screen's own layout, the login entry at
 * the top of the drawer, the logged-in user, toasts and the ad banner.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The screens the drawer rows open, in the order of R.array.drawer_items.
     */
    private static final Class<?>[] DRAWER_ACTIVITIES = {TodayActivitiy.class, LeaguesActivity.class,
            ClubListActivity.class, MyGamesActivity.class, GameFormActivity.class, NewsListActivity.class,
            InfoListActivity.class};

    /**
     * Public instance fields, so subclasses such as NewsDetailActivity can set them on their text
     * views; each is a system sans-serif family in the named weight.
     */
    public final Typeface DINPRO_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public final Typeface DINPRO_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    public final Typeface DINPRO_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public final Typeface DINPRO_BOLD = Typeface.create("sans-serif", Typeface.BOLD);

    /**
     * Kept as a field so the drawer row and login click handlers can close the drawer before they
     * leave the screen.
     */
    private DrawerLayout drawerLayout;
    /**
     * Must receive syncState, configuration changes and option-item taps; this class forwards all
     * three below.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Its text and click listener are replaced on every resume to match the current login state.
     */
    private TextView drawerLoginTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById. A subclass that called setContentView itself would
        // replace the drawer layout, so subclasses use loadActivityIntoContainer instead.
        setContentView(R.layout.activity_base);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLoginTextView = (TextView) findViewById(R.id.drawerLoginTextView);
        drawerLoginTextView.setTypeface(DINPRO_MEDIUM);

        ListView drawerListView = (ListView) findViewById(R.id.drawerListView);
        // Row labels and icon names come from two parallel string-array resources, one entry per
        // row.
        drawerListView.setAdapter(new MenuAdapter(this, this, R.layout.menu_list_row_layout,
                getResources().getStringArray(R.array.drawer_items), getResources().getStringArray(R.array.drawer_icons)));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // The row position indexes DRAWER_ACTIVITIES directly, so position 0 opens
                // TodayActivitiy. R.array.drawer_items must therefore keep the same order and be
                // no longer than the class array, or a tap throws ArrayIndexOutOfBoundsException.
                startActivity(new Intent(BaseActivity.this, DRAWER_ACTIVITIES[position]));
            }
        });

        // The toggle links the action bar's home icon to the drawer. Registering it as a drawer
        // listener lets it update the icon as the drawer slides.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home icon that the toggle turns into the drawer indicator; taps on it arrive
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the instance state is restored, so the indicator matches whether the drawer
        // came back open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator after a rotation or other configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login or logout on another screen shows here too.
        addLoginButtonHandling();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-icon tap by opening or closing the drawer and returns true;
        // any other item falls through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Puts a screen's layout into the drawer's content area.
     */
    protected void loadActivityIntoContainer(int layoutResID) {
        // attachToRoot true appends the layout to contentFrame. Calling this twice would stack two
        // layouts, and findViewById in the subclass only finds these views after this call.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.contentFrame), true);
    }

    /**
     * The logged-in user as the login stored it, or null. The username is the e-mail address.
     */
    public User getCurrentUser() {
        // The logged-in flag is checked first, so after a logout this returns null even if the
        // stored name and password remain.
        SharedPreferences settings = getSharedPreferences(Constants.USER_CONFIG, MODE_PRIVATE);
        if (!settings.getBoolean(Constants.SHARED_PREFERENCES_IS_LOGGED_IN, false)) {
            return null;
        }
        // Read once and passed as both the username and the e-mail argument of User.
        String email = settings.getString(Constants.SHARED_PREFERENCES_EMAIL, null);
        return new User(email, settings.getString(Constants.SHARED_PREFERENCES_PASSWORD, null),
                settings.getString(Constants.SHARED_PREFERENCES_FIRSTNAME, null),
                settings.getString(Constants.SHARED_PREFERENCES_LASTNAME, null), email, null);
    }

    public void showToast(String text) {
        // Uses the base context and the long duration, so the toast does not depend on the
        // activity's window.
        Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
    }

    public void showRetrofitToast(RetrofitError error) {
        // A missing response means no HTTP answer arrived, for example because of a network error,
        // so no_connection is shown. Otherwise the status code, e.g. 500, is formatted into
        // server_error.
        if (error.getResponse() == null) {
            showToast(getString(R.string.no_connection));
        } else {
            showToast(getString(R.string.server_error, error.getResponse().getStatus()));
        }
    }

    /**
     * Adds the ad banner at the bottom of the RelativeLayout with this id.
     */
    public void initDFPAd(int layoutId) {
        PublisherAdView publisherAdView = new PublisherAdView(this);
        publisherAdView.setAdSizes(AdSize.SMART_BANNER);

        // A stored "adUnitID" preference overrides the built-in unit id; an absent or empty value
        // falls back to R.string.ad_unit_id.
        String adUnitId = getSharedPreferences(Constants.USER_CONFIG, MODE_PRIVATE).getString("adUnitID", "");
        publisherAdView.setAdUnitId(adUnitId.equals("") ? getString(R.string.ad_unit_id) : adUnitId);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the banner to the bottom centre. The view with layoutId must be a RelativeLayout,
        // or the cast below throws ClassCastException.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((RelativeLayout) findViewById(layoutId)).addView(publisherAdView, layoutParams);

        // The request is sent only after the view is attached and sized by its layout parameters.
        publisherAdView.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * Logged out, the drawer's login entry reads "Login" and opens the login dialog; logged in, it
     * shows the user's name and opens the profile.
     */
    protected void addLoginButtonHandling() {
        // Called from onResume. Each call replaces the previous click listener, so only the
        // handler for the current state is active.
        User user = getCurrentUser();
        if (user == null) {
            drawerLoginTextView.setText(R.string.login);
            drawerLoginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawers();
                    showLoginDialog();
                }
            });
        } else {
            // Shows whatever name User.getFullName builds from the stored first and last name.
            drawerLoginTextView.setText(user.getFullName());
            drawerLoginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(BaseActivity.this, ProfileActivity.class));
                }
            });
        }
    }

    private void showLoginDialog() {
        // Inflated with no parent because the dialog supplies its own container for the view.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_login, null);
        final EditText emailEditText = (EditText) dialogView.findViewById(R.id.loginEmailEditText);
        final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.loginPasswordEditText);

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.RSLDialogTheme)
                .setTitle(R.string.login)
                .setView(dialogView)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Passes the raw typed text. The dialog closes on this tap right away,
                        // while login runs asynchronously and reports its result by toast.
                        login(emailEditText.getText().toString(), passwordEditText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        // Links inside the custom view do not close the dialog by themselves, so each one
        // dismisses it before starting its screen.
        dialogView.findViewById(R.id.signUpTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(BaseActivity.this, SignUpActivity.class));
            }
        });
        dialogView.findViewById(R.id.forgotPasswordTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(BaseActivity.this, PasswordResetActivity.class);
                // Hands whatever has been typed so far to the reset screen under the "email"
                // extra.
                intent.putExtra("email", emailEditText.getText().toString());
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * The backend accepts the credentials only if it answers the profile; then they are stored
     * with the user's name.
     */
    private void login(final String email, final String password) {
        // A temporary User carries the typed credentials, with the e-mail as username, for basic
        // auth. The profile request then acts as the credential check.
        User.userService(new User(email, password, null, null, email, null)).myProfile(new Callback<User>() {
            @Override
            public void success(User profile, Response response) {
                // commit writes synchronously, so the values are stored before recreate runs the
                // lifecycle again and onResume reads them back.
                getSharedPreferences(Constants.USER_CONFIG, MODE_PRIVATE).edit()
                        .putString(Constants.SHARED_PREFERENCES_EMAIL, email)
                        .putString(Constants.SHARED_PREFERENCES_PASSWORD, password)
                        .putBoolean(Constants.SHARED_PREFERENCES_IS_LOGGED_IN, true)
                        .putString(Constants.SHARED_PREFERENCES_FIRSTNAME, profile.getFirstName())
                        .putString(Constants.SHARED_PREFERENCES_LASTNAME, profile.getLastName())
                        .commit();
                showToast(getString(R.string.login_successful));
                // The screen loads again, now for the logged-in user.
                recreate();
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a 401 answer counts as wrong credentials. Every other failure, including no
                // response at all, gets the generic connection or server message.
                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    showToast(getString(R.string.login_failed));
                } else {
                    showRetrofitToast(error);
                }
            }
        });
    }
}
