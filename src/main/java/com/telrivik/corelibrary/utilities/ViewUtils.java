package com.telrivik.corelibrary.utilities;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ViewUtils {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * Turns the view about its centre with a view animation; fillAfter keeps the final angle, so a
     * duration of 0 leaves the view drawn at toDegrees.
     */
    public static void rotateView(View view, float fromDegrees, float toDegrees, long duration) {
        RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setFillAfter(true);

        view.startAnimation(anim);
    }

    /**
     * removeOnGlobalLayoutListener is only available from API 16; older versions need the
     * deprecated method.
     */
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
