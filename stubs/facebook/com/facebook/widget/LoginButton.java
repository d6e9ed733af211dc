/*
 * Stand-in for the Facebook Android SDK 3.x LoginButton, not the real SDK: a click opens the
 * active session at once with the read permissions (the status callbacks hear OPENED), or, when
 * it is open, closes it and clears the token (CLOSED). A listener set with setOnClickListener is
 * called after that, as an extra.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

    private List<String> mReadPermissions = new ArrayList<String>();
    private OnClickListener mExtraListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    session.openForRead(mReadPermissions);
                }
                updateText();
                if (mExtraListener != null) {
                    mExtraListener.onClick(v);
                }
            }
        });
        updateText();
    }

    public void setReadPermissions(String... permissions) {
        mReadPermissions = Arrays.asList(permissions);
    }

    /** Sign-in gives no activity result here, so the fragment is not needed. */
    public void setFragment(Fragment fragment) {
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mExtraListener = listener;
    }

    private void updateText() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
    }
}
