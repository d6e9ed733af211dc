/*
 * Runs one HTTP call to the JustGiving API on a background thread and reports the outcome, plus
 * any parsed JSON body, to a listener. The request type given to the constructor drives every
 * stage: the progress message in onPreExecute, and the URL, HTTP method, Basic credentials and
 * response parsing in doInBackground. doInBackground stores the parsed success or error body in
 * the four response fields and returns a status. onPostExecute, on the UI thread, closes the
 * dialog and passes the type, the status and whichever bodies were set to the listener. Two of the
 * URLs take values from the app's shared preferences, so those values must be stored before those
 * requests run.
 */
package com.telrivik.ski2themoon.justgiving;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.telrivik.corelibrary.utilities.StreamUtils;
import com.telrivik.ski2themoon.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import temporary.Logger;

/**
 * The JSONObject parameter is the optional request body and the result is a status value. An
 * AsyncTask instance can execute only once, so the response fields always describe a single
 * request.
 */
public class JustGivingRequestTask extends AsyncTask<JSONObject, Void, JustGivingUtils.JustGivingResponseStatus> {

    /**
     * Tag for the Logcat debug lines only; entries written through Logger use their own tag
     * strings.
     */
    private static final String LOG_TAG = "JGRequestTask";

    /**
     * Used for the dialog, string resources, shared preferences and file logging, so it must be
     * able to host a dialog when displayDialog is true.
     */
    private Context mCtxt;
    /**
     * Created only when mDisplayDialog is true; onPostExecute cancels it and clears the reference.
     */
    private ProgressDialog mDialog;

    /**
     * Called exactly once, from onPostExecute, without a null check, so callers must supply one.
     */
    private JustGivingRequestListener mListener;
    /**
     * Checked by identity in each phase to pick the message, URL, method, authorization and
     * parsing for this request.
     */
    private JustGivingUtils.JustGivingRequestType mCurrentType;
    private boolean mDisplayDialog;

    /**
     * At most one of this pair is set, depending on whether the success body starts with '{'.
     */
    private JSONObject mJSONObjectResponse;
    private JSONArray mJSONArrayResponse;

    /**
     * Filled only on 4xx or 5xx responses, using the same object-or-array choice as the success
     * fields.
     */
    private JSONObject mJSONObjectErrorResponse;
    private JSONArray mJSONArrayErrorResponse;

    /**
     * Only stores its arguments; nothing happens until execute() is called with an optional JSON
     * body.
     */
    public JustGivingRequestTask(Context context, JustGivingRequestListener listener, JustGivingUtils.JustGivingRequestType requestType, boolean displayDialog) {
        mCtxt = context;
        mListener = listener;
        mCurrentType = requestType;
        mDisplayDialog = displayDialog;
    }

    /**
     * responseObj is a JSONObject, a JSONArray or null, and errorResponseObj follows the same rule
     * for the error body.
     */
    public interface JustGivingRequestListener{
        void requestComplete(JustGivingUtils.JustGivingRequestType requestType, JustGivingUtils.JustGivingResponseStatus responseStatus, Object responseObj, Object errorResponseObj);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts, so the spinner is visible for the
        // whole request.
        super.onPreExecute();

        // When false, mDialog stays null, and onPostExecute relies on the same flag to skip
        // touching it.
        if (mDisplayDialog) {
            mDialog = new ProgressDialog(mCtxt);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if (mCurrentType == JustGivingUtils.JustGivingRequestType.VALIDATION) {
                mDialog.setMessage("Logging in to JustGiving...");
            } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.REGISTER) {
                mDialog.setMessage("Creating your JustGiving account...");
            } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_CREATION) {
                mDialog.setMessage("Creating your JustGiving fundraising page...");
            } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.ACCOUNT_RETRIEVAL) {
                mDialog.setMessage("Retrieving JustGiving account details...");
            } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.PAGE_SHORT_NAMES) {
                mDialog.setMessage("Resolving issues...");
            } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_DETAILS_RETRIEVAL) {
                mDialog.setMessage("Retrieving fundraising page detials...");
            }

            // A type with no matching branch still shows the spinner, just without a message.
            mDialog.show();
        }
    }


    /**
     * Each stage returns its own error status as soon as it fails, so a status names the first
     * stage that went wrong. Only the 200, 201, 4xx and 5xx branches decide the outcome; the rest
     * fall through to FAILED_UNKNOWN at the end.
     */
    @Override
    protected JustGivingUtils.JustGivingResponseStatus doInBackground(JSONObject... jsonObjects) {
        // If the request contains a JSON Object, grab it

        JSONObject json = null;

        // Extra arguments are ignored. With no argument, json stays null, so no body is written
        // and doOutput is left unset.
        if (jsonObjects.length > 0) {
            json = jsonObjects[0];
        }

        // This private preferences file supplies the names and the page short name read for two of
        // the URL formats below.
        SharedPreferences shPrefs = mCtxt.getSharedPreferences("com.telrivik.ski2themoon.justgiving.preferences", Context.MODE_PRIVATE);

        //  Define the URL we wish to hit, with the relevant information from the method

        String strUrl = null;

        // Each URL resource is a format string that takes the API base as its first argument.
        if (mCurrentType == JustGivingUtils.JustGivingRequestType.VALIDATION) {
            // Create our url
            strUrl = String.format(mCtxt.getString(R.string.url_jg_validation), mCtxt.getString(R.string.url_jg_api));

        } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.REGISTER || mCurrentType == JustGivingUtils.JustGivingRequestType.ACCOUNT_RETRIEVAL) {

            // REGISTER and ACCOUNT_RETRIEVAL share this URL; the method chosen below (PUT or GET)
            // tells them apart.
            strUrl = String.format(mCtxt.getString(R.string.url_jg_account), mCtxt.getString(R.string.url_jg_api));

        } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_CREATION) {
            strUrl = String.format(mCtxt.getString(R.string.url_jg_fundraising), mCtxt.getString(R.string.url_jg_api));

        } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.PAGE_SHORT_NAMES) {
            // The candidate short name is first and last name joined by a hyphen, so "Ann" and
            // "Lee" give "Ann-Lee". A missing preference formats as "null", giving "null-null"
            // when both are absent.
            strUrl = String.format(mCtxt.getString(R.string.url_jg_fundraising_shortnames), mCtxt.getString(R.string.url_jg_api), String.format("%s-%s", shPrefs.getString("firstName", null), shPrefs.getString("lastName", null)));

        } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_DETAILS_RETRIEVAL) {
            // Uses the short name held in preferences, so a page must have been stored before its
            // details can be fetched.
            strUrl = String.format(mCtxt.getString(R.string.url_jg_fundraising_page_retrieval), mCtxt.getString(R.string.url_jg_api), shPrefs.getString("pageShortName", null));

        } else {
            // Reached for any type without a URL; it returns before any connection is opened and
            // logs the type's ordinal.
            Logger.logToFile(mCtxt, Logger.LogType.WARNING, "JustGivingUtils - RequestTask", "Couldn't find a url for the current type: " + mCurrentType.ordinal());
            return JustGivingUtils.JustGivingResponseStatus.ERROR_CREATING_REQUEST;
        }

        // We now have the URL, as well as the output JSON (if present.) Start a connection.
        URL url;

        try {
            // A URL string that cannot be parsed stops the request here with
            // ERROR_CREATING_REQUEST.
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingUtils - RequestTask", "Couldn't create the URL from string", e);

            return JustGivingUtils.JustGivingResponseStatus.ERROR_CREATING_REQUEST;
        }

        // Open our connection
        HttpURLConnection conn;

        try {
            // openConnection does not contact the server yet; the cast holds for both http and
            // https URLs.
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingUtils - RequestTask", "Error opening the HttpsURLConnection", e);

            return JustGivingUtils.JustGivingResponseStatus.ERROR_CREATING_CONNECTION;
        }

        // Set our request method
        try {

            if (mCurrentType == JustGivingUtils.JustGivingRequestType.VALIDATION) {
                // Every type that gets past the URL step is matched by one of these three
                // branches.
                conn.setRequestMethod("POST");
            } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.REGISTER || mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_CREATION) {
                // Account registration and page creation are both sent as PUT.
                conn.setRequestMethod("PUT");
            } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.ACCOUNT_RETRIEVAL ||
                    mCurrentType == JustGivingUtils.JustGivingRequestType.PAGE_SHORT_NAMES ||
                    mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_DETAILS_RETRIEVAL) {
                conn.setRequestMethod("GET");
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingUtils - RequestTask", "Error setting the request method of the HttpsURLConnection", e);

            return JustGivingUtils.JustGivingResponseStatus.ERROR_CREATING_CONNECTION;
        }

        // Set the properties of the connection. The API key will always be present.

        conn.setRequestProperty("x-api-key", mCtxt.getString(R.string.jg_application_id));
        // Every request asks for JSON and labels its body as JSON, even GET requests that send no
        // body.
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-type", "application/json");

        // These calls act for the stored JustGiving account, so they carry its Basic credentials.
        if (mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_CREATION
                || mCurrentType == JustGivingUtils.JustGivingRequestType.ACCOUNT_RETRIEVAL) {
            // The header value is Base64 of "email:password", using values from JustGivingUtils;
            // NO_WRAP keeps the encoded value on one line, as a header requires.
            String credentials = JustGivingUtils.getEmail(mCtxt) + ":" + JustGivingUtils.getPassword(mCtxt);
            conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        }

        // Read timeout is 10 s and connect timeout 15 s. A timeout surfaces as an IOException from
        // whichever later call is waiting, and that call's catch picks the status.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        // Needed so the response body can be read after the status code is known.
        conn.setDoInput(true);

        // The body must be written before the status code is read; getOutputStream opens the
        // connection itself, so the connect() call below then has nothing left to do.
        if (json != null) {
            try {
                conn.setDoOutput(true);

                OutputStream out = conn.getOutputStream();
                // The JSON text is encoded as UTF-8, matching the JSON content type set above.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(json.toString());
                writer.flush();
                writer.close();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
                Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Error setting the output of the HttpsURLConnection", e);

                return JustGivingUtils.JustGivingResponseStatus.ERROR_CREATING_CONNECTION;
            }
        }

        try {
            // For requests without a body, this is where the connection is actually opened.
            conn.connect(); //Attempt to connect
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Error connecting the HttpsURLConnection", e);

            return JustGivingUtils.JustGivingResponseStatus.ERROR_CREATING_CONNECTION;
        }

        // Opened only inside the status branches below; es stays null on every success path.
        InputStream is = null;
        InputStream es = null;

        // Set only by the 4xx and 5xx branches, which are the only places es can be assigned.
        boolean errors = false; //this is set to true if this request causes an error

        // Connection made. Process the response depending on which request has been made.
        try {
            // Blocks until the status line arrives. An IOException here or in the reads below is
            // caught at the end and mapped to ERROR_RETRIEVING_RESPONSE.
            int response = conn.getResponseCode();
            // Debug-only log of the full status and headers, so failed calls can be inspected in
            // Logcat.
            Log.d(LOG_TAG, "Response received - Code:" + response + " Message:" + conn.getResponseMessage() + " Headers:" + conn.getHeaderFields());

            // For a 200 response, each request type reads and judges the body in its own way.
            if (response == HttpsURLConnection.HTTP_OK) {

                // If the stream cannot be opened, is stays null, and each type below deals with
                // that case on its own terms.
                try {
                    is = conn.getInputStream();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }

                // If this was a token validation request, attempt to process the result
                if (mCurrentType == JustGivingUtils.JustGivingRequestType.VALIDATION) {

                    // With no stream, validation skips to the end of the method and returns
                    // FAILED_UNKNOWN.
                    if (is != null) {

                        try {
                            String readIt = StreamUtils.readIt(is);

                            // The first character picks the parser: '{' gives a JSONObject, and
                            // anything else is parsed as a JSONArray.
                            if (readIt.charAt(0) == '{') {
                                mJSONObjectResponse = new JSONObject(readIt);
                            } else {
                                mJSONArrayResponse = new JSONArray(readIt);
                            }

                            // The server's isValid flag decides the result: true gives SUCCESSFUL,
                            // and false gives INVALID_LOGIN with the headers logged.
                            if (mJSONObjectResponse.getBoolean("isValid")) {
                                return JustGivingUtils.JustGivingResponseStatus.SUCCESSFUL;
                            } else {
                                Logger.logToFile(mCtxt, Logger.LogType.WARNING, "JustGivingRequestTask", "INVALID LOGIN - Response code: " + response + " with Headers: " + conn.getHeaderFields());
                                return JustGivingUtils.JustGivingResponseStatus.INVALID_LOGIN;
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                            Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Error creating the JSONObject from InputStream", je);

                            // Invalid JSON is reported as FAILED_UNKNOWN, not as a login failure.
                            return JustGivingUtils.JustGivingResponseStatus.FAILED_UNKNOWN;
                        }
                    }
                } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.REGISTER) {
                    // The body of a successful registration is not read, so the listener receives
                    // null as the response object.
                    return JustGivingUtils.JustGivingResponseStatus.SUCCESSFUL;
                } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.ACCOUNT_RETRIEVAL) {

                    // Unlike validation, a missing stream here returns FAILED_UNKNOWN explicitly,
                    // with a log entry.
                    if (is != null) {
                        try {
                            String readIt = StreamUtils.readIt(is);

                            if (readIt.charAt(0) == '{') {
                                mJSONObjectResponse = new JSONObject(readIt);
                            } else {
                                mJSONArrayResponse = new JSONArray(readIt);
                            }

                            Logger.logToFile(mCtxt, Logger.LogType.INFO, "JustGivingRequestTask", "Succesfully retrieved JustGiving account information ");
                            return JustGivingUtils.JustGivingResponseStatus.SUCCESSFUL;

                        } catch (JSONException je) {
                            je.printStackTrace();
                            Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Error creating the JSONObject from InputStream for account retrieval", je);

                            return JustGivingUtils.JustGivingResponseStatus.FAILED_UNKNOWN;
                        }
                    } else {
                        //  We failed to get an input stream, but are missing information. Fail.
                        Logger.logToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Account retrieval returned without an input stream");
                        return JustGivingUtils.JustGivingResponseStatus.FAILED_UNKNOWN;
                    }

                } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.PAGE_SHORT_NAMES) {

                    // The parsed suggestions are returned as-is to the listener, which picks a
                    // name from them.
                    if (is != null) {
                        try {
                            String readIt = StreamUtils.readIt(is);

                            if (readIt.charAt(0) == '{') {
                                mJSONObjectResponse = new JSONObject(readIt);
                            } else {
                                mJSONArrayResponse = new JSONArray(readIt);
                            }

                            Logger.logToFile(mCtxt, Logger.LogType.INFO, "JustGivingRequestTask", "Successfully retrieved page short name suggestions");
                            return JustGivingUtils.JustGivingResponseStatus.SUCCESSFUL;

                        } catch (JSONException je) {
                            je.printStackTrace();
                            Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Error creating the JSONObject from InputStream for short name suggestions", je);

                            return JustGivingUtils.JustGivingResponseStatus.FAILED_UNKNOWN;
                        }
                    } else {
                        //  We failed to get an input stream, but are missing information. Fail.
                        Logger.logToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Account retrieval returned without an input stream");
                        return JustGivingUtils.JustGivingResponseStatus.FAILED_UNKNOWN;
                    }

                } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_DETAILS_RETRIEVAL) {
                    // The stream is passed to StreamUtils directly, and the body is parsed with
                    // the same first-character rule.
                    try {
                        String readIt = StreamUtils.readIt(is);

                        if (readIt.charAt(0) == '{') {
                            mJSONObjectResponse = new JSONObject(readIt);
                        } else {
                            mJSONArrayResponse = new JSONArray(readIt);
                        }

                        Logger.logToFile(mCtxt, Logger.LogType.INFO, "JustGivingRequestTask", "Successfully retrieved fundraising page details");
                        return JustGivingUtils.JustGivingResponseStatus.SUCCESSFUL;

                    } catch (JSONException je) {
                        je.printStackTrace();
                        Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Error creating the JSONObject from InputStream for short name suggestions", je);

                        return JustGivingUtils.JustGivingResponseStatus.FAILED_UNKNOWN;
                    }
                }
                // There is no else clause in here, because if we get here, we haven't processed all of the outcomes properly

                // Else if the response was 201 Created, process it
            } else if (response == HttpsURLConnection.HTTP_CREATED) {
                // Only page creation handles 201; any other type that gets 201 falls through to
                // FAILED_UNKNOWN at the end.
                try {
                    is = conn.getInputStream();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }

                // If this was a fundraising page creation procedure
                if (mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_CREATION) {

                    try {
                        // On a JSONException, any field not yet assigned stays null and the
                        // outcome is unchanged.
                        String readIt = StreamUtils.readIt(is);

                        if (readIt.charAt(0) == '{') {
                            mJSONObjectResponse = new JSONObject(readIt);
                        } else {
                            mJSONArrayResponse = new JSONArray(readIt);
                        }

                    } catch (JSONException je) {
                        je.printStackTrace();
                        Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Error trying to put the response input stream into a JSON array when creating a Fundraising page", je);
                    }

                    // A 201 always counts as SUCCESSFUL for page creation, so the listener may get
                    // a null response object if parsing failed.
                    return JustGivingUtils.JustGivingResponseStatus.SUCCESSFUL;
                }
                // Else if the response was anything indicating a client error, process it
            } else if (response >= HttpsURLConnection.HTTP_BAD_REQUEST && response < HttpsURLConnection.HTTP_INTERNAL_ERROR) {
                // This branch covers codes 400 to 499 inclusive.
                errors = true;
                // getErrorStream returns null when the server sent no error body, which the check
                // below handles.
                es = conn.getErrorStream();

                if (es != null) {
                    try {
                        String readIt = StreamUtils.readIt(es);

                        // Same first-character rule as the success bodies, so the REGISTER check
                        // below only sees an error that came back as an array. An empty error body
                        // fails the array parse and leaves both error fields null.
                        if (readIt.startsWith("{")) {
                            mJSONObjectErrorResponse = new JSONObject(readIt);
                        } else {
                            mJSONArrayErrorResponse = new JSONArray(readIt);
                        }
                    } catch (JSONException e) {
                        // A body that does not parse is only printed, and the status is still
                        // decided by the code and type below.
                        e.printStackTrace();
                    }
                }

                // getJSONObject(0) and getString("id") throw JSONException on an empty array or a
                // missing id, which is caught below as a generic client error.
                try {
                    // If there was a registration request
                    if (mCurrentType == JustGivingUtils.JustGivingRequestType.REGISTER && response == HttpsURLConnection.HTTP_BAD_REQUEST) {

                        // If the email was already in use
                        if (mJSONArrayErrorResponse != null && mJSONArrayErrorResponse.getJSONObject(0).getString("id").equals("EmailAddressInUse")) {
                            // Only a 400 on registration whose first error id is
                            // "EmailAddressInUse" reaches this status; any other 400 falls through
                            // to FAILED_CLIENT_ERROR.
                            Logger.logToFile(mCtxt, Logger.LogType.WARNING, "JustGivingRequestTask", "Email address already in use: " + response + " with message: " + conn.getResponseMessage());

                            return JustGivingUtils.JustGivingResponseStatus.EMAIL_ALREADY_IN_USE;
                        }

                    } else if (mCurrentType == JustGivingUtils.JustGivingRequestType.FUNDRAISING_PAGE_CREATION && response == HttpsURLConnection.HTTP_CONFLICT) {

                        //  If this was a conflict problem, at least find out what is causing it before we fail.
                        if (mJSONObjectErrorResponse != null) {
                            // The conflict body goes only to Logcat; the status does not depend on
                            // it.
                            Log.d(LOG_TAG, "FUNDRAISING CONFLICT: " + mJSONObjectErrorResponse.toString());
                        }

                        Logger.logToFile(mCtxt, Logger.LogType.WARNING, "JustGivingRequestTask", "Fundraising page creation JSON Error response: " + response + " with message: " + conn.getResponseMessage());

                        // Any 409 on page creation maps to this status, whether or not a body was
                        // returned.
                        return JustGivingUtils.JustGivingResponseStatus.FAILED_PAGE_SHORT_NAME_CONFLICT;
                    }

                    // Otherwise return the generic error
                    Logger.logToFile(mCtxt, Logger.LogType.WARNING, "JustGivingRequestTask", "Client error: " + response + " with message: " + conn.getResponseMessage());

                    // Covers every other 4xx, including a 400 on registration for any reason other
                    // than an email already in use.
                    return JustGivingUtils.JustGivingResponseStatus.FAILED_CLIENT_ERROR;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logToFile(mCtxt, Logger.LogType.WARNING, "JustGivingRequestTask", "Error whilst converting error stream to JSONArray");

                    return JustGivingUtils.JustGivingResponseStatus.FAILED_CLIENT_ERROR;
                }

            } else if (response >= HttpsURLConnection.HTTP_INTERNAL_ERROR) {
                // This branch covers codes 500 and above. The error body is parsed only so the
                // listener can inspect it.
                errors = true;
                es = conn.getErrorStream();

                if (es != null) {
                    try {
                        String readIt = StreamUtils.readIt(es);

                        if (readIt.startsWith("{")) {
                            mJSONObjectErrorResponse = new JSONObject(readIt);
                        } else {
                            mJSONArrayErrorResponse = new JSONArray(readIt);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Logger.logToFile(mCtxt, Logger.LogType.WARNING, "JustGivingRequestTask", "Server error: " + response + " with message: " + conn.getResponseMessage());

                return JustGivingUtils.JustGivingResponseStatus.FAILED_SERVER_ERROR;

                // Else return the generic error
            } else {
                // Reached for codes outside 200, 201 and 400 and above, such as 204 or 304.
                Logger.logToFile(mCtxt, Logger.LogType.WARNING, "JustGivingRequestTask", "Unknown error: " + response + " with message: " + conn.getResponseMessage());
                return JustGivingUtils.JustGivingResponseStatus.FAILED_UNKNOWN;
            }

        } catch (IOException e) {
            // Any IOException thrown inside the response handling ends here, including one from
            // getResponseCode.
            e.printStackTrace();
            Logger.logExceptionToFile(mCtxt, Logger.LogType.ERROR, "JustGivingRequestTask", "Error retrieving data from the HttpsURLConnection response", e);

            return JustGivingUtils.JustGivingResponseStatus.ERROR_RETRIEVING_RESPONSE;
        }

        // Only the fall-through cases reach this cleanup: validation with no stream, and 200 or
        // 201 for types that are not handled.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (errors) {
            try {
                es.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Default status for every path that did not return a more specific result above.
        return JustGivingUtils.JustGivingResponseStatus.FAILED_UNKNOWN;
    }

    @Override
    protected void onPostExecute(JustGivingUtils.JustGivingResponseStatus result) {
        // Runs on the UI thread with the value returned by doInBackground.
        super.onPostExecute(result);

        // Uses the same flag as onPreExecute, so mDialog is never touched when it was not created.
        if (mDisplayDialog) {
            mDialog.cancel();
            mDialog = null;
        }

        // The object is preferred over the array. Since each body sets at most one field of its
        // pair, this passes whichever was parsed, or null.
        mListener.requestComplete(mCurrentType, result, (mJSONObjectResponse != null) ? mJSONObjectResponse : mJSONArrayResponse, (mJSONObjectErrorResponse != null) ? mJSONObjectErrorResponse : mJSONArrayErrorResponse);
    }
}
