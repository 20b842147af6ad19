/*
 * Stand-in for the outside helper library com.velnelia.helper, which can't be had here.
 */
package com.velnelia.helper;

import com.velnelia.helper.constants.DataType;

public class StringHelper {

    /**
     * The value's text; null stays null.
     */
    public static String getString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * The value's text for a column of the given type; every type reads the same here.
     */
    public static String getString(Object value, DataType type) {
        return getString(value);
    }

    /**
     * The value, or the default when the value is null.
     */
    public static String get(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Milliseconds as a player shows them: "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String getMediaTime(int milliseconds) {
        int seconds = Math.max(milliseconds, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format("%d:%02d", minutes, seconds % 60);
    }
}
