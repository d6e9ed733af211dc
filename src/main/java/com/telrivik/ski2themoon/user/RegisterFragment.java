/*
 * Presents a registration form with email and password fields; pressing the register button runs
 * the private validate check and, on success, ends the host activity with RESULT_OK. The field
 * values are only inspected here, not sent or stored. Views are bound in onCreateView before the
 * click listener can fire, so validate always finds its fields set.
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

public class RegisterFragment extends Fragment {

    private EditText mETEmail;
    private EditText mETPassword;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private boolean validate() {
        boolean valid = true;

        // Uses the same rules as EmailLoginFragment: an email that is empty, a single space, or
        // lacks "@" fails first.
        if (mETEmail.getText().toString().equals("") ||
                mETEmail.getText().toString().equals(" ") ||
                !mETEmail.getText().toString().contains("@")) {
            Toast.makeText(getActivity(), "Enter a valid email address", Toast.LENGTH_LONG).show();
            valid = false;
        } else if (mETPassword.getText().toString().equals("") ||
                mETPassword.getText().toString().equals(" ")) {
            // The password is only examined once the email has passed, so an invalid email with an
            // empty password shows just the email message.
            Toast.makeText(getActivity(), "Enter a valid password", Toast.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_register, container, false);

        mETEmail = (EditText) v.findViewById(R.id.et_r_email);
        mETPassword = (EditText) v.findViewById(R.id.et_r_password);

        v.findViewById(R.id.btn_r_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // setResult must come before finish so the result reaches the launching
                    // activity.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });

        return v;
    }
}
