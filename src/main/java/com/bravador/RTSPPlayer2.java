/*
 * Plays an H.264 video stream and an optional AAC audio stream by feeding frames supplied from
 * outside through Android MediaCodec decoders. Producers push frames with setVideoData and
 * setAudioData into bounded queues. Each constructor starts a video decoder thread, and also an
 * audio thread when isAudio is true. These threads drain the queues into codec input buffers,
 * render video to the given Surface and write decoded PCM to an AudioTrack. The threads share
 * isRunning, isSeek, state and fps with callers: stopRunning ends both loops and setSeek asks the
 * video thread to flush. The decoder fields are assigned on the worker threads, so the start, stop
 * and flush helpers act only once a decoder exists.
 */
package com.bravador;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class RTSPPlayer2 {

    /**
     * Created and released on the video thread; it is null before creation and after the loop
     * ends, which the public helpers check for.
     */
    private MediaCodec video_decoder;
    private MediaCodec  audio_decoder;
    /**
     * Read at the top of each decode-loop pass; once stopRunning sets it false, each loop exits
     * after finishing its current pass.
     */
    private boolean isRunning  = true;              //for control running
    /**
     * Player type from the constructor; the threads read it to pick frame size and headers, the
     * timestamps of empty input, 66 ms pacing when 3, and mono audio when 1.
     */
    private int state = 0;
    /**
     * Set by setSeek on the caller's thread and cleared by the video loop after it flushes the
     * decoder.
     */
    private boolean isSeek = false;
    /**
     * Capacity 10000; setVideoData blocks while it is full, and only the video thread takes from
     * it.
     */
    BlockingQueue<FrameObject> video_data_Queue;    //store frame object
    BlockingQueue<byte[]> audio_data_Queue;
    /**
     * Passed as KEY_FRAME_RATE when the video format is built, read once when the video thread
     * starts.
     */
    int mCurrentFrameRate = 0;
    private Surface surface;

    /**
     * The queues are built before the threads start, so the loops never see them null; the decoder
     * itself is created later on the new thread, so playerVideoStart called right after
     * construction may find video_decoder still null and do nothing.
     */
    public RTSPPlayer2(Surface videoSurface, int player_type, boolean isAudio)  {

        video_data_Queue = new ArrayBlockingQueue<>(10000);
        audio_data_Queue = new ArrayBlockingQueue<>(10000);

        this.surface = videoSurface;
        this.state = player_type;
        this.isSeek = false;

        runVideoThread();

        if(isAudio)
            runAudioThread();
    }

    /**
     * Same as the other constructor, but the caller supplies the frame size and the csd-0/csd-1
     * header bytes instead of the built-in set chosen by player_type.
     */
    public RTSPPlayer2(Surface videoSurface, int player_type, boolean isAudio , int width, int height, byte[] sps , byte[] pps)  {

        video_data_Queue = new ArrayBlockingQueue<>(10000);
        audio_data_Queue = new ArrayBlockingQueue<>(10000);

        this.surface = videoSurface;
        this.state = player_type;
        this.isSeek = false;

        runVideoThread(width , height , sps , pps);

        if(isAudio)
            runAudioThread();
    }

    /**
     * Only raises a flag; the flush happens on the video thread after its next output dequeue, and
     * frames already waiting in video_data_Queue are kept.
     */
    public void setSeek() {
        this.isSeek = true;
    }

    public void playerVideoStart() {
        if(video_decoder != null)
            video_decoder.start();
    }

    /**
     * Stopping the codec from the caller's thread makes the decoder thread's next codec call
     * throw, which ends its loop through the break or the outer catch.
     */
    public void playerVideoStop() {
        if(video_decoder != null)
            video_decoder.stop();
    }
    /*
     * stop decoding; returns true once the queues have been cleared
     */
    public boolean stopRunning()
    {
        // Only an exception from clear() leaves result false; the threads are not joined, so their
        // decoders may still be running when this returns.
        boolean result = false;
        try {
            // Set before clearing so the loops stop taking frames; frames put after this point
            // stay in the queues.
            this.isRunning = false;
            video_data_Queue.clear();
            audio_data_Queue.clear();
            result = true;
        }catch (Exception e){
        }

        return result;
    }

    public void clearVideoQueue() {
        if(video_data_Queue != null)
            video_data_Queue.clear();
    }
    public void clearAudioQueue() {
        if(audio_data_Queue != null)
            audio_data_Queue.clear();
    }

    /**
     * Blocks the producer while 10000 frames are already waiting; on interrupt the frame is
     * dropped and only a stack trace is printed.
     */
    public void setVideoData(FrameObject data) {
        try {
            video_data_Queue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same blocking and interrupt behaviour as setVideoData, for encoded audio packets.
     */
    public void setAudioData(byte[] data) {
        try {
            audio_data_Queue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frames rendered per second, updated by the video thread about once a second; it stays 0
     * until the first full window.
     */
    public int fps = 0 ;

    /**
     * Zeroes the reading; the video thread overwrites it at the end of its next window of more
     * than 1000 ms.
     */
    public void setFPS() {
        this.fps = 0;
    }
    /**
     * Flushes from the caller's thread, discarding what the codec holds; the video thread keeps
     * looping afterwards.
     */
    public void videoFlush() {
        if(video_decoder != null)
            this.video_decoder.flush();
    }

    /**
     * Decodes on a new thread using a caller-supplied size and SPS/PPS; apart from the format, the
     * loop matches the player_type-based overload.
     */
    private void runVideoThread( int width , int height , byte sps[] , byte pps[]) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    video_decoder = MediaCodec.createDecoderByType("video/avc");
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                    // Input size hint of one byte per pixel, e.g. 1280x720 gives 921600 bytes.
                    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width*height);
                    format.setInteger(MediaFormat.KEY_DURATION, 63446722);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE,mCurrentFrameRate);

                    if (video_decoder != null) {
                        // Passing the surface makes the codec render straight to it, so output
                        // buffers are released with render=true instead of being read.
                        video_decoder.configure(format, surface, null, 0);  // for Video

                        video_decoder.start();
                        video_decoder.flush();

                        // Buffer arrays from the older array-based interface; indices from
                        // dequeueInputBuffer select into this array.
                        ByteBuffer[] inputBuffers = video_decoder.getInputBuffers();
                        ByteBuffer[] outputBuffers = video_decoder.getOutputBuffers();

                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                        FrameObject frameObj = null;
                        int frameCount = 0;
                        // Start of the current fps window, in wall-clock milliseconds.
                        long counterTime = System.currentTimeMillis();


                        while (isRunning) {

                            long  passStart = System.currentTimeMillis();
                            int inIndex = -2;
                            try {
                                 // A codec error here leaves the loop for the clean-up below.
                                 inIndex  = video_decoder.dequeueInputBuffer(-1 );  // block until an input buffer is free

                            } catch (Exception e) {
                                // Illegal State
                                break;
                            }
                            if (inIndex >= 0) {
                                ByteBuffer buffer = inputBuffers[inIndex];
                                buffer.clear();

                                // With no frame waiting, an empty buffer is queued instead, so the
                                // slot goes back to the codec and the loop reaches the output side
                                // without waiting on take().
                                if (!video_data_Queue.isEmpty())
                                {
                                    try {
                                        // Only this thread takes from the queue, so after the
                                        // isEmpty check take returns at once, unless the queue is
                                        // cleared in between; in that case take waits for the next
                                        // setVideoData.
                                        frameObj = video_data_Queue.take();

                                        // The whole frame array is copied in and queued from
                                        // offset 0, with the frame's timestamp as presentation
                                        // time.
                                        byte[] data = frameObj.getData();

                                        // set video data
                                        buffer.put(data);

                                        if(state == 0){
                                            video_decoder.queueInputBuffer(inIndex, 0, data.length,
                                                    frameObj.getTimeStamp(), 0);
                                        } else{
                                            video_decoder.queueInputBuffer(inIndex, 0, data.length,
                                                    frameObj.getTimeStamp(), 0);
                                        }

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    // Empty input carries a fixed timestamp: 66 when state is 0,
                                    // otherwise 33.
                                    if(state == 0){
                                        video_decoder.queueInputBuffer(inIndex, 0, 0,
                                                66, 0);
                                    } else{
                                        video_decoder.queueInputBuffer(inIndex, 0, 0, 33, 0);
                                    }
                                }
                            }


                            // A timeout of 0 polls once, so at most one decoded frame is handled
                            // per pass, and INFO_TRY_AGAIN_LATER just falls through.
                            int outIndex = video_decoder.dequeueOutputBuffer(info, 0);

                            switch (outIndex) {
                                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                    Log.d("RTSP Player", "INFO_OUTPUT_BUFFERS_CHANGED");

                                    // After this signal the old array is stale; later output
                                    // indices refer to the new one.
                                    outputBuffers = video_decoder.getOutputBuffers();
                                    break;
                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    Log.d("RTSP Player", "New format " + video_decoder.getOutputFormat());

                                    break;

                                case MediaCodec.INFO_TRY_AGAIN_LATER:

                                    break;

                                default:

                                    ByteBuffer buffer = outputBuffers[outIndex];

                                    // true renders the frame to the surface and returns the buffer
                                    // to the codec.
                                    video_decoder.releaseOutputBuffer(outIndex, true);

                                    frameCount++;
                                    // E.g. 31 frames counted when deltaTime reaches 1033 ms gives
                                    // 31/1033*1000 ≈ 30.01, stored as 30, and the window restarts.
                                    long deltaTime = System.currentTimeMillis() - counterTime;

                                    if( deltaTime > 1000){

                                        fps = (int) ((float) frameCount / deltaTime * 1000.0f);

                                        counterTime = System.currentTimeMillis();
                                        frameCount = 0;
                                    }

                                    break;
                            }

                            // All decoded frames have been rendered, we can stop playing now
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // info keeps the flags of the last returned output buffer; no
                                // input here is queued with the end-of-stream flag, so this fires
                                // only when the codec reports it itself.
                                Log.d("RTSP Player", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                                break;
                            }

                            if(isSeek){
                                // Flushing on the decoder thread drops all input and output the
                                // codec holds before the next pass feeds new frames.
                                video_decoder.flush();
                                isSeek = false;
                            }

                            if(state == 3) {
                                long dealTime = System.currentTimeMillis() - passStart;
                                // Paces state 3 to at least 66 ms per pass: a 20 ms pass sleeps 46
                                // ms, a 0 ms pass gives 66, which the < 66 test skips, and a pass
                                // of 66 ms or more does not sleep.
                                long tmpSleepTime = 66 - dealTime;
                                if(tmpSleepTime < 66 && tmpSleepTime > 0 ) {
                                    try {
                                        Thread.sleep(tmpSleepTime);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                        // Reached when isRunning turns false, end-of-stream arrives or the codec
                        // fails; an exception here leaves the release to the catch below.
                        video_decoder.flush();
                        video_decoder.stop();
                        video_decoder.release();

                        // Clearing the field turns the public start, stop and flush helpers into
                        // no-ops from here on.
                        video_decoder = null;
                    }
                } catch (Exception e) {
                    // Covers failures in creation, configure and teardown; the decoder is released
                    // once and the field is cleared so the helpers skip it.
                    Log.d("HW Decorder Exception","Exception ="+e.toString());
                    if (video_decoder != null) {
                        video_decoder.release();
                        video_decoder = null;
                    }
                }
            }
        };

        // Started from the constructor; no reference to the thread is kept, so it cannot be
        // joined.
        t.start();
    }


    /*
     *  running video thread
     */
    private void runVideoThread() {

        Thread t = new Thread() {

            @Override
            public void run() {

                try {
                    video_decoder = MediaCodec.createDecoderByType("video/avc");
                    MediaFormat format;
                    // state 3 selects 640x360, state 4 selects 1280x720 and any other value
                    // selects 1920x1080, each with its own fixed csd-0 and csd-1 byte tables.
                    if(state == 3){
                        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);

                        // This is the sps(Sequence Parameter Set) info.
                        byte[] header_sps = {0, 0, 0, 1,
                                103,
                                100,
                                64,
                                41,
                                (byte) 172,
                                44,

                                (byte) 168,
                                10,
                                2,
                                (byte) 255,
                                -107};

                        // This is the pps(Picture Parameter Set) info.
                        byte[] header_pps = {0, 0, 0, 1,
                                104,
                                (byte) 238,
                                56,
                                (byte) 128};

                        format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
                        // 230400 equals 640*360, the same one-byte-per-pixel rule the other
                        // overload uses.
                        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 230400);
                        format.setInteger(MediaFormat.KEY_DURATION, 63446722);
                        format.setInteger(MediaFormat.KEY_FRAME_RATE,mCurrentFrameRate);
                    } else if(state == 4){
                        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);

                        // This is the sps(Sequence Parameter Set) info.
                        byte[] header_sps = {0, 0, 0, 1,
                                103,
                                100,
                                64,
                                41,
                                (byte) 172,
                                44,
                                (byte) 168,
                                5,
                                0,
                                91,
                                -112};

                        // This is the pps(Picture Parameter Set) info.
                        byte[] header_pps = {0, 0, 0, 1,
                                104,
                                (byte) 238,
                                56,
                                (byte) 128};
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
                        // This branch sets no KEY_MAX_INPUT_SIZE, leaving input buffer sizing to
                        // the codec, and sets KEY_BIT_RATE to 0.
                        format.setInteger(MediaFormat.KEY_DURATION, 63446722);
                        format.setInteger(MediaFormat.KEY_BIT_RATE,0);
                        format.setInteger(MediaFormat.KEY_FRAME_RATE,mCurrentFrameRate);
                    } else{

                        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);

                        // This is the sps(Sequence Parameter Set) info.
                        byte[] header_sps = {0, 0, 0, 1,
                                103,
                                100,
                                64,
                                41,
                                (byte) 172,
                                44,
                                (byte) 168,
                                5,
                                0,
                                91,
                                (byte) 144};

                        // This is the pps(Picture Parameter Set) info.
                        byte[] header_pps = {0, 0, 0, 1,
                                104,
                                (byte) 238,
                                56,
                                (byte) 128};
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
                        // 2073600 equals 1920*1080.
                        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 2073600);
                        format.setInteger(MediaFormat.KEY_DURATION, 63446722);
                        format.setInteger(MediaFormat.KEY_FRAME_RATE,mCurrentFrameRate);
                    }

                    // The decode loop below is the same as in the other overload, so a change to
                    // one should be mirrored in the other.
                    if (video_decoder != null) {
                        video_decoder.configure(format, surface, null, 0);  // for Video

                        video_decoder.start();
                        video_decoder.flush();

                        ByteBuffer[] inputBuffers = video_decoder.getInputBuffers();
                        ByteBuffer[] outputBuffers = video_decoder.getOutputBuffers();

                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                        FrameObject frameObj = null;
                        int frameCount = 0;
                        long counterTime = System.currentTimeMillis();


                        while (isRunning) {
                            long  passStart = System.currentTimeMillis();
                            int inIndex = -2;
                            try {
                                inIndex  = video_decoder.dequeueInputBuffer(-1 );  // block until an input buffer is free

                            } catch (Exception e) {
                                // Illegal State
                                break;
                            }
                            if (inIndex >= 0) {
                                ByteBuffer buffer = inputBuffers[inIndex];
                                buffer.clear();

                                // An empty buffer goes back when nothing waits, so the loop never
                                // stalls on take() while the queue is untouched.
                                if (!video_data_Queue.isEmpty())
                                {
                                    try {
                                        frameObj = video_data_Queue.take();

                                        byte[] data = frameObj.getData();

                                        // set video data
                                        buffer.put(data);

                                        if(state == 0){
                                            video_decoder.queueInputBuffer(inIndex, 0, data.length,
                                                    frameObj.getTimeStamp(), 0);
                                        } else{
                                            video_decoder.queueInputBuffer(inIndex, 0, data.length,
                                                    frameObj.getTimeStamp(), 0);
                                        }

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    if(state == 0){
                                        video_decoder.queueInputBuffer(inIndex, 0, 0,
                                                66, 0);
                                    } else{
                                        video_decoder.queueInputBuffer(inIndex, 0, 0, 33, 0);
                                    }
                                }
                            }


                            // Polls once; at most one decoded frame is rendered and counted per
                            // pass.
                            int outIndex = video_decoder.dequeueOutputBuffer(info, 0);

                            switch (outIndex) {
                                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                    Log.d("RTSP Player", "INFO_OUTPUT_BUFFERS_CHANGED");

                                    outputBuffers = video_decoder.getOutputBuffers();
                                    break;
                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    Log.d("RTSP Player", "New format " + video_decoder.getOutputFormat());

                                    break;

                                case MediaCodec.INFO_TRY_AGAIN_LATER:

                                    break;

                                default:

                                    ByteBuffer buffer = outputBuffers[outIndex];

                                    video_decoder.releaseOutputBuffer(outIndex, true);

                                    frameCount++;
                                    long deltaTime = System.currentTimeMillis() - counterTime;

                                    if( deltaTime > 1000){

                                        fps = (int) ((float) frameCount / deltaTime * 1000.0f);

                                        counterTime = System.currentTimeMillis();
                                        frameCount = 0;
                                    }

                                    break;
                            }

                            // All decoded frames have been rendered, we can stop playing now
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.d("RTSP Player", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                                break;
                            }

                            // The seek flush runs here, between passes, so it never overlaps a
                            // codec call on this thread.
                            if(isSeek){
                                video_decoder.flush();
                                isSeek = false;
                            }

                            // Same 66 ms minimum pass time as the other overload, for state 3
                            // only.
                            if(state == 3) {
                                long dealTime = System.currentTimeMillis() - passStart;
                                long tmpSleepTime = 66 - dealTime;
                                if(tmpSleepTime < 66 && tmpSleepTime > 0 ) {
                                    try {
                                        Thread.sleep(tmpSleepTime);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                        // Reached when isRunning turns false, end-of-stream arrives or the codec
                        // fails; an exception here leaves the release to the catch below.
                        video_decoder.flush();
                        video_decoder.stop();
                        video_decoder.release();

                        video_decoder = null;
                    }
                } catch (Exception e) {
                    // The decoder is released once here and the field cleared so the helpers skip
                    // it.
                    Log.d("HW Decorder Exception","Exception ="+e.toString());
                    if (video_decoder != null) {
                        video_decoder.release();
                        video_decoder = null;
                    }
                }
            }
        };

        t.start();
    }

    /*
     *  running audio thread
     */
    private void runAudioThread() {
        Thread t = new Thread() {
            @Override
            public void run() {

                // 11025 Hz mono AAC-LC; an unsupported rate would return null and end the thread
                // before any decoder is created.
                MediaFormat format = makeAACCodecSpecificData(
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC,
                        11025, 1);

                if (format == null) {
                    return;
                }

                try {
                    // A creation failure is only logged; the null check below then ends the
                    // thread.
                    audio_decoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
                }catch (Exception e) {
                    Log.e("RTSP Player", "AAC create decoder Exception : " + e.toString());
                }

                if (audio_decoder == null) {
                    Log.e("RTSP Player", "Can't find audio info!");
                    return;
                }

                // No surface: decoded PCM comes back in output buffers and this thread copies it
                // out.
                audio_decoder.configure(format, null, null, 0);

                audio_decoder.start();

                ByteBuffer[] codecInputBuffers  = audio_decoder.getInputBuffers();
                ByteBuffer[] codecOutputBuffers = audio_decoder.getOutputBuffers();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                // The track starts at 11025 Hz and is retuned when the decoder reports its output
                // format.
                int sample_frequency = 11025;
                int buffsize;

                AudioTrack audioTrack;

                // The channel layout comes from state alone, mono when it is 1 and stereo
                // otherwise, while the decoder format is set for one channel.
                if(state == 1){
                    buffsize =
                            AudioTrack.getMinBufferSize(sample_frequency,
                                    AudioFormat.CHANNEL_OUT_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            sample_frequency, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STREAM);
                } else{
                    buffsize =
                            AudioTrack.getMinBufferSize(sample_frequency,
                                    AudioFormat.CHANNEL_OUT_STEREO,
                                    AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            sample_frequency, AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STREAM);
                }

                audioTrack.play();

                while (isRunning) {
                    try {
                            // Blocks until an input slot frees; only this thread feeds the audio
                            // decoder.
                            int inIndex = audio_decoder.dequeueInputBuffer(-1);
                            if (inIndex >= 0) {
                                ByteBuffer buffer = codecInputBuffers[inIndex];
                                buffer.clear();

                                // As in the video loop, an empty buffer is queued when no packet
                                // waits, so the loop reaches the output side.
                                if (!audio_data_Queue.isEmpty()) {

                                    try {
                                        byte[] data = audio_data_Queue.take();

                                        buffer.put(data);

                                        // Every audio input is queued with presentation time 20,
                                        // empty ones included.
                                        audio_decoder.queueInputBuffer(inIndex, 0, data.length, 20, 0);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    audio_decoder.queueInputBuffer(inIndex, 0, 0, 20, 0);
                                }
                            } else {
                                audio_decoder.queueInputBuffer(inIndex, 0, 0, 0L,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }

                            int outIndex = audio_decoder.dequeueOutputBuffer(info, 0);
                            switch (outIndex) {
                                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                    Log.d("RTSP Player", "INFO_OUTPUT_BUFFERS_CHANGED");
                                    codecOutputBuffers = audio_decoder.getOutputBuffers();
                                    break;

                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    MediaFormat new_format = audio_decoder.getOutputFormat();
                                    Log.d("RTSP Player", "New format " + new_format);
                                    // Sets the track's playback rate to the sample rate the
                                    // decoder reports, so the PCM plays at that rate.
                                    audioTrack.setPlaybackRate(new_format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                                    break;

                                case MediaCodec.INFO_TRY_AGAIN_LATER:
                                    break;
                                default:
                                    ByteBuffer outBuffer = codecOutputBuffers[outIndex];

                                    // Copies info.size bytes from the buffer's current position
                                    // into a fresh array before the buffer goes back to the codec.
                                    final byte[] chunk = new byte[info.size];
                                    outBuffer.get(chunk);
                                    outBuffer.clear();

                                    audioTrack.write(chunk, info.offset, info.offset + info.size);

                                    // false because there is no surface; the buffer is just
                                    // returned to the codec.
                                    audio_decoder.releaseOutputBuffer(outIndex, false);
                                    break;
                            }

                            // All decoded frames have been rendered, we can stop playing now
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.d("RTSP Player", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                                break;
                            }

                    } catch (Exception e) {
                        // Failures are logged and the loop tries again while isRunning holds,
                        // whereas the video loop leaves on a codec error.
                        Log.e("RTSP Player", "runAudioThread Exception: " + e.toString());
                    }
                }

                // Reached when isRunning turns false or at end-of-stream; the decoder and track
                // are released here and nowhere else.
                audio_decoder.stop();
                audio_decoder.release();
                audio_decoder = null;
                audioTrack.stop();
                audioTrack.release();
            }
        };

        t.start();
    }

    /**
     * Builds the AAC decoder format plus a 2-byte AudioSpecificConfig in csd-0: 5 bits of profile,
     * 4 bits of sampling-frequency index and 4 bits of channel count.
     */
    private MediaFormat makeAACCodecSpecificData(int aacProfile, int sampleRate,
                                                 int chanCfg) {

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 16 * 1000);
        // Always LC here; the aacProfile argument only goes into csd-0.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, chanCfg);

        // csd-0 carries the position of the rate in this table, so sampleRate must match an entry
        // exactly.
        int[] kSamplingFreq = { 96000, 88200, 64000, 48000, 44100, 32000,
                24000, 22050, 16000, 12000, 11025, 8000 };

        int samplingFreqIndex = -1;
        // No early exit; the entries are distinct, so at most one index matches.
        for (int i = 0; i < kSamplingFreq.length; i++) {
            if (kSamplingFreq[i] == sampleRate) {
                Log.d("TAG", "kSamplingFreq " + kSamplingFreq[i] + " i : " + i);
                samplingFreqIndex = i;
            }
        }

        // An unlisted rate such as 22000 returns null, and the caller then gives up on audio.
        if (samplingFreqIndex == -1) {
            return null;
        }

        ByteBuffer csd = ByteBuffer.allocate(2);
        // With AACObjectLC (2) and 11025 Hz (index 10): 2<<3 | 10>>1 = 16|5 = 0x15, holding the
        // profile and the top 3 bits of the index.
        csd.put((byte) (aacProfile << 3 | samplingFreqIndex >> 1));

        csd.position(1);
        // The low bit of the index moves to bit 7 and the channel count to bits 3-6; for index 10
        // and 1 channel, (1280 & 0x80) = 0 and 1<<3 = 8, giving 0x08.
        csd.put((byte) ((byte) ((samplingFreqIndex << 7) & 0x80) | (chanCfg << 3)));
        // flip sets the limit to 2 and the position to 0, so the codec reads both bytes.
        csd.flip();
        format.setByteBuffer("csd-0", csd); // add csd-0

        return format;
    }


}
