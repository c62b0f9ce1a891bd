/*
 * Checks the start screen against the seeded backend: its title, the seven drawer entries with
 * icons and the login link, the three game tabs with the live one selected, and the grouped live
 * game row whose click opens the game screen. It also checks that answers arriving after the
 * screen is destroyed are dropped.
 */
package com.zentara.tickerapp;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.JsonObject;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.activities.today.TodayActivitiy;
import com.zentara.tickerapp.models.Game;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts on today's games with the navigation drawer. */
public class TodayTest extends AppTest {

    @Test
    public void startsWithDrawerAndTodayScreen() {
        TodayActivitiy today = start(TodayActivitiy.class, new Intent());

        assertEquals("Heute", today.getTitle());
        ListView drawer = (ListView) today.findViewById(R.id.drawerListView);
        String[] entries = {"Heute", "Ligen", "Vereine", "Meine Spiele", "Spiel erstellen", "News", "Info"};
        assertEquals(entries.length, drawer.getCount());
        for (int i = 0; i < entries.length; i++) {
            // Each row is built straight from the adapter, so every entry needs a label and an
            // icon drawable.
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(entries[i], text(row, R.id.menuText));
            assertNotNull(((ImageView) row.findViewById(R.id.iconImageView)).getDrawable());
        }
        // With nobody logged in, the drawer offers Login.
        assertEquals("Login", text(today, R.id.drawerLoginTextView));
    }

    @Test
    public void showsTodaysGamesByGroupInThreeTabs() {
        TodayActivitiy today = start(TodayActivitiy.class, new Intent());
        TabLayout tabs = (TabLayout) today.findViewById(R.id.fixedTabs);
        assertEquals("BEENDET", tabs.getTabAt(0).getText());
        assertEquals("JETZT LIVE", tabs.getTabAt(1).getText());
        assertEquals("DEMNÄCHST", tabs.getTabAt(2).getText());
        // The middle tab is selected at start.
        assertEquals(1, tabs.getSelectedTabPosition());

        View live = section(today, 2);
        ExpandableListView list = (ExpandableListView) live.findViewById(android.R.id.list);
        // The list fills asynchronously, so the test waits for its adapter.
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        // Games are grouped under league and group name; the only live game is game 1, at 1:0.
        assertEquals("Kreisliga - Nord", text(adapter.getGroupView(0, true, null, list), R.id.gamesGroupTitleTextView));
        View row = adapter.getChildView(0, 0, true, null, list);
        assertEquals("FC Adler - SV Biber", text(row, R.id.gameRowTeamsTextView));
        assertEquals("1:0", text(row, R.id.gameRowResultTextView));
        RelativeLayout banner = (RelativeLayout) live.findViewById(R.id.fragmentTodayLive);
        // The live list's banner layout holds an ad view as its first child.
        assertTrue(banner.getChildAt(0) instanceof PublisherAdView);

        View finished = section(today, 1);
        // The finished list has no games and shows its empty label.
        waitFor(() -> finished.findViewById(R.id.noGamesLabel).getVisibility() == View.VISIBLE);

        row.performClick();
        Intent intent = shadowOf(today).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // Clicking the row starts the game screen with the game passed as a serializable extra.
        assertEquals(1, ((Game) intent.getSerializableExtra("game")).getId());
    }

    @Test
    public void answersAfterLeavingTheScreenAreDropped() {
        JsonObject seed = seed();
        seed.getAsJsonArray("users").remove(0); // the backend account: every list is refused
        BACKEND.reset(seed);
        synchronized (BACKEND) { // the backend answers once the screen is gone
            Robolectric.buildActivity(TodayActivitiy.class, new Intent()).setup().pause().stop().destroy();
        }
        // Waits until three requests to /games_by_group/today/ have been answered after the screen
        // is gone.
        waitForAnswers(3, "/games_by_group/today/");
    }
}
