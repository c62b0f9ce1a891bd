/*
 * Lists league names for selection in GameFormActivity and filters them by typed text. Counts and
 * rows come from fullList, so setFullList must run before display. mOriginalValues holds the
 * unfiltered source for each filter pass, and each pass puts a new result list in fullList. A
 * tapped row calls didChooseLeague with its league.
 */
package com.zentara.tickerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.game.GameFormActivity;
import com.zentara.tickerapp.models.LeagueName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LeagueNameListAdapter extends ArrayAdapter<LeagueName> implements Filterable {
	private GameFormActivity activity;
	private ArrayList<LeagueName> fullList;
	private ArrayList<LeagueName> mOriginalValues;
	private ArrayFilter mFilter;
	
	public LeagueNameListAdapter(Context context, int textViewResourceId, GameFormActivity activity) {
		super(context, textViewResourceId);
		this.activity = activity;
	}

	public LeagueNameListAdapter(Context context, int resource, int textViewResourceId, GameFormActivity activity) {
		super(context, resource, textViewResourceId);
		this.activity = activity;
	}

	public LeagueNameListAdapter(Context context, int textViewResourceId, LeagueName[] objects, GameFormActivity activity) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
	}

	public LeagueNameListAdapter(Context context, int resource,  int textViewResourceId, LeagueName[] objects, GameFormActivity activity) {
		super(context, resource, textViewResourceId, objects);
		this.activity = activity;
	}
	
	public LeagueNameListAdapter(Context context, int textViewResourceId, List<LeagueName> leagueNamesList, GameFormActivity activity) {
		super(context, textViewResourceId, leagueNamesList);
		this.activity = activity;
	}

	public LeagueNameListAdapter(Context context, int resource, int textViewResourceId, List<LeagueName> leaguesList, GameFormActivity activity) {
		super(context, resource,  textViewResourceId,  leaguesList);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Throws until setFullList has supplied a list.
		return fullList.size();
	}

	@Override
	public LeagueName getItem(int position) {
		return fullList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final LeagueName leagueName = getItem(position);

		ViewHolder holder;
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.team_name_list_row_layout, viewGroup, false);

			holder = new ViewHolder();
			holder.name = (TextView)view.findViewById(R.id.teamNameTextView);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.name.setText(leagueName.getName());
		
		final GameFormActivity targetActivity = activity;
		
		// The listener is set again on every bind, so a recycled row reports the league it
		// currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				targetActivity.didChooseLeague(leagueName);
			}
		});

		return view;
	}
	
    public List<LeagueName> getFullList() {
        return fullList;
    }

    /**
     * Both fields share one list; filtering later replaces only fullList, so the source stays
     * whole.
     */
    public void setFullList(ArrayList<LeagueName> fullList) {
        this.fullList = fullList;
        mOriginalValues = fullList;
    }
	
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    // Hold all views in current row for better performance
    static class ViewHolder {
    	TextView name;
    }
    
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Without a source, a copy of the current fullList becomes the source.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<LeagueName>(fullList);
            }

            // An empty or null constraint returns a copy of all source names.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<LeagueName> list = new ArrayList<LeagueName>(mOriginalValues);
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<LeagueName> values = mOriginalValues;
                int count = values.size();

                ArrayList<LeagueName> newValues = new ArrayList<LeagueName>(count);
                
                // Match names containing the typed characters in order, with anything in between
                String[] prefixStringArray = prefixString.split("");
                String pattern = ".*";
                for (int i = 0; i < prefixStringArray.length; i++) {
                	pattern += Pattern.quote(prefixStringArray[i]) + ".*";
                }
                
                for (int i = 0; i < count; i++) {
                    LeagueName value = values.get(i);
                    // Names are lowercased like the typed text, so matching ignores case.
                    if (value.getName().toLowerCase().matches(pattern)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
        	if (results.values != null) {
        		// A null result becomes an empty list, so getCount stays safe after filtering.
        		fullList = (ArrayList<LeagueName>)results.values;
        	} else {
        		fullList = new ArrayList<LeagueName>();
        	}
            // An empty result invalidates the data set, and any other result notifies a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
