package com.velnelia.language.e2l.ejn;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelia.language.e2l.common.Config;

import org.jsoup.Jsoup;
import org.junit.Test;

/**
 * The start: launches ArticleListActivity, as the launcher does, under Robolectric (the app's
 * Android host here) on the news site stand-in, and prints what the list screen shows.
 * README: mvn -B test -Dtest=Start
 */
public class Start extends AppHost {

    @Test
    public void launch() {
        ArticleListActivity activity = launchList();
        ListView list = listOf(activity);
        System.out.println("== " + activity.getTitle() + ", news from " + Config.DATA_FILE_URL);
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            String title = shadowOf((android.webkit.WebView) row.findViewById(R.id.article_title))
                    .getLastLoadDataWithBaseURL().data;
            System.out.println(((TextView) row.findViewById(R.id.article_time)).getText() + "  "
                    + Jsoup.parse(title.replace("<rt>", "(").replace("</rt>", ")")).text() + (title.contains("<strong>") ? "  (new)" : ""));
        }
    }
}
