/*
 * Plays audio from a URL through a MediaPlayer and swaps the given image button between pause and
 * play icons, disabling clicks while audio plays.
 */
package com.velnelia.language.e2l.helpers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.velnelia.language.e2l.ejn.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MediaUtils {
	
	MediaPlayer mediaPlayer;
	private ImageButton playButton;

	public MediaUtils(View convertView) {
		playButton = (ImageButton) convertView;

	}
	
	/**
	 * prepare() blocks until the source is ready, so the button switches to pause only after
	 * preparation succeeds. On IOException the player is released and the button is left
	 * unchanged.
	 */
	public void play(String url) {
	    try {
	    	Log.d("MediaUtils-play", url);
	    	mediaPlayer = new MediaPlayer();
	    	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mediaPlayer.setDataSource(url);
	    	mediaPlayer.prepare();

	    	this.onStart();
	    	
	    	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    		@Override
	    		public void onCompletion(MediaPlayer mediaPlayer) {
	    			// On completion the button is restored and the player released; each play call
	    			// creates a new player.
	    			onStop();
	    			mediaPlayer.release();
	    		}
	    	});
	    	
	    	mediaPlayer.start();
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mediaPlayer.release();
		} catch (IOException e) {
				e.printStackTrace();
				mediaPlayer.release();
		}
	}	

	private void onStart() {
		playButton.setImageResource(R.drawable.ic_action_pause);
		playButton.setClickable(false);
	}
	
	private void onStop() {
		playButton.setImageResource(R.drawable.ic_action_play);
		playButton.setClickable(true);
	}
}
