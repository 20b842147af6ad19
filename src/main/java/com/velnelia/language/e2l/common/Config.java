package com.velnelia.language.e2l.common;

/**
 * Location of the news list JSON file. The field is not final, so it can be reassigned at runtime.
 */
public class Config {
    public static String DATA_FILE_URL = "http://www3.nhk.or.jp/news/easy/news-list.json";

    /**
     * The news site's base address: DATA_FILE_URL up to its last slash.
     */
    public static String getHome() {
        return DATA_FILE_URL.substring(0, DATA_FILE_URL.lastIndexOf('/') + 1);
    }
}
