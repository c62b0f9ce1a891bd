/*
 * Shows today's games grouped by their group, titled with the group's full name. It reuses the
 * base child row and adds a tap handler that opens GameActivity for the tapped game.
 */
package com.zentara.tickerapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.GamesByGroup;

import java.util.List;

/**
 * Today's games: one expandable row per group, its games below. Tapping a game opens its game page.
 */
public class GamesByGroupAdapter extends GameGroupsAdapter<GamesByGroup> {

    public GamesByGroupAdapter(Activity activity, List<GamesByGroup> gamesByGroupList) {
        super(activity, gamesByGroupList);
    }

    @Override
    protected String titleOf(GamesByGroup gamesByGroup) {
        return gamesByGroup.getGroup().getFullName();
    }

    @Override
    protected List<Game> gamesOf(GamesByGroup gamesByGroup) {
        return gamesByGroup.getGames();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // Made final so the click listener below captures this game rather than reading the
        // position later.
        final Game game = (Game) getChild(groupPosition, childPosition);
        View row = super.getChildView(groupPosition, childPosition, isLastChild, view, parent);
        // Set on every bind because rows are recycled, and the listener must point at the game
        // currently shown in the row.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GameActivity.class);
                // GameActivity receives the whole Game object under the "game" extra.
                intent.putExtra("game", game);
                activity.startActivity(intent);
            }
        });
        return row;
    }
}
