/*
 * Plays raw 16-bit mono PCM at 8000 Hz through a streaming AudioTrack. start creates and starts
 * the track, write pushes samples into it, and stop halts and releases it.
 */
package com.example.valtalia.network;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    public AudioPlayer()
    {
        track = null;
    }

    private boolean playing = false;
    private int sampleRate = 8000;
    private int channelConfig= AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AudioTrack track = null;
    public int start()
    {
        int playSize = AudioTrack.getMinBufferSize(sampleRate,
                channelConfig, audioFormat);
        // Stream mode lets write feed samples as they arrive, using the smallest buffer the
        // platform allows for this rate and format.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, playSize, AudioTrack.MODE_STREAM);
        track.play();
        playing = true;
        return 0;
    }
    public void write(byte[] data, int offset, int size)
    {
        // Null or empty data is ignored. Any exception from the track, including one raised before
        // start has created it, is caught, and the data is dropped.
        if( data != null && data.length != 0)
        {
            try {
                track.write(data, offset, size);
            }catch (Exception e)
            {

            }
        }
    }
    public int stop()
    {
        // Clearing playing turns a second stop into a no-op, because the track has already been
        // released.
        if (track != null && playing) {
            track.stop();
            track.release();
            playing = false;

        }
        return 0;
    }
}
