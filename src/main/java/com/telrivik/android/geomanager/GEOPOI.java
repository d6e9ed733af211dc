/*
 * Plain holder for one point's latitude, longitude and elevation.
 */
package com.telrivik.android.geomanager;

public class GEOPOI {

    public double mLatitude;
    public double mLongitude;
    public double mElevation;

}
