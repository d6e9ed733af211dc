/*
 * Lists past activities and offers to upload those still waiting. The adapter is built in
 * onCreate, and onResume and onHiddenChanged refresh it when the list comes back into view, so
 * changes made elsewhere appear. Tapping a row opens HistoryActivity for that row's id unless
 * contextual action mode is active. uploadActivitiesPrompt runs when the host activity is created
 * and from the upload menu item. Online with pending uploads, it offers to upload, or to log in
 * first when there is no valid session. mPendingLogin marks a launched login so the prompt reopens
 * on the next resume, and it survives recreation through the saved state.
 */
package com.telrivik.ski2themoon.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telrivik.android.clientservices.UserSession;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.ski2themoon.ActivityUploaderTask2;
import com.telrivik.ski2themoon.CharacterAlertDialog;
import com.telrivik.ski2themoon.Constants;
import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.user.UserActivity;

public class HistoryItemListFragment extends ListFragment {

    private static final String PENDING_LOGIN_KEY = "history-pending-login";
    public static final String FRAG_TAG = HistoryItemListFragment.class.getName();

    private OnFragmentInteractionListener mListener;
    /**
     * Tells the first onResume, which follows just after the adapter loaded its data, apart from
     * later returns that need a reload.
     */
    private boolean mLoadedOnce = false;
    private boolean mPendingLogin = false;

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. onListItemClick reads it
     * to block navigation while rows are being selected.
     */
    protected Object mActionMode;
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode( ActionMode mode, Menu menu ) {
            mActionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode( ActionMode mode, Menu menu ) {
            // Here, you can checked selected items to adapt available actions
            menu.clear();
            // The title tracks the count, so three checked rows read "3 selected". At zero the
            // mode closes itself. Otherwise the cleared menu is inflated again on every prepare.
            int checkedItems = getListView().getCheckedItemCount();
            mode.setTitle(checkedItems + " selected");
            switch (checkedItems) {
                case 0:
                    mode.finish();
                    return true;
                default:
                    getActivity().getMenuInflater().inflate(R.menu.history_list_selection, menu);
                    return true;
            }
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked( ActionMode mode, MenuItem item ) {
            switch (item.getItemId()) {
                case R.id.action_history_list_share:
                    Toast.makeText(getActivity(), "Sharing selected", Toast.LENGTH_SHORT).show();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                case R.id.action_history_list_delete:
                    Toast.makeText(getActivity(), "Deleting selected", Toast.LENGTH_SHORT).show();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    // Returning false leaves unknown items for other handlers.
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode( ActionMode mode ) {
            // Only the currently attached rows are reset, each background set to an empty state to
            // drop any checked highlight. Choices are then cleared and selection is turned off.
            for (int z = 0; z < getListView().getChildCount(); z++) {
                getListView().getChildAt(z).getBackground().setState(new int[]{
                        0x0 //Empty state
                });
            }
            getListView().clearChoices();
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            mActionMode = null;
        }
    };


    /**
     * The id argument is ignored, and a plain instance is returned.
     */
    public static HistoryItemListFragment newInstance(long historyID) {
        return new HistoryItemListFragment();
    }

    public HistoryItemListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the pending-login flag that onSaveInstanceState wrote, so a login started
        // before recreation still reopens the prompt.
        if (savedInstanceState != null) {
            mPendingLogin = savedInstanceState.getBoolean(PENDING_LOGIN_KEY);
        }

        setHasOptionsMenu(true);

        // The adapter's constructor loads the history at once, which is why the first onResume
        // skips a reload.
        setListAdapter(new HistoryListItemAdapter(getActivity()));

    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
        // Passing false keeps this automatic check silent when there is nothing to upload. It runs
        // on every creation of the host activity, including recreation.
        uploadActivitiesPrompt(false);
    }


    @Override
    public void onAttach( Activity activity ) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Later resumes reload through the adapter's notifyDataSetChanged. The login flag is
        // cleared before prompting again, and the prompt checks the session anew, so it shows
        // Login again if the user is still signed out.
        if (mLoadedOnce) {
            ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
            if (mPendingLogin) {
                mPendingLogin = false;
                uploadActivitiesPrompt(false);
            }
        }
        else {
            mLoadedOnce = true;
        }
    }

    @Override
    public void onHiddenChanged( boolean hidden ) {
        super.onHiddenChanged(hidden);

        // Being shown again after hiding needs the same reload as a resume.
        if (!hidden) {
            ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The id here comes from the adapter's getItemId, which is the row's "id" value, and it is
        // passed as display_track_id.
        if (mActionMode == null) {
            Intent navIntent = new Intent(getActivity(), HistoryActivity.class);
            navIntent.putExtra("display_track_id", id);
            startActivity(navIntent);
        }

    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.removeItem(R.id.action_share);
        menu.removeItem(R.id.action_info);
        menu.removeItem(R.id.action_edit);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Stays true only for the upload item handled here. Every other item goes to super.
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.action_upload:
                // uploadActivitiesPrompt does nothing when offline, so this branch is the only
                // feedback the user gets from the menu item.
                if (NetworkUtils.getConnectivityStatus(getActivity()) == NetworkUtils.NetworkType.NOT_CONNECTED) {
                    AlertDialog.Builder builder = CharacterAlertDialog.newInstance(getActivity(), "No Internet", "Uploading your activities requires internet", CharacterAlertDialog.CharacterPose.THUMBS);
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                }
                else {
                    uploadActivitiesPrompt(true);
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * With showNonePrompt true, an empty queue shows "Nothing to Upload". With false it stays
     * silent. When offline nothing at all is shown.
     */
    public void uploadActivitiesPrompt(boolean showNonePrompt) {

        if (NetworkUtils.getConnectivityStatus(getActivity()) != NetworkUtils.NetworkType.NOT_CONNECTED) {
            // The task is built up front to read the pending count. It is executed only if the
            // user presses Upload; otherwise it is dropped.
            final ActivityUploaderTask2 task = new ActivityUploaderTask2(getActivity());
            if (task.getToUploadCount() > 0) {
                boolean userLoggedIn = UserSession.isValidSessionCookie(getActivity());

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Singular or plural by count: 1 gives "Upload 1 Activity" and 3 gives "Upload 3
                // Activities".
                builder.setTitle("Upload " + task.getToUploadCount() + (task.getToUploadCount() > 1 ? " Activities" : " Activity"));

                String msg = "Uploading your activities stores them in the cloud and means you contribute " +
                        "to the global moon target";
                if (!userLoggedIn) {
                    msg += ", however you must login first";
                }
                builder.setMessage(msg);

                if (userLoggedIn) {
                    builder.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i ) {
                            task.execute();
                        }
                    });
                }
                else {
                    builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i ) {
                            // The flag is set before the login screen starts, so onResume reopens
                            // the prompt when the user comes back, whatever the outcome.
                            mPendingLogin = true;
                            startActivityForResult(UserActivity.getFacebookLoginIntent(getActivity()), Constants.LOG_IN_USER_REQUEST_CODE);
                        }
                    });
                }

                builder.setNegativeButton("Later", null);
                builder.create().show();
            }
            else if (showNonePrompt) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Nothing to Upload").setMessage("No tracks to upload. Don't forget to save your track and " +
                        "then upload it to contribute to the global moon target");
                builder.setPositiveButton("OK", null).create().show();
            }
        }

    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);

        // Saved so onCreate can restore it after recreation.
        outState.putBoolean(PENDING_LOGIN_KEY, mPendingLogin);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction( String id );
    }

}
