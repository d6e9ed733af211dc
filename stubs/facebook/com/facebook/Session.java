/*
 * Stand-in for the Facebook Android SDK 3.x Session, not the real SDK: opening gives a fresh
 * access token at once, publish permissions are granted at once, and every state change is
 * posted to the main thread, for the status callbacks held when it runs there. A closed session
 * may be opened again. The token reads "standin:<user id>:<random>:<user name>" for the user
 * set with Request.setMeUser. Session.setActiveSession(null) resets the stand-in.
 */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {

    private static Session sActiveSession;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public boolean isPermissionGranted(String permission) {
        return mPermissions.contains(permission);
    }

    /** Called by the stand-in LoginButton. */
    public void openForRead(List<String> readPermissions) {
        mPermissions.clear();
        mPermissions.addAll(readPermissions);
        setState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        mPermissions.addAll(newPermissionsRequest.mPermissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        mPermissions.clear();
        setState(SessionState.CLOSED);
    }

    void addCallback(StatusCallback callback) {
        mCallbacks.add(callback);
    }

    void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void setState(final SessionState state) {
        mState = state;
        mAccessToken = state.isOpened()
                ? "standin:" + Request.sMeId + ":" + UUID.randomUUID() + ":" + Request.sMeName : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
                    callback.call(Session.this, state, null);
                }
            }
        });
    }

    public interface StatusCallback {
        public void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {

        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            mPermissions = permissions;
        }

        public NewPermissionsRequest(Fragment fragment, String... permissions) {
            this(fragment, Arrays.asList(permissions));
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }
}
