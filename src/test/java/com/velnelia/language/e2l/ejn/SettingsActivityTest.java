/*
 * Tests the settings screen reached from an article's menu and the share action. The first test
 * opens an article and picks Settings, then builds SettingsActivity from the captured intent. It
 * checks the preference summaries and the entries locked without the unlocker. It then changes the
 * font size and dictionary language and resumes the article to see it re-rendered. Settings are
 * read back through PreferenceHelper, the same store the article screen uses.
 */
package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.velnelia.language.e2l.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsActivityTest extends AppHost {

    /** Picks a menu_main item as the action bar does and returns the activity it starts. */
    static Intent choose(Activity activity, int itemId) {
        // The handler runs directly with the item from the shadow's options menu. The intent it
        // starts is only recorded by the shadow, not launched.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(itemId));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsShowTheirSummariesAndANewFontSizeRerendersTheArticle() {
        ArticleDetailActivity detail = openRow(launchList(), 0);
        WebView webView = detail.findViewById(R.id.article_detail);
        pageOf(webView);
        Intent intent = choose(detail, R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the article screen stands for it being covered by settings; the
        // restart at 381 brings it back.
        detailController.pause().stop();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof MyPreferenceFragment);
        assertEquals("English", fragment.findPreference("pref_dictionary_language").getSummary());
        assertEquals("Stop", fragment.findPreference("pref_after_playback").getSummary());
        // Without the unlocker, each of these three entries is disabled and says so in its
        // summary.
        for (String locked : new String[]{"pref_offline_mode", "pref_hide_furigana", "pref_playback_speed"}) {
            assertFalse(fragment.findPreference(locked).isEnabled());
            assertEquals("Available in the full version", fragment.findPreference(locked).getSummary());
        }
        // pref_others: the full-version entry
        assertEquals(2, fragment.getPreferenceScreen().getPreferenceCount());

        Preference fontSize = fragment.findPreference("pref_font_size");
        assertEquals("16", fontSize.getSummary());
        ListView list = settings.get().findViewById(android.R.id.list);
        // Builds the preference's row view and takes its child at index 1 as the SeekBar, so this
        // depends on that layout's child order.
        SeekBar seekBar = (SeekBar) ((ViewGroup) fontSize.getView(null, list)).getChildAt(1);
        // The asserted summaries show that one DPAD_RIGHT press on the bar moves the size from 16
        // to 18.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("18", fontSize.getSummary());
        // The new size is stored at once, so the paused article screen can already read it.
        assertEquals(18, PreferenceHelper.getWebViewFontSize(detail));

        ListPreference language = (ListPreference) fragment.findPreference("pref_dictionary_language");
        // as the list's dialog does when Japanese is picked
        if (language.getOnPreferenceChangeListener().onPreferenceChange(language, "ja")) {
            // The value is set only if the listener accepts it, matching the check-then-store
            // order of a ListPreference dialog.
            language.setValue("ja");
        }
        assertEquals("Japanese", language.getSummary());

        settings.pause().stop().destroy();
        // Resuming the article screen is what applies the changed font size and dictionary
        // language to its page.
        detailController.restart().start().resume();
        assertEquals(18, webView.getSettings().getDefaultFontSize());
        // With Japanese chosen, word links point at a weblio.jp entry, here for 野菜.
        assertTrue(pageOf(webView).contains("href=\"http://www.weblio.jp/content/野菜\""));
        // The changed-display flag is cleared once the article has re-rendered, so the next resume
        // does not render again.
        assertFalse(PreferenceHelper.getChangedDisplaySetting(detail));
    }

    @Test
    public void shareSendsTheStoreLinkFromTheListAndTheArticle() {
        ArticleListActivity list = launchList();
        // The same share check runs on the list and on an article opened from it.
        for (Activity activity : new Activity[]{list, openRow(list, 0)}) {
            Intent share = choose(activity, R.id.action_share);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals("https://play.google.com/store/apps/details?id=com.velnelia.language.e2l.ejn",
                    share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
