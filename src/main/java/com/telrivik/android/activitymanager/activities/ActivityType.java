/*
 * Maps each activity kind to an integer code for storage and a display name, and decodes codes
 * back to constants.
 */
package com.telrivik.android.activitymanager.activities;

public enum ActivityType {
	SKIING(1, "Skiing"),
	SNOWBOARDING(2, "Snowboarding"),
	SNOWMOBILE(3, "Snowmobile"),
	X_COUNTRY(4, "X-Country"),
	/**
	 * CROSS_COUNTRY_SKIING and NORDIC reuse code 4, so after being saved as an integer they read
	 * back through fromInt as X_COUNTRY.
	 */
	CROSS_COUNTRY_SKIING(4, "Cross Country Skiing"),
	NORDIC(4, "Nordic Skiing"),
	SNOWSHOE(5, "Snowshoe"),
	TELEMARK(6, "Telemark"),
	MONOSKI(7, "Monoski"),
	SLEDDING(8, "Sledding"),
	SITSKI(9, "Sitski"),
	SNOWKITING(10, "Snowkiting"),
	SNOWBIKE(11, "Snowbike"),
	SNOWHIKING(12, "Snowhiking"),
	DOGSLEDDING(13, "Dogsledding");
	
	private int value;
	private String name;
	
	private ActivityType(int value, String name) {
		this.value = value;
		this.name = name;
	}
	
	public int getValue() { return value; }
	public String getName() { return name; }
	
	public static ActivityType fromInt(int type) {
		switch(type) {
			case 1: return SKIING;
			case 2: return SNOWBOARDING;
			case 3: return SNOWMOBILE;
			case 4: return X_COUNTRY;
			case 5: return SNOWSHOE;
			case 6: return TELEMARK;
			case 7: return MONOSKI;
			case 8: return SLEDDING;
			case 9: return SITSKI;
			case 10: return SNOWKITING;
			case 11: return SNOWBIKE;
			case 12: return SNOWHIKING;
			case 13: return DOGSLEDDING;
		}
		
		// Any code outside 1 to 13, such as 0 or 14, falls back to SKIING rather than null.
		return SKIING;
	}
}
