/*
 * Checks under Robolectric that banner ads appear on both the list and article screens only until
 * the unlocker package is installed. It also checks that the full-version prompt waits for enough
 * launches and elapsed time, and stays away after the user declines. Prompts are found by their
 * message text through dialogSaying.
 */
package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class AdsAndPromptsTest extends AppHost {

    static final String PRO_MESSAGE = "No ads, offline mode, hidden furigana and playback speed.";

    /**
     * Turns dialogSaying's AssertionError into false, so a test can assert that the prompt is
     * absent.
     */
    static boolean proPromptShown() {
        try {
            dialogSaying(PRO_MESSAGE);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    @Test
    public void aBannerGoesIntoTheListAndTheArticleOnlyWithoutTheUnlocker() {
        ArticleListActivity list = launchList();
        ViewGroup listAds = list.findViewById(R.id.article_list_ads_container);
        // Without the unlocker, the list's ad container holds exactly one child, an AdView.
        assertEquals(1, listAds.getChildCount());
        assertTrue(listAds.getChildAt(0) instanceof AdView);
        ViewGroup detailAds = openRow(list, 0).findViewById(R.id.article_detail_ads_container);
        assertTrue(detailAds.getChildAt(0) instanceof AdView);

        // Later launches find the installed package, so the same two containers stay empty.
        installUnlocker();
        ArticleListActivity unlocked = launchList();
        assertEquals(0, ((ViewGroup) unlocked.findViewById(R.id.article_list_ads_container)).getChildCount());
        assertEquals(0, ((ViewGroup) openRow(unlocked, 0).findViewById(R.id.article_detail_ads_container)).getChildCount());
    }

    @Test
    public void theFullVersionPromptComesOnTheSeventhLaunchAfterFiveDaysUntilNever() {
        ArticleListActivity list = null;
        // Six launches count toward the prompt without showing it.
        for (int launch = 1; launch <= 6; launch++) {
            list = launchList();
        }
        assertTrue(!proPromptShown());
        // five days go by since the first launch
        SharedPreferences prefs = list.getSharedPreferences("proversion2", 0);
        long firstLaunch = prefs.getLong("proversion_date_firstlaunch2", 0);
        // Moving the stored first-launch time five days into the past lets the seventh launch meet
        // the time condition without waiting.
        prefs.edit().putLong("proversion_date_firstlaunch2", firstLaunch - Duration.ofDays(5).toMillis()).commit();
        launchList();
        AlertDialog prompt = dialogSaying(PRO_MESSAGE);
        assertEquals("Full version", shadowOf(prompt).getTitle().toString());

        // The negative button declines. Idling runs the work the click posts, and the reset clears
        // the list of shown dialogs, so the check after the next launch sees only new dialogs.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        launchList();
        assertTrue(!proPromptShown());
    }
}
