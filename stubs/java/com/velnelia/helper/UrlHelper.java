/*
 * Stand-in for the outside helper library com.velnelia.helper, which can't be had here.
 */
package com.velnelia.helper;

public class UrlHelper {

    /**
     * The last part of a URL or path, after its last slash; null stays null.
     */
    public static String getFileName(String path) {
        if (path == null) return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
