/*
 * Counts app launches in its own SharedPreferences file and records the time of the first launch.
 * Once both the launch threshold and the day threshold are met, and
 * ArticleListActivity.isUnlockerInstalled is false, it shows a rating dialog. Choosing to rate now
 * or never sets an opt-out flag, after which app_launched returns before counting anything.
 * Callers invoke app_launched once per launch, with a context that can show a dialog.
 */
package com.velnelia.language.e2l.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velnelia.language.e2l.ejn.ArticleListActivity;
import com.velnelia.language.e2l.ejn.R;

/**
 * Asks the user to rate the app in the store, after a number of launches and days
 */
public class AppRaterHelper {

    private static final String PREF_NAME = "apprater";
    private static final String PREF_DONT_SHOW_AGAIN = "apprater_dontshowagain";
    private static final String PREF_LAUNCH_COUNT = "apprater_launch_count";
    private static final String PREF_DATE_FIRST_LAUNCH = "apprater_date_firstlaunch";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Counts app launches and shows the rating dialog when due
     * @param context Activity context
     */
    public static void app_launched(final Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) { return; }

        SharedPreferences.Editor editor = prefs.edit();
        // The count is raised before the check, so the seventh call reads 7 and can prompt.
        long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUNCH_COUNT, launchCount);

        long dateFirstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
        // A stored 0 means no first launch has been recorded, so the first call stores the current
        // time and days are counted from then.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCH, dateFirstLaunch);
        }
        // commit writes synchronously, so the new count is saved before any dialog appears.
        editor.commit();

        // The 24L makes the product a long: 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. Because the
        // count only grows, every launch from the seventh on prompts again once three days have
        // passed, until the user opts out.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= dateFirstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000
                && !ArticleListActivity.isUnlockerInstalled) {
            showRateDialog(context);
        }
    }

    /**
     * "Later" leaves the counters as they are, so the dialog comes back on the next launch.
     */
    private static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_it_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        // Opting out after the store opens means a single rating ends all future
                        // prompts.
                        setOptOut(context);
                    }
                })
                .setNeutralButton(R.string.rate_it_later, null)
                .setNegativeButton(R.string.rate_it_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(context);
                    }
                })
                .show();
    }

    private static void setOptOut(Context context) {
        context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
    }
}
