/*
 * Registers a new JustGiving account from a sign-up form. onCreateView binds the form fields and
 * wires the create button to createAccount. createAccount runs validateInputs, builds a JSON
 * request with a nested UK address and, if the device has a connection, sends it through
 * JustGivingRestClient.registerAccount behind a non-cancellable spinner. On success the names,
 * email, password and an authentication flag go into a private preferences file, and the host
 * activity finishes with RESULT_OK. On failure an alert chosen from the status code, or an
 * email-in-use alert, is shown. The spinner in mProgressDialog is shared between createAccount and
 * the callbacks, which cancel it and set it to null.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.telrivik.corelibrary.HttpStatus;
import com.telrivik.corelibrary.utilities.DialogUtils;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.ski2themoon.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import temporary.Logger;

public class JustGivingAccountCreationFragment extends Fragment {

    private static final String LOG_TAG = "JGCreateAccountFragment";
    public static final String FRAG_TAG = JustGivingAccountCreationFragment.class.getName();

    /**
     * Spinner shown while the registration request is in flight. It is created in createAccount
     * just before sending, and the success and failure callbacks cancel it and reset it to null,
     * so it is non-null only between sending and the first callback that handles it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The title choices come from the layout; position 0 counts as no choice, as validateInputs
     * enforces.
     */
    private Spinner mSpTitle;
    private EditText mETFirstName, mETLastName, mETAddressFirst, mETAddressSecond, mETTownCity, mETCounty, mETPostcode, mETEmail, mETEmailConfirm,
            mETPassword, mETPasswordConfirm;
    private CheckBox mCBAcceptTandC;

    /**
     * Takes no arguments, so nothing is placed in a Bundle; every value sent to the server is read
     * from the form at the time the button is pressed.
     */
    public static JustGivingAccountCreationFragment newInstance() {
        return new JustGivingAccountCreationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.fragment_just_giving_account_creation, container, false);

        final boolean prePopulate = false;

        // The views are kept in fields because createAccount, validateInputs and the request
        // callbacks read their current text long after this method returns.
        mSpTitle = (Spinner) v.findViewById(R.id.sp_jgca_title);
        mETFirstName = (EditText) v.findViewById(R.id.et_jgca_firstname);
        mETLastName = (EditText) v.findViewById(R.id.et_jgca_lastname);
        mETAddressFirst = (EditText) v.findViewById(R.id.et_jgca_firstaddress);
        mETAddressSecond = (EditText) v.findViewById(R.id.et_jgca_secondaddress);
        mETTownCity = (EditText) v.findViewById(R.id.et_jgca_towncity);
        mETCounty = (EditText) v.findViewById(R.id.et_jgca_county);
        mETPostcode = (EditText) v.findViewById(R.id.et_jgca_postcode);
        mETEmail = (EditText) v.findViewById(R.id.et_jgca_email);
        mETEmailConfirm = (EditText) v.findViewById(R.id.et_jgca_confirmemail);
        mETPassword = (EditText) v.findViewById(R.id.et_jgca_password);
        mETPasswordConfirm = (EditText) v.findViewById(R.id.et_jgca_confirmpassword);
        mCBAcceptTandC = (CheckBox) v.findViewById(R.id.cb_jgca_accepttandc);

        if (prePopulate) {
            mSpTitle.setSelection(1);
            mETFirstName.setText("Alex");
            mETLastName.setText("Sample");
            mETAddressFirst.setText("1 Example Street");
            mETAddressSecond.setText("Flat A");
            mETTownCity.setText("Sampletown");
            mETCounty.setText("Exampleshire");
            mETPostcode.setText("AB1 2CD");
            mETEmail.setText("test.user@mail.example");
            mETEmailConfirm.setText("test.user@mail.example");
            mETPassword.setText("PASSWORD_PLACEHOLDER");
            mETPasswordConfirm.setText("PASSWORD_PLACEHOLDER");
            mCBAcceptTandC.setChecked(true);
        }

        // Opens the terms URL from string resources with ACTION_VIEW, leaving the choice of app to
        // the system; the fragment expects no result back.
        v.findViewById(R.id.tv_jgca_read_tandc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent();
                webIntent.setAction(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(getString(R.string.url_jg_tandc)));
                startActivity(webIntent);
            }
        });
        // The create button is the only path into createAccount in this fragment.
        v.findViewById(R.id.btn_jgca_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });

        return v;
    }

    /**
     * Steps run in a fixed order: validate, build the JSON body, check connectivity, show the
     * spinner, send. Each earlier step stops the method on failure. Invalid input shows a toast, a
     * JSON error is logged, and no connection shows the internet alert. Only when all of them pass
     * is a request sent.
     */
    private void createAccount() {
        if (validateInputs()) {

            JSONObject request = new JSONObject();
            try {
                // Sent as a constant true rather than read from the checkbox, because
                // validateInputs has already refused the form when the box is unchecked.
                request.put("acceptTermsAndConditions", true);
                request.put("firstName", mETFirstName.getText().toString());
                request.put("lastName", mETLastName.getText().toString());
                request.put("email", mETEmail.getText().toString());
                request.put("password", mETPassword.getText().toString());
                // validateInputs has ruled out position 0, so the text sent is one of the spinner
                // entries after the first.
                request.put("title", mSpTitle.getSelectedItem().toString());

                JSONObject address = new JSONObject();
                // The country is fixed, so every address is sent as a UK one. The second line,
                // county and postcode are not checked by validateInputs and can go as empty
                // strings.
                address.put("country", "United Kingdom");
                address.put("countyOrState", mETCounty.getText().toString());
                address.put("line1", mETAddressFirst.getText().toString());
                address.put("line2", mETAddressSecond.getText().toString());
                address.put("postcodeOrZipcode", mETPostcode.getText().toString());
                address.put("townOrCity", mETTownCity.getText().toString());

                request.put("address", address);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.logExceptionToFile(getActivity(), Logger.LogType.ERROR, "JustGiving - Register",
                        "Trying to properties into a JSONObject", e);
                return;
            }

            // Every connectivity status other than NOT_CONNECTED is treated as usable; a request
            // that still cannot reach the server ends in one of the onFailure callbacks.
            if (NetworkUtils.getConnectivityStatus(getActivity()) != NetworkUtils.NetworkType.NOT_CONNECTED) {
                mProgressDialog = DialogUtils.spinner(getActivity(), null, "Creating account on JustGiving...");
                // Not cancellable, so the user cannot dismiss it while the request runs; only the
                // callbacks close it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                // Kept for the success callback, which still stores the new account if a rotation
                // has detached this fragment by then.
                final Activity activity = getActivity();
                JustGivingRestClient.registerAccount(getActivity(), request, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        mProgressDialog.cancel();
                        mProgressDialog = null;

                        // store name, email and password in shared prefs
                        SharedPreferences.Editor editor = activity.getSharedPreferences("com.telrivik.ski2themoon.justgiving.preferences", Context.MODE_PRIVATE)
                                .edit();
                        // The values are read back from the form fields, not from the request
                        // object built in createAccount.
                        editor.putString("firstName", mETFirstName.getText().toString());
                        editor.putString("lastName", mETLastName.getText().toString());
                        editor.putString("email", mETEmail.getText().toString());
                        editor.putString("password", mETPassword.getText().toString());
                        // The authentication flag, under the key from JustGivingUtils, is written
                        // in the same edit as the names and credentials.
                        editor.putBoolean(JustGivingUtils.JUST_GIVING_AUTHENTICATION, true);
                        // commit writes synchronously, so the values are saved before setResult
                        // and finish hand control back to the calling activity.
                        editor.commit();

                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Once detached, the fragment has no activity to build a dialog on, so
                        // this callback does nothing more.
                        if (!isAdded()) {
                            return;
                        }

                        // alertForError supplies an alert for status codes it recognises. A null
                        // return means none matched, and the generic builder below is used
                        // instead.
                        AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                        if (builder == null) {
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Something went wrong")
                                    .setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                                    .setPositiveButton("OK", null);
                        }
                        // The spinner is cancelled just before the alert is shown, leaving only
                        // the alert on screen.
                        mProgressDialog.cancel();
                        mProgressDialog = null;
                        builder.create().show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (!isAdded()) {
                            return;
                        }
                        // The spinner is cancelled before any parsing. Every exit below, whether
                        // the specific alert, a JSON error or the generic alert, therefore leaves
                        // it dismissed.
                        mProgressDialog.cancel();
                        mProgressDialog = null;
                        try {
                            // Only a 400 with an array body is inspected. For example, status 400
                            // with [{"id":"EmailAddressInUse"}] shows the email alert and returns.
                            // Status 400 with [{"id":"Other"}], or status 500, falls through to
                            // the status-based alert below.
                            if (statusCode == HttpStatus.HTTP_STATUS_BAD_REQUEST.getValue() && errorResponse != null) {
                                if (errorResponse.getJSONObject(0).getString("id").equals("EmailAddressInUse")) {
                                    new AlertDialog.Builder(getActivity()).setTitle("Email already in use")
                                            .setMessage("Try again with a different email").setPositiveButton("OK", null).create().show();
                                    return;
                                }
                            }
                        } catch (JSONException je) {
                            // An empty array or a first element without "id" throws here. The
                            // exception is only printed, and the code continues to the
                            // status-based alert.
                            je.printStackTrace();
                        }


                        AlertDialog.Builder builder = JustGivingRestClient.alertForError(getActivity(), statusCode);
                        if (builder == null) {
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Something went wrong")
                                    .setMessage("Please try again. If the problem persists, please report a bug via Help & Feedback.")
                                    .setPositiveButton("OK", null);
                        }
                        builder.create().show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // An error body that is a JSON object gets the same alert as a text one.
                        onFailure(statusCode, headers, (String) null, throwable);
                    }
                });
            } else {
                // No spinner is shown and no request is sent; the form keeps its contents for
                // another try.
                NetworkUtils.requiresInternetAlert(getActivity()).show();
            }
        }
    }

    /**
     * One if-else chain, so only the first failing check is reported, as a single long toast, and
     * false is returned. For example, a blank first name plus an unchecked box shows only "Enter
     * your first name". Blank means the empty string or exactly one space, so a field holding two
     * spaces passes.
     */
    private boolean validateInputs() {
        boolean success = true;

        // Position 0 of the title spinner is treated as no selection.
        if (mSpTitle.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "Select a title from the dropdown", Toast.LENGTH_LONG).show();
            success = false;
        } else if (mETFirstName.getText().toString().equals("") || mETFirstName.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter your first name", Toast.LENGTH_LONG).show();
            success = false;
        } else if (mETLastName.getText().toString().equals("") || mETLastName.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter your last name", Toast.LENGTH_LONG).show();
            success = false;
        } else if (mETAddressFirst.getText().toString().equals("") || mETAddressFirst.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter the first line of your address", Toast.LENGTH_LONG).show();
            success = false;
        } else if (mETTownCity.getText().toString().equals("") || mETTownCity.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter your town or city", Toast.LENGTH_LONG).show();
            success = false;
        } else if (mETTownCity.getText().toString().equals("") || mETTownCity.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter your town or city", Toast.LENGTH_LONG).show();
            success = false;
        } else if (mETEmail.getText().toString().equals("") || mETEmail.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter your email address", Toast.LENGTH_LONG).show();
            success = false;
        } else if (mETEmailConfirm.getText().toString().equals("") || mETEmailConfirm.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Please confirm your email address", Toast.LENGTH_LONG).show();
            success = false;
        } else if (!mETEmailConfirm.getText().toString().equals(mETEmail.getText().toString())) {
            Toast.makeText(getActivity(), "Your email addresses do not match", Toast.LENGTH_LONG).show();
            success = false;
        } else if (mETPassword.getText().toString().equals("") || mETPassword.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter your password", Toast.LENGTH_LONG).show();
            success = false;
        } else if (mETPasswordConfirm.getText().toString().equals("") || mETPasswordConfirm.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Please confirm your password", Toast.LENGTH_LONG).show();
            success = false;
        } else if (!(mETPasswordConfirm.getText().toString().equals(mETPassword.getText().toString()))) {
            Toast.makeText(getActivity(), "Your passwords do not match", Toast.LENGTH_LONG).show();
            success = false;
        } else if (!mCBAcceptTandC.isChecked()) {
            Toast.makeText(getActivity(), "You must accept the Terms and Conditions", Toast.LENGTH_LONG).show();
            success = false;
        }

        return success;
    }


}
