/*
 * Lists the kinds of activity section, each with the integer code stored in the database "type"
 * column and a lowercase name. The codes come in groups: 1 to 8 for plain sections, 256 and up for
 * transport and 512 and up for multi-activity legs, with 7 left unused. fromInt and getName are
 * written as explicit switches, so a new constant needs a case in both; without one, fromInt gives
 * UNKNOWN and getName gives "unknown".
 */
package com.telrivik.android.activitymanager.sections;

public enum ActivitySectionType {
    UNKNOWN(0),                 // any unrecognised section type
    ACTIVITY(1),
    LAP_TIME(2),
    LAP_DISTANCE(3),
    SKI_RUN(4),
    DESCENT(5),
    ASCENT(6),
    SESSION(8),
    TRANSPORT(256),             // travel sections
    TRANSPORT_CAR(257),
    TRANSPORT_BUS(258),
    TRANSPORT_SNOWMOBILE(259),
    TRANSPORT_CAT(260),
    TRANSPORT_SKILIFT(261),
    TRANSPORT_HELICOPTER(262),
    MULTI_ACTIVITY(512),        // multi-activity legs
    MULTI_ACTIVITY_SWIM(513),
    MULTI_ACTIVITY_T1(514),     // transitions between legs
    MULTI_ACTIVITY_CYCLE(515),
    MULTI_ACTIVITY_T2(516),
    MULTI_ACTIVITY_RUN(517);

    /**
     * Code kept in the database; it is separate from ordinal(), so reordering the constants does
     * not change stored data.
     */
    private final int value;

    private ActivitySectionType(int value) {
        this.value = value;
    }

    /**
     * Gives the stored code that databaseRow writes for a section's type.
     */
    public int getValue() {
        return value;
    }

    /**
     * Turns a stored code back into a constant; 0 and any code not listed, such as 7 or 300, fall
     * to the default and give UNKNOWN, so UNKNOWN survives a save and load.
     */
    public static ActivitySectionType fromInt(int value) {
        switch (value) {
            case 1: return ACTIVITY;
            case 2: return LAP_TIME;
            case 3: return LAP_DISTANCE;
            case 4: return SKI_RUN;
            case 5: return DESCENT;
            case 6: return ASCENT;
            case 8: return SESSION;
            case 256: return TRANSPORT;
            case 257: return TRANSPORT_CAR;
            case 258: return TRANSPORT_BUS;
            case 259: return TRANSPORT_SNOWMOBILE;
            case 260: return TRANSPORT_CAT;
            case 261: return TRANSPORT_SKILIFT;
            case 262: return TRANSPORT_HELICOPTER;
            case 512: return MULTI_ACTIVITY;
            case 513: return MULTI_ACTIVITY_SWIM;
            case 514: return MULTI_ACTIVITY_T1;
            case 515: return MULTI_ACTIVITY_CYCLE;
            case 516: return MULTI_ACTIVITY_T2;
            case 517: return MULTI_ACTIVITY_RUN;
            default: return UNKNOWN;
        }
    }

    /**
     * Gives a lowercase, hyphenated name for each type; only UNKNOWN reaches the default branch,
     * which gives "unknown".
     */
    public String getName() {
        switch(this) {
            case ACTIVITY: return "activity";
            case LAP_TIME: return "laptime";
            case LAP_DISTANCE: return "lapdistance";
            case SKI_RUN: return "skirun";
            case DESCENT: return "descent";
            case ASCENT: return "ascent";
            case SESSION: return "session";
            case TRANSPORT: return "transport";
            case TRANSPORT_BUS: return "transport-bus";
            case TRANSPORT_CAR: return "transport-car";
            case TRANSPORT_CAT: return "transport-cat";
            case TRANSPORT_HELICOPTER: return "transport-helicopter";
            case TRANSPORT_SKILIFT: return "transport-skilift";
            case TRANSPORT_SNOWMOBILE: return "transport-snowmobile";
            case MULTI_ACTIVITY: return "multi-activity";
            case MULTI_ACTIVITY_SWIM: return "multi-activity-swim";
            case MULTI_ACTIVITY_T1: return "multi-activity-t1";
            case MULTI_ACTIVITY_CYCLE: return "multi-activity-cycle";
            case MULTI_ACTIVITY_T2: return "multi-activity-t2";
            case MULTI_ACTIVITY_RUN: return "multi-activity-run";
            default: return "unknown";
        }
    }
}
