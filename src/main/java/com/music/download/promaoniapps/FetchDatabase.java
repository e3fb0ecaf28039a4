/*
 * Searches an online music source in the background and fills a ListView with the tracks it finds.
 * run keeps the caller's context, list, query and start flag, builds a progress dialog, reads a
 * client id through Utils, then starts LoadMusic. That task empties arrayItems and shows the
 * dialog, fetches and parses on a worker thread, then on the UI thread wraps arrayItems in a new
 * ListviewAdapter, sets it on the list and dismisses the dialog. getAdapter returns null until the
 * first load on an instance finishes.
 */
package com.music.download.promaoniapps;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.ListView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchDatabase {
    ListView listview;
    Context context;
    String query;
    ProgressDialog dialog;
    ListviewAdapter adapter;
    /**
     * The worker thread appends to this list and onPostExecute hands the same list to the adapter.
     * onPreExecute empties it, so a second run on one instance does not mix in the previous
     * results.
     */
    ArrayList<DataItem> arrayItems = new ArrayList<DataItem>();
    /**
     * Client id read again on each run. It goes into every track API query and is appended to each
     * stream URL.
     */
    String cloudId = "";
    /**
     * True for the startup load and false for a user search. Together with the Utils cloud flag it
     * picks the data source in doInBackground.
     */
    Boolean onStart;

    public ListviewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Drops only this reference. The ListView keeps the adapter already set on it, and getAdapter
     * returns null until the next load finishes.
     */
    public void Clearlist() {
        adapter = null;
    }

    /**
     * Must be called on the UI thread because it builds a dialog and starts an AsyncTask. Each
     * call starts a new task that shares this instance's fields.
     */
    public void run(Context context, ListView listview, String query, Boolean onStart) {
        this.listview = listview;
        this.context = context;
        this.query = query;
        this.onStart = onStart;
        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading..");
        dialog.setCancelable(false);
        // The window is set up before show so the dialog appears centred.
        dialog.getWindow().setGravity(Gravity.CENTER);
        cloudId = new Utils().getCloudID(context);
        new LoadMusic().execute();
    }

    public class LoadMusic extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            arrayItems.clear();
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The track JSON API is used only when Utils reports the cloud source enabled and this
            // is not the startup load. Every other combination scrapes the archive search page.
            if (new Utils().getIsCloudEnabled(context)) {
                // onStart must not be null here, since comparing the Boolean with false unboxes
                // it.
                if (onStart == false)
                    getData(query);
                else
                    getDataArchived(query);
            } else
                getDataArchived(query);

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the UI thread after doInBackground returns, so the adapter wraps the
            // finished list. MainActivity's row click listeners read this adapter through
            // getAdapter.
            adapter = new ListviewAdapter(context, arrayItems);
            listview.setAdapter(adapter);
            dialog.dismiss();
            super.onPostExecute(v);
        }

        /**
         * Queries the track JSON API and appends one DataItem per returned track. The keyword is
         * URL encoded and plus signs become %20, so "two words" is sent as two%20words.
         */
        void getData(String keyword) {
            String finalResult = "";
            try {
                OkHttpClient client = new OkHttpClient();
                // The 10 second connect and read timeouts bound how long the dialog stays up for
                // each attempt.
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                int limit = onStart ? 15 : 200;
                Request request = new Request.Builder()
                        .url("http://api.soundcloud.com/tracks.json?client_id=" + cloudId + "&q=" + URLEncoder.encode(keyword, "UTF-8").replace("+", "%20") + ("&limit=" + limit))
                        .build();
                Response response = client.newCall(request).execute();
                finalResult = response.body().string();

            } catch (Throwable t) {
            }
            // A body longer than 10 characters is parsed at once. An empty or short body, as left
            // by a caught network error, triggers the single retry in the else branch.
            if (finalResult.length() > 10) {
                try {
                    JSONArray tracks = new JSONArray(finalResult);
                    // A JSONException on any track, such as a missing title or stream_url, ends
                    // the loop, but tracks added before it stay in the list.
                    for (int i = 0; i < tracks.length(); i++) {
                        JSONObject track = tracks.getJSONObject(i);
                        String title = track.getString("title");
                        String streamUrl = track.getString("stream_url");
                        String artworkUrl = onStart ? "default" : track.getString("artwork_url");
                        // The playable URL is the stream URL with the client id added as a query,
                        // so a stream URL S becomes S?client_id= followed by the id.
                        String url = streamUrl + "?client_id=" + cloudId;
                        arrayItems.add(new DataItem(title, artworkUrl, url));
                    }
                } catch (JSONException ignored) {
                }
            } else {
                // Sends the same request once more. Whatever comes back is parsed regardless of
                // its length.
                try {
                    OkHttpClient client = new OkHttpClient();
                    client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                    client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                    int limit = onStart ? 15 : 200;
                    Request request = new Request.Builder()
                            .url("http://api.soundcloud.com/tracks.json?client_id=" + cloudId + "&q=" + URLEncoder.encode(keyword, "UTF-8").replace("+", "%20") + ("&limit=" + limit))
                            .build();
                    Response response = client.newCall(request).execute();
                    finalResult = response.body().string();

                } catch (Throwable t) {
                }
                try {
                    // An empty body makes the JSONArray constructor throw. The catch below handles
                    // it, so the list stays empty.
                    JSONArray tracks = new JSONArray(finalResult);
                    for (int i = 0; i < tracks.length(); i++) {
                        JSONObject track = tracks.getJSONObject(i);
                        String title = track.getString("title");
                        String streamUrl = track.getString("stream_url");
                        String artworkUrl = onStart ? "default" : track.getString("artwork_url");
                        String url = streamUrl + "?client_id=" + cloudId;
                        arrayItems.add(new DataItem(title, artworkUrl, url));
                    }
                } catch (JSONException ignored) {
                }

            }
        }

         /**
          * Scrapes the archive's quick-search HTML page. The body is split on the text playtxt,
          * and each piece after the first is read as one track by cutting between fixed tag
          * strings. Each track becomes a DataItem titled artist - track, with an empty image URL
          * and the link found after playicn.
          */
         void getDataArchived(String keyword) {
            String finalResult = "";
            try {
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder()
                        .url("http://freemusicarchive.org/search/?quicksearch=" + URLEncoder.encode(keyword, "UTF-8"))
                        .build();
                Response response = client.newCall(request).execute();
                finalResult = response.body().string();

            } catch (Throwable t) {
            }
            if (finalResult != "Failed") {
                String result = finalResult;
                // parts[0] is the page text before the first marker, which is why the loop starts
                // at 1.
                String[] parts = result.split("playtxt");
                // The try wraps the whole loop. The first piece that lacks an expected tag makes
                // indexOf return -1, and substring then throws, which ends parsing. Items already
                // added stay in the list.
                try {
                    for (int z = 1; z < parts.length; z++) {
                        String result2 = parts[z];
                        String artistLoc = "<a href=\"";
                        String artistTail = "</span>";
                        // Artist: take the text from the first link opening up to the next
                        // </span>, then from the link's closing quote and bracket up to </a>.
                        int iStart = result2.indexOf(artistLoc);
                        String artistRes = result2.substring(iStart);
                        iStart = 0;
                        int iEnd = artistRes.indexOf(artistTail);
                        String finalArtist = artistRes.substring(iStart, iEnd);
                        String artistLoc2 = "\">";
                        String artistTail2 = "</a>";
                        iStart = finalArtist.indexOf(artistLoc2);
                        finalArtist = finalArtist.substring(iStart);
                        iStart = 0;
                        iEnd = finalArtist.indexOf(artistTail2);
                        finalArtist = finalArtist.substring(iStart, iEnd);
                        // These replaces strip the quote and bracket left at the start, as well as
                        // commas. For example, a value that is the quote-bracket pair followed by
                        // Some, Band becomes Some Band.
                        finalArtist = finalArtist.replace(",", "");
                        finalArtist = finalArtist.replace("\",\"", "");
                        finalArtist = finalArtist.replace(",", "");
                        finalArtist = finalArtist.replace("\"", "");
                        finalArtist = finalArtist.replace(">", "");
                        finalArtist = finalArtist.trim();
                        String spanTag = "</span>";
                        // The track search starts at the first </span> of the piece, which is past
                        // the artist block.
                        int x = result2.indexOf(spanTag);
                        String trackRes = result2.substring(x);

                        String locSong = "<span class=\"ptxt-track\">";
                        String tailTag = "</span>";
                        // Track name: inside the ptxt-track span, take the link text after its
                        // closing quote and bracket up to </a>. The leading quote and bracket are
                        // removed by the replace below.
                        x = trackRes.indexOf(locSong);
                        String tempRes = trackRes.substring(x);
                        x = tempRes.indexOf(tailTag);
                        String cutRes = tempRes.substring(0, x);
                        String locS2 = "<a href=";
                        String tailTag2 = "</a>";
                        x = cutRes.indexOf(locS2);
                        String tempRes2 = cutRes.substring(x);
                        x = tempRes2.indexOf("\">");
                        String cutRes2 = tempRes2.substring(x);
                        x = cutRes2.indexOf(tailTag2);
                        String finalTrack = cutRes2.substring(0, x);
                        finalTrack = finalTrack.replace("\">", "");
                        finalTrack = finalTrack.trim();

                        String locMP3 = "playicn";
                        String tailTagMP3 = "class";
                        // Link: after the first playicn, take the text from the next link opening
                        // up to the word class, then remove the opening and the quotes. For
                        // example, a link opening followed by U" class gives U.
                        x = result2.indexOf(locMP3);
                        String mp3Res = result2.substring(x);
                        x = mp3Res.indexOf("<a href=\"");
                        String mp3Res2 = mp3Res.substring(x);
                        x = mp3Res2.indexOf(tailTagMP3);
                        String cutRes3 = mp3Res2.substring(0, x);
                        String finalURL = cutRes3.replace("<a href=\"", "");
                        finalURL = finalURL.replace("\"", "");
                        finalURL = finalURL.trim();

                        // The artist and track are joined with a dash. No artwork is read from the
                        // page, so the image URL is empty.
                        String finalTitle = finalArtist + " - " + finalTrack;
                        String imageURL = "";
                        arrayItems.add(new DataItem(finalTitle, imageURL, finalURL));

                    }
                } catch (Throwable t) { // Catch throwable to stop parsing on malformed markup without crashing the app.
                }
            }

        }
    }
}
