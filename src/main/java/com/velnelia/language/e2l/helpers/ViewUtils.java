/*
 * Appends HTML-rendered text to a TextView and toggles view visibility, ignoring null views.
 */
package com.velnelia.language.e2l.helpers;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

	public static void append(TextView tv, String newtext) {
		tv.append(Html.fromHtml(newtext));
	}

	public static void setVisible(View v, boolean visible) {
		if (v == null) {return;}

		if (visible) {
			v.setVisibility(View.VISIBLE);
		} else {
			// Hidden views use INVISIBLE, so they keep their layout space.
			v.setVisibility(View.INVISIBLE);
		}
	}

}
