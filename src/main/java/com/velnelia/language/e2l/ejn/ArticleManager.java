/*
 * Keeps the loaded articles in process-wide static state, shared by the list fragment, its swipe
 * refresh and other code, together with storage paths and display constants. ITEMS holds the
 * display order and ITEM_MAP indexes the same articles by url; addItem grows both together, clear
 * swaps both for empty ones, and getSortedItems reorders ITEMS alone. The list fragment maps a
 * clicked row position straight into getItems(), so that order has to match what the adapter
 * shows.
 */
package com.velnelia.language.e2l.ejn;

import android.os.Environment;

import com.velnelia.helper.constants.Sort;
import com.velnelia.language.e2l.objects.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the loaded articles and the storage locations used by the app.
 */
public class ArticleManager {

	/**
	 * The loaded articles.
	 */
	public static List<Article> ITEMS;

	/**
	 * The loaded articles, by URL.
	 */
	public static HashMap<String, Article> ITEM_MAP;


	/**
	 * Both collections are created together on first use; an article whose url is already present
	 * is dropped, so the first article added for a url wins.
	 */
	public static void addItem(Article item) {
		if (ITEMS == null) {
			ITEMS = new ArrayList<Article>();
			ITEM_MAP = new HashMap<String, Article>();
		}
		if (!ITEM_MAP.containsKey(item.url)) {
			ITEMS.add(item);
			ITEM_MAP.put(item.url, item);
		}
	}

	/**
	 * New objects are assigned rather than emptied in place, so a list obtained earlier keeps its
	 * old contents.
	 */
	public static void clear() {
		ITEMS = new ArrayList<Article>();
		ITEM_MAP = new HashMap<String, Article>();
	}

	public static final String jsonFilePath = "http://www3.nhk.or.jp/news/easy/news-list.json";
	public static final String home = "http://www3.nhk.or.jp/news/easy/";

	public static final int ARTICLE_CONTENT_SIZE = 16;
	public static final int LIST_ARTICLE_TITLE_SIZE = 16;
	public static final int JUMP_TIME = 3000;
	public static final int EXCERPT_LENGTH = 40;
	public static final String JSON_DATA_FILE_NAME = "article_list";
	public static String IMAGE_HOME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NHK Easy Japanese News/img/";
	public static String MP3_HOME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NHK Easy Japanese News/mp3/";
	public static String JSON_DATA_HOME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NHK Easy Japanese News/json/";
	public static String IMAGE_CACHE_HOME = "";
	public static boolean isLoaded = false;



	public static List<Article> getSortedItems(final Sort sort) {
		List<Article> items = null;

		if (ITEMS == null) {
			ArticleManager.clear();
			items = ITEMS;
		} else if (sort == null) {
			items = ITEMS;
		} else {
			items = new ArrayList<Article>();
			for (int i = 0; i < ITEMS.size(); i++) {
				items.add(i, ITEMS.get(i));
			}

			// Orders by each article's toString text, reversed for DESC; any other sort value
			// sorts ascending, and a comparison that throws counts as greater.
			Collections.sort(items, new Comparator<Object>() {
				@Override
				public int compare(Object m, Object n) {
					int result = 1;

					try {
						result = Sort.ASC == sort ? m.toString().compareTo(n.toString()) : Sort.DESC == sort ? n.toString().compareTo(m.toString()) : m.toString().compareTo(n.toString());
					} catch (Exception e) {

					}
					return result;
				}
			});

			// The sorted order is written back, so later getItems and getPosition calls follow it,
			// while ITEM_MAP is left as it was.
			ITEMS = new ArrayList<Article>(items);
		}

		return items;
	}

	public static int getPosition(Article article) {
		int result = -1;
		if(ITEMS != null && ITEMS.size() > 0) {
			for(Article a : ITEMS) {
				if(a.id.equals(article.id)) {
					result = ITEMS.indexOf(a);
					break;
				}
			}
		}
		return result;
	}


	public static List<Article> getItems() {
		// A missing or empty ITEMS yields a new empty list, so anything added to that result never
		// reaches ITEMS.
		return ITEMS != null && ITEMS.size() > 0 ? ITEMS : new ArrayList<Article>();
	}
}
