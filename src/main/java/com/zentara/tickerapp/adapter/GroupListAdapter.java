/*
 * Binds a list of Group objects to single-text rows showing each group's name.
 */
package com.zentara.tickerapp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.models.Group;

import java.util.List;

/**
 * Rows with the groups' names.
 */
public class GroupListAdapter extends ArrayAdapter<Group> {

    public GroupListAdapter(Activity activity, List<Group> groupList) {
        // Passing R.id.textView lets ArrayAdapter find the text view inside the row layout.
        super(activity, R.layout.league_list_row_layout, R.id.textView, groupList);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // super inflates or reuses the row and fills it from toString. The next line then
        // overwrites that text with getName.
        View row = super.getView(position, view, parent);
        ((TextView) row.findViewById(R.id.textView)).setText(getItem(position).getName());
        return row;
    }
}
