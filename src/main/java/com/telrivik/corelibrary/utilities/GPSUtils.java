/*
 * Declares a utility class that has no members.
 */
package com.telrivik.corelibrary.utilities;

public class GPSUtils {
}
