/*
 * Stand-in for the Facebook Android SDK 3.x FacebookDialog, not the real SDK: there is no
 * Facebook app here, so the native share dialog is never presentable and the callers post
 * through the Graph API requests instead. A dialog result reads the extras "didComplete",
 * "completionGesture" and "postId".
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.model.OpenGraphAction;

public class FacebookDialog {

    public static boolean canPresentOpenGraphActionDialog(Context context, OpenGraphActionDialogFeature... features) {
        return false;
    }

    public PendingCall present() {
        return new PendingCall();
    }

    public static boolean getNativeDialogDidComplete(Bundle result) {
        return result.getBoolean("didComplete");
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString("completionGesture");
    }

    public static String getNativeDialogPostId(Bundle result) {
        return result.getString("postId");
    }

    public enum OpenGraphActionDialogFeature {
        OG_ACTION_DIALOG
    }

    public static class OpenGraphActionDialogBuilder {

        public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String previewPropertyName) {
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }

    public static class PendingCall {
    }

    public interface Callback {
        public void onComplete(PendingCall pendingCall, Bundle data);

        public void onError(PendingCall pendingCall, Exception error, Bundle data);
    }
}
