/*
 * Shows a message as a short-duration toast in the given context.
 */
package com.velnelia.language.e2l.helpers;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

}
