/*
 * Loads an article's image in the background. It prefers a file in the image cache folder.
 * Otherwise it downloads the image, saves it there as JPEG and records the cache path on the
 * article. The resulting bitmap is then shown in the given ImageView on the UI thread.
 */
package com.velnelia.language.e2l.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.velnelia.language.e2l.ejn.ArticleManager;
import com.velnelia.language.e2l.logger.Logger;
import com.velnelia.language.e2l.objects.Article;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class DownloadImageTask extends AsyncTask<Article, Void, Bitmap> {
	ImageView bmImage;
	Context context;

	public DownloadImageTask(ImageView bmImage) {
		this.bmImage = bmImage;
	}

	/**
	 * Only the first article is used. The cache name is the title plus the text from the last dot
	 * of imgUrl, so an imgUrl ending in pic.jpg gives title.jpg, and one with no dot gives no
	 * extension.
	 */
	protected Bitmap doInBackground(Article... arrArticle) {
		String urlDisplay = arrArticle[0].getImg();
		boolean retryGetImage = arrArticle[0].isImgExistOnline;
		Bitmap image = null;
		File file = new File(ArticleManager.IMAGE_CACHE_HOME + arrArticle[0].titleWithoutRuby
				+ (StringUtils.contains(arrArticle[0].imgUrl, ".") ? arrArticle[0].imgUrl.substring(arrArticle[0].imgUrl.lastIndexOf(".")) : ""));
		// Names that resolve outside the cache folder return null, so nothing is shown.
		if (!isInsideFolder(file, ArticleManager.IMAGE_CACHE_HOME)) {
			Logger.error("Error: " + file + " is not in image cache folder");
			return null;
		}
		if (file.exists()) {
			Logger.debug(file + " is exist");
			image = BitmapFactory.decodeFile(file.getAbsolutePath());
			arrArticle[0].imgCacheUrl = file.getAbsolutePath();
		} else {
			Logger.debug(file + " is not exist");
			// The download is tried only while the article is marked as existing online. A failure
			// clears that mark, so later runs skip it.
			if (retryGetImage) {
				try (InputStream in = new URL(urlDisplay).openStream();
					 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
					image = BitmapFactory.decodeStream(in);
					image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();

					arrArticle[0].imgCacheUrl = file.getAbsolutePath();
					arrArticle[0].image = image;
				} catch (Exception e) {
					Logger.error("Error: " + e.getMessage());
					arrArticle[0].isImgExistOnline = false;
					// The output file is created before decoding, so it is removed here. Otherwise
					// a partial or empty file would later be read as cached.
					file.delete();
				}
			}
		}
		return image;
	}

	/**
	 * Compares canonical paths, which resolve dot segments and links. The added separator stops
	 * /cache2/a from passing for base /cache. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File file, String baseFolder) {
		try {
			String base = new File(baseFolder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			bmImage.setVisibility(View.VISIBLE);
			bmImage.setImageBitmap(result);
		}
	}
}
