/*
 * Launcher screen that fetches the settings JSON from Constant.SERVER in a background task, stores
 * the raw text under Utils.SETTINGS, then opens MainActivity and finishes. Only text that parses
 * as a JSON object replaces what is stored. Any network or parse failure leaves the previous
 * settings in place, and MainActivity opens either way.
 */
package com.music.download.promaoniapps;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/** Launcher: loads the settings from Constant.SERVER, keeps them, then opens MainActivity. */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoadSettings().execute();
    }

    class LoadSettings extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient();
                // Connecting and reading each time out after 10000 ms, which bounds how long the
                // launcher waits before going on.
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder().url(Constant.SERVER).build();
                String body = client.newCall(request).execute().body().string();
                // Parsed only as a check: a body that isn't a JSON object throws here, before the
                // store step.
                new JSONObject(body);
                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit()
                        .putString(Utils.SETTINGS, body).commit();
            } catch (Throwable t) { // keep the settings loaded last time
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread after the fetch, whether the fetch succeeded or not.
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }
}
