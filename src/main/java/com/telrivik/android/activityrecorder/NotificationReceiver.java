/*
 * Handles the pause and resume actions sent from the recording notification by calling stop() or
 * start() on the ActivityRecorder singleton.
 */
package com.telrivik.android.activityrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String PAUSE_RECORDING_FROM_NOTIFICATION = "com.telrivik.android.activityrecorder.pauserecordingfromnotification";
    public static final String RESUME_RECORDING_FROM_NOTIFICATION = "com.telrivik.android.activityrecorder.resumerecordingfromnotification";

    public NotificationReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action must equal one of the two constants; any other action does nothing.
        if (intent.getAction().equals(PAUSE_RECORDING_FROM_NOTIFICATION)) {

            ActivityRecorder.getInstance().stop();
        } else if (intent.getAction().equals(RESUME_RECORDING_FROM_NOTIFICATION)) {

            ActivityRecorder.getInstance().start();
        }
    }
}
