/*
 * Drives the main list's per-row actions end to end against WebStub: play, download and the
 * rate-before-download gate. choose taps a row, checks that the action dialog offers Play then
 * Download, picks one and idles the main looper. downloads reads the DownloadManager shadow, so
 * tests can wait for queued requests. Each test seeds settings through AppHost.main before the
 * screen opens.
 */
package com.music.download.promaoniapps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

public class ActionTest extends AppHost {

    /** Taps the row and picks the action in the dialog that opens. */
    static void choose(MainActivity main, int row, int action) {
        shadowOf(main.listview).performItemClick(row);
        AlertDialog chooser = dialog();
        ListAdapter actions = chooser.getListView().getAdapter();
        assertEquals("Play", actions.getItem(0));
        assertEquals("Download", actions.getItem(1));
        shadowOf(chooser.getListView()).performItemClick(action);
        // Idling lets the picked action's posted work run before the caller checks anything.
        shadowOf(getMainLooper()).idle();
    }

    static ShadowDownloadManager downloads(MainActivity main) {
        return shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void playStreamsTheRowInThePlayer() throws Exception {
        MainActivity main = main("{}");
        choose(main, 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("http://files.freemusicarchive.org/music/the-openers/free-fall.mp3", intent.getStringExtra("url"));

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals("The Openers - Free Fall", ((TextView) player.findViewById(R.id.title)).getText());
        // Playback starts only after the asynchronous prepare, so the test polls instead of
        // asserting right away.
        waitUntil(() -> player.player.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(player.player.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(player.player.isPlaying());
    }

    @Test
    public void downloadSavesTheRedirectTargetOrTheUrlItself() throws Exception {
        // With the cloud on, row 0 of the start list still resolves to its archive file URL, and
        // the request is titled artist - track plus .mp3.
        MainActivity main = main("{\"cloud_enabled\":true,\"cloud_id\":\"abc\"}");
        choose(main, 0, 1);
        waitUntil(() -> downloads(main).getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest archived = shadowOf(downloads(main).getRequest(0));
        assertEquals("http://files.freemusicarchive.org/music/free-spirits/morning-light.mp3", archived.getUri().toString());
        assertEquals("Free Spirits - Morning Light.mp3", archived.getTitle());

        // With the cloud on, searching "free fall" yields a track API stream URL that WebStub
        // answers with a 302 to the file. The request therefore holds the redirect target, not the
        // stream URL.
        search(main, "free fall");
        waitUntil(() -> main.listview.getAdapter() != null);
        choose(main, 0, 1);
        waitUntil(() -> downloads(main).getRequestCount() == 2);
        ShadowDownloadManager.ShadowRequest tracked = shadowOf(downloads(main).getRequest(1));
        assertEquals("http://files.freemusicarchive.org/music/the-openers/free-fall.mp3", tracked.getUri().toString());
        // Only the tail is checked: the file goes under a Download directory, named artist -
        // track.mp3.
        assertTrue(tracked.getDestination().toString().endsWith("/Download/The Openers - Free Fall.mp3"));

        // This file sits on the API host itself, so WebStub redirects by path alone; the expected
        // URI is the file's full address on that host.
        search(main, "rain song");
        waitUntil(() -> main.listview.getAdapter() != null);
        choose(main, 0, 1);
        waitUntil(() -> downloads(main).getRequestCount() == 3);
        assertEquals("http://api.soundcloud.com/music/sky-tones/rain-song.mp3",
                shadowOf(downloads(main).getRequest(2)).getUri().toString());
    }

    @Test
    public void rateOnDownloadPromptsUntilRated() throws Exception {
        MainActivity main = main("{\"rate_on_download\":true}");
        choose(main, 0, 1);
        AlertDialog prompt = dialog();
        assertEquals("Before You Download, Please Give it 5 Stars",
                message(prompt));
        // The positive tap queues no download, yet the next Download on the same row goes through
        // without a prompt, so the gate holds only until that tap.
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, downloads(main).getRequestCount());

        choose(main, 0, 1);
        waitUntil(() -> downloads(main).getRequestCount() == 1);
    }
}
