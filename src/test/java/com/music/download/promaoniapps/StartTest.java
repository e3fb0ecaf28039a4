/*
 * Covers the launcher path: settings fetched from WebStub's settings.json are stored and read
 * back, and the main list shows its start rows. Storage permission is requested when denied, and
 * the start-up rate prompt records the rating. The second test makes the fetch fail and checks
 * that settings stored earlier are still used.
 */
package com.music.download.promaoniapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class StartTest extends AppHost {

    @Test
    public void launcherLoadsSettingsAndOpensTheFreeList() throws Exception {
        // Denied so that MainActivity's request for the permission can be observed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        Utils utils = new Utils();
        assertEquals("stub-client-id", utils.getCloudID(main));
        assertTrue(utils.getIsCloudEnabled(main));
        // False either because settings.json sets it so or because it leaves the field out.
        assertFalse(utils.getRateOnSearch(main));
        assertTrue(utils.getIsShowRateDialog(main));
        assertEquals(Arrays.asList("Free Spirits - Morning Light", "The Openers - Free Fall"), titles(main));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // settings.json asks for the rate prompt at the start
        AlertDialog prompt = dialog();
        assertEquals(MainActivity.DESCRIPTION, message(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.music.download.promaoniapps",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt(MainActivity.RATED, 0));
    }

    @Test
    public void keptSettingsStandWhenTheServerFails() throws Exception {
        // Nothing is stored yet in this test, so the getters return their defaults.
        assertEquals("", new Utils().getCloudID(context()));
        assertFalse(new Utils().getIsCloudEnabled(context()));
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString(Utils.SETTINGS, "{\"cloud_id\":\"kept\",\"has_promotion\":true}").commit();
        // A missing file makes WebStub answer 500, so SplashActivity keeps what was stored.
        web.settingsFile = "stubs/missing.json";
        MainActivity main = launch();
        assertEquals("kept", new Utils().getCloudID(main));
        assertTrue(new Utils().getHasPromotion(main));
    }
}
