/*
 * Background task that uploads every stored activity without a server uuid, except the one the
 * recorder currently holds. Each activity's JSON is sent in consecutive blocks whose size adapts
 * to the measured throughput. Every block carries a chunk number, counting up from 1, with 0 for
 * the last block and -1 when cancelling. A 201 response that contains an activity uuid is saved
 * through ActivityManager. Response handlers record failures in mError, which the loop turns into
 * cancellation, and the Cancel button sets the same flag from the UI thread.
 */
package com.telrivik.ski2themoon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.corelibrary.HttpStatus;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUploaderTask2 extends AsyncTask<Void, String, String> {
    public interface ActivityUploaderTaskListener {
        public void uploaderFailedWithError(UploaderError e);
        public void uploaderCompleted();
    }

    /**
     * Error details shown to the user: a domain string, a status code (an HTTP status, or 256 for
     * an unreadable response) and a message.
     */
    public class UploaderError {
        private String mDomain;
        private int mStatusCode;
        private String mUserInfo;
        public UploaderError(String domain, int statusCode, String userInfo) {
            mDomain = domain;
            mStatusCode = statusCode;
            mUserInfo = userInfo;
        }
        public String getDomain() { return mDomain; }
        public int getStatusCode() { return mStatusCode; }
        public String getUserInfo() { return mUserInfo; }
    }

    private ProgressDialog pDialog;
    private Context mCtxt;
    private List<Activity> mActivities;
    /**
     * Set by the response handlers; once it is non-null, the current file and all remaining
     * activities are abandoned.
     */
    private UploaderError mError;
    /**
     * These are fields because the response handler reads rangeLength. It still holds the size of
     * the block just sent, because the synchronous client runs the handler before post returns.
     */
    private int rangeLocation;
    private int chunk;
    private int rangeLength;
    /**
     * Volatile because the dialog's Cancel button writes it on the UI thread while doInBackground
     * polls it.
     */
    private volatile boolean mCancelled;

    /**
     * Throughput of the last successful block; it stays 0 until a block succeeds, which makes the
     * next block the minimum size.
     */
    private int bytespersecond;
    public static final int MAX_BLOCK_SIZE = 1048576; // 1 MB
    public static final int MIN_BLOCK_SIZE = 256;  // 256 byte


    public ActivityUploaderTask2(Context ctxt) {
        mCtxt = ctxt;
        pDialog = new ProgressDialog(mCtxt);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the back key and taps outside the dialog don't dismiss it; the Cancel
        // button is the way to stop.
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mCancelled = true;
            }
        });
        pDialog.setMax(100);

        // collect the activities still to upload
        List<Object> activityList = ActivityManager.getInstance().activities();
        mActivities  = new ArrayList<>();
        for (Object activityObject : activityList){
            Activity activity = (Activity) activityObject;
            // The recorder's current activity is left out by id, so a recording in progress is not
            // uploaded. Activities that already have a uuid are treated as uploaded.
            if (activity.uuid == null && activity.mID != ActivityRecorder.getInstance().mActivity.mID){
                mActivities.add(activity);
            }
        }

        mCancelled = false;
    }

    public int getToUploadCount(){
        return mActivities.size();
    }
    public List<Activity> getActivities(){
        // Returns a copy so callers can't change the list the task iterates over.
        return new ArrayList<>(mActivities);
    }

    private String getName() {
        return "TelriVik:ActivityUploadTask2:AsyncTask";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pDialog.setMessage("Connecting");
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        List<Activity> activities = mActivities;
        int count = 1;

        SyncHttpClient client = new SyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mCtxt));


        for (final Activity activity : activities){

            if (mCancelled) break;

            publishProgress("Uploading " + activity.mName
                , ((Integer) 0).toString()
            );

            // serialise the activity
            JSONObject activityObject = Activity.activityToJSON(activity);
            byte[] data = activityObject.toString().getBytes();
            int filesize = data.length;
            // The first block is at most 256 bytes. A file of 256 bytes or less fits in one block
            // whose limit already equals the capacity, so that block is sent as chunk 0.
            rangeLength = Math.min(MIN_BLOCK_SIZE, filesize);
            rangeLocation = 0;
            chunk = 1;

            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.limit(rangeLength);
            while (rangeLength > 0) {

                // chunk 0 marks the last block, -1 a cancelled upload
                if (buffer.limit() == buffer.capacity()) chunk = 0;
                if (mCancelled) chunk = -1;

                // The block covers the bytes from the buffer's position, which the previous get
                // left at the old limit, up to the new limit.
                byte[] block = new byte[buffer.remaining()];
                buffer.get(block);

                // post the range
                RequestParams requestParams = new RequestParams();
                requestParams.put(
                    "file1",
                    new ByteArrayInputStream(block),
                    "activity.json",
                    "application/json"
                );
                requestParams.put("chunk", chunk);

                final DateTime start = DateTime.now();
                client.post(
                    mCtxt,
                    String.format("%s%s", mCtxt.getString(R.string.url_service), "s2tm"),
                    requestParams,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Log.d("ActivityUploaderTask", "Success AsyncHttpResponseHandler: " + statusCode);

                            // If the response arrives within the same millisecond, interval is 0
                            // and the division gives infinity. The int cast then yields
                            // Integer.MAX_VALUE, which the block sizing below clamps to 1 MB.
                            float interval = (DateTime.now().getMillis() - start.getMillis()) / 1000.0f;
                            bytespersecond = (int) (rangeLength / interval);
                            Log.d("ActivityUploaderTask2", bytespersecond +" bytes/sec");

                            // Only a 201 with a body holding activity_uuid sets the uuid. A 201
                            // with no body or with unreadable JSON is recorded as error 256, and a
                            // status of 400 or above as a re-login error. Other success codes
                            // record nothing.
                            if (statusCode == HttpStatus.HTTP_STATUS_CREATED.getValue()) {
                                if (responseBody != null && responseBody.length > 0) {
                                    try {
                                        JSONObject object = new JSONObject(new String(responseBody));
                                        Log.d("ActivityUploaderTask2", "JSONObject: " + object.toString());
                                        activity.uuid = object.getString("activity_uuid");
                                        ActivityManager.getInstance().updateActivity(activity);
                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                        mError = new UploaderError("com.telrivik", 256, "Invalid server response.");
                                    }
                                } else {
                                    Log.d("ActivityUploaderTask2", "Invalid server response.");
                                    mError = new UploaderError("com.telrivik", 256, "Invalid server response.");
                                }
                            } else if (statusCode >= HttpStatus.HTTP_STATUS_BAD_REQUEST.getValue()) {
                                mError = new UploaderError("com.telrivik", statusCode, "Failed to upload track. Please try to re-login");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Log.d("ActivityUploaderTask", "Failure AsyncHttpResponseHandler: " + statusCode);
                            // Any failure status other than 200 is recorded, including codes below
                            // 400.
                            if (statusCode != HttpStatus.HTTP_STATUS_OK.getValue()) {
                                mError = new UploaderError("com.telrivik", statusCode, "Failed to upload track. Please try to re-login.");
                            }
                        }
                    }
                );


                // Percent of this activity's file sent so far; for example, blocks ending at byte
                // 768 of 1000 give 76.
                int percentage = (int) ((100f * ((float) (rangeLocation + rangeLength) / buffer.capacity())));
                publishProgress(null, ((Integer) percentage).toString());

                //stop the upload if there is an error.
                if (mError != null) mCancelled = true;
                // After a -1 block this loop stops, so the cancellation marker is the last request
                // for that activity, and the outer loop then breaks at its own flag check.
                if (mCancelled || chunk == -1) break;

                chunk++;
                rangeLocation += rangeLength;
                // The next block size follows the last measured bytes per second, clamped between
                // 256 bytes and 1 MB and cut to what remains. Example with a 1000-byte file: a
                // 256-byte first block that takes 0.5 s gives 512, so the next block covers bytes
                // 256 to 768. A later rate of 2000 is cut to 232, which reaches the capacity, so
                // that block is chunk 0. Afterwards rangeLocation equals the capacity, rangeLength
                // becomes 0 and the while loop ends.
                rangeLength = Math.min(bytespersecond, MAX_BLOCK_SIZE); // dynamically adjust range by bps
                if (rangeLength < MIN_BLOCK_SIZE) rangeLength = MIN_BLOCK_SIZE;
                if (rangeLocation + rangeLength > buffer.capacity()) rangeLength = buffer.capacity() - rangeLocation;
                buffer.limit(rangeLocation + rangeLength);

            } // while remaining

            if (!mCancelled) count++;

        } // activities

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtxt);

        // An error takes priority over cancellation because every recorded error also sets the
        // cancelled flag.
        if (mError != null) {
            builder.setTitle("Upload Error");
            builder.setMessage("Upload failed with error code: " + mError.getStatusCode() + ". " + mError.getUserInfo());
        } else if (mCancelled) {
            builder.setMessage("Activity upload cancelled");
        } else {
            builder.setMessage("Activities uploaded successfully");
        }
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        String message = values[0];
        String progressStr = values[1];

        // values[1] must be an integer string. A null values[0] updates only the bar and keeps the
        // current message.
        pDialog.setProgress(Integer.valueOf(progressStr));
        if (message != null) pDialog.setMessage(message);
    }
}
