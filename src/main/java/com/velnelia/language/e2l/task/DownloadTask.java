/*
 * Streams the bytes at a URL into a file on a background thread, in 8 KB chunks. It returns true
 * once every byte is written, or false after logging an IOException from any step.
 */
package com.velnelia.language.e2l.task;

import android.content.Context;
import android.os.AsyncTask;

import com.velnelia.language.e2l.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the file at a URL to local storage inside the app: execute(url, dest).
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {
	Context context;

	public DownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		// Try-with-resources closes both streams; closing flushes the buffered output, and a
		// failure there also ends in false.
		try (InputStream in = new URL(args[0]).openStream();
			 OutputStream out = new BufferedOutputStream(new FileOutputStream(args[1]))) {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			Logger.debug("Downloaded " + args[0] + " to " + args[1]);
			return true;
		} catch (IOException e) {
			Logger.error(e.getMessage(), e);
			return false;
		}
	}
}
