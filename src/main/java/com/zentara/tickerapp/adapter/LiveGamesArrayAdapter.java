/*
 * Shows live-game rows from parallel lists that all share the same position index. Only the teams
 * list goes to ArrayAdapter, so the row count follows teams and every other list must be at least
 * as long. A position with a non-empty separator becomes a headline row. Any other position shows
 * minutes, teams, and either the result or the kick-off time.
 */
package com.zentara.tickerapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentara.tickerapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveGamesArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<String> teams;
	private final ArrayList<String> dates;
	private final ArrayList<String> results;
	private final ArrayList<Boolean> hasStarted;
	private final ArrayList<Boolean> hasEnded;
	private final ArrayList<String> minutes;
	private final ArrayList<String> separator;
	
	public LiveGamesArrayAdapter(Context context, ArrayList<String> teams, ArrayList<String> dates, ArrayList<String> results, ArrayList<Boolean> hasStarted, ArrayList<Boolean> hasEnded, ArrayList<String> minutes, ArrayList<String> separator) {
		super(context, R.layout.live_games_rowlayout, teams);
		this.context = context;
		this.teams = teams;
		this.dates = dates;
		this.results = results;
		this.hasStarted = hasStarted;
		this.hasEnded = hasEnded;
		this.minutes = minutes;
		this.separator = separator;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView;
		
		// A null separator list means no headline rows at all.
		if (separator != null && !separator.get(position).isEmpty()) {
			rowView = inflater.inflate(R.layout.games_headline_rowlayout, parent, false);
			TextView gamesHeadlineText = (TextView)rowView.findViewById(R.id.gamesHeadlineText);
			gamesHeadlineText.setText(separator.get(position));
		} else {
			rowView = inflater.inflate(R.layout.live_games_rowlayout, parent, false);
			TextView minutesPlayedTextView = (TextView)rowView.findViewById(R.id.liveGamesRowMinutesPlayedText);
			TextView teamsTextView = (TextView)rowView.findViewById(R.id.liveGamesRowTeamsText);
			TextView resultsTextView = (TextView)rowView.findViewById(R.id.liveGamesRowResultText);

			minutesPlayedTextView.setText(minutes.get(position));
			teamsTextView.setText(teams.get(position));

			Date gameDate = null;

			// Dates must use day.month.year hours:minutes; only the hours and minutes are shown
			// later.
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			try {
				gameDate = formatter.parse(dates.get(position));
			} catch (ParseException e) {
				// A parse failure is only logged, and the row is still built without a kick-off time.
				e.printStackTrace();
			}

			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

			rowView.setPadding(5, 2, 5, 2);

			// A started game shows its result; a game not yet started shows the parsed kick-off
			// time, and the text is left unset if parsing failed.
			if (hasStarted.get(position)) {
				resultsTextView.setText(results.get(position));
			} else if (gameDate != null) {
				resultsTextView.setText(timeFormat.format(gameDate));
			}

			// The minutes text of an ended game is drawn in black.
			if (hasEnded.get(position)) {
				minutesPlayedTextView.setTextColor(Color.BLACK);
			}			
		}
		
		return rowView;
	}
}
