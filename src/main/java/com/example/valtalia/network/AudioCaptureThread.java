/*
 * Captures microphone audio on its own thread as 16-bit mono PCM at 44100 Hz. It passes each
 * successful read to a P2PAudioSender, which forwards it over the peer session. Interrupting the
 * thread ends the loop and releases the recorder.
 */
package com.example.valtalia.network;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioCaptureThread extends Thread{
    static final int SAMPLE_RATE = 44100;
    static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private P2PAudioSender sender;
    public AudioCaptureThread(P2PAudioSender sender)
    {
        this.sender = sender;
    }
    @Override
    public void run () {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        // Doubles the platform minimum to give reads headroom. For example, a 3584-byte minimum
        // becomes a 7168-byte record buffer and read size.
        bufferSize += bufferSize;
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
        byte[] buffer_play = new byte[bufferSize];
        record.startRecording();
        // Reads the microphone until the thread is interrupted, then frees the recorder.
        while (!isInterrupted())
        {
            if(buffer_play != null)
            {
                // This call blocks until data arrives. A zero or negative count is an AudioRecord
                // error code, and in that case nothing is sent.
                int len = record.read(buffer_play, 0, buffer_play.length);
                if (len > 0)
                {
                    sender.sendAudio(buffer_play, len);
                }
            }
        }
        record.stop();
        record.release();
    }
}
