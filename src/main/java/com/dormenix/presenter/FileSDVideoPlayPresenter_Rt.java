/*
 * Plays a video file from the device's SD card through one of two native backends, RTVideoRtspSD
 * when isUserLive555 is true and RTVideoSD otherwise. The caller stores the file name, attaches
 * the surface, calls onStart to init the decoder, then getStreamVideo to ask the device to stream
 * the file. The device's reply reaches onSocketEvent over EventBus, which builds the RTSP URL and
 * starts the backend on a new thread. JNI events then end loading and start a one-second timer
 * that reports the current pts to the view; isSeeking and seekState, set by playSeekTo and the
 * seek-result event, hold those reports back. onStop tears playback down in a fixed order, and
 * dettach unregisters and cancels the timer.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.bravador.RTVideoRtspSD;
import com.bravador.RTVideoSD;
import com.dormenix.presenter.inter.FileSDVideoPlayView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSDVideoPlayPresenter_Rt extends BasePresenter<FileSDVideoPlayView> {
    FileSDVideoPlayView fileSDVideoPlayView;
    String fileName;
    String fileUrl;
    SurfaceHolder surfaceHolder;
    String newFileName;
    Timer timer;
    TimerTask timerTask;
    /**
     * Default until a type 17 info event replaces it with the real total.
     */
    int totalFramePts = 100000000;
    /**
     * Set by playSeekTo and cleared by the type 18 result; while true the timer reports nothing.
     */
    boolean isSeeking = false;
    /**
     * True after a seek succeeds; the timer holds back pts reports until it is cleared.
     */
    boolean seekState = false;
    /**
     * Set by the start threads after the startup attempt, whether or not the native calls returned
     * 0; onStop reads it to decide on tearDown.
     */
    boolean isPlay = false;
    /**
     * Every backend call in this class branches on this flag.
     */
    boolean isUserLive555 = false;//是否使用live555 jni


    public FileSDVideoPlayPresenter_Rt(FileSDVideoPlayView mView) {
        super(mView);
        fileSDVideoPlayView = mView;
        // Registration lets the @Subscribe methods receive socket and JNI bundles; dettach undoes
        // it.
        EventBus.getDefault().register(this);
    }

    public void setFileUrl(String fileUrl) {
        // getStreamVideo sends this name; fileUrl is built later from the device's reply.
        fileName = fileUrl;
        if (RTDeviceCmd.getCmdLineType() == 2) {
        }
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        // DrawInit runs only once the surface exists, giving the backend a Surface to draw frames
        // on.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (isUserLive555) {
                    RTVideoRtspSD.DrawInit(holder.getSurface());
                } else {
                    RTVideoSD.DrawInit(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    public void onStart() {
        fileSDVideoPlayView.onLoading();
        if (isUserLive555) {
            RTVideoRtspSD.init();
        } else {
            RTVideoSD.init();
            // The decoder keeps up to 10 frames cached.
            RTVideoSD.setCacheFrameNum(10);
            RTVideoSD.setLiveState(2);
        }

    }


    /**
     * 获取视频流
     */
    public void getStreamVideo() {
        // With no file name a toast is shown and no request goes to the device.
        if (fileName == null) {
            Toast.makeText(fileSDVideoPlayView.getMyContext(), R.string.fileError, Toast.LENGTH_SHORT).show();
        } else {
            Log.d("test", "fileUrl=" + fileName);
            // The reply arrives later, asynchronously, as a streamvideo_res message in
            // onSocketEvent.
            rtDeviceCmdUtils.StreamVideoWithMaks(fileName, 0, 0, null);
        }
    }

    /**
     * 结束播放
     */
    public void onStop() {
        // Steps run in order: stop receiving, destroy drawing, ask the device to finish, then tear
        // down. On the RTVideoSD path the pauses add up to 500 + 300 + 200 = 1000 ms of blocking
        // on the calling thread.
        if (isUserLive555) {
            RTVideoRtspSD.stopLive();
        } else {
            RTVideoSD.stopRecv();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            RTVideoSD.DrawDestroy();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // newFileName is set only by a successful reply while the command line type is 1, so only
        // then is a finish request sent.
        if (newFileName != null) {
            rtDeviceCmdUtils.StreamVideoFinish(newFileName, null);
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // tearDown runs only on the live555 path, and only after a start thread has set isPlay.
        if (isPlay) {
            if (isUserLive555)
                RTVideoRtspSD.tearDown();
            isPlay = false;
        }
    }


    /**
     * 定时器获取当前播放的Pts
     */
    public void getPtsTimer() {
        // Cancelling the old timer first keeps repeated start_showlive events from stacking
        // several timers.
        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                int progress = fileSDVideoPlayView.getProgressPts();
                if (progress >= totalFramePts) {

                }
                // Example: after a seek the view shows 5000 and the decoder reports 5200, so
                // nothing is sent; once the decoder reports 4800, seekState clears and reports
                // resume on the next tick.
                if (isSeeking == false) {
                    if (seekState) {
                        if (fileSDVideoPlayView.getProgressPts() > RTVideoSD.getCurPts()) {
                            seekState = false;
                        }
                    } else
                        fileSDVideoPlayView.getCurrentPtsCallBack(RTVideoSD.getCurPts());
                }
            }
        };
        // First run after 1 s, then every 1 s, on the Timer's own thread, not the main thread.
        timer.schedule(timerTask, 1000, 1000);
    }


    /**
     * ThreadMode.MAIN delivers on the main thread, so the Toast and view calls here run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType == null) {

        } else if (callBackType.equals("socket_send_faile")) {
        } else if (callBackType.equals("socket_connect_faile")) {
        } else if (callBackType.equals("socket_msg_receive")) {

            String receInfo = bundle.getString("socket_msg_receive");
            JSONObject json = null;
            try {
                json = new JSONObject(receInfo);
                String cmd_type = json.getString("type");
                if ("streamvideo_res".equals(cmd_type)) {
                    int status = json.getInt("status");
                    // Any status other than 70144 counts as failure: toast, end loading, and
                    // isPlay is cleared.
                    if (status != 70144) {
                        Toast.makeText(fileSDVideoPlayView.getMyContext(), R.string.file_crash, Toast.LENGTH_SHORT).show();
                        fileSDVideoPlayView.onLoadEnd("");
                        isPlay = false;
                    } else {
                        if (RTDeviceCmd.getCmdLineType() == 1) {
                            newFileName = json.getString("rtspname");
                            fileUrl = "rtsp://" + Const.ip + "/" + newFileName;
                        }
                        fileSDVideoPlayView.onLoadEnd(fileUrl);

                        if (isUserLive555) {
                            // playLive and the event loop run only when both setup and the
                            // subscribe call return 0.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (0 == RTVideoRtspSD.setupLive(FileSDVideoPlayPresenter_Rt.this.fileUrl) &&
                                            0 == RTVideoRtspSD.subSessionLive(1200000)) {
                                        RTVideoRtspSD.playLive();
                                        RTVideoRtspSD.runEventLoopLive();
                                    }
                                    isPlay = true;
                                }
                            }).start();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The stream is opened and set up first; receiving starts only
                                    // if both return 0.
                                    if (0 == RTVideoSD.openWithPath(FileSDVideoPlayPresenter_Rt.this.fileUrl) &&
                                            0 == RTVideoSD.setup()) {
                                        // 设置流的投送方式
                                        RTVideoSD.setNetworkOption(0);
                                        RTVideoSD.startReceive();
                                    }
                                    isPlay = true;
                                }
                            }).start();
                        }
                    }

                } else if ("streamvideofinish_res".equals(cmd_type)) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJniEvent(Bundle bundle) {
        String callBackType = bundle.getString("jni_msg_type");
        if (callBackType == null) {

        } else if (callBackType.equals("start_resolution")) {
            // Loading ends either way; a resolution value of 2 also stops playback.
            fileSDVideoPlayView.onLoadEnd("");
            int res = bundle.getInt("resolution");
            if (res == 2) {
                onStop();
                Toast.makeText(fileSDVideoPlayView.getMyContext(), "不支持1080P播放", Toast.LENGTH_SHORT).show();
            }
        } else if (callBackType.equals("rtsp_open_faile")) {
            Toast.makeText(fileSDVideoPlayView.getMyContext(), R.string.rtsp_open_faile, Toast.LENGTH_SHORT).show();
            fileSDVideoPlayView.onLoadEnd("");
        } else if (callBackType.equals("start_showlive")) {
            fileSDVideoPlayView.onLoadEnd("");
            // Pts reporting starts only once the backend signals that it is showing frames.
            getPtsTimer();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJniVideoInfoEvent(Bundle bundle) {
        try {
            int type = bundle.getInt("type");
            if (type == 17) {   //总帧数
                totalFramePts = bundle.getInt("data");
                Log.d("test", "totalFramePts=" + totalFramePts);
                fileSDVideoPlayView.totalFramePtsCallBack(totalFramePts);
            } else if (type == 18) {     //seek to pts 结果回调
                isSeeking = false;
                int statue = bundle.getInt("data");
                // Status 1 sets seekState; any other value clears it.
                seekState = statue == 1 ? true : false;
                fileSDVideoPlayView.seekToPtsStatusCallBack(statue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeOut() {

    }


    @Override
    public void dettach() {
        super.dettach();
        // Cancelling here stops the timer from calling into the view after detach.
        EventBus.getDefault().unregister(this);
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();
    }


    public void playSeekTo(final int progress) {
        // On the live555 path the stream is stopped, then seeked and its event loop rerun on a new
        // thread; otherwise RTVideoSD seeks directly.
        isSeeking = true;
        fileSDVideoPlayView.seetToPtsStart();
        if (isUserLive555) {
            RTVideoRtspSD.stopLive();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RTVideoRtspSD.rtspSeek(progress, 0);
                    RTVideoRtspSD.runEventLoopLive();
                }
            }).start();
        } else {
            RTVideoSD.SeekTo(progress);
        }
    }

}
