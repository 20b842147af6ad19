/*
 * Fills the shared article list. It loads stored articles from the database into ArticleManager.
 * Unless in offline mode, it then reads the article index from an hourly JSON cache file or
 * downloads it, inserting or updating each new article in the database. onPostExecute puts
 * ArticleManager's articles, newest first, into the list adapter, marks the list as loaded and
 * rewrites the cache file, while a progress dialog covers the run and the swipe refresh spinner is
 * stopped at both ends.
 */
package com.velnelia.language.e2l.task;

import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.velnelia.helper.DateHelper;
import com.velnelia.helper.FileHelper;
import com.velnelia.helper.constants.Sort;
import com.velnelia.json.JSONArray;
import com.velnelia.json.JSONException;
import com.velnelia.json.JSONObject;
import com.velnelia.language.e2l.adapter.ArticleAdapter;
import com.velnelia.language.e2l.common.AContext;
import com.velnelia.language.e2l.common.AContextKey;
import com.velnelia.language.e2l.common.Config;
import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.DBHelper;
import com.velnelia.language.e2l.ejn.ArticleListActivity;
import com.velnelia.language.e2l.ejn.ArticleManager;
import com.velnelia.language.e2l.helpers.PreferenceHelper;
import com.velnelia.language.e2l.logger.Logger;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.view.AppProgressDialog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

public class LoadArticleTask extends AsyncTask<String, Integer, AContext> {
	AppProgressDialog mDialog;
	private ArticleAdapter articleAdapter;
	private AContext aContext;
	private ListView lv;
	private String articleListData;

	/**
	 * aContext must already hold the article adapter and list view under these keys, plus the
	 * swipe refresh layout used later. The casts fail on other types.
	 */
	public LoadArticleTask(AContext aContext) {
		this.aContext = aContext;
		this.articleAdapter = (ArticleAdapter) this.aContext.getAttribute(AContextKey.ARTICLE_ADAPTER);
		this.lv = (ListView) this.aContext.getAttribute(AContextKey.ARTICLE_LIST_VIEW_ADAPTER);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = new AppProgressDialog(aContext.context);
		mDialog.show();
		SwipeRefreshLayout swipeRefreshLayout = ((SwipeRefreshLayout) this.aContext
				.getAttribute(AContextKey.SWIPE_REFRESH_LAYOUT));
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected AContext doInBackground(String... params) {
		// Once a load has finished, later runs skip all work and only refresh the list from
		// ArticleManager.
		if (ArticleManager.isLoaded) {
			return aContext;
		}
		try {
			ArticleManager.clear();
			List<Article> arrArticle = ArticleDao.selectAllForListView(DBHelper.getHelper(aContext.context));
			for (Article article : arrArticle) {
				// Converts stored dates still in bracketed form. Brackets are removed, 月 becomes a
				// hyphen, and the first four characters of createdDt plus a hyphen are prefixed.
				// Only the text up to the character before the first space is kept, and the row is
				// saved, so a converted date no longer matches.
				if (StringUtils.isNotEmpty(article.date) && article.date.contains("[")) {
					article.date = article.date.replace("[", "").replace("]", "").replace("月", "-");
					article.date = article.createdDt.substring(0, 4) + "-"
							+ article.date.substring(0, article.date.indexOf(" ") - 1);
					ArticleDao.update(DBHelper.getHelper(aContext.context), article);
				}
				ArticleManager.addItem(article);
			}
			// In offline mode only stored articles are listed, and no cache file is written
			// because articleListData stays null.
			if (ArticleListActivity.isOfflineMode || PreferenceHelper.getOfflineMode(aContext.context)) {
				return aContext;
			}

			loadData();

			// Downloads only when no cache file for the current hour could be read.
			if (StringUtils.isEmpty(articleListData)) {
				articleListData = "";

				URL url = new URL(Config.DATA_FILE_URL);
				Scanner scan = new Scanner(url.openStream());
				while (scan.hasNext()) {
					articleListData += scan.nextLine();
				}
				scan.close();
				// Keeps the text after the first [ and drops the last character, so a body of
				// [{...}] becomes the object {...}.
				articleListData = articleListData.substring(articleListData.indexOf("[") + 1);
				articleListData = articleListData.substring(0, articleListData.length() - 1);

				Logger.debug(articleListData);
			}

			// The object's keys are dates, each mapping to an array of article objects.
			JSONObject obj = new JSONObject(articleListData);
			int count = obj.length();
			JSONArray arrName = obj.names();

			// Create data
			for (int i = 0; i < count; i++) {
				String date = arrName.getString(i);
				JSONArray dateArticles = obj.getJSONArray(date);

				for (int j = 0; j < dateArticles.length(); j++) {
					JSONObject item = dateArticles.getJSONObject(j);
					Article article = new Article();
					article.id = item.getString("news_id");
					article.title = item.getString("title_with_ruby");
					article.titleWithoutRuby = item.getString("title");
					// The page URL is the ITEM_MAP key. Articles already added from the database
					// are therefore skipped here and keep their stored data.
					article.url = Config.getHome() + article.id + "/" + article.id + ".html";
					if (!ArticleManager.ITEM_MAP.containsKey(article.url)) {
						article.date = date;
						article.newWebUrl = item.getString("news_web_url");
						article.mp3Url = Config.getHome() + article.id + "/" + article.id + ".mp3";
						article.downloadMp3Path = ArticleManager.MP3_HOME + article.titleWithoutRuby + ".mp3";
						article.movieUrl = item.getString("news_web_movie_uri");
						// Concatenating with an empty string turns a null into text, so contains
						// never runs on null. The web image is preferred over the easy one.
						if (("" + item.getString("news_web_image_uri")).contains("jpg")) {
							article.imgUrl = getLink(item.getString("news_web_image_uri"));
						} else if (("" + item.getString("news_easy_image_uri")).contains("jpg")) {
							article.imgUrl = getLink(item.getString("news_easy_image_uri"));
						}
						if (StringUtils.isNotEmpty(article.imgUrl)) {
							article.imgCacheUrl = ArticleManager.IMAGE_CACHE_HOME + article.titleWithoutRuby + ".jpg";
							article.downloadImgPath = ArticleManager.IMAGE_HOME + article.titleWithoutRuby + ".jpg";
						}
						article.dictUrl = Config.getHome() + article.id + "/" + article.id
								+ ".out.dic";
						article.createdDt = DateHelper.getYYYYMMDDHHmmssString();
						article.updatedDt = DateHelper.getYYYYMMDDHHmmssString();

						// insert or update
						Article stored = ArticleDao.selectSingleById(DBHelper.getHelper(aContext.context), article.id);
						// An existing row keeps its view count, and its other fields are
						// overwritten with the downloaded values.
						if (stored != null) {
							article.view = stored.view;
							ArticleDao.update(DBHelper.getHelper(aContext.context), article);
						} else {
							ArticleDao.insert(DBHelper.getHelper(aContext.context), article);
						}

						ArticleManager.addItem(article);
					}

					// Progress is counted by date group: with four dates, every article of the
					// second group reports 1 * 100 / 4 = 25.
					publishProgress(i * 100 / count);
					Logger.debug(article.toStringForLog());
				}
			}

		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			Logger.debug(ex.getMessage(), ex);
		} catch (JSONException ex) {
			Logger.debug(ex.getMessage(), ex);
		} catch (IOException ex) {
			Logger.debug(ex.getMessage(), ex);
		}
		// Errors are only logged, so the list still shows whatever was added before the failure.
		return aContext;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(AContext result) {
		super.onPostExecute(result);

		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception ex) {
		} finally {
			mDialog = null;
		}
		// Rebuilds the adapter contents from scratch, newest first, then sets the adapter on the
		// list view.
		articleAdapter.clear();
		if (ArticleManager.getItems().size() > 0) {
			articleAdapter.addAll(ArticleManager.getSortedItems(Sort.DESC));
		}
		lv.setAdapter(articleAdapter);
		ArticleManager.isLoaded = true;
		// Writes the index only when it was read from cache or downloaded in this run.
		if (articleListData != null) {
			saveData();
		}
		SwipeRefreshLayout swipeRefreshLayout = ((SwipeRefreshLayout) this.aContext
				.getAttribute(AContextKey.SWIPE_REFRESH_LAYOUT));
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * A bare file name becomes a path under Config.getHome(): abc.jpg gives Config.getHome() +
	 * abc/abc.jpg. A link containing a slash is used as is.
	 */
	protected String getLink(String link) {
		String result;
		if (link.contains("/")) {
			result = link;
		} else {
			result = Config.getHome() + link.replace(".jpg", "") + "/" + link;
		}
		Logger.debug(result);
		return result;
	}

	/**
	 * Sort json array using comparator
	 * 
	 * @param jsonArray
	 * @return JSONArray
	 */
	protected JSONArray sort(JSONArray jsonArray) throws JSONException {
		// Returns the array's values as strings in descending order, so b, c, a becomes c, b, a.
		List<String> jsonValues = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonValues.add(jsonArray.getString(i));
		}
		Collections.sort(jsonValues, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return (rhs.compareTo(lhs));
			}
		});
		return new JSONArray(jsonValues.toArray());
	}

	/**
	 * Save data to Storage
	 */
	protected void saveData() {
		// File names are stamped to the hour, matching loadData, so a saved index is reused only
		// until the clock hour changes.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
		String currentTimeStr = format.format(new Date());

		// Remove old file in directory
		File fileFolder = new File(ArticleManager.JSON_DATA_HOME);
		try {
			// Every file in the folder is removed first, leaving only the newest index. If listing
			// or deleting fails, the new file is still written.
			for (File f : fileFolder.listFiles()) {
				f.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		File file = new File(ArticleManager.JSON_DATA_HOME + ArticleManager.JSON_DATA_FILE_NAME + currentTimeStr + ".json");
		try {
			FileHelper.writeObject(file.getPath(), articleListData);
		} catch (ClassNotFoundException | IOException ex) {
			Logger.debug(ex.getMessage(), ex);
		}
	}

	/**
	 * Load data from Storage
	 */
	protected void loadData() {

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
		String currentTimeStr = format.format(new Date());

		File file = new File(ArticleManager.JSON_DATA_HOME + ArticleManager.JSON_DATA_FILE_NAME + currentTimeStr + ".json");
		try {
			// On a missing file or a read error, articleListData stays empty and the caller
			// downloads the index.
			articleListData = (String) FileHelper.readObject(file.getPath());
		} catch (IOException | ClassNotFoundException ex) {
			Logger.debug(ex.getMessage(), ex);
		}
	}
}
