/*
 * Checks network connectivity and, when it is missing, either switches the app into offline mode
 * or opens a network-problem dialog, using static flags on ArticleListActivity as shared state. It
 * also sets up a bottom banner and an interstitial ad, choosing the ad library by comparing the
 * current date with a fixed cutoff date. showInterstitialAd applies the same cutoff to decide
 * which static ad object to show, so it shows nothing until loadAd has created that object.
 * shareApp sends a plain-text store URL through a share intent.
 */
package com.velnelia.language.e2l.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velnelia.helper.DateHelper;
import com.velnelia.helper.FileHelper;
import com.velnelia.language.e2l.ejn.ArticleListActivity;
import com.velnelia.language.e2l.ejn.MyPreferenceFragment;
import com.velnelia.language.e2l.ejn.R;
import com.velnelia.language.e2l.logger.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.util.Date;

public class AppHelper {
	/**
	 * Set only by loadAd after the cutoff date when the unlocker is not installed, and read by
	 * showInterstitialAd; it stays null otherwise.
	 */
	static InterstitialAd mInterstitialAd;
	/**
	 * Set only by loadAd before the cutoff date; showInterstitialAd checks it for null before use.
	 */
	static StartAppAd startAppAd;
	
	/**
	 * Both IDs are passed to addTestDevice on every ad request that loadAd builds.
	 */
	public static String TF300T="40081FFD05B5D2E1E4B1F16FA9E3568C";
	public static String NOTE3="F712EB7DAA2C64D7BE79A687996A2E30";

	public static final String getDataFile() {
		String filepath =  "" ;
		Logger.debug("File URL: " + filepath + "," + " Exist:" + FileHelper.checkFileExistence(filepath));

		return filepath;
	}
	
    /**
     * Returns false when there is no active network at all, and true for a network that is still
     * connecting as well as one that is connected.
     */
    public static boolean IsNetworkConnected(Context context) {
        ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();  
    }  
    
    /**
     * Shows the offline-mode toast by default.
     */
    public static void checkOnlineState(final Context context) {
    	checkOnlineState(context,true);
    }
    
    /**
     * With no connection and offline mode enabled, it sets isOfflineMode and may toast; with
     * offline mode disabled, it only opens the dialog and leaves isOfflineMode as it was. Any
     * connection clears isOfflineMode.
     */
    public static void checkOnlineState(final Context context, boolean isShowToast) {
    	boolean isConnected = IsNetworkConnected(context);
    	if (!isConnected) {
    		if (ArticleListActivity.isOfflineModeEnabled) {
    			ArticleListActivity.isOfflineMode = true;
    			if (isShowToast)
    			ToastUtils.show(context, context.getString(R.string.toast_view_in_offline_mode));
    		} else {
        		openAlertDialog(context);
    		}
    		
    	} else {
    		ArticleListActivity.isOfflineMode = false;
    	}
    }	

    /**
     * The context must be an Activity, because the close button casts it in order to finish it.
     */
    public static void openAlertDialog(final Context context) {
    	Logger.debug("Open Network problem dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setMessage(R.string.dialog_network_issue_message)
    	       .setTitle(R.string.dialog_network_issue_title);

    	builder.setNegativeButton(R.string.dialog_close_app, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	               // Close the app
    	        	   ((Activity)context).finish();
    	           }
    	       });
    	builder.setPositiveButton(R.string.dialog_open_system_setting, new DialogInterface.OnClickListener() {
 	           public void onClick(DialogInterface dialog, int id) {
 	        	  context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
 	           }
 	       });  
    	
    	// The neutral button depends on the unlocker: with it installed, the button turns on
    	// offline mode; without it, the button opens the market listing for this app's runtime
    	// package.
    	if (ArticleListActivity.isUnlockerInstalled) {
        	builder.setNeutralButton(R.string.pref_title_offline_mode, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
		        	ArticleListActivity.isOfflineModeEnabled = true;
		        	ArticleListActivity.isOfflineMode = true;
		        	// This persists the value under the same key the preference screen binds, so
		        	// offline mode survives a restart and shows up in its summary.
		        	PreferenceHelper.setBooleanPreference(context, MyPreferenceFragment.PREF_OFFLINE_MODE, true);
		        	ToastUtils.show(context, context.getString(R.string.toast_view_in_offline_mode));
	            }
	        });
    	} else {
			builder.setNeutralButton(R.string.pref_full_version, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
					String appPackage = context.getPackageName();
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackage)));
	            }
	        });
    		
    	}

	        builder.setIcon(R.drawable.ic_action_error);
    	// Create the AlertDialog
    	AlertDialog dialog = builder.create();
		dialog.show();
    }
    
    /**
     * Returns null before the cutoff date. After it, returns a new AdView, but that view is
     * configured and added to viewGroup only when the unlocker is not installed. The layout rules
     * pin the ad to the bottom when viewGroup is a RelativeLayout.
     */
    public static AdView loadAd(final Activity activity, final ViewGroup viewGroup) { 
    	AdView mAdView = null;

        Date today = new Date();
        // Before the cutoff date, the StartApp banner and interstitial load whatever the unlocker
        // state is.
        if ( today.before(  DateHelper.getDate(DateHelper.YYYYMMDD, "20150717")   ))  {
            // StartApp initialization
            StartAppSDK.init(activity, activity.getString(R.string.startapp_account_id
            ), activity.getString(R.string.startapp_app_id), false);

            // Create a Banner
            Banner startAppBanner = new Banner(activity);
            RelativeLayout.LayoutParams bannerParameters =
              new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                              RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            viewGroup.addView(startAppBanner,bannerParameters);
 

            //Create Startapp InterstitialAd
            startAppAd = new StartAppAd(activity); 
            startAppAd.loadAd();
        } else {
        	mAdView = new AdView(activity);
        	
        	if (!ArticleListActivity.isUnlockerInstalled) {
				mAdView.setAdSize(AdSize.SMART_BANNER);
	        	mAdView.setAdUnitId(activity.getString(R.string.bottom_banner_ad_unit_id));
	            RelativeLayout.LayoutParams adParams = 
	            		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    
					viewGroup.addView(mAdView, adParams);
				   
					 // The interstitial reuses this request for its first load and for every
					 // reload in onAdClosed.
					 AdRequest adRequest = new AdRequest.Builder()
					    .addTestDevice(TF300T)
					    .addTestDevice(NOTE3) //note 3
					    .build();
	            // Create an InterstitialAd object with ad unit ID.
			    mInterstitialAd = new InterstitialAd(activity);
			    mInterstitialAd.setAdUnitId(activity.getString(R.string.interstitial_banner_ad_unit_id));
			    // Closing the interstitial loads it again so a fresh interstitial is ready for the
			    // next show.
			    mInterstitialAd.setAdListener(new AdListener(){
					@Override
					public void onAdClosed() {
						// Reloading on close means the next showInterstitialAd call normally finds
						// an ad that is already loaded.
						mInterstitialAd.loadAd(adRequest);
					}		    	
		        });
			   
				mInterstitialAd.loadAd(adRequest); 
	            
	        	mAdView.setVisibility(View.VISIBLE);
	       	    AdRequest bannerAdRequest = new AdRequest.Builder()
				    .addTestDevice(TF300T)
				    .addTestDevice(NOTE3) //note 3
				    .build();
	        	mAdView.loadAd(bannerAdRequest);

        	}

        } 

    	return mAdView;
    }
    
    /**
     * Does nothing when the unlocker is installed. Otherwise it repeats loadAd's date check so
     * that it uses the ad object that loadAd created.
     */
    public static void showInterstitialAd() {
    	if (!ArticleListActivity.isUnlockerInstalled) {

	        Date today = new Date();
	        if ( today.before(  DateHelper.getDate(DateHelper.YYYYMMDD, "20150717")   ))  {
	        	if (startAppAd != null) {
	        		startAppAd.showAd(); // show the Ad
	        		// Loading right after showing prepares the ad for the next call.
	        		startAppAd.loadAd(); // load the next Ad
	        	}
	        } else {
		    	// The isLoaded guard skips showing while an ad is still loading or after a load
		    	// has failed.
		    	if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
		    	  
		    	    mInterstitialAd.show();
		    	}
	        }
    	}

    }
    
    public static void shareApp (final Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The URL is built from Constants.APP_PACKAGE, not from the runtime package name that
        // openAlertDialog uses.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + Constants.APP_PACKAGE);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
   }
}
