/*
 * Callback base with empty success and failure hooks for leaderboard user results; subclasses
 * override the ones they need.
 */
package com.telrivik.ski2themoon.leaderboards;

import java.util.List;

public class LeaderboardUserResponseHandler {
    public void onSuccess(List<LeaderboardUser> users) {}
    public void onFailure(int statusCode) {}
}
