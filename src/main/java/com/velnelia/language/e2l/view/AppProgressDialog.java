package com.velnelia.language.e2l.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.velnelia.language.e2l.ejn.R;

/**
 * Spinning progress dialog that says the app is loading.
 */
public class AppProgressDialog extends ProgressDialog {

	public AppProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setMessage(context.getString(R.string.loading));
	}
}
