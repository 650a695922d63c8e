/*
 * Decodes H.264 frames that callers push into a queue and renders them to a Surface through a
 * MediaCodec decoder that runs on a background thread. Callers first configure the decoder with
 * one of the videoConfiguration overloads, then call VideoStart, then call videoRun to launch
 * decodeRunnable. The decode loop takes frames that putVideoQueue places in video_data_Queue, and
 * it runs while the volatile isRunning flag is set. Configuration sets that flag and videoStop
 * clears it; after the loop ends it stops the codec, and videoRelease frees it. The decode thread
 * counts rendered frames under the instance lock, and getFps reads and resets that count.
 */
package com.bravador;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import lombok.SneakyThrows;

public class PlayerUtil {
    private static final String VIDEO = "video/";
    private String TAG = "PlayerUtil";
    MediaCodec      video_decoder;
    /**
     * Volatile so that the decode thread sees the write from videoStop on another thread at its
     * next loop check.
     */
    volatile boolean isRunning = false;
    /**
     * Must be nonzero, because the decode loop divides 1000 by it to get a frame period in
     * milliseconds.
     */
    int mCurrentFrameRate=0;

    /**
     * Counts frames released to the surface since the last getFps call, and is guarded by the
     * PlayerUtil instance lock.
     */
    int gl_FPS;
    MediaFormat gl_VideoOutputFormat;

    /**
     * Timeout in microseconds (10 ms) for each dequeue of an input or output buffer.
     */
    long TIMEOUT_US = 10000;

    private MediaExtractor mExtractor;

    /**
     * Holds at most 10000 frames; put blocks once the queue is full.
     */
    BlockingQueue<FrameObject> video_data_Queue = new ArrayBlockingQueue<>(10000);
    BlockingQueue<FrameObject> audio_data_Queue = new ArrayBlockingQueue<>(10000);

    /**
     * Synchronized with the increment in the decode loop so that reading and resetting happen as
     * one step. If 30 frames were rendered since the last call, it returns 30 and the next call
     * returns only what was rendered after that.
     */
    public synchronized int getFps() {
        int tmpFPS = gl_FPS;
        gl_FPS = 0;
        return tmpFPS;
    }

    public PlayerUtil() {
        video_data_Queue.clear();
        audio_data_Queue.clear();
        video_decoder = null;
        isRunning = false;
    }
    public void clearVideoQueue() {
        if(video_data_Queue != null)
            video_data_Queue.clear();
    }
    /**
     * Blocks while the queue holds 10000 frames until the decode thread takes one, and throws
     * InterruptedException if the wait is interrupted.
     */
    public void putVideoQueue(final FrameObject obj) throws InterruptedException {
        if(video_data_Queue != null)
        video_data_Queue.put(obj);
    }
    @SneakyThrows
    public void videoConfiguration(int width, int height, int frameRate, Surface surface, byte[] header_sps, byte[] header_pps) {
        mCurrentFrameRate = frameRate;
        video_decoder = MediaCodec.createDecoderByType(VIDEO + "avc");

        MediaFormat format = MediaFormat.createVideoFormat(VIDEO + "avc", width, height);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));

        format.setInteger("max-input-size", width*height);
        format.setInteger("durationUs", 63446722);
        format.setInteger("frame-rate", frameRate);

        if (video_decoder != null) {
            video_decoder.configure(format, surface, null, 0);
            // A failure to read the output format is swallowed, and gl_VideoOutputFormat keeps its
            // previous value.
            try {
                gl_VideoOutputFormat = video_decoder.getOutputFormat();
            } catch (Exception e) {
            }
            isRunning = true;
        }
    }
    /**
     * Chooses fixed dimensions and built-in parameter sets from state: 3 gives 640x360, 4 gives
     * 1280x720, and any other value gives 1920x1080. Each max-input-size equals width*height, for
     * example 640*360 = 230400. Like the other overload, it leaves the codec configured but not
     * started.
     */
    @SneakyThrows
    public void videoConfiguration(int frameRate, int state, Surface surface) {
        mCurrentFrameRate = frameRate;
        video_decoder = MediaCodec.createDecoderByType(VIDEO + "avc");
        MediaFormat format;

        if(state == 3)
        {
            format = MediaFormat.createVideoFormat(VIDEO + "avc", 640,360);
            byte[] header_sps = new byte[] {0x00, 0x00, 0x00, 0x01, 0x67, 0x64, 0x40, 0x29, (byte)0xAC, 0x2C, (byte)0xA8, 0x0A, 0x02, (byte)0xFF, (byte)0x95};
            byte[] header_pps = new byte[] {0x00, 0x00, 0x00, 0x01, 0x68, (byte)0xEE, 0x38, (byte)0x80};
            format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
            format.setInteger("max-input-size", 230400);
            format.setInteger("durationUs", 63446722);
            format.setInteger("frame-rate", frameRate);
        }
        else if(state == 4)
        {
            // This branch sets no durationUs, unlike the other two branches.
            format = MediaFormat.createVideoFormat(VIDEO + "avc", 1280,720);
            byte[] header_sps = new byte[] {0x00, 0x00, 0x00, 0x01, 0x67, 0x64, 0x40, 0x29, (byte)0xAC, 0x2C, (byte)0xA8, 0x05, 0x00, 0x5B, (byte)0x90};
            byte[] header_pps = new byte[] {0x00, 0x00, 0x00, 0x01, 0x68, (byte)0xEE, 0x38, (byte)0x80};
            format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
            format.setInteger("max-input-size", 921600);
            format.setInteger("frame-rate", frameRate);
        }
        else
        {
            format = MediaFormat.createVideoFormat(VIDEO + "avc", 1920,1080);
            byte[] header_sps = new byte[] {0x00, 0x00, 0x00, 0x01, 0x67, 0x64, 0x40, 0x29, (byte)0xAC, 0x2C, (byte)0xA8, 0x07, (byte)0x80, 0x22, 0x7E, 0x54};
            byte[] header_pps = new byte[] {0x00, 0x00, 0x00, 0x01, 0x68, (byte)0xEE, 0x38, (byte)0x80};

            format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
            format.setInteger("max-input-size", 2073600);
            format.setInteger("durationUs", 63446722);
            format.setInteger("frame-rate", frameRate);
        }

        if (video_decoder != null) {
            video_decoder.configure(format, surface, null, 0);
            try {
                gl_VideoOutputFormat = video_decoder.getOutputFormat();
            } catch (Exception e) {
            }
            isRunning = true;
        }
    }
    /**
     * Must follow a videoConfiguration call, because MediaCodec only starts once configured. The
     * optional flush runs right after start. gl_FPS is zeroed so the next getFps counts only
     * frames from this run.
     */
    public void VideoStart(boolean isFlush) {
        if (video_decoder != null) {
            video_decoder.start();
            if(isFlush){
                video_decoder.flush();
            }
            gl_FPS =0;
        }
    }

    public void getPreviewSize() {

    }

    /**
     * Each iteration feeds at most one queued frame to the decoder, then drains at most one output
     * buffer to the surface.
     */
    Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            // The buffer arrays are fetched once here; only the output array is fetched again,
            // when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] videoInputBuffers = video_decoder.getInputBuffers();
            ByteBuffer[] videoOutputBuffers = video_decoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (isRunning) {
                long currTime = System.currentTimeMillis();

                int inIndex;
                try {
                    inIndex = video_decoder.dequeueInputBuffer(TIMEOUT_US);
                } catch (Exception ex) {
                    // the decoder is unusable; leave the thread without stopping it
                    ex.printStackTrace();
                    return;
                }
                try {
                    if (inIndex >= 0) {
                        ByteBuffer buffer = videoInputBuffers[inIndex];
                        buffer.clear();
                        if (!video_data_Queue.isEmpty()) {
                            try {
                                FrameObject frameObj = video_data_Queue.take();
                                byte[] currentFrame = frameObj.getData();
                                buffer.put(currentFrame);
                                // All three branches queue the whole frame with the caller's
                                // timestamp.
                                if (mCurrentFrameRate == 15) {
                                    video_decoder.queueInputBuffer(inIndex, 0, currentFrame.length, frameObj.getTimeStamp(), 0);
                                } else if (mCurrentFrameRate == 30) {
                                    video_decoder.queueInputBuffer(inIndex, 0, currentFrame.length, frameObj.getTimeStamp(), 0);
                                } else {
                                    video_decoder.queueInputBuffer(inIndex, 0, currentFrame.length, frameObj.getTimeStamp(), 0);
                                }
                            } catch (java.lang.InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {

                            // With nothing queued, an empty input buffer is still returned to the
                            // codec, stamped with one frame period: 66 at 15 fps, 33 at 30 fps,
                            // otherwise 1000 / rate, so 25 fps gives 40.
                            if (mCurrentFrameRate == 15) {
                                video_decoder.queueInputBuffer(inIndex, 0, 0, 66, 0);
                            } else if (mCurrentFrameRate == 30) {
                                video_decoder.queueInputBuffer(inIndex, 0, 0, 33, 0);
                            } else {
                                video_decoder.queueInputBuffer(inIndex, 0, 0, 1000 / mCurrentFrameRate, 0);
                            }
                        }
                    }
                    // A nonnegative index is a decoded frame. Releasing it with render=true draws
                    // it on the configured surface, and it is counted toward the FPS figure.
                    int outIndex = video_decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    switch (outIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            Log.d("RTSP Player", "INFO_OUTPUT_BUFFERS_CHANGED");
                            videoOutputBuffers = video_decoder.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            Log.d("RTSP Player", "New format " + video_decoder.getOutputFormat());
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            break;
                        default:
                            ByteBuffer buffer = videoOutputBuffers[outIndex];
                            video_decoder.releaseOutputBuffer(outIndex, true); // release the output buffer to the surface
                            synchronized (PlayerUtil.this) {
                                gl_FPS++;
                            }
                            break;
                    }
                    // An end-of-stream flag on the last output ends the loop, which leads to the
                    // codec stop below.
                    if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    {
                        Log.d("RTSP Player", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }
                // Measures how much of the frame period this iteration used; at 30 fps with 10 ms
                // elapsed, 1000/30 - 10 leaves 23 ms.
                long nowTime = System.currentTimeMillis() - currTime;
                if (nowTime < 1000 / mCurrentFrameRate) {
                    int sleepTime = (int) (1000 / mCurrentFrameRate - nowTime);
                }
            }
            // Runs once the loop ends, whether from videoStop, end of stream or the break; a
            // failure to stop is only logged under TAG.
            try {
                if (video_decoder != null) {
                    video_decoder.stop();
                }
            }catch (Exception ex) {
                Log.d(TAG, "decoder stop exception ="+ex.toString());
            }
        }
    };

    /**
     * Both branches start a new thread running the same decodeRunnable, so each call adds another
     * thread. The decoder must already be configured and started.
     */
    public void videoRun() {
        int MIN_ANDROID_VERSION = Build.VERSION_CODES.LOLLIPOP;

        if (Build.VERSION.SDK_INT >= MIN_ANDROID_VERSION) {

            Thread t = new Thread(decodeRunnable);
            t.start();
        }else
        {
            Thread t = new Thread(decodeRunnable);
            t.start();
        }
    }

    /**
     * Only clears the flag. The loop notices it at its next check, which can take up to two 10 ms
     * dequeue timeouts, and then stops the codec.
     */
    public void videoStop() {
        isRunning = false;
    }

    /**
     * Frees the codec and nulls the field, so a later videoConfiguration call creates a fresh
     * decoder.
     */
    public void videoRelease() {
        if (video_decoder != null) {
            video_decoder.release();
            video_decoder = null;
        }
    }

    public void audioConfiguration() {

    }

    public void audioPlay() {

    }

    public void audioRun() {

    }

    public void audioClose() {

    }

}
