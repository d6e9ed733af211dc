/*
 * Shows the user's account screen: the Facebook login state, a cached profile picture with the
 * user's name and, when opened with LoginType.NONE, a default-activity chooser and a button that
 * logs in or out through JustGivingActivity. Facebook session changes reach onSessionStateChange
 * through UiLifecycleHelper, which the fragment feeds on its lifecycle calls. An opened session
 * fetches the user's id and name and logs into the app's server; a closed one wipes the stored
 * profile and logs out. The picture is refreshed by two AsyncTasks: FacebookProfilePicETagTask
 * asks the Graph API for the picture URL with a conditional ETag request, and the fragment, as its
 * listener, then either records that nothing changed or starts StoreFacebookProfilePicTask to
 * download and save the picture. Shared state lives in the USER_ACCOUNT_PREFS SharedPreferences
 * file (Facebook id and name, ETag, last-check time, changed flag) and in one PNG file in
 * app-specific external storage.
 */
package com.telrivik.ski2themoon.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.android.clientservices.UserSession;
import com.telrivik.corelibrary.HttpStatus;
import com.telrivik.corelibrary.utilities.BitmapUtils;
import com.telrivik.corelibrary.utilities.DialogUtils;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.corelibrary.utilities.StreamUtils;
import com.telrivik.corelibrary.utilities.ViewUtils;
import com.telrivik.ski2themoon.Constants;
import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.justgiving.JustGivingActivity;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.makeramen.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements StoreFacebookProfilePicListener, FacebookProfilePicETagListener {

    //Constants
    private static final String LOG_TAG = "UserFrag";
    public static final String FRAG_TAG = UserFragment.class.getName();
    /**
     * Written as true when a new picture download starts and on logout. onResume reads it to
     * reload the stored picture and name.
     */
    public static final String PROFILE_PIC_RECENTLY_CHANGED = "facebookprofilepicturerecentlychanged";
    /**
     * Holds DateTime.now().toString(), an ISO-8601 string that userProfilePictureUpdate parses
     * back with new DateTime(String) to enforce the once-a-day automatic check.
     */
    private static final String PROFILE_PIC_LAST_CHECKED = "facebookprofilepicturelastchecked";
    /**
     * The ETag from the last successful picture lookup. It is sent as If-None-Match, so an
     * unchanged picture comes back as 304 instead of a new URL.
     */
    private static final String PROFILE_PIC_ETAG = "facebookprofilepictureetag";

    //Local Fields
    private LoginType mLoginType;
    private boolean mLoginOptionManuallyChosen;

    //View injections
    @InjectView(R.id.iv_ud_profile) RoundedImageView mRIVProfile;
    @InjectView(R.id.tv_ud_name) TextView mTVName;
    @InjectView(R.id.lb_ud_authButton) LoginButton mAuthButton;
    @InjectView(R.id.pb_ud_profile_pic) ProgressBar mPBProfile;
    @InjectView(R.id.btn_ud_skiing) Button mBtnSkiing;
    @InjectView(R.id.btn_ud_snowboarding) Button mBtnSnowboarding;
    @InjectView(R.id.iv_ud_tortoiseactivity) ImageView mIVSkiing;
    @InjectView(R.id.iv_ud_hareactivity) ImageView mIVSnowboarding;
    @InjectView(R.id.btn_ud_justgiving) Button mBtnJustGiving;

    /**
     * Created in onCreate and forwarded the lifecycle calls below, which use it without a null
     * check. It reports session state changes through callback.
     */
    private UiLifecycleHelper uiHelper;

    //Used when logging in via Facebook
    private ProgressDialog mFacebookInfoDialog;

    /**
     * Passes each session state change reported by uiHelper to onSessionStateChange; onResume also
     * calls that method directly.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment UserFragment.
     */
    public static UserFragment newInstance(LoginType type) {
        UserFragment fragment = new UserFragment();
        Bundle params = new Bundle();
        // The key must match the one onCreate checks. A fragment created without this argument
        // falls back to LoginType.ACCOUNT.
        params.putSerializable("com.telrivik.ski2themoon.LoginActivity.logintype", type);
        fragment.setArguments(params);
        return fragment;
    }

    public UserFragment() {
        //Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set up Facebook authentication
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        // Must run before onResume, onPause, onActivityResult, onSaveInstanceState and onDestroy,
        // which all call uiHelper.
        uiHelper.onCreate(savedInstanceState);

        //check if a log-in type has been passed
        Bundle args = getArguments();
        // With no arguments at all, for example when the fragment is built with the bare
        // constructor, the type defaults to ACCOUNT.
        if (args != null && args.containsKey("com.telrivik.ski2themoon.LoginActivity.logintype")) {
            mLoginType = (LoginType) args.getSerializable("com.telrivik.ski2themoon.LoginActivity.logintype");
        } else {
            mLoginType = LoginType.ACCOUNT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_user, container, false);
        // Fills the @InjectView fields through UserFragment$$ViewInjector and must run before any
        // of them is used below. It fails if one of the nine ids is missing from fragment_user.
        ButterKnife.inject(this, v);

        //Now Setup Facebook Authentication stuff
        //set up authButton optional login permissions (email)
        mLoginOptionManuallyChosen = false;
        mAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginOptionManuallyChosen = true;
            }
        });
        // Asks for the email permission when the button starts a login. setFragment makes the
        // login start from this fragment, so its result arrives in onActivityResult, which hands
        // it to uiHelper.
        mAuthButton.setReadPermissions("email");
        mAuthButton.setFragment(this);

        // The account preferences file read and written throughout this class for the Facebook id
        // and name, the ETag, the last-check time and the changed flag.
        SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS", Context.MODE_PRIVATE);

        // Tapping the picture frame offers a one-item list. Item 0, "Update", runs a manual check
        // that ignores the once-a-day limit.
        v.findViewById(R.id.fl_ud_profile_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Profile Picture");
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
                arrayAdapter.add("Update");
                builder.setNegativeButton("Cancel", null);
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            userProfilePictureUpdate(true);
                        }
                    }
                });
                builder.create().show();
            }
        });

        // A stored Facebook id means makeMeRequest has completed before. The cached picture and
        // name are shown at once, then the automatic picture check runs, at most once a day.
        if (prefs.contains("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_ID")) {

            Bitmap profilePic = getProfilePictureFromStorage(getActivity().getApplicationContext());
            if (profilePic != null) {
                mRIVProfile.setImageBitmap(profilePic);
            }

            if (prefs.contains("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_NAME")) {
                mTVName.setText(prefs.getString("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_NAME", "Not Set"));
            } else {
                // Hidden here; makeMeRequest makes it visible again once it fetches a name.
                mTVName.setVisibility(View.GONE);
            }

            userProfilePictureUpdate(false);
        }

        // Only LoginType.NONE shows the default-activity chooser and the JustGiving section and
        // wires their buttons. Any other type hides both containers, and mBtnSkiing,
        // mBtnSnowboarding and mBtnJustGiving get no listeners.
        if (mLoginType == LoginType.NONE) {

            // The initial highlight follows the recorder's current default. Any value other than
            // SNOWBOARDING shows skiing as selected and also writes SKIING back as the default.
            selectSnowboardingAsDefaultActivity(ActivityRecorder.getInstance().mDefaultActivityType == ActivityType.SNOWBOARDING);
            mBtnSkiing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSnowboardingAsDefaultActivity(false);
                }
            });
            mBtnSnowboarding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSnowboardingAsDefaultActivity(true);
                }
            });

            mBtnJustGiving = (Button) v.findViewById(R.id.btn_ud_justgiving);
            // The label reflects the stored login when the view is built. onActivityResult and the
            // logout dialog change it later.
            if (JustGivingUtils.loggedIn(getActivity())) {
                mBtnJustGiving.setText("Logout");
            }
            mBtnJustGiving.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleJustGivingBtnPress();
                }
            });
        } else {
            v.findViewById(R.id.ll_ud_activity).setVisibility(View.GONE);
            v.findViewById(R.id.ll_ud_justgiving).setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Writes the chosen default to the ActivityRecorder singleton and mirrors it in the UI. The
     * chosen button is selected, disabled so it cannot be pressed again, and drawn dark blue, with
     * its icon fully opaque. The other button is enabled and light blue, and its icon is faded to
     * 20% opacity.
     */
    public void selectSnowboardingAsDefaultActivity(boolean snowboarding) {
        if (snowboarding) {
            ActivityRecorder.getInstance().setDefaultActivityType(ActivityType.SNOWBOARDING);
            mBtnSnowboarding.setSelected(true);
            mBtnSnowboarding.setEnabled(false);
            mBtnSnowboarding.setTextColor(getResources().getColor(R.color.snowcamp_dark_blue));
            ViewUtils.setAlpha(mIVSkiing, 0.2f);
            ViewUtils.setAlpha(mIVSnowboarding, 1.0f);
            mBtnSkiing.setSelected(false);
            mBtnSkiing.setEnabled(true);
            mBtnSkiing.setTextColor(getResources().getColor(R.color.snowcamp_light_blue));
        } else {
            ActivityRecorder.getInstance().setDefaultActivityType(ActivityType.SKIING);
            mBtnSnowboarding.setSelected(false);
            mBtnSnowboarding.setEnabled(true);
            mBtnSnowboarding.setTextColor(getResources().getColor(R.color.snowcamp_light_blue));
            ViewUtils.setAlpha(mIVSnowboarding, 0.2f);
            ViewUtils.setAlpha(mIVSkiing, 1.0f);
            mBtnSkiing.setSelected(true);
            mBtnSkiing.setEnabled(false);
            mBtnSkiing.setTextColor(getResources().getColor(R.color.snowcamp_dark_blue));
        }
    }

    /**
     * When not logged in, opens JustGivingActivity for a result; onActivityResult changes the
     * label to "Logout" only when it returns RESULT_OK. When logged in, asks for confirmation
     * before logging out.
     */
    public void handleJustGivingBtnPress() {
        if (!JustGivingUtils.loggedIn(getActivity())) {
            Intent jgIntent = new Intent(getActivity(), JustGivingActivity.class);
            startActivityForResult(jgIntent, Constants.LOG_IN_JUSTGIVING_REQUEST_CODE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Are you sure?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the stored name, email, password and authentication entries; commit
                    // writes the removal before the label goes back to "Login/Register".
                    SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.justgiving.preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("firstName");
                    editor.remove("lastName");
                    editor.remove("email");
                    editor.remove("password");
                    editor.remove(JustGivingUtils.JUST_GIVING_AUTHENTICATION);
                    editor.commit();
                    mBtnJustGiving.setText("Login/Register");
                }
            });
            builder.setNegativeButton("No", null);
            builder.create().show();
        }
    }

    /**
     * manual is true for the user's "Update" choice and false for the automatic call from
     * onCreateView. Offline, a manual request shows an alert and an automatic one does nothing.
     * Online, a manual request always checks; an automatic one checks only when no last-check time
     * is stored or at least one whole day has passed.
     */
    public void userProfilePictureUpdate(boolean manual) {
        if (NetworkUtils.getConnectivityStatus(getActivity()) == NetworkUtils.NetworkType.NOT_CONNECTED) {
            if (manual) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("No Internet Connection")
                        .setMessage("We cannot check for an updated profile picture without an internet connection. Please connect and try again...");
                builder.setPositiveButton("Ok", null).create().show();
            }
        } else {
            if (manual) {
                getProfilePicIfUpdated();
            } else {
                //Check to see what the last-checked time is
                SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS", Context.MODE_PRIVATE);
                String lastCheckedTimestamp = prefs.getString(PROFILE_PIC_LAST_CHECKED, null);
                if (lastCheckedTimestamp != null) {
                    DateTime lastChecked = new DateTime(lastCheckedTimestamp);
                    DateTime now = DateTime.now();
                    // Days.daysBetween counts whole days. After a check at 09:00, a call at 08:59
                    // the next day gives 0 and does nothing; a call at 09:00 gives 1 and checks
                    // again.
                    Days days = Days.daysBetween(lastChecked, now);
                    if (days.getDays() >= 1) {
                        getProfilePicIfUpdated();
                    }
                } else {
                    getProfilePicIfUpdated();
                }
            }
        }
    }

    /**
     * The one path every step uses: StoreFacebookProfilePicTask writes it,
     * getProfilePictureFromStorage reads it and logout deletes it. It sits in the app-specific
     * external Pictures directory under a fixed name, so each save targets the same file.
     */
    public static File getProfilePictureFileFromStorage(Context ctxt) {
        File imageDir = ctxt.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(imageDir, "profile_pic.png");
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded; every
     * caller checks for null before using the result.
     */
    public static Bitmap getProfilePictureFromStorage(Context ctxt) {
        return BitmapFactory.decodeFile(getProfilePictureFileFromStorage(ctxt).getAbsolutePath());
    }

    /**
     * Shows the spinner and starts the lookup. The task then calls profilePictureChanged,
     * profilePictureETagReceived or profilePictureSame. The spinner is hidden by
     * profilePictureSame or completedStoringProfilePicture. With a stored ETag the request is
     * conditional; without one, any 200 reply with an ETag counts as a new picture.
     */
    private void getProfilePicIfUpdated() {
        if (mPBProfile != null) {
            mPBProfile.setVisibility(View.VISIBLE);
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS", Context.MODE_PRIVATE);
        if (prefs.contains(PROFILE_PIC_ETAG)) {
            //Already have an etag to check against
            String existingETag = prefs.getString(PROFILE_PIC_ETAG, null);
            new FacebookProfilePicETagTask(this, existingETag).execute();
        } else {
            new FacebookProfilePicETagTask(this, null).execute();
        }
    }

    /**
     * Receives the list built by FacebookProfilePicETagTask: element 0 is the new ETag and element
     * 1 is the picture URL.
     */
    @Override
    public void profilePictureChanged(java.util.List<String> strings) {
        //Profile picture has a new etag so it now needs to be downloaded and stored
        downloadProfilePictureAndStoreData(strings.get(0), strings.get(1));
    }

    /**
     * Same list layout and same handling as profilePictureChanged. The two differ only in whether
     * an old ETag was sent.
     */
    @Override
    public void profilePictureETagReceived(java.util.List<String> strings) {
        //Profile picture have never been downloaded therefore we have a new etag - Now need to store and download photo
        downloadProfilePictureAndStoreData(strings.get(0), strings.get(1));
    }

    /**
     * Starts the download in the background and, without waiting for it, saves the new ETag, the
     * current time as the last check and the changed flag. A URL that fails to parse leaves all
     * prefs unchanged, so the next check is made with the old ETag.
     */
    private void downloadProfilePictureAndStoreData(String etag, String url) {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS", Context.MODE_PRIVATE);
        try {
            URL profilePicUrl = new URL(url);
            StoreFacebookProfilePicTask storeTask = new StoreFacebookProfilePicTask(getActivity().getApplicationContext(), this);
            prefs.getString("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_ID", null);
            // execute returns at once; the bitmap arrives later in completedStoringProfilePicture.
            storeTask.execute(profilePicUrl);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROFILE_PIC_ETAG, etag);
            editor.putString(PROFILE_PIC_LAST_CHECKED, DateTime.now().toString());
            editor.putBoolean(PROFILE_PIC_RECENTLY_CHANGED, true);
            editor.commit();

        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        }
    }

    @Override
    public void profilePictureSame() {
        //Update last check time so we don't need to check again for at-least a day
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString(PROFILE_PIC_LAST_CHECKED, DateTime.now().toString());
        editor.commit();

        // Also reached when the lookup failed or got a non-200 reply, so the spinner ends here in
        // those cases and the last-check time is refreshed as well.
        if (mPBProfile != null) {
            mPBProfile.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void completedStoringProfilePicture(Bitmap profilePic) {
        // Runs on the main thread from onPostExecute. The fields may already be null after
        // onDestroyView, hence the checks.
        if (mRIVProfile != null) {
            mRIVProfile.setImageBitmap(profilePic);
        }

        if (mPBProfile != null) {
            mPBProfile.setVisibility(View.INVISIBLE);
        }

        if (mLoginType == LoginType.FACEBOOK) {
        }
    }

    /**
     * Acts on opened and closed states only. Opened: with no stored Facebook id the profile is
     * fetched first, and makeMeRequest then logs in; with an id, the server login is repeated only
     * if the session cookie is no longer valid. Closed: the local Facebook data, ETag and
     * last-check time are removed, the server session is ended if a valid cookie exists, and the
     * UI and picture file are reset.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS", Context.MODE_PRIVATE);
        if (state.isOpened()) {
            //Logged in...
            Log.d(LOG_TAG, "Logged In...");

            if (!prefs.contains("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_ID")) {
                makeMeRequest(session);
            } else {
                if (!UserSession.isValidSessionCookie(getActivity())) {
                    loginWithFacebook();
                }
            }
        } else if (state.isClosed()) {
            //Logged out...
            Log.d(LOG_TAG, "Logged Out...");
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_NAME");
            editor.remove("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_ID");
            editor.remove(PROFILE_PIC_ETAG);
            editor.remove(PROFILE_PIC_LAST_CHECKED);
            // The flag makes onResume reload from storage. Since the file is deleted below, that
            // load returns null and the placeholder stays.
            editor.putBoolean(PROFILE_PIC_RECENTLY_CHANGED, true);
            editor.commit();

            if (UserSession.isValidSessionCookie(getActivity())) {
                final ProgressDialog progressDialog = DialogUtils.spinner(getActivity(), null, "Logging out...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Kept for the callbacks, which still clear the login if the screen has closed by
                // then.
                final Activity activity = getActivity();
                // Success and failure both clear the stored user UUID and cookies, so the local
                // logout completes whatever the server answers.
                UserSession.logout(getActivity(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                        UserSession.clearUserUUID(activity);
                        UserSession.clearSessionCookies(activity);
                        progressDialog.cancel();
                        Log.d(LOG_TAG, "Logged out success: " + statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        UserSession.clearUserUUID(activity);
                        UserSession.clearSessionCookies(activity);
                        progressDialog.cancel();
                        Log.d(LOG_TAG, "Logged out failure: " + statusCode);
                    }
                });
            }
            if (mRIVProfile != null) {
                // Resets to the placeholder image and to the exact text that onResume compares
                // against when it sets the action bar title to "Please Login".
                mRIVProfile.setImageDrawable(getResources().getDrawable(R.drawable.hare_profilepic_placeholder));
            }
            if (mTVName != null) {
                mTVName.setText("Not Logged In");
            }
            // After this, getProfilePictureFromStorage returns null until a new picture is saved.
            getProfilePictureFileFromStorage(getActivity().getApplicationContext()).delete();
        }
    }

    /**
     * Fetches the logged-in user's id and name asynchronously. The result is applied only if this
     * session is still the active one and no id has been stored in the meantime, so a stale or
     * repeated response neither overwrites prefs nor logs in twice. A new id triggers the server
     * login and an immediate picture check that skips the daily limit.
     */
    private void makeMeRequest(final Session session) {

        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (mFacebookInfoDialog != null) {
                    mFacebookInfoDialog.dismiss();
                    mFacebookInfoDialog = null;
                }

                if (session == Session.getActiveSession() && user != null) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS", Context.MODE_PRIVATE);
                    if (!prefs.contains("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_ID")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_NAME", user.getName());
                        editor.putString("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_ID", user.getId());
                        editor.commit();

                        if (mTVName != null) {
                            mTVName.setVisibility(View.VISIBLE);
                            mTVName.setText(user.getName());
                        }

                        loginWithFacebook();
                        getProfilePicIfUpdated();
                    }

                }
                if (response.getError() != null) {
                }
            }
        });

        request.executeAsync();
    }

    /**
     * Sends the active session's access token and the app_id string to the app's server, so it
     * needs an open active session, since getActiveSession() is dereferenced directly. On a 200
     * reply the user_uuid is stored, and when the screen was opened with LoginType.FACEBOOK the
     * host activity finishes with RESULT_OK.
     */
    public void loginWithFacebook() {
        final ProgressDialog progressDialog = DialogUtils.spinner(getActivity(), null, "Logging in...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String accessToken = Session.getActiveSession().getAccessToken();
        String fbID = getString(R.string.app_id);
        // Kept for the success callback, which still stores the login if the screen has closed by
        // then; the failure callbacks then have no screen to show their alert on.
        final Activity activity = getActivity();

        UserSession.loginWithFacebook(getActivity(), accessToken, fbID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(LOG_TAG, "onSuccess JSONObject: " + response.toString());
                progressDialog.cancel();

                // Any other status that reaches onSuccess only closes the spinner. A 200 reply
                // without user_uuid throws a JSONException, which is only printed.
                if (statusCode == HttpStatus.HTTP_STATUS_OK.getValue()) {
                    try {
                        String userUUID = response.getString("user_uuid");
                        UserSession.setUserUUID(activity, userUUID);

                        if (mLoginType == LoginType.FACEBOOK) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }

            // The three onFailure overloads handle a text, a JSON object and a JSON array error
            // body. Each closes the spinner and shows the same alert with the status code, and
            // skips the alert when the fragment is no longer attached.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d(LOG_TAG, "Error response string: " + responseString);
                progressDialog.cancel();
                if (!isAdded()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Failed login").setMessage("Error logging in to our systems. Please log out and try again. If the error persists please report a bug (error status " + statusCode + ")");
                builder.setPositiveButton("OK", null).create().show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d(LOG_TAG, "Error response JSONObject: " + errorResponse);
                progressDialog.cancel();
                if (!isAdded()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Failed login").setMessage("Error logging in to our systems. Please log out and try again. If the error persists please report a bug (error status " + statusCode + ")");
                builder.setPositiveButton("OK", null).create().show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d(LOG_TAG, "Error response JSONArray: " + errorResponse);
                progressDialog.cancel();
                if (!isAdded()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Failed login").setMessage("Error logging in to our systems. Please log out and try again. If the error persists please report a bug (error status " + statusCode + ")");
                builder.setPositiveButton("OK", null).create().show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the session's current state on every resume, not only when callback fires.
        // Opening and other in-between states are left to callback.
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();

        //Check if profile pic has changed and, if so, re-assign
        SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS", Context.MODE_PRIVATE);
        // When a change has been flagged, the picture and name are reloaded from storage. The name
        // falls back to "Not Logged In", which the title check below relies on.
        boolean ppChanged = prefs.getBoolean(PROFILE_PIC_RECENTLY_CHANGED, false);
        if (ppChanged) {
            Bitmap profilePic = getProfilePictureFromStorage(getActivity());
            if (profilePic != null) {
                if (mRIVProfile != null) {
                    mRIVProfile.setImageBitmap(profilePic);
                }

                if (mTVName != null) {
                    mTVName.setText(prefs.getString("com.telrivik.ski2themoon.LoginActivity.USER_ACCOUNT_PREFS.FACEBOOK_NAME", "Not Logged In"));
                }
            }
        }

        //update the action bar
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // The title depends only on whether the name view shows exactly "Not Logged In", the text
        // set at logout or used as the fallback above.
        if (mTVName.getText().equals("Not Logged In")) {
            actionBar.setTitle("Please Login");
        } else {
            actionBar.setTitle("Logged In");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to uiHelper completes a Facebook login started from mAuthButton. The
        // JustGiving request code is then checked on its own.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        //check if we just came back from the JG login screen and if so show the logout option
        if (requestCode == Constants.LOG_IN_JUSTGIVING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mBtnJustGiving.setText("Logout");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets all nine injected fields to null. Async callbacks that finish after this point rely
        // on their null checks.
        ButterKnife.reset(this);
    }

    /**
     * ACCOUNT is the default when no type is passed. NONE shows the activity and JustGiving
     * sections. FACEBOOK makes a successful server login finish the host activity.
     */
    public enum LoginType {
        NONE,
        ACCOUNT,
        FACEBOOK
    }

    /**
     * Downloads the picture from the given URL, saves it as PNG to
     * getProfilePictureFileFromStorage, and passes the bitmap returned by BitmapUtils.saveToFile
     * to the listener on the main thread. Only the first URL given to execute is used.
     */
    public class StoreFacebookProfilePicTask extends AsyncTask<URL, Void, Bitmap> {

        private Context mCtxt;
        private StoreFacebookProfilePicListener mListener;

        public StoreFacebookProfilePicTask(Context ctxt, StoreFacebookProfilePicListener listener) {
            mCtxt = ctxt;
            mListener = listener;
        }

        @Override
        protected Bitmap doInBackground(URL... urls) {
            return BitmapUtils.saveToFile(mCtxt, BitmapUtils.getBitmap(mCtxt, urls[0]), getProfilePictureFileFromStorage(mCtxt), Bitmap.CompressFormat.PNG);
        }

        @Override
        protected void onPostExecute(Bitmap profilePic) {
            super.onPostExecute(profilePic);
            mListener.completedStoringProfilePicture(profilePic);
        }
    }

    /**
     * Asks the Graph API for the picture URL, conditionally on mExistingETag when it is set.
     * doInBackground returns a two-element list [ETag, URL] only for a 200 reply that carries an
     * ETag header. A 304, a 4xx or any other status, a 200 without an ETag, and any caught
     * exception all give null.
     */
    public class FacebookProfilePicETagTask extends AsyncTask<Void, Void, List<String>> {

        private FacebookProfilePicETagListener mListener;
        private String mExistingETag;

        public FacebookProfilePicETagTask(FacebookProfilePicETagListener listener, String existingETag) {
            mListener = listener;
            mExistingETag = existingETag;
        }

        @Override
        protected List<String> doInBackground(Void... params) {

            List<String> output = null;
            try {
                // The requested square size is the picture view's width in pixels, or 400 when the
                // view field is null.
                int size = 400;
                if (mRIVProfile != null) {
                    size = mRIVProfile.getWidth();
                }

                // redirect=false asks for a JSON description instead of the image itself; its
                // data.url is the download address used later.
                URL meUrl = new URL("https://graph.facebook.com/me/picture?access_token=" + Session.getActiveSession().getAccessToken() + "&redirect=false&width=" + size + "&height=" + size);
                HttpsURLConnection meCon = (HttpsURLConnection) meUrl.openConnection();
                meCon.setRequestMethod("GET");
                meCon.setRequestProperty("host", "graph.facebook.com");
                if (mExistingETag != null) {
                    meCon.setRequestProperty("If-None-Match", mExistingETag);
                }
                // Read timeout is 10 s and connect timeout is 15 s. A timeout surfaces as an
                // IOException and ends in null.
                meCon.setReadTimeout(10000);
                meCon.setConnectTimeout(15000);

                meCon.connect();
                if (meCon.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    String newEtag = meCon.getHeaderField("ETag");
                    if (newEtag != null) {
                        String response = StreamUtils.readIt(meCon.getInputStream());
                        // ETag first, URL second: profilePictureChanged and
                        // profilePictureETagReceived read the list in this order.
                        output = new ArrayList<String>();
                        output.add(newEtag);
                        JSONObject jObject = new JSONObject(response);
                        JSONObject jData = jObject.getJSONObject("data");
                        output.add(jData.getString("url"));

                    }
                } else if (meCon.getResponseCode() == HttpsURLConnection.HTTP_NOT_MODIFIED) {
                    //Not modified - nothing to download
                } else if (meCon.getResponseCode() >= HttpsURLConnection.HTTP_BAD_REQUEST && meCon.getResponseCode() < HttpsURLConnection.HTTP_INTERNAL_ERROR) {
                    //Client error - read and discard the error body
                    InputStream fbErrorStream = meCon.getErrorStream();
                    if (fbErrorStream != null) {
                        StreamUtils.readIt(fbErrorStream);
                    }
                }
            } catch (MalformedURLException me) {
                me.printStackTrace();
                output = null;
            } catch (IOException ie) {
                ie.printStackTrace();
                output = null;
            } catch (JSONException je) {
                je.printStackTrace();
                output = null;
            }
            return output;
        }

        @Override
        protected void onPostExecute(List<String> output) {
            super.onPostExecute(output);

            // The screen may have closed while the check ran; the check is then left for the next
            // time the profile is shown.
            if (!isAdded()) {
                return;
            }

            // Both listener calls below end in downloadProfilePictureAndStoreData in this
            // fragment; which one runs depends only on whether an ETag was sent.
            if (output != null) {
                if (mExistingETag != null) {
                    //This is a new etag and therefore a new profile picture - download it and store it plus store the new etag!
                    mListener.profilePictureChanged(output);
                } else {
                    //There is no existing profile picture
                    mListener.profilePictureETagReceived(output);
                }
            } else {
                //output is null, e.g. the etag is unchanged (304) or the check failed
                mListener.profilePictureSame();
            }
        }
    }
}
