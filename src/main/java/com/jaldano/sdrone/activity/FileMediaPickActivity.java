/*
 * Second pick screen on the same layout. Depending on the isLocal extra, it shows either the local
 * (phone) or the remote (card) photo and video buttons, and a click opens the matching file
 * browser activity. View lookup must come before initData, which attaches this activity as click
 * listener to all five buttons. Finishing returns to MainActivity when activityName is "rt".
 */
package com.jaldano.sdrone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dormenix.ui.fileui.FilePhoneImageActivity;
import com.dormenix.ui.fileui.FilePhoneVideoActivity;
import com.dormenix.ui.fileui.FileSDImageActivity;
import com.dormenix.ui.fileui.FileSDVideoActivity;
import com.jaldano.sdrone.R;

public class FileMediaPickActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back, ivLocalPhoto, ivLocalVideo,ivRemotePhoto,ivRemoteVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pick);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        ivLocalVideo=(ImageView)findViewById(R.id.iv_local_video);
        ivLocalPhoto=(ImageView)findViewById(R.id.iv_local_photo);
        ivRemoteVideo=(ImageView)findViewById(R.id.iv_remote_video);
        ivRemotePhoto=(ImageView)findViewById(R.id.iv_remote_photo);

        // getExtras must be non-null, so the activity has to be started with extras; a missing
        // isLocal key reads as false and shows the remote buttons.
        boolean isLocal=getIntent().getExtras().getBoolean("isLocal");
        // Only the remote case changes visibility; with isLocal true the layout's own visibility
        // settings apply.
        if(!isLocal){
            ivLocalPhoto.setVisibility(View.GONE);
            ivLocalVideo.setVisibility(View.GONE);
            ivRemotePhoto.setVisibility(View.VISIBLE);
            ivRemoteVideo.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {

    }

    private void initData() {
        back.setOnClickListener(this);
        ivLocalVideo.setOnClickListener(this);
        ivLocalPhoto.setOnClickListener(this);
        ivRemoteVideo.setOnClickListener(this);
        ivRemotePhoto.setOnClickListener(this);
    }

    /**
     * Each button starts its browser activity and leaves this screen on the back stack, so
     * returning lands here again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_local_video:
                Intent intentVideo = new Intent(FileMediaPickActivity.this, FilePhoneVideoActivity.class);
                startActivity(intentVideo);
                break;
            case R.id.iv_local_photo:
                Intent intentPhoto = new Intent(FileMediaPickActivity.this, FilePhoneImageActivity.class);
                startActivity(intentPhoto);
                break;
            case R.id.iv_remote_photo:
                startActivity(new Intent(FileMediaPickActivity.this, FileSDImageActivity.class));
                break;
            case R.id.iv_remote_video:
                startActivity(new Intent(FileMediaPickActivity.this, FileSDVideoActivity.class));
                break;
        }
    }

    /**
     * Same rule as the source screen: after closing, MainActivity is started only when the caller
     * sent activityName "rt".
     */
    @Override
    public void finish() {
        super.finish();
        String activityName = getIntent().getStringExtra("activityName");
        if (activityName != null && activityName.equals("rt")) {
            startActivity(new Intent(FileMediaPickActivity.this, MainActivity.class));
        }
    }
}
