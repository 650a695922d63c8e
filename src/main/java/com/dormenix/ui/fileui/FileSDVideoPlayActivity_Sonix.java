/*
 * Plays a file named in the "filename" extra through FileSDVideoPlayPresenter_Sonix on a
 * full-screen SurfaceView. In onCreate the surface holder gets a fixed 1920x1080 size and
 * RGBX_8888 format and is handed to the presenter; playback starts only in OnServiceConnected,
 * once the presenter has rtDeviceCmdUtils. The presenter reports loading, progress and maximum in
 * seconds, and the end of playback, through callbacks that each post their view changes with
 * runOnUiThread. Dragging the seek bar sets a seeking flag on touch and sends the new second on
 * release. The pts-based callbacks of FileSDVideoPlayView are empty here.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rt_ufo_together.R;
import com.dormenix.presenter.FileSDVideoPlayPresenter_Sonix;
import com.dormenix.presenter.inter.FileSDVideoPlayView;
import com.dormenix.ui.BaseActivity;

/**
 * 用于SonixVideo视频的rtsp播放，使用SurfaceView显示视频
 */
public class FileSDVideoPlayActivity_Sonix extends BaseActivity implements FileSDVideoPlayView {

    TextView nowTime;
    RelativeLayout timeLayout;
    SeekBar seekBar;
    ProgressBar progressBar;
    SurfaceView surfaceView;
    TextView totalTime;
    String fileName;
    /**
     * This is a field because the surface callback, registered before the holder is assigned,
     * reads it later in surfaceChanged.
     */
    private SurfaceHolder gl_surfaceHolder;
    FileSDVideoPlayPresenter_Sonix presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sdvideo_show);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        nowTime = (TextView) findViewById(R.id.now_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        presenter = new FileSDVideoPlayPresenter_Sonix(this);
        fileName = getIntent().getStringExtra("filename");
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                // Every surface change switches the format to YV12, replacing the RGBX_8888 set in
                // onCreate.
                gl_surfaceHolder.setFormat(ImageFormat.YV12);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

        });
        gl_surfaceHolder = surfaceView.getHolder();
        // The buffer keeps a fixed 1920x1080 size regardless of the view's dimensions, and the
        // system scales it to fit the view.
        gl_surfaceHolder.setFixedSize(1920, 1080);
        gl_surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        // The presenter receives the holder before doBund(), so the surface is already known by
        // the time OnServiceConnected calls startPlay.
        presenter.onCreate(gl_surfaceHolder);
        doBund();
        // fullscreen(true) runs after setContentView and ORs the flag into the window's existing
        // flags.
        fullscreen(true);
        initListener();
    }

    /**
     * 初始化进度条监听
     */
    public void initListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touch start sets the presenter's seeking flag. Values during the drag are
                // ignored, and only the final one is sent on release.
                presenter.setSeeking(true);
            }

            /**
             * 拖动结束时更换播放的进度
             * @param seekBar 进度条
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.changeProgress(seekBar.getProgress());
            }
        });
    }

    /**
     * 远程服务绑定成功后的回调，在此处开始播放
     */
    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        // fileName is whatever the "filename" extra held, or null if the intent carried none.
        presenter.startPlay(fileName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unBund();
        presenter.dettach();
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    /**
     * 开始建立RTSP通道，显示进度条
     */
    @Override
    public void onLoading() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * RTSP通道建立成功，关闭进度条
     *
     * @param url 视频地址
     */
    @Override
    public void onLoadEnd(String url) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * 获取当前进度条的进度
     */
    @Override
    public int getCurrentProgress() {
        return seekBar.getProgress();
    }

    /**
     * 进度改变
     *
     * @param progress 当前进度（秒）
     */
    @Override
    public void onProgress(final int progress) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The bar value and the label both use seconds; for example, 75 moves the
                        // bar to 75 and shows 00:01:15.
                        seekBar.setProgress(progress);
                        nowTime.setText(intToDate(progress));
                    }
                }
        );
    }

    /**
     * 当播放结束，关闭进度条显示
     */
    @Override
    public void onPlayEnd() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * 播放的最大值，更新进度条
     *
     * @param progressMax 最大进度（秒）
     */
    @Override
    public void onProgressMax(final int progressMax) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setMax(progressMax);
                        // The total label is prefixed with a slash so it reads after the current
                        // time; for example, 3725 gives "/01:02:05".
                        totalTime.setText("/" + intToDate(progressMax));
                    }
                }
        );
    }

    @Override
    public int getProgressPts() {
        return 0;
    }

    @Override
    public void getCurrentPtsCallBack(int curPts) {
    }

    @Override
    public void totalFramePtsCallBack(int totalFramePts) {
    }

    @Override
    public void seekToPtsStatusCallBack(int statue) {
    }

    @Override
    public void seetToPtsStart() {
    }

    /**
     * 将秒数转换为 时:分:秒 格式
     *
     * @param second 秒数
     * @return 格式化后的时间
     */
    private String intToDate(int second) {
        /**
         * 转换小时
         */
        String hour = "00";
        String min = "00";
        // Hours are taken out first, then minutes, leaving seconds below 60. For example, 3725
        // gives 01, then 02 from the remaining 125, then 05. Under 60 both hour and minute stay
        // "00"; more than 99 hours prints three digits; a negative value goes straight to the
        // seconds field, so -5 gives "00:00:-5".
        if (second >= 3600) {
            hour = String.format("%02d", second / (3600));
            second = second % 3600;
        }
        /**
         * 转换分钟
         */
        if (second >= 60) {
            min = String.format("%02d", second / (60));
            second = second % 60;
        }
        /**
         * 转换秒
         */
        String sec = String.format("%02d", second);
        /**
         * 拼接
         */
        return hour + ":" + min + ":" + sec;
    }

    /**
     * activity是否全屏
     *
     * @param enable: 是否全屏
     */
    public void fullscreen(boolean enable) {
        // true ORs FLAG_FULLSCREEN into the current flags and adds FLAG_LAYOUT_NO_LIMITS. false
        // masks that flag out and clears the layout flag, leaving other window flags unchanged.
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
