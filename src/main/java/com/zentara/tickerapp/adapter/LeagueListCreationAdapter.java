/*
 * Lists leagues by name in LeaguesCreationActivity and, when creation is allowed, adds one
 * trailing row labelled "Liga erstellen...". Rows are recycled through a ViewHolder.
 */
package com.zentara.tickerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.league.LeaguesCreationActivity;
import com.zentara.tickerapp.models.League;

import java.util.List;

public class LeagueListCreationAdapter extends BaseAdapter {
	private LeaguesCreationActivity activity;
	private List<League> leagueList;
	private boolean creationAllowed;
	
	public LeagueListCreationAdapter(LeaguesCreationActivity activity, List<League> leagueList, boolean creationAllowed) {
		this.activity = activity;
		this.leagueList = leagueList;
		this.creationAllowed = creationAllowed;
	}

	@Override
	public int getCount() {
		// With 3 leagues and creation allowed there are 4 rows, and index 3 is the creation row.
		return (creationAllowed) ? leagueList.size() + 1 : leagueList.size();
	}

	@Override
	public Object getItem(int i) {
		// Only league indices have a backing item; the extra creation row has none.
		return leagueList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		String viewText;
		// The check runs before getItem, so the creation row never looks up a league.
		if (i == leagueList.size() && creationAllowed) { // last row
			viewText = "Liga erstellen...";
		} else {
			final League league = (League)getItem(i);
			viewText = league.getName();
		}
		
		ViewHolder holder;
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.league_list_row_layout, viewGroup, false);

			holder = new ViewHolder();
			holder.name = (TextView)view.findViewById(R.id.textView);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.name.setText(viewText);

		return view;
	}
	
    // Hold all views in current row for better performance
    static class ViewHolder {
    	TextView name;
    }
}
