/*
 * Stand-in for the Google Play services GooglePlayServicesUtil class, not the real library.
 * Play services count as present unless a test calls setStatus with another ConnectionResult code.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private static int sStatus = ConnectionResult.SUCCESS;

    /** Test hook: the status every later availability check answers. */
    public static void setStatus(int status) {
        sStatus = status;
    }

    public static int isGooglePlayServicesAvailable(Context ctxt) {
        return sStatus;
    }

    /** A missing Play services app can be installed from the store; other failures cannot be fixed. */
    public static boolean isUserRecoverableError(int status) {
        return status == ConnectionResult.SERVICE_MISSING;
    }
}
