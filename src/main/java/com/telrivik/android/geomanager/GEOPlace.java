/*
 * Plain record for a named place: its kind from GEOPlaceType, a name and a comment, latitude,
 * longitude and elevation, plus a uuid and a region id. The constructor and newInstance set only
 * the first six, so uuid stays null and GEORegionID stays 0 until they are assigned directly.
 */
package com.telrivik.android.geomanager;

public class GEOPlace  {

    public long GEORegionID; // The region that this place belongs to

    public enum GEOPlaceType {

        CONTINENT(0),
        COUNTRY(1),
        REGION(2),
        CITY(3),
        TOWN(4),
        VILLAGE(5),
        MOUNTAIN(6),
        BUILDING(7),
        POINT_OF_INTEREST(8),
        BUSINESS(9),

        // Travel
        TRAIN_STATION(10),
        BUS_STOP(11),

        //Amenity
        PUBLIC_TOILET(12),
        RESTAURANT(13),

        // In app
        SKI_RESORT(14)

        ;

        /**
         * Fixed integer code for each type, running from 0 to 14 in declaration order.
         */
        private int value;

        private GEOPlaceType(int value){
            this.value = value;
        }
    }


    public GEOPlaceType mType;
    public String       mName;
    public String       mComment;
    public double       mLatitude;
    public double       mLongitude;
    public double       mElevation;
    public String       uuid;

    public GEOPlace(GEOPlaceType type, String name, String comment, double latitude, double longitude, double elevation){
        this.mType      = type;
        this.mName      = name;
        this.mComment   = comment;
        this.mLatitude  = latitude;
        this.mLongitude = longitude;
        this.mElevation = elevation;
    }

    public static GEOPlace newInstance(GEOPlaceType type, String name, String comment, double latitude, double longitude, double elevation){
        return new GEOPlace(type, name, comment, latitude, longitude, elevation);
    }

}
