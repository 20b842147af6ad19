package com.velnelia.language.e2l.common;

/**
 * Location of the news list JSON file. The field is not final, so it can be reassigned at runtime.
 */
public class Config {
    public static String DATA_FILE_URL = "http://www3.nhk.or.jp/news/easy/news-list.json";
}
