package com.zentara.tickerapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.GamesByGroup;

import java.util.List;

/**
 * Today's games: one expandable row per group, its games below. Tapping a game opens its game page.
 */
public class GamesByGroupAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final List<GamesByGroup> gamesByGroupList;

    public GamesByGroupAdapter(Activity activity, List<GamesByGroup> gamesByGroupList) {
        this.activity = activity;
        this.gamesByGroupList = gamesByGroupList;
    }

    @Override
    public int getGroupCount() {
        return gamesByGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return gamesByGroupList.get(groupPosition).getGames().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return gamesByGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return gamesByGroupList.get(groupPosition).getGames().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        return groupView(activity, gamesByGroupList.get(groupPosition).getGroup().getFullName(), view, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final Game game = (Game) getChild(groupPosition, childPosition);
        View row = gameView(activity, game, view, parent);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra("game", game);
                activity.startActivity(intent);
            }
        });
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A group row with its title; the game lists by date use it too.
     */
    static View groupView(Activity activity, String title, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.games_group_row_layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.gamesGroupTitleTextView)).setText(title);
        return view;
    }

    /**
     * A game row: teams, result or kick-off time, and the minute while it runs.
     */
    static View gameView(Activity activity, Game game, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.games_game_row_layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.gameRowTeamsTextView)).setText(game.getTeamsString());
        ((TextView) view.findViewById(R.id.gameRowResultTextView)).setText(game.resultOrTimeString());
        ((TextView) view.findViewById(R.id.gameRowMinuteTextView)).setText(game.currentMinuteStringShort());
        return view;
    }
}
