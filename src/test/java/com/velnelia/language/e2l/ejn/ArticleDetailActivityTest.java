/*
 * Opens articles from the launched list and checks the detail screen. These checks cover the
 * title, which carries the article's position among three; the ruby markup, local image path,
 * dictionary links and numbered meanings in the WebView page; and the view count stored in the
 * database. A wide-screen run checks that a tap fills the detail pane inside the list activity
 * instead of starting another activity.
 */
package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.velnelia.language.e2l.common.Config;
import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.DBHelper;

import org.junit.Test;

public class ArticleDetailActivityTest extends AppHost {

    @Test
    public void tappingARowShowsTheArticleWithItsWordsAndCountsTheView() {
        ArticleListActivity list = launchList();
        ArticleDetailActivity detail = openRow(list, 0);
        String page = pageOf(detail.findViewById(R.id.article_detail));

        assertEquals("Easy News Reader (1/3)", detail.getTitle().toString());
        assertTrue(page.contains("<b><ruby>"));
        assertTrue(page.contains("src=\"" + Config.getHome() + "k10015000003/k10015000003.jpg\""));
        assertTrue(page.contains("href=\"http://ejje.weblio.jp/content/野菜\""));
        assertTrue(page.contains("1. "));
        assertTrue(page.contains("3. "));
        assertTrue(page.contains("・そだてる。せわを　して　おおきく　する。"));
        assertTrue(page.contains("・こどもを　せわして　おとなに　する。"));
        // Opening the article once stores one view for it.
        assertEquals(1, ArticleDao.selectSingleById(DBHelper.getHelper(detail), "k10015000003").view);

        detail.onBackPressed();
        // Back in the list, the activity is restarted and resumed as the system would do it. The
        // row then loses the <strong> marking, which is kept only for articles with no views.
        listController.restart().start().resume();
        assertFalse(ArticleListActivityTest.titleOf(row(listOf(list), 0)).contains("<strong>"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void onAWideScreenTheArticleOpensBesideTheList() {
        ArticleListActivity list = launchList();
        // The launch passes through AppRaterHelper once, so the count is 1.
        assertEquals(1, list.getSharedPreferences("apprater", 0).getLong("apprater_launch_count", 0));

        ListView listView = listOf(list);
        listView.performItemClick(row(listView, 2), 2, listView.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();

        // A null result means no activity was started, because the article opened in the side
        // pane.
        assertNull(shadowOf(list).getNextStartedActivity());
        ArticleDetailFragment fragment = (ArticleDetailFragment) list.getFragmentManager()
                .findFragmentById(R.id.article_detail_container);
        assertTrue(pageOf(fragment.getView().findViewById(R.id.article_detail)).contains("北海道"));
        // Tapping row 2 shows position 3 of 3 in the list activity's own title.
        assertEquals("Easy News Reader (3/3)", list.getTitle().toString());
    }
}
