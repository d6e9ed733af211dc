/*
 * Stand-in for the Google Play services maps UiSettings class, not the real library: it keeps the
 * settings it is given.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mCompassEnabled;
    private boolean mZoomControlsEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
