/*
 * Feeds a ListView with club rows (logo and name) and narrows them by a case-insensitive name
 * search. The adapter keeps both the complete list and the list currently shown. getCount, getItem
 * and getView all read the shown list, which ClubFilter replaces in publishResults before
 * notifying the view. Rows are recycled through a ViewHolder stored in each row's tag, and logos
 * are loaded by Picasso.
 */
package com.zentara.tickerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.club.ClubListActivity;
import com.zentara.tickerapp.models.Club;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClubListAdapter extends BaseAdapter implements Filterable {
    private ClubListActivity activity;
    private List<Club> clubList;
    /**
     * Starts as the same reference as clubList, so before any filtering every club is shown.
     */
    private List<Club> filteredList;
    private ClubFilter clubfilter;

    static class ViewHolder {
        TextView name;
        ImageView clubLogo;
    }

    public ClubListAdapter(ClubListActivity activity, List<Club> clubList) {
        this.activity = activity;
        this.clubList = clubList;
        this.filteredList = clubList;

        // Creates the filter up front; getFilter returns that single instance on every later call.
        getFilter();
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the shown list, so the same club gets a different id once the
        // filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Club club = (Club)getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.club_list_row_layout, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.clubListRowLayoutText);
            holder.clubLogo = (ImageView) convertView.findViewById(R.id.clubListRowLayoutImage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        if (!club.getLogoUrl().equals("")) {
            Picasso.with(activity.getBaseContext()).load(club.getLogoUrl()).into(holder.clubLogo);
        } else {
            // Clearing the image matters for recycled rows: without it, a club with no logo URL
            // would show the logo of whichever club the row displayed before.
            holder.clubLogo.setImageDrawable(null);
        }

        holder.name.setText(club.getName());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (clubfilter == null) {
            clubfilter = new ClubFilter();
        }

        return clubfilter;
    }

    private class ClubFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Club> tempList = new ArrayList<Club>();

                for (Club club : clubList) {
                    // Both sides are lower-cased for a substring match, so the constraint "WEI"
                    // matches a club named "Rot-Weiss".
                    if (club.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(club);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;

            } else {
                // A null or empty constraint restores the complete list rather than an empty one.
                filterResults.count = clubList.size();
                filterResults.values = clubList;
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredList = (ArrayList<Club>) results.values;

            ClubListAdapter.this.notifyDataSetChanged();
        }
    }
}
