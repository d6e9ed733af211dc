/*
 * Holds one member's nickname, distance, fundraising and uuid, built from plain values or from a
 * JSON object; usersFromJSONArray parses an array into a list, one user per element.
 */
package com.telrivik.ski2themoon.leaderboards;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardUser {
    public String mNickname;
    public float mDistance;
    public float mFundraising;
    public String uuid;

    public LeaderboardUser(String nickname, float distance, float fundraising, String uuid) {
        this.mNickname = nickname;
        this.mDistance = distance;
        this.mFundraising = fundraising;
        this.uuid = uuid;
    }

    /**
     * A missing "nickname" throws before the other keys are read, leaving all fields at their
     * defaults; a missing distance or fundraising leaves that field at 0.
     */
    public LeaderboardUser(JSONObject aUser) {
        try {
            this.mNickname = aUser.getString("nickname");
            // Numeric fields are optional and keep their defaults when missing
            try {
                this.mDistance = Double.valueOf(aUser.getDouble("distance")).floatValue();
            } catch (JSONException e) {
            }
            try {
                this.mFundraising = Double.valueOf(aUser.getDouble("fundraising")).floatValue();
            } catch (JSONException e) {
            }
            // When "uuid" is missing the other fields stay set and uuid stays null; the error is
            // printed, not rethrown.
            this.uuid = aUser.getString("uuid");

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public static LeaderboardUser usingJSONObject(JSONObject aUser) {
        return new LeaderboardUser(aUser);
    }

    public static List<LeaderboardUser> usersFromJSONArray(JSONArray anArray) {
        List<LeaderboardUser> users = new ArrayList<>();
        try {
            // An element that is not an object stops the loop, and the users parsed before it are
            // still returned.
            for (int i = 0; i < anArray.length(); i++) {
                users.add(LeaderboardUser.usingJSONObject(anArray.getJSONObject(i)));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return users;
    }
}
