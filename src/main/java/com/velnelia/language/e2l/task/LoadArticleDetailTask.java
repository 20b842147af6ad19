/*
 * Completes an article's details before it is shown. It first tries the stored copy. If that is
 * still not offline-ready, it scrapes the article page with Jsoup and downloads the article's
 * dictionary entries, writing the filled article back when saveToDB is set. onPostExecute hands
 * the article to delegate, which the caller sets before execution to receive it.
 */
package com.velnelia.language.e2l.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.velnelia.helper.ArrayHelper;
import com.velnelia.helper.DateHelper;
import com.velnelia.helper.constants.Sort;
import com.velnelia.json.JSONArray;
import com.velnelia.json.JSONException;
import com.velnelia.json.JSONObject;
import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.DBHelper;
import com.velnelia.language.e2l.logger.Logger;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.objects.Word;
import com.velnelia.language.e2l.view.AppProgressDialog;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoadArticleDetailTask extends AsyncTask<Article, Void, Article> {

	Context context;
	AppProgressDialog mDialog;
	ProgressBar progressBar;
	boolean saveToDB = false;

	public AsyncResponse delegate = null;

	public LoadArticleDetailTask(Context context, ProgressBar progressBar, boolean saveToDB) {
		this.context = context;
		this.progressBar = progressBar;
		this.saveToDB = saveToDB;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Article doInBackground(Article... arrArticle) {
		Logger.info("START");
		Article article = arrArticle[0];

		// Reloads from the database only when the passed copy lacks its details. The returned
		// object then takes the place of the passed one.
		if (!article.IsOfflineReady()) {
			article = ArticleDao.selectSingleById(DBHelper.getHelper(context), article);
		}

		if (!article.IsOfflineReady()) {
			try {
				// Content comes from the element with id newsarticle, and imgUrl from the first
				// img inside it. If that element is missing, both keep their old values.
				Document doc = Jsoup.connect(article.url).get();
				Element eleContent = doc.getElementById("newsarticle");
				Element eleDate = doc.getElementById("newsDate");
				if (eleContent != null) {
					article.content = eleContent.html();
				}
				Elements img = eleContent != null ? eleContent.getElementsByTag("img") : null;
				if (img != null && img.size() > 0) {
					Element eleImg = img.get(0);
					article.imgUrl = eleImg.attr("src");
				}
				// A failure here or in the fetch is caught below. The database update is then
				// skipped, but fields already set stay on the returned article.
				article.dictData = loadDictData(article, doc);
				if (saveToDB) {
					article.updatedDt = DateHelper.getYYYYMMDDHHmmssString();
					ArticleDao.update(DBHelper.getHelper(context), article);
				}
			} catch (IOException | JSONException ex) {
				ex.printStackTrace();
			}
		}
		return article;
	}

	@Override
	protected void onPostExecute(Article result) {
		super.onPostExecute(result);

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		// The delegate is called only with a non-null article.
		if (result != null && delegate != null) {
			delegate.processFinish(result);
		}
	}

	/**
	 * Download dict data
	 */
	protected ArrayList<Word> loadDictData(Article article, Document doc) throws IOException, JSONException {
		// Reads the whole dictionary text. nextLine drops line breaks, so the lines are joined
		// with nothing between them.
		URL url = new URL(article.dictUrl);
		Scanner scan = new Scanner(url.openStream());
		String jsonText = "";
		while (scan.hasNext()) {
			jsonText += scan.nextLine();
		}
		scan.close();
		Logger.debug(jsonText);

		// Expects reikai.entries to map entry keys to arrays of objects, each holding a hyouki
		// array and a def string. Keys are sorted ascending so the words keep a fixed order.
		JSONObject obj = new JSONObject(jsonText).getJSONObject("reikai").getJSONObject("entries");
		JSONArray arrName = obj.names();
		arrName = ArrayHelper.sortByString(arrName, Sort.ASC); // sort data
		ArrayList<Word> dictData = new ArrayList<Word>();
		for (int i = 0; i < arrName.length(); i++) {
			Word word = new Word();
			word.arrMeanings = new ArrayList<String>();
			word.id = "id" + arrName.getString(i);
			JSONArray wordEntries = obj.getJSONArray(arrName.getString(i));
			// Each entry adds one meaning, but word is overwritten each time, so the first hyouki
			// of the last entry wins.
			for (int j = 0; j < wordEntries.length(); j++) {
				JSONObject entry = wordEntries.getJSONObject(j);
				word.word = entry.getJSONArray("hyouki").getString(0);
				word.arrMeanings.add(entry.getString("def"));
			}

			// The page marks the same entry with id- plus the key: key 0001 gives id0001 here and
			// id-0001 on the page. That element's inner HTML, with the under class removed,
			// replaces the plain word.
			Element htmlWord = doc.getElementById("id-" + arrName.getString(i));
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
}
