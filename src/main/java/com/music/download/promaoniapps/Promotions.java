/*
 * Builds a themed dialog whose message and store target come from Utils' kept settings,
 * promotion_message and promotion_package. "Get it" opens that package's store page through
 * Rating.openStore; "Close" only dismisses the dialog.
 */
package com.music.download.promaoniapps;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

/** Shows the promotion that the settings name: its message and a link to the promoted app. */
public class Promotions {

    public static void showPromotion(final Activity activity) {
        final Utils utils = new Utils();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        builder.setMessage(utils.getPromotionMessage(activity));
        builder.setPositiveButton("Get it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package is read again at click time, so it reflects the settings kept at
                // that moment.
                Rating.openStore(activity, utils.getPromotionPackage(activity));
            }
        });
        builder.setNegativeButton("Close", null);
        builder.show();
    }
}
