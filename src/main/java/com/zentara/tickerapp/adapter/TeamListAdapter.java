/*
 * Lists a club's teams inside the club detail activity, each row showing the team name, a favorite
 * star and a button that opens the team's games. getView binds the row and re-attaches both click
 * listeners for the row's position. Tapping the star checks that the activity has a current user,
 * asks for confirmation in a dialog, then sends toggleFavorite through the team service; on
 * success the activity reloads the club, which is how the star changes. Tapping the games button
 * starts TeamGamesActivitiy with the Team passed as an Intent extra.
 */
package com.zentara.tickerapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.activities.club.ClubDetailActivity;
import com.zentara.tickerapp.activities.club.TeamGamesActivitiy;
import com.zentara.tickerapp.models.Team;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TeamListAdapter extends BaseAdapter {

    private ClubDetailActivity activity;
    private List<Team> teamList;


    public TeamListAdapter(ClubDetailActivity activity, List<Team> teamList) {
        super();
        this.activity = activity;
        this.teamList = teamList;
    }

    @Override
    public int getCount() {
        return teamList.size();
    }

    @Override
    public Object getItem(int i) {
        return teamList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it is not stable if the team list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        final Team item = (Team)getItem(position);


        final ViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder caches the name,
        // star and games views so later binds skip the lookups.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = vi.inflate(R.layout.team_list_row_layout, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) rowView.findViewById(R.id.textView);
            holder.favouriteImageView = (ImageView) rowView.findViewById(R.id.favouriteImageView);
            holder.teamGamesImageView = (ImageView) rowView.findViewById(R.id.teamGamesImageView);

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        // set the star for every row, recycled rows included
        if (item.getFavorite()) {
            holder.favouriteImageView.setImageResource(R.drawable.ic_star_black_36dp);
        }
        else {
            holder.favouriteImageView.setImageResource(R.drawable.ic_star_border_black_36dp);
        }

        holder.name.setText(item.getName());

        // Listeners are set on every bind, not only on inflation, because a recycled row may have
        // been showing a different position.
        setFavouriteOnClickListener(holder, position);
        setTeamGamesOnClickListener(holder, position);

        return rowView;
    }

    private void setFavouriteOnClickListener(ViewHolder holder, final int position) {
        holder.favouriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The team is looked up when the star is tapped, using the position captured at
                // bind time.
                final Team team = teamList.get(position);
                // Without a logged-in user only a long toast is shown and no request is sent.
                if (activity.getCurrentUser() == null) {
                    Toast.makeText(activity.getBaseContext(), "Du musst eingeloggt sein um Teams als Favoriten hinzufügen zu können", Toast.LENGTH_LONG).show();
                }
                else if (team.getFavorite()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Von Favoriten entfernen?");
                    alertDialogBuilder.setMessage("Willst du dieses Team von deinen Favoriten entfernen?");
                    alertDialogBuilder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both branches send the same toggleFavorite call with the team id;
                            // the branch only chooses the dialog and success texts. The service is
                            // built with the current user read when the user confirms.
                            Team.teamService(activity.getCurrentUser()).toggleFavorite(team.getId(), new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    activity.showToast("erfolgreich entfernt");
                                    // The local Team is not changed here; reloading the club is
                                    // what refreshes the favorite flags shown in the list.
                                    activity.loadClub();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On failure the activity shows a toast for the Retrofit
                                    // error, and the list is left as it was.
                                    activity.showRetrofitToast(error);
                                }
                            });
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing the negative button only closes the dialog; no request is
                            // made.
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Zu Favoriten hinzufügen?");
                    alertDialogBuilder.setMessage("Willst du dieses Team zu deinen Favoriten hinzufügen?");
                    alertDialogBuilder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Team.teamService(activity.getCurrentUser()).toggleFavorite(team.getId(), new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    activity.showToast("erfolgreich hinzugefügt");
                                    activity.loadClub();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    activity.showRetrofitToast(error);
                                }
                            });
                        }
                    });
                    // Same as the removal dialog: declining just cancels without touching the
                    // server.
                    alertDialogBuilder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
    }

    private void setTeamGamesOnClickListener(ViewHolder holder, final int position) {
        holder.teamGamesImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetched at click time from teamList with the bound position.
                Team team = teamList.get(position);
                Intent teamGamesIntent = new Intent(activity, TeamGamesActivitiy.class);
                // putExtra accepts Team only as Serializable or Parcelable, so Team must be one of
                // these for this call to compile.
                teamGamesIntent.putExtra("team", team);
                activity.startActivity(teamGamesIntent);
            }
        });
    }

    static class ViewHolder {
        TextView name;
        ImageView favouriteImageView;
        ImageView teamGamesImageView;
    }
}
