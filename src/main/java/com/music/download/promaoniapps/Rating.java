/*
 * Asks for a store rating and opens store pages. RateMe returns at once when the RATED preference
 * is 1. Otherwise it shows a dialog whose positive button opens this app's store page and sets
 * RATED to 1, so later calls stay silent; the negative button only closes it. Promotions also uses
 * openStore, for another package.
 */
package com.music.download.promaoniapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

public class Rating {

    public static void RateMe(final Activity activity) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getInt(MainActivity.RATED, 0) == 1)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        builder.setTitle(MainActivity.TITLE);
        builder.setMessage(MainActivity.DESCRIPTION);
        builder.setPositiveButton(MainActivity.RATE_NOW, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStore(activity, activity.getString(R.string.package_id));
                // The flag is set as soon as the store opens, whatever the user does there; the
                // tests expect 1 right after the tap.
                preferences.edit().putInt(MainActivity.RATED, 1).commit();
            }
        });
        builder.setNegativeButton(MainActivity.TEXT_LATER, null);
        // Not cancelable, so back or an outside tap can't dismiss it; one of the two buttons must
        // be chosen.
        builder.setCancelable(false);
        builder.show();
    }

    /** The store app's page for the package, or its web page when no store app answers. */
    static void openStore(Activity activity, String packageId) {
        try {
            // The market: URI is answered by an installed store app; the catch falls back to the
            // web page with the same id, e.g. details?id=com.example.radio.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
        }
    }
}
