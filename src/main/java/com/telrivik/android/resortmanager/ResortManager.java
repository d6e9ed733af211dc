/*
 * Process-wide lazy singleton for querying and editing ski resorts, areas and lifts. Only the
 * resort queries return data: skiResorts builds the same two fixed resorts on each call, and the
 * nearby and by-type lookups are derived from it. Every other method returns a new empty list,
 * null or false without reading its arguments, so callers must handle null areas and treat false
 * as not applied. Each list is freshly built, so editing a returned list does not change later
 * results.
 */
package com.telrivik.android.resortmanager;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class ResortManager {

    private static final String LOG_TAG = "ResortManager";

    private static ResortManager mSingleton;

    /**
     * synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized ResortManager getInstance(){
        if(mSingleton == null){
            mSingleton = new ResortManager();
        }
        return mSingleton;
    }

    private ResortManager(){

    }

    // Resorts

    public List<SkiResort> skiResorts(){
        // Handle for supported global ski resorts
        List<SkiResort> resorts = new ArrayList<SkiResort>();
        // The arguments after the comment are latitude, longitude, elevation, minimum and maximum
        // elevation. This resort therefore sits at 0,0 with an elevation range of 0 to 100, and
        // the next one has 0 to 2000.
        resorts.add(SkiResort.newInstance(SkiResort.SkiResortType.ARTIFICIAL_SNOW, "Artificial Snow", "Select this resort if you are using on a dry slope", 0 , 0 , 0 , 0 , 100 ));
        resorts.add(SkiResort.newInstance(SkiResort.SkiResortType.MOUNTAIN, "Alpine Ski Resort", "Select this resort if you are skiing on snow on a mountain", 0 , 0 , 0 , 0 , 2000));
        return resorts;
    }

    /**
     * meters and location do not affect the result; every resort from skiResorts is returned.
     */
    public List<SkiResort> skiResortsWithinMetersOf(double meters, Location location){
        // Handle for supported global ski resorts

        return skiResorts();
    }

    public List<SkiResort> skiResortsWithingMetersOfLocationOfType(double meters, Location location, SkiResort.SkiResortType type){
        List<SkiResort> resorts = new ArrayList<SkiResort>();
        List<SkiResort> allNearestResorts = skiResortsWithinMetersOf(meters, location);

        for(SkiResort resort : allNearestResorts){
            // Enum constants are singletons, so == compares type identity. For ARTIFICIAL_SNOW
            // only the "Artificial Snow" resort passes, and a null type matches neither resort.
            if(resort.mResortType == type){
                resorts.add(resort);
            }
        }
        return resorts;
    }

    public List<SkiResort> skiresortsInArea(SkiArea area){
        return new ArrayList<SkiResort>();
    }

    public boolean addSkiResort(SkiResort resort){
        return false;
    }

    public boolean updateSkiResort(SkiResort resort){
        return false;
    }

    public boolean deleteSkiResort(SkiResort resort){
        return false;
    }

    // Areas

    public List<SkiArea> skiAreas(){
        return new ArrayList<SkiArea>();
    }

    public SkiArea skiAreaForResort(SkiResort resort){
        return null;
    }

    public SkiArea parentSkiArea(SkiArea area){
        return null;
    }

    public List<SkiArea> siblingSkiAreas(SkiArea area){
        return new ArrayList<SkiArea>();
    }

    public boolean addSkiAreaToArea(SkiArea area, SkiArea toArea){
        return false;
    }

    public boolean updateSkiArea(SkiArea area){
        return false;
    }

    public boolean deleteSkiArea(SkiArea area){
        return false;
    }

    // Lifts

    public List<SkiLift> skiLiftsInResort(SkiResort resort){
        return new ArrayList<SkiLift>();
    }

    public List<SkiLift> skiLiftsWithinMetersOfLocation(double meters, Location location){
        return new ArrayList<SkiLift>();
    }

    public boolean addSkiLiftToResort(SkiLift lift, SkiResort resort){
        return false;
    }

    public boolean updateSkiLift(SkiLift lift){
        return false;
    }

    public boolean deleteSkiLift(SkiLift lift){
        return false;
    }

}
