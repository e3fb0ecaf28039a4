/*
 * Plays the audio at the intent's "url" extra and shows its "title" extra. The MediaPlayer is
 * prepared asynchronously and starts itself once ready; after that, one button toggles between
 * pause and play. The player field is package-visible, and the tests read it directly. It is
 * released when the activity is destroyed.
 */
package com.music.download.promaoniapps;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/** Streams the "url" extra and shows the "title" extra, with one play/pause control. */
public class PlayerActivity extends AppCompatActivity {
    MediaPlayer player = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying())
                    player.pause();
                else
                    player.start();
            }
        });
        // Starting is left to this callback because prepareAsync returns before the stream is
        // ready.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(getIntent().getStringExtra("url"));
            player.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(this, "Can't play this track", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing here frees the player and stops playback when the screen goes away.
        player.release();
        super.onDestroy();
    }
}
