/*
 * Checks the article list after a launch and after pull-to-refresh. After a launch there are three
 * rows from the site, newest first, each with a date, title markup and thumbnail but no download
 * button; the articles are saved in the database and the list data is kept in a JSON file named by
 * the hour. The refresh test marks one article viewed in the database, then fires the swipe
 * layout's listener and expects a reload that drops that row's unread marking.
 */
package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArticleListActivityTest extends AppHost {

    static String titleOf(View row) {
        // A row's title is HTML loaded into a WebView, so it is read from the shadow's last
        // loadDataWithBaseURL call.
        return shadowOf((WebView) row.findViewById(R.id.article_title)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void launchListsTheSiteArticlesNewestFirstAndStoresThem() {
        ArticleListActivity activity = launchList();
        ListView list = listOf(activity);

        // The first dialog shown is the loading dialog, which must already be dismissed once the
        // rows are in.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(progress.isShowing());
        assertEquals("Loading…", shadowOf(progress).getMessage().toString());
        assertEquals(3, list.getCount());
        String[] dates = {"2026-12-17", "2026-12-17", "2026-12-16"};
        String[] words = {"野菜", "図書館", "北海道"};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(dates[i], ((TextView) row.findViewById(R.id.article_time)).getText().toString());
            assertTrue(titleOf(row).contains("<strong>"));
            assertTrue(titleOf(row).contains(words[i]));
            assertNotNull(((ImageView) row.findViewById(R.id.article_thumbnail)).getDrawable());
            // without the unlocker there is no download button
            assertEquals(View.GONE, row.findViewById(R.id.article_download).getVisibility());
        }
        assertEquals(3, ArticleDao.selectAll(DBHelper.getHelper(activity)).size());
        // The saved file name carries the current date and hour in yyyyMMddHH form.
        String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        assertTrue(new File(ArticleManager.JSON_DATA_HOME + "article_list" + hour + ".json").exists());
    }

    @Test
    public void pullToRefreshReloadsTheListFromTheStore() {
        ArticleListActivity activity = launchList();
        // This marks the second row's article, the one about 図書館, as viewed, directly in the
        // store.
        ArticleDao.increaseView(DBHelper.getHelper(activity), "k10015000002");

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.getFragmentManager()
                .findFragmentById(R.id.article_list_frame_layout).getView();
        // The listener is private to SwipeRefreshLayout; reading it by reflection starts a refresh
        // without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        // The refresh clears isLoaded before it returns, and the reload sets it again in the
        // background.
        assertFalse(ArticleManager.isLoaded);
        waitFor(() -> ArticleManager.isLoaded);

        ListView list = listOf(activity);
        assertEquals(3, list.getCount());
        // Only the viewed article loses the <strong> marking; row 0, still unread, keeps it.
        assertFalse(titleOf(row(list, 1)).contains("<strong>"));
        assertTrue(titleOf(row(list, 0)).contains("<strong>"));
    }
}
