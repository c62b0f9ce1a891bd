package com.zentara.tickerapp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zentara.tickerapp.models.GamesByDate;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Games by date: one expandable row per date, its games below. The screen sets the child click
 * listener.
 */
public class GamesByDateAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final List<GamesByDate> gamesByDateList;

    public GamesByDateAdapter(Activity activity, List<GamesByDate> gamesByDateList) {
        this.activity = activity;
        this.gamesByDateList = gamesByDateList;
    }

    @Override
    public int getGroupCount() {
        return gamesByDateList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return gamesByDateList.get(groupPosition).getGames().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return gamesByDateList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return gamesByDateList.get(groupPosition).getGames().get(childPosition);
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
        // e.g. "Samstag, 07.03.2015"
        String title = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN).format(gamesByDateList.get(groupPosition).getDate());
        return GamesByGroupAdapter.groupView(activity, title, view, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        return GamesByGroupAdapter.gameView(activity, gamesByDateList.get(groupPosition).getGames().get(childPosition), view, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
