/*
 * Builds the recording and paused notifications ActivityRecorder posts and cancels under one ID.
 */
package com.telrivik.android.activityrecorder;

import android.app.Notification;
import android.content.Context;

public interface ActivityRecorderNotificationBuilder {
	public Notification buildPaused(Context ctxt);
	public Notification buildRecording(Context ctxt);
	public int getID();
}
