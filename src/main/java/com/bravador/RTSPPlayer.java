/*
 * Decodes an H.264 video stream and, optionally, an AAC audio stream from byte arrays that callers
 * push in, using one MediaCodec decoder per stream. Each decoder runs on its own background
 * thread. Producers call setVideoData and setAudioData, which block on bounded queues. Each
 * decoder loop takes at most one array per input buffer, or queues an empty buffer when its queue
 * is empty, and then polls once for output. Video frames are rendered to the Surface, and audio
 * PCM is written to an AudioTrack. The volatile flags isRunning and gl_isSeek are the only control
 * the threads share: the first ends both loops, the second asks the video loop to flush.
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

public class RTSPPlayer {

    /**
     * Passed to configure as the render target for decoded video, so it must be valid before the
     * video thread starts.
     */
    private Surface surface               = null;
    /**
     * Read at the top of every decoder loop iteration and set false only by stopRunning; no shown
     * method sets it back to true, so a stopped player cannot be restarted.
     */
    private volatile boolean isRunning    = true;
    /**
     * Chooses behaviour in several places: 0 gives video input timestamps of 66 and any other
     * value gives 33; 3 and 4 pick the size in the no-argument runVideoThread; 1 selects a mono
     * AudioTrack and anything else a stereo one.
     */
    private int     state                = 0;
    /**
     * timeout = 1s
     */
    long TIMEOUT_US = 1000000;

    /**
     * Created, used, released and set back to null inside whichever video thread is running; both
     * runVideoThread variants write this same field.
     */
    private MediaCodec video_decoder;
    private MediaCodec audio_decoder;
    /**
     * Set by isSeekNeedFlush and cleared by the video loop when it acts on it; the audio loop
     * never reads it.
     */
    private volatile boolean gl_isSeek;

    /**
     * Capacity 10000 arrays each; put blocks the producer once a queue is full, and each array
     * becomes the contents of exactly one codec input buffer.
     */
    BlockingQueue<byte[]> video_data_Queue = new ArrayBlockingQueue<byte[]>(10000);
    BlockingQueue<byte[]> audio_data_Queue = new ArrayBlockingQueue<byte[]>(10000);

    /**
     * 一秒內解碼並顯示的 frame 數量.
     */
    public int fps = 0;
    /**
     * 播放器的 frame 數.
     */
    public int mFrameRate = 0;

    /**
     * @param surface 解碼後視訊將匯入的 Surface 物件.
     * @param playerState 播放器狀態, 決定解碼器的解析度與時間戳.
     * @param isEnableAudio 是否播放音訊.
     * @param frameRate 設定解碼器 frame 數.
     */
    public RTSPPlayer( Surface surface, int playerState, boolean isEnableAudio, int frameRate ) {
        // The fields are assigned before the threads start because the threads read surface, state
        // and mFrameRate as soon as they run.
        this.surface = surface;
        state = playerState;
        mFrameRate = frameRate;
        runVideoThread();
        if ( isEnableAudio ) runAudioThread();
    }

    /**
     * Only raises the flag. The video thread flushes the codec at the end of its current
     * iteration, which drops frames still inside the decoder, but video_data_Queue keeps its
     * contents unless clearVideoQueue is also called.
     */
    public void isSeekNeedFlush(){
        gl_isSeek = true;
    }
    
    /** 
     * 停止 rtsp 播放. 
     * @return 停止相關程序是否成功執行. 
     * */
    public boolean stopRunning() {
        // Clearing the queues frees capacity, so a producer blocked in put can return. The decoder
        // threads exit at their next loop check and release their codecs on their own; this method
        // does not wait for them. It returns true unless clear throws.
        boolean result = false;
        try{
            isRunning = false;
            video_data_Queue.clear();
            audio_data_Queue.clear();
            result = true;
        }catch( Exception e ) {}
        return result;
    }

    /** 
     * 清除視訊 buffer 資料. 
     * */
    public void clearVideoQueue(){
        video_data_Queue.clear();
    }

    /**
     * Blocks while the queue holds 10000 arrays. If the caller is interrupted, the array is
     * dropped and only a stack trace is printed. The queue stores the array reference itself, so
     * the caller should not modify the array after handing it over.
     */
    public void setVideoData ( byte[] video_data ) {
        try {
            video_data_Queue.put( video_data );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setAudioData ( byte[] audio_data ) {
        try {
            audio_data_Queue.put(audio_data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes the published rate; the video thread writes a fresh value at its next one-second
     * measurement.
     */
    public void setFPS() {
        fps = 0;
    }

    /**
     * Does the same work as the no-argument variant, but the caller supplies the size and the
     * SPS/PPS headers; the constructor does not use it. KEY_MAX_INPUT_SIZE is width*height, for
     * example 1280*720 = 921600 bytes.
     */
    public void runVideoThread( final int width , final int height , final byte[] header_sps , final byte[] header_pps ) { 
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
					video_decoder = MediaCodec.createDecoderByType("video/avc");
					MediaFormat format =  MediaFormat.createVideoFormat("video/avc",  width, height);
					format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
					format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));

					format.setInteger( MediaFormat.KEY_MAX_INPUT_SIZE,  width * height );
					format.setInteger( MediaFormat.KEY_DURATION,  63446722 );
					format.setInteger( MediaFormat.KEY_FRAME_RATE,  mFrameRate );

                    // createDecoderByType reports failure by throwing, which goes to the outer
                    // catch; the null test is only a further guard.
                    if ( video_decoder != null ) {
                        video_decoder.configure( format,  surface,  null ,  0 );
                        video_decoder.start(); 
                        video_decoder.flush();
                    }
                    else return;

                    // Input buffer arrays are fetched once and indexed by the index that
                    // dequeueInputBuffer returns. Only the output array is refreshed, on
                    // INFO_OUTPUT_BUFFERS_CHANGED.
                    ByteBuffer[] inputBuffers	= video_decoder.getInputBuffers();
                    ByteBuffer[] outputBuffers	= video_decoder.getOutputBuffers();
                    MediaCodec.BufferInfo info			= new MediaCodec.BufferInfo();

                    // j counts frames rendered since starttime; both values are reset each time
                    // fps is recomputed.
                    int j = 0;
                    long starttime=System.currentTimeMillis();

                    while( isRunning ) {
                        int inIndex;
                        try {
                        	 // A timeout of -1 blocks until an input buffer is free. A failure
                        	 // here leaves the loop for the flush/stop/release at the end of run().
                        	 inIndex = video_decoder.dequeueInputBuffer(-1);
                        }
                        catch(Exception e){
                            break;
                        }
                        // A non-negative index is a buffer the codec has handed over, and it must
                        // be queued back even when there is no data. Otherwise the codec would run
                        // out of input buffers.
                        if (inIndex >= 0) { 

                            ByteBuffer buffer = inputBuffers[inIndex];
                            buffer.clear(); 
                            // With no data waiting, a zero-length buffer is queued so that the
                            // loop goes on to poll output instead of blocking in take.
                            if( !video_data_Queue.isEmpty() ) {
                                try{
                                    byte[] data = video_data_Queue.take();
                                    // buffer.put throws BufferOverflowException if the array is
                                    // larger than the buffer's remaining capacity; that ends the
                                    // thread through the outer catch, which releases the decoder.
                                    buffer.put( data );
                                    // Every buffer gets the same constant presentation time, so
                                    // frame order comes only from arrival order in the queue.
                                    if( state == 0 )
                                    	video_decoder.queueInputBuffer( inIndex ,  0 ,  data.length ,  66L ,  0 );
                                    else
                                    	video_decoder.queueInputBuffer( inIndex ,  0 ,  data.length ,  33L ,  0 );
                                }
                                catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } 
                            else {  
                            	if( state == 0 )
                            		video_decoder.queueInputBuffer( inIndex ,  0 ,  0 ,  66L ,  0 );
                            	else 
                            		video_decoder.queueInputBuffer( inIndex ,  0 ,  0 ,  33L ,  0 );
                            }
                        }
                        else
                            video_decoder.queueInputBuffer( inIndex ,  0 ,  0 ,  0 ,  MediaCodec.BUFFER_FLAG_END_OF_STREAM );

                        // A zero timeout returns at once, usually INFO_TRY_AGAIN_LATER, so each
                        // iteration drains at most one output buffer.
                        int outIndex = video_decoder.dequeueOutputBuffer(info,  0 );
                        switch ( outIndex ) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED :
                                Log.d( "RTSP Player" , "INFO_OUTPUT_BUFFERS_CHANGED" );
                                outputBuffers = video_decoder.getOutputBuffers();
                                break; 
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED :
                                Log.d( "RTSP Player" , "New format " + video_decoder.getOutputFormat() ); 
                                break; 
                            case MediaCodec.INFO_TRY_AGAIN_LATER :
                                break; 
                            default :
                                ByteBuffer buffer = outputBuffers[ outIndex ]; 

                                // Render the frame and measure the decoded frames per second
                                video_decoder.releaseOutputBuffer( outIndex ,  true );
                                 j ++;
                                 long delta_time = System.currentTimeMillis()-starttime;
                                 // Example: 31 frames in 1030 ms gives 31/1030*1000 = 30.09, which
                                 // the cast truncates to 30.
                                 if(delta_time > 1000){
                                    fps = (int) (j/(float)delta_time*1000);
                                    starttime=System.currentTimeMillis();
                                    j=0;
                                 }
                                break; 
                        }

                        // All decoded frames have been rendered, we can stop playing now
                        if( ( info.flags &  MediaCodec.BUFFER_FLAG_END_OF_STREAM ) !=  0 ) {
                            Log.d( "RTSP Player" , "OutputBuffer BUFFER_FLAG_END_OF_STREAM" ); 
                            break;
                        } 

                        // flush returns every input and output buffer to the codec and invalidates
                        // their indices; the next iteration dequeues fresh ones.
                        if(gl_isSeek){
                            gl_isSeek = false;
                            video_decoder.flush();
                        }
                    } 
                    // Teardown runs only after a normal loop exit; it is flush, then stop, then
                    // release, then clearing the shared field.
                    video_decoder.flush();
                    video_decoder.stop();
                    video_decoder.release();
                    video_decoder = null;
                } catch ( Exception e ) {
                    Log.d( "HW Decorder Exception" , "Exception =" + e.toString() );
                    if ( video_decoder != null ) {
                        video_decoder.release();
                        video_decoder = null;
                    }
                }
            }
        }; 
        t.start(); 
    }

    /**
     * This is the variant the constructor starts; it takes the size and SPS/PPS headers from state
     * instead of from arguments.
     */
    public void runVideoThread() { 
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    video_decoder = MediaCodec.createDecoderByType( "video/avc" );
                    MediaFormat format ;
                    // State picks the configured size and csd. State 3 uses 640x360, state 4 uses
                    // 1280x720, and any other value uses 1920x1080 at a fixed frame rate of 30
                    // instead of mFrameRate.
                    if( state == 3 ) {
                        format = MediaFormat.createVideoFormat("video/avc", 640, 360);
                        byte[] header_sps = {0, 0, 0, 1, 0x67,0x64,0x40,0x29,(byte)0xAC,0x2C,(byte)0xA8,0x0A,0x02,(byte)0xFF,(byte)0x95};
                        byte[] header_pps = {0, 0, 0, 1, 0x68,(byte)0xEE,0x38,(byte)0x80};
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
                        // The maximum input size equals the pixel count: 640*360 = 230400 bytes
                        // for state 3.
                        format.setInteger( MediaFormat.KEY_MAX_INPUT_SIZE,  640*360 );
                        format.setInteger( MediaFormat.KEY_DURATION,  63446722 );
                        format.setInteger( MediaFormat.KEY_FRAME_RATE, mFrameRate );
                    }
                    else if( state == 4 ) {
                        format = MediaFormat.createVideoFormat("video/avc", 1280,  720);
                        byte[] header_sps = {0, 0, 0, 1, 0x67,0x64,0x40,0x29,(byte)0xAC,0x2C,(byte)0xA8,0x05,0x00,0x5B,(byte)0x90};
                        byte[] header_pps = {0, 0, 0, 1, 0x68,(byte)0xEE,0x38,(byte)0x80};
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
                        // For state 4 this is 1280*720 = 921600 bytes; it uses the same csd-1
                        // array as the other branches.
                        format.setInteger( MediaFormat.KEY_MAX_INPUT_SIZE,  1280*720 );
                        format.setInteger( MediaFormat.KEY_DURATION,  63446722 );
                        format.setInteger( MediaFormat.KEY_FRAME_RATE, mFrameRate );
                    }else {
                        format = MediaFormat.createVideoFormat( "video/avc", 1920,  1080 ); 
                        byte[] header_sps = {0, 0, 0, 1, 0x67,0x64,0x40,0x29,(byte)0xAC,0x2C,(byte)0xA8,0x05,0x00,0x5B,(byte)0x90};
                        byte[] header_pps = {0, 0, 0, 1, 0x68,(byte)0xEE,0x38,(byte)0x80};
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(header_sps));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(header_pps));
                        // This branch gets 1920*1080 = 2073600 bytes.
                        format.setInteger( MediaFormat.KEY_MAX_INPUT_SIZE,  1920*1080 );
                        format.setInteger( MediaFormat.KEY_DURATION,  63446722 );
                        format.setInteger( MediaFormat.KEY_FRAME_RATE, 30 );
                    }
                    if ( video_decoder != null ) {
                        video_decoder.configure( format,  surface ,  null ,  0 ); 
                        video_decoder.start(); 
                        // From here the loop body matches the parameterised variant, using the
                        // same queue, flags and fps counter.
                        video_decoder.flush();
                    }
                    else return;

                    ByteBuffer[] inputBuffers	= video_decoder.getInputBuffers();
                    ByteBuffer[] outputBuffers	= video_decoder.getOutputBuffers();
                    MediaCodec.BufferInfo info			= new MediaCodec.BufferInfo();

                    int j = 0;
                    long starttime=System.currentTimeMillis();

                    while( isRunning ) {
                        int inIndex;
                        try { 
                        	 // An exception here, for example after the codec is released, leaves
                        	 // the loop for normal teardown.
                        	 inIndex = video_decoder.dequeueInputBuffer( -1 ); 
                        }
                        catch(Exception e){
                            break;
                        }
                        if ( inIndex >= 0) { 
                            ByteBuffer buffer = inputBuffers[ inIndex ];
                            buffer.clear(); 
                            // An empty queue again leads to a zero-length buffer, which keeps the
                            // codec's input buffers circulating.
                            if( !video_data_Queue.isEmpty() ) {
                                try{
                                    byte[] data = video_data_Queue.take();
                                    buffer.put( data );
                                    // Timestamps are the same constants as in the other variant:
                                    // 66 for state 0 and 33 for everything else.
                                    if( state == 0 )
                                    	video_decoder.queueInputBuffer( inIndex ,  0 ,  data.length ,  66L ,  0 );
                                    else
                                    	video_decoder.queueInputBuffer( inIndex ,  0 ,  data.length ,  33L ,  0 );
                                }
                                catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } 
                            else {  
                            	if( state == 0 )
                            		video_decoder.queueInputBuffer( inIndex ,  0 ,  0 ,  66L ,  0 );
                            	else 
                            		video_decoder.queueInputBuffer( inIndex ,  0 ,  0 ,  33L ,  0 );
                            }
                        }
                        else
                            video_decoder.queueInputBuffer( inIndex ,  0 ,  0 ,  0 ,  MediaCodec.BUFFER_FLAG_END_OF_STREAM );

                        int outIndex = video_decoder.dequeueOutputBuffer( info ,  0 );
                        switch ( outIndex ) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED :
                                Log.d( "RTSP Player" , "INFO_OUTPUT_BUFFERS_CHANGED" );
                                outputBuffers = video_decoder.getOutputBuffers();
                                break; 
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED :
                                Log.d( "RTSP Player" , "New format " + video_decoder.getOutputFormat() ); 
                                break; 
                            case MediaCodec.INFO_TRY_AGAIN_LATER :
                                break; 
                            default :
                                ByteBuffer buffer = outputBuffers[ outIndex ]; 

                                // Render the frame and measure the decoded frames per second
                                video_decoder.releaseOutputBuffer( outIndex ,  true );
                                 j ++;
                                 long delta_time = System.currentTimeMillis()-starttime;
                                 // The fps value is a truncated rate over the last window of just
                                 // over one second, as in the other variant.
                                 if(delta_time > 1000){
                                    fps = (int) (j/(float)delta_time*1000);
                                    starttime=System.currentTimeMillis();
                                    j=0;
                                 }
                                break; 
                        }

                        // All decoded frames have been rendered, we can stop playing now
                        if( ( info.flags &  MediaCodec.BUFFER_FLAG_END_OF_STREAM ) !=  0 ) {
                            Log.d( "RTSP Player" , "OutputBuffer BUFFER_FLAG_END_OF_STREAM" ); 
                            break;
                        } 

                        if(gl_isSeek){
                            gl_isSeek = false;
                            video_decoder.flush();
                        }
                    } 
                    // The codec is flushed, stopped and released; the field is then cleared so the
                    // decoder is not reused.
                    video_decoder.flush();
                    video_decoder.stop();
                    video_decoder.release();
                    video_decoder = null;
                } catch ( Exception e ) {
                    Log.d( "HW Decorder Exception" , "Exception =" + e.toString() );
                    if ( video_decoder != null ) {
                        video_decoder.release();
                        video_decoder = null;
                    }
                }
            }
        }; 
        t.start(); 
    }

    /**
     * Audio is decoded at a fixed 11025 Hz. The format declares one channel, and the output track
     * is mono only when state is 1, stereo otherwise.
     */
    private void runAudioThread() {
        Thread t = new Thread() {
            @Override
            public void run() {
                int audio_sample_rate = 11025;
                // 11025 is in the sampling table, so the format is not null for this call; the
                // null branch matters only for other rates.
                MediaFormat aac_format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC, audio_sample_rate, 1);
                if (aac_format != null) {
                    try {
                        // If creation throws, audio_decoder stays null and the check below logs
                        // and ends the thread.
                        audio_decoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
                    }catch(Exception e){
                        Log.e("RTSP Player", "AAC create decoder Exception : " + e.toString());
                    }


                    if (audio_decoder != null) {
                        audio_decoder.configure(aac_format, null, null, 0);
                        audio_decoder.start();
                    }
                    else {
                        Log.e("RTSP Player", "Can't find audio info!");
                        return;
                    }
                    ByteBuffer[] inputBuffersAudio = audio_decoder.getInputBuffers();
                    ByteBuffer[] outputBuffersAudio = audio_decoder.getOutputBuffers();
                    MediaCodec.BufferInfo infoAudio = new MediaCodec.BufferInfo();
                    AudioTrack mAudioTrack;
                    // The minimum buffer size is queried for the same rate, channel mask and
                    // 16-bit encoding used to build the track.
                    if( state == 1 ){
                    	int mMinAudioBufferSize = AudioTrack.getMinBufferSize(audio_sample_rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        mAudioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, audio_sample_rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, mMinAudioBufferSize, AudioTrack.MODE_STREAM);
                    }else{
                        int mMinAudioBufferSize = AudioTrack.getMinBufferSize(audio_sample_rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                        mAudioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, audio_sample_rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, mMinAudioBufferSize, AudioTrack.MODE_STREAM);
                    }
                    mAudioTrack.play();
                    while (isRunning) {
                        // An exception inside one iteration is logged and the loop continues; only
                        // isRunning or an end-of-stream flag ends it.
                        try{
                            int inIndex = audio_decoder.dequeueInputBuffer(-1);
                            if (inIndex >= 0) {
                                ByteBuffer buffer = inputBuffersAudio[inIndex];
                                buffer.clear();
                                if (!audio_data_Queue.isEmpty()) {
                                    try {
                                        byte[] data = audio_data_Queue.take(); 
                                        buffer.put(data);
                                        // Every input buffer gets the constant timestamp 20; as
                                        // with video, order comes only from the queue.
                                        audio_decoder.queueInputBuffer(inIndex, 0, data.length, 20, 0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                        audio_decoder.queueInputBuffer(inIndex, 0, 0, 20, 0);
                                }
                            } else { 
                                audio_decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }

                            int outIndex = audio_decoder.dequeueOutputBuffer(infoAudio, 0);
                            switch ( outIndex ) {
                                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED :
                                    Log.d( "RTSP Player" , "INFO_OUTPUT_BUFFERS_CHANGED" );
                                    outputBuffersAudio = audio_decoder.getOutputBuffers();
                                    break; 
                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED :
                                    MediaFormat new_format = audio_decoder.getOutputFormat();
                                    Log.d( "RTSP Player" , "New format " + new_format ); 
                                    // The track's playback rate follows the sample rate the
                                    // decoder reports, rather than the 11025 the track was built
                                    // with.
                                    mAudioTrack.setPlaybackRate(new_format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                                    break; 
                                case MediaCodec.INFO_TRY_AGAIN_LATER :
                                    break;
                                default :
                                    ByteBuffer outBuffer = outputBuffersAudio[ outIndex ];
                                    // Copies infoAudio.size bytes from the buffer's current
                                    // position into a fresh array before the buffer is returned to
                                    // the codec.
                                    byte[] outData = new byte[infoAudio.size];
                                    outBuffer.get(outData);
                                    outBuffer.clear();

                                    // Write to AudioTrack to play
                                    mAudioTrack.write(outData, infoAudio.offset, infoAudio.offset + infoAudio.size);
                                    // Passing false returns the buffer without rendering; audio
                                    // has no Surface.
                                    audio_decoder.releaseOutputBuffer(outIndex, false);
                                    break; 
                            }

                            // All decoded frames have been rendered, we can stop playing now
                            if ((infoAudio.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.d("RTSP Player", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                                break;
                            }
                        }catch( Exception e){
                            Log.e("RTSP Player", "runAudioThread Exception: " + e.toString());
                        }
                    }

                    // The decoder is torn down before the AudioTrack; both are stopped and
                    // released whether the loop ended through isRunning or end of stream.
                    audio_decoder.stop();
                    audio_decoder.release();
                    audio_decoder = null;
                    
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    
                }
            }
        };
        t.start();
    }
    /**
     * Builds an AAC format whose csd-0 is a two-byte config holding a 5-bit object type, a 4-bit
     * sampling index and a 4-bit channel count, and returns null if the rate is not in the table.
     * With profile 2 (LC), 11025 Hz (index 10) and 1 channel, the first byte is (2<<3)|(10>>1) =
     * 0x15. The second byte is ((10<<7)&0x80)|(1<<3) = 0x08. The KEY_AAC_PROFILE setting uses the
     * LC constant directly, not the audioProfile argument.
     */
    private MediaFormat makeAACCodecSpecificData(int audioProfile, int sampleRate, int channelConfig) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger( MediaFormat.KEY_CHANNEL_COUNT, channelConfig );

        // A rate's position in this table is the sampling index written into the config; for
        // example, 48000 is index 3 and 8000 is index 11.
        int[] kSamplingFreq = { 96000, 88200, 64000, 48000,44100, 32000, 24000, 22050,16000, 12000, 11025, 8000};        
        int sampleIndex = -1;
        for (int i = 0; i < kSamplingFreq.length; ++i) {
            if (kSamplingFreq[i] == sampleRate) {
                Log.d("TAG", "kSamplingFreq " + kSamplingFreq[i] + " i : " + i);
                sampleIndex = i;
            }
        }
        
        // Rates not in the table, such as 11000, leave the index at -1, and no format is returned.
        if (sampleIndex == -1) {
            return null;
        }
    
        // The top bit of the sampling index becomes the low bit of byte 0; its low bit becomes the
        // high bit of byte 1.
        ByteBuffer csd = ByteBuffer.allocate(2);
        csd.put((byte)((audioProfile << 3) | (sampleIndex >> 1)));
    
        csd.position(1);
        csd.put((byte)((byte)((sampleIndex << 7) & 0x80) | (channelConfig << 3)));
        // flip sets limit 2 and position 0 so the codec sees both bytes; without it the buffer
        // would have no bytes remaining.
        csd.flip();
        format.setByteBuffer("csd-0", csd); // add csd-0
        
        return format;      
    }
}
