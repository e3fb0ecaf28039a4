/*
 * Exercises the toolbar search against WebStub in two modes. With cloud_enabled, the app queries
 * the track API and lists stream URLs that carry the cloud_id. Otherwise it reads the archive
 * search page for artist, track and file link. The third test checks the rate_on_search gate.
 */
package com.music.download.promaoniapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SearchTest extends AppHost {

    @Test
    public void cloudSearchAsksTheTrackApi() throws Exception {
        MainActivity main = main("{\"cloud_enabled\":true,\"cloud_id\":\"abc\"}");
        search(main, "free fall");
        waitUntil(() -> main.listview.getAdapter() != null);
        assertEquals(Collections.singletonList("The Openers - Free Fall"), titles(main));
        assertEquals("http://api.soundcloud.com/tracks/1/stream?client_id=abc",
                ((ListviewAdapter) main.listview.getAdapter()).getUrl(0));
    }

    @Test
    public void searchWithCloudOffReadsTheArchivePage() throws Exception {
        MainActivity main = main("{}");
        search(main, "quiet river");
        waitUntil(() -> main.listview.getAdapter() != null);
        assertEquals(Collections.singletonList("Lena Marsh - Quiet River"), titles(main));
        assertEquals("http://files.freemusicarchive.org/music/lena-marsh/quiet-river.mp3",
                ((ListviewAdapter) main.listview.getAdapter()).getUrl(0));

        // A query matching nothing gives an adapter with zero rows, not a missing adapter.
        search(main, "nothing like this");
        waitUntil(() -> main.listview.getAdapter() != null);
        assertEquals(0, main.listview.getAdapter().getCount());
    }

    @Test
    public void rateOnSearchPromptsUntilRated() throws Exception {
        MainActivity main = main("{\"rate_on_search\":true}");
        search(main, "river");
        AlertDialog prompt = dialog();
        assertEquals("Before You Search, Please Give it 5 Stars",
                message(prompt));
        // While the prompt is up the search has not run, so the list still holds the start rows.
        assertEquals(Arrays.asList("Free Spirits - Morning Light", "The Openers - Free Fall"), titles(main));
        // Declining leaves the gate shut, and the next search prompts again.
        click(prompt, DialogInterface.BUTTON_NEGATIVE);

        search(main, "river");
        // After the positive tap opens the store page, the same query goes through and lists the
        // archive match.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.music.download.promaoniapps",
                shadowOf(main).getNextStartedActivity().getDataString());
        search(main, "river");
        waitUntil(() -> main.listview.getAdapter() != null);
        assertEquals(Collections.singletonList("Lena Marsh - Quiet River"), titles(main));
    }
}
