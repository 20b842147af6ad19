/*
 * Stand-in for the outside helper library com.velnelia.helper, which can't be had here.
 */
package com.velnelia.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    public static final String YYYYMMDD = "yyyyMMdd";
    public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    /**
     * Parses the text by the given pattern; null when it doesn't match.
     */
    public static Date getDate(String pattern, String value) {
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The time now as yyyyMMddHHmmss.
     */
    public static String getYYYYMMDDHHmmssString() {
        return new SimpleDateFormat(YYYYMMDDHHMMSS).format(new Date());
    }
}
