/*
 * Renders a club's teams as rows with a name and a favourite star, and asks for confirmation when
 * the star is tapped. Each getView call inflates a fresh row, reads the login flag from the given
 * SharedPreferences, and picks the active or inactive star from the team's favourite state. When
 * the user is not logged in, tapping the star shows a toast. When logged in, it opens a remove
 * dialog for favourites and an add dialog otherwise; in both dialogs "Nein" cancels.
 */
package com.zentara.tickerapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.models.Constants;
import com.zentara.tickerapp.models.Team;

import java.util.ArrayList;

public class ClubTeamsArrayAdapter extends ArrayAdapter<Team> {
    private final Context context;
    private final ArrayList<Team> teams;
    private final Activity activity;
    /**
     * Supplied by the caller; only the SHARED_PREFERENCES_IS_LOGGED_IN flag is read from it.
     */
    SharedPreferences settings;
    /**
     * Shared by all rows and rewritten on each getView call. Click handlers read it at tap time,
     * so they see the value from the most recent getView.
     */
    boolean isLoggedIn;

    public ClubTeamsArrayAdapter(Activity activity, Context context, ArrayList<Team> teams, SharedPreferences settings) {
        super(context, R.layout.club_teams_rowlayout, teams);
        this.context = context;
        this.teams = teams;
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Defaults to false when the key is absent, so missing login state is treated as logged
        // out.
        isLoggedIn = settings.getBoolean(Constants.SHARED_PREFERENCES_IS_LOGGED_IN, false);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // There is no convertView reuse: a new row is inflated on every call, and the listener
        // below is bound to this row's position.
        View rowView = inflater.inflate(
                R.layout.club_teams_rowlayout, parent, false);

        TextView teamName = (TextView) rowView.findViewById(R.id.teamNameLabelInClubsList);
        ImageView favoriteImageView = (ImageView) rowView.findViewById(R.id.teamFavoriteImageView);

        teamName.setText(teams.get(position).getName());

        // The star reflects the team's favourite flag at bind time and changes only when the row
        // is bound again.
        if (teams.get(position).getFavorite()) {
            favoriteImageView.setImageResource(R.drawable.favorite_icon_active);
        } else {
            favoriteImageView.setImageResource(R.drawable.favorite_icon_not_active);
        }

        favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // There is no return here, but both later branches require isLoggedIn, so a
                // logged-out tap shows only this toast.
                if(!isLoggedIn) {
                    Toast.makeText(context, "Du musst eingeloggt sein um Teams als Favoriten hinzufügen zu können", Toast.LENGTH_LONG).show();

                }
                // Logged in with a favourite team leads to the remove dialog; logged in with a
                // non-favourite team leads to the add dialog in the else-if.
                if (teams.get(position).getFavorite() && isLoggedIn) {

                    // The dialog is built on the adapter's Context, which must be an Activity
                    // context for an AlertDialog to show.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    alertDialogBuilder.setTitle("Von Favoriten entfernen?");

                    alertDialogBuilder.setMessage("Willst du dieses Team von deinen Favoriten entfernen?");

                    alertDialogBuilder.setPositiveButton("Ja",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    });

                    alertDialogBuilder.setNegativeButton("Nein",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                } else if (isLoggedIn) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    alertDialogBuilder.setTitle("Zu Favoriten hinzufügen?");

                    alertDialogBuilder.setMessage("Willst du dieses Team zu deinen Favoriten hinzufügen?");

                    alertDialogBuilder.setPositiveButton("Ja",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    });

                    alertDialogBuilder.setNegativeButton("Nein",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            }
        });

        return rowView;
    }
}
