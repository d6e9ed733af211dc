/*
 * Stand-in for the Facebook Android SDK 3.x SessionDefaultAudience, not the real SDK.
 */
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
