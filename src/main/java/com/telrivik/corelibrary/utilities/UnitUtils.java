/*
 * Converts distances in metres to feet, miles and kilometres, and speeds in metres per second to
 * km/h and mph.
 */
package com.telrivik.corelibrary.utilities;

public class UnitUtils {

    /**
     * These factors are package-private and not final, so code in this package can reassign them
     * and change every conversion.
     */
    static double ONE_METRE_TO_FEET = 3.2808399;
    static double ONE_MILE_TO_METRES = 1609.344;
    static double ONE_MPS_TO_KPH = 3.6;
    static double ONE_MPS_MPH = 2.2369362920544;
    
    public static double convertMetresToFeet(double metres) {
        return ONE_METRE_TO_FEET * metres;
    }

    public static double convertMetresToMiles(double metres) {
        return metres / ONE_MILE_TO_METRES;
    }

    public static double convertMetresToKM(double metres) {
        return metres / 1000;
    }

    public static double convertMPStoKMH(double speed) {
        return ONE_MPS_TO_KPH * speed;
    }

    public static double convertMPStoMPH(double speed) {
        return ONE_MPS_MPH * speed;
    }

}
