/*
 * Tests how helper classes behave against a real activity and database. The first test checks that
 * the article list adapter shows kept articles and hides the rest. The second checks that
 * DownloadImageTask caches an article's image and shows it. The third checks that
 * CommonDao.selectAll skips rows it cannot build, and the last checks that the default thumbnail
 * asset decodes. Rows come from OfflineTest.storeKeptArticle and from direct ArticleDao inserts
 * through DBHelper.getHelper.
 */
package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnelia.language.e2l.adapter.ArticleCursorAdapter;
import com.velnelia.language.e2l.common.Config;
import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.CommonDao;
import com.velnelia.language.e2l.db.DBHelper;
import com.velnelia.language.e2l.helpers.AssetHelper;
import com.velnelia.language.e2l.objects.AObject;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.task.DownloadImageTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class HelpersTest extends AppHost {

    @Test
    public void theCursorAdapterShowsKeptArticlesAndHidesTheOthers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The kept row gets an mp3 file on disk. The row inserted next has no download paths, so
        // it is the one the adapter should hide.
        OfflineTest.storeKeptArticle();
        Article notKept = new Article();
        notKept.id = "k10014999998";
        notKept.title = "まだ　よんで　いない";
        ArticleDao.insert(DBHelper.getHelper(activity), notKept);

        ListView parent = new ListView(activity);
        ArticleCursorAdapter adapter = new ArticleCursorAdapter(activity, ArticleDao.selectAllCursor(DBHelper.getHelper(activity)));
        // The assertions below expect the kept row at position 0, so they rely on the cursor's
        // order putting it before the unkept one.
        assertEquals(2, adapter.getCount());
        // Passing a null convertView makes the adapter build a fresh row view for each position.
        View kept = adapter.getView(0, null, parent);
        View other = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, kept.getVisibility());
        assertTrue(ArticleListActivityTest.titleOf(kept).contains("冬"));
        // storeKeptArticle writes only the mp3, not a file at downloadImgPath, so this drawable
        // cannot come from that path.
        assertNotNull(((ImageView) kept.findViewById(R.id.article_thumbnail)).getDrawable());
        // GONE rather than INVISIBLE, so the hidden row takes no space in the list.
        assertEquals(View.GONE, other.getVisibility());
    }

    @Test
    public void downloadImageTaskCachesTheArticlesImageAndShowsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // IMAGE_CACHE_HOME is static and needs the trailing slash, because the expected file at 69
        // is built by plain concatenation.
        ArticleManager.IMAGE_CACHE_HOME = activity.getCacheDir() + "/";
        Article article = new Article();
        article.url = Config.getHome() + "k10015000001/k10015000001.html";
        article.imgUrl = "k10015000001.jpg";
        article.titleWithoutRuby = "北海道で今年初めて雪が降った";
        ImageView image = new ImageView(activity);
        // Starting GONE lets the wait below see the task's result as the switch to VISIBLE.
        image.setVisibility(View.GONE);

        new DownloadImageTask(image).execute(article);
        // The task does its work off the test thread, so the test polls for the visibility change
        // instead of asserting at once.
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertNotNull(image.getDrawable());
        // The cache file is named after titleWithoutRuby plus ".jpg", not after the image's file
        // name.
        File cached = new File(ArticleManager.IMAGE_CACHE_HOME + article.titleWithoutRuby + ".jpg");
        assertTrue(cached.length() > 0);
        assertEquals(cached.getAbsolutePath(), article.imgCacheUrl);

        Article withoutImage = new Article();
        withoutImage.titleWithoutRuby = "駅の前に新しい図書館ができた";
        // With no url or imgUrl, get() blocks until the task finishes and yields null.
        assertNull(new DownloadImageTask(image).execute(withoutImage).get());
    }

    /** A row class that the DAO cannot make: its constructor is not public. */
    static class UnmadeArticle extends Article {
        UnmadeArticle(boolean unused) {
        }
    }

    @Test
    public void selectAllSkipsRowsThatItCannotMake() throws Exception {
        // A stored row means an empty result shows a skipped row, not an empty table.
        OfflineTest.storeKeptArticle();
        // The select runs on its own daemon thread behind a 20-second timeout. A hang then fails
        // the test instead of stalling the run, and the stuck thread does not keep the JVM alive.
        FutureTask<List<AObject>> rows = new FutureTask<>(() -> CommonDao.selectAll(
                DBHelper.getHelper(RuntimeEnvironment.getApplication()), new UnmadeArticle(true)));
        Thread select = new Thread(rows);
        select.setDaemon(true);
        select.start();
        assertTrue(rows.get(20, TimeUnit.SECONDS).isEmpty());
    }

    @Test
    public void theDefaultThumbnailAssetDecodes() {
        // A non-null result shows that the bundled thumbnail asset both exists and decodes.
        assertNotNull(AssetHelper.getDefaultThumbnail(RuntimeEnvironment.getApplication()));
    }
}
