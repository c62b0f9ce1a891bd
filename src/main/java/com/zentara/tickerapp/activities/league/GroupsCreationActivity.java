/*
 * Lists a league's groups with an extra entry that opens a dialog for creating a new group in that
 * league. The groups are loaded as in the plain group list. The tap handler reacts only to the
 * entry just past the last group and shows GroupCreationDialogFragment for it. The dialog reads
 * the typed name; if it is not empty, it posts a Group tagged with the parent league's id through
 * the second group service and reports the outcome in a toast.
 */
package com.zentara.tickerapp.activities.league;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;
import com.zentara.tickerapp.adapter.GroupListCreationAdapter;
import com.zentara.tickerapp.models.Group;
import com.zentara.tickerapp.models.League;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupsCreationActivity extends BaseActivity {

    private GroupListCreationAdapter adapter;
    private ListView listView;

    private List<Group> groupsList;
    private League parentLeague;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_groups);
        listView = (ListView) findViewById(android.R.id.list);

        // Without this extra the list is requested with id 0, and a new group is created with
        // league 0.
        parentLeague = (League) getIntent().getSerializableExtra("parentLeague");

        if (parentLeague == null) {
            setTitle("");
        } else {
            setTitle(this.parentLeague.getName());
        }
        loadGroups();
        // Obtain the shared Tracker instance.
        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Gruppen Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void loadGroups() {
        int parentLeagueId = 0;
        if(parentLeague != null) {
            parentLeagueId = parentLeague.getId();
        }

        Group.groupService().groups(parentLeagueId, new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groups, Response response) {
                // The row at index groupsList.size() is treated as the create entry, so the
                // adapter is expected to show one row more than this list.
                groupsList = groups;
                adapter = new GroupListCreationAdapter(GroupsCreationActivity.this, groupsList);
                listView.setAdapter(adapter);
                setListViewOnClickListener();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showRetrofitToast(retrofitError);
            }
        });

        setListViewOnClickListener();
    }

    private void setListViewOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the entry after the last group opens the creation dialog
                if(position == groupsList.size()) {
                    // Taps on group rows do nothing here; only this row reacts.
                    DialogFragment newFragment = new GroupCreationDialogFragment();
                    // The tag lets the fragment manager find this dialog again; each tap shows a
                    // new instance.
                    newFragment.show(getSupportFragmentManager(), "groupCreationDialog");
                }
            }
        });
    }

    /**
     * Declared public static so the system can re-create it through its no-argument constructor,
     * for example after a configuration change; it reaches the host activity only through
     * mActivity.
     */
    public static class GroupCreationDialogFragment extends DialogFragment {

        /**
         * Set in onAttach only when the host is a GroupsCreationActivity and null otherwise; the
         * send button dereferences it.
         */
        private GroupsCreationActivity mActivity;

        @Override
        public void onAttach(Activity activity) {
            if (activity instanceof  GroupsCreationActivity) {
                mActivity = (GroupsCreationActivity) activity;
            }
            super.onAttach(activity);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RSLDialogTheme);
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Pass null as the parent view because its going in the dialog layout
            final View dialogView = inflater.inflate(R.layout.dialog_group_form, null);

            builder.setView(dialogView)
                    .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Retrieve Text Views
                            EditText nameTextView = (EditText) dialogView.findViewById(R.id.groupName);
                            // The name is sent exactly as typed; only the empty string is
                            // rejected, so a name of spaces alone passes.
                            String name = nameTextView.getText().toString();

                            if(!name.equals("")) {
                                Group newGroup = new Group(name);
                                // the new group belongs to the league whose groups this screen lists
                                newGroup.setLeague(mActivity.parentLeague == null ? 0 : mActivity.parentLeague.getId());
                                // The group is created through groupServiceV2, not the service
                                // used to load the list.
                                Group.groupServiceV2().createGroup(newGroup, new Callback<Group>() {
                                    @Override
                                    public void success(Group group, Response response) {
                                        // Success only shows a toast; this code does not reload
                                        // the list on screen.
                                        Toast.makeText(mActivity.getBaseContext(), "Gruppe erstellt", Toast.LENGTH_LONG).show();

                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        // The failure toast shows the RetrofitError's own text.
                                        Toast.makeText(mActivity.getBaseContext(), retrofitError.toString(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling dismisses the dialog without sending a request.
                            GroupCreationDialogFragment.this.getDialog().cancel();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
