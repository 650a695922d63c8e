/*
 * Streams one card video with VideoView and a MediaController. The URL is built once in onCreate
 * and playback starts at once, and any player error shows a toast and closes the screen.
 */
package com.dormenix.ui.fileui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dash.Const;
import com.rt_ufo_together.R;

/**
 * Plays a video of the drone's card ("recpath") with Android's own player, streamed from the
 * drone over RTSP.
 */
public class FileSDVideoPlayActivity_System extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sdvideo_system);
        String recpath = getIntent().getStringExtra("recpath");
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(FileSDVideoPlayActivity_System.this, R.string.fileError, Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so VideoView does not also show its
                // own error dialog or report completion.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse("rtsp://" + Const.ip + "/" + recpath.substring(recpath.lastIndexOf("/") + 1)));
        videoView.start();
    }
}
