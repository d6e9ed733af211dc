/*
 * Callback with empty default methods; subclasses override only the outcomes they need.
 */
package com.telrivik.ski2themoon.leaderboards;

import java.util.List;

public class LeaderboardGroupResponseHandler {
    public void onSuccess(List<LeaderboardGroup> groups) {}
    public void onFailure(int statusCode) {}
}
