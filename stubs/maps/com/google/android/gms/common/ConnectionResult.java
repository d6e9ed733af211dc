/*
 * Stand-in for the Google Play services ConnectionResult class: only the status codes the app
 * and the availability hook use, not the real library.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
