package com.zentara.tickerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zentara.tickerapp.views.EventButton;

import java.util.List;

/**
 * Adapter over ready-made EventButton views. It hands out the stored views themselves instead of
 * inflating rows.
 */
public class EventButtonsListAdapter extends BaseAdapter{

    private Context mContext;
    private List<EventButton> eventButtons;


    public EventButtonsListAdapter(Context c, List<EventButton> eventButtons) {
        mContext = c;
        this.eventButtons = eventButtons;
    }



    public int getCount() {
        return eventButtons.size();
    }

    public Object getItem(int position) {
        return eventButtons.get(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Each position shows the button stored for it, also when the list hands in a recycled
        // convertView that holds another position's button.
        return eventButtons.get(position);
    }



}
