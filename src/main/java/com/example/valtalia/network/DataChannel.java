/*
 * Pulls media frames from a native P2P reader on a background thread, decodes video through a
 * native frame decoder, and hands images and audio to the shared MediaQueue. createReader must run
 * before startPlayback, because the session created there is bound to readerHandle. startPlayback
 * creates the decoder and session, starts the queue's worker, and starts the polling thread last;
 * that thread calls readAndDecodeFrame until stopPlayback sets stopRequested. stopPlayback waits
 * for the thread to finish before deleting the session and decoder, and the reader is released
 * separately by deleteReader. Video is dropped while the reader is backlogged, and after that
 * until a key frame arrives.
 */
package com.example.valtalia.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

import renvirex.sdk.p2ptransdk;

public class DataChannel implements Runnable {
    /**
     * Static, so every DataChannel enqueues into the same queue; startPlayback starts its worker
     * and stopPlayback stops it.
     */
    public static MediaQueue player = new MediaQueue();
    private StreamCallback frameListener;
    private boolean running;
    /**
     * Starts true so a fresh instance counts as stopped; startPlayback clears it, and the run loop
     * exits once it is set again.
     */
    private boolean stopRequested;
    private Thread worker;
    /**
     * Native handles, where 0 means none exists; deleteReader and stopPlayback test against 0
     * before deleting.
     */
    private int readerHandle;
    private int clientHandle;
    private int sessionHandle;
    private int decoderHandle;
    private int channel;
    private byte[] resultData;
    /**
     * True while video must be skipped until a frame flagged as key arrives. It starts true and is
     * set again on backlog and by stopPlayback.
     */
    private boolean waitingKeyFrame;

    /**
     * One event instance, created lazily and reused for every seek-time post, with eventExtras
     * overwritten each time.
     */
    private static MyEvent replaySeekEvent = null;
    private Bundle eventExtras = null;
    private Handler handler = new Handler();
    int bytesReceived = 0;
    long lastRateTime = SystemClock.uptimeMillis();
    long lastEventTime = SystemClock.uptimeMillis();
    /**
     * Scratch reader reused for each frame header and each decoder result header, and reset before
     * every refill.
     */
    PacketReader streamBuffer = new PacketReader(1048576);
    private int yOffset = 0;
    private int counter = 0;

    public DataChannel() {
        this.resultData = null;
        this.running = false;
        this.stopRequested = true;
        this.worker = null;
        this.decoderHandle = 0;
        this.clientHandle = 0;
        this.sessionHandle = 0;
        this.readerHandle = 0;
        this.frameListener = null;
        this.channel = 0;
        this.waitingKeyFrame = true;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * Handles at most one frame per call. It returns 0 when the reader has no frame, which makes
     * run sleep, and 1 otherwise, whatever the frame held.
     */
    private int readAndDecodeFrame() {
        if (DataChannel.replaySeekEvent == null) {
            DataChannel.replaySeekEvent =
                    new MyEvent("com.auvilink.replay.seek");
        }
        if (this.eventExtras == null) {
            this.eventExtras = new Bundle();
        }

        int frame = p2ptransdk.P2PReaderGetFrame(this.readerHandle);
        if (frame == 0) {
            return 0;
        }

        // The byte count feeds the once-per-second rate tally, even for frames that are later
        // dropped.
        this.countBytes(p2ptransdk.P2PFrameGetLength(frame));

        // Number of frames still queued in the reader, used below as the measure of backlog.
        int count = p2ptransdk.P2PReaderGetSize(this.readerHandle);
        int length = p2ptransdk.P2PFrameGetLength(frame);

        streamBuffer.reset();
        p2ptransdk.P2PFrameGetData(frame, streamBuffer.data, length);

        // Header as read here: a skipped short, the encoding type, then two ints of timestamp.
        streamBuffer.readShort();
        int encoding = streamBuffer.readShort();

        int highTime = streamBuffer.readInt();
        int lowTime = streamBuffer.readInt();

        long currentTime = SystemClock.uptimeMillis();
        // Posts the timestamp pair at most about once per second, and only when highTime is
        // nonzero. lastEventTime is not advanced otherwise, so the next frame with a nonzero
        // highTime posts at once.
        if (currentTime - this.lastEventTime > 1000L) {
            if (highTime != 0) {
                this.lastEventTime = currentTime;
                this.eventExtras.putInt("highTime", highTime);
                this.eventExtras.putInt("lowTime", lowTime);
                DataChannel.replaySeekEvent.set_bundle(this.eventExtras);
                EventBus.getDefault().post(DataChannel.replaySeekEvent);
            }
        }

        switch (encoding) {
            case 1: // Video frame
                // The threshold is 30 queued frames; the skipped frame is still freed below.
                if (count >= 30) {
                    // Reader is backlogged: skip until the next key frame
                    waitingKeyFrame = true;
                } else {
                    // Video sub-header: key flag, a skipped short, width, height and a skipped
                    // int. Width and height come from this header, not from the decoder.
                    int keyFrameFlag = streamBuffer.readShort();
                    streamBuffer.readShort();

                    int width = streamBuffer.readInt();
                    int height = streamBuffer.readInt();
                    streamBuffer.readInt();

                    if (keyFrameFlag == 1) {
                        waitingKeyFrame = false;
                    }

                    if (!waitingKeyFrame) {
                        // The offset is pushed before every decode, so setYOffset takes effect on
                        // the next frame.
                        p2ptransdk.P2PSetYOffset(decoderHandle, yOffset);
                        int decoded = p2ptransdk.P2PFrameDecode(decoderHandle, frame);
                        if (decoded > 0) {
                            int headerLength = p2ptransdk.P2PGetResultHeaderLength(decoderHandle);
                            // The frame header has been read, so the scratch buffer is reused for
                            // the result header, whose field after two shorts and five ints is the
                            // length of the result data.
                            streamBuffer.reset();

                            p2ptransdk.P2PGetResultHeader(decoderHandle, streamBuffer.data, headerLength);
                            streamBuffer.readShort();
                            streamBuffer.readShort();
                            streamBuffer.readInt();
                            streamBuffer.readInt();
                            streamBuffer.readInt();
                            streamBuffer.readInt();
                            streamBuffer.readInt();

                            int dataLength = streamBuffer.readInt();
                            p2ptransdk.P2PGetResultByteData(decoderHandle, resultData, dataLength);

                            player.enqueueImage(resultData, width, height, channel);
                            // The decoder's result is released only after its bytes were copied
                            // into resultData and queued.
                            p2ptransdk.P2PReleaseResultData(decoderHandle);
                        }
                    }
                }
                break;

            // Audio sub-header: two skipped shorts and a payload length, followed by that many
            // bytes.
            case 2: // Audio frame
                streamBuffer.readShort();
                streamBuffer.readShort();
                int audioLength = streamBuffer.readInt();
                byte[] audioData = streamBuffer.readBytes(audioLength);
                player.enqueueAudio(audioData, audioLength, channel);
                break;
        }

        // Reached for every frame taken from the reader, including dropped video and unknown
        // encodings.
        p2ptransdk.P2PReaderFreeFrame(frame);
        return 1;
    }


    /**
     * Adds count to the running total. When more than a second has passed since the last rollover,
     * it returns the total in whole KB and restarts the count; otherwise it returns 0. For
     * example, 2,560,000 bytes at rollover gives 2500.
     */
    public int countBytes(int count) {
        this.bytesReceived += count;
        int KBs = 0;

        long now = SystemClock.uptimeMillis();
        if (now - this.lastRateTime > 1000L) {
            this.lastRateTime = now;
            KBs = this.bytesReceived / 1024;

            Message msg = new Message();
            msg.obj = KBs;
            msg.what = 1010;
            this.bytesReceived = 0;
        }

        return KBs;
    }

    @Override
    public void run() {
        // When no frame was available it sleeps 10 ms so the loop does not spin; an interrupt only
        // cuts that sleep short.
        while (!this.stopRequested) {
            if (this.readAndDecodeFrame() <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
        // Cleared after the loop ends; stopPlayback waits on this flag after join.
        this.running = false;
    }

    public int createReader() {
        this.readerHandle = p2ptransdk.P2PCreateReader();
        return 0;
    }

    public int deleteReader() {
        if (this.readerHandle != 0) {
            p2ptransdk.P2PDeleteObject(this.readerHandle);
            this.readerHandle = 0;
        }
        return 0;
    }

    /**
     * The polling thread starts last, after the decoder, session and queue worker exist. running
     * is set before the thread starts, so stopPlayback never sees a stale false.
     */
    public int startPlayback(int clientHandle, int decodeParam1, int decodeParam2, int channel, StreamCallback listener) {
        this.channel = channel;
        this.frameListener = listener;
        this.resultData = new byte[1572864];
        this.clientHandle = clientHandle;

        // Twelve-byte parameter block of three ints (3, 0, 0), passed to the session together with
        // its length.
        BufferOut buffer = new BufferOut(12);
        buffer.SetIntToByteBuffer(3);
        buffer.SetIntToByteBuffer(0);
        buffer.SetIntToByteBuffer(0);

        this.decoderHandle = p2ptransdk.P2PCreateFrameDecoder(1, 100, 512000);
        this.sessionHandle = p2ptransdk.P2PCreateSession(this.clientHandle, 3, this.readerHandle, buffer.m_pBuffer, 12, 1, 120);
        player.startWorker(this.frameListener);

        this.running = true;
        this.stopRequested = false;
        this.worker = new Thread(this);
        this.worker.start();
        return 0;
    }

    /**
     * Does nothing unless a session exists. It stops and joins the thread first, then stops the
     * queue worker, and only then deletes the session and decoder, so the loop cannot touch them
     * after deletion. An interrupt ends the wait early, but teardown still runs.
     */
    public int stopPlayback() {
        if (this.sessionHandle != 0) {
            this.stopRequested = true;

            try {
                this.worker.join();
                while (this.running) {
                    Thread.sleep(1L);
                }
            } catch (InterruptedException ignored) {
            }

            player.stopWorker();

            if (this.sessionHandle != 0) {
                p2ptransdk.P2PDeleteObject(this.sessionHandle);
                this.sessionHandle = 0;
            }

            if (this.decoderHandle != 0) {
                p2ptransdk.P2PDeleteFrameDecoder(this.decoderHandle);
                this.decoderHandle = 0;
            }

            // Reset so that a later startPlayback again waits for a key frame.
            this.waitingKeyFrame = true;
        }
        return 0;
    }

    public class FrameBuffer {
        public int width;
        public int height;
        public int[] pixels = new int[921600];
    }
}
