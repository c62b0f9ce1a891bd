/*
 * Shows one game: the game passed in the intent fills the header views, and each resume reloads it
 * from the game service, which on success rebuilds the tab bar, the three-page pager and the
 * favorite menu icon. The game field is shared state, replaced by every load and read by the pager
 * adapter, click handlers and favorite and tickerer requests. Tab buttons and pager stay in step:
 * a click moves the pager, a page scroll re-highlights the button with the same index. The tab bar
 * and pager exist only after the first successful load, so code that runs earlier checks them for
 * null.
 */
package com.zentara.tickerapp.activities.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.CancelableCallback;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.models.Game;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Implementing the comment listener lets a fragment that has sent a comment ask this activity to
 * reload the game.
 */
public class GameActivity extends BaseActivity implements GamePlaceholderFragment.OnCommentSuccessfulSentListener {

    /**
     * Starts as the game from the intent extra and is replaced by the game object of every
     * successful load.
     */
    private Game                        game;
    private Tracker                     mTracker;
    /**
     * Holds only the callback of the most recent load; each loadGame overwrites it, and onDestroy
     * cancels whichever is current.
     */
    private CancelableCallback          callback;
    /**
     * Stays null unless the menu was created for a logged-in user.
     */
    private MenuItem                    favoriteIconItem;

    private RelativeLayout              infoBarView;
    private TextView                    timePlayedTextView;
    private TextView                    reporterTextView;

    private LinearLayout                resultView;
    private LinearLayout                hostTeamView;
    private ImageView                   hostTeamImageView;
    private TextView                    hostTeamTextView;
    private LinearLayout                resultAndDateView;
    private TextView                    dateTextView;
    private TextView                    resultTextView;
    private TextView                    intermediateResultTextView;
    private LinearLayout                guestTeamView;
    private ImageView                   guestTeamImageView;
    private TextView                    guestTeamTextView;

    private RelativeLayout              tabBarView;
    private Button                      commentsButton;
    private Button                      historyButton;
    private Button                      goalsButton;
    private Button                      adminButton;
    private FrameLayout                 tabFrame;

    /**
     * Index equals pager position (0 history, 1 goals, 2 comments), with the admin button at 3,
     * which no page reaches.
     */
    private ArrayList<Button>           tabBarButtons;

    private SectionsPagerAdapter        mSectionsPagerAdapter;
    /**
     * Null until the first load succeeds and initViewPager runs.
     */
    ViewPager                           mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews, whose findViewById calls look up ids from
        // it.
        super.loadActivityIntoContainer(R.layout.activity_game);

        // The caller must pass a Game under the key "game"; without it game is null and the next
        // line throws.
        game = (Game) getIntent().getSerializableExtra("game");
        this.setTitle(game.getGroup().getName());

        this.initViews();
        this.initDFPAd(R.id.gameRelativeLayout);

        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name joins id and team names, e.g. game 42 of A against B gives "Spiel Screen
        // 42 A vs. B".
        mTracker.setScreenName("Spiel Screen " + game.getId() + " " + game.getHost().getName() + " vs. " + game.getGuest().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the game after returning from another screen such as
        // AdminActivity.
        this.loadGame();
        // On the first resume these are still null because no load has finished; initTabBar sets
        // the same highlight once it runs.
        if(historyButton != null && mViewPager != null) {
            this.markTabBarButtonsAsDisabled();
            historyButton.setBackgroundColor(getResources().getColor(R.color.rsl_bright_blue));
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending load so its success handler does not rebuild views of a destroyed
        // activity.
        callback.cancel(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false for a guest shows no menu; the star starts hidden because the favorite
        // state is only known after a load.
        if(this.getCurrentUser() != null) {
            getMenuInflater().inflate(R.menu.menu_game, menu);
            this.favoriteIconItem = menu.findItem(R.id.action_favorite);
            this.favoriteIconItem.setVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_favorite) {
            // Captured before the request, so the success branch flips the icon and flag from this
            // old value rather than from the reply, whose body text is only shown as a toast.
            final boolean wasUserFavorite = this.game.getIsUserFavorite();
            Game.gameService(this.getCurrentUser()).toggleFavorite(game.getId(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // The body bytes are decoded with the platform default charset.
                    String successMessage = new String(((TypedByteArray) response.getBody()).getBytes());
                    if(wasUserFavorite) {
                        Toast.makeText(getBaseContext(), successMessage, Toast.LENGTH_LONG).show();
                        favoriteIconItem.setIcon(R.drawable.ic_star_border_white_36dp);
                        game.setIsUserFavorite(false);
                    } else {
                        Toast.makeText(getBaseContext(), successMessage, Toast.LENGTH_LONG).show();
                        favoriteIconItem.setIcon(R.drawable.ic_star_white_36dp);
                        game.setIsUserFavorite(true);
                    }
                }
                @Override
                public void failure(RetrofitError retrofitError) {
                    showRetrofitToast(retrofitError);
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadGame() {
        callback = new CancelableCallback<Game>() {
            @Override
            public void onSuccess(Game g, Response response) {
                // Each success rebuilds tab bar, pager and menu from the new game; the pager gets
                // a new adapter, so its pages are built from this game.
                game = g;
                initTabBar();
                initViewPager();
                updateMenu();

                // Only the result text is refreshed here; the other header views keep the values
                // set from the intent's game.
                if(resultTextView != null){
                    resultTextView.setText(game.resultString());
                }
            }
            @Override
            public void onFailure(RetrofitError e) {
                showRetrofitToast(e);
            }
        };
        Game.gameService(this.getCurrentUser()).game(game.getId(), callback);
    }

    /**
     * UI
     */

    private void initViews() {
        this.infoBarView = (RelativeLayout) findViewById(R.id.infoBarView);
        this.timePlayedTextView = (TextView) findViewById(R.id.timePlayedTextView);
        this.reporterTextView = (TextView) findViewById(R.id.reporterTextView);

        this.resultView = (LinearLayout) findViewById(R.id.resultView);
        this.hostTeamView = (LinearLayout) findViewById(R.id.hostTeamView);
        this.hostTeamImageView = (ImageView) findViewById(R.id.hostTeamImageView);
        this.hostTeamTextView = (TextView) findViewById(R.id.hostTeamTextView);
        this.resultAndDateView = (LinearLayout) findViewById(R.id.resultAndDateView);
        this.dateTextView = (TextView) findViewById(R.id.dateTextView);
        this.resultTextView = (TextView) findViewById(R.id.resultTextView);
        this.intermediateResultTextView = (TextView) findViewById(R.id.intermediateResultTextView);
        this.guestTeamView = (LinearLayout) findViewById(R.id.guestTeamView);
        this.guestTeamImageView = (ImageView) findViewById(R.id.guestTeamImageView);
        this.guestTeamTextView = (TextView) findViewById(R.id.guestTeamTextView);

        this.tabBarView = (RelativeLayout) findViewById(R.id.tabBarView);

        // Filled from the intent's game before any load, so the header shows data at once.
        this.timePlayedTextView.setText(game.currentMinuteString());
        this.timePlayedTextView.setTypeface(DINPRO_REGULAR);

        this.reporterTextView.setText(game.tickererString());
        this.reporterTextView.setTypeface(DINPRO_REGULAR);

        // An empty logo string skips Picasso and the image view keeps its layout default.
        if(!game.getHost().getClubLogo().equals("")) {
            Picasso.with(getBaseContext())
                    .load(game.getHost().getClubLogo())
                    .into(this.hostTeamImageView);
        }
        this.hostTeamTextView.setText(game.getHost().getName());
        this.hostTeamTextView.setTypeface(DINPRO_REGULAR);

        this.dateTextView.setText(game.gameDatePipeString());
        this.dateTextView.setTypeface(DINPRO_REGULAR);

        this.resultTextView.setText(game.resultString());
        this.resultTextView.setTypeface(DINPRO_BOLD);
        this.intermediateResultTextView.setText(game.intermediateResultString());
        this.intermediateResultTextView.setTypeface(DINPRO_BOLD);

        if(!game.getGuest().getClubLogo().equals("")){
            Picasso.with(getBaseContext())
                    .load(game.getGuest().getClubLogo())
                    .into(this.guestTeamImageView);
        }
        this.guestTeamTextView.setText(game.getGuest().getName());
        this.guestTeamTextView.setTypeface(DINPRO_REGULAR);

    }

    private void initViewPager() {
        // Create the adapter that will return a fragment for each of the three
        // primary fragments of the game.
        this.mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        this.mViewPager = (ViewPager) findViewById(R.id.gameViewPager);
        // A new adapter is set on the same pager each load, so its pages come from the current
        // game field.
        this.mViewPager.setAdapter(this.mSectionsPagerAdapter);

        this.mViewPager.setCurrentItem(0);
        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager reports the left-most visible page as position, so while dragging from
                // page 0 to 1 the history button stays highlighted until page 1 has settled; with
                // three pages the position never reaches the admin button at index 3.
                markTabBarButtonsAsDisabled();
                if(tabBarButtons != null && tabBarButtons.get(position) != null) {
                    tabBarButtons.get(position).setBackgroundColor(getResources().getColor(R.color.rsl_bright_blue));
                }
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Acts only if the menu already exists and the user is logged in; it shows the star and picks
     * the filled or outline icon from the game's favorite flag.
     */
    private void updateMenu() {
        if(this.getCurrentUser() != null && this.favoriteIconItem != null) {
            this.favoriteIconItem.setVisible(true);
            if(this.game.getIsUserFavorite()) {
                this.favoriteIconItem.setIcon(R.drawable.ic_star_white_36dp);
            } else {
                this.favoriteIconItem.setIcon(R.drawable.ic_star_border_white_36dp);
            }
        }

    }

    /**
     * Runs after every successful load, so buttons, icons and click handlers are set again each
     * time.
     */
    private void initTabBar() {
        this.tabBarButtons = new ArrayList<>();

        this.historyButton = (Button) findViewById(R.id.historyButton);
        this.historyButton.setTypeface(DINPRO_REGULAR);
        Drawable drawableHistory = getResources().getDrawable(R.drawable.icon_history);
        // setCompoundDrawables draws with the bounds already set, so the icon shows at half its
        // intrinsic size, moved down 3 pixels here and 5 for the other buttons; a 96 by 96 icon
        // gets bounds 0,3 to 48,48.
        drawableHistory.setBounds(0, 3, (int)(drawableHistory.getIntrinsicWidth() * 0.5), (int)(drawableHistory.getIntrinsicHeight() * 0.5));
        ScaleDrawable sdHistory = new ScaleDrawable(drawableHistory, 0, 30, 30);
        this.historyButton.setCompoundDrawables(null, sdHistory.getDrawable(), null, null);

        this.goalsButton = (Button) findViewById(R.id.goalsButton);
        this.goalsButton.setTypeface(DINPRO_REGULAR);
        Drawable drawableGoals = getResources().getDrawable(R.drawable.icon_goals);
        drawableGoals.setBounds(0, 5, (int)(drawableGoals.getIntrinsicWidth() * 0.5), (int)(drawableGoals.getIntrinsicHeight() * 0.5));
        ScaleDrawable sdGoals = new ScaleDrawable(drawableGoals, 0, 30, 30);
        this.goalsButton.setCompoundDrawables(null, sdGoals.getDrawable(), null, null);

        this.commentsButton = (Button) findViewById(R.id.commentsButton);
        this.commentsButton.setTypeface(DINPRO_REGULAR);
        Drawable drawableComments = getResources().getDrawable(R.drawable.icon_comments);
        drawableComments.setBounds(0, 5, (int)(drawableComments.getIntrinsicWidth() * 0.5), (int)(drawableComments.getIntrinsicHeight() * 0.5));
        ScaleDrawable sdComments = new ScaleDrawable(drawableComments, 0, 30, 30);
        this.commentsButton.setCompoundDrawables(null, sdComments.getDrawable(), null, null);

        this.adminButton = (Button) findViewById(R.id.adminButton);
        this.adminButton.setTypeface(DINPRO_REGULAR);
        Drawable drawableAdmin = getResources().getDrawable(R.drawable.icon_admin);
        drawableAdmin.setBounds(0, 5, (int)(drawableAdmin.getIntrinsicWidth() * 0.5), (int)(drawableAdmin.getIntrinsicHeight() * 0.5));
        ScaleDrawable sdAdmin = new ScaleDrawable(drawableAdmin, 0, 30, 30);
        this.adminButton.setCompoundDrawables(null, sdAdmin.getDrawable(), null, null);

        // Each handler clears every highlight, marks its own button and moves the pager to the
        // page with the same index.
        this.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markTabBarButtonsAsDisabled();
                historyButton.setBackgroundColor(getResources().getColor(R.color.rsl_bright_blue));
                mViewPager.setCurrentItem(0);
            }
        });

        this.goalsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markTabBarButtonsAsDisabled();
                goalsButton.setBackgroundColor(getResources().getColor(R.color.rsl_bright_blue));
                mViewPager.setCurrentItem(1);
            }
        });

        this.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markTabBarButtonsAsDisabled();
                commentsButton.setBackgroundColor(getResources().getColor(R.color.rsl_bright_blue));
                mViewPager.setCurrentItem(2);
            }
        });

        // The admin button shows for a logged-in user who is this game's tickerer or when no
        // tickerer is set; INVISIBLE keeps its space in the bar.
        if(this.getCurrentUser() != null && (this.game.getUserIsTickerer() || this.game.getTickerer() == null)) {
            this.adminButton.setVisibility(View.VISIBLE);
            this.adminButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    markTabBarButtonsAsDisabled();
                    adminButton.setBackgroundColor(getResources().getColor(R.color.rsl_bright_blue));
                    // A tickerer goes to AdminActivity with the game; anyone else is offered
                    // registration as tickerer.
                    if(game.getUserIsTickerer()) {
                        Intent intent = new Intent(GameActivity.this, AdminActivity.class);
                        intent.putExtra("game", game);
                        startActivity(intent);
                    } else if(getCurrentUser() != null) {
                        showTickererDialog();
                    }
                }
            });
        } else {
            this.adminButton.setVisibility(View.INVISIBLE);
        }

        // The insertion order fixes the indices onPageScrolled uses to pick the button for a page.
        this.tabBarButtons.add(0, this.historyButton);
        this.tabBarButtons.add(1, this.goalsButton);
        this.tabBarButtons.add(2, this.commentsButton);
        this.tabBarButtons.add(3, this.adminButton);

        // Starts with history highlighted to match page 0, which initViewPager selects.
        this.markTabBarButtonsAsDisabled();
        this.historyButton.setBackgroundColor(getResources().getColor(R.color.rsl_bright_blue));
    }

    /**
     * The null checks let this run before initTabBar has looked up the buttons.
     */
    private void markTabBarButtonsAsDisabled() {
        if(this.historyButton != null) {
            this.historyButton.setBackgroundColor(getResources().getColor(R.color.rsl_black));
        }

        if(this.goalsButton != null) {
            this.goalsButton.setBackgroundColor(getResources().getColor(R.color.rsl_black));
        }

        if(this.commentsButton != null) {
            this.commentsButton.setBackgroundColor(getResources().getColor(R.color.rsl_black));
        }

        if(this.adminButton != null) {
            this.adminButton.setBackgroundColor(getResources().getColor(R.color.rsl_black));
        }
    }

    /**
     * A yes registers the user through toggleTickerer; on success the game's flags are set locally
     * without a reload, so the next admin click opens AdminActivity.
     */
    private void showTickererDialog() {
        // build alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GameActivity.this);

        // set title
        String title = "Info";
        alertDialogBuilder.setTitle(title);

        // set dialog message
        String message = "Willst Du dich als Tickerer für dieses Spiel anmelden?";
        alertDialogBuilder.setMessage(message);

        // set Yes Button for positive click
        String yesButton = "Ja";
        alertDialogBuilder.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Game.gameService(getCurrentUser()).toggleTickerer(game.getId(), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Toast.makeText(getBaseContext(), "Erfolgreich als Tickerer für dieses Spiel registriert", Toast.LENGTH_LONG).show();
                        game.setUserIsTickerer(true);
                        game.setTickerer(getCurrentUser());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // network errors carry no response body to read
                        if(error.getResponse() == null || error.getResponse().getBody() == null) {
                            showRetrofitToast(error);
                            return;
                        }
                        // readLine drops line breaks, so a multi-line error body shows as one
                        // line; if reading fails part way, the text read so far is still shown.
                        StringBuilder responseString = new StringBuilder();
                        BufferedReader reader=null;
                        try {
                            reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
                            String line = null;
                            try {
                                while ((line = reader.readLine()) != null) {
                                    responseString.append(line);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // close sits in the outer try, so its IOException goes to the outer
                            // catch; if reading throws, the reader is still closed here.
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(), responseString.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // set No Button for negative click
        String abortButton = "Nein";
        alertDialogBuilder.setNegativeButton(abortButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Asks the dialog to use the inverted background.
        alertDialogBuilder.setInverseBackgroundForced(true);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * On Comment Successful Send Listener
     */

    @Override
    public void onCommentSend() {
        // Reloading rebuilds the pager, so the pages are rebuilt from the game object that
        // includes the new comment.
        loadGame();
    }

    /**
     * Sections Pager Adapter
     */

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        // A state adapter removes its pages when the pager drops it, so the adapter of the next
        // load builds its pages through getItem from the game just loaded.

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages get numbers 1 to 3 and the game held at the time the page is built.
            return GamePlaceholderFragment.newInstance(position + 1, game, getCurrentUser());
        }

        @Override
        public int getCount() {
            // Three pages only; the admin button opens a screen or dialog, not a page.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Stays null for any position other than 0 to 2.
            String title = null;

            switch(position) {
                case 0: title = getString(R.string.history).toUpperCase(l);
                    break;
                case 1: title = getString(R.string.goals).toUpperCase(l);
                    break;
                case 2:  title = getString(R.string.comments).toUpperCase(l);
                    break;
            }

            return title;
        }
    }

}
