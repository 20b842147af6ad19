package com.velnelia.language.e2l.ejn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.velnelia.helper.FileHelper;
import com.velnelia.language.e2l.helpers.AppHelper;
import com.velnelia.language.e2l.helpers.AppRaterHelper;
import com.velnelia.language.e2l.helpers.PreferenceHelper;
import com.velnelia.language.e2l.helpers.ProVersionHelper;
import com.velnelia.language.e2l.helpers.ToastUtils;
import com.velnelia.language.e2l.logger.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * An activity representing a list of Articles. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link ArticleDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link ArticleListFragment} and the item details (if present) is a
 * {@link ArticleDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link ArticleListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class ArticleListActivity extends Activity implements ArticleListFragment.Callbacks, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;

	public static boolean isUnlockerInstalled = false;
	public static boolean isOfflineModeEnabled = false;
	public static boolean isOfflineMode = false;
	public static boolean isWritePermissionGranted = true;

	public static String ejnu = "com.velnelia.language.e2l.ejn.unlocker";
	public static final int WRITE_PERMISSION = 1;

	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);

		Logger.debug("START");

		initializeGoogleAnalytics();
		initialize();

		if (isUnlockerInstalled) {

			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			isWritePermissionGranted = (permissionCheck == PackageManager.PERMISSION_GRANTED);

			if (!isWritePermissionGranted) {
				new AlertDialog.Builder(this).setTitle("Notice").setMessage(getString(R.string.permission_request)).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(ArticleListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION);
							}
						}).show();
			}
		}

		ArticleListFragment articleListFragment = new ArticleListFragment();
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.article_list_frame_layout, articleListFragment);
			transaction.commit();
		}


		if (findViewById(R.id.article_detail_container) != null) {
			// If the detail container view is present, then the activity
			// should be in two-pane mode.
			mTwoPane = true;

			AppRaterHelper.app_launched(ArticleListActivity.this);
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.action_settings:
				openSettings();
				break;
			case R.id.action_share:
				AppHelper.shareApp(this);
				break;
			default: {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void openSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Callback method from {@link ArticleListFragment.Callbacks} indicating
	 * that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by adding
			// or replacing the detail fragment using a fragment transaction.

			Bundle arguments = new Bundle();
			arguments.putString(ArticleDetailFragment.ARG_ITEM_ID, id);
			ArticleDetailFragment fragment = new ArticleDetailFragment();
			fragment.setArguments(arguments);
			getFragmentManager().beginTransaction().replace(R.id.article_detail_container, fragment).commit();

		} else {
			// In single-pane mode, simply start the detail activity for the
			// selected item ID.
			Intent detailIntent = new Intent(this, ArticleDetailActivity.class);
			detailIntent.putExtra(ArticleDetailFragment.ARG_ITEM_ID, id);
			startActivity(detailIntent);
		}

	}


	protected void initialize() {
		Logger.debug("START");
		ArticleManager.IMAGE_CACHE_HOME = getCacheDir() + "/";
		FileHelper.createDir(ArticleManager.IMAGE_HOME);
		FileHelper.createDir(ArticleManager.MP3_HOME);
		FileHelper.createDir(ArticleManager.JSON_DATA_HOME);

		isUnlockerInstalled = isPackageInstalled(this, ejnu);
		isOfflineModeEnabled = PreferenceHelper.getOfflineMode(this);
		AppHelper.checkOnlineState(this);

		if (!isUnlockerInstalled) {
			AppHelper.loadAd(this, findViewById(R.id.article_list_ads_container));
		}

		if (!isUnlockerInstalled) {

			ProVersionHelper.app_launched(this);
		}
		Logger.debug("END");
	}


	private static boolean isPackageInstalled(Context ctx, String _packageId) {
		boolean result = false;

		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(_packageId, 0);

			if (pi != null && pi.applicationInfo.enabled) {
				result = true;
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage(), e);
		}

		return result;
	}


	private void initializeGoogleAnalytics() {
		analytics = GoogleAnalytics.getInstance(this);
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case WRITE_PERMISSION:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Write Storage permission is granted.
					isWritePermissionGranted = true;

				} else {

					// Permission is denied
					isWritePermissionGranted = false;
					ToastUtils.show(this, "Download function will be disabled!");
				}
				ArticleListFragment articleListFragment = new ArticleListFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.article_list_frame_layout, articleListFragment);
				transaction.commit();
				return;
		}
	}
}
