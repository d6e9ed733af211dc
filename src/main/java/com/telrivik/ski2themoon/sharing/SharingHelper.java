/*
 * Android sharing and Facebook publishing helpers, all static and stateless apart from the SDK's
 * active session and the app's singletons they read. The sharing and prompt helpers open the
 * system share chooser and post delayed toasts. The permission and error helpers check and request
 * the publish permission on the active Facebook session and turn request errors into a dialog. The
 * publishing method uploads images, creates an Open Graph object and posts an action on it in one
 * batch, then hands a single response to a listener. The remaining builders make badge names and
 * Open Graph objects and messages from the goal stored on the app singleton.
 */
package com.telrivik.ski2themoon.sharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.ski2themoon.Constants;
import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.Ski2TheMoon;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;
import com.telrivik.ski2themoon.mygoal.MyGoalFragment;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SharingHelper {

    public static final String PUBLISH_PERMISSION = "publish_actions";
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList(PUBLISH_PERMISSION);

    /**
     * Sends a plain-text share through the system chooser, so the user picks the target app; when
     * showPromt is true a reminder toast follows 3000 ms later, after the chooser has usually come
     * up.
     */
    public static void shareApp(final Context ctxt, final boolean showPromt) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        // Keeps the chosen share activity out of this task once the task is reset from the
        // launcher, so returning to the app does not land back in the share screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id=com.telrivik.skitracks&hl=en_GB");

        ctxt.startActivity(Intent.createChooser(i, "Share"));

        if (showPromt) {
            showDelayedTagFriendsPrompt(ctxt, 3000);
        }
    }

    public static void showDelayedTagFriendsPrompt(final Context ctxt, long delayMillis) {
        showDelayedPrompt(ctxt, "Don't forget to tag your friends!", delayMillis);
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called from a thread that
     * has one, such as the main thread, or the constructor throws; the toast then runs on that
     * same thread after delay milliseconds.
     */
    public static void showDelayedPrompt(final Context ctxt, final String prompt, long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                Toast.makeText(ctxt, prompt, Toast.LENGTH_LONG).show();
            }
        }, delay);
    }

    /**
     * Both checks are needed: there may be no active session at all, or one that exists but is
     * still opening or already closed.
     */
    public static boolean isUserLoggedInToFacebook() {
        Session fbSession = Session.getActiveSession();

        return fbSession != null && fbSession.isOpened();
    }

    /**
     * Returns true if a publish request was started, false if the session already holds the
     * publish permission, and null if there is no open active session.
     */
    public static Boolean requestPublishPermissionIfUnavailable(Activity activity, Fragment fragment) {

        // Stays null unless the session is open, giving callers the third outcome described above.
        Boolean permissionRequested = null;

        // Get the currently open session
        Session session = Session.getActiveSession();
        Session.NewPermissionsRequest newPermissionsRequest;
        if (session != null && session.isOpened()) {

            // Get permissions for the current session
            List<String> permissions = session.getPermissions();

            // Request publish permission if the current session doesn't have any publish permissions
            if (!isSubsetOf(PUBLISH_PERMISSIONS, permissions)) {

                // An activity takes precedence when both are given; the fragment is only used when
                // activity is null, so the permission result is delivered to whichever was used.
                if (activity != null) {
                    newPermissionsRequest = new Session.NewPermissionsRequest(activity, PUBLISH_PERMISSIONS);
                } else {
                    newPermissionsRequest = new Session.NewPermissionsRequest(fragment, PUBLISH_PERMISSIONS);
                }
                session.requestNewPublishPermissions(newPermissionsRequest);

                permissionRequested = true;
            } else {
                permissionRequested = false;
            }
        } else {
            Log.e("SharingHelper", "Can't request publish permission if session isn't open");
        }
        return permissionRequested;
    }

    /**
     * Returns true for an empty subset, since the loop never runs; otherwise stops at the first
     * element missing from superset.
     */
    private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This function handles requesting new permissions from a fragment in the correct way.
     * @param session The {@link com.facebook.Session} to use to request new permissions
     * @param fragment The {@link android.support.v4.app.Fragment} to use
     */
    public static void requestPublishPermissions(Session session, Fragment fragment) {
        // A null session is silently ignored, so the caller gets no sign that nothing was
        // requested.
        if (session != null) {
            // The fixed request code lets the fragment recognise this reauthorisation when the
            // result comes back, and friends is set as the default audience for later posts.
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(fragment, PUBLISH_PERMISSION)
                    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                    .setRequestCode(Constants.REAUTH_FRAGMENT_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }

    /**
     * Builds one dialog for any Facebook request error; the category chooses the body text and
     * whether the OK button does anything beyond dismissing. A null error gets the default text
     * and a button with no action.
     */
    public static void handleError(final Context ctxt,
                                   final SharingHelperListener errorListener,
                                   final FacebookRequestError error) {

        // Stays null for the server, throttling, bad-request and unknown categories, in which case
        // the positive button only closes the dialog.
        DialogInterface.OnClickListener listener = null;
        String dialogBody = null;

        if (error == null) {
            dialogBody = ctxt.getString(R.string.error_dialog_default_text);
        } else {
            switch (error.getCategory()) {
                case AUTHENTICATION_RETRY:
                    // tell the user what happened by getting the message id, and
                    // retry the operation later
                    String userAction = (error.shouldNotifyUser())
                            ? ""
                            : ctxt.getString(error.getUserActionMessageId());
                    // userAction is inserted into the retry text; it is empty when
                    // shouldNotifyUser() is true and otherwise holds the SDK's suggested user
                    // action string.
                    dialogBody = ctxt.getString(R.string.error_authentication_retry, userAction);
                    listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The retry button currently only logs; no reauthentication is started
                            // from here.
                            Log.d("SharingHelper", "Launch the mobile facebook for reauthentication according to Scrumptious code...");
                        }
                    };
                    break;

                case AUTHENTICATION_REOPEN_SESSION:
                    // close the session and clear the token
                    dialogBody = ctxt.getString(R.string.error_authentication_reopen);
                    listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Session session = Session.getActiveSession();
                            // Closing clears the stored token so the next login starts a fresh
                            // session; a session that is already closed is left alone.
                            if (session != null && !session.isClosed()) {
                                session.closeAndClearTokenInformation();
                            }
                        }
                    };
                    break;

                case PERMISSION:
                    // let the listener deal with the missing permission
                    dialogBody = ctxt.getString(R.string.error_permission);
                    listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deferred to the click so the caller only reacts, for example by
                            // requesting the permission again, after the user has read the dialog;
                            // errorListener must be non-null for this category.
                            errorListener.unhandledFacebookError(error);
                        }
                    };
                    break;

                case SERVER:
                case THROTTLING:
                    // this is usually temporary, ask the user to try again
                    dialogBody = ctxt.getString(R.string.error_server);
                    break;

                case BAD_REQUEST:
                    // this is likely a coding error
                    dialogBody = ctxt.getString(R.string.error_bad_request, error.getErrorMessage());
                    break;

                default:
                    dialogBody = ctxt.getString(R.string.error_unknown, error.getErrorMessage());
            }
        }

        // Text supplied by the error for the user wins over the category text: dialogBody is only
        // shown when the error has no user message, and the stock title only when it has no user
        // title.
        String title = error != null ? error.getErrorUserTitle() : null;
        String message = error != null ? error.getErrorUserMessage() : null;
        if (message == null) {
            message = dialogBody;
        }
        if (title == null) {
            title = ctxt.getResources().getString(R.string.error_dialog_title);
        }
        new AlertDialog.Builder(ctxt)
                .setPositiveButton(R.string.error_dialog_button_text, listener)
                .setTitle(title)
                .setMessage(message)
                .show();
    }

    /**
     * Typed view over a Graph API response so the id of the created post can be read without
     * parsing JSON by hand.
     */
    public static interface PostResponse extends GraphObject {
        public String getId();
    }

    /**
     * onFacebookPostActionResponse receives the outcome of the batch publish on the main thread;
     * unhandledFacebookError is called from the permission-error dialog.
     */
    public static interface SharingHelperListener {
        public void onFacebookPostActionResponse(Response response);
        public void unhandledFacebookError(FacebookRequestError error);
    }

    /**
     * Publishes an action on a newly created object in one Graph API batch, run off the main
     * thread. The passed action and graphObject are changed in place: their image URLs, the object
     * reference and the explicitly-shared flag are set here. objectType names the action property
     * that links to the object.
     */
    public static void publishBasicActionWithObjectUsingGraphAPI(
            final SharingHelperListener listener,
            final OpenGraphAction action,
            final List<Bitmap> actionImages,
            final OpenGraphObject graphObject,
            final List<Bitmap> objectImages,
            final String objectType) {

        AsyncTask<Void, Void, List<Response>> postOpenGraphActionTask =
                new AsyncTask<Void, Void, List<Response>>() {
                    @Override
                    protected List<Response> doInBackground(Void... voids) {

                        // Request order in the batch matters: each later request refers to earlier
                        // results by entry name, so uploads come first, then the object, then the
                        // action.
                        RequestBatch batch = new RequestBatch();

                        // action images
                        if (actionImages != null && actionImages.size() > 0) {
                            List<String> imageUrls = new ArrayList<String>();
                            for (int i = 0; i < actionImages.size(); i++) {
                                Request.Callback imageCallback = new Request.Callback() {
                                    public void onCompleted(Response response) {
                                        FacebookRequestError error = response.getError();
                                        if (error != null) {
                                            Log.i("SharingHelper", "Action image upload " + error.getErrorMessage());
                                        }
                                    }
                                };
                                Request imageRequest = Request.newUploadStagingResourceWithImageRequest(
                                        Session.getActiveSession(), actionImages.get(i), imageCallback);
                                String batchName = "actionImageUpload" + (i + 1);
                                imageRequest.setBatchEntryName(batchName);

                                // Add the request to the batch and append the result URL to a list, to
                                // be added to the action later
                                batch.add(imageRequest);
                                // This JSONPath reference is resolved by the server inside the
                                // batch, so the action never needs the uploaded URL on the device.
                                imageUrls.add("{result=" + batchName + ":$.uri}");
                            }
                            // Set the result URLs to be the image attribute on the action
                            action.setImageUrls(imageUrls);
                        }

                        // object images
                        if (objectImages != null && objectImages.size() > 0) {
                            List<String> imageUrls = new ArrayList<String>();
                            for (int i = 0; i < objectImages.size(); i++) {
                                Request.Callback imageCallback = new Request.Callback() {
                                    public void onCompleted(Response response) {
                                        FacebookRequestError error = response.getError();
                                        if (error != null) {
                                            Log.i("SharingHelper", "Object image upload " + error.getErrorMessage());
                                        } else {
                                            Log.i("SharingHelper", "Object image upload " + response.toString() + " Raw response: " + response.getRawResponse());
                                        }
                                    }
                                };
                                Request imageRequest = Request.newUploadStagingResourceWithImageRequest(
                                        Session.getActiveSession(), objectImages.get(i), imageCallback);
                                String batchName = "objectImageUpload" + (i + 1);
                                imageRequest.setBatchEntryName(batchName);

                                // Add the request to the batch and append the result URL to a list, to
                                // be added to the object later
                                batch.add(imageRequest);
                                imageUrls.add("{result=" + batchName + ":$.uri}");
                            }
                            // Set the result URLs to be the image attribute on the object
                            graphObject.setImageUrls(imageUrls);
                        }

                        // Create the Open Graph object
                        Request.Callback objectCallback = new Request.Callback() {
                            public void onCompleted(Response response) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    Log.i("SharingHelper", error.getErrorMessage());
                                } else {
                                    Log.i("SharingHelper", response.toString());
                                }
                            }
                        };
                        // The object is posted after its image uploads so its image references can
                        // be resolved, and it is named so the action can point to its new id.
                        Request objectRequest = Request.newPostOpenGraphObjectRequest(
                                Session.getActiveSession(), graphObject, objectCallback);
                        String batchName = "objectCreate";
                        objectRequest.setBatchEntryName(batchName);
                        // Add the request to the batch so its new object id can be used by the action
                        batch.add(objectRequest);

                        // Point the action at the object created in this batch
                        action.setProperty(objectType, "{result=" + batchName + ":$.id}");

                        // Finally create the action on the new object
                        action.setExplicitlyShared(true);
                        // No callback here; the action's result is read from the batch responses
                        // in onPostExecute instead.
                        Request actionRequest = Request.newPostOpenGraphActionRequest(
                                Session.getActiveSession(), action, null);

                        // Add the request to the batch
                        batch.add(actionRequest);

                        // Run all the requests we just queued up
                        return batch.executeAndWait();
                    }

                    @Override
                    protected void onPostExecute(List<Response> responses) {

                        // Picks the first response carrying an error, or else the last one, which
                        // is the action's. Example: with two action images, one object image, the
                        // object and the action (five requests), a failure creating the object
                        // stops at the fourth response. An empty list leaves it null.
                        Response finalResponse = null;
                        for (Response response : responses) {
                            finalResponse = response;

                            // Failed? No need to process next responses
                            if (response != null && response.getError() != null) {
                                break;
                            }
                        }
                        // Runs on the main thread, so the listener may touch the UI directly.
                        listener.onFacebookPostActionResponse(finalResponse);
                    }
                };
        postOpenGraphActionTask.execute();
    }

    /**
     * Maps an achievement type to its badge key; any unlisted type falls back to the day-distance
     * badge. A null argument throws NullPointerException at the switch.
     */
    public static String badgeTypeForAchievementType(MyGoalFragment.AchievementType achType) {
        String badgeName;
        switch (achType) {
            case DAY_DISTANCE:
                badgeName = "daydist";
                break;
            case DAY_VERTICAL:
                badgeName = "dayvert";
                break;
            case GOAL_DISTANCE:
                badgeName = "goaldist";
                break;
            case FUNDRAISING_PROGRESS:
                badgeName = "fundraising";
                break;
            default:
                badgeName = "daydist";
                break;
        }

        return badgeName;
    }

    /**
     * Stages 1 to 3 map to bronze, silver and gold; any other value, for example 0 or 4, yields
     * bronze.
     */
    public static String stageToString(int stage) {
        String stageName;
        switch (stage) {
            case 1:
                stageName = "bronze";
                break;
            case 2:
                stageName = "silver";
                break;
            case 3:
                stageName = "gold";
                break;
            default:
                stageName = "bronze";
                break;
        }
        return stageName;
    }

    /**
     * Fills the sponsorship text from the goal on the app singleton. The activity word depends on
     * the recorder's default type: skiing for SKIING, snowboarding for anything else. Example: a
     * target of 500 and a distance of 100 with skiing gives "raise £500 by skiing 100 miles
     * between" followed by the two formatted dates.
     */
    public static String createSponsorMeMessageForObject(Context ctxt) {
        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
        int fundraisingTarget = s2tm.mGoalFundraisingTarget;
        int distanceTarget = s2tm.mGoalDistanceTarget;
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/YYYY");
        DateTime goalStart = s2tm.mGoalStartDate;
        DateTime goalFinish = s2tm.mGoalFinishDate;

        String s = "I'm doing the Ski 2 The Moon challenge for youth charity Snow-Camp. My goal is to raise \u00a3%d by %s %d miles between %s and %s. Please visit my fundraising page here, thank you for your support.";
        return String.format(s, fundraisingTarget,
                             ActivityRecorder.getInstance().mDefaultActivityType == ActivityType.SKIING ? "skiing": "snowboarding", distanceTarget, dtf.print(goalStart), dtf.print(goalFinish));
    }

    /**
     * Builds the fundraising Open Graph object for the batch publish. Its url is the fundraising
     * page, its description is the sponsor message, and its image and data sub-objects carry the
     * values the object's type expects.
     */
    public static OpenGraphObject createFundraisingPageGraphObject(Context ctxt) {
        // Get data from various places
        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
        JustGivingUtils.getJustGivingSharedPreferences(ctxt);
        String smsCode = JustGivingUtils.getFundraisingPageSMSCode(ctxt);
        // Numbers are stored as decimal strings because the data properties are all set as text.
        String targetAmount = String.format("%d", s2tm.mGoalFundraisingTarget);
        String goalDistance = String.format("%d", s2tm.mGoalDistanceTarget);
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");
        String goalStart = dtf.print(s2tm.mGoalStartDate);
        String goalFinish = dtf.print(s2tm.mGoalFinishDate);

        // createForPost marks the object as one to be created by a POST, which is how
        // publishBasicActionWithObjectUsingGraphAPI sends it.
        OpenGraphObject object = OpenGraphObject.Factory.createForPost(
                "skitwothemoon:jg_fundraising");
        object.setTitle("I'm supporting Snow-Camp - please sponsor me!");
        object.setUrl(JustGivingUtils.getFundraisingPageUrlString(ctxt));
        object.setDescription(SharingHelper.createSponsorMeMessageForObject(ctxt));

        // image
        GraphObject imageObject = GraphObject.Factory.create();
        // A fixed 1200x630 JPEG is declared so the image size is known without fetching it.
        imageObject.setProperty("url", ctxt.getString(R.string.url_image_s2tm_fundraising_share));
        imageObject.setProperty("type", "image/jpeg");
        imageObject.setProperty("width", "1200");
        imageObject.setProperty("height", "630");
        object.setProperty("image", imageObject);

        // data
        GraphObject dataObject = GraphObject.Factory.create();
        dataObject.setProperty("smscode", smsCode);
        dataObject.setProperty("textnumber", ctxt.getString(R.string.jg_text_number));
        dataObject.setProperty("goal_distance", goalDistance);
        dataObject.setProperty("goal_start", goalStart);
        dataObject.setProperty("goal_finish", goalFinish);
        dataObject.setProperty("activity", ActivityRecorder.getInstance().mDefaultActivityType == ActivityType.SKIING ? "skiing": "snowboarding");
        dataObject.setProperty("target_amount", targetAmount);
        // The data sub-object holds the object's custom properties, separate from standard fields
        // such as title, url and image.
        object.setData(dataObject);

        Log.d("SharingHelper", object.toString());

        return object;
    }

    /**
     * Goal counterpart of the fundraising object: same shared image but a fixed about-page URL and
     * no custom data, so nothing from the fundraising page is needed.
     */
    public static OpenGraphObject createGoalGraphObject(Context ctxt) {

        OpenGraphObject object = OpenGraphObject.Factory.createForPost(
                "skitwothemoon:goal");
        object.setTitle("I'm supporting Snow-Camp");
        object.setUrl(ctxt.getString(R.string.url_ski2themoon_about));
        object.setDescription(SharingHelper.createGoalMessageForObject(ctxt));

        // image
        GraphObject imageObject = GraphObject.Factory.create();
        imageObject.setProperty("url", ctxt.getString(R.string.url_image_s2tm_fundraising_share));
        imageObject.setProperty("type", "image/jpeg");
        imageObject.setProperty("width", "1200");
        imageObject.setProperty("height", "630");
        object.setProperty("image", imageObject);

        Log.d("SharingHelper", object.toString());

        return object;
    }

    /**
     * Same text pattern as the sponsor message, without the money target. Example: a distance of
     * 100 with snowboarding gives "travel 100 miles by snowboarding between" followed by the start
     * and finish dates.
     */
    public static String createGoalMessageForObject(Context ctxt) {
        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
        int distanceTarget = s2tm.mGoalDistanceTarget;
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/YYYY");
        DateTime goalStart = s2tm.mGoalStartDate;
        DateTime goalFinish = s2tm.mGoalFinishDate;

        String s = "I'm doing the Ski 2 The Moon challenge for youth charity Snow-Camp. My goal is to travel %d miles by %s between %s and %s. Visit this link to find out more about the challenge.";
        return String.format(s, distanceTarget,
                             ActivityRecorder.getInstance().mDefaultActivityType == ActivityType.SKIING ? "skiing": "snowboarding",
                             dtf.print(goalStart), dtf.print(goalFinish));
    }
}
