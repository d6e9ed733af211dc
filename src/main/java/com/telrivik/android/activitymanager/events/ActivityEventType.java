/*
 * Gives each event kind an integer code from 1 to 12 for storage and decodes codes back to
 * constants.
 */
package com.telrivik.android.activitymanager.events;

public enum ActivityEventType {
	PHOTO(1),
	WEATHER(2),
	NOTE(3),
	MAX_VELOCITY(4),
	TRICK(5),
	MAX_ELEVATION(6),
	MAX_G_FORCE(7),
	MIN_ELEVATION(8),
	STEEPEST_SLOPE(9),
	LAP_BUTTON(10),
	STOP_BUTTON(11),
	START_BUTTON(12);
	
	private int value;
	
	private ActivityEventType(int value) {
		this.value = value;
	}
	
	public int getValue() { return value; }
	
	public static ActivityEventType fromInt(int type) {
		switch(type) {
			case 1: return PHOTO;
			case 2: return WEATHER;
			case 3: return NOTE;
			case 4: return MAX_VELOCITY;
			case 5: return TRICK;
			case 6: return MAX_ELEVATION;
			case 7: return MAX_G_FORCE;
			case 8: return MIN_ELEVATION;
			case 9: return STEEPEST_SLOPE;
			case 10: return LAP_BUTTON;
			case 11: return STOP_BUTTON;
			case 12: return START_BUTTON;
		}
		
		// Unknown codes, such as 0 or 13, decode as PHOTO instead of null, so callers always get a
		// usable type.
		return PHOTO;
	}
}
