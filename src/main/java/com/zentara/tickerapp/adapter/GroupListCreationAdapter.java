/*
 * Appends a fixed "Gruppe erstellen..." row after the groups of GroupListAdapter. Positions before
 * the last one show groups as usual, and the last position shows the create row.
 */
package com.zentara.tickerapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.league.GroupsCreationActivity;
import com.zentara.tickerapp.models.Group;

import java.util.List;

/**
 * Lists groups plus one last "create" row, like LeagueListCreationAdapter.
 */
public class GroupListCreationAdapter extends GroupListAdapter {
    public GroupListCreationAdapter(GroupsCreationActivity activity, List<Group> groupList) {
        super(activity, groupList);
    }

    @Override
    public int getCount() {
        // One extra row beyond the groups; with 3 groups the count is 4.
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Calls super.getCount to get the number of real groups. With 3 groups, positions 0 to 2
        // are groups and position 3 is the create row.
        if (position < super.getCount()) {
            return super.getView(position, view, parent);
        }
        // A recycled group row may come in here, and its text is simply overwritten.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.league_list_row_layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.textView)).setText("Gruppe erstellen...");
        return view;
    }
}
