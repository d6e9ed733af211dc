/*
 * Background task that uploads a given list of activities one at a time, posting each as a JSON
 * file to the service URL while a progress dialog shows which one is being sent. doInBackground
 * takes the first list passed to execute, and a successful response gives the activity its server
 * uuid. The loop stops at the first activity still without a uuid and returns a message naming it.
 * onPostExecute shows that message, or a success message when null comes back.
 */
package com.telrivik.ski2themoon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.corelibrary.HttpStatus;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUploaderTask1 extends AsyncTask<List<Activity>, String, String> {
    private ProgressDialog pDialog;
    private Context mCtxt;

    public ActivityUploaderTask1(Context ctxt) {
        mCtxt = ctxt;
        pDialog = new ProgressDialog(mCtxt);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pDialog.setMessage("...");
        pDialog.show();
    }

    @Override
    protected String doInBackground(List<Activity>... params) {
        List<Activity> activities = params[0];
        int count = 1;

        // SyncHttpClient runs the request and its handler on this background thread before post
        // returns, which lets the uuid check after the call see what the handler set. Requests
        // carry the cookies held in the app's persistent cookie store.
        SyncHttpClient client = new SyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mCtxt));

        for (final Activity activity : activities){
            // A cancelled task breaks out and returns null. AsyncTask then calls onCancelled
            // instead of onPostExecute, so no result dialog is shown.
            if (isCancelled()) break;
            publishProgress("Uploading activity " + count + " of " + activities.size());

            // serialise the activity
            JSONObject activityObject = Activity.activityToJSON(activity);

            // post the activity
            RequestParams requestParams = new RequestParams();
            requestParams.put("s2tm_activity_json", new ByteArrayInputStream(activityObject.toString().getBytes()), "file.json", "application/json");

            client.post(
                mCtxt,
                String.format("%s%s", mCtxt.getString(R.string.url_service), "s2tm"),
                requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.d("ActivityUploaderTask","Success JSONObject: " + response);
                        // Only 200 and 201 count as accepted; any other success code leaves uuid
                        // unchanged.
                        if(statusCode == HttpStatus.HTTP_STATUS_OK.getValue()
                            || statusCode == HttpStatus.HTTP_STATUS_CREATED.getValue()) {
                            try {
                                activity.uuid = response.getString("activity_uuid");
                                // The uuid is set on the in-memory activity in every case, but it
                                // is written back through ActivityManager only while the event is
                                // running.
                                if (Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.RUNNING) {
                                    ActivityManager.getInstance().updateActivity(activity);
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    }

                    @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Log.d("ActivityUploaderTask", "Failed status code:" + statusCode + " with Message: " + responseString);
                    }
                }
            );

            // Uploading stops here and the later activities are not tried; count in the message is
            // the 1-based position of the activity that failed.
            if (activity.uuid == null) return "Failed to upload activity " + count + " of " + activities.size();
            count++;
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The success message is shown only when every activity was uploaded; otherwise s holds
        // the failure.
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtxt);
        builder.setMessage(s != null ? s : "Activities uploaded successfully");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        String progress = values[0];
        pDialog.setMessage(progress);
    }
}
