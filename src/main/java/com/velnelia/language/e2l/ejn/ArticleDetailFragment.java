/*
 * Shows one article in a WebView and plays its audio, with moves to neighbouring articles in
 * ArticleManager's list. onCreate looks up the article by id in the database. onCreateView either
 * renders it at once or, when the body or word list is missing, runs LoadArticleDetailTask, whose
 * result comes back through processFinish; both paths end in loadArticle. loadArticle builds the
 * HTML via getContent, wires the MediaPlayer and its controls, and raises the read and view
 * counters. A Handler-posted updateSongTime refreshes the seekbar and time labels every 100 ms
 * while playing, and reload swaps in a new instance of this fragment instead of restarting the
 * activity.
 */
package com.velnelia.language.e2l.ejn;

import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnelia.helper.FileHelper;
import com.velnelia.helper.StringHelper;
import com.velnelia.helper.constants.Sort;
import com.velnelia.language.e2l.db.ArticleDao;
import com.velnelia.language.e2l.db.DBHelper;
import com.velnelia.language.e2l.helpers.AppHelper;
import com.velnelia.language.e2l.helpers.Constants;
import com.velnelia.language.e2l.helpers.JsonHelper;
import com.velnelia.language.e2l.helpers.PreferenceHelper;
import com.velnelia.language.e2l.logger.Logger;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.objects.Word;
import com.velnelia.language.e2l.task.AsyncResponse;
import com.velnelia.language.e2l.task.LoadArticleDetailTask;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleDetailFragment extends BaseFragment implements AsyncResponse {
    /**
     * Argument key for the article id; onCreate looks up the article only when this key is
     * present.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Argument key telling the new instance to start audio as soon as loadArticle has prepared the
     * player; reload sets it.
     */
    public static final String ARG_IS_AUTO_PLAY = "is_auto_play";
    View rootView;
    WebView webView;

    /**
     * Created in loadArticle only when the article has an mp3 URL and stays null otherwise, which
     * is why onPause and onDestroyView check it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Current playback position in milliseconds, written by the ticker, by play and by seekbar
     * drags; rewind and forward jump relative to it.
     */
    private int startTime = 0;
    /**
     * Track duration in milliseconds, taken from getDuration after prepare and used as the seekbar
     * maximum.
     */
    private int finalTime = 0;
    private Article article;
    /**
     * Neighbours in ArticleManager.getItems order, set in onCreateView; null at either end of the
     * list, which disables the matching button and blocks auto advance that way.
     */
    private Article nextArticle;
    private Article prevArticle;
    /**
     * Created with the fragment, so updateSongTime runs on that thread's looper and may touch
     * views.
     */
    private Handler myHandler = new Handler();

    public TextView currentTimeField;
    public TextView totalTimeField;
    private SeekBar seekbar;
    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    private ImageButton repeatButton;
    private Spinner playSpeedSpinner;

    /**
     * Horizontal indeterminate bar placed on the window decor view and handed to
     * LoadArticleDetailTask.
     */
    ProgressBar progressBar;
    /**
     * Guard so seekbar.setMax runs only on the first loadArticle of this instance: 0 before, 1
     * after.
     */
    public int oneTimeOnly = 0;

    /**
     * Cleared after the first automatic play so a later loadArticle on the same instance does not
     * start playback again.
     */
    boolean autoPlay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an id the article stays null, onCreateView skips the WebView setup and no
        // progress bar is created.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            article = ArticleDao.selectSingleById(DBHelper.getHelper(getActivity()), getArguments().getString(ARG_ITEM_ID));
            autoPlay = getArguments().getBoolean(ARG_IS_AUTO_PLAY);
            progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
            // LayoutParams takes pixels, so the bar is full width and 24 px tall.
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 24));
            progressBar.setIndeterminate(true);
            // Added to the decor view so the bar overlays the whole window rather than living
            // inside the fragment layout.
            FrameLayout decorView = (FrameLayout)getActivity().getWindow().getDecorView();
            decorView.addView(progressBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article_detail, container, false);
        int pos = ArticleManager.getPosition(article);
        // With no listed articles there is nothing to show, so the activity is closed; the rest of
        // this method still runs on this pass.
        if (ArticleManager.getItems().size() <= 0 && isAdded()) {
            // back to list
            getActivity().finish();
        }
        // Shows a one-based position, e.g. pos 0 with 12 sorted items gives "(1/12)"; the total
        // comes from the descending sorted list's size.
        getActivity().setTitle(getString(R.string.app_name) + String.format(" (%d/%d)", pos + 1, ArticleManager.getSortedItems(Sort.DESC).size()));
        if (pos < ArticleManager.getItems().size() - 1) {
            nextArticle = ArticleManager.getItems().get(pos + 1);
        }
        if (pos > 0) {
            prevArticle = ArticleManager.getItems().get(pos - 1);
        }
        if (article != null) {
            webView = rootView.findViewById(R.id.article_detail);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDefaultFontSize(PreferenceHelper.getWebViewFontSize(getActivity()));

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // Rendering needs both the body and a non-empty word list; if either is missing the
            // full record is fetched first.
            if (!StringUtils.isEmpty(article.content) && article.dictData != null && article.dictData.size() > 0) {
                loadArticle(article, rootView);
            }
            else {
                webView.loadData(getString(R.string.loading), "text/html; charset=utf-8", "utf-8");
                // The task gets the progress bar to show while it works; its result returns
                // through processFinish because delegate is this fragment.
                LoadArticleDetailTask asyncTask = new LoadArticleDetailTask(getActivity(), this.progressBar, false);
                asyncTask.delegate = this;
                asyncTask.execute(article);
            }
        }
        return rootView;
    }

    /**
     * Returns a full-width image tag to place above the body, or an empty string when
     * JsonHelper.isContainTag finds an img tag in the body or no usable path exists. Sources are
     * tried in order: downloaded file, cached file, then the article's own image; only paths
     * containing .jpg, .jpeg or .png in any case are used, and onerror hides an image that fails
     * to load.
     */
    protected String getImageHtml(Article article) {
        String html = "";

        if (!JsonHelper.isContainTag(article.content, "img")) {
            String imgUrl = "";
            if (FileHelper.checkFileExistence(article.downloadImgPath)) {
                imgUrl = "file://" + article.downloadImgPath;
            }
            else if (FileHelper.checkFileExistence(article.imgCacheUrl)) {
                imgUrl = "file://" + article.imgCacheUrl;
            }
            else {
                imgUrl = article.getImg();
            }

            if (StringUtils.isNotEmpty(imgUrl) && (imgUrl.toLowerCase().contains(".jpg") || imgUrl.toLowerCase().contains(".jpeg") || imgUrl.toLowerCase().contains(".png"))) {
                html = "<img onerror='this.style.display = \"none\"' src=\"%s\" width=\"%s\"></img></br>";
                html = String.format(html, imgUrl, "100%");
            }
        }

        return html;
    }

    /**
     * Wraps the title, with furigana removed when that setting is on, in a bold div; an empty
     * title gives an empty string.
     */
    protected String getTitleHtml(Article article) {
        String html = "";
        String title = getStringWithoutRuby(article.title);
        if (StringUtils.isNotEmpty(title)) {
            html = "<div><b>%s</b></div></br>";
            html = String.format(html, title);
        }

        return html;
    }

    /**
     * Starts audio, syncs labels and seekbar to the current position at once, schedules the ticker
     * to repeat every 100 ms and swaps the icon to pause. Needs mediaPlayer, seekbar and
     * playButton as set up by loadArticle.
     */
    public void play() {
        mediaPlayer.start();
        startTime = mediaPlayer.getCurrentPosition();
        setTime();
        seekbar.setProgress(startTime);
        myHandler.postDelayed(updateSongTime, 100);
        playButton.setImageResource(R.drawable.ic_action_pause);
    }

    /**
     * Removing the callback stops the ticker, so the seekbar holds the paused position.
     */
    public void pause() {
        mediaPlayer.pause();
        myHandler.removeCallbacks(updateSongTime);
        playButton.setImageResource(R.drawable.ic_action_play);
    }

    /**
     * Called by the play button, whose listener is only attached after the player has been
     * prepared.
     */
    public void togglePlay() {
        if (mediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when the article has no audio or loadArticle has not run yet.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.checkOnlineState(getActivity(), false);

        // Display preferences changed elsewhere set this flag; the page is rebuilt with the new
        // font size and the flag is cleared so the rebuild happens once per change.
        if (webView != null && PreferenceHelper.getChangedDisplaySetting(getActivity())) {
            WebSettings settings = webView.getSettings();
            settings.setDefaultFontSize(PreferenceHelper.getWebViewFontSize(getActivity()));
            webView.loadDataWithBaseURL(null, getContent(), "text/html; charset=utf-8", "utf-8", null);
            PreferenceHelper.setChangedDisplaySetting(getActivity(), false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the player's resources when the view goes; mediaPlayer must not be used
        // afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Only posted to myHandler as a Runnable and never started as a thread, so run executes on the
     * handler's thread. Each run copies the position into startTime, updates labels and seekbar,
     * and reposts itself 100 ms later; any exception, e.g. from a released player, ends the loop.
     */
    private Thread updateSongTime = new Thread() {
        @Override
        public void run() {
            try {
                startTime = mediaPlayer.getCurrentPosition();
                setTime();
                seekbar.setProgress(startTime);
                myHandler.postDelayed(this, 100);
            }
            catch (Exception e) {
                myHandler.removeCallbacksAndMessages(this);
            }
        }
    };

    /**
     * Both labels are formatted from milliseconds by StringHelper.getMediaTime.
     */
    protected void setTime() {
        currentTimeField.setText(StringHelper.getMediaTime(startTime));
        totalTimeField.setText(StringHelper.getMediaTime(finalTime));
    }

    /**
     * Renders the article and counts it as read, then, when an mp3 URL exists, builds and prepares
     * the player and wires every control; ends by raising the view count. The read count raised
     * here decides when reload shows an ad.
     */
    protected void loadArticle(Article article, View rootView) {
        PreferenceHelper.setReadNewsCount(getActivity(), PreferenceHelper.getReadNewsCount(getActivity()) + 1);

        webView.loadDataWithBaseURL(null, getContent(), "text/html; charset=utf-8", "utf-8", null);
        if (StringUtils.isNotEmpty(article.mp3Url)) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // A downloaded copy is preferred over streaming from the URL.
                if (FileHelper.checkFileExistence(article.downloadMp3Path)) {
                    mediaPlayer.setDataSource(article.downloadMp3Path);
                }
                else {
                    mediaPlayer.setDataSource(article.mp3Url);
                }
                // Setting the speed needs API 23; on older versions the saved speed is ignored and
                // the spinner is hidden below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // API >= 23
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(PreferenceHelper.getPlayBackSpeed(getActivity())));

                playSpeedSpinner = rootView.findViewById(R.id.media_player_play_speed);
                playSpeedSpinner.setVisibility(View.VISIBLE);
                List<String> list = Arrays.asList(getResources().getStringArray(R.array.pref_playback_speed_name));
                final List<String> listValues = Arrays.asList(getResources().getStringArray(R.array.pref_playback_speed_value));
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.getActivity(), R.layout.playspeed_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                playSpeedSpinner.setAdapter(dataAdapter);
                // Preselects the entry whose value equals the saved speed's string form, e.g. 1.0f
                // gives "1.0"; indexOf gives -1 when no value matches. The false argument turns
                // off animation.
                playSpeedSpinner.setSelection(listValues.indexOf(String.valueOf(PreferenceHelper.getPlayBackSpeed(getActivity()))), false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // API >= 23
                    playSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Parses the shown name, not the value array: an item shown as 125%
                            // becomes 125 / 100 = 1.25.
                            float speed = Float.parseFloat(parent.getItemAtPosition(position).toString().replace("%", "")) / 100f;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API >= 23
                                boolean isPlaying = mediaPlayer.isPlaying();
                                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                                // changing the speed starts playback, so keep a paused player paused
                                if (!isPlaying && mediaPlayer.isPlaying())
                                    mediaPlayer.pause();
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                else
                    playSpeedSpinner.setVisibility(View.GONE);

                // prepare is synchronous and must follow setDataSource and precede getDuration; an
                // IOException here jumps to the catch, which hides the audio panel.
                mediaPlayer.prepare();

                currentTimeField = rootView.findViewById(R.id.media_player_current_time);
                totalTimeField = rootView.findViewById(R.id.media_player_total_time);
                seekbar = rootView.findViewById(R.id.media_player_seekbar);
                seekbar.setClickable(false);
                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Remembers whether audio was playing when a drag began so playback can resume
                    // after it.
                    boolean isPlaying;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Fires for user drags and for the ticker's own setProgress, so startTime
                        // and the labels follow either source.
                        startTime = progress;
                        setTime();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        isPlaying = mediaPlayer.isPlaying();
                        // Pausing during a drag stops the ticker from moving the thumb under the
                        // finger.
                        if (isPlaying) {
                            pause();
                            myHandler.removeCallbacks(updateSongTime);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The player seeks only on release, to the last dragged position held in
                        // startTime.
                        mediaPlayer.seekTo(startTime);
                        if (isPlaying) {
                            play();
                            myHandler.postDelayed(updateSongTime, 0);
                        }
                    }
                });
                finalTime = mediaPlayer.getDuration();

                if (oneTimeOnly == 0) {
                    seekbar.setMax(finalTime);
                    oneTimeOnly = 1;
                }

                playButton = rootView.findViewById(R.id.media_player_play);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        togglePlay();
                    }
                });
                // At track end: with repeat on, restart from zero; otherwise, following the
                // after-playback preference, load the next or previous article with autoplay if it
                // exists; else stop the ticker and show the play icon.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mediaPlayer.isLooping()) {
                            pause();
                            mediaPlayer.seekTo(0);
                            play();
                            Logger.debug("Repeat");
                        }
                        else if (PreferenceHelper.AFTER_PLAYBACK_PLAY_NEXT == PreferenceHelper.getAfterPlayBack(getActivity()) && nextArticle != null) {
                            Logger.debug("Auto Next");
                            reload(nextArticle, true);
                        }
                        else if (PreferenceHelper.AFTER_PLAYBACK_PLAY_PREV == PreferenceHelper.getAfterPlayBack(getActivity()) && prevArticle != null) {
                            Logger.debug("Auto Prev");
                            reload(prevArticle, true);
                        }
                        else {
                            onStop();
                            myHandler.removeCallbacks(updateSongTime);
                            playButton.setImageResource(R.drawable.ic_action_play);
                        }
                    }
                });

                prevButton = rootView.findViewById(R.id.media_player_prev);

                // Disabled at the start of the list, where prevArticle is null.
                prevButton.setEnabled(prevArticle != null);
                prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("Prev");
                        // The new fragment plays automatically only if audio is playing at the
                        // moment of the tap.
                        reload(prevArticle, mediaPlayer.isPlaying());
                    }
                });

                nextButton = rootView.findViewById(R.id.media_player_next);
                nextButton.setEnabled(nextArticle != null);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("Next");
                        reload(nextArticle, mediaPlayer.isPlaying());
                    }
                });

                rewindButton = rootView.findViewById(R.id.media_player_rewind);
                rewindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("Rewind");
                        if (mediaPlayer.isPlaying()) {
                            // Jumps back JUMP_TIME from the last known position; does nothing
                            // while paused.
                            mediaPlayer.seekTo(startTime - ArticleManager.JUMP_TIME);
                        }
                    }
                });

                forwardButton = rootView.findViewById(R.id.media_player_forward);
                forwardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("Forward");
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.seekTo(startTime + ArticleManager.JUMP_TIME);
                        }
                    }
                });

                repeatButton = rootView.findViewById(R.id.media_player_repeat);
                repeatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("Repeat");
                        toggleRepeat();
                    }
                });

                // Set by reload when leaving a playing article or after auto advance.
                if (autoPlay) {
                    play();
                    autoPlay = false;
                }
            } catch (IOException e) {
                // A failure setting up the player hides the whole audio panel while the page text
                // stays.
                e.printStackTrace();
                View audioPanel = rootView.findViewById(R.id.detail_media_player);
                audioPanel.setVisibility(View.GONE);
            }
        }

        // Update view counter for article
        article.view++;
        // The view count is bumped both in memory, on the listed copy too, and in the database.
        int pos = ArticleManager.getPosition(article);
        // Only a non-negative position points into the list; otherwise just the local object and
        // the database change.
        if (pos >= 0) {
            ArticleManager.getItems().get(pos).view = article.view;
        }
        ArticleDao.increaseView(DBHelper.getHelper(getActivity()), article.id);
    }

    /**
     * Builds the full page from title, image, body and word list, or returns a loading text while
     * the body is empty. Images are resized and ruby removed before dictionary links are added,
     * and title and image are prepended afterwards, so they never pass through addDictionaryUrl.
     */
    protected String getContent() {
        String html = "";
        if (article != null && !StringUtils.isEmpty(article.content)) {
            html = StringHelper.get(getStringWithoutRuby(displayImages(article.content)), "");

            // Add url's for translation dictionary
            html = addDictionaryUrl(html, article.dictData);
            html = getTitleHtml(article) + getImageHtml(article) + html;

            // Add horizontal rule
            html += "<hr>";

            // Add New word
            html += String.format("<div style=\"margin-bottom:5px\"><b>%s:</b></div>", getString(R.string.new_word));
            // Each word becomes a numbered entry, e.g. the second word with meanings A and B
            // renders "2. word:", a line break, then one bulleted line per meaning; a single
            // meaning stays on the same line and none closes the div at once.
            if (article.dictData != null) {
                for (int i = 0; i < article.dictData.size(); i++) {
                    Word word = article.dictData.get(i);
                    html += String.format("<div style=\"margin-bottom:10px\"><b><i>%d. %s:</i></b>", (i + 1), getStringWithoutRuby(word.word));
                    if (word.arrMeanings.size() == 0) {
                        html += "</div>";
                    }
                    else if (word.arrMeanings.size() == 1) {
                        html += String.format(" %s</br></div>", getStringWithoutRuby(word.arrMeanings.get(0)));
                    }
                    else {
                        html += "</br>";
                        for (int j = 0; j < word.arrMeanings.size(); j++) {
                            html += String.format("&nbsp;&nbsp;&nbsp;・%s</br>", getStringWithoutRuby(word.arrMeanings.get(j)));
                        }
                        html += "</div>";
                    }
                }
            }
        }
        else {
            // Falls back to a fixed English string when detached, since getString needs an
            // attached context.
            html = (isAdded() && getActivity() != null) ? getString(R.string.loading) : "Loading...";
        }
        return html;
    }

    /**
     * Forces every img in the body to full width with an inline style; Jsoup.parse builds a whole
     * document, so the result carries html, head and body wrappers.
     */
    protected String displayImages(String input) {
        Document doc = Jsoup.parse(input);
        Elements images = doc.getElementsByTag("img");
        if (images != null && images.size() > 0) {
            for (Element img : images) {
                img.attr("style", "width:100%");
            }
        }
        return doc.html();
    }

    /**
     * Remove ruby tags from input html
     */
    protected String getStringWithoutRuby(String input) {
        // Only when the hide-furigana setting is on; removing rt elements keeps each ruby's base
        // text and drops its reading.
        if (PreferenceHelper.getHideFurigana(getActivity()) && !StringUtils.isEmpty(input)) {
            Document doc = Jsoup.parse(input);
            Elements rubyElements = doc.getElementsByTag("rt");
            rubyElements.remove();
            input = doc.html();
        }
        return input;
    }

    /**
     * Get kanji string to translate
     */
    protected String getKanji(String input) {
        // Unlike getStringWithoutRuby this always strips readings and returns plain text with no
        // markup.
        if (!StringUtils.isEmpty(input)) {
            Document doc = Jsoup.parse(input);
            Elements rubyElements = doc.getElementsByTag("rt");
            rubyElements.remove();
            input = doc.text();
        }
        return input;
    }

    /**
     * Turns body anchors into dictionary lookups when a dictionary exists for the chosen language,
     * a word list exists and the network is up: each href becomes the dictionary base plus the
     * anchor's text with readings removed. Otherwise anchors are rewritten as underline tags by
     * plain text replacement, so words stay marked but do not link.
     */
    protected String addDictionaryUrl(String input, List<Word> lsWord) {
        String html = "";
        if (Constants.DICTIONARIES.containsKey(PreferenceHelper.getDictionaryLanguage(getActivity())) && lsWord != null && AppHelper.IsNetworkConnected(getActivity())) {
            Document doc = Jsoup.parse(input);
            Elements anchorElements = doc.getElementsByTag("a");
            for (Element a : anchorElements) {
                // The clone loses its rt elements so the lookup uses the base text while the shown
                // anchor keeps its furigana.
                Element aClone = a.clone();
                Elements rubyElements = aClone.getElementsByTag("rt");
                rubyElements.remove();
                a.attr("href", Constants.DICTIONARIES.get(PreferenceHelper.getDictionaryLanguage(getActivity())) + aClone.text());
            }
            html = doc.html();
        }
        else {
            html = input.replaceAll("<a", "<u").replaceAll("</a>", "</u>");
        }
        return html;
    }

    protected void reload(Article article, boolean isAutoPlay) {
        // Without the unlocker, an ad shows when the read count is a multiple of 3, e.g. after the
        // 3rd, 6th or 9th article read.
        if (!ArticleListActivity.isUnlockerInstalled && PreferenceHelper.getReadNewsCount(getActivity()) % 3 == 0) {
            AppHelper.showInterstitialAd();
            // Reload ad
            if (isAdded() && getActivity() != null && getActivity() instanceof ArticleDetailActivity) {
                ((ArticleDetailActivity)getActivity()).initialize();
            }
        }


        // Replace fragment instead of restart activity
        Bundle arguments = new Bundle();
        arguments.putString(ArticleDetailFragment.ARG_ITEM_ID, article.id);
        arguments.putBoolean(ArticleDetailFragment.ARG_IS_AUTO_PLAY, isAutoPlay);
        // A fresh instance runs onCreate and onCreateView again, loading the new article and
        // recomputing its neighbours.
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.setArguments(arguments);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // Removing this fragment and adding the new one in one transaction swaps them in the
        // container.
        trans.remove(this);
        try {
            // commit throws IllegalStateException once the activity state has been saved. In that
            // case a new transaction does the same with commitAllowingStateLoss.
            trans.add(R.id.article_detail_container, fragment).commit();
        }
        catch (IllegalStateException ex) {
            getFragmentManager().beginTransaction().remove(this)
                    .add(R.id.article_detail_container, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void processFinish(Object output) {
        // The task may finish after the fragment is detached; its result is then dropped.
        if (isAdded()) {
            this.article = (Article) output;
            loadArticle(this.article, rootView);
        }
    }

    /**
     * Flips looping and shows the matching icon; needs mediaPlayer and repeatButton as set up by
     * loadArticle.
     */
    public void toggleRepeat() {
        mediaPlayer.setLooping(!mediaPlayer.isLooping());
        if (mediaPlayer.isLooping()) {
            repeatButton.setImageResource(R.drawable.ic_action_repeat_on);
        }
        else {
            repeatButton.setImageResource(R.drawable.ic_action_repeat);
        }
    }

}
