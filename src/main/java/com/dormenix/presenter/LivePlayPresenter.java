/*
 * Runs a live video screen for a remote camera. The constructor routes native video frames into a
 * saver and reads the command line type. onStart applies saved settings to the native decoder and
 * starts a one-second timer; the timer reports stream statistics, sets the cache frame count from
 * Wi-Fi strength and forces a socket reconnect when needed. EventBus Bundles arrive on the main
 * thread: socket replies chain a status request into a stream request and then open the stream,
 * and native events report stream start, SD card state and recording state. Snapshots and
 * recordings go to the device's SD card when one is reported and to the phone otherwise. The timer
 * thread, the event handlers and user actions all read and write shared flags such as isStop,
 * isHaveGetVideoState and isRecordOn.
 */
package com.dormenix.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.bravador.RTNativeCallBack;
import com.bravador.RTVideoLive;
import com.bravador.UAVNative;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.other.SystemUtils;
import com.dormenix.other.VideoSaveUtils;
import com.dormenix.other.WifiUtils;
import com.dormenix.presenter.inter.LivePlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited rtDeviceCmdUtils for device commands and on the inherited handler for
 * the recording timeout.
 */
public class LivePlayPresenter extends BasePresenter<LivePlayView> {

    LivePlayView livePlayView;
    WifiManager wifiManager;
    Timer timer;
    TimerTask timerTask;
    /**
     * Tick counter, starting at 1. The heartbeat test reads it before the increment and the
     * socket-check test reads it after, so on the first tick the heartbeat sees 1 and the check
     * sees 2.
     */
    int timerTaskRunCount = 1;
    VideoSaveUtils videoSaveUtils;
    int screenWidth;
    int screenHeight;
    /**
     * View ids stay 0 until the setTextureView methods run. The left id is the anchor for the
     * right view's RIGHT_OF rule in split layouts.
     */
    int TextureViewLeftId = 0x0;
    int TextureViewRightId = 0x0;
    boolean isSpliteScreen = false;
    private Surface mSurface_l;
    private Surface mSurface_r;

    /**
     * The outer margins stay 0 in this code. gl_padding_m is the gap between the split views:
     * setTextureSpan sets it and SplitScreen resets it.
     */
    private int gl_padding_l = 0;
    private int gl_padding_r = 0;
    private int gl_padding_m = 0;

    boolean isRecordOn = false;
    boolean isSDRecordOn = false;
    boolean isPhoneRecordOn = false;
    /**
     * isSyncTime asks for a clock sync when the stream starts. isHaveSyncTime limits that to once
     * per connection, and reconnects clear it.
     */
    boolean isSyncTime = false;
    boolean isHaveSyncTime = false;
    /**
     * Set only from sdcard_state events. It routes takePic and videoRecord to the SD card or to
     * the phone.
     */
    boolean isHaveSDCard = false;
    int ContinuousCapture = 1;
    /**
     * Set while a phone snapshot is being written, so a second request is refused until the writer
     * thread finishes.
     */
    boolean isSnapShoting = false;
    int gl_FFmpeg = 1;
    /**
     * 0 selects a 640 receive width and 640x360 snapshots. Any other value selects 1280 and
     * 1920x1080. A start_resolution event with 2 stops playback.
     */
    int resolution = 0;
    int fps = 0;
    int mirror = 0;
    int flip = 0;
    Bitmap bmp = null;
    private static final int AUDIO_BUFFER_START_CODE = 0xFF00FF;
    /**
     * True from onStop until the next onStart. While it is set, both event handlers return at once
     * and the delayed retry reconnect is skipped.
     */
    boolean isStop = false;
    boolean isMatchWifiName = true;
    /**
     * When the array is empty, no SSID check runs and isMatchWifiName stays true, so
     * checkSocketStatus is allowed to reconnect.
     */
    String[] MatchingWiFiName = new String[]{};
    String recPath = "";

    /**
     * Set once a status request has been sent, or when the SSID does not match. Each teardown
     * clears it, so the next socket connect asks again.
     */
    boolean isHaveGetVideoState = false;
    /**
     * Stays true until the first status request goes out. While it is true, checkSocketStatus
     * reconnects even a connected socket if no request has been sent and playback is not stopped.
     */
    boolean isFirstConnSocket = true;

    /**
     * Each request flag is paired with a reply flag. The request flag marks a user action as
     * pending, and the timer clears it after 3 ticks for photos and 2 for recordings. The reply
     * flag lets only the first device reply after a request reach the view.
     */
    boolean isUserTakePic = false;
    boolean isReceiveTakePicState = false;
    boolean isUserRecVideo = false;
    boolean isReceiveRecState = false;
    boolean isEnableAudio = false;
    boolean isOpenAudio = false;
    boolean isTFCardFull = false;
    boolean isAutoFixCacheNum = false;
    boolean isEnableRVSReceive = false;

    /**
     * Blocks further onRetryPlayLive calls until its delayed reconnect task runs 1500 ms later.
     */
    boolean isRetrying = false;
    /** Whether a retry of the live stream also ends a phone recording, which the drop cut off. */
    boolean isRetryAndStopRec = false;

    /**
     * Number of timer ticks between socket checks. Each retry lowers it by one, with a floor of 3,
     * and stream start sets it back to 4. Example: 4, then a retry gives 3, and another retry
     * keeps 3.
     */
    int checkConnectTimeSpace = 4;

    static final int startCacheNum = 1;

    /**
     * The stream name taken from the streamvideo_res reply. onStop sends a stream-finish command
     * only when this is non-empty.
     */
    String fileName = "";
    private String strVideoPath = Const.strVideoPath;
    private int currentSocketLine = 1;
    int cacheFrame;

    /**
     * Tick counts used to expire pending photo and record requests.
     */
    int takePicWaitTicks = 0;
    int recVideoWaitTicks = 0;

    /**
     * The view's context must be an Activity, because it is cast to one here and in
     * registerVideoAndAudioStream.
     */
    public LivePlayPresenter(LivePlayView mView) {
        super(mView);
        livePlayView = mView;
        // Registered before anything else so that socket and native events reach this instance.
        // dettach unregisters it.
        EventBus.getDefault().register(this);
        wifiManager = (WifiManager) livePlayView.getMyContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        registerVideoAndAudioStream();
        int tempLineType = SharedPreferenceUtils.getCmdLineType(livePlayView.getMyContext());
        // A saved line type of 2 drops any open socket. The next connect then uses the new line
        // type set just below.
        if (rtDeviceCmdUtils != null) {
            if (tempLineType == 2) {
                Toast.makeText(livePlayView.getMyContext(), "改变线路为朗通", Toast.LENGTH_SHORT).show();
                rtDeviceCmdUtils.disConnectSocket();
            }
        }
        RTDeviceCmd.setCmdLineType(tempLineType);
        SystemUtils.verifyStoragePermissions((Activity) livePlayView.getMyContext());
    }

    public void setSyncTime(boolean isSyncTime) {
        this.isSyncTime = isSyncTime;
    }

    /**
     * Installs static callbacks: video frames go to VideoSaveUtils.startSave, and audio frames are
     * accepted and discarded. Because the fields are static, the presenter that registers last
     * wins, and dettach clears them.
     */
    public void registerVideoAndAudioStream() {
        videoSaveUtils = new VideoSaveUtils((Activity) livePlayView.getMyContext());

        RTNativeCallBack.VideoSteamCallBack mVideoSteamCallBack = new RTNativeCallBack.VideoSteamCallBack() {
            @Override
            public void onVideoData(byte[] data, int timeStamp, int len) {
                videoSaveUtils.startSave(data, timeStamp, len);
            }
        };
        RTNativeCallBack.OnAudioStream mOnAudioStream = new RTNativeCallBack.OnAudioStream() {
            @Override
            public void AudioStreamBack(byte[] pcm, int timeStamp, int len) {
            }
        };
        RTNativeCallBack.videoSteamCallBack = mVideoSteamCallBack;
        RTNativeCallBack.onAudioStream = mOnAudioStream;
    }

    /**
     * Cancels any earlier timer first, so only one heartbeat timer runs at a time.
     */
    public void getHeartbeat() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The heartbeat goes out on every 15th tick, when the value before the increment
                // is 15, 30 and so on.
                if ((timerTaskRunCount++) % 15 == 0) {
                    rtDeviceCmdUtils.setHeartBeatByte();
                }
                livePlayView.getFpsCallBack(RTVideoLive.getFPS());
                livePlayView.getCacheNumCallBack(RTVideoLive.getCurCacheFrameNum());
                // The saved frame count is reported only while recording to the phone.
                if (!isHaveSDCard() && isRecordOn()) {
                    livePlayView.getSaveFrameCount(RTVideoLive.getSaveFrameCount());
                }
                int wifiSignal = WifiUtils.getWifiSignal(wifiManager);
                if (isAutoFixCacheNum == true) {
                    if (wifiSignal <= 0 && wifiSignal >= -50) {
                        if (currentSocketLine == 3) {
                            RTVideoLive.setCacheFrameNum(-1);
                        } else {
                            RTVideoLive.setCacheFrameNum(1);
                        }
                    } else if (wifiSignal < -50 && wifiSignal >= -70) {
                        RTVideoLive.setCacheFrameNum(2);
                    } else if (wifiSignal < -70 && wifiSignal >= -80) {
                        RTVideoLive.setCacheFrameNum(3);
                    } else if (wifiSignal < -80 && wifiSignal >= -100) {
                        RTVideoLive.setCacheFrameNum(5);
                    }
                }
                livePlayView.getWifiSignalCallBack(wifiSignal);
                int receiveTraffic = RTVideoLive.getReceiveTraffic();
                livePlayView.getReceiveTrafficCallBack(receiveTraffic);
                // Uses the value after the increment. With the interval at 4, checks run on ticks
                // 3, 7, 11 and so on.
                if (timerTaskRunCount % checkConnectTimeSpace == 0) {
                    checkSocketStatus();
                }
                // After 3 ticks a photo request is no longer pending, so a later snap event counts
                // as a fresh success again.
                if (isUserTakePic) {
                    takePicWaitTicks++;
                    if (takePicWaitTicks >= 3) {
                        takePicWaitTicks = 0;
                        isUserTakePic = false;
                    }
                }
                if (isUserRecVideo) {
                    recVideoWaitTicks++;
                    if (recVideoWaitTicks >= 2) {
                        recVideoWaitTicks = 0;
                        isUserRecVideo = false;
                    }
                }
            }
        };
        // The first run is after 1000 ms, then one run every 1000 ms on the Timer's own thread.
        // The view callbacks above are therefore called off the main thread.
        timer.schedule(timerTask, 1000, 1000);

    }

    /**
     * Runs only when the SSID matched and a command object exists. It triggers when the socket is
     * down, or during the first connection while no status request has gone out. It stops the
     * stream and clears the status and sync flags so the next connect repeats them. It then
     * disconnects, waits 300 ms on the timer thread, re-reads the saved line type and reconnects
     * to the saved IP.
     */
    private void checkSocketStatus() {
        if (isMatchWifiName && rtDeviceCmdUtils != null) {
            if (!RTDeviceCmd.checkConnectState() || (isStop == false && isHaveGetVideoState == false && isFirstConnSocket == true)) {
                RTVideoLive.stopRecv();
                RTVideoLive.tearDown();
                RTVideoLive.resetWidth();
                isHaveGetVideoState = false;
                isHaveSyncTime = false;
                rtDeviceCmdUtils.disConnectSocket();
                Log.d("test", "isStop=" + isStop + "   isHaveGetVideoState=" + isHaveGetVideoState + "   isFirstConnSocket=" + isFirstConnSocket);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int tempLineType = SharedPreferenceUtils.getCmdLineType(livePlayView.getMyContext());
                RTDeviceCmd.setCmdLineType(tempLineType);
                rtDeviceCmdUtils.connectSocket(SharedPreferenceUtils.getIP(livePlayView.getMyContext()));
            }
        }
    }

    /**
     * Builds the single-view layout. The right view fills the screen width at 16:9 and is centred,
     * and the left view shrinks to 2x2 px. Example: width 1080 gives 1080x607, since 9720/16
     * truncates. A zero size falls back to WRAP_CONTENT.
     */
    public void initTextureViewSize() {
        isSpliteScreen = false;
        DisplayMetrics dm = new DisplayMetrics();
        livePlayView.getMyWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        RelativeLayout.LayoutParams layoutParams_left;
        RelativeLayout.LayoutParams layoutParams_right;
        int tempWidth = screenWidth;
        int tempHeight = screenWidth * 9 / 16;
        if (tempWidth != 0 && tempHeight != 0) {
            layoutParams_right = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
        } else {
            layoutParams_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams_left = new RelativeLayout.LayoutParams(2, 2);
        // -1 is the value of RelativeLayout.TRUE for verbs that take no anchor.
        layoutParams_right.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        livePlayView.setSpliteCallBack(layoutParams_left, layoutParams_right);
    }

    /**
     * Records the view id for RIGHT_OF rules and passes the surface to DrawInit when it becomes
     * available. Returning false from onSurfaceTextureDestroyed tells TextureView not to release
     * the SurfaceTexture itself.
     */
    public void setTextureViewLeft(TextureView TextureViewLeft) {
        TextureViewLeftId = TextureViewLeft.getId();
        TextureViewLeft.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface_l = new Surface(surface);
                Log.d("test", "setTextureViewLeft");
                RTVideoLive.DrawInit(mSurface_l);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Keeps the right Surface so that onStart and a socket connect can call Draw2Init again.
     * Destroying this surface stops receiving.
     */
    public void setTextureViewRight(TextureView TextureViewRight) {
        TextureViewRightId = TextureViewRight.getId();
        TextureViewRight.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface_r = new Surface(surface);
                Log.d("test", "setTextureViewRight");
                RTVideoLive.Draw2Init(mSurface_r);

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }


            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.d("test", "---onSurfaceTextureDestroyed--");
                RTVideoLive.stopRecv();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Toggles split mode, rebuilds both layouts and returns the new state. It resets the gap to 0
     * first, so the split margins computed here are 0 until setTextureSpan runs. setDrawView gets
     * 2 for split mode and 1 for single.
     */
    public boolean SplitScreen() {

        isSpliteScreen = ! isSpliteScreen;
        gl_padding_m = 0;
        DisplayMetrics dm = new DisplayMetrics();
        livePlayView.getMyWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        RelativeLayout.LayoutParams layoutParams_left;
        RelativeLayout.LayoutParams layoutParams_right;
        if (isSpliteScreen) {
            int tempWidth = screenWidth / 2;
            // Dividing by 16 first truncates. Example: width 1080 gives 540 per view and 540/16*9
            // = 297, against 303 with exact arithmetic.
            int tempHeight = (screenWidth / 2) / 16 * 9;
            if (tempWidth != 0 && tempHeight != 0) {
                layoutParams_left = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
                layoutParams_right = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
            } else {
                layoutParams_left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            layoutParams_left.setMargins(gl_padding_l, 0, gl_padding_m / 2, 0);
            layoutParams_left.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams_right.addRule(RelativeLayout.RIGHT_OF, TextureViewLeftId);
            layoutParams_right.addRule(RelativeLayout.CENTER_VERTICAL);
            // The right view's left margin is the gap plus half the gap rounded up. Example: gap 5
            // gives 5/2+1+5 = 8, and gap 4 gives 2+4 = 6.
            if (gl_padding_m % 2 == 0) {
                layoutParams_right.setMargins(gl_padding_m / 2 + gl_padding_m, 0, gl_padding_r, 0);
            } else {
                layoutParams_right.setMargins(gl_padding_m / 2 + 1 + gl_padding_m, 0, gl_padding_r, 0);
            }
            RTVideoLive.setDrawView(2);
        } else {
            int tempWidth = screenWidth;
            int tempHeight = screenWidth * 9 / 16;
            if (tempWidth != 0 && tempHeight != 0) {
                layoutParams_right = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
            } else {
                layoutParams_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            layoutParams_left = new RelativeLayout.LayoutParams(2, 2);
            layoutParams_right.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            RTVideoLive.setDrawView(1);

        }
        livePlayView.setSpliteCallBack(layoutParams_left, layoutParams_right);
        return isSpliteScreen;
    }

    /**
     * Always builds the two-view layout, using the slider value as the gap. Each view's width is
     * half the screen minus the gap. Example: width 1080 and gap 40 give 500x279 views, a right
     * margin of 20 on the left view and a left margin of 60 on the right view.
     */
    public void setTextureSpan(int progresss) {
        gl_padding_m = progresss;

        DisplayMetrics dm = new DisplayMetrics();
        livePlayView.getMyWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        RelativeLayout.LayoutParams layoutParams_left;
        RelativeLayout.LayoutParams layoutParams_right;
        int tempWidth = screenWidth / 2 - progresss;
        int tempHeight = (screenWidth / 2 - progresss) / 16 * 9;
        if (tempWidth != 0 && tempHeight != 0) {
            layoutParams_left = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
            layoutParams_right = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
        } else {
            layoutParams_left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        layoutParams_left.setMargins(gl_padding_l, 0, gl_padding_m / 2, 0);
        layoutParams_left.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams_right.addRule(RelativeLayout.RIGHT_OF, TextureViewLeftId);
        layoutParams_right.addRule(RelativeLayout.CENTER_VERTICAL);
        if (gl_padding_m % 2 == 0) {
            layoutParams_right.setMargins(gl_padding_m / 2 + gl_padding_m, 0, gl_padding_r, 0);
        } else {
            layoutParams_right.setMargins(gl_padding_m / 2 + 1 + gl_padding_m, 0, gl_padding_r, 0);
        }

        livePlayView.setSpliteCallBack(layoutParams_left, layoutParams_right);

    }


    /**
     * Restores drawing to a surviving right surface, then applies saved decoder settings. It
     * starts the timer and finally asks for video status. If the socket is not connected yet, the
     * later connect-success event makes that request instead.
     */
    public void onStart() {
        if (mSurface_r != null) {
            RTVideoLive.Draw2Init(mSurface_r);
        }
        isStop = false;
        RTVideoLive.setForceITag(1);
        if (SharedPreferenceUtils.getDropflagStatus(livePlayView.getMyContext())) {
            RTVideoLive.setDropFrame(1);
        } else {
            RTVideoLive.setDropFrame(0);
        }
        RTVideoLive.initialDecode(false, 0, 0);
        cacheFrame = SharedPreferenceUtils.getCacheFrame(livePlayView.getMyContext());
        RTVideoLive.setCacheFrameNum(cacheFrame);
        isEnableAudio = SharedPreferenceUtils.getEnableAudio(livePlayView.getMyContext());
        // Only switches audio on. A false setting leaves the native audio state as it was.
        if (isEnableAudio) {
            RTVideoLive.setEnableAudio(1);
        }
        isOpenAudio = SharedPreferenceUtils.getAudioOpenState(livePlayView.getMyContext());
        if (isOpenAudio) {
            RTVideoLive.setOpenAudioState(1);
        }
        isAutoFixCacheNum = SharedPreferenceUtils.getAutoFixCache(livePlayView.getMyContext());
        ContinuousCapture = SharedPreferenceUtils.getTakePicCount(livePlayView.getMyContext());
        isEnableRVSReceive = SharedPreferenceUtils.getRvsRecevieState(livePlayView.getMyContext());
        RTVideoLive.setLiveLine(SharedPreferenceUtils.getLiveLine(livePlayView.getMyContext()));
        RTVideoLive.setNoDataToConnLimit(SharedPreferenceUtils.getNoDataReceiveLimit(livePlayView.getMyContext()));
        getHeartbeat();
        Log.d("test", "------onStart--------");
        getVideoState();
    }

    /**
     * Ignored while a retry is in progress. When isRetryAndStopRec is set and a phone recording is
     * running, videoRecord flips it off before the stream is torn down. The method shortens the
     * check interval, then schedules one reconnect 1500 ms later. That reconnect runs only if the
     * screen is not stopped and the socket is still down, since the timer check may already have
     * reconnected it.
     */
    public void onRetryPlayLive() {
        if (!isRetrying) {
            isRetrying = true;
            if (isRetryAndStopRec && isRecordOn && !isHaveSDCard) {
                videoRecord();
            }
            RTVideoLive.stopRecv();
            RTVideoLive.tearDown();
            RTVideoLive.resetWidth();
            livePlayView.loading();
            isHaveGetVideoState = false;
            isHaveSyncTime = false;
            rtDeviceCmdUtils.disConnectSocket();
            Log.d("test", "A isStop=" + isStop + "   isHaveGetVideoState=" + isHaveGetVideoState + "   isFirstConnSocket=" + isFirstConnSocket);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            checkConnectTimeSpace--;
            if (checkConnectTimeSpace <= 3) {
                checkConnectTimeSpace = 3;
            }
            int tempLineType = SharedPreferenceUtils.getCmdLineType(livePlayView.getMyContext());
            RTDeviceCmd.setCmdLineType(tempLineType);
            // A local Timer hides the field of the same name, so getHeartbeat and dettach do not
            // cancel this one-shot task.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    isRetrying = false;
                    if (isStop == false) {
                        if (!RTDeviceCmd.checkConnectState()) {
                            if (livePlayView != null) {
                                rtDeviceCmdUtils.connectSocket(SharedPreferenceUtils.getIP(livePlayView.getMyContext()));
                            }
                        }
                    }

                }
            };
            timer.schedule(timerTask, 1500);
        } else {
            Log.d("test", "----onRetry----");
        }

    }

    /**
     * Sets isStop first so that late events are ignored during teardown. It ends a phone recording
     * and runs a media scan on the file. It stops RVS and the native stream, tells the device the
     * stream has finished, waits 200 ms, then frees the codec and both draw targets. The heartbeat
     * timer keeps running after this; onStart replaces it and dettach cancels it.
     */
    public void onStop() {
        Log.d("test", "---onStop--");

        isStop = true;

        if (isRecordOn == true && isHaveSDCard == false) {
            RTVideoLive.setGetFrameTag(0, null, fps);
            cancleRecordTimeOut();
            videoSaveUtils.stopSave();
            isRecordOn = false;
            SystemUtils.mediaFrush(livePlayView.getMyContext(), recPath);
        }
        if (isEnableRVSReceive) {
            UAVNative.RVSTDisConnect();
        }
        UAVNative.RVSTDestoryRecvSubscribeDataThread();

        RTVideoLive.stopRecv();

        RTVideoLive.tearDown();

        isHaveGetVideoState = false;

        if (fileName != null && !fileName.equals("") && rtDeviceCmdUtils != null) {
            rtDeviceCmdUtils.StreamVideoFinish(fileName, "j7Wl6WI");
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        RTVideoLive.codecDeAlloc();

        RTVideoLive.DrawDestroy();
        RTVideoLive.Draw2Destroy();
    }

    /**
     * When a name list is set, the SSID loses its quotes and must contain one entry. A mismatch
     * marks the status as requested, ends loading with failure and shows an error. With Wi-Fi off
     * it only shows a toast. Otherwise it sends one status request per connection, and only while
     * the socket is connected.
     */
    public void getVideoState() {
        if (wifiManager != null) {
            if (MatchingWiFiName.length > 0) {
                String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"","");
                isMatchWifiName = false;
                for (int i = 0; i < MatchingWiFiName.length; i++) {
                    if (ssid.contains(MatchingWiFiName[i])) {
                        isMatchWifiName = true;
                        break;
                    }
                }
                if (!isMatchWifiName) {
                    isHaveGetVideoState = true;
                    livePlayView.loadEnd(false);
                    Toast.makeText(livePlayView.getMyContext(), R.string.connectwifierror, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (!wifiManager.isWifiEnabled()) {
                Toast.makeText(livePlayView.getMyContext(), R.string.wifi_not_open, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Log.d("test", "-------------ABC----------");
        Log.d("test", "isHaveGetVideoState=" + isHaveGetVideoState + "   rtDeviceCmdUtils != null=" + (rtDeviceCmdUtils != null)+"   "+RTDeviceCmd.checkConnectState());
        if (!isHaveGetVideoState && rtDeviceCmdUtils != null && RTDeviceCmd.checkConnectState()) {
            livePlayView.loading();
            isHaveGetVideoState = true;
            isFirstConnSocket = false;
            rtDeviceCmdUtils.GetVideoStatus();
        }
    }

    /**
     * Both handlers return early on a missing type or while stopped. A connect failure sets
     * isHaveSyncTime, so the clock sync is skipped until a retry or reconnect clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType == null || isStop) return;
        if (callBackType.equals("socket_send_faile")) {

        } else if (callBackType.equals("socket_connect_faile")) {
            int tempLineType = SharedPreferenceUtils.getCmdLineType(livePlayView.getMyContext());
            if (tempLineType != 0) {

            }
            isHaveSyncTime = true;
        } else if (callBackType.equals("socket_connect_success")) {
            // Connect success asks for video status only if no request has gone out on this
            // connection, and re-attaches drawing to the right surface.
            if (!isHaveGetVideoState) {
                Log.d("test", "------SOCKET_TYPE_CONET_SUCC--------");
                getVideoState();
                if (mSurface_r != null)
                    RTVideoLive.Draw2Init(mSurface_r);
            }
        } else if (callBackType.equals("socket_msg_receive")) {
            String receInfo = bundle.getString("socket_msg_receive");
            try {
                JSONObject json = new JSONObject(receInfo);
                String cmd_type = json.getString("type");
                // Stores the camera's video settings, then asks for the stream. That reply arrives
                // as streamvideo_res.
                if ("getvideostatus_res".equals(cmd_type)) {
                    resolution = json.getInt("resolution");
                    mirror = json.getInt("mirror");
                    flip = json.getInt("flip");
                    fps = json.getInt("fps");
                    Log.d("test", "----getvideostatus_res-----");
                    rtDeviceCmdUtils.StreamVideoWithMaks("", 1, -1, "j7Wl6WI");
                    livePlayView.getResolutionCallBack(resolution);
                    livePlayView.getFpsCallBack(fps);
                } else if ("streamvideo_res".equals(cmd_type)) {
                    fileName = json.getString("rtspname");
                    // specialval has the form "a/b", and both parts go to StreamCheck as doubles.
                    // A missing slash or a non-numeric part throws inside the inner try, so the
                    // stream still opens.
                    if (json.has("specialval")) {
                        String specialval = json.getString("specialval");
                        try {
                            double val1 = Double.parseDouble(specialval.split("/")[0]);
                            double val2 = Double.parseDouble(specialval.split("/")[1]);
                            rtDeviceCmdUtils.StreamCheck(val1, val2, "0x48545F014600");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The open and setup calls must each return 0 before receiving starts. A
                    // stream name that contains "media" forces socket model 0, whatever the saved
                    // setting is.
                    if (RTVideoLive.openWithPath(fileName) == 0) {
                        if (RTVideoLive.setup() == 0) {
                            RTVideoLive.setNetworkOption(3, 6);
                            RTVideoLive.setFFmpegDraw(gl_FFmpeg);
                            int socketModel = SharedPreferenceUtils.getSocketModel(livePlayView.getMyContext());
                            if (fileName.contains("media")) {
                                socketModel = 0;
                            }
                            if (resolution == 0) {
                                RTVideoLive.startReceive(640, socketModel);
                            } else {
                                RTVideoLive.startReceive(1280, socketModel);
                            }
                        }
                    }
                }else if ("takepicture_res".equals(cmd_type)) {
                    int status = json.getInt("status");
                    // Only the first reply after takePicToSDCard is reported. Success means status
                    // equals one specific code.
                    if (!isReceiveTakePicState) {
                        isReceiveTakePicState = true;
                        livePlayView.setTakePicStateCallBack(status == 0x10800);
                    }
                } else if ("setrecordstatus_res".equals(cmd_type)) {
                    int status = json.getInt("status");
                    Log.d("test", "setrecordstatus_res");
                    if (!isReceiveRecState) {
                        isReceiveRecState = true;
                        // Here one specific status means failure and turns isRecordOn off. Any
                        // other value counts as success. Example: 0x10610 reports failure with
                        // recording off.
                        boolean isSuccess = status == 0x10610 ? false : true;
                        if(!isSuccess) isRecordOn = false;
                        livePlayView.setRecordStateCallBack(isSuccess, isRecordOn);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJniEvent(Bundle bundle) {
        String callBackType = bundle.getString("jni_msg_type");
        if (callBackType == null || isStop) return;
        if (callBackType.equals("sdcard_state")) {
            boolean hasSDCard = bundle.getBoolean("isHaveSDCard");
            // Checks the old card flag before updating it. A recording running while a card was
            // present is stopped locally and reported as off.
            if (isHaveSDCard && isRecordOn) {
                RTVideoLive.setGetFrameTag(0, null, fps);
                cancleRecordTimeOut();
                isRecordOn = false;
                Log.d("test","[onJniEvent 717]   isRecordOn="+isRecordOn);
                livePlayView.isSDCardRecordCallBack(isRecordOn);
            }
            if (hasSDCard != isHaveSDCard) {
                isHaveSDCard = hasSDCard;
                livePlayView.sdCardStateChangeCallBack(isHaveSDCard);
            }
            RTVideoLive.setIpcamSdCardInfoListener();
        } else if (callBackType.equals("rec_running")) {
            boolean recording = bundle.getBoolean("isRecordOn");
            Log.d("test","[onJniEvent 890]   isRecordOn = "+isRecordOn+"  isUserRecVideo = "+isUserRecVideo+" isReceiveRecState = "+isReceiveRecState);
            // The device's recording state overrides the local one. Marking the request as pending
            // and answered makes a later setrecordstatus_res get ignored, and the timer clears the
            // pending flag after 2 ticks.
            if (recording != isRecordOn) {
                isRecordOn = recording;
                Log.d("test", "[onJniEvent 890]   isRecordOn =" + isRecordOn);
                livePlayView.isSDCardRecordCallBack(isRecordOn);
                isUserRecVideo = true;
                isReceiveRecState = true;
            }
        } else if (callBackType.equals("start_showlive")) {
            if (isEnableRVSReceive) {
                UAVNative.RVSTConnect(Const.rvs_ip, Const.rvs_port, 2, 0);
                UAVNative.RVSTSubscribe(1);
            }
            UAVNative.RVSTCreatSubscribeDataThread();
            if (currentSocketLine != RTDeviceCmd.getCmdLineType()) {
                currentSocketLine = RTDeviceCmd.getCmdLineType();
            }
            checkConnectTimeSpace = 4;
            if (currentSocketLine == 1) {
                RTVideoLive.setCacheFrameNum(3);
            } else {
                RTVideoLive.setCacheFrameNum(1);
            }
            livePlayView.loadEnd(true);
            if (isSyncTime && !isHaveSyncTime) {
                isHaveSyncTime = true;
                SyncTime();
            }
        } else if (callBackType.equals("start_resolution")) {
            resolution = bundle.getInt("resolution");
            // A resolution of 2 stops playback and shows a message. Any other value goes to the
            // view.
            if (resolution == 2) {
                onStop();
                Toast.makeText(livePlayView.getMyContext(), "不支持1080P播放", Toast.LENGTH_SHORT).show();
            } else {
                livePlayView.resolutionChangeCallBack(resolution);
            }
        } else if (callBackType.equals("rtsp_open_faile")) {
            // Setting the flag skips the clock sync on a later stream start until a reconnect
            // clears it.
            isHaveSyncTime = true;
            Toast.makeText(livePlayView.getMyContext(), R.string.rtsp_open_faile, Toast.LENGTH_SHORT).show();
        } else if (callBackType.equals("rtsp_disconnect")) {
            livePlayView.rtspDisConnectCallBack();
        } else if (callBackType.equals("jni_msg_type_retry")) {
            livePlayView.rtspDisConnectCallBack();
        } else if (callBackType.equals("jni_msg_type_snap")) {
            // While a photo request is pending and its reply has already arrived, snap events are
            // only logged. Otherwise each one is reported as a successful photo.
            if (isUserTakePic && isReceiveTakePicState) {
                Log.d("test", "-----MSG_TYPE_SNAP-----isUserTakePic=" + isUserTakePic + "  isReceiveTakePicState=" + isReceiveTakePicState);
            } else {
                isReceiveTakePicState = true;
                Log.d("test", "-----isUserTakePic-----");
                livePlayView.setTakePicStateCallBack(true);
            }
        } else if (callBackType.equals("jni_msg_type_update")) {

        } else if (callBackType.equals("jni_msg_type_capcity")) {
            int capcity = bundle.getInt("capcity");
            // A value of 1 marks the card full, which blocks SD photos and recordings. Any other
            // value clears the flag.
            if (capcity == 1) {
                isTFCardFull = true;
                livePlayView.tfCardFullCallBack(true);
            } else {
                livePlayView.tfCardFullCallBack(false);
                isTFCardFull = false;
            }
        } else if (callBackType.equals("jni_msg_type_sd_format")) {
            int format = bundle.getInt("format");
            // A format value of 0 shows a toast on line type 1 and is only logged on other lines.
            if (format == 0) {
                if (RTDeviceCmd.getCmdLineType() == 1)
                    Toast.makeText(livePlayView.getMyContext(), R.string.sd_card_type_error, Toast.LENGTH_SHORT).show();
                else
                    Log.e("test", livePlayView.getMyContext().getString(R.string.sd_card_type_error));
            }
        } else if (callBackType.equals("jni_msg_type_rvs")) {
            byte[] data = bundle.getByteArray("data");
            if (data != null) {
                int port = bundle.getInt("port");
                livePlayView.rvsDataCallBack(data, port);
            }
        }
    }

    /**
     * Calendar months start at 0, hence the +1. The "Z" pattern gives an offset such as "+0530",
     * which is rewritten as "GMT+05:30".
     */
    private void SyncTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("Z");
        String time = format.format(cal.getTime());
        String timeZone = "GMT" + time.substring(0, 3) + ":" + time.substring(3, 5);
        rtDeviceCmdUtils.SyncTime(year, month, day, hour, min, sec, timeZone);
    }

    /**
     * Flips isRecordOn before choosing a path, and both paths read the new value. The SD path
     * returns -1 because its outcome comes later through setrecordstatus_res. The phone path
     * returns 1 when recording starts and 0 when it stops.
     */
    public int videoRecord() {
        isRecordOn = !isRecordOn;
        return isHaveSDCard ? videoRecordToSDCard() : videoRecordToPhone();
    }

    public int videoRecordToSDCard() {
        // A full card turns the flag back off and sends no command. Otherwise the method marks a
        // request as pending, waits for one reply and sends 1 to start or 0 to stop.
        if (isTFCardFull) {
            isRecordOn = false;
            livePlayView.tfCardFullCallBack(true);
        } else {
            isSDRecordOn = isRecordOn;
            isUserRecVideo = true;
            isReceiveRecState = false;
            int recordState = isSDRecordOn ? 1 : 0;
            rtDeviceCmdUtils.SetRecordStatus(recordState);
        }
        return -1;
    }

    public int videoRecordToPhone() {
        isPhoneRecordOn = isRecordOn;
        if (isPhoneRecordOn) {
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String tmpName = formatter.format(curDate);
            recPath = String.format("%s/%s.mp4", Const.PHONE_RECORD_PATH,tmpName);
            Log.d("test",recPath);
            if (fps == 0) {
                if (RTDeviceCmd.getCmdLineType() == 2) {
                    fps = 25;
                } else {
                    fps = 15;
                }
                Log.e("test", "fps == 0 set default =" + fps);
            }
            if(fps == 30 && RTDeviceCmd.getCmdLineType() == 3){
                fps = 20;
                Log.d("test", "fps = " + fps);
            }
            RTVideoLive.setGetFrameTag(1, recPath, fps);
            // The saved length is in minutes. Example: 5 gives 300000 ms before the timeout
            // runnable stops recording.
            setRecordTimeOut(SharedPreferenceUtils.getRecordLength(livePlayView.getMyContext()) * 60 * 1000);
        } else {
            cancleRecordTimeOut();
            RTVideoLive.setGetFrameTag(0, null, fps);
            videoSaveUtils.stopSave();
            SystemUtils.mediaFrush(livePlayView.getMyContext(), recPath);
        }
        return isPhoneRecordOn ? 1 : 0;
    }

    public void setRecordTimeOut(int time) {
        handler.postDelayed(recordTimeRunnable, time);
    }

    /**
     * A single instance, so that removeCallbacks in cancleRecordTimeOut matches the runnable that
     * was posted.
     */
    final TimeRunnable recordTimeRunnable = new TimeRunnable();

    /**
     * Fires when the recording time is up. It stops frame capture and the saver, clears the flag
     * and notifies the view.
     */
    private class TimeRunnable implements Runnable {
        @Override
        public void run() {
            RTVideoLive.setGetFrameTag(0, null, fps);
            videoSaveUtils.stopSave();
            isRecordOn = false;
            livePlayView.recordTimeOutListener();
        }
    }

    public void cancleRecordTimeOut() {
        handler.removeCallbacks(recordTimeRunnable);
    }

    /**
     * FLAG_FULLSCREEN is set or cleared through the window attributes, and FLAG_LAYOUT_NO_LIMITS
     * through addFlags or clearFlags.
     */
    public void fullscreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = livePlayView.getMyWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            livePlayView.getMyWindow().setAttributes(lp);
            livePlayView.getMyWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams lp = livePlayView.getMyWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            livePlayView.getMyWindow().setAttributes(lp);
            livePlayView.getMyWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public int takePic() {
        // The ternary groups as SD ? takePicToSDCard() : (phone ? 1 : 0). The result is -1 for the
        // SD card, 1 when a phone snapshot starts and 0 when one is still being written.
        return isHaveSDCard ? takePicToSDCard() : tokePicToPhone() ? 1 : 0;
    }

    /**
     * A full card only notifies the view. Otherwise the method marks the photo as pending, waits
     * for one reply and sends the burst count.
     */
    public int takePicToSDCard() {
        if (isTFCardFull) {
            livePlayView.tfCardFullCallBack(true);
        } else {
            isUserTakePic = true;
            isReceiveTakePicState = false;
            rtDeviceCmdUtils.TakePicture(ContinuousCapture);
        }
        return -1;
    }

    /**
     * Grabs the frame on the calling thread, sized by resolution. A new thread writes it as a JPEG
     * at quality 100, named with the time to the second, into the snapshot folder. The busy flag
     * is cleared even when the write fails, and then the media scan runs.
     */
    public boolean tokePicToPhone() {
        boolean is2Phone = false;
        if (!isSnapShoting) {
            isSnapShoting = true;
            if (resolution == 0) {
                bmp = livePlayView.getTextTureViewRight().getBitmap(640, 360);
            } else {
                bmp = livePlayView.getTextTureViewRight().getBitmap(1920, 1080);
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    File filePath = new File(Const.PHONE_SNAPSHOT_PATH);
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                    Date curDate = new Date(System.currentTimeMillis());
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    String tmpName = formatter.format(curDate);
                    File snapshotFile = new File(filePath, tmpName + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(snapshotFile)) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isSnapShoting = false;
                    SystemUtils.mediaFrush(livePlayView.getMyContext(), snapshotFile.getAbsolutePath());
                }
            }).start();
            is2Phone = true;
        }
        return is2Phone;
    }

    /**
     * Toggles both mirror and flip locally, but sends only the flip value to the device.
     */
    public void rotationImage() {
        mirror = mirror == 1 ? 0 : 1;
        flip = flip == 1 ? 0 : 1;
        rtDeviceCmdUtils.setMirrorAndFlip(flip);
    }

    /**
     * Clears the static native callbacks so frames no longer reach this presenter's saver. It
     * unregisters from EventBus, shuts down the native player, drops both surfaces and cancels the
     * heartbeat timer.
     */
    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
        RTNativeCallBack.videoSteamCallBack = null;
        RTNativeCallBack.onAudioStream = null;
        isFirstConnSocket = true;
        RTVideoLive.exit();
        mSurface_r = null;
        mSurface_l = null;
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (bmp != null) {
            bmp = null;
        }
    }

    /**
     * Left empty, so the base-class timeout has no effect here.
     */
    @Override
    public void onTimeOut() {
    }

    public boolean isHaveSDCard() {
        return isHaveSDCard;
    }

    public boolean isRecordOn() {
        return isRecordOn;
    }

    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    /**
     * Toggles playback audio, saves the choice for the next onStart and applies it to the native
     * player at once. Returns the new state.
     */
    public boolean setOpenAudioState() {
        isOpenAudio = !isOpenAudio;
        SharedPreferenceUtils.setAudioOpenState(livePlayView.getMyContext(), isOpenAudio);
        RTVideoLive.setOpenAudioState(isOpenAudio ? 1 : 0);
        return isOpenAudio;
    }

    /**
     * Toggles mirroring locally and sends the new 0 or 1 value to the device.
     */
    public void setMirror() {
        mirror = mirror == 1 ? 0 : 1;
        rtDeviceCmdUtils.SetMIRROR(mirror);
    }

    public int getMirror() {
        return mirror;
    }

    public int getFps() {
        return fps;
    }

    public boolean isSpliteScreen() {
        return isSpliteScreen;
    }

    public void setContinuousCapture(int mContinuousCapture) {
        this.ContinuousCapture = mContinuousCapture;
    }

    public boolean isEnableRVSReceive() {
        return isEnableRVSReceive;
    }

    public void setEnableRVSReceive(boolean isEnableRVSReceive) {
        this.isEnableRVSReceive = isEnableRVSReceive;
    }

    public void setIsRetryAndStopRec(boolean isRetryAndStopRec) {
        this.isRetryAndStopRec = isRetryAndStopRec;
    }

    public boolean isRetrying() {
        return isRetrying;
    }
}
