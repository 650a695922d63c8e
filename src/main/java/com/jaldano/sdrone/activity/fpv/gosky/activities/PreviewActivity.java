/*
 * Plays the module's video from a URI read at each start, and sends queued control frames to a UDP
 * address from a background thread. onStart sets the URI and starts the sender. onStop clears the
 * sending flag, which ends the sender's loop within one sleep, and stops playback. The volatile
 * pendingFrame is the only hand-off between the two sides. The sender takes a frame and clears it,
 * so each queued frame goes out at most once, and a newer frame replaces one not yet sent.
 */
package com.jaldano.sdrone.activity.fpv.gosky.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jaldano.sdrone.R;
import com.jaldano.sdrone.activity.fpv.gosky.application.Constants;
import com.jaldano.sdrone.activity.fpv.gosky.widget.media.GoskyVideoView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The FPV module's screen: it plays the module's stream and sends the flight frames handed to
 * sendFlyControllerData to the module over UDP, the newest one every SEND_COMMAND_INTERVAL ms.
 * The addresses come from the PREFS_NAME preferences, by default the module's (Constants).
 */
public class PreviewActivity extends Activity implements GoskyVideoView.Callback {

    public static final String PREF_SERVER_ADDRESS = "server_address";
    public static final String PREF_SERVER_PORT = "server_port";
    public static final String PREF_RTSP_ADDRESS = "rtsp_address";

    protected ViewGroup layout_gosky_content;
    protected GoskyVideoView mVideoView;
    /** True while the view records. */
    protected boolean recording;

    private SharedPreferences prefs;
    /**
     * Written by sendFlyControllerData on any thread and taken by the sender thread; null means
     * there is nothing new to send.
     */
    private volatile byte[] pendingFrame;
    private volatile boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gosky_preview);
        layout_gosky_content = (ViewGroup) findViewById(R.id.layout_gosky_content);
        mVideoView = (GoskyVideoView) findViewById(R.id.gosky_video_view);
        mVideoView.setCallback(this);
        // Playback starts only once the player is prepared, and subclasses then hear of it through
        // onStartPlayback.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
                onStartPlayback();
            }
        });
        prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVideoView.setVideoURI(Uri.parse(prefs.getString(PREF_RTSP_ADDRESS, Constants.RTSP_ADDRESS)));
        sending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendFrames();
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sending = false;
        mVideoView.stopPlayback();
    }

    /** Queues a flight frame; the sender thread sends the newest one. */
    public void sendFlyControllerData(byte[] frame) {
        // The copy keeps later writes to the caller's array out of the frame waiting to be sent.
        pendingFrame = frame.clone();
    }

    private void sendFrames() {
        try (DatagramSocket socket = new DatagramSocket()) {
            // The address and port are read once per sender run, so a changed setting applies from
            // the next onStart.
            InetAddress address = InetAddress.getByName(prefs.getString(PREF_SERVER_ADDRESS, Constants.SERVER_ADDRESS));
            int port = prefs.getInt(PREF_SERVER_PORT, Constants.SERVER_PORT);
            while (sending) {
                byte[] frame = pendingFrame;
                pendingFrame = null;
                if (frame != null) {
                    try {
                        socket.send(new DatagramPacket(frame, frame.length, address, port));
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
                // Sets the pace of the loop. An interrupt reaches the outer catch, which ends the
                // thread and closes the socket.
                Thread.sleep(Constants.SEND_COMMAND_INTERVAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The stream plays. */
    public void onStartPlayback() {
    }

    @Override
    public void takePhotoCallBack(int resultCode, String fileName) {
    }

    @Override
    public void videoRecordCallBack(int resultCode, String fileName) {
        // Any result code other than 0 counts as not recording.
        recording = resultCode == 0;
    }
}
