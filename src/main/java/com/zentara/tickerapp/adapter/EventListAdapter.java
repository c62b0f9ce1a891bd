/*
 * Binds a game's timeline events to list rows, each showing a minute label, a type icon, an
 * optional team name, an optional picture and the event text. getView recycles rows through a
 * ViewHolder kept in the row's tag, so every bind must reset each view it may have changed for an
 * earlier event. The minute label comes from getMinuteText, which reads both the event and the
 * Game passed at construction. Tapping a picture starts PictureFullscreenActivity with the picture
 * URL.
 */
package com.zentara.tickerapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.game.GameActivity;
import com.zentara.tickerapp.activities.game.PictureFullscreenActivity;
import com.zentara.tickerapp.models.Event;
import com.zentara.tickerapp.models.Game;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventListAdapter extends BaseAdapter {
	private List<Event> eventList;
	private GameActivity activity;
	private Game game;

	public EventListAdapter(Game game, GameActivity activity, List<Event> eventList) {
		this.game = game;
		this.activity = activity;
		this.eventList = eventList;
	}

	@Override
	public int getCount() {
		// A null list yields an empty list view instead of failing; getItem, however, still needs
		// a non-null list.
		return (eventList == null) ? 0 : eventList.size();
	}

	@Override
	public Object getItem(int i) {
		return eventList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final Event event = (Event)getItem(i);

		ViewHolder holder;
		// Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater)activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.event_list_row_layout, viewGroup, false);

			holder = new ViewHolder();
			holder.eventIcon = (ImageView)view.findViewById(R.id.eventIconImageView);
			holder.minuteText = (TextView)view.findViewById(R.id.eventMinutesTextView);
			holder.teamText = (TextView)view.findViewById(R.id.eventTeamTextView);
			holder.eventImage = (ImageView)view.findViewById(R.id.eventImageView);
			holder.eventText = (TextView)view.findViewById(R.id.eventTextTextView);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.minuteText.setText(getMinuteText(event));

		//Place event type icon
		Context context = activity.getBaseContext();
		// The drawable name is "event_" followed by the event type's name, so each event type
		// needs a matching drawable resource.
		int resourceId = context.getResources().getIdentifier("event_" + Event.EventType.getName(event.getEventType()), "drawable", context.getPackageName());
		holder.eventIcon.setImageResource(resourceId);

		//Place team name
		if (event.getTeam() == null) {
			holder.teamText.setVisibility(View.GONE);
			holder.teamText.setText("");
		} else {
			holder.teamText.setVisibility(View.VISIBLE);
			holder.teamText.setText(event.getTeam().getName());
		}

		//Load event image from url
		if (event.getPicture() == null || event.getPicture().equals("")) {
			holder.eventImage.setVisibility(View.GONE);
			holder.eventImage.setImageDrawable(null);
			holder.eventImage.setOnClickListener(null);
		} else {
			holder.eventImage.setVisibility(View.VISIBLE);
			Picasso.with(activity.getBaseContext()).load(event.getPicture()).into(holder.eventImage);
			holder.eventImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The URL travels in the "pictureUrl" extra.
					Intent intent = new Intent(activity, PictureFullscreenActivity.class);
					intent.putExtra("pictureUrl", event.getPicture());
					activity.startActivity(intent);
				}
			});
		}

		//Place event text
		holder.eventText.setText(event.getText());

		return view;
	}
	
	/**
	 * Games without a game mode cap the minute per half: a STARTED event at 50 reads "45+'" and an
	 * IN_SECOND_HALF event at 93 reads "90+'". With a game phase the cap is the phase duration
	 * plus the previous phases' total, so with duration 20 and 40 before it, minute 63 reads
	 * "60+'". Otherwise the result is "", as it also is for NOT_STARTED events.
	 */
	private String getMinuteText(Event event) {
		// No minute for state 1, and for state 5 only on start/stop events
		if (event.getGameState() == Game.GameState.NOT_STARTED.getValue() || (event.getGameState() == Game.GameState.ENDED.getValue() && event.getEventType() != Event.EventType.STARTSTOP.getValue())) {
			return "";
		} 

		if (game.getGameMode() == null) {
			if (event.getTime() == 0) return "";
			
			if (event.getGameState() == Game.GameState.NOT_STARTED.getValue()) return "";
			
			if (event.getGameState() == Game.GameState.STARTED.getValue()) return (event.getTime() > 45 ? "45+'" : event.getTime() + "'");
			
			if (event.getGameState() == Game.GameState.IN_BREAK.getValue()) return "45+'";
			
			if (event.getGameState() == Game.GameState.IN_SECOND_HALF.getValue()) return (event.getTime() > 90 ? "90+'" : event.getTime() + "'");
			
			if (event.getGameState() == Game.GameState.ENDED.getValue()) return "90+'";
			
			return event.getTime() + "'";
		}
		
		if (event.getGamePhase() != null) {
			// With a game phase, minute 0 is shown as "0'", unlike the no-mode branch, which
			// returns "".
			if (event.getTime() == 0) return event.getTime() + "'";
			
			if (event.getTime() > event.getGamePhase().getDuration() + event.getGamePhase().getTimeSumOfPreviousPhases()) {
				return event.getGamePhase().getDuration() + event.getGamePhase().getTimeSumOfPreviousPhases() + "+'";
			}
			
			return event.getTime() + "'";
		}

		return "";
	}
	
    // Hold all views in current row for better performance
    static class ViewHolder {
    	ImageView eventIcon;
        TextView minuteText;
        TextView teamText;
        ImageView eventImage;
        TextView eventText;
    }
}
