/*
 * Shows each SportType's name in a single-text row for the game form activity. Count and item
 * lookup read fullList, which starts as the constructor's list and can be swapped through
 * setFullList, so what is shown follows fullList.
 */
package com.zentara.tickerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.game.GameFormActivity;
import com.zentara.tickerapp.models.SportType;

import java.util.List;

public class SportTypeListAdapter extends ArrayAdapter<SportType> {
    private GameFormActivity activity;
    private List<SportType> fullList;

    /**
     * The context and list go to ArrayAdapter; the activity is kept only to obtain the layout
     * inflater.
     */
    public SportTypeListAdapter(Context context, int resource, int textViewResourceId, List<SportType> objects, GameFormActivity activity) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;
        this.fullList = objects;
    }

    @Override
    public int getCount() {
        return fullList.size();
    }

    @Override
    public SportType getItem(int i) {
        return fullList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final SportType item = getItem(position);

        ViewHolder holder;
        // Inflates and caches the TextView only for a new row; recycled rows reuse the holder from
        // their tag.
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

        return view;
    }

    static class ViewHolder {
        TextView name;
    }

    public List<SportType> getFullList() {
        return fullList;
    }

    /**
     * Swapping the list does not notify the list view, so a caller has to call
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setFullList(List<SportType> fullList) {
        this.fullList = fullList;
    }
}
