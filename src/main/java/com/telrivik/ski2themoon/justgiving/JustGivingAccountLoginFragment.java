/*
 * Signs an existing user in to JustGiving in two chained requests. login checks the email and
 * password fields locally, then calls JustGivingRestClient.validate. When the response's isValid
 * is true, it stores the credentials through JustGivingUtils and calls retrieveJustGivingAccount.
 * That method fetches the account, saves the authentication flag and names to preferences, and
 * finishes the host activity with RESULT_OK. A single mProgressDialog is opened in login and
 * closed by whichever callback ends the flow. Rejected credentials and HTTP errors end in an
 * alert, and a failed account fetch also removes the saved email and password entries.
 */
package com.telrivik.ski2themoon.justgiving;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.telrivik.corelibrary.utilities.DialogUtils;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.ski2themoon.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import temporary.Logger;

public class JustGivingAccountLoginFragment extends Fragment {

    private static final String LOG_TAG = "JustGivingLoginFragment";
    public static final String FRAG_TAG = JustGivingAccountLoginFragment.class.getName();

    /**
     * Bound in onCreateView and read again inside the validate callback, which stores the
     * credentials only after the server accepts them.
     */
    public EditText mETEmail, mETPassword;

    /**
     * One spinner covers both the validate and the account requests. It is shown in login and
     * cancelled, then set to null, by the callback that ends the flow.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Set true when a login attempt passes the local checks, and false once validate returns a
     * success response.
     */
    private boolean mLoginRequest;

    public static JustGivingAccountLoginFragment newInstance() {
        return new JustGivingAccountLoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide the two text fields and both buttons looked up below.
        View v = inflater.inflate(R.layout.fragment_just_giving_account_login, container, false);

        mETEmail = (EditText) v.findViewById(R.id.et_jgl_email);
        mETPassword = (EditText) v.findViewById(R.id.et_jgl_password);

        // The login button is the way into login and, through it, retrieveJustGivingAccount.
        v.findViewById(R.id.btn_jgl_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // The password reset is handled outside the app by the URL from resources; the fragment
        // waits for no result.
        v.findViewById(R.id.btn_jgl_forgotten_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent();
                webIntent.setAction(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(getString(R.string.url_jg_password_reset)));
                startActivity(webIntent);
            }
        });

        return v;
    }

    /**
     * The email must be non-blank and contain '@': "user.example" is refused, while "a@b" passes.
     * The password must be neither empty nor a single space. Only the first failing check shows a
     * toast. When both pass and the device is connected, the credentials are sent to validate.
     */
    public void login() {
        if (mETEmail.getText().toString().equals("") || mETEmail.getText().toString().equals(" ") || !mETEmail.getText().toString().contains("@")) {
            Toast.makeText(getActivity(), "Enter a valid email address", Toast.LENGTH_LONG).show();
        } else if (mETPassword.getText().toString().equals("") || mETPassword.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter your password", Toast.LENGTH_LONG).show();
        } else { // validate account from API

            // Set before the connectivity check, so it is true even when the no-internet alert
            // appears instead of a request.
            mLoginRequest = true;

            if (NetworkUtils.getConnectivityStatus(getActivity()) != NetworkUtils.NetworkType.NOT_CONNECTED) {
                mProgressDialog = DialogUtils.spinner(getActivity(), null, "Logging in to JustGiving");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                // The email and password are read from the fields at send time, and the success
                // callback reads the same fields again to store them.
                JustGivingRestClient.validate(getActivity(), mETEmail.getText().toString(), mETPassword.getText().toString(),
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                mLoginRequest = false;
                                Log.d(LOG_TAG, "Login response:" + response);
                                try {
                                    // For valid credentials, the method stores them and chains the
                                    // account request. It returns with the spinner still showing,
                                    // because the callbacks of that second request close it.
                                    if (response.getBoolean("isValid")) {
                                        // valid credentials, go get other stuff
                                        JustGivingUtils.storeEmailAndPassword(getActivity(), mETEmail.getText().toString(),
                                                mETPassword.getText().toString());
                                        retrieveJustGivingAccount();
                                        return;
                                    }
                                    // A false isValid means the server rejected the credentials,
                                    // and an alert says so. A response without isValid throws
                                    // JSONException in the first check, and the exception is only
                                    // printed.
                                    if (!response.getBoolean("isValid")) {
                                        // invalid credentials
                                        mProgressDialog.cancel();
                                        mProgressDialog = null;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle("Invalid email or password")
                                                .setMessage("Check that you are entering your email and password correctly");
                                        builder.setPositiveButton("OK", null).create().show();
                                        return;
                                    }
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                Log.d(LOG_TAG, "Error response string: " + responseString);
                                // Alert selection is the same as elsewhere: a status-specific
                                // builder from alertForError, or the generic one when that returns
                                // null.
                                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                                if (builder == null) {
                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Something went wrong")
                                            .setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                                            .setPositiveButton("OK", null);
                                }
                                mProgressDialog.cancel();
                                mProgressDialog = null;
                                builder.create().show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                // An error body that is a JSON object is handled exactly like a
                                // text body; only the logged text differs.
                                Log.d(LOG_TAG, "Error response JSONObject: " + errorResponse);
                                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                                if (builder == null) {
                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Something went wrong")
                                            .setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                                            .setPositiveButton("OK", null);
                                }
                                mProgressDialog.cancel();
                                mProgressDialog = null;
                                builder.create().show();
                            }
                        });
            } else {
                // No spinner or request follows, and mLoginRequest keeps the true set above.
                NetworkUtils.requiresInternetAlert(getActivity()).show();
            }
        }

    }

    /**
     * login calls this while its spinner is still showing, after validate reports valid
     * credentials. Success writes the authentication flag and names, dismisses the spinner and
     * finishes the host activity with RESULT_OK. Each failure variant removes the saved email and
     * password entries and shows an alert.
     */
    public void retrieveJustGivingAccount() {

        JustGivingRestClient.retrieveAccount(getActivity(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.telrivik.ski2themoon.justgiving.preferences", Context.MODE_PRIVATE).edit();
                // The flag is put before the names are read, so a response missing either name
                // still commits the flag. The catch only logs, and commit follows it.
                editor.putBoolean(JustGivingUtils.JUST_GIVING_AUTHENTICATION, true);
                try {
                    editor.putString("firstName", response.getString("firstName"));
                    editor.putString("lastName", response.getString("lastName"));
                } catch (JSONException je) {
                    je.printStackTrace();
                    Logger.logExceptionToFile(getActivity(), Logger.LogType.ERROR, "JGLoginFragment",
                            "Trying to retrieve first and last name from JSON response", je);
                }
                // commit writes synchronously, so the flag and names are saved before finish
                // returns control to the calling activity.
                editor.commit();
                mProgressDialog.cancel();
                mProgressDialog = null;

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // For array and plain-text success bodies only the library defaults run: nothing
                // is stored and the activity is not finished.
                super.onSuccess(statusCode, headers, response);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // Removes the email and password entries from the preferences JustGivingUtils
                // supplies, then shows the same status-based alert used in login.
                SharedPreferences.Editor editor = JustGivingUtils.getJustGivingSharedPreferences(getActivity()).edit();
                editor.remove("email");
                editor.remove("password");
                editor.commit();
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong")
                            .setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }
                mProgressDialog.cancel();
                mProgressDialog = null;
                builder.create().show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // The array and object error variants repeat this removal and alert unchanged, so
                // every failure body type ends the same way.
                SharedPreferences.Editor editor = JustGivingUtils.getJustGivingSharedPreferences(getActivity()).edit();
                editor.remove("email");
                editor.remove("password");
                editor.commit();
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong")
                            .setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }
                mProgressDialog.cancel();
                mProgressDialog = null;
                builder.create().show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                SharedPreferences.Editor editor = JustGivingUtils.getJustGivingSharedPreferences(getActivity()).edit();
                editor.remove("email");
                editor.remove("password");
                editor.commit();
                AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                if (builder == null) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Something went wrong")
                            .setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                            .setPositiveButton("OK", null);
                }
                mProgressDialog.cancel();
                mProgressDialog = null;
                builder.create().show();
            }
        });
    }
}
