/*
 * Plays an RTSP video stream. Native methods set up the session and run a receive loop that calls
 * the static show() with each video buffer. show() filters frames with a picture counter and
 * queues them on a SyncThread. On the first accepted frame it builds the PlayerUtil decoder on the
 * stored surface and starts that thread, which paces frames into the player and reports progress
 * through the listener. All playback state is static and so shared by every instance. Calls must
 * run as onCreate, onStart, startPlay, optional setProgress seeks, onStop, then onDestroy.
 */
package com.bravador;

import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dormenix.other.LogUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class RTSPClient2 {
    private static PlayerUtil gl_PlayerUtil;
    static SurfaceHolder gl_surfaceHolder;
    /**
     * Value that buffer[6] must carry on the next frame whose buffer[4] is 65; show() resets it to
     * 2 on each frame with buffer[4] of 103 and adds 2 for each 65 frame.
     */
    static int _pic = 0;
    static int _poc = 0;
    /**
     * While true, show() discards every frame; only a buffer[4] of 103 clears it, and a counter
     * mismatch on a 65 frame sets it again.
     */
    static boolean _drop = true;
    /**
     * Either 4 or 0; show() passes state 4 or 1 to openPlayerWithConfig accordingly.
     */
    static int gl_int_resolution = 0;
    static long preTime = 0;
    /**
     * True until the first kept frame creates the player and starts SyncThread; onStart and onStop
     * set it back so a fresh SyncThread gets started.
     */
    static boolean bVideoQueueFirst = true;
    static SyncThread mSyncThread;
    /**
     * While true, SyncThread skips its regular progress ticks and only checks for the final
     * end-of-stream step.
     */
    static boolean gl_isSeeking = false;
    /**
     * onStart clears it; when true, setWaitIFlag cannot enter the waiting state and the final
     * progress step may fire.
     */
    static boolean gl_getEndFlag;
    static OnRTSPPlayListener onRTSPPlayListener;
    /**
     * setProgress ignores positions at or above this value, and SyncThread treats this value minus
     * one as the last step before the end.
     */
    int SEEKBAR_MAX_VALUE = 250;
    /**
     * Set by startPlay so that onStop calls tearDown once per session; onStop clears it before the
     * call.
     */
    boolean mIsConnection = false;

    //region 外部(JNI)方法

    //初始化
    private native void initLive(int val);

    /**
     * startPlay treats a return of 0 as success and runs the remaining session steps only then.
     */
    private native int setupLive(String string);

    //Subsession
    private native int subsessionLive(int val);

    //播放
    private native void playLive(int val);

    //執行迴圈
    private native void runEventLoopLive();

    //執行迴圈
    private native void runEventLoopLive2();

    //停止
    private native void stopLive();

    //釋放
    private static native void audioDeAlloc();

    /**
     * Static so that the static show() can pass the frame rate to the new player.
     */
    private static native int getFramerate();

    //中斷Parsing
    private native void tearDown();

    //取得畫面大小
    private native int getWidth();

    private static native int getHeight();

    //要拖曳的位置
    private native void rtspSeek(double var1, double var2);

    //影片長度
    private native int getRtspVideoLength();

    private native boolean getTearDownFlag();

    //endregion


    static {
        // Runs once when the class is initialized, so the library backing the native methods is
        // present before any of them is called.
        System.loadLibrary("SonixLive2");
    }

    /**
     * show() reads this holder's surface when it creates the player, so this must run before the
     * first frame arrives.
     */
    public void onCreate(SurfaceHolder mHolder) {
        gl_surfaceHolder = mHolder;
    }

    /**
     * Resets the per-session counters and flags and keeps any existing SyncThread, since onStop
     * nulls it after each session.
     */
    public void onStart() {
        gl_PlayerUtil = null;
        if (mSyncThread == null) {
            mSyncThread = new SyncThread(30);
        }
        _pic = 0;
        _poc = 0;
        _drop = true;
        gl_int_resolution = 0;
        gl_getEndFlag = false;
        bVideoQueueFirst = true;
        gl_isSeeking = false;
        mIsConnection = false;
        if (onRTSPPlayListener != null) {
            onRTSPPlayListener.onLoading();
        }
        initLive(0);
    }

    /**
     * The native setup, play and event loop calls block, so they run on a new thread;
     * runEventLoopLive2 keeps that thread busy delivering frames to show().
     */
    public void startPlay(String filename) {

        mIsConnection = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (setupLive(filename) == 0) {
                    subsessionLive(1200000);
                    // The reported length becomes the progress bar maximum before playback begins.
                    int videoLength = getRtspVideoLength();
                    if (onRTSPPlayListener != null) {
                        onRTSPPlayListener.onProgressMax(videoLength);
                    }
                    playLive(1920);
                    runEventLoopLive2();
                }
            }
        }).start();
    }

    /**
     * Shuts down in a fixed order: decoder, native stream, tearDown, audio release, then the sync
     * thread.
     */
    public void onStop() {
        if (gl_PlayerUtil != null) {
            gl_PlayerUtil.videoStop();
        }
        stopLive();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mIsConnection) {
            mIsConnection = false;
            tearDown();
        }

        audioDeAlloc();
        // stopPlay ends the run loop at its next check, and WaitForThreadStop interrupts any sleep
        // or take; nulling the field lets onStart build a new thread, because a Thread can only be
        // started once.
        if (mSyncThread != null) {
            mSyncThread.stopPlay();
            WaitForThreadStop(mSyncThread);
            mSyncThread = null;
        }
        bVideoQueueFirst = true;
    }


    /**
     * Releases the decoder and drops the listener and surface holder; onCreate and
     * setOnRTSPPlayListener must run again before reuse.
     */
    public void onDestroy() {
        if (gl_PlayerUtil != null) {
            gl_PlayerUtil.clearVideoQueue();
            gl_PlayerUtil.videoRelease();
            gl_PlayerUtil = null;
        }
        onRTSPPlayListener = null;
        gl_surfaceHolder = null;
    }

    /**
     * 設定播放進度(播放器移動控制軸)
     */
    public void setProgress(final int seekPosition) {
        // Must only run between onStart and onStop, since it uses mSyncThread without a null
        // check.
        if (seekPosition < SEEKBAR_MAX_VALUE) {
            if (onRTSPPlayListener != null) onRTSPPlayListener.onLoading();
            stopLive();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the queues and restoring the thresholds sends the run loop back to
            // buffering; the wait flag then makes it drop frames until the clock is rebased and an
            // I-flagged frame arrives.
            mSyncThread.resetState();
            mSyncThread.setWaitIFlag(true);
            // The seek and the resumed event loop block, so they run off the caller's thread.
            Thread t = new Thread(new Runnable() {//獨立執行緒防止主執行緒阻塞
                @Override
                public void run() {
                    rtspSeek(seekPosition, 0f);
                    runEventLoopLive2();
                }
            });
            t.start();
            // Cleared right after the seek thread starts, so regular progress ticks resume.
            gl_isSeeking = false;
        }
    }

    /**
     * Writes the static field through the instance, which affects every instance.
     */
    public void setGl_isSeeking(boolean gl_isSeeking) {
        this.gl_isSeeking = gl_isSeeking;
    }

    /**
     * Interrupts t and checks isAlive up to twice, 20 ms apart, then calls stop. It returns true
     * when t is null, already dead, or stop returned, and false if stop threw.
     */
    private boolean WaitForThreadStop(Thread t) {
        boolean mStopedFlag = true;
        int mRetry = 0;
        if (t != null) {
            t.interrupt();
            while (mRetry++ < 2) {
                if (t.isAlive() == false) {
                    return mStopedFlag;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (t.isAlive()) {
                try {
                    t.stop();
                    return mStopedFlag;
                } catch (Exception e) {
                }
            }
            mStopedFlag = false;
        }
        return mStopedFlag;
    }

    /**
     * Returns null for a null or empty array; otherwise writes each byte as two lowercase hex
     * digits and a space. A 100-byte array gives bytes 0 to 47, then "----", then bytes 52 to 99;
     * a 60-byte array gives bytes 0 to 47, "----", then bytes 49 to 59.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        if (src.length > 48) {
            for (int i = 0; i < 48; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv + " ");
            }
        }
        stringBuilder.append("----");
        if (src.length > 96) {
            for (int i = src.length - 48; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv + " ");
            }
        } else {
            for (int i = 49; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv + " ");
            }
        }
        return stringBuilder.toString();
    }

    public static void audioCallback(byte[] audiobuffer, double time) {
    }

    /**
     * An 8-byte buffer that starts with 'S' and 'N' sets both queue limits to 1, so SyncThread
     * plays out the remaining frames instead of waiting to refill; any other 8-byte buffer is
     * ignored.
     */
    public static void show(byte[] buffer, double timestampDouble_video) {
        if (buffer.length == 8) {//結束訊號
            if ((buffer[0] == 'S') && (buffer[1] == 'N')) {
                if (onRTSPPlayListener != null) {
                    onRTSPPlayListener.onPlayEnd();
                }
                if (mSyncThread != null && mSyncThread.isSyncThreadRun()) {
                    mSyncThread.setCurrentAudioQueueSizeLimit(1);
                    mSyncThread.setCurrentVideoQueueSizeLimit(1);
                }
            }
            return;
        }
        // Any exception, such as an index past the end of a short buffer, is printed and that
        // frame is lost.
        try {
            //I frame
            if (buffer[4] == 103) {
                // Only an exact match of this fixed 15-byte prefix gives resolution 4; any other
                // prefix gives 0.
                if (buffer[0] == 0 && buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 1 && buffer[4] == 103 && buffer[5] == 100 && buffer[6] == 64 && buffer[7] == 41 && buffer[8] == -84 && buffer[9] == 44 && buffer[10] == -88 && buffer[11] == 5 && buffer[12] == 0 && buffer[13] == 91 && buffer[14] == -112) {
                    gl_int_resolution = 4;
                } else {
                    gl_int_resolution = 0;
                }

                // Example: after this frame, 65 frames carrying 2, 4, 6 pass; one carrying 10 when
                // 8 is expected sets _drop, and frames drop until the next 103 frame.
                _pic = 2;
                _poc = 3;
                _drop = false;
            } else if (buffer[4] == 65) {
                if (_pic != buffer[6])
                    _drop = true;
                _pic = _pic + 2;
            } else if (buffer[4] == 1) {
                if (_pic != buffer[6])
                    return;
            }

            if (_drop) {
                LogUtils.getInstall().printD("RTSPClient2", "Frame drop ");
            } else {

                /**丟到 sync 同步播放處理 */
                FrameObject frameObj = new FrameObject(buffer, (long) timestampDouble_video);
                if (buffer[4] == 103)
                    frameObj.setIFlag(true);
                mSyncThread.putVideo(frameObj);

                 /*
                丟進佇列第一次時 new 播放器,return surface
                */
                if (bVideoQueueFirst) {
                    if (gl_PlayerUtil == null) {
                        if (gl_int_resolution == 4) {//重開一個播放器
                            gl_PlayerUtil = new PlayerUtil();
                            openPlayerWithConfig(getFramerate(), 4, gl_surfaceHolder.getSurface());
                        } else {
                            gl_PlayerUtil = new PlayerUtil();
                            openPlayerWithConfig(getFramerate(), 1, gl_surfaceHolder.getSurface());
                        }

                    }
                    mSyncThread.start();
                    bVideoQueueFirst = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Buffers frames and forwards them to the player on a clock in timestamp units, in steps of
     * 99000 with about 99 ms of sleep per step.
     */
    class SyncThread extends Thread {
        BlockingQueue<FrameObject> audio_data_Queue = new ArrayBlockingQueue<> (10000);
        BlockingQueue<FrameObject> Video_data_Queue = new ArrayBlockingQueue<> (10000);
        boolean isRun = false;
        long currentTime = 0;
        int AUDIO_SIZE = 24;// 3*8
        int VIDEO_SIZE = 90;// 3*30
        int audioSize = 0;
        int videoSize = 0;

        boolean isAudioTake = false;
        boolean isVideoTake = false;
        long current_audio = 0;
        long current_video = 0;
        long audio_diff = 0;
        long video_diff = 0;
        long currentTimeforSeek = 0;


        boolean isVideoRun;
        boolean isWaitI = false;
        long baseTime = 0;
        int waitI = 0;
        boolean isWaitBigNum = false;
        boolean isWaitBigNumVideo = false;

        public boolean getWaitIFlag() {
            return isWaitI;
        }

        /**
         * gl_getEndFlag overrides the request, leaving all three flags false near the end of the
         * stream.
         */
        public void setWaitIFlag(boolean isWaitI) {
            this.isWaitI = isWaitI;
            isWaitBigNum = isWaitI;
            isWaitBigNumVideo = isWaitI;
            if (gl_getEndFlag) {
                isWaitBigNum = false;
                isWaitBigNumVideo = false;
                this.isWaitI = false;
            }
        }

        /**
         * run uses this as the fill level it waits for before pacing; show() lowers it to 1 at the
         * end signal.
         */
        public void setCurrentVideoQueueSizeLimit(int videoSize) {
            this.videoSize = videoSize;
        }

        public void setCurrentAudioQueueSizeLimit(int audioSize) {
            this.audioSize = audioSize;
        }

        /**
         * currentTime 0 makes the next paced pass rebase the clock on the first frame it takes;
         * baseTime is kept.
         */
        public void resetState() {
            audio_data_Queue.clear();
            Video_data_Queue.clear();
            audioSize = AUDIO_SIZE;
            videoSize = VIDEO_SIZE;
            currentTime = 0;
        }

        public SyncThread(int QueueList) {
            audio_data_Queue.clear();
            Video_data_Queue.clear();
            isRun = false;
            audioSize = AUDIO_SIZE;
            videoSize = VIDEO_SIZE;
            currentTimeforSeek = 0;
            baseTime = 0;
        }

        public boolean isSyncThreadRun() {
            return isRun;
        }

        /**
         * isRun is set before the thread starts so that run does not exit on its first check.
         */
        public synchronized void start() {
            isRun = true;
            super.start();
        }

        /**
         * While the queue holds fewer than videoSize frames the loop sleeps 20 ms and zeroes both
         * clocks. After a fill of 90 the threshold drops to 1, so playback continues until the
         * queue empties and the threshold returns to 90.
         */
        public void run() {
            super.run();
            while (isRun) {
                /**補緩衝機制*/
                if (Video_data_Queue.size() < videoSize) {
                    if (Video_data_Queue.size() == 0) {
                        videoSize = VIDEO_SIZE;
                    }
                    currentTime = 0;
                    currentTimeforSeek = 0;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    /**除了 Wait I狀態外, 將影片設定為可播放*/
                    if (!getWaitIFlag())
                        if (onRTSPPlayListener != null) onRTSPPlayListener.onLoadEnd();

                    videoSize = 1;
                    if (!Video_data_Queue.isEmpty()) {
                        try {
                            if (0 == currentTime) {
                                FrameObject video = Video_data_Queue.take();
                                if (baseTime == 0)
                                    baseTime = video.getTimeStamp();

                                // The clock is rebased to this frame, as a backward jump does,
                                // so the wait for one ends here too.
                                currentTime = video.getTimeStamp();
                                isWaitBigNum = false;
                                /** 首次 I 鏡開始*/
                                if (getWaitIFlag()) {
                                    if (video.getIFlag()) {
                                        gl_PlayerUtil.putVideoQueue(video);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    gl_PlayerUtil.putVideoQueue(video);
                                }
                            } else {
                                // One paced step forwards frames in order until one later than the
                                // clock has been forwarded or the queue empties.
                                isAudioTake = true;
                                isVideoTake = true;
                                audio_diff = 0;
                                long stepStart = System.currentTimeMillis();
                                while (isVideoTake) {
                                    if (Video_data_Queue.isEmpty()) {
                                        isVideoTake = false;
                                        videoSize = VIDEO_SIZE;

                                        Log.d("Allen", "video stop 0000");
                                        break;
                                    } else {
                                        FrameObject video = Video_data_Queue.take();
                                        video_diff = video.getTimeStamp() - currentTime;

                                        android.util.Log.d("Allen", "video_diff=" + video_diff);

                                        // A jump backwards of more than one step rebases the clock
                                        // on this frame and drops it.
                                        if (video_diff < -99000) {
                                            currentTime = video.getTimeStamp();
                                            isWaitBigNum = false;
                                            Log.d("Allen", "video stop 1111");
                                            continue;// 取下一張
                                        }

                                        // After setWaitIFlag(true), frames are discarded until the
                                        // clock is rebased (a backward jump above, or the first
                                        // frame after a refill), so frames left over from before
                                        // the seek are not shown.
                                        if (isWaitBigNum) {
                                            Log.d("Allen", "video stop 2222");
                                            continue; // 取下一張
                                        }

                                        if (getWaitIFlag()) {
                                            if (!video.getIFlag()) {
                                                gl_PlayerUtil.clearVideoQueue();
                                                Log.d("Allen", "video stop 33333");
                                                continue;
                                            } else {
                                                if (onRTSPPlayListener != null)
                                                    onRTSPPlayListener.onLoadEnd();
                                                setWaitIFlag(false);
                                            }
                                        }
                                        gl_PlayerUtil.putVideoQueue(video);
                                        // Example: clock 500000 with frames at 480000, 500000 and
                                        // 530000 queued forwards all three and ends the step at
                                        // the third; the clock then becomes 599000.
                                        if (video.getTimeStamp() > currentTime) {
                                            isVideoTake = false;
                                            break;
                                        }
                                    }
                                }

                                currentTime += 99000;
                                currentTimeforSeek += 99;
                                /**影片播放進度顯示*/
                                int tmpMod = (int) (currentTimeforSeek % 990);
                                if (!gl_isSeeking) {
                                    if (onRTSPPlayListener != null) {
                                        if (((tmpMod == 0) & (currentTimeforSeek != 0))) {
                                            int tmpPosition = onRTSPPlayListener.getCurrentProgress();
                                            tmpPosition += 1;
                                            onRTSPPlayListener.onProgress(tmpPosition);
                                            getRtspVideoLength();
                                        }
                                    }
                                } else {//若是拖曳中才作顯示，才需要判別目前seek時間與現在的時間，並保留一些安全時間
                                    if (onRTSPPlayListener != null) {
                                        int tmpPosition = onRTSPPlayListener.getCurrentProgress();
                                        // While seeking, the bar moves to its maximum only when
                                        // the end flag is set, it stands one short of the maximum,
                                        // and at most 3 frames remain.
                                        if ((gl_getEndFlag == true) && (tmpPosition == (SEEKBAR_MAX_VALUE - 1)) && (Video_data_Queue.size() <= 3)) {
                                            tmpPosition += 1;
                                            onRTSPPlayListener.onProgress(tmpPosition);
                                        }
                                    }
                                }
                                // Example: a 30 ms step sleeps 69 ms; a 150 ms step is clamped to
                                // 99 and sleeps 0, so the argument never goes negative.
                                long stepTime = System.currentTimeMillis() - stepStart;
                                if (stepTime > 99) stepTime = 99;//防呆 避免時間過長變負數
                                Thread.sleep(99 - stepTime);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty queue here returns the loop to buffering and forces a rebase.
                        videoSize = VIDEO_SIZE;
                        currentTime = 0;

                    }
                }
            }

        }

        /**
         * Blocks the caller while the queue holds 10000 frames.
         */
        public void putVideo(FrameObject obj) {
            try {
                Video_data_Queue.put(obj);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void putAudio(FrameObject obj) {
            try {
                audio_data_Queue.put(obj);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * The loop exits after its current pass; WaitForThreadStop's interrupt cuts short a sleep
         * in progress.
         */
        public void stopPlay() {
            isRun = false;
            isVideoRun = false;
        }
    }

    /**
     * gl_PlayerUtil must be assigned before this call; configuration, start and run happen in that
     * order.
     */
    private static void openPlayerWithConfig(int framerate, int state, Surface surface) {
        gl_PlayerUtil.videoConfiguration(framerate, state, surface);
        gl_PlayerUtil.VideoStart(true);
        gl_PlayerUtil.videoRun();
    }


    /**
     * Stored statically, so the last listener set serves every instance until onDestroy clears it.
     */
    public void setOnRTSPPlayListener(OnRTSPPlayListener onRTSPPlayListener) {
        RTSPClient2.onRTSPPlayListener = onRTSPPlayListener;
    }





    /**
     * SyncThread reads getCurrentProgress and writes back that value plus one, so the listener
     * holds the current position; onProgressMax receives the native video length.
     */
    public interface OnRTSPPlayListener {

        void onProgressMax(int max);

        void onProgress(int progress);

        int getCurrentProgress();

        void onLoadEnd();

        void onLoading();

        void onPlayEnd();
    }


}
