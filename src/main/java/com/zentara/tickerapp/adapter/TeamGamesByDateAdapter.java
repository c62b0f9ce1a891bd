package com.zentara.tickerapp.adapter;

import android.app.Activity;

import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.GamesByDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A team's games: one group per game, titled with its date, holding that game, so a group
 * position is the game's index in the list.
 */
public class TeamGamesByDateAdapter extends GamesByDateAdapter {

    public TeamGamesByDateAdapter(Activity activity, List<Game> games) {
        super(activity, byDate(games));
    }

    private static List<GamesByDate> byDate(List<Game> games) {
        List<GamesByDate> gamesByDate = new ArrayList<GamesByDate>();
        for (Game game : games) {
            gamesByDate.add(new GamesByDate(Collections.singletonList(game), game.getDate()));
        }
        return gamesByDate;
    }
}
