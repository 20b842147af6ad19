/*
 * Stand-in for the outside helper library com.velnelia.helper, which can't be had here.
 */
package com.velnelia.helper;

public class IntegerHelper {

    /**
     * The value as an Integer: numbers by their int value, text parsed; null stays null.
     */
    public static Integer getInteger(Object value) {
        if (value == null) return null;
        if (value instanceof Number) return ((Number) value).intValue();
        return Integer.valueOf(value.toString().trim());
    }
}
