/*
 * Shared integer codes, each distinct from 1 to 5, so a code received back identifies which
 * request it belongs to.
 */
package com.telrivik.ski2themoon;

public class Constants {
    public static final int CREATE_GOAL_REQUEST_CODE = 1;

    public static final int LOG_IN_USER_REQUEST_CODE = 2;
    public static final int LOG_IN_JUSTGIVING_REQUEST_CODE = 3;
    public static final int REAUTH_FRAGMENT_CODE = 4;
    public static final int RECOVER_GOOGLE_PLAY_SERVICES = 5;
}
