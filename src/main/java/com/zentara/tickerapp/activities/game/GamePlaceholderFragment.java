/*
 * Shows one tab of a game as a list, chosen by the section number in the arguments: 1 lists all
 * events, 2 the goals, 3 the comments with a box to post a new one. newInstance packs section,
 * game and user into the argument bundle, and onCreateView reads them back. The host activity must
 * implement OnCommentSuccessfulSentListener, checked in onAttach, and the list adapters cast it to
 * GameActivity. A posted comment is added locally at the top of the game's comments before the
 * host is told; deleting an event restarts the host activity.
 */
package com.zentara.tickerapp.activities.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.adapter.EventListAdapter;
import com.zentara.tickerapp.adapter.GameCommentsListAdapter;
import com.zentara.tickerapp.models.Event;
import com.zentara.tickerapp.models.Game;
import com.zentara.tickerapp.models.GameComment;
import com.zentara.tickerapp.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment that shows one section of a game: its events, its goals or its comments.
 */
public class GamePlaceholderFragment extends ListFragment {

    /**
     * Bundle key for the tab number; only 1, 2 and 3 produce a view.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private Game game;
    private User user;

    /**
     * Implemented by the host activity and called after a comment has been posted and listed.
     */
    public interface OnCommentSuccessfulSentListener {
        public void onCommentSend();
    }

    private OnCommentSuccessfulSentListener mCallback;

    public GamePlaceholderFragment() {}

    /**
     * Game and user travel as Serializable arguments; user may be null, which hides the comment
     * input and disables event deletion.
     */
    public static GamePlaceholderFragment newInstance(int sectionNumber, Game game, User user) {
        GamePlaceholderFragment fragment = new GamePlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(GamePlaceholderFragment.ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable("game", game);
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnCommentSuccessfulSentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCommentSuccessfulSentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        game = (Game) getArguments().getSerializable("game");
        user = (User) getArguments().getSerializable("user");

        // Stays null for any section number other than 1 to 3.
        View rootView = null;

        if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
            rootView = inflater.inflate(R.layout.fragment_game_history, container, false);
            ListView listView = (ListView) rootView.findViewById(android.R.id.list);

            // An adapter is set only when the event list is non-null and non-empty; otherwise the
            // list view has none.
            if(game.getEvents() != null){

                if(game.getEvents().size() != 0) {
                    EventListAdapter adapter = new EventListAdapter(game, (GameActivity) getActivity() , game.getEvents());
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Deletion works by position in game.getEvents(), so it is wired up only in
                    // this tab, whose adapter shows that same list.
                    setListViewOnLongClickListener(listView);
                }
            }



        } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {

            rootView = inflater.inflate(R.layout.fragment_game_goals, container, false);
            ListView listView = (ListView) rootView.findViewById(android.R.id.list);

            if(game.goals() != null) {

                if (game.goals().size() != 0) {
                    EventListAdapter adapter = new EventListAdapter(game, (GameActivity) getActivity(), game.goals());
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

        } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 3) {

            rootView = inflater.inflate(R.layout.fragment_game_comments, container, false);
            final ListView listView = (ListView) rootView.findViewById(android.R.id.list);

            final EditText gameCommentEditText = (EditText) rootView.findViewById(R.id.gameCommentEditText);
            Button gameCommentSendButton = (Button) rootView.findViewById(R.id.gameCommentSendButton);

            // Without a user the comment box and send button are removed from the layout.
            if(user == null) {
                gameCommentEditText.setVisibility(View.GONE);
                gameCommentSendButton.setVisibility(View.GONE);
            }
            else
            {
                gameCommentSendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String commentText = gameCommentEditText.getText().toString();

                        // Blank or whitespace-only text only shows a toast and nothing is sent;
                        // other text is sent untrimmed.
                        if(commentText.trim().equals("")) {
                            Toast.makeText(getActivity().getBaseContext(), "Bitte Kommentarfeld ausfüllen", Toast.LENGTH_LONG).show();
                        }
                        else {

                            final GameComment gameComment = new GameComment(commentText, user, game.getId());
                            // The call yields a raw Response, so the listed comment is built
                            // locally below rather than read from the server.
                            GameComment.gameCommentService(user).post(gameComment, gameComment.getGameId(), new Callback<Response>() {
                                @Override
                                public void success(Response response, Response response2) {
                                    // A fragment that has left its screen has no list to update.
                                    if (getActivity() == null) return;

                                    // add text to list
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

                                    GameComment comment = new GameComment(commentText, user, game.getId());
                                    // The creation time shown is the device's current time,
                                    // formatted as day.month.year hour:minute.
                                    String date = dateFormat.format(new Date());
                                    comment.setCreatedAt(date);
                                    // Inserted at index 0 so the newest comment comes first; the
                                    // list is created if the game had none.
                                    if (game.getComments() == null) game.setComments(new ArrayList<GameComment>());
                                    game.getComments().add(0, comment);

                                    // A new adapter is set each time, which also covers the case
                                    // where none was attached because the game had no comments.
                                    GameCommentsListAdapter commentsListAdapter = new GameCommentsListAdapter((GameActivity) getActivity(), game.getComments());
                                    listView.setAdapter(commentsListAdapter);
                                    commentsListAdapter.notifyDataSetChanged();

                                    gameCommentEditText.setText("");
                                    mCallback.onCommentSend();
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    if (getActivity() == null) return;
                                    Toast.makeText(getActivity().getBaseContext(), retrofitError.toString(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }

            // Initial display; without comments no adapter is set until the first post succeeds.
            if(game.getComments() != null){

                if(game.getComments().size() != 0) {

                    GameCommentsListAdapter commentsListAdapter = new GameCommentsListAdapter((GameActivity) getActivity(), game.getComments());
                    listView.setAdapter(commentsListAdapter);
                    commentsListAdapter.notifyDataSetChanged();

                }
            }
        }

        return rootView;
    }


    private void setListViewOnLongClickListener(ListView listView){

        // Long-press deletion is enabled only for a user who is a tickerer of this game.
        if(user != null && game.getUserIsTickerer())
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setMessage(getString(R.string.really_delete_event));
                    adb.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {

                            // position is the row index, so it has to follow the order of
                            // game.getEvents(), the list given to the adapter.
                            Event event = game.getEvents().get(position);
                            Event.eventService(user).delete(event.getId(), new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    Toast.makeText(getActivity(), "Event gelöscht", Toast.LENGTH_SHORT).show();
                                    // restart activity
                                    getActivity().finish();
                                    // Finishing and starting the same intent builds the screen
                                    // again.
                                    startActivity(getActivity().getIntent());
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    Toast.makeText(getActivity(), retrofitError.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {}
                    });
                    adb.show();

                    // Returning true consumes the long press, so no ordinary item click follows.
                    return true;
                }
            });

    }
}
