package com.velnelia.language.e2l.ejn;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's settings in MyPreferenceFragment.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the FragmentManager restores the fragment itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new MyPreferenceFragment()).commit();
		}
	}
}
