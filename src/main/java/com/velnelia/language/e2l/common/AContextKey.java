/*
 * String keys for AContext attributes: the article adapter, the list-view adapter and the
 * swipe-refresh layout.
 */
package com.velnelia.language.e2l.common;

public class AContextKey {
    public static final String ARTICLE_ADAPTER = "ARTICLE_ADAPTER";
    public static final String ARTICLE_LIST_VIEW_ADAPTER = "ARTICLE_LIST_VIEW_ADAPTER";
    public static final String SWIPE_REFRESH_LAYOUT = "SWIPE_REFRESH_LAYOUT";
}
