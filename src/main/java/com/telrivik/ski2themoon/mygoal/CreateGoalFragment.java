/*
 * Lets the user set up either a personal distance goal or a fundraising page, chosen by a boolean
 * argument that onCreate reads. In goal mode, the create button validates the distance and the two
 * dates picked through DatePickerFragment callbacks, stores them on the Ski2TheMoon singleton and
 * finishes the activity with RESULT_OK. In fundraising mode it checks connectivity and JustGiving
 * login, starting JustGivingActivity for a result when needed, validates the amount, and then
 * createFundraisingPage posts a JSON request. A conflict leads to retrievePageShortNames, whose
 * chosen name re-enters createFundraisingPage; success leads to retrieveFundraisingPageDetails,
 * which finishes the activity. A single ProgressDialog field spans this chain of requests and is
 * cancelled and nulled wherever the chain ends.
 */
package com.telrivik.ski2themoon.mygoal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.corelibrary.HttpStatus;
import com.telrivik.corelibrary.utilities.DialogUtils;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.ski2themoon.Constants;
import com.telrivik.ski2themoon.DatePickerFragment;
import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.Ski2TheMoon;
import com.telrivik.ski2themoon.justgiving.JustGivingActivity;
import com.telrivik.ski2themoon.justgiving.JustGivingRestClient;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener on each DatePickerFragment it shows. It receives accepted dates
 * in datePicked and rejected ones in invalidDatePicked.
 */
public class CreateGoalFragment extends Fragment implements DatePickerFragment.DatePickerListener {

    private static final String LOG_TAG = "CreateGoalFragment";
    /**
     * Tag for finding this fragment in a FragmentManager. It is the fully qualified class name, so
     * it is unique per class, not per instance.
     */
    public static final String FRAG_TAG = CreateGoalFragment.class.getName();

    public static final int CREATE_FUNDRAISING_PAGE_REQUEST_CODE = 627;
    public static final String TARGET_AMOUNT_KEY = "com.telrivik.ski2themoon.TARGET_AMOUNT_KEY";

    /**
     * Filled by ButterKnife.inject in onCreateView and nulled in onDestroyView, so these views are
     * usable only while the fragment's view exists.
     */
    @InjectView(R.id.et_cg_distance) EditText mETTargetDistance;
    @InjectView(R.id.et_cg_amount) EditText mETTargetAmount;
    @InjectView(R.id.tv_cg_start_date) TextView mTVStartDate;
    @InjectView(R.id.tv_cg_finish_date) TextView mTVFinishDate;
    @InjectView(R.id.btn_cg_set_finish_date) Button mBtnFinishDate;
    @InjectView(R.id.cb_cg_snowcamp) CheckBox mCBSnowCamp;
    @InjectView(R.id.cb_cg_justgiving) CheckBox mCBJustGiving;

    // Layouts to hide and show depending whether Ski2TheMoon or fundraising page is being created
    @InjectView(R.id.ll_cg_distance_target) LinearLayout mLLDistanceTarget;
    @InjectView(R.id.ll_cg_fundraising_target) LinearLayout mLLFundraisingTarget;
    @InjectView(R.id.ll_cg_dates) LinearLayout mLLDates;
    @InjectView(R.id.ll_cg_checkboxes) LinearLayout mLLCheckboxes;

    /**
     * Spinner shared by the whole page creation chain. It is created in createFundraisingPage and
     * set to null by whichever callback ends the chain, and retrievePageShortNames and
     * retrieveFundraisingPageDetails call methods on it, so they expect it to be non-null and
     * showing.
     */
    private ProgressDialog mCreatingPageDialog;
    /**
     * Mode flag read from the arguments in onCreate. It selects the create button's label and
     * action, which layouts are visible, and which checks validate runs.
     */
    private boolean mCreatingFundraisingPage;

    /**
     * Set only by datePicked. Both are in UTC: the start is one millisecond past midnight and the
     * finish is 23:59:59 of its day.
     */
    private DateTime mStartDate;
    private DateTime mFinishDate;
    /**
     * Set by the start or finish button before its picker is shown, so datePicked knows which date
     * the callback fills; a retry from invalidDatePicked leaves it unchanged.
     */
    private boolean mChoosingStartDate;
    /**
     * True while a short-name suggestion lookup is in progress: set when a conflict or a
     * PageShortName error starts one, cleared once suggestions arrive.
     */
    private boolean mRetrievingShortNames = false;

    /**
     * Stores the mode in the fragment's arguments, which the framework keeps when it re-creates
     * the fragment. The key must match the one read in onCreate character for character.
     */
    public static CreateGoalFragment newInstance(boolean fundraisingCreation) {
        CreateGoalFragment fragment = new CreateGoalFragment();
        Bundle b = new Bundle();
        b.putBoolean("com.telrivik.sk2themoon.mygoal.fundraising_page_creation", fundraisingCreation);
        fragment.setArguments(b);
        return fragment;
    }

    public CreateGoalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, for example when the public constructor is used directly, the
        // fragment falls back to goal mode.
        Bundle b = getArguments();
        if( b != null ) {
            mCreatingFundraisingPage = b.getBoolean("com.telrivik.sk2themoon.mygoal.fundraising_page_creation");
        }
        else {
            mCreatingFundraisingPage = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. inject must run before any injected field is touched.
        View v = inflater.inflate(R.layout.fragment_create_goal, container, false);
        ButterKnife.inject(this, v);

        // The hint resource is a format string, and the unit text is substituted into its
        // placeholder.
        mETTargetDistance.setHint(String.format(getString(R.string.custom_goal_distance_message), "miles"));

        ((Button) v.findViewById(R.id.btn_cg_create_goal)).setText(mCreatingFundraisingPage ? "Create fundraising page" : "Create your goal");
        // One button serves both modes; only its label, set just above, and its click branch
        // differ.
        v.findViewById(R.id.btn_cg_create_goal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goal mode stays entirely local: no network is used, and the result is only
                // stored on the singleton.
                if( !mCreatingFundraisingPage ) {

                    // Integer.valueOf below runs only after validate() has checked the field. Text
                    // that is not a whole number, such as "3.5", is refused there.
                    if( validate() ) {
                        // Store the values in ski2themoon object
                        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
                        // Both dates come from datePicked. validate has already ensured both are
                        // set and that the start is not before the launch date.
                        s2tm.setGoalStartDate(mStartDate);
                        s2tm.setGoalFinishDate(mFinishDate);
                        s2tm.setGoalDistanceTarget(Integer.valueOf(mETTargetDistance.getText().toString()));

                        // Signals that the goal has been created
                        Ski2TheMoon.getInstance().setGoalCreated(true);

                        // RESULT_OK tells the launching activity that the goal was created, and
                        // finish closes this screen.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
                else {

                    // Connectivity is checked first, so an offline user gets the internet alert
                    // instead of a login prompt or a failed request.
                    NetworkUtils.NetworkType status = NetworkUtils.getConnectivityStatus(getActivity());
                    if( status != NetworkUtils.NetworkType.NOT_CONNECTED) {

                        // Validation runs only once the user is logged in, so an invalid amount is
                        // reported after login rather than before.
                        if( JustGivingUtils.loggedIn(getActivity()) ) {
                            if( validate() ) {
                                // A null name makes createFundraisingPage try the stored first and
                                // last name as the page short name.
                                createFundraisingPage(null);
                            }
                        }
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Nearly There")
                                    .setMessage("You just need to create/log in to a JustGiving account for us to be able to create a fundraising page for you.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent jgIntent = new Intent(getActivity(), JustGivingActivity.class);
                                    // The result comes back to this fragment's onActivityResult,
                                    // which validates and creates the page on RESULT_OK.
                                    startActivityForResult(jgIntent, Constants.LOG_IN_JUSTGIVING_REQUEST_CODE);
                                }
                            });
                            // Later only dismisses the dialog; no page is created until the button
                            // is pressed again.
                            builder.setNegativeButton("Later", null);
                            builder.create().show();
                        }

                    }
                    else {
                        NetworkUtils.requiresInternetAlert(getActivity()).show();
                    }
                }
            }
        });

        // Date buttons are wired only in goal mode; fundraising mode hides the dates row instead.
        if( !mCreatingFundraisingPage ) {
            v.findViewById(R.id.btn_cg_set_start_date).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChoosingStartDate = true;
                    DialogFragment startPicker;
                    if( mStartDate != null ) {
                        // A start date chosen earlier is passed as the last three arguments with
                        // the first three left null, whereas the finish picker fills the first
                        // three with the start date.
                        startPicker = DatePickerFragment.newInstance(null, null, null, mStartDate.getDayOfMonth(), mStartDate.getMonthOfYear(), mStartDate.getYear());
                    }
                    else {
                        startPicker = new DatePickerFragment();
                    }

                    ((DatePickerFragment) startPicker).setListener(CreateGoalFragment.this);

                    startPicker.show(getChildFragmentManager(), DatePickerFragment.FRAG_TAG);
                }
            });

            // The finish button stays disabled until datePicked stores a start date, because its
            // click handler reads mStartDate without a null check.
            mBtnFinishDate.setEnabled(false);
            mBtnFinishDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChoosingStartDate = false;
                    DialogFragment finishPicker;
                    if( mFinishDate != null ) {
                        // Both branches pass the start date as the first three arguments. With no
                        // finish yet, the start date is also passed as the last three; for
                        // example, a start of 05/01 opens the finish picker on 05/01.
                        finishPicker = DatePickerFragment.newInstance(mStartDate.getDayOfMonth(), mStartDate.getMonthOfYear(), mStartDate.getYear(), mFinishDate.getDayOfMonth(), mFinishDate.getMonthOfYear(), mFinishDate.getYear());
                    }
                    else {
                        finishPicker = DatePickerFragment.newInstance(mStartDate.getDayOfMonth(), mStartDate.getMonthOfYear(), mStartDate.getYear(), mStartDate.getDayOfMonth(), mStartDate.getMonthOfYear(), mStartDate.getYear());
                    }

                    ((DatePickerFragment) finishPicker).setListener(CreateGoalFragment.this);

                    finishPicker.show(getChildFragmentManager(), DatePickerFragment.FRAG_TAG);
                }
            });
        }
        else {
            // Fundraising mode shows the amount field and the opt-in checkboxes and hides the
            // distance and date rows; their values come from the singleton later.
            mLLCheckboxes.setVisibility(View.VISIBLE);
            mLLDates.setVisibility(View.GONE);
            mLLDistanceTarget.setVisibility(View.GONE);
            mLLFundraisingTarget.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request code is handled; any other result just goes to super.
        if (requestCode == Constants.LOG_IN_JUSTGIVING_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(LOG_TAG, "User logged into JustGiving.");
                Toast.makeText(getActivity(), "Logged in to JustGiving.", Toast.LENGTH_SHORT).show();

                // A successful login goes straight on to validation and page creation, so the user
                // does not have to press the button again.
                if( validate() ) {
                    createFundraisingPage(null);
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the user gets a dialog whose Try again relaunches the same login
                // request, so this branch repeats until the login succeeds or the user picks
                // Later.
                Log.d(LOG_TAG, "User cancelled JustGiving login. Explain the necessity.");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You must have an account with JustGiving before being able to create a goal.");
                builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent jgIntent = new Intent(getActivity(), JustGivingActivity.class);
                        startActivityForResult(jgIntent, Constants.LOG_IN_JUSTGIVING_REQUEST_CODE);
                    }
                });
                builder.setNegativeButton("Later", null);
                builder.create().show();
            }
        }
    }

    /**
     * Builds the page creation JSON and posts it. name is null on the first attempt, so the short
     * name becomes first-last from the stored preferences, for example "A" and "B" give "A-B"; a
     * non-null name is one the user picked from the suggestions. The method returns early, showing
     * no spinner and sending no request, when either stored name is missing or building the JSON
     * throws.
     */
    public void createFundraisingPage(String name) {
        JSONObject requestJSON = new JSONObject();
        try {
            // The charity and event ids are kept as string resources and parsed to ints for the
            // JSON body.
            requestJSON.put("charityId", Integer.valueOf(getString(R.string.jg_charity_id)));
            requestJSON.put("eventId", Integer.valueOf(getString(R.string.jg_event_id)));

            SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.justgiving.preferences", Context.MODE_PRIVATE);
            // "Error" is the default returned when nothing is stored, and the check below compares
            // against it to detect a missing name.
            String firstName = prefs.getString("firstName", "Error");
            String lastName = prefs.getString("lastName", "Error");

            if( name != null ) {
                // User has been asked to choose page name from options
            }
            else {
                // Try user suggestion of simply first- and last-name
                if (!firstName.equals("Error") && !lastName.equals("Error")) {
                    name = String.format("%s-%s", firstName, lastName);
                } else {
                    Log.e(LOG_TAG, "No first name or last name for user. Can't create their fundraising page");
                    // Gives up before any spinner or request, after removing any pageShortName
                    // entry from these preferences.
                    prefs.edit().remove("pageShortName").commit();
                    return;
                }
            }
            // The short name is stored before the request is sent. After a conflict,
            // retrievePageShortNames passes JustGivingUtils.getUserFundraisingPageShortname to the
            // suggestion lookup.
            JustGivingUtils.storePageShortName(getActivity(), name);
            requestJSON.put("pageShortName", name);


            // The title is formatted from the stored first and last name even when the short name
            // came from a suggestion.
            requestJSON.put("pageTitle", String.format(getString(R.string.jg_page_title_format), firstName, lastName));
            requestJSON.put("pageStory", getString(R.string.jg_page_story));
            requestJSON.put("charityFunded", false);
            // Both opt-in flags are the inverse of their checkboxes, so a ticked box sends false.
            requestJSON.put("justGivingOptIn", !mCBJustGiving.isChecked());
            requestJSON.put("charityOptIn", !mCBSnowCamp.isChecked());
            // The amount has already passed validate, so it is one to nine digits and at least 5;
            // for example, "250" is sent as 250.
            requestJSON.put("targetAmount", Integer.valueOf(mETTargetAmount.getText().toString()));
            requestJSON.put("charityFunded", false);

            DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/YYYY");
            // Any default activity type other than SKIING is described as snowboarding.
            String activity = ActivityRecorder.getInstance().mDefaultActivityType == ActivityType.SKIING ? "Skiing" : "Snowboarding";
            // The summary takes the distance and dates from the Ski2TheMoon singleton, not from
            // this screen, because fundraising mode hides those fields. The format arguments are
            // activity, distance, unit, start and finish, in that order.
            requestJSON.put("pageSummaryWhat", String.format(getString(R.string.jg_page_what), activity, Ski2TheMoon.getInstance().mGoalDistanceTarget, "miles", formatter.print(Ski2TheMoon.getInstance().mGoalStartDate), formatter.print(Ski2TheMoon.getInstance().mGoalFinishDate)));
            requestJSON.put("pageSummaryWhy", getString(R.string.jg_page_why));


            // Of the nine images added below, only the first has isDefault set to true.
            JSONArray imageArray = new JSONArray();

            JSONObject logo = new JSONObject();
            logo.put("caption", "Ski 2 The Moon");
            logo.put("url", getString(R.string.url_s2tm_jg_profile_image));
            logo.put("isDefault", true);
            imageArray.put(logo);

            JSONObject poster = new JSONObject();
            poster.put("caption", "Ski 2 The Moon Poster");
            poster.put("url", getString(R.string.url_s2tm_jg_poster));
            poster.put("isDefault", false);
            imageArray.put(poster);

            JSONObject one = new JSONObject();
            one.put("caption", "Snow-Camp Groupshot");
            one.put("url", getString(R.string.url_s2tm_image_1));
            one.put("isDefault", false);
            imageArray.put(one);

            JSONObject two = new JSONObject();
            two.put("caption", "Snow-Camp Groupshot");
            two.put("url", getString(R.string.url_s2tm_image_2));
            two.put("isDefault", false);
            imageArray.put(two);

            JSONObject three = new JSONObject();
            three.put("caption", "Snow-Camp Groupshot");
            three.put("url", getString(R.string.url_s2tm_image_3));
            three.put("isDefault", false);
            imageArray.put(three);

            JSONObject four = new JSONObject();
            four.put("caption", "Snow-Camp Lesson");
            four.put("url", getString(R.string.url_s2tm_image_4));
            four.put("isDefault", false);
            imageArray.put(four);

            JSONObject five = new JSONObject();
            five.put("caption", "Snow-Camp Lesson");
            five.put("url", getString(R.string.url_s2tm_image_5));
            five.put("isDefault", false);
            imageArray.put(five);

            JSONObject six = new JSONObject();
            six.put("caption", "Snow-Camp Chilling");
            six.put("url", getString(R.string.url_s2tm_image_6));
            six.put("isDefault", false);
            imageArray.put(six);

            JSONObject seven = new JSONObject();
            seven.put("caption", "Snow-Camp Board Action");
            seven.put("url", getString(R.string.url_s2tm_image_7));
            seven.put("isDefault", false);
            imageArray.put(seven);

            JSONObject eight = new JSONObject();
            eight.put("caption", "Snow-Camp Button Action");
            eight.put("url", getString(R.string.url_s2tm_image_8));
            eight.put("isDefault", false);
            imageArray.put(eight);

            requestJSON.put("images", imageArray);

            Log.d(LOG_TAG, "Fundraising page creation JSON: " + requestJSON.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The spinner cannot be cancelled, so the user cannot dismiss it mid-request; only the
        // callbacks below, or the follow-up requests they start, close it.
        mCreatingPageDialog = DialogUtils.spinner(getActivity(), null, "Creating fundraising page");
        mCreatingPageDialog.setCancelable(false);
        mCreatingPageDialog.show();

        // The anonymous handler reads the amount field, the spinner and getActivity() when the
        // response arrives, not when the request is made.
        JustGivingRestClient.createFundraisingPage(getActivity(), requestJSON, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Success and the target amount are recorded on the singleton before the
                    // response is parsed, so a missing pageId or next.uri still leaves the page
                    // marked as created.
                    Ski2TheMoon.getInstance().setFundraisingPageCreated(true);
                    Ski2TheMoon.getInstance().setGoalFundraisingTarget(Integer.valueOf(mETTargetAmount.getText().toString()));
                    SharedPreferences.Editor editor = JustGivingUtils.getJustGivingSharedPreferences(getActivity()).edit();
                    editor.putLong("pageId", response.getLong("pageId"));
                    editor.putString("fundraising_page_uri", response.getJSONObject("next").getString("uri"));
                    editor.commit();

                    // Chains the details lookup with the spinner still open; that lookup finishes
                    // the activity on success.
                    retrieveFundraisingPageDetails();


                } catch (JSONException je) {je.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // A conflict status is treated as a short-name clash: the spinner stays up and
                // suggested names are fetched instead of showing an error.
                if (statusCode == HttpStatus.HTTP_STATUS_CONFLICT.getValue()) {
                    mRetrievingShortNames = true;
                    retrievePageShortNames();
                } else {
                    Log.d(LOG_TAG, "Error response string: " + responseString);
                    // alertForError can return null, and then a generic dialog with an OK button
                    // is built instead.
                    AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                    if (builder == null) {
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Something went wrong").setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                                .setPositiveButton("OK", null);
                    }
                    // The spinner is cancelled and nulled before the error dialog is shown, so a
                    // later press of the create button starts a fresh one.
                    mCreatingPageDialog.cancel();
                    mCreatingPageDialog = null;
                    builder.create().show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // Same handling as the string variant: a conflict goes to the suggestions, and any
                // other status shows the mapped or generic alert.
                if(statusCode == HttpStatus.HTTP_STATUS_CONFLICT.getValue()) {
                    mRetrievingShortNames = true;
                    retrievePageShortNames();
                }
                else {
                    Log.d(LOG_TAG, "Error response JSONObject: " + errorResponse);
                    AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                    if (builder == null) {
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Something went wrong").setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                                .setPositiveButton("OK", null);
                    }
                    mCreatingPageDialog.cancel();
                    mCreatingPageDialog = null;
                    builder.create().show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    // Besides the conflict status, an error array whose first entry has the id
                    // PageShortName also starts the suggestion lookup.
                    if(statusCode == HttpStatus.HTTP_STATUS_CONFLICT.getValue()) {
                        mRetrievingShortNames = true;
                        retrievePageShortNames();
                        return;
                    }

                    // On an empty array, get(0) throws JSONException, which the catch below
                    // swallows, so control falls through to the generic alert after the try.
                    if( errorResponse != null && errorResponse.get(0) != null ) {
                        String id = ((JSONObject) errorResponse.get(0)).getString("id");
                        String desc = ((JSONObject) errorResponse.get(0)).getString("desc");

                        if( id.equals("PageShortName")) {
                            mRetrievingShortNames = true;
                            retrievePageShortNames();
                            return;
                        }
                        if (mCreatingPageDialog != null) {
                            mCreatingPageDialog.cancel();
                        }
                        mCreatingPageDialog = null;
                        // Any other first-entry id is shown to the user along with the server's
                        // description, instead of the status-based alert.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Error")
                                .setMessage("Request failed with ID: " + id + " and description: " + desc + ". If you think this is a bug, please report it via Help & Feedback.");

                        builder.setPositiveButton("OK", null).create().show();
                        return;
                    }
                } catch (JSONException je) {je.printStackTrace();}

                // Reached when the array is null, its first entry is null, or reading the id or
                // desc threw.
                Log.d(LOG_TAG, "Error response JSONArray: " + errorResponse);
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong").setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }

                if( mCreatingPageDialog != null ) {
                    mCreatingPageDialog.cancel();
                }
                mCreatingPageDialog = null;
                builder.create().show();
            }
        });
    }

    /**
     * Asks for short names suggested from the stored one and lets the user pick one, which
     * restarts createFundraisingPage with that name. It must be called while mCreatingPageDialog
     * exists, since it first updates that spinner's message.
     */
    public void retrievePageShortNames() {
        mCreatingPageDialog.setMessage("Retrieving page name options");
        JustGivingRestClient.retrieveSuggestPageShortNames(getActivity(), JustGivingUtils.getUserFundraisingPageShortname(getActivity()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The spinner is closed before the choice list appears; createFundraisingPage
                // creates a new one once a name is picked.
                mCreatingPageDialog.cancel();
                mCreatingPageDialog = null;
                mRetrievingShortNames = false;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choose a page name");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
                try {
                    // Suggestions are read from the Names array. On a parse error the method
                    // returns without showing any dialog, and the spinner is already closed.
                    JSONArray array = response.getJSONArray("Names");
                    for( int i = 0; i < array.length(); i++ ) {
                        arrayAdapter.add(array.getString(i));
                    }
                } catch (JSONException je) {je.printStackTrace();return;}

                // which is the position of the tapped row in the adapter, so getItem returns that
                // suggestion's text.
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = arrayAdapter.getItem(which);
                        createFundraisingPage(name);
                    }
                });
                builder.create().show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // Any failure of the suggestion lookup ends the chain: the spinner closes and the
                // mapped or generic alert is shown.
                Log.d(LOG_TAG, "Error response string: " + responseString);
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong").setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }
                mCreatingPageDialog.cancel();
                mCreatingPageDialog = null;
                builder.create().show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Log.d(LOG_TAG, "Error response JSONObject: " + errorResponse);
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong").setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }
                mCreatingPageDialog.cancel();
                mCreatingPageDialog = null;
                builder.create().show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Log.d(LOG_TAG, "Error response JSONArray: " + errorResponse);
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong").setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }
                mCreatingPageDialog.cancel();
                mCreatingPageDialog = null;
                builder.create().show();
            }
        });
    }

    // Retrieve details we need of the new Fundraising Page
    public void retrieveFundraisingPageDetails() {
        // Called only from the create success handler while the spinner is still showing, which
        // this message update relies on.
        mCreatingPageDialog.setMessage("Retrieving fundraising page details");
        JustGivingRestClient.retrieveFundraisingPageDetails(getActivity(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // The smsCode from the response is saved in the JustGiving preferences. If it
                    // is missing, only a stack trace is printed and the activity still finishes
                    // with RESULT_OK.
                    String smsCode = response.getString("smsCode");

                    SharedPreferences.Editor editor = JustGivingUtils.getJustGivingSharedPreferences(getActivity()).edit();
                    editor.putString("smsCode", smsCode);
                    editor.commit();
                } catch (JSONException je) {je.printStackTrace();}

                if( mCreatingPageDialog != null ) {
                    mCreatingPageDialog.cancel();
                }
                mCreatingPageDialog = null;

                // This is the normal end of the fundraising flow; the launching activity gets
                // RESULT_OK just as it does in goal mode.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // A failure here leaves the activity open with an error dialog, although the
                // singleton already marks the page as created.
                Log.d(LOG_TAG, "Error response string: " + responseString);
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong").setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }
                mCreatingPageDialog.cancel();
                mCreatingPageDialog = null;
                builder.create().show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Log.d(LOG_TAG, "Error response JSONObject: " + errorResponse);
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong").setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }
                mCreatingPageDialog.cancel();
                mCreatingPageDialog = null;
                builder.create().show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Log.d(LOG_TAG, "Error response JSONArray: " + errorResponse);
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong").setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }
                mCreatingPageDialog.cancel();
                mCreatingPageDialog = null;
                builder.create().show();
            }
        });
    }

    /**
     * Checks only the fields of the current mode, shows the first problem as a long toast and
     * returns false; it returns true when nothing fails.
     */
    public boolean validate() {
        if( !mCreatingFundraisingPage ) {
            String message = null;
            if (mETTargetDistance.getText().toString().equals("")) {
                message = "You must enter a target distance";
            }
            else if (!mETTargetDistance.getText().toString().matches("\\d{1,9}")) {
                message = "You must enter the target distance in whole miles";
            }
            else if (Integer.valueOf(mETTargetDistance.getText().toString()) < 1) {
                message = "You must enter a target distance greater than 1 mile";
            }
            else if (mStartDate == null) {
                message = "You must specify a start date";
            }
            else if (mFinishDate == null) {
                message = "You must specify a finish date";
            }
            else if (mStartDate.isBefore(Ski2TheMoon.getInstance().launchDate())) {
                message = "The Ski 2 The Moon event launches on 20 Dec 2014. Your start date must be on or after then.";
            }

            if( message != null ) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        else {
            String message = null;
            // An empty value or a single space asks for an amount; other text that is not a whole
            // number of pounds is rejected before Integer.valueOf reads it.
            if( mETTargetAmount.getText().toString().equals("") || mETTargetAmount.getText().toString().equals(" ") ) {
                message = "Please enter your target fundraising amount";
            }
            else if( !mETTargetAmount.getText().toString().matches("\\d{1,9}") ) {
                message = "You must enter the target fundraising amount in whole pounds";
            }
            else if( Integer.valueOf(mETTargetAmount.getText().toString()) < 5 ) {
                message = "You must enter a target fundraising amount of at least £5";
            }

            if( message != null ) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void datePicked(int day, int month, int year) {
        // Joda takes the month as 1 to 12, so the picker must report it in that range; an
        // out-of-range day or month throws IllegalFieldValueException.
        DateTime d = new DateTime(year, month, day, 0,0, DateTimeZone.UTC);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/YYYY");

        if( mChoosingStartDate ) {
            // The start is one millisecond past midnight and the finish is 23:59:59 of its day, so
            // a goal spans whole days; picking the same day for both gives 00:00:00.001 to
            // 23:59:59 UTC.
            d = d.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(1);
            mTVStartDate.setText(formatter.print(d));
            // Enabled only once a start exists, matching the non-null start that the finish
            // button's handler needs.
            mBtnFinishDate.setEnabled(true);

            mStartDate = d;

            // A finish earlier than the new start is dropped and its text cleared, so validate
            // then asks for a finish date again.
            if( mFinishDate != null && mStartDate.isAfter(mFinishDate) ) {
                mFinishDate = null;
                mTVFinishDate.setText("");
            }
        }
        else {	// choosing finish date
            d = d.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
            mTVFinishDate.setText(formatter.print(d));
            mFinishDate = d;
        }
    }

    @Override
    public void invalidDatePicked(String reason, final int minDay, final int minMonth, final int minYear) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Invalid date").setMessage(reason)
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePickerFragment pickerFragment = DatePickerFragment.newInstance(minDay, minMonth, minYear, minDay, minMonth, minYear);
                        pickerFragment.setListener(CreateGoalFragment.this);
                        pickerFragment.show(getChildFragmentManager(), DatePickerFragment.FRAG_TAG);
                    }
                });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Nulls every injected view once the view is destroyed, because the fragment instance can
        // outlive its view and would otherwise keep the old layout in memory.
        ButterKnife.reset(this);
    }
}
