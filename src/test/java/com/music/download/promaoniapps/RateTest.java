/*
 * Checks MainActivity's store-rating paths: the drawer's rate item, the prompt on back, and the
 * promotion shown at start. Each test seeds settings through AppHost.main. It then reads the next
 * started activity's data to see which store page opened, and the RATED preference to see whether
 * the prompt will return.
 */
package com.music.download.promaoniapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import org.junit.Test;

public class RateTest extends AppHost {

    @Test
    public void drawerRateOpensTheStorePage() throws Exception {
        MainActivity main = main("{}");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.rate, 0);
        assertEquals("market://details?id=com.music.download.promaoniapps",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backPromptsToRateUntilRated() throws Exception {
        MainActivity main = main("{\"show_rate_dialog\":true}");
        // With show_rate_dialog set and RATED unset, back shows the prompt instead of finishing.
        main.onBackPressed();
        AlertDialog prompt = dialog();
        assertEquals(MainActivity.DESCRIPTION, message(prompt));
        assertFalse(main.isFinishing());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.music.download.promaoniapps",
                shadowOf(main).getNextStartedActivity().getDataString());
        // RATED is now 1, so the second back finishes at once.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt(MainActivity.RATED, 0));
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // RATED is reset so that a fresh screen prompts again; choosing the negative button still
        // lets back finish.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt(MainActivity.RATED, 0).commit();
        MainActivity later = main("{\"show_rate_dialog\":true}");
        later.onBackPressed();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(later.isFinishing());
    }

    @Test
    public void startShowsThePromotionInsteadOfTheRatePrompt() throws Exception {
        MainActivity main = main("{\"has_promotion\":true,\"show_rate_dialog\":true,\"promotion_message\":\"Try our radio\","
                + "\"promotion_package\":\"com.example.radio\"}");
        // has_promotion wins: the dialog showing at start is the promotion even though
        // show_rate_dialog is also set, and "Get it" opens the promoted package.
        AlertDialog promotion = dialog();
        assertEquals("Try our radio", message(promotion));
        click(promotion, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.radio",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
