/*
 * Renders web content as a transparent, non-interactive overlay: the constructor turns off clicks,
 * focus and caching, and touch dispatch is swallowed.
 */
package com.velnelia.language.e2l.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 不接收触摸事件的WebView
 */
public class NonClickableWebView extends WebView {

	@SuppressLint("NewApi")
	public NonClickableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Layout editor previews skip the setup below.
		if (isInEditMode()) {
			return;
		}
		setClickable(false);
		setLongClickable(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// setLayerType exists only from API 11, hence the NewApi suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		setBackgroundColor(Color.TRANSPARENT);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Skips super and returns false, so the WebView never handles touches and leaves them to
		// other views.
		return false;
	}

}
