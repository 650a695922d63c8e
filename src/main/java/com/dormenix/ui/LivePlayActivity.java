/*
 * Drives a live video screen for a connected device: two TextureViews show the stream, while
 * buttons, a seek bar and text views pass user actions to a LivePlayPresenter and show what it
 * reports back. onCreate wires views and listeners, builds the presenter and hands it the texture
 * views before doBund runs. The presenter receives rtDeviceCmdUtils only later, in
 * OnServiceConnected, which also asks for the video state. The presenter then calls the
 * LivePlayView methods here to resize the views, report resolution, fps, traffic, signal and cache
 * counts, and report snapshot and recording results, which drive a Chronometer's start, stop and
 * base reset.
 */
package com.dormenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.dormenix.other.LogUtils;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.presenter.LivePlayPresenter;
import com.dormenix.presenter.inter.LivePlayView;
import com.dormenix.ui.fileui.FileTypeActivity;
import com.dormenix.ui.setui.SettingActivity;

import org.libsdl.app.SDLActivity;

public class LivePlayActivity extends SDLActivity implements LivePlayView, View.OnClickListener {
    public TextureView TextureViewLeft, TextureViewRight;
    public Button btnSplitScreen, btnRotate, btnTakePic, btnVideoRecord, btnFolder, btnSet;
    public SeekBar seekBar;
    public TextView tvResolution, tvFps, tvTraffic, tvWifiSignal, tvCacheNum;
    public LinearLayout layoutTop;
    public ProgressBar progressBar;
    public Chronometer ctRecoredTime;
    TextView tvSocketModel;

    public RelativeLayout layoutLiveMain;


    /**
     * Created in onCreate and used by nearly every callback and click; onDestroy detaches it only
     * after unBund.
     */
    public LivePlayPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TextureView only draws in a hardware-accelerated window, so the flag is set before
        // setContentView inflates the views.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_live_play);

        TextureViewLeft = findViewById(R.id.TextureViewLeft);
        TextureViewRight = findViewById(R.id.TextureViewRight);

        btnSplitScreen = findViewById(R.id.btn_splitScreen);
        btnRotate = findViewById(R.id.btn_rotate);
        btnTakePic = findViewById(R.id.btn_takePic);
        btnVideoRecord = findViewById(R.id.btn_videoRecord);
        btnFolder = findViewById(R.id.btn_folder);
        btnSet = findViewById(R.id.btn_set);
        seekBar = findViewById(R.id.seekBar);
        tvResolution = findViewById(R.id.tv_resolution);
        tvFps = findViewById(R.id.tv_fps);
        tvTraffic = findViewById(R.id.tv_traffic);
        tvWifiSignal = findViewById(R.id.tv_wifiSignal);
        tvCacheNum = findViewById(R.id.tv_cacheNum);
        progressBar = findViewById(R.id.progressBar);
        ctRecoredTime = findViewById(R.id.tv_recTime);
        tvSocketModel = findViewById(R.id.tv_socketModel);
        layoutTop = findViewById(R.id.layout_top);
        layoutLiveMain = findViewById(R.id.layout_liveMain);


        btnRotate.setOnClickListener(this);
        btnSplitScreen.setOnClickListener(this);
        btnTakePic.setOnClickListener(this);
        btnVideoRecord.setOnClickListener(this);
        btnFolder.setOnClickListener(this);
        btnSet.setOnClickListener(this);
        TextureViewLeft.setOnClickListener(this);
        TextureViewRight.setOnClickListener(this);


        // The presenter has to exist before initTextureViews and initUI, which both call into it,
        // and doBund comes last so it runs with the views and presenter already in place.
        presenter = new LivePlayPresenter(this);
        presenter.fullscreen(true);
        presenter.setSyncTime(true);
        initTextureViews();
        initUI();
        doBund();
    }


    @Override
    public void OnServiceConnected() {
        // Until this runs the presenter has not been given rtDeviceCmdUtils, so the video state
        // request waits for it.
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getVideoState();
    }


    public void initUI() {
        // This format is replaced by R.string.recordformat whenever a local recording starts.
        ctRecoredTime.setFormat("REC %s");
        // Progress runs 0 to 250 and each change, from the user or from code, goes straight to
        // setTextureSpan; dragging to the middle passes 125.
        seekBar.setMax(250);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                presenter.setTextureSpan(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Hides the buttons, seek bar and status texts; layoutTop itself, the progress bar and both
     * texture views keep their visibility.
     */
    public void hideUI() {
        btnSplitScreen.setVisibility(View.GONE);
        btnRotate.setVisibility(View.GONE);
        btnTakePic.setVisibility(View.GONE);
        btnVideoRecord.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        ctRecoredTime.setVisibility(View.GONE);
        tvResolution.setVisibility(View.GONE);
        tvFps.setVisibility(View.GONE);
        tvSocketModel.setVisibility(View.GONE);

        btnFolder.setVisibility(View.GONE);
        btnSet.setVisibility(View.GONE);
        tvCacheNum.setVisibility(View.GONE);
        tvWifiSignal.setVisibility(View.GONE);
        tvTraffic.setVisibility(View.GONE);
    }

    public void initTextureViews() {
        presenter.setTextureViewLeft(TextureViewLeft);
        presenter.setTextureViewRight(TextureViewRight);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // View sizes are recomputed each time the activity becomes visible, as well as on
        // configuration changes.
        presenter.onStart();
        presenter.initTextureViewSize();
        Log.d("test", "-------isHardwareAccelerated---------" + TextureViewRight.isHardwareAccelerated());

        // A stored socket model of 1 is labelled as TCP mode; any other value is labelled as UDP
        // mode.
        if (SharedPreferenceUtils.getSocketModel(this) == 1) {
            tvSocketModel.setText("TCP模式");
        } else {
            tvSocketModel.setText("UDP模式");
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Recording to the phone (no SD card) has its chronometer hidden and reset and a success
        // toast shown before presenter.onStop runs; recording on the card leaves the display
        // alone.
        if (!presenter.isHaveSDCard() && presenter.isRecordOn()) {
            ctRecoredTime.setVisibility(View.GONE);
            ctRecoredTime.stop();
            ctRecoredTime.setBase(SystemClock.elapsedRealtime());
            Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
        }
        presenter.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: the binding is released first, then the presenter is
        // detached.
        unBund();
        presenter.dettach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The texture view sizes depend on the new orientation and screen size, so they are
        // recomputed here.
        presenter.initTextureViewSize();
    }


    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    public Window getMyWindow() {
        return getWindow();
    }

    @Override
    public WindowManager getMyWindowManager() {
        return getWindowManager();
    }

    @Override
    public TextureView getTextTureViewRight() {
        return TextureViewRight;
    }

    @Override
    public void setSpliteCallBack(RelativeLayout.LayoutParams layoutParamsLeft, RelativeLayout.LayoutParams layoutParamsRight) {

        // The presenter computes both layout params for split or single view; this only applies
        // them.
        TextureViewRight.setLayoutParams(layoutParamsRight);
        TextureViewLeft.setLayoutParams(layoutParamsLeft);

    }


    @Override
    public void getResolutionCallBack(final int resolution) {
        // Codes 0, 1 and 2 map to the 640 x 360, 1280 x 720 and 1920 x 1080 labels; any other code
        // leaves the previous text. It touches the view directly, so it has to be called on the UI
        // thread, unlike the callbacks that post through runOnUiThread.
        if (resolution == 0) {
            tvResolution.setText(getString(R.string.resolution) + "640 x 360");
        } else if (resolution == 1) {
            tvResolution.setText(getString(R.string.resolution) + "1280 x 720");
        } else if (resolution == 2) {
            tvResolution.setText(getString(R.string.resolution) + "1920 x 1080");
        }
    }

    @Override
    public void getFpsCallBack(final int fps) {
        // Posted through runOnUiThread so the update is safe from whatever thread delivers it; fps
        // is final so the Runnable can capture it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvFps.setText(getString(R.string.fps) + fps);
            }
        });
    }

    @Override
    public void loading() {
        // Only switches the progress bar on if it is not already showing, so repeated calls are
        // harmless.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadEnd(boolean status) {
        progressBar.setVisibility(View.GONE);
        // Logs the command line type at the end of each load, whether it succeeded or failed.
        LogUtils.getInstall().printD("cmdType = " + RTDeviceCmd.getCmdLineType());
        if (!status) {
            Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void resolutionChangeCallBack(int resolution) {
        // Only codes 0 and 1 update the label here; 2 or anything else leaves it as it was.
        if (resolution == 0) {
            tvResolution.setText(getString(R.string.resolution) + "640 x 360");
        } else if (resolution == 1) {
            tvResolution.setText(getString(R.string.resolution) + "1280 x 720");
        }
    }

    @Override
    public void sdCardStateChangeCallBack(boolean isHaveSDCard) {

    }

    @Override
    public void isSDCardRecordCallBack(boolean isRecordOn) {
        // Recording on the card shows the static tf_recording text rather than a running time; the
        // off path also calls stop() to halt any count left from a local recording.
        if (isRecordOn) {
            ctRecoredTime.setVisibility(View.VISIBLE);
            ctRecoredTime.setText(R.string.tf_recording);
        } else {
            ctRecoredTime.setVisibility(View.GONE);
            ctRecoredTime.stop();
        }
    }

    @Override
    public void setRecordStateCallBack(boolean isSuccess, boolean status) {
        // isSuccess false only toasts and leaves the chronometer as it is; on success, status true
        // shows the recording label with a fresh base, and false hides and resets it.
        if (!isSuccess) {
            Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
        } else if (status) {
            ctRecoredTime.setVisibility(View.VISIBLE);
            ctRecoredTime.setBase(SystemClock.elapsedRealtime());
            ctRecoredTime.setText(R.string.tf_recording);
        } else {
            ctRecoredTime.setVisibility(View.GONE);
            ctRecoredTime.stop();
            ctRecoredTime.setBase(SystemClock.elapsedRealtime());
        }
    }

    @Override
    public void rtspDisConnectCallBack() {
        // Without an SD card the local recording display is reset because the stream dropped;
        // playback is retried in both cases.
        if (!presenter.isHaveSDCard()) {
            ctRecoredTime.setVisibility(View.GONE);
            ctRecoredTime.stop();
            ctRecoredTime.setBase(SystemClock.elapsedRealtime());
        }
        presenter.onRetryPlayLive();
    }

    @Override
    public void setTakePicStateCallBack(boolean state) {
        if (state) {
            Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getCacheNumCallBack(final int cacheNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvCacheNum.setText("缓存：" + cacheNum);
            }
        });

    }

    @Override
    public void getWifiSignalCallBack(int level) {
        String wifiSignalInfo;
        // Every branch builds the same text, level + 100, so -60 shows 40 and -95 shows 5; values
        // above 0 or below -100 reach the last branch and use the same formula.
        if (level <= 0 && level >= -50) {
            wifiSignalInfo = "信号强度：" + (level + 100);
        } else if (level < -50 && level >= -70) {
            wifiSignalInfo = "信号强度：" + (level + 100);
        } else if (level < -70 && level >= -80) {
            wifiSignalInfo = "信号强度：" + (level + 100);
        } else if (level < -80 && level >= -100) {
            wifiSignalInfo = "信号强度：" + (level + 100);
        } else {
            wifiSignalInfo = "信号强度：" + (level + 100);
        }
        // A final copy is needed for the anonymous Runnable to capture the text.
        final String finalWifiSignalInfo = wifiSignalInfo;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvWifiSignal.setText(finalWifiSignalInfo);
            }
        });
    }

    @Override
    public void getReceiveTrafficCallBack(final int receiveTraffic) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTraffic.setText("流量：" + receiveTraffic);
            }
        });
    }

    @Override
    public void recordTimeOutListener() {
        // The reset and the record_success toast are posted to the UI thread; the toast uses the
        // application context.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ctRecoredTime.setVisibility(View.GONE);
                ctRecoredTime.stop();
                ctRecoredTime.setBase(SystemClock.elapsedRealtime());
                Toast.makeText(getApplication(), R.string.record_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void rvsDataCallBack(byte[] data, int port) {
        // The bytes are decoded with the platform default charset and compared with fixed replies:
        // SNAP_OK and REC_OK act only when there is no SD card, and any other text is shown as a
        // toast unchanged.
        String type = new String(data);
        Log.d("test", "rvsDataCallBack B type = " + type);
        if (type.equals("SNAP_OK")) {
            if (!presenter.isHaveSDCard()) {
                boolean rec = presenter.tokePicToPhone();
                if (rec == true) {
                    Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
                } else if (rec == false) {
                    Toast.makeText(this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (type.equals("REC_OK")) {
            if (!presenter.isHaveSDCard()) {
                // Same result handling as the record button: 1 starts the elapsed-time display
                // from now, 0 hides and resets it, and other codes change nothing.
                int status = presenter.videoRecord();
                if (status == 1) {
                    ctRecoredTime.setVisibility(View.VISIBLE);
                    ctRecoredTime.setBase(SystemClock.elapsedRealtime());
                    ctRecoredTime.setFormat(getResources().getString(R.string.recordformat));
                    ctRecoredTime.start();
                } else if (status == 0) {
                    ctRecoredTime.setVisibility(View.GONE);
                    ctRecoredTime.stop();
                    ctRecoredTime.setBase(SystemClock.elapsedRealtime());
                }
            }
        } else {
            Toast.makeText(this, type, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void tfCardFullCallBack(boolean isFull) {
        if (isFull) {
            Toast.makeText(this, R.string.sd_full, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getSaveFrameCount(int saveFrameCount) {

        // The count is only logged; nothing on screen uses it.
        Log.d("test", "saveFrameCount=" + saveFrameCount);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_splitScreen) {
            // Both views are made visible whatever the result, and the seek bar is hidden when
            // SplitScreen returns false; this method does not show it again.
            boolean isSplite = presenter.SplitScreen();
            TextureViewLeft.setVisibility(View.VISIBLE);
            TextureViewRight.setVisibility(View.VISIBLE);
            if (isSplite == false) {
                seekBar.setVisibility(View.GONE);
            }

        } else if (i == R.id.btn_rotate) {
            presenter.rotationImage();

        } else if (i == R.id.btn_takePic) {
            // 1 means success and 0 failure; any other code shows no toast.
            int rec = presenter.takePic();
            if (rec == 1) {
                Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
            } else if (rec == 0) {
                Toast.makeText(this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
            }

        } else if (i == R.id.btn_videoRecord) {
            // Recording is toggled only while frames are arriving (fps not 0); otherwise the tap
            // does nothing.
            if (presenter.getFps() != 0) {
                int status = presenter.videoRecord();
                if (status == 1) {
                    ctRecoredTime.setVisibility(View.VISIBLE);
                    ctRecoredTime.setBase(SystemClock.elapsedRealtime());
                    ctRecoredTime.setFormat(getResources().getString(R.string.recordformat));
                    ctRecoredTime.start();
                } else if (status == 0) {
                    ctRecoredTime.setVisibility(View.GONE);
                    ctRecoredTime.stop();
                    ctRecoredTime.setBase(SystemClock.elapsedRealtime());
                }
            }

        } else if (i == R.id.btn_folder) {
            startActivity(new Intent(this, FileTypeActivity.class));

        } else if (i == R.id.btn_set) {
            startActivity(new Intent(this, SettingActivity.class));

        } else if (i == R.id.TextureViewLeft) {
            // A tap on either texture view toggles the top bar.
            barDisplay();

        } else if (i == R.id.TextureViewRight) {
            barDisplay();

        }
    }

    public void barDisplay() {
        // Fades the top bar out or in over 700 ms, choosing the direction from its current
        // visibility.
        if (layoutTop.getVisibility() == View.VISIBLE) {
            AlphaAnimation am = new AlphaAnimation(1.0f, 0.0f);
            am.setDuration(700);
            layoutTop.startAnimation(am);
            // Visibility switches only when the 700 ms fade ends, so a second tap inside that
            // window sees the old state and repeats the same fade. Hiding uses INVISIBLE, so the
            // bar keeps its space in the layout.
            layoutTop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutTop.setVisibility(View.INVISIBLE);
                }
            }, 700);
        } else {
            AlphaAnimation am = new AlphaAnimation(0.0f, 1.0f);
            am.setDuration(700);
            layoutTop.startAnimation(am);
            layoutTop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutTop.setVisibility(View.VISIBLE);
                }
            }, 700);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v("test", "--onBackPressed--");
        finish();
    }


}
