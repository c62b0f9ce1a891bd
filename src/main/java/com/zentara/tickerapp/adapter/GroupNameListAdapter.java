/*
 * Lists group names for selection in GameFormActivity and filters them by typed text. Rows and
 * counts come from fullList, not from the list handed to the ArrayAdapter constructors, so
 * setFullList must be called before the list is shown. mOriginalValues keeps the unfiltered
 * source, while each filter pass builds a new list and puts it in fullList. Tapping a row reports
 * its group to the activity through didChooseGroup.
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
import com.zentara.tickerapp.models.GroupName;

import java.util.ArrayList;
import java.util.List;

public class GroupNameListAdapter extends ArrayAdapter<GroupName> implements Filterable {
	private GameFormActivity activity;
	/**
	 * The list currently shown; it is replaced by each filter result.
	 */
	private ArrayList<GroupName> fullList;
	/**
	 * The unfiltered source that every filter pass searches.
	 */
	private ArrayList<GroupName> mOriginalValues;
	private ArrayFilter mFilter;

	public GroupNameListAdapter(Context context, int textViewResourceId, GameFormActivity activity) {
		super(context, textViewResourceId);
		this.activity = activity;
	}

	public GroupNameListAdapter(Context context, int resource, int textViewResourceId, GameFormActivity activity) {
		super(context, resource, textViewResourceId);
		this.activity = activity;
	}

	public GroupNameListAdapter(Context context, int textViewResourceId, GroupName[] objects, GameFormActivity activity) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
	}

	public GroupNameListAdapter(Context context, int resource,  int textViewResourceId, GroupName[] objects, GameFormActivity activity) {
		super(context, resource, textViewResourceId, objects);
		this.activity = activity;
	}
	
	public GroupNameListAdapter(Context context, int textViewResourceId, List<GroupName> groupNamesList, GameFormActivity activity) {
		super(context, textViewResourceId, groupNamesList);
		this.activity = activity;
	}

	public GroupNameListAdapter(Context context, int resource, int textViewResourceId, List<GroupName> groupNamesList, GameFormActivity activity) {
		super(context, resource,  textViewResourceId,  groupNamesList);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Throws if setFullList has not supplied a list yet.
		return fullList.size();
	}

	@Override
	public GroupName getItem(int position) {
		return fullList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final GroupName groupName = getItem(position);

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

		holder.name.setText(groupName.getName());

		final GameFormActivity targetActivity = activity;
		
		// The listener is set again on every bind, so a recycled row reports the group it now
		// shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				targetActivity.didChooseGroup(groupName);
			}
		});

		return view;
	}
	
    public List<GroupName> getFullList() {
        return fullList;
    }

    /**
     * Both fields point to the same list here; later filtering replaces only fullList, so the
     * source list stays complete.
     */
    public void setFullList(ArrayList<GroupName> fullList) {
        this.fullList = fullList;
        mOriginalValues = fullList;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused.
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
        private final Object lock = new Object();
        
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Takes a snapshot of fullList as the source when none was set.
            if (mOriginalValues == null) {
                synchronized (lock) {
                    mOriginalValues = new ArrayList<GroupName>(fullList);
                }
            }

            // An empty or null constraint returns a copy of the whole source.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<GroupName> list = new ArrayList<GroupName>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is a case-insensitive substring test, so "pe b" matches "Gruppe B".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<GroupName> values = mOriginalValues;
                int count = values.size();

                ArrayList<GroupName> newValues = new ArrayList<GroupName>(count);
                
                for (int i = 0; i < count; i++) {
                    GroupName value = values.get(i);
                    if (value.getName().toLowerCase().contains(prefixString)) {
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
        		// A null result becomes an empty list, so getCount never sees null after
        		// filtering.
        		fullList = (ArrayList<GroupName>)results.values;
        	} else {
        		fullList = new ArrayList<GroupName>();
        	}
            // An empty result invalidates the data set; any other result is reported as a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
