/*
 * Binds article rows straight from a database cursor. Each bind rebuilds an Article from the
 * current row, loads its words and hides the row unless the article is offline-ready. Visible
 * articles are registered with ArticleManager, and the download button's icon is decided by
 * reading the article again from the database. newView only inflates the layout, so bindView looks
 * up every child view and runs its queries on each bind.
 */
package com.velnelia.language.e2l.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velnelia.helper.UrlHelper;
import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.CommonDao;
import com.velnelia.language.e2l.db.DBHelper;
import com.velnelia.language.e2l.db.WordDao;
import com.velnelia.language.e2l.ejn.ArticleListActivity;
import com.velnelia.language.e2l.ejn.ArticleManager;
import com.velnelia.language.e2l.ejn.R;
import com.velnelia.language.e2l.helpers.DownloadHelper;
import com.velnelia.language.e2l.helpers.ToastUtils;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.task.LoadArticleDetailTask;
import com.velnelia.language.e2l.view.NonClickableWebView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ArticleCursorAdapter extends CursorAdapter {
    Context contextHere;

    public ArticleCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
        contextHere = context;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.article_in_list, parent, false);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        NonClickableWebView wvTitle = view.findViewById(R.id.article_title);
        WebSettings settings = wvTitle.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDefaultFontSize(ArticleManager.LIST_ARTICLE_TITLE_SIZE);
        ImageView ivThumb = view.findViewById(R.id.article_thumbnail);
        final ImageButton ibnDownload = view.findViewById(R.id.article_download);

        // Fills a new Article's public fields from the columns of the cursor's current row.
        Article article = (Article) CommonDao.getAObject(cursor, new Article());
        // The cursor holds no words, and an article without words is never offline-ready.
        article.dictData = new ArrayList<>(WordDao.selectAllByArticle(DBHelper.getHelper(contextHere), article.id));
        // Rows that are not offline-ready are set GONE rather than removed, so they keep their
        // position in the list.
        if (article != null && article.IsOfflineReady()) {
            view.setVisibility(View.VISIBLE);
            // Runs on every bind of a visible row, so scrolling back to a row registers the same
            // article again.
            ArticleManager.addItem(article);

            wvTitle.loadDataWithBaseURL(null, "<body style=\"margin: 0; padding: 0\"><strong>" + article.title + "</strong></body>", "text/html", "utf-8", null);

            // The downloaded image is decoded with BitmapFactory inside bindView, so the file is
            // read again on each bind. Without a bitmap or a path, the default thumbnail is used.
            if (article.image != null) {
                ivThumb.setImageBitmap(article.image);
                ivThumb.setVisibility(View.VISIBLE);
            } else if (StringUtils.isNotEmpty(article.downloadImgPath)) {
                ivThumb.setImageBitmap(BitmapFactory.decodeFile(article.downloadImgPath));
                ivThumb.setVisibility(View.VISIBLE);
            } else {
                ivThumb.setImageResource(R.drawable.default_thumbnail_ejn);
            }

            // The article is read again by id to decide the icon. A null result shows the download
            // icon.
            if (ArticleListActivity.isUnlockerInstalled && !ArticleListActivity.isOfflineMode) {
                article = ArticleDao.selectSingleById(DBHelper.getHelper(contextHere), article.id);
                if (article != null && article.IsOfflineReady()) {
                    ibnDownload.setImageResource(R.drawable.ic_action_downloaded);
                } else {
                    ibnDownload.setImageResource(R.drawable.ic_action_download);
                }

                // A final copy is captured for the listener. When the lookup returned null, clicks
                // do nothing.
                final Article storedArticle = article;
                ibnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Downloads only the mp3, along with the detail task, then switches the
                        // icon. The same listener stays on the button afterwards.
                        if (storedArticle != null && !storedArticle.IsOfflineReady()) {
                            LoadArticleDetailTask loadArticleDetailTask = new LoadArticleDetailTask(contextHere, null, true);
                            loadArticleDetailTask.execute(storedArticle);
                            DownloadHelper.download(contextHere, storedArticle.mp3Url, storedArticle.downloadMp3Path);

                            ToastUtils.show(contextHere, contextHere.getString(R.string.download) + " " + UrlHelper.getFileName(storedArticle.downloadMp3Path));
                            ibnDownload.setImageResource(R.drawable.ic_action_downloaded);
                        }
                    }
                });
            } else {
                ibnDownload.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
