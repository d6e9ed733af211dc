/*
 * Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper, not the real SDK: makes the active
 * session if there is none, and hears its state changes while resumed. A tracked dialog call is
 * answered with the extras of the next activity result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Session.StatusCallback mCallback;
    private Session mCallbackSession;
    private FacebookDialog.PendingCall mPendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session());
        }
    }

    public void onResume() {
        mCallbackSession = Session.getActiveSession();
        mCallbackSession.addCallback(mCallback);
    }

    public void onPause() {
        mCallbackSession.removeCallback(mCallback);
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        if (mPendingCall != null) {
            Bundle extras = data == null ? null : data.getExtras();
            dialogCallback.onComplete(mPendingCall, extras == null ? new Bundle() : extras);
            mPendingCall = null;
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        mPendingCall = pendingCall;
    }
}
