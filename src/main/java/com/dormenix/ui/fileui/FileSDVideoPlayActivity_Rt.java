/*
 * Plays, in full screen, a file whose path arrives in the "recpath" extra, handing that path and
 * the SurfaceView to FileSDVideoPlayPresenter_Rt. The stream is requested only in
 * OnServiceConnected, after the presenter has received rtDeviceCmdUtils. onStart and onStop are
 * forwarded to the presenter, and onDestroy calls unBund() before detaching it. Position is
 * tracked in pts: totalFramePtsCallBack sets the seek bar maximum and total label,
 * getCurrentPtsCallBack moves the bar and current label, and releasing the bar asks the presenter
 * to seek to its value.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.other.SystemUtils;
import com.dormenix.presenter.FileSDVideoPlayPresenter_Rt;
import com.dormenix.presenter.inter.FileSDVideoPlayView;
import com.dormenix.ui.BaseActivity;

/**
 * RtsLive方式rts播放视频
 */
public class FileSDVideoPlayActivity_Rt extends BaseActivity implements FileSDVideoPlayView {

    SurfaceView surfaceView;
    RelativeLayout layoutContent;
    ProgressBar progressBar;
    TextView tvCurrentTime;
    SeekBar sbVideo;
    TextView tvTotalTime;
    String fileUrl;
    FileSDVideoPlayPresenter_Rt presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sdvideo_player__ipcam);
        //设置全屏
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Plain assignment replaces all existing window flags with FLAG_FULLSCREEN alone, unlike
        // the Sonix player's fullscreen method, which ORs the flag in.
        lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.getWindow().setAttributes(lp);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen decorations.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        fileUrl = getIntent().getStringExtra("recpath");
        presenter = new FileSDVideoPlayPresenter_Rt(this);
        // The path reaches the presenter before any view is looked up. The surface is set further
        // down, and the stream itself waits for the service.
        presenter.setFileUrl(fileUrl);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvCurrentTime = (TextView) findViewById(R.id.tv_currentTime);
        sbVideo = (SeekBar) findViewById(R.id.sb_video);
        tvTotalTime = (TextView) findViewById(R.id.tv_totalTime);
        sbVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the thumb triggers a seek, and it uses the bar's value in the pts
                // scale set by totalFramePtsCallBack. The outcome comes back through
                // seekToPtsStatusCallBack.
                presenter.playSeekTo(seekBar.getProgress());
            }
        });
        presenter.setSurfaceView(surfaceView);

        doBund();
    }

    /**
     * 在Activity可见时开始播放视频
     */
    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    /**
     * 服务绑定成功后的回调，在此方法开始请求RTSP视频
     */
    @Override
    public void OnServiceConnected() {
        // rtDeviceCmdUtils has to reach the presenter before getStreamVideo asks for the stream.
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getStreamVideo();
    }

    /**
     * 此Activity不可见时停止播放
     */
    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    /**
     * activity销毁时解除service，释放presenter
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unBund();
        presenter.dettach();
    }

    /**
     * 开始连接RTSP服务器
     */
    @Override
    public void onLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 成功连接RTSP服务器
     *
     * @param url 视频地址
     */
    @Override
    public void onLoadEnd(String url) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 获取当前进度条的进度
     */
    @Override
    public int getCurrentProgress() {
        return sbVideo.getProgress();
    }

    @Override
    public void onProgress(int i) {

    }

    /**
     * 播放结束后销毁Activity
     */
    @Override
    public void onPlayEnd() {
        // Playback end closes the screen, which runs onStop and then onDestroy, so the presenter
        // is stopped and detached.
        finish();
    }

    @Override
    public void onProgressMax(int i) {

    }

    /**
     * 获取目标帧的pts
     */
    @Override
    public int getProgressPts() {
        return 0;
    }

    /**
     * 获取当前帧的时间，并更新显示时间戳和进度条
     *
     * @param curPts 当前帧的pts
     */
    @Override
    public void getCurrentPtsCallBack(final int curPts) {
        // The view updates are posted to the UI thread, and one pts value drives both the time
        // label and the bar position.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvCurrentTime.setText(SystemUtils.getTimerByPts(curPts) + "");
                sbVideo.setProgress(curPts);
            }
        });

    }

    /**
     * 视频的总帧数
     *
     * @param totalFramePts 总帧pts
     */
    @Override
    public void totalFramePtsCallBack(int totalFramePts) {
        // The bar's maximum becomes the total pts, so later progress values and seek requests
        // share that scale.
        sbVideo.setMax(totalFramePts);
        tvTotalTime.setText(SystemUtils.getTimerByPts(totalFramePts));
    }

    /**
     * 设置播放位置的结果
     *
     * @param status 1为成功
     */
    @Override
    public void seekToPtsStatusCallBack(int status) {
        // Any status other than 1, including 0 or a negative value, is reported as a failed seek.
        if (status == 1) {
            Toast.makeText(this, "快进成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "快进失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开始设置播放进度
     */
    @Override
    public void seetToPtsStart() {
    }

    @Override
    public Context getMyContext() {
        return this;
    }
}
