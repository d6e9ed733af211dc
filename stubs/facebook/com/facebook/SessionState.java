/*
 * Stand-in for the Facebook Android SDK 3.x SessionState, not the real SDK.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
