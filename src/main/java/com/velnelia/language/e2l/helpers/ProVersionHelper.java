/*
 * Decides when to promote the pro version and shows the promotion dialog. app_launched keeps a
 * launch count and a first-launch time in a private preferences file of its own, separate from the
 * default settings. Once both thresholds pass, it calls showRateDialog on every launch. Choosing
 * purchase or never sets an opt-out flag through setOptOut, and after that app_launched returns
 * before counting.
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
 * General functions to promote pro version
 *
 */
public class ProVersionHelper {

    private static final String PREF_NAME = "proversion2";
    private static final String PREF_DONT_SHOW_AGAIN = "proversion_dontshowagain2";
    private static final String PREF_LAUCH_COUNT = "proversion_launch_count2";
    private static final String PREF_DATE_FIRST_LAUNCH = "proversion_date_firstlaunch2";
    /**
     * The prompt needs at least LAUNCHES_UNTIL_PROMPT launches and at least DAYS_UNTIL_PROMPT days
     * since the first counted launch.
     */
    private static final int DAYS_UNTIL_PROMPT = 5;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Counts app launches and shows the promotion dialog when due
     * @param mContext Activity context
     */
    public static void app_launched(final Context mContext) {
        // Mode 0 is Context.MODE_PRIVATE; all keys of this class live in this file.
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, 0);
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) { return ; }

        // Increment launch counter
        SharedPreferences.Editor editor = prefs.edit();
        // The count is incremented before the threshold check, so the launch that triggers the
        // prompt counts itself: the seventh call sees 7.
        long launch_count = prefs.getLong(PREF_LAUCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUCH_COUNT, launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
        // A stored 0 means no first launch has been recorded yet, so the current time becomes the
        // start of the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCH, date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, which fits in int arithmetic before it is
            // added to the long timestamp.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Commits the counter and first-launch time after show returns; show does not wait for a
        // button press, so this happens before the user makes any choice.
        editor.commit();
    }

    /**
     * Show promotion dialog to pro version
     * @param context Activity context
     * @param editor The editor of preference shared file
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        // With the unlocker flag set nothing is shown, though app_launched keeps counting.
        if (ArticleListActivity.isUnlockerInstalled) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.pref_full_version));
        builder.setMessage(context.getString(R.string.pref_full_version_summary));
        builder.setPositiveButton(context.getString(R.string.purchase_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page built from ArticleListActivity.ejnu, then opts out
                        // so the dialog is not shown again.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + ArticleListActivity.ejnu)));
                        setOptOut(context, true);
                    }
                }
        );
        // Later does nothing, so the dialog shows again on the next launch that meets the
        // thresholds.
        builder.setNeutralButton(context.getString(R.string.rate_it_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        builder.setNegativeButton(context.getString(R.string.rate_it_never),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(context, true);
                    }
                }
        );
        // Cancelling, for example with the back key, records nothing, so it behaves like Later.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // display the dialog
        builder.create().show();

    }

    /**
     * Writes through its own editor and commits at once, independent of the editor app_launched
     * holds.
     */
    private static void setOptOut(final Context context, boolean optOut) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, optOut);
        editor.commit();
    }

}
