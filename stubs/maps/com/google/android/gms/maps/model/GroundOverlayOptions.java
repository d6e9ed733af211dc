/*
 * Stand-in for the Google Play services maps GroundOverlayOptions class, not the real library: the app sets
 * no options on it.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
}
