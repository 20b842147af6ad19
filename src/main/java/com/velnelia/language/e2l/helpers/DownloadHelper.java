package com.velnelia.language.e2l.helpers;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.velnelia.helper.FileHelper;
import com.velnelia.helper.UrlHelper;
import com.velnelia.language.e2l.ejn.R;
import com.velnelia.language.e2l.task.DownloadTask;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Download file helper class
 * Download a given URL file to local storage by either HTTP connection or Android system download. 
 *
 */
public class DownloadHelper {
	
	
	/**
	 * Download a given URL file to local storage by either HTTP connection or Android system download. 
	 * @param context Activity context
	 * @param url URL for downloading
	 * @param dest Destination file for download. 
	 */
	public static void download(Context context, String url, String dest) {
		download(context, url, dest, true);
	}
	
	/**
	 * Download a given URL file to local storage by either HTTP connection or Android system download. 
	 * @param context Activity context
	 * @param url URL for downloading
	 * @param dest Destination file for download. 
	 * @param showNotification  when the download is active show notification. Applies from API 11
	 */
	public static void download(Context context, String url, String dest, boolean showNotification) {
    	// Nothing happens for a null or empty URL, or when dest already exists, so repeat calls
    	// don't download again.
    	if (StringUtils.isEmpty(url))
    		return;
    	
    	if (FileHelper.checkFileExistence(dest)) 
    		return;
    	
		// Uses the system DownloadManager when its download UI resolves. Otherwise it falls back
		// to DownloadTask inside the app.
		if (isDownloadManagerAvailable(context)){
			// Enqueue download request for background download
			Request request = new Request(Uri.parse(url));
			request.setDescription(context.getString(R.string.download) + " " + UrlHelper.getFileName(dest));
			request.setTitle(context.getString(R.string.download_for_offline_view));
			// Media scanning and notification visibility are only set on API 11 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.allowScanningByMediaScanner();
				if (showNotification) 
					request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
				else
					request.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
			}

			request.setDestinationUri(Uri.parse("file://" + dest));
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			 manager.enqueue(request);
			
		} else {
            //non background download
            DownloadTask downloadTask = new DownloadTask(context);
            // Arguments are passed as url, then dest.
            downloadTask.execute(url, dest);
        }
	 }   
	
	/**
	 * Check if Android system download function is available
	 * @param context Activity context
	 * @return true if the system download UI is available
	 */
	@SuppressLint("InlinedApi") public static boolean isDownloadManagerAvailable(Context context) {
	    // Always false below API 9. Any exception from the package query also counts as
	    // unavailable.
	    try {
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
	            return false;
	        }
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
	        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        // Available when at least one activity matches the download list intent.
	        return list.size() > 0;
	    } catch (Exception e) {
	        return false;
	    }
	}
}
