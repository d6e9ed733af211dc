/*
 * Stand-in for the Google Play services MapView, not the real library: an empty view (nothing is
 * drawn) whose getMap() gives one GoogleMap that keeps what it is given.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context ctxt) {
        super(ctxt);
    }

    public MapView(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    public MapView(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    // The lifecycle calls have nothing to load or render here.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }
}
