/*
 * Walks the app's browsing screens against the seeded backend. Each test reaches a screen through
 * the drawer, or by starting it with the extra a list screen would pass. It then waits for the
 * backend's data to fill the list, checks rows against the seed and follows a click to the intent
 * it fires. The favourite test also logs in through the dialog and checks the change both in the
 * backend's state and on screen. The expected counts and names come from the seed data.
 */
package com.zentara.tickerapp;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentara.tickerapp.activities.club.ClubDetailActivity;
import com.zentara.tickerapp.activities.club.ClubListActivity;
import com.zentara.tickerapp.activities.club.TeamGamesActivitiy;
import com.zentara.tickerapp.activities.favorite_games.MyGamesActivity;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.activities.league.GroupGamesActivity;
import com.zentara.tickerapp.activities.league.GroupsActivity;
import com.zentara.tickerapp.activities.league.LeaguesActivity;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.Team;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leagues, group games, clubs, club detail, team games, my games. */
public class BrowseTest extends AppTest {

    @Test
    public void leaguesLeadThroughSubLeaguesAndGroupsToGroupGames() {
        LeaguesActivity top = fromDrawer("Ligen", LeaguesActivity.class);
        ListView leagues = (ListView) top.findViewById(android.R.id.list);
        waitForAdapter(leagues);
        // The seed has two top-level leagues, with "Bezirk" first.
        assertEquals(2, leagues.getCount());
        assertEquals("Bezirk", text(leagues.getAdapter().getView(0, null, leagues), R.id.textView));

        clickItem(leagues, 0);
        // A league with sub-leagues opens another LeaguesActivity, titled with that league's name.
        LeaguesActivity bezirk = next(top, LeaguesActivity.class);
        assertEquals("Bezirk", bezirk.getTitle());
        ListView subLeagues = (ListView) bezirk.findViewById(android.R.id.list);
        waitForAdapter(subLeagues);
        clickItem(subLeagues, 0);

        GroupsActivity groupsActivity = next(bezirk, GroupsActivity.class);
        ListView groups = (ListView) groupsActivity.findViewById(android.R.id.list);
        waitForAdapter(groups);
        assertEquals("Nord", text(groups.getAdapter().getView(0, null, groups), R.id.textView));
        // Position 1 is the second group, which is expected to be "Süd".
        clickItem(groups, 1);
        assertEquals("Süd", next(groupsActivity, GroupGamesActivity.class).getTitle());
    }

    @Test
    public void groupGamesPageByDateAndOpenAGame() {
        // The group comes from game 1 as the app's own service loads it, so the extra has the
        // shape the app itself would send.
        GroupGamesActivity activity = start(GroupGamesActivity.class, new Intent().putExtra("group", loadGame(1).getGroup()));
        ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // today and in four days; older dates wait behind the load-older button
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View older = activity.findViewById(R.id.list_load_older_button);
        // Visibility is checked on the button's parent, which is what the screen shows and hides.
        assertEquals(View.VISIBLE, ((View) older.getParent()).getVisibility());

        older.performClick();
        // Loading older dates brings the 2 groups up to 4, after which the button's parent is
        // gone.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        assertEquals(View.GONE, ((View) older.getParent()).getVisibility());
        assertEquals(4, ((Game) list.getExpandableListAdapter().getChild(0, 0)).getId());

        list.expandGroup(1);
        // A child has a flat position only while its group is expanded, so expandGroup must come
        // first. The packed position of group 1, child 0 is then mapped to the list's index.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        // No row view is passed, so the click handler is expected to work from the position.
        list.performItemClick(null, position, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // The first game of the second date group is game 3.
        assertEquals(3, ((Game) intent.getSerializableExtra("game")).getId());
    }

    @Test
    public void clubsAreListedFilteredAndOpened() {
        ClubListActivity activity = fromDrawer("Vereine", ClubListActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitForAdapter(list);
        assertEquals(3, list.getCount());
        View adler = list.getAdapter().getView(0, null, list);
        assertEquals("FC Adler", text(adler, R.id.clubListRowLayoutText));

        // the search field as the action bar shows it
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        assertTrue(search.isShown());
        // Typing without submitting filters the list. "bib" must match "SV Biber", so the filter
        // ignores case.
        search.setQuery("bib", false);
        waitFor(() -> list.getCount() == 1);
        clickItem(list, 0);
        assertEquals("SV Biber", next(activity, ClubDetailActivity.class).getTitle());
    }

    /**
     * Searches depth first, checking the view itself before its children, and returns the first
     * match or null.
     */
    private static <V extends View> V find(View view, Class<V> viewClass) {
        if (viewClass.isInstance(view)) {
            return viewClass.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), viewClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void clubDetailTogglesTeamFavouriteAndOpensTeamGames() {
        JsonObject seed = seed();
        // Tom starts with team 1 as a favourite; this reset replaces the state that resetBackend
        // set.
        seed.getAsJsonObject("favorite_teams").add(TOM, new JsonParser().parse("[1]"));
        BACKEND.reset(seed);
        ClubListActivity clubs = start(ClubListActivity.class, new Intent());
        ListView clubList = (ListView) clubs.findViewById(android.R.id.list);
        waitForAdapter(clubList);
        clickItem(clubList, 0);
        // Kept as a controller so that loginThroughDrawer can hand back the activity after the
        // login.
        ActivityController<ClubDetailActivity> screen = Robolectric.buildActivity(ClubDetailActivity.class, shadowOf(clubs).getNextStartedActivity()).setup();
        ListView teams = teams(screen.get());
        // Tapping the star while logged out only shows a toast.
        teams.getAdapter().getView(0, null, teams).findViewById(R.id.favouriteImageView).performClick();
        assertEquals("Du musst eingeloggt sein um Teams als Favoriten hinzufügen zu können", ShadowToast.getTextOfLatestToast());

        ClubDetailActivity activity = loginThroughDrawer(screen, TOM, "geheim1");
        ListView list = teams(activity);
        assertEquals("Verein-Nr. 101", text(activity, R.id.numberTextView));
        assertEquals("Adlerweg 1", text(activity, R.id.streetTextView));
        assertEquals("11111 Adlerstadt", text(activity, R.id.cityTextView));
        // The filled star marks a favourite, and the outlined one a non-favourite.
        assertEquals(R.drawable.ic_star_black_36dp, star(list, 0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.favouriteImageView).performClick();
        assertEquals("Von Favoriten entfernen?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialogButton(YES);
        waitForToast("erfolgreich entfernt");
        // The removal must reach the backend, not only the screen.
        assertFalse(contains(state().getAsJsonObject("favorite_teams").getAsJsonArray(TOM), 1));
        ListView reloaded = (ListView) activity.findViewById(R.id.teamListView);
        // The list is read again by id and polled until the reloaded team 1 is no longer a
        // favourite.
        waitFor(() -> !((Team) reloaded.getAdapter().getItem(0)).getFavorite());
        assertEquals(R.drawable.ic_star_border_black_36dp, star(reloaded, 0));

        reloaded.getAdapter().getView(0, null, reloaded).findViewById(R.id.teamGamesImageView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("FC Adler", ((Team) intent.getSerializableExtra("team")).getName());
        assertEquals(TeamGamesActivitiy.class.getName(), intent.getComponent().getClassName());
    }

    /** The club's team list, once the club has loaded. */
    private static ListView teams(ClubDetailActivity activity) {
        ListView teams = (ListView) activity.findViewById(R.id.teamListView);
        waitForAdapter(teams);
        return teams;
    }

    private static int star(ListView teams, int position) {
        ImageView star = (ImageView) teams.getAdapter().getView(position, null, teams).findViewById(R.id.favouriteImageView);
        // getCreatedFromResId names the drawable resource the image was set from.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void teamGamesAreShownByDateOrReportedMissing() {
        // Uses game 1's host team, loaded through the app's service.
        TeamGamesActivitiy activity = start(TeamGamesActivitiy.class, new Intent().putExtra("team", loadGame(1).getHost()));
        ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // There are three date groups for that team, and the click on the first game of the third
        // group must open that same game.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(2);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(((Game) list.getExpandableListAdapter().getChild(2, 0)).getId(), ((Game) intent.getSerializableExtra("game")).getId());

        // Built locally with id 5, a team the seed is expected to give no games, so the screen
        // reports none.
        Team without = new Team(5, "TSV Ohne", false, null, null, "");
        start(TeamGamesActivitiy.class, new Intent().putExtra("team", without));
        waitForToast("Keine Spiele vorhanden");
    }

    @Test
    public void myGamesShowFavouritesByDateAndPageToOlderOnes() {
        // Stores Tom's login directly, without the dialog, before the screen starts.
        loginTom();
        MyGamesActivity activity = fromDrawer("Meine Spiele", MyGamesActivity.class);
        ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // There is only one date group at first, holding game 5; older groups come with the
        // button.
        assertEquals(5, ((Game) list.getExpandableListAdapter().getChild(0, 0)).getId());

        activity.findViewById(R.id.list_load_older_button).performClick();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(3, ((Game) list.getExpandableListAdapter().getChild(0, 0)).getId());

        // Overwriting the stored login switches the user, and a new screen for Ria is expected to
        // show no games.
        loginAs(RIA, "geheim2", "Ria", "Reporter");
        fromDrawer("Meine Spiele", MyGamesActivity.class);
        waitForToast("Keine Spiele vorhanden");
    }
}
