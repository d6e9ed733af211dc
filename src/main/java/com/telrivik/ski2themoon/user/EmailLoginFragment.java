/*
 * Shows an email and password form and, when its login button is pressed, checks both fields and
 * finishes the host activity with RESULT_OK if they pass. The field references are captured in
 * onCreateView and read by validate, so validate must only run after the view has been created.
 */
package com.telrivik.ski2themoon.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.telrivik.ski2themoon.R;

public class EmailLoginFragment extends Fragment {

    /**
     * Tag built from the fully qualified class name, usable when adding or finding this fragment
     * in a fragment manager.
     */
    public static final String FRAG_TAG = EmailLoginFragment.class.getName();

    private EditText mETEmail;
    private EditText mETPassword;

    public static EmailLoginFragment newInstance() {
        return new EmailLoginFragment();
    }

    public EmailLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean validate() {
        boolean valid = true;

        // Email is rejected when it is exactly empty, exactly one space, or has no "@"; for
        // example "a@b" passes and "ab" fails. The password is only checked once the email has
        // passed, so at most one toast appears per press.
        if (mETEmail.getText().toString().equals("") ||
                mETEmail.getText().toString().equals(" ") ||
                !mETEmail.getText().toString().contains("@")) {
            Toast.makeText(getActivity(), "Enter a valid email address", Toast.LENGTH_LONG).show();
            valid = false;
        } else if (mETPassword.getText().toString().equals("") ||
                    mETPassword.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter a valid password", Toast.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_email_login, container, false);

        mETEmail = (EditText) v.findViewById(R.id.et_el_email);
        mETPassword = (EditText) v.findViewById(R.id.et_el_password);

        v.findViewById(R.id.btn_el_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // The result must be set before finish so that the activity which started the
                    // host for a result receives RESULT_OK.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });

        return v;
    }
}
