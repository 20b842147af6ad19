/*
 * Reads and writes the app's settings in the default SharedPreferences file, with keys mostly
 * taken from MyPreferenceFragment. Getters return a fixed default when the context is null or the
 * key is unset. Setters write one key each and commit synchronously. Offline mode and hidden
 * furigana also depend on the static ArticleListActivity.isUnlockerInstalled flag, so while that
 * flag is false both read as off, whatever is stored.
 */
package com.velnelia.language.e2l.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnelia.language.e2l.ejn.ArticleListActivity;
import com.velnelia.language.e2l.ejn.ArticleManager;
import com.velnelia.language.e2l.ejn.MyPreferenceFragment;

/**
 * General functions to operate with SharedPreferences
 *
 */
public class PreferenceHelper {

	/**
	 * Key of the read-article counter, read by getReadNewsCount and written by setReadNewsCount.
	 */
	public static String READ_NEWS_COUNT = "READ_NEWS_COUNT";

	/**
	 * Values getAfterPlayBack can return for the two after-playback choices; it returns 0 when
	 * nothing is stored or the context is null.
	 */
	public static int AFTER_PLAYBACK_PLAY_NEXT = 1;
	public static int AFTER_PLAYBACK_PLAY_PREV = 2;


	public static String getDictionaryLanguage(Context context) {
		if (context == null) return "en";

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String value = pref.getString(MyPreferenceFragment.PREF_DICTIONARY_LANGUAGE, "en");
		return value;
	}

	public static int getAfterPlayBack(Context context) {
		if (context == null) return 0;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The setting is stored as a string and parsed, e.g. "2" yields AFTER_PLAYBACK_PLAY_PREV;
		// with no stored value the default "0" yields 0.
		String value = pref.getString(MyPreferenceFragment.PREF_AFTER_PLAYBACK, "0");
		return Integer.parseInt(value);
	}

	public static int getWebViewFontSize(Context context) {
		// ARTICLE_CONTENT_SIZE is both the null-context result and the default for an unset key.
		int fontSize = ArticleManager.ARTICLE_CONTENT_SIZE;

		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			fontSize = pref.getInt(MyPreferenceFragment.PREF_FONT_SIZE, ArticleManager.ARTICLE_CONTENT_SIZE);
		}
		
		return fontSize;
	}

	public static boolean getOfflineMode(Context context) {
		// A null context yields true, while a present context with the key unset yields false.
		boolean offlineMode = true;

		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			offlineMode = pref.getBoolean(MyPreferenceFragment.PREF_OFFLINE_MODE, false);
			// A stored true counts only while the unlocker flag is set; otherwise the result is
			// false.
			offlineMode = offlineMode && ArticleListActivity.isUnlockerInstalled;
		}
		
		return offlineMode;
	}

	public static boolean getHideFurigana(Context context) {
		boolean hideFurigana = false;

		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			hideFurigana = pref.getBoolean(MyPreferenceFragment.PREF_HIDE_FURIGANA
                    , false);
			// Same gate as offline mode: without the unlocker flag the stored choice is ignored.
			hideFurigana = hideFurigana && ArticleListActivity.isUnlockerInstalled;
		}
		
		return hideFurigana;
	}

	public static float getPlayBackSpeed(Context context) {
		float speed = 1f;

		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Stored as a string; text that Float.parseFloat rejects leaves the speed at 1.0, e.g.
			// "1.5" gives 1.5f but "fast" gives 1f.
			String speedStr = pref.getString(MyPreferenceFragment.PREF_PLAYBACK_SPEED, "1.0");
			try {
				speed = Float.parseFloat(speedStr);
			} catch (Exception e) {
			}
		}
		
		return speed;
	}

	public static boolean getChangedDisplaySetting(Context context) {
		boolean changed = false;

		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Flag written by setChangedDisplaySetting; false when unset or when the context is
			// null.
			changed = pref.getBoolean(MyPreferenceFragment.PREF_IS_CHANGE_DISPLAY_SETTING
                    , false);
		}

		return changed;
	}

	public static Integer getReadNewsCount(Context context) {
		if (context == null) return 0;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// getInt returns an int, which is boxed here into the Integer result.
		Integer value = pref.getInt(READ_NEWS_COUNT, 0);
		return value;
	}


	public static void setReadNewsCount(Context context, Integer value) {
		// The value is unboxed to int for setIntegerPreference, so passing null throws
		// NullPointerException.
		setIntegerPreference(context, READ_NEWS_COUNT, value);
	}

	public static void setChangedDisplaySetting(Context context, boolean changed) {
		setBooleanPreference(context, MyPreferenceFragment.PREF_IS_CHANGE_DISPLAY_SETTING
                , changed);
	}


	/**
	 * Helper method to set boolean preference
	 * @param context Context
	 * @param preferenceKey Key of preference
	 * @param value Value of preference
	 */
	public static void setBooleanPreference(Context context, String preferenceKey, boolean value) {
		// The context must be non-null here, since nothing checks it before
		// getDefaultSharedPreferences. commit writes synchronously, and its boolean result is
		// ignored.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(preferenceKey, value);
		editor.commit();
	}

	/**
	 * Helper method to set int (integer) preference
	 * @param context Context
	 * @param preferenceKey Key of preference
	 * @param value Value of preference
	 */
	public static void setIntegerPreference(Context context, String preferenceKey, int value) {
		// A null context silently skips the write.
		if (context == null) return;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(preferenceKey, value);
		editor.commit();
	}


	/**
	 * Helper method to set string preference
	 * @param context Context
	 * @param preferenceKey Key of preference
	 * @param value Value of preference
	 */
	public static void setStringPreference(Context context, String preferenceKey, String value) {
		// Same pattern as setBooleanPreference: a non-null context is required and the commit is
		// synchronous.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(preferenceKey, value);
		editor.commit();
	}

}
