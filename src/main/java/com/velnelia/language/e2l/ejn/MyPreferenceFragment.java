package com.velnelia.language.e2l.ejn;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnelia.language.e2l.Preference.SeekBarPreference;
import com.velnelia.language.e2l.helpers.PreferenceHelper;

/**
 * Shows the general and other setting preferences.
 */
public class MyPreferenceFragment extends PreferenceFragment {
    /**
     * Preference keys. findPreference and the shared-preference listener look preferences up by
     * these exact strings, so they must match the keys in the preference XML resources.
     */
    public static String PREF_DICTIONARY_LANGUAGE = "pref_dictionary_language";
    public static String PREF_AFTER_PLAYBACK = "pref_after_playback";
    public static String PREF_FONT_SIZE = "pref_font_size";
    public static String PREF_OFFLINE_MODE = "pref_offline_mode";
    public static String PREF_HIDE_FURIGANA = "pref_hide_furigana";
    public static String PREF_PLAYBACK_SPEED = "pref_playback_speed";

    /**
     * Stored as true through PreferenceHelper whenever font size, furigana or dictionary language
     * changes. This class never sets it back to false.
     */
    public static String PREF_IS_CHANGE_DISPLAY_SETTING = "PREF_IS_CHANGE_DISPLAY_SETTING";
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // value must be non-null. Both callers pass either a boxed stored value or the
            // framework's new value.
            String stringValue = value.toString();

            // This check comes before the generic ListPreference branch so the speed entry gets a
            // "%" suffix. Moved after it, the suffix would be lost.
            if (PREF_PLAYBACK_SPEED.equalsIgnoreCase(preference.getKey())) {
                if (preference.isEnabled()) {
                    // For list preferences, look up the correct display value in
                    // the preference's 'entries' list.
                    ListPreference listPreference = (ListPreference) preference;
                    // findIndexOfValue returns -1 for a value not among the list values, and the
                    // summary is then cleared to null.
                    int index = listPreference.findIndexOfValue(stringValue);

                    // Set the summary to reflect the new value.
                    preference
                            .setSummary(index >= 0 ? listPreference.getEntries()[index] + "%" : null);
                } else {
                    // Without the unlocker the preference is disabled, and it shows the
                    // offline-mode description instead of its value.
                    stringValue = getString(R.string.pref_description_offline_mode);

                    // Set the summary to reflect the new value.
                    preference.setSummary(stringValue);

                }
            } else if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference
                        .setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else if (PREF_OFFLINE_MODE.equalsIgnoreCase(preference.getKey())) {
                if (preference.isEnabled()) {

                    // Booleans arrive as their string form, so only "true" (any case) counts as
                    // on.
                    if (!Boolean.valueOf(stringValue)) {
                        stringValue = getString(R.string.pref_description_offline_mode_false);
                    } else {
                        stringValue = getString(R.string.pref_description_offline_mode_true);
                    }
                } else {
                    stringValue = getString(R.string.pref_description_offline_mode);
                }

                // Set the summary to reflect the new value.
                preference.setSummary(stringValue);
            } else if (PREF_HIDE_FURIGANA.equalsIgnoreCase(preference.getKey())) {
                if (preference.isEnabled()) {

                    if (!Boolean.valueOf(stringValue)) {
                        stringValue = getString(R.string.pref_disable);
                    } else {
                        stringValue = getString(R.string.pref_enable);
                    }
                } else {
                    stringValue = getString(R.string.pref_description_offline_mode);
                }

                // Set the summary to reflect the new value.
                preference.setSummary(stringValue);
            }else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the framework persist the new value.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // General preferences are added first, so the other-settings section appears below them.
        loadGeneralPreference();
        loadOtherPreference();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        sp.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (PREF_FONT_SIZE.equalsIgnoreCase(key) ||
                        PREF_HIDE_FURIGANA.equalsIgnoreCase(key) ||
                        PREF_DICTIONARY_LANGUAGE.equalsIgnoreCase(key)) {
                    // The listener can fire after the fragment is detached. getActivity() is only
                    // used while isAdded() is true.
                    if (isAdded())
                        PreferenceHelper.setBooleanPreference(getActivity(), PREF_IS_CHANGE_DISPLAY_SETTING, true);
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Shows other setting preference
     */
    protected void loadOtherPreference() {
        // The other-settings section is shown only when the unlocker is not installed.
        if (!ArticleListActivity.isUnlockerInstalled) {
            addPreferencesFromResource(R.xml.pref_others);
        }
    }

    /**
     * Shows general setting preference
     */
    protected void loadGeneralPreference() {
        addPreferencesFromResource(R.xml.pref_general);
        // These preferences stay visible but are disabled without the unlocker. The summary
        // listener reads isEnabled, so this must run before the binding calls below.
        findPreference(PREF_OFFLINE_MODE).setEnabled(ArticleListActivity.isUnlockerInstalled);
        findPreference(PREF_HIDE_FURIGANA).setEnabled(ArticleListActivity.isUnlockerInstalled);
        findPreference(PREF_PLAYBACK_SPEED).setEnabled(ArticleListActivity.isUnlockerInstalled);

        // Bind the summaries of the preferences to their values. When their
        // values change, their summaries are updated to reflect the new value.
        bindPreferenceSummaryToValue(findPreference(PREF_DICTIONARY_LANGUAGE));
        bindPreferenceSummaryToValue(findPreference(PREF_AFTER_PLAYBACK));
        bindPreferenceSummaryToValue(findPreference(PREF_FONT_SIZE));
        bindPreferenceSummaryToValue(findPreference(PREF_OFFLINE_MODE));
        bindPreferenceSummaryToValue(findPreference(PREF_HIDE_FURIGANA));

        // Below API 23 the speed preference is removed from the "pref_general" category and never
        // bound. From API 23 it is bound like the others.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M) {
            // Below API 23 the playback speed preference is removed.
            PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_general");
            generalCategory.removePreference(findPreference(PREF_PLAYBACK_SPEED));
        } else {
            bindPreferenceSummaryToValue(findPreference(PREF_PLAYBACK_SPEED));
        }
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        Object object = null;

        // Each key is read with the getter matching its stored type. A mismatched getter throws
        // ClassCastException. Defaults are 10 for seek bars, false for the two switches and "1.0"
        // for playback speed.
        if (preference instanceof SeekBarPreference) {
            object =
                    PreferenceManager
                            .getDefaultSharedPreferences(
                                    preference.getContext())
                            .getInt(preference.getKey(), 10);
        } else if (PREF_OFFLINE_MODE.equalsIgnoreCase(preference.getKey()) ||
                PREF_HIDE_FURIGANA.equalsIgnoreCase(preference.getKey())) {
            object =
                    PreferenceManager
                            .getDefaultSharedPreferences(
                                    preference.getContext())
                            .getBoolean(preference.getKey(),false);
        } else if (PREF_PLAYBACK_SPEED.equalsIgnoreCase(preference.getKey())) {
            object =
                    PreferenceManager
                            .getDefaultSharedPreferences(
                                    preference.getContext())
                            .getString(preference.getKey(), "1.0");
        } else {
            object =
                    PreferenceManager
                            .getDefaultSharedPreferences(
                                    preference.getContext())
                            .getString(preference.getKey(), "");
        }
        // Called directly so the summary is correct before the user edits anything.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                object);
    }
}
