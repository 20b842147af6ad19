/*
 * Holds shared constants: a mutable static map from dictionary language code to lookup base URL,
 * filled once at class load, and the app package name.
 */
package com.velnelia.language.e2l.helpers;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	//Dictionary
	public static Map<String, String> DICTIONARIES = new HashMap<String, String>();
	static {
		DICTIONARIES.put("ja", "http://www.weblio.jp/content/");
		DICTIONARIES.put("en", "http://ejje.weblio.jp/content/");
		DICTIONARIES.put("cn", "http://cjjc.weblio.jp/content/");
		DICTIONARIES.put("kr", "http://kjjk.weblio.jp/content/");
	}
	
	public static String APP_PACKAGE="com.velnelia.language.e2l.ejn";
}
