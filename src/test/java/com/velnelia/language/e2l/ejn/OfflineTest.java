/*
 * Tests offline reading in the article list and detail screens. It covers the no-network dialog,
 * how the unlocker gates offline mode and furigana hiding, and the storage-permission prompt. It
 * also covers keeping an article (mp3 and image download) and deleting a kept article's files.
 * Tests share state through stored preferences, the article database and static fields such as
 * ArticleListActivity.isOfflineMode and ArticleManager.isLoaded. The order is set first (unlocker,
 * network, preferences, stored rows), then launch the list and assert. The helpers here are also
 * used by HelpersTest and the other screen tests.
 */
package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.DBHelper;
import com.velnelia.language.e2l.helpers.PreferenceHelper;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.objects.Word;

import newssite.NewsSiteServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class OfflineTest extends AppHost {

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // A button click may post work to the main looper. Idling runs it, so the caller's next
        // assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setOfflineMode(boolean on) {
        // Changes only the stored preference, so the tests call it before the launchList whose
        // behaviour it should change.
        PreferenceHelper.setBooleanPreference(RuntimeEnvironment.getApplication(), MyPreferenceFragment.PREF_OFFLINE_MODE, on);
    }

    /** An article kept for offline reading earlier: page, words and mp3 on this device. */
    static Article storeKeptArticle() throws IOException {
        Article article = new Article();
        article.id = "k10014999999";
        // The title carries ruby markup so that tests can check whether the <rt> readings are
        // shown or stripped.
        article.title = "<ruby>冬<rt>ふゆ</rt></ruby>が<ruby>来<rt>き</rt></ruby>た";
        article.date = "2026-12-15";
        article.createdDt = "20261215090000";
        article.content = "<p><a id=\"id-0001\"><ruby>冬<rt>ふゆ</rt></ruby></a>が　きました。</p>";
        article.downloadMp3Path = ArticleManager.MP3_HOME + "冬が来た.mp3";
        // Only the mp3 file is created below; no file is written at this image path.
        article.downloadImgPath = ArticleManager.IMAGE_HOME + "冬が来た.jpg";
        // FileOutputStream fails when the folder is missing, so the folder is made first.
        new File(ArticleManager.MP3_HOME).mkdirs();
        // An empty file is enough: aKeptArticlesButtonDeletesItsFiles only checks that this file
        // disappears.
        new FileOutputStream(article.downloadMp3Path).close();
        Word word = new Word();
        word.articleId = article.id;
        word.id = "id0001";
        word.word = "冬";
        word.setMeaning("いちばん　さむい　きせつ。");
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that can grow.
        article.dictData = new ArrayList<>(Arrays.asList(word));
        ArticleDao.insert(DBHelper.getHelper(RuntimeEnvironment.getApplication()), article);
        return article;
    }

    @Test
    public void withoutNetworkTheHoursCachedListShowsAndADialogOffersToCloseWifiOrTheFullVersion() {
        // The first launch, with network, fills the cache. The second launch, without network,
        // falls back on that cache for its 3 rows.
        launchList();
        setNetwork(false);
        ArticleListActivity list = launchList();
        assertEquals(3, listOf(list).getCount());
        AlertDialog dialog = dialogSaying("No network connection. Articles can't be loaded.");
        assertEquals("No network", shadowOf(dialog).getTitle().toString());
        assertEquals("Close app", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Wi-Fi settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Without the unlocker, the neutral button opens the store page;
        // withTheUnlockerTheDialogTurnsOfflineModeOn shows it reads "Offline mode" once unlocked.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals("market://details?id=com.velnelia.language.e2l.ejn", store.getDataString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
        // The negative button, "Close app", finishes the list activity.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(list.isFinishing());
    }

    @Test
    public void offlineModeAndFuriganaStayOffWithoutTheUnlocker() {
        setOfflineMode(true);
        PreferenceHelper.setBooleanPreference(RuntimeEnvironment.getApplication(), MyPreferenceFragment.PREF_HIDE_FURIGANA, true);
        ArticleListActivity list = launchList();
        // 3 rows, the same count as the online list, shows that offline mode was ignored. In
        // offline mode only the single kept article would be listed.
        assertEquals(3, listOf(list).getCount());
        // The <rt> readings survive because hiding furigana is also locked without the unlocker.
        assertTrue(ArticleListActivityTest.titleOf(row(listOf(list), 0)).contains("<rt>"));
    }

    @Test
    public void withTheUnlockerTheDialogTurnsOfflineModeOn() {
        installUnlocker();
        setNetwork(false);
        launchList();
        AlertDialog dialog = dialogSaying("No network connection. Articles can't be loaded.");
        assertEquals("Offline mode", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        // Both the static flag and the stored preference must change, so the current screen and
        // later launches agree.
        assertTrue(ArticleListActivity.isOfflineMode);
        assertTrue(PreferenceHelper.getOfflineMode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void offlineModeListsOnlyKeptArticlesAndNotReadyOnesToast() throws IOException {
        installUnlocker();
        storeKeptArticle();
        ArticleListActivity online = launchList();
        // 4 rows: the site's 3 articles plus the kept one.
        assertEquals(4, listOf(online).getCount());

        setNetwork(false);
        ListView listView = listOf(online);
        // Row 0 is a site article with no kept files, so without network the click only toasts and
        // starts no activity.
        listView.performItemClick(row(listView, 0), 0, 0);
        assertEquals("This article is not available for offline view", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(online).getNextStartedActivity());

        setOfflineMode(true);
        PreferenceHelper.setBooleanPreference(online, MyPreferenceFragment.PREF_HIDE_FURIGANA, true);
        // A fresh launch picks up the offline preference set above; the online activity is not
        // reused.
        ArticleListActivity offline = launchList();
        assertEquals("Offline mode: showing downloaded articles only", ShadowToast.getTextOfLatestToast());
        assertEquals(1, listOf(offline).getCount());
        String title = ArticleListActivityTest.titleOf(row(listOf(offline), 0));
        assertTrue(title.contains("冬"));
        assertFalse(title.contains("<rt>"));
    }

    @Test
    public void keepForOfflineAsksForStorageThenDownloadsAndTheArticleOpensWithoutNetwork() {
        installUnlocker();
        ArticleListActivity list = launchList();
        AlertDialog ask = dialogSaying("Storage permission is needed to keep articles for offline view.");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no system permission dialog, so the grant is set on the application
        // and the result is fed to the activity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.onRequestPermissionsResult(ArticleListActivity.WRITE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // ArticleManager.isLoaded is a static flag the test polls until the article list has
        // loaded.
        waitFor(() -> ArticleManager.isLoaded);

        ImageButton download = row(listOf(list), 0).findViewById(R.id.article_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(R.drawable.ic_action_download, shadowOf(download.getDrawable()).getCreatedFromResId());
        download.performClick();
        // The icon switches to "downloaded" at once on click, before the files arrive; the wait
        // below covers the download itself.
        assertEquals(R.drawable.ic_action_downloaded, shadowOf(download.getDrawable()).getCreatedFromResId());
        Article listed = ArticleManager.getItems().get(0);
        // The mp3 counts as complete only when its length equals the file the local news site
        // serves for this article.
        waitFor(() -> new File(listed.downloadMp3Path).length() == new File(NewsSiteServer.ROOT, "k10015000003/k10015000003.mp3").length()
                && new File(listed.downloadImgPath).exists());
        Article stored = ArticleDao.selectSingleById(DBHelper.getHelper(list), "k10015000003");
        assertTrue(stored.IsOfflineReady());

        setNetwork(false);
        setOfflineMode(true);
        PreferenceHelper.setBooleanPreference(list, MyPreferenceFragment.PREF_HIDE_FURIGANA, true);
        ArticleListActivity offline = launchList();
        assertEquals(1, listOf(offline).getCount());
        ArticleDetailActivity detail = openRow(offline, 0);
        String page = pageOf(detail.findViewById(R.id.article_detail));
        // Offline, the page keeps the word ids but carries no <a> links; the words are marked with
        // <u> elements instead.
        assertTrue(page.contains("id=\"id-0002\"><ruby>"));
        assertTrue(page.contains("<u ") && !page.contains("<a "));
        assertFalse(page.contains("<rt>"));
        // Both meanings are already in the stored page, so the word entries can be shown without
        // network.
        assertTrue(page.contains("そだてる。せわを　して　おおきく　する。") && page.contains("こどもを　せわして　おとなに　する。"));
        ArticleDetailFragment fragment = (ArticleDetailFragment) detail.getFragmentManager()
                .findFragmentById(R.id.article_detail_container);
        // mediaPlayer is read by reflection. Its data source must be the local mp3 path, not a
        // network URL.
        MediaPlayer player = ReflectionHelpers.getField(fragment, "mediaPlayer");
        assertEquals(DataSource.toDataSource(listed.downloadMp3Path), shadowOf(player).getDataSource());
    }

    @Test
    public void theButtonComesBackWhenTheNetworkDoes() throws IOException {
        installUnlocker();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storeKeptArticle();
        setNetwork(false);
        setOfflineMode(true);
        ArticleListActivity list = launchList();
        // With no network, a kept article's button is hidden in offline mode.
        assertEquals(View.GONE, row(listOf(list), 0).findViewById(R.id.article_download).getVisibility());

        setNetwork(true);
        openRow(list, 0).onBackPressed();
        // Returning from the detail screen drives the same list activity through restart, start
        // and resume. The button's visibility is checked again after that, now that the network is
        // back.
        listController.restart().start().resume();
        assertEquals(View.VISIBLE, row(listOf(list), 0).findViewById(R.id.article_download).getVisibility());
    }

    @Test
    public void aKeptArticlesButtonDeletesItsFiles() throws IOException {
        installUnlocker();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Article kept = storeKeptArticle();
        ArticleListActivity list = launchList();

        // Index 3: the kept article is listed after the site's 3 articles.
        ImageButton button = row(listOf(list), 3).findViewById(R.id.article_download);
        assertEquals(R.drawable.ic_action_downloaded, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertFalse(new File(kept.downloadMp3Path).exists());
        assertEquals(R.drawable.ic_action_download, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Only the toast's presence is checked, not its wording.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
