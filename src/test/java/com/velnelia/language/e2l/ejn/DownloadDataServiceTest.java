/*
 * Runs DownloadDataService once, in-process, against the site's data file URL, and checks what it
 * leaves behind. Progress arrives through a ResultReceiver, never decreases and ends at 100. Three
 * articles are stored with their page content and dictionary entries, and DownloadManager receives
 * three mp3 requests. The test then copies those mp3s to their requested destinations, as the
 * system would, and launches the list to see the stored date rewritten.
 */
package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.velnelia.language.e2l.common.Config;
import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.DBHelper;
import com.velnelia.language.e2l.objects.Article;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class DownloadDataServiceTest extends AppHost {

    @Test
    public void storesEachNewArticleWithItsPageAndWordsAndReportsProgressTo100() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system download UI resolves on this device
        Intent downloadList = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(
                "com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
        ResolveInfo downloadUi = new ResolveInfo();
        downloadUi.activityInfo = new ActivityInfo();
        downloadUi.activityInfo.packageName = "com.android.providers.downloads.ui";
        downloadUi.activityInfo.name = "com.android.providers.downloads.ui.DownloadList";
        // Robolectric's package manager resolves this intent only after it has been registered
        // here.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(downloadList, downloadUi);
        List<Integer> progress = new ArrayList<>();
        // With a null handler, onReceiveResult runs directly on the sending thread, so the
        // progress list fills during handleIntent.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Any other result code fails the test from inside the callback.
                assertEquals(DownloadDataService.UPDATE_PROGRESS, resultCode);
                progress.add(resultData.getInt("progress"));
            }
        };
        Article source = new Article();
        // Only the URL is set; it points the service at the data file to read.
        source.url = Config.DATA_FILE_URL;
        // the article crosses to the service as a parcel
        Parcel parcel = Parcel.obtain();
        source.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets createFromParcel read from the start, so the service
        // receives a rebuilt copy.
        parcel.setDataPosition(0);
        Intent intent = new Intent(app, DownloadDataService.class).putExtra("receiver", receiver)
                .putExtra("article", Article.CREATOR.createFromParcel(parcel));
        // handleIntent runs the service's work on the test thread, so everything has finished when
        // it returns.
        Robolectric.buildIntentService(DownloadDataService.class, intent)
                .create().handleIntent();

        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Each reported value must be at least as large as the one before it.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i - 1) <= progress.get(i));
        }
        DBHelper db = DBHelper.getHelper(app);
        Article snow = ArticleDao.selectSingleById(db, "k10015000001");
        // The stored date is still the raw bracketed text taken from the page.
        assertEquals("[12月16日 17時30分]", snow.date);
        assertTrue(snow.content.contains("id-0002"));
        // This article has two dictionary entries.
        assertEquals(2, snow.dictData.size());
        assertEquals(3, ArticleDao.selectAll(db).size());

        // the system downloads what it was asked for; then the list shows the kept articles
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        int mp3s = 0;
        // The loop reads request ids 0 up to getRequestCount() - 1.
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            if (request.getUri().toString().endsWith(".mp3")) {
                mp3s++;
                File destination = new File(request.getDestination().getPath());
                // The destination's parent folders may not exist yet, and REPLACE_EXISTING
                // overwrites any earlier copy.
                destination.getParentFile().mkdirs();
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        assertEquals(3, mp3s);
        launchList();
        // After a launch, the bracketed date text has been rewritten in year-month-day form.
        assertEquals("2026-12-16", ArticleDao.selectSingleById(db, "k10015000001").date);
    }
}
