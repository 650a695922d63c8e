/*
 * Plays one phone video on a SurfaceView through its presenter and mirrors playback on a seek bar
 * and two time labels. onCreate passes the file path, wires the seek bar and hands over the
 * surface. onStart starts the presenter and asks it to open and play, onStop stops it, and
 * onDestroy detaches it. The presenter reports back through the view callbacks: loading shows or
 * hides the spinner, the total pts sets the bar's maximum, each current pts moves the bar and
 * label, and playEnd closes the screen. The bar works in pts throughout, the same values read by
 * getProgressPts and sent by playSeekTo.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dormenix.other.SystemUtils;
import com.dormenix.presenter.FilePhoneVideoPlayPresenter;
import com.dormenix.presenter.inter.FilePhoneVideoPlayView;
import com.rt_ufo_together.R;

/**
 * Plays a video stored on the phone through the RT kit's file player; the file's path comes from
 * the "recpath" extra.
 */
public class FilePhoneVideoPlayActivity extends AppCompatActivity implements FilePhoneVideoPlayView {

    ProgressBar progressBar;
    TextView tvCurrentTime;
    SeekBar sbVideo;
    TextView tvTotalTime;
    FilePhoneVideoPlayPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sdvideo_player__ipcam);
        presenter = new FilePhoneVideoPlayPresenter(this);
        // The path is handed over before the surface; a missing extra passes null.
        presenter.setFileUrl(getIntent().getStringExtra("recpath"));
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

            // Seeks only when the finger lifts, using the bar's final position, so dragging does
            // not send a seek for every step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.playSeekTo(seekBar.getProgress());
            }
        });
        // The surface must be given to the presenter before the file is opened.
        presenter.setSurfaceView((SurfaceView) findViewById(R.id.surfaceView));
    }

    /**
     * 在Activity可见时打开文件并开始播放
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including after onStop, and the presenter's
        // onStart always comes before the stream is requested.
        presenter.onStart();
        presenter.getStreamVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dettach();
    }

    /**
     * 播放结束后销毁Activity
     */
    @Override
    public void playEnd() {
        finish();
    }

    @Override
    public int getProgressPts() {
        // The bar's value is in pts, the same unit as the maximum set in totalFramePtsCallBack.
        return sbVideo.getProgress();
    }

    @Override
    public void onLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadEnd() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void totalFramePtsCallBack(int totalVideoFramePts) {
        // The maximum is set in pts, so current values map straight onto the bar: a total of 9000
        // and a current of 4500 put the thumb halfway.
        sbVideo.setMax(totalVideoFramePts);
        tvTotalTime.setText(SystemUtils.getTimerByPts(totalVideoFramePts));
    }

    /**
     * 当前帧的时间：更新显示时间戳和进度条（在计时器线程上调用）
     */
    @Override
    public void getCurrentPtsCallBack(final double cur) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The double is cut to an int for both the label and the bar, so 4500.9 shows as
                // 4500.
                tvCurrentTime.setText(SystemUtils.getTimerByPts((int) cur));
                sbVideo.setProgress((int) cur);
            }
        });
    }

    @Override
    public void seekToPtsStatusCallBack(int readStatus) {
    }

    @Override
    public void seetToPtsStart() {
    }

    @Override
    public Context getMyContext() {
        return this;
    }
}
