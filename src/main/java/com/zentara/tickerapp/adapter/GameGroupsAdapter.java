/*
 * Base for expandable game lists. Subclasses supply only how a group of type T yields its title
 * and its list of games. Counts, items and row binding all go through titleOf and gamesOf on the
 * shared groups list, so the adapter shows whatever that list holds at the time the
 * ExpandableListView asks.
 */
package com.zentara.tickerapp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.models.Game;

import java.util.List;

/**
 * Games in expandable groups: a title row per group, a row per game below it with the teams, the
 * result or kick-off time, and the minute while it runs.
 */
abstract class GameGroupsAdapter<T> extends BaseExpandableListAdapter {
    protected final Activity activity;
    /**
     * Read on every call and never copied here, so changes to the list show after the adapter is
     * told the data changed.
     */
    private final List<T> groups;

    GameGroupsAdapter(Activity activity, List<T> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    /**
     * Text for a group's header row.
     */
    protected abstract String titleOf(T group);

    /**
     * Called for every count, child lookup and child row, so it should return the same list each
     * time.
     */
    protected abstract List<Game> gamesOf(T group);

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty games list gives a group header with no rows below it.
        return gamesOf(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return gamesOf(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A recycled header row is reused and only its title is rewritten.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.games_group_row_layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.gamesGroupTitleTextView)).setText(titleOf(groups.get(groupPosition)));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.games_game_row_layout, parent, false);
        }
        // A recycled row gets all three texts overwritten, so no value from an earlier game
        // remains.
        Game game = (Game) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.gameRowTeamsTextView)).setText(game.getTeamsString());
        ((TextView) view.findViewById(R.id.gameRowResultTextView)).setText(game.resultOrTimeString());
        ((TextView) view.findViewById(R.id.gameRowMinuteTextView)).setText(game.currentMinuteStringShort());
        return view;
    }
}
