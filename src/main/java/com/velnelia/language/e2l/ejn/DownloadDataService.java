/*
 * Runs on the IntentService worker thread and fetches the article feed from Config.DATA_FILE_URL,
 * a JSON object keyed by date. Newest dates and articles come first; each article not yet in the
 * database gets its page and dictionary fetched, is inserted through ArticleDao, and may have its
 * image and audio queued for download. Progress goes to the caller's ResultReceiver under code
 * UPDATE_PROGRESS, ending with 100.
 */
package com.velnelia.language.e2l.ejn;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.velnelia.helper.ArrayHelper;
import com.velnelia.helper.DateHelper;
import com.velnelia.helper.FileHelper;
import com.velnelia.helper.constants.Sort;
import com.velnelia.json.JSONArray;
import com.velnelia.json.JSONException;
import com.velnelia.json.JSONObject;
import com.velnelia.language.e2l.common.Config;
import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.DBHelper;
import com.velnelia.language.e2l.logger.Logger;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.objects.Word;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DownloadDataService extends IntentService {

	public static final int UPDATE_PROGRESS = 8344;

	public DownloadDataService() {
		super("DownloadDataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String jsonFilePath = Config.DATA_FILE_URL;
		final String home = Config.getHome();

		// Callers must put a ResultReceiver under "receiver"; the "article" extra is read only for
		// the log line below.
		final ResultReceiver receiver = intent.getParcelableExtra("receiver");
		Article articleobj = intent.getParcelableExtra("article");
		Logger.debug("Load data from " + articleobj.url);
		try {
			String jsonData = FileHelper.read(new URL(jsonFilePath));

			// Strip the wrapping characters around the JSON object
			jsonData = jsonData.substring(2);
			jsonData = jsonData.substring(0, jsonData.length() - 1);
			// After dropping two leading characters and one trailing character, the remainder must
			// parse as one JSON object whose keys are dates, each mapping to an array of article
			// objects.
			JSONObject obj = new JSONObject(jsonData);

			JSONArray arrName = obj.names();
			// Date keys, and then the articles within each date, are sorted descending so
			// processing starts from the newest.
			arrName = ArrayHelper.sortByString(arrName, Sort.DESC);
			for (int i = 0; i < arrName.length(); i++) {
				String date = arrName.getString(i);
				System.out.println(date);
				JSONArray dateArticles = obj.getJSONArray(date);
				dateArticles = ArrayHelper.sortByObject(dateArticles, Sort.DESC);
				for (int j = 0; j < dateArticles.length(); j++) {
					JSONObject item = dateArticles.getJSONObject(j);
					Article article = new Article();
					/* Main ======================================================================== */
					article.id = item.getString("news_id");
					// Stop at the first article that is already stored
					if (ArticleDao.selectSingleById(DBHelper.getHelper(getBaseContext()), article) != null) {
						// This break ends only the current date's loop; older dates are still
						// scanned, each stopping at its first stored article.
						break;
					}
					article.title = item.getString("title_with_ruby");
					// Page, audio and dictionary URLs are built as home + id + "/" + id +
					// extension from the news id.
					article.url = home + article.id + "/" + article.id + ".html";
					article.newWebUrl = item.getString("news_web_url");
					article.mp3Url = home + article.id + "/" + article.id + ".mp3";
					article.movieUrl = item.getString("news_web_movie_uri");
					article.imgUrl = getImgLink(item.getString("news_web_image_uri"), home);
					article.dictUrl = home + article.id + "/" + article.id + ".out.dic";

					/* Need to load data from article url ================================================*/
					Document document = Jsoup.connect(article.url).get();

					article.date = document.getElementById("newsDate").text();
					article.content = document.getElementById("newsarticle").html();
					article.content = article.content.replace("\r\n", "");
					article.content = article.content.replace("\n", "");

					final String imgUrl = article.imgUrl;
					final String mp3Url = article.mp3Url;
					final String downloadImgPath = getDownloadImgPath(article.imgUrl);
					final String downloadMp3Path = getDownloadMp3Path(article.mp3Url);

					article.downloadImgPath = downloadImgPath;
					article.downloadMp3Path = downloadMp3Path;

					article.createdDt = DateHelper.getYYYYMMDDHHmmssString();
					article.updatedDt = DateHelper.getYYYYMMDDHHmmssString();

					/* Get Dictionary Data ======================================================================= */
					article.dictData = loadDictData(article, document);

					ArticleDao.insert(DBHelper.getHelper(getBaseContext()), article);
					Bundle resultData = new Bundle();
					// Progress follows the date index, not the article: with 4 dates, each article
					// of the first date reports (0 + 1) * 100 / 4 = 25.
					resultData.putInt("progress", (i + 1) * 100 / arrName.length());
					receiver.send(UPDATE_PROGRESS, resultData);
					// Download the image and mp3 files if they are not there yet
					if (isDownloadManagerAvailable(getApplicationContext())) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (!new File(downloadImgPath).exists()) {
									download(imgUrl, downloadImgPath);
								}
								if (!new File(downloadMp3Path).exists()) {
									download(mp3Url, downloadMp3Path);
								}
							}
						}).run();
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after normal completion or after a caught URL, IO or JSON failure, so those
		// failures still end with a final 100.
		Bundle resultData = new Bundle();

		resultData.putInt("progress", 100);
		receiver.send(UPDATE_PROGRESS, resultData);
	}


	/**
	 * A link containing a slash is kept as it is; a bare file name such as pic.jpg becomes home +
	 * "pic.jpg".
	 */
	protected static String getImgLink(String link, String home) {
		String result = "";

		if (link.contains("/")) {
			result = link;
		} else {
			result = home + link;
		}
		return result;
	}

	/**
	 * Builds one Word per key under reikai.entries, in ascending key order. Meanings are collected
	 * from every entry of a key, while word holds the last entry's hyouki array text unless the
	 * page has an element with id "id-" plus the key, whose inner HTML without the under class
	 * attribute replaces it.
	 */
	protected static ArrayList<Word> loadDictData(Article article, Document document) throws IOException, JSONException {
		// create new dictionary

		URL url = new URL(article.dictUrl);
		System.out.println("Get dict Data from " + article.dictUrl);

		String dicStr = FileHelper.read(url);

		JSONObject obj = new JSONObject(dicStr);
		obj = obj.getJSONObject("reikai");
		obj = obj.getJSONObject("entries");

		JSONArray arrName = obj.names();
		arrName = ArrayHelper.sortByString(arrName, Sort.ASC);

		ArrayList<Word> dictData = new ArrayList<Word>();

		for (int i = 0; i < arrName.length(); i++) {
			Word word = new Word();
			word.arrMeanings = new ArrayList<String>();
			word.id = "id" + arrName.getString(i);
			JSONArray wordEntries = obj.getJSONArray(arrName.getString(i));
			for (int j = 0; j < wordEntries.length(); j++) {
				JSONObject entry = wordEntries.getJSONObject(j);
				word.word = entry.getJSONArray("hyouki").toString();
				word.arrMeanings.add(entry.getString("def"));
			}

			word.meanings = word.getMeaning();

			Element htmlWord = document.getElementById("id-" + arrName.getString(i));
			if (htmlWord != null) {
				word.word = htmlWord.html().replace(" class=\"under\"", "");
			}
			word.articleId = article.id;
			word.createdDt = DateHelper.getYYYYMMDDHHmmssString();
			word.updatedDt = DateHelper.getYYYYMMDDHHmmssString();

			dictData.add(word);

		}
		return dictData;
	}

	/**
	 * Keeps the text after the last slash: a URL ending in /a/b.jpg yields IMAGE_HOME + "/b.jpg";
	 * a URL with no slash is used whole, since lastIndexOf gives -1.
	 */
	public static String getDownloadImgPath(String imgUrl) {
		return ArticleManager.IMAGE_HOME + "/" + imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
	}

	public static String getDownloadMp3Path(String mp3Url) {
		return ArticleManager.MP3_HOME + "/" + mp3Url.substring(mp3Url.lastIndexOf("/") + 1);
	}

	/**
	 * Queues the file with the system DownloadManager, writing to dest as a file URI; from
	 * Honeycomb on it is also offered to the media scanner and shows a notification.
	 */
	public void download(String url, String dest) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDescription("Some descrition");
		request.setTitle("Some title");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		}
		request.setDestinationUri(Uri.parse("file://" + dest));

		// get download service and enqueue file
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);

	}

	/**
	 * True only when the downloads UI activity resolves on Gingerbread or later; older versions
	 * and any exception give false.
	 */
	public static boolean isDownloadManagerAvailable(Context context) {
		boolean result = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
				List<ResolveInfo> list =
						context.getPackageManager().queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			return result;
		}
		return result;
	}
}
