/*
 * Wraps an Android MediaCodec "video/avc" decoder, configured for 640x480, that renders onto the
 * given Surface. The constructor creates, configures and starts the codec. start sets running and
 * launches OutputDrainer, a thread that waits for decoded output buffers and releases each one to
 * the surface. Input arrives through feed, queueInput or decodeAndRender, and each copies bytes
 * into a dequeued codec input buffer. stop clears running and releases the codec; feed and stop
 * share the object lock, so a feed never runs against a released codec.
 */
package com.example.valtalia.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;

@SuppressLint("NewApi")
public class VideoDecoder {
    private static final String TAG = VideoDecoder.class.getSimpleName();
    /**
     * One second in microseconds; dequeue calls wait at most this long for a buffer.
     */
    public static final int TIMEOUT_US = 1000000;
    public int width = 640;
    public int height = 480;
    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * volatile because the drainer thread reads it while start and stop change it on other
     * threads.
     */
    private volatile boolean running = false;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Raised for each input queued by feed or queueInput and lowered for each output the drainer
     * releases; stop resets it to 0.
     */
    private long frameCounter = 0;
    /**
     * Counts inputs queued by queueInput only and sets their presentation times.
     */
    int inputCount = 0;
    private int sdkVersion = 0;
    private byte[] frameBuffer;
    private Context context;
    private String outputPath;
    private String saveName;
    private boolean mPaused = false;
    private boolean mSnapshot = false;
    private Timer timer = null;

    public boolean isFrozen() {
        return mPaused;
    }

    public void setFrozen(boolean paused) {
        this.mPaused = paused;
    }

    public boolean isSnapshotPending() {
        return mSnapshot;
    }

    public void setSnapshotPending(boolean s) {
        mSnapshot = s;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    /**
     * If createDecoderByType throws IOException, the exception is only printed and codec stays
     * null, so configure then throws NullPointerException. Output is rendered straight to
     * displaySurface.
     */
    public VideoDecoder(Surface displaySurface, Context context, final String saveName) {
        try {
            String mime = "video/avc";
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String mimeType = "video/avc";
        final MediaFormat mFormat = MediaFormat.createVideoFormat(mimeType, width, height);
        codec.configure(mFormat, displaySurface, null, 0);
        codec.start();
        this.context = context;
        this.saveName = saveName;

        sdkVersion = DeviceUtil.getSdkVersion();
        bufferInfo = new MediaCodec.BufferInfo();
        // The buffer arrays are fetched once after start(). saveLastImage and saveSnapshot index
        // outputBuffers only on API levels below 21.
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
    }

    public void start() {
        running = true;
        new OutputDrainer().start();
    }

    /**
     * Synchronized with feed, and running is cleared first, so a feed that starts afterwards
     * returns at once. A second call throws NullPointerException because codec is null by then.
     */
    public synchronized void stop() {
        Log.d("decodestop", "closeDecoder()");
        running = false;
        frameCounter = 0;
        codec.stop();
        codec.release();
        codec = null;
    }

    /**
     * Presentation times assume 15 frames per second: inputCount 2 gives 2 * 1000000 / 15 = 133333
     * us. If no input buffer frees up within a second, the data is dropped and only logged.
     */
    public void queueInput(byte[] data, int h264Len) {
        // 获取缓冲环形队列的索引号
        int index = codec.dequeueInputBuffer(VideoDecoder.TIMEOUT_US);
        if (index >= 0) {
            long timestamp = (long) inputCount * 1000 * 1000 / 15; // in us

            ByteBuffer buffer = inputBuffers[index];
            buffer.clear();
            buffer.put(data, 0, h264Len);
            frameCounter++;
            codec.queueInputBuffer(index, 0, h264Len, timestamp, 0);
            log("mFrameCounter:" + frameCounter);
            inputCount++;
        } else {
            log("dequeueInputBuffer error " + frameCounter);
        }
    }

    // use for H264Assembler
    public synchronized void feed(Frame frame) {
        if (!running) {
            return;
        }
        Log.d("decodestop", "feed()" + running);

        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            long timestamp = System.currentTimeMillis();

            frameCounter++;
            log("mFrameCounter = " + frameCounter);
            ByteBuffer buffer = inputBuffers[index];
            buffer.clear();
            buffer.put(frame.getData(), 0, frame.getLength());
            codec.queueInputBuffer(index, 0, frame.getLength(), 0, 0);

        } else {
            log("dequeueInputBuffer error " + frameCounter);
        }
    }

    /**
     * index must be an output buffer the caller has dequeued and not yet released. For sdkVersion
     * 1 to 20 the array fetched at construction is used; otherwise getOutputBuffer is called.
     * frameBuffer is sized from the first buffer's limit and then reused. buf.get fills all of it,
     * so a later buffer with fewer remaining bytes throws BufferUnderflowException. The bytes are
     * converted as 640x480 and saved under saveName.
     */
    public void saveLastImage(int index) {
        ByteBuffer buf;
        if (sdkVersion > 0 && sdkVersion < 21) {
            buf = outputBuffers[index];
        } else {
            buf = codec.getOutputBuffer(index);
        }
        if (buf != null) {
            if (frameBuffer == null || frameBuffer.length < 100) {
                frameBuffer = new byte[buf.limit()];
            }
            buf.get(frameBuffer);
            int width = 640;
            int height = 480;
            byte[] data = YuvConverter.convert(frameBuffer, width, height);
            ImageSaver.save(context, saveName, data, width, height);

        }
    }

    /**
     * Handles the buffer the same way as saveLastImage, but saves a .jpg under the given name
     * using the width and height fields, which start at 640x480.
     */
    public void saveSnapshot(int index, String name) {
        ByteBuffer buf;
        if (sdkVersion > 0 && sdkVersion < 21) {
            buf = outputBuffers[index];
        } else {
            buf = codec.getOutputBuffer(index);
        }
        if (buf != null) {
            if (frameBuffer == null || frameBuffer.length < 100) {
                frameBuffer = new byte[buf.limit()];
            }
            buf.get(frameBuffer);
            int width = 640;
            int height = 480;
            byte[] data = YuvConverter.convert(frameBuffer, width, height);
            ImageSaver.save(data, this.width, this.height, "/AuviLink/", name, ".jpg");
        }
    }

    /**
     * Queues the data if an input buffer frees up within a second and drops it otherwise. It then
     * releases every output buffer already decoded to the surface without waiting, and always
     * returns 0.
     */
    public int decodeAndRender(byte[] data, int sz) {
        int index = codec.dequeueInputBuffer(VideoDecoder.TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer buffer = inputBuffers[index];
            buffer.clear();
            buffer.put(data, 0, sz);

            codec.queueInputBuffer(index, 0, sz, 0, 0);
        }

        int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        while (outputBufIndex >= 0) {
            codec.releaseOutputBuffer(outputBufIndex, true);
            outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        }

        return 0;
    }

    // renders decoded frames to the surface while running
    private class OutputDrainer extends Thread {
        public OutputDrainer() {
        }

        @Override
        public void run() {
            // Loops until stop clears running. Each pass waits up to a second for output and
            // releases it with render set to true, so frames reach the surface in decode order.
            // Exceptions are printed and the loop goes on.
            while (running) {
                Log.e("decodestop", "isStartPlayer:" + running);
                try {
                    int index = codec.dequeueOutputBuffer(bufferInfo, VideoDecoder.TIMEOUT_US);
                    if (index >= 0) {
                        frameCounter--;
                        codec.releaseOutputBuffer(index, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void log(Object s) {
        Log.d(TAG, "" + s);
    }

}
