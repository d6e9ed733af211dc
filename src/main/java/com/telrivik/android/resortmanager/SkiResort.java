/*
 * A ski resort is a GEOPlace that is always tagged SKI_RESORT and adds its resort kind, minimum
 * and maximum elevation, and the id of its ski area. SkiResortType pairs each kind with an int
 * code, and getValue and fromInt convert between the two so a kind can round-trip through an int.
 */
package com.telrivik.android.resortmanager;

import com.telrivik.android.geomanager.GEOPlace;

public class SkiResort extends GEOPlace {

    public long SkiAreaID; // The ski area that this belongs to

    public enum SkiResortType {

        MOUNTAIN(0),
        ARTIFICIAL_SNOW(1),
        INDOOR_CENTER(2);

        private int value;

        private SkiResortType(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }

        /**
         * Codes 0 to 2 map back to their own types, so fromInt(getValue()) returns the same type.
         * Any other code, such as 5 or -1, falls back to MOUNTAIN.
         */
        public static SkiResortType fromInt(int resortType){
                switch(resortType){
                    case 0:
                        return MOUNTAIN;
                    case 1:
                        return ARTIFICIAL_SNOW;
                    case 2:
                        return INDOOR_CENTER;
                    default:
                        return MOUNTAIN;
                }
        }
    }


    public SkiResortType mResortType;
    public double        mMinElevation;
    public double        mMaxElevation;

    public SkiResort(SkiResortType resortType, String name, String comment, double latitude, double longitude, double elevation, double minElevation, double maxElevation){
        // The place type is fixed here rather than taken from the caller, so every SkiResort
        // reports SKI_RESORT. SkiAreaID is not set and stays 0.
        super(GEOPlaceType.SKI_RESORT, name, comment, latitude, longitude, elevation);
        this.mResortType  = resortType;
        this.mMinElevation = minElevation;
        this.mMaxElevation = maxElevation;
    }

    public static SkiResort newInstance(SkiResortType resortType, String name, String comment, double latitude, double longitude, double elevation, double minElevation, double maxElevation){
        return new SkiResort(resortType, name, comment, latitude, longitude, elevation, minElevation, maxElevation);
    }
}
