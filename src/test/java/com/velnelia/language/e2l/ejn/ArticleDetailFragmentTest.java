/*
 * Drives the article screen's audio controls against Robolectric's MediaPlayer shadow, whose clips
 * AppHost gives a length of 10000 ms. It checks play and pause, forward and rewind, seeking,
 * looping, speed, and the previous and next buttons. A second test checks that, with the
 * after-playback setting at "1", the end of a clip opens and plays the next article even after the
 * activity state has been saved. The helpers read the fragment's private player by reflection and
 * read each button's image from its drawable shadow.
 */
package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnelia.language.e2l.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class ArticleDetailFragmentTest extends AppHost {

    /**
     * Idling commits any pending fragment transaction, and pageOf waits until the page holds the
     * new words, so the returned fragment is fully shown.
     */
    static ArticleDetailFragment shown(ArticleDetailActivity detail) {
        shadowOf(Looper.getMainLooper()).idle();
        ArticleDetailFragment fragment = (ArticleDetailFragment) detail.getFragmentManager()
                .findFragmentById(R.id.article_detail_container);
        pageOf(fragment.getView().findViewById(R.id.article_detail));
        return fragment;
    }

    static MediaPlayer playerOf(ArticleDetailFragment fragment) {
        return ReflectionHelpers.getField(fragment, "mediaPlayer");
    }

    static int imageOf(ImageButton button) {
        // Returns the resource id the drawable was created from, for comparison with R.drawable
        // values.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theControlsDriveTheArticlesAudio() {
        ArticleDetailActivity detail = openRow(launchList(), 0);
        ArticleDetailFragment fragment = shown(detail);
        MediaPlayer player = playerOf(fragment);
        ImageButton play = detail.findViewById(R.id.media_player_play);

        // The bar's maximum matches the clip length of 10000 ms.
        assertEquals(10000, ((SeekBar) detail.findViewById(R.id.media_player_seekbar)).getMax());
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_action_pause, imageOf(play));
        // A length of 10000 ms is shown as 0:10.
        assertEquals("0:10", ((TextView) detail.findViewById(R.id.media_player_total_time)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        detail.findViewById(R.id.media_player_forward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After 4000 ms of play, forward lands near 7000, so the jump is about 3000 ms; the
        // allowed margin is 150.
        assertEquals(7000, player.getCurrentPosition(), 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        detail.findViewById(R.id.media_player_rewind).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Play continues to about 7200 ms; rewinding 3000 ms gives 4200, and the next 100 ms of
        // play brings it to about 4300.
        assertEquals(4300, player.getCurrentPosition(), 300);
        assertEquals("0:04", ((TextView) detail.findViewById(R.id.media_player_current_time)).getText().toString());

        ImageButton repeat = detail.findViewById(R.id.media_player_repeat);
        repeat.performClick();
        assertTrue(player.isLooping());
        assertEquals(R.drawable.ic_action_repeat_on, imageOf(repeat));

        Spinner speed = detail.findViewById(R.id.media_player_play_speed);
        // The spinner starts on "100"; item 4 sets the player speed to 1.5, as the next assertion
        // shows.
        assertEquals("100", speed.getSelectedItem());
        speed.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5f, player.getPlaybackParams().getSpeed(), 0.001f);

        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_action_play, imageOf(play));
        // paused, the seek bar stays where it is put
        SeekBar seekbar = detail.findViewById(R.id.media_player_seekbar);
        // While playing, position updates would move the bar; paused, a hand-set 6000 must survive
        // 300 ms of looper time.
        seekbar.setProgress(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(6000, seekbar.getProgress());

        // On the first article there is no previous one, so the button is disabled.
        assertFalse(detail.findViewById(R.id.media_player_prev).isEnabled());
        // Play resumes before moving on, and the next article's player is then expected to be
        // playing as well.
        play.performClick();
        detail.findViewById(R.id.media_player_next).performClick();
        ArticleDetailFragment next = shown(detail);
        // its third word has no meaning in the dictionary
        String page = pageOf(next.getView().findViewById(R.id.article_detail));
        assertTrue(page.contains("図書館") && page.contains("3. "));
        assertTrue(playerOf(next).isPlaying());
        assertTrue(detail.findViewById(R.id.media_player_prev).isEnabled());
    }

    @Test
    public void afterPlaybackTheNextArticlePlaysEvenOnceTheStateIsSaved() {
        ArticleDetailActivity detail = openRow(launchList(), 1);
        // The setting is stored before the fragment is shown, so the fragment reads "1" from the
        // start.
        PreferenceHelper.setStringPreference(detail, MyPreferenceFragment.PREF_AFTER_PLAYBACK, "1");
        ArticleDetailFragment fragment = shown(detail);
        detail.findViewById(R.id.media_player_play).performClick();
        // After onSaveInstanceState, a plain FragmentTransaction.commit throws, so this checks
        // that the switch to the next article still happens.
        detailController.saveInstanceState(new Bundle());

        // 10500 ms passes the end of the 10000 ms clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        ArticleDetailFragment next = shown(detail);
        assertTrue(next != fragment);
        // Row 1 is followed by the third article, the one about 北海道.
        assertTrue(pageOf(next.getView().findViewById(R.id.article_detail)).contains("北海道"));
        assertTrue(playerOf(next).isPlaying());
    }
}
