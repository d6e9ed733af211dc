/*
 * Holds one group's name, coordinates, distances, fundraising and uuid, built either from plain
 * values or from a JSON object. groupsFromJSONArray turns an array into a list of groups, one per
 * element, through usingJSONObject.
 */
package com.telrivik.ski2themoon.leaderboards;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardGroup {
    public String mName;
    public float mLatitude;
    public float mLongitude;
    public float mDistance;
    public float mTotalDistance;
    public float mFundraising;
    public String uuid;

    /**
     * This constructor does not set mDistance, which stays 0.
     */
    public LeaderboardGroup(String name, float latitude, float longitude, float totalDistance, float fundraising, String uuid) {
        this.mName = name;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mTotalDistance = totalDistance;
        this.mFundraising = fundraising;
        this.uuid = uuid;
    }

    /**
     * A missing "name" throws before any other key is read, leaving every field at its default; a
     * missing "uuid" leaves uuid null while the other fields stay set.
     */
    public LeaderboardGroup(JSONObject aGroup) {
        try {
            this.mName = aGroup.getString("name");
            // Numeric fields are optional and keep their defaults when missing
            try {
                // Each number is read as a double and narrowed to a float; a missing key leaves
                // the field at 0.
                this.mLatitude = Double.valueOf(aGroup.getDouble("latitude")).floatValue();
            } catch (JSONException e) {
            }
            try {
                this.mLongitude = Double.valueOf(aGroup.getDouble("longitude")).floatValue();
            } catch (JSONException e) {
            }
            try {
                this.mDistance = Double.valueOf(aGroup.getDouble("distance")).floatValue();
            } catch (JSONException e) {
            }
            try {
                this.mTotalDistance = Double.valueOf(aGroup.getDouble("total_distance")).floatValue();
            } catch (JSONException e) {
            }
            try {
                this.mFundraising = Double.valueOf(aGroup.getDouble("fundraising")).floatValue();
            } catch (JSONException e) {
            }
            this.uuid = aGroup.getString("uuid");

        } catch (JSONException je) {
            // The exception is printed and not rethrown, so the caller always receives an object,
            // filled only as far as parsing got.
            je.printStackTrace();
        }
    }

    public static LeaderboardGroup usingJSONObject(JSONObject aGroup) {
        return new LeaderboardGroup(aGroup);
    }

    public static List<LeaderboardGroup> groupsFromJSONArray(JSONArray anArray) {
        List<LeaderboardGroup> groups = new ArrayList<>();
        try {
            // An element that is not an object throws and ends the loop, so the list holds only
            // the groups parsed before it.
            for (int i = 0; i < anArray.length(); i++) {
                groups.add(LeaderboardGroup.usingJSONObject(anArray.getJSONObject(i)));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return groups;
    }
}
