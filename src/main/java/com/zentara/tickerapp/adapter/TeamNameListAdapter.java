/*
 * Supplies team names for picking a host or guest in the game form. Each row shows a TeamName and,
 * when tapped, hands it to the activity's didChooseHost or didChooseGuest depending on
 * targetField. It doubles as a filter source: setFullList sets both the shown list and the
 * unfiltered source, ArrayFilter builds a new list of the names containing the typed text, and
 * publishResults replaces fullList with that list. Count, item lookup and row views all read
 * fullList rather than the superclass storage, so setFullList has to run before the list view asks
 * for a count.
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
import com.zentara.tickerapp.models.TeamName;

import java.util.ArrayList;
import java.util.List;

public class TeamNameListAdapter extends ArrayAdapter<TeamName> implements Filterable{

    private GameFormActivity activity;
    private String targetField;
    /**
     * The list currently shown; the filter replaces it with each result.
     */
    private ArrayList<TeamName> fullList;

    /**
     * Created lazily by getFilter and reused afterwards.
     */
    private ArrayFilter mFilter;

    /**
     * The unfiltered list the filter works on.
     */
    private ArrayList<TeamName> mOriginalValues;
    
    public TeamNameListAdapter(Context context, int resource, GameFormActivity activity, String targetField) {
        // targetField is set only in this constructor; the row click compares it with "HOST".
        super(context,resource); this.activity = activity; this.targetField = targetField;
    }
    public TeamNameListAdapter(Context context, int resource, int textViewResourceId, GameFormActivity activity) {
        super(context, resource, textViewResourceId); this.activity = activity;
    }
    public TeamNameListAdapter(Context context, int resource, TeamName[] objects, GameFormActivity activity) {
        super(context, resource, objects); this.activity = activity;
    }
    public TeamNameListAdapter(Context context, int resource, int textViewResourceId, TeamName[] objects, GameFormActivity activity) {
        super(context, resource, textViewResourceId, objects); this.activity = activity;
    }
    public TeamNameListAdapter(Context context, int resource, List<TeamName> objects, GameFormActivity activity) {
        super(context, resource, objects); this.activity = activity;
    }
    public TeamNameListAdapter(Context context, int resource, int textViewResourceId, List<TeamName> objects, GameFormActivity activity) {
        super(context, resource, textViewResourceId, objects); this.activity = activity;
    }

    @Override
    public int getCount() {
        return fullList.size();
    }

    @Override
    public TeamName getItem(int i) {
        return fullList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position within the current, possibly filtered, list.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final TeamName item = getItem(position);
        final GameFormActivity targetActivity = activity;

        final ViewHolder holder;
        if (view == null) {
           LayoutInflater vi = (LayoutInflater)activity.getSystemService(
                   Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.team_name_list_row_layout, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.teamNameTextView);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(item.getName());

        // The listener is replaced on every bind so a recycled row reports its current item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "HOST" sends the item to didChooseHost; every other value sends it to
                // didChooseGuest.
                if (targetField.equals("HOST")) {
                    targetActivity.didChooseHost(item);
                }
                else {
                    targetActivity.didChooseGuest(item);
                }
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView name;
    }

    public List<TeamName> getFullList() {
        return fullList;
    }

    public void setFullList(ArrayList<TeamName> fullList) {
        this.fullList = fullList;
        // The same reference is stored as the source; filtering only builds new lists and never
        // edits it, so later searches still start from the full set.
        mOriginalValues = fullList;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * <p>Filters the team names case-insensitively. Each item whose name does
     * not contain the supplied text is removed from the list.</p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // When no source has been set, a copy of the currently shown list becomes the source.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<TeamName>(fullList);
            }

            // Empty or null text returns a copy of the whole source, which restores the unfiltered
            // list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<TeamName> list = new ArrayList<TeamName>(mOriginalValues);
                results.values = list;
                results.count = list.size();
            } else {
                // Text and names are lowercased with the default locale, so typing "ALP" becomes
                // "alp" and matches "FC Alpha" and "Alpine United" but not "Beta".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<TeamName> values = mOriginalValues;

                int count = values.size();
                ArrayList<TeamName> newValues = new ArrayList<TeamName>(count);

                for (int i = 0; i < count; i++) {
                    TeamName value = values.get(i);
                    String valueText = value.getName().toLowerCase();

                    // The match can be anywhere in the name, not only at its start.
                    if (valueText.contains(prefixString)) {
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
            if (results.values != null) {
                // The result list becomes the list shown, so getCount and getItem now index into
                // the filtered names.
                fullList = (ArrayList<TeamName>) results.values;
            } else {
                fullList = new ArrayList<TeamName>();
            }
            // A nonempty result refreshes the rows; an empty one marks the data invalid instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
