/*
 * Stand-in for the Google Play services MapsInitializer class, not the real library: the stand-in
 * maps need no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static void initialize(Context ctxt) {
    }
}
