/*
 * Replaces the clipboard's primary clip with a plain-text clip carrying the given label and value.
 */
package com.velnelia.language.e2l.helpers;

import android.content.ClipData;
import android.content.ClipboardManager;

public class ClipboardUtils {
	public static void copy(ClipboardManager manager, String description, String value) {
		ClipData clip = ClipData.newPlainText(description, value);
		manager.setPrimaryClip(clip);
	}
	
}
