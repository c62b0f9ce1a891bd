/*
 * Shows today's games on three swipeable tabs: finished, live and coming soon. onCreate wires a
 * ViewPager to SectionsPagerAdapter, binds the TabLayout to it, sets the tab typeface, selects the
 * middle tab and sends a screen-view hit. The adapter maps each page position to a
 * PlaceholderFragment with section number position + 1. Each fragment picks its layout, service
 * call and ad container from that number, fills an expandable list of GamesByGroup when games come
 * back or shows a no-games label otherwise, and places a banner ad at the bottom.
 */
package com.zentara.tickerapp.activities.today;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.adapter.GamesByGroupAdapter;
import com.zentara.tickerapp.models.Constants;
import com.zentara.tickerapp.models.GamesByGroup;
import com.zentara.tickerapp.models.GamesToday;

import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TodayActivitiy extends BaseActivity implements ActionBar.TabListener {

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_today_activitiy);

        setTitle(R.string.today);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter's titles and page count fix the three tabs that setupWithViewPager creates
        // next.
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), this));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.fixedTabs);

        // Tabs are created from the adapter's page titles, so this must run after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        // The font can only be changed once the tab views exist, that is, after
        // setupWithViewPager.
        changeTabsFont(tabLayout);

        // Das ist der mittlere Tab.
        if (tabLayout.getTabAt(1) != null) {
            // Index 1 is page position 1, which getItem maps to section 2, the live games.
            tabLayout.getTabAt(1).select();
        }

        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Now Live Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}

    /**
     * Walks the TabLayout's first child, whose children are the tab views, and sets DINPRO_REGULAR
     * on every TextView found directly inside a tab; views nested deeper are not visited.
     */
    private void changeTabsFont(TabLayout tabLayout) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(DINPRO_REGULAR);
                }
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * gamesList and listView are shared by the three branches of onCreateView, but each
         * fragment instance only runs the one branch chosen by its section number.
         */
        private GamesByGroupAdapter gamesByGroupAdapter;
        private List<GamesByGroup> gamesList;
        private ExpandableListView listView;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments bundle rather than in a field, so it
            // survives the framework re-creating the fragment through the empty constructor.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Stays null for a section number outside 1 to 3, and that null is what gets returned.
            View rootView = null;
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                rootView = inflater.inflate(R.layout.fragment_today_finished_activitiy, container, false);
                // Final so the callback can show it when no games come back.
                final TextView noGamesLabel = (TextView) rootView.findViewById(R.id.noGamesLabel);

                listView = (ExpandableListView) rootView.findViewById(android.R.id.list);
                GamesToday.gamesTodayService().finishedGames(new retrofit.Callback<GamesToday>() {
                    @Override
                    public void success(GamesToday gamesToday, Response response) {
                        // An answer that arrives after the fragment left its screen is dropped.
                        if (getActivity() == null) return;
                        gamesList = gamesToday.getFinishedGames();
                        // A null list and an empty list both count as no games: the label is shown
                        // and no adapter is set.
                        if (gamesList != null && gamesList.size() != 0) {
                            // The adapter gets the host activity, which the guard above has just
                            // checked is still present.
                            gamesByGroupAdapter = new GamesByGroupAdapter(PlaceholderFragment.this.getActivity(), gamesList);
                            listView.setAdapter(gamesByGroupAdapter);
                            gamesByGroupAdapter.notifyDataSetChanged();
                        } else {
                            noGamesLabel.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The same guard keeps a late failure from building a toast when no
                        // activity is attached.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getBaseContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                // The ad is added and requested at once, while the games request may still be
                // pending.
                initDFPAd((RelativeLayout) rootView, R.id.fragmentTodayFinished);
            } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                rootView = inflater.inflate(R.layout.fragment_today_live_activitiy, container, false);
                final TextView noGamesLabel = (TextView) rootView.findViewById(R.id.noGamesLabel);

                listView = (ExpandableListView) rootView.findViewById(android.R.id.list);
                GamesToday.gamesTodayService().liveGames(new retrofit.Callback<GamesToday>() {
                    @Override
                    public void success(GamesToday gamesToday, Response response) {
                        if (getActivity() == null) return;
                        // Section 2 reads the live list from the answer; the rest of this branch
                        // mirrors section 1 with its own layout and ad container.
                        gamesList = gamesToday.getLiveGames();
                        if (gamesList != null && gamesList.size() != 0) {
                            gamesByGroupAdapter = new GamesByGroupAdapter(PlaceholderFragment.this.getActivity(), gamesList);
                            listView.setAdapter(gamesByGroupAdapter);
                            gamesByGroupAdapter.notifyDataSetChanged();
                        } else {
                            noGamesLabel.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getBaseContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                initDFPAd((RelativeLayout) rootView, R.id.fragmentTodayLive);
            } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 3) {
                rootView = inflater.inflate(R.layout.fragment_today_soon_activitiy, container, false);
                final TextView noGamesLabel = (TextView) rootView.findViewById(R.id.noGamesLabel);

                listView = (ExpandableListView) rootView.findViewById(android.R.id.list);
                GamesToday.gamesTodayService().soonGames(new retrofit.Callback<GamesToday>() {
                    @Override
                    public void success(GamesToday gamesToday, Response response) {
                        if (getActivity() == null) return;
                        // Section 3 reads the soon list, again with a layout and ad container of
                        // its own.
                        gamesList = gamesToday.getSoonGames();
                        if (gamesList != null && gamesList.size() != 0) {
                            gamesByGroupAdapter = new GamesByGroupAdapter(PlaceholderFragment.this.getActivity(), gamesList);
                            listView.setAdapter(gamesByGroupAdapter);
                            gamesByGroupAdapter.notifyDataSetChanged();
                        } else {
                            noGamesLabel.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getBaseContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                initDFPAd((RelativeLayout) rootView, R.id.fragmentTodaySoon);
            }
            return rootView;
        }

        /**
         * Adds a banner to the container with id layoutId inside rootView and starts loading it;
         * rootView must be a RelativeLayout, the container must be a RelativeLayout found in it,
         * and the fragment must be attached so getActivity returns the host.
         */
        public void initDFPAd(RelativeLayout rootView,int layoutId){
            PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());
            // SMART_BANNER lets the ad size itself to the screen width.
            mPublisherAdView.setAdSizes(AdSize.SMART_BANNER);

            final SharedPreferences myPrefs = getActivity().getSharedPreferences(Constants.USER_CONFIG, Context.MODE_PRIVATE);
            // An ad unit id saved under adUnitID in the USER_CONFIG preferences wins; when it is
            // missing or empty, the id from the string resources is used.
            String adUnitId = myPrefs.getString("adUnitID", "");
            if(adUnitId == null || adUnitId.equals("")){
                adUnitId = getString(R.string.ad_unit_id);
            }
            mPublisherAdView.setAdUnitId(adUnitId);

            RelativeLayout adLayout = (RelativeLayout) rootView.findViewById(layoutId);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Together these rules pin the banner to the bottom of the container and centre it
            // horizontally.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adLayout.addView(mPublisherAdView, layoutParams);

            // A default request with no targeting is built and loaded right away.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mPublisherAdView.loadAd(adRequest);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the length of tabTitles and the number of sections that onCreateView handles.
         */
        final int PAGE_COUNT = 3;
        Locale l = Locale.getDefault();
        /**
         * Titles are read through the enclosing activity's getString, which needs this class to be
         * non-static, and are upper-cased in the default locale when the adapter is built. Their
         * order, finished, live and soon, matches sections 1, 2 and 3.
         */
        private String tabTitles[] = new String[] { getString(R.string.finished).toUpperCase(l), getString(R.string.now_live).toUpperCase(l), getString(R.string.coming_soon).toUpperCase(l)};
        private Context context;

        public SectionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions start at 0 and sections at 1: position 0 gives section 1 (finished), 1
            // gives 2 (live), 2 gives 3 (soon).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes tabTitles directly, so it must stay within 0 to PAGE_COUNT - 1,
            // which getCount guarantees for the pager.
            return tabTitles[position];
        }
    }
}
