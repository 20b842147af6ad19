/*
 * An integer preference whose view stacks the standard preference row above a SeekBar that runs
 * from 0 to android:max. The stored value is loaded or defaulted when the preference is attached,
 * and copied into the bar on every bind. It is written back only when the user drags the bar and
 * the change listener accepts the move.
 */
package com.velnelia.language.e2l.Preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * An int preference set with a SeekBar under its title, from 0 to android:max.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int mMax;
	private int mValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The range is read once, at construction; if android:max is absent from the XML, the bar
		// runs from 0 to 100.
		mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// On restore, the fallback is mValue, which is still 0 here; persisting right away stores
		// the default before any drag.
		mValue = restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue;
		persistInt(mValue);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The standard row is added first, so the SeekBar is child 1, which is the index
		// onBindView reads.
		layout.addView(super.onCreateView(parent));
		layout.addView(new SeekBar(getContext()));
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		seekBar.setMax(mMax);
		// This progress change arrives with fromUser false, so onProgressChanged ignores it even
		// when an earlier bind already made this the listener.
		seekBar.setProgress(mValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the user's moves are stored, after the summary listener has taken them.
		if (fromUser && callChangeListener(progress)) {
			mValue = progress;
			persistInt(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
