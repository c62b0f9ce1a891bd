package com.zentara.tickerapp.adapter;

import android.app.Activity;

import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.GamesByDate;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Games by date: one expandable row per date, its games below. The screen sets the child click
 * listener.
 */
public class GamesByDateAdapter extends GameGroupsAdapter<GamesByDate> {

    public GamesByDateAdapter(Activity activity, List<GamesByDate> gamesByDateList) {
        super(activity, gamesByDateList);
    }

    /**
     * e.g. "Samstag, 07.03.2015"
     */
    @Override
    protected String titleOf(GamesByDate gamesByDate) {
        return new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN).format(gamesByDate.getDate());
    }

    @Override
    protected List<Game> gamesOf(GamesByDate gamesByDate) {
        return gamesByDate.getGames();
    }
}
