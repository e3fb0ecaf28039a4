/*
 * Base for the Robolectric tests. Before each test it makes sure one shared WebStub serves the
 * app's HTTP traffic, resets its settings file, grants storage write permission and gives every
 * media source a 60-second length. launch starts the app from SplashActivity, and main opens
 * MainActivity directly with seeded settings; both end in open, which waits for the list adapter.
 * search, titles, dialog, message and click drive the toolbar search, read rows and handle alert
 * dialogs, idling the main looper where posted work must run.
 */
package com.music.download.promaoniapps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.WebStub;

/** Runs the app under Robolectric, the phone here, with the web stand-in from stubs/ as its internet. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Static, so one server and its proxy setting last across tests; WebStub must stay running,
     * since clients without their proxy would reach real addresses.
     */
    static WebStub web;

    @Before
    public void startWeb() throws Exception {
        if (web == null)
            web = new WebStub();
        // Reset every test because StartTest points it at a missing file.
        web.settingsFile = "stubs/settings.json";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone's media player knows every stream
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 seconds, idling the main looper between checks so
     * posted callbacks run. The final assert fails the test if the condition never held.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Starts the app from its launcher and returns the main screen that it opens, once its list shows. */
    static MainActivity launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // SplashActivity starts MainActivity only after its background fetch, so this waits for
        // that start before opening the activity.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return open(shadowOf(splash).getNextStartedActivity());
    }

    /** The main screen, with these settings kept as if the launcher had loaded them. */
    static MainActivity main(String settings) throws Exception {
        // commit writes synchronously, so the settings are in place before MainActivity reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(Utils.SETTINGS, settings).commit();
        return open(new Intent(context(), MainActivity.class));
    }

    static MainActivity open(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> main.listview.getAdapter() != null);
        return main;
    }

    static void search(MainActivity main, String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // Expanding the item first gives access to the SearchView; setQuery with submit true fires
        // the query listener as a real submit would.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = main.listview.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(((TextView) adapter.getView(i, null, main.listview)).getText().toString());
        return titles;
    }

    /** The alert dialog shown last and still showing, or null. */
    static AlertDialog dialog() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans newest first, so a dialog opened on top of another is the one returned.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing())
                return (AlertDialog) shown.get(i);
        return null;
    }

    static CharSequence message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs any work the button posted, such as starting the store activity.
        shadowOf(getMainLooper()).idle();
    }
}
