package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnelia.language.e2l.adapter.ArticleCursorAdapter;
import com.velnelia.language.e2l.common.Config;
import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.DBHelper;
import com.velnelia.language.e2l.helpers.AssetHelper;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.task.DownloadImageTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class HelpersTest extends AppHost {

    @Test
    public void theCursorAdapterShowsKeptArticlesAndHidesTheOthers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OfflineTest.storeKeptArticle();
        Article notKept = new Article();
        notKept.id = "k10014999998";
        notKept.title = "まだ　よんで　いない";
        ArticleDao.insert(DBHelper.getHelper(activity), notKept);

        ListView parent = new ListView(activity);
        ArticleCursorAdapter adapter = new ArticleCursorAdapter(activity, ArticleDao.selectAllCursor(DBHelper.getHelper(activity)));
        assertEquals(2, adapter.getCount());
        View kept = adapter.getView(0, null, parent);
        View other = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, kept.getVisibility());
        assertTrue(ArticleListActivityTest.titleOf(kept).contains("冬"));
        assertNotNull(((ImageView) kept.findViewById(R.id.article_thumbnail)).getDrawable());
        assertEquals(View.GONE, other.getVisibility());
    }

    @Test
    public void downloadImageTaskCachesTheArticlesImageAndShowsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleManager.IMAGE_CACHE_HOME = activity.getCacheDir() + "/";
        Article article = new Article();
        article.url = Config.getHome() + "k10015000001/k10015000001.html";
        article.imgUrl = "k10015000001.jpg";
        article.titleWithoutRuby = "北海道で今年初めて雪が降った";
        ImageView image = new ImageView(activity);
        image.setVisibility(View.GONE);

        new DownloadImageTask(image).execute(article);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertNotNull(image.getDrawable());
        File cached = new File(ArticleManager.IMAGE_CACHE_HOME + article.titleWithoutRuby + ".jpg");
        assertTrue(cached.length() > 0);
        assertEquals(cached.getAbsolutePath(), article.imgCacheUrl);
    }

    @Test
    public void theDefaultThumbnailAssetDecodes() {
        assertNotNull(AssetHelper.getDefaultThumbnail(RuntimeEnvironment.getApplication()));
    }
}
