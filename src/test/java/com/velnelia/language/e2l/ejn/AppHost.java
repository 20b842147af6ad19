package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.velnelia.helper.FileHelper;
import com.velnelia.language.e2l.common.Config;
import com.velnelia.language.e2l.db.DBHelper;

import newssite.NewsSiteServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the app's runs under Robolectric: the news site stand-in that the one
 * address setting points at, media info for its mp3 files as a device would decode them, fresh
 * app state for each run, and waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppHost.ShadowDevicePlayer.class)
public abstract class AppHost {
    static NewsSiteServer site;
    ActivityController<ArticleListActivity> listController;
    ActivityController<ArticleDetailActivity> detailController;

    @Before
    public void startHost() throws Exception {
        if (site == null) {
            site = NewsSiteServer.start();
        }
        Config.DATA_FILE_URL = site.dataFileUrl();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Each run starts as a new install in a new process: no database, no kept files.
        DBHelper last = ReflectionHelpers.getStaticField(DBHelper.class, "instance");
        if (last != null) {
            last.close();
        }
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        FileHelper.deleteDir(new File(ArticleManager.IMAGE_HOME).getParent());
        ArticleManager.clear();
        ArticleManager.isLoaded = false;
        ArticleListActivity.isOfflineMode = false;
        ArticleListActivity.isOfflineModeEnabled = false;
        ArticleListActivity.isUnlockerInstalled = false;
        ArticleListActivity.isWritePermissionGranted = true;
    }

    /** Only a test's own call installs the unlocker, the package that unlocks the pro features. */
    static void installUnlocker() {
        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = ArticleListActivity.ejnu;
        unlocker.applicationInfo = new ApplicationInfo();
        unlocker.applicationInfo.packageName = ArticleListActivity.ejnu;
        unlocker.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(unlocker);
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Launches the list as the launcher does and waits until its rows are in. */
    ArticleListActivity launchList() {
        listController = Robolectric.buildActivity(ArticleListActivity.class).setup();
        waitFor(() -> ArticleManager.isLoaded);
        return listController.get();
    }

    static ListView listOf(ArticleListActivity activity) {
        return ((ArticleListFragment) activity.getFragmentManager()
                .findFragmentById(R.id.article_list_frame_layout)).getListView();
    }

    /** The list's row at a position, as the list shows it. */
    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The page that the article's WebView was given, once it holds the new words. */
    static String pageOf(WebView webView) {
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("New words"));
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a row of the launched list and starts the detail activity that it asks for. */
    ArticleDetailActivity openRow(ArticleListActivity list, int position) {
        ListView listView = listOf(list);
        listView.performItemClick(row(listView, position), position, listView.getItemIdAtPosition(position));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        listController.pause().stop();
        detailController = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        return detailController.get();
    }

    /** The shown alert dialog, other than a progress dialog, whose message is the given text. */
    static AlertDialog dialogSaying(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass() == AlertDialog.class
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog says " + message);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A device's MediaPlayer answers getPlaybackParams; Robolectric's returns null. */
    @Implements(MediaPlayer.class)
    public static class ShadowDevicePlayer extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }
}
