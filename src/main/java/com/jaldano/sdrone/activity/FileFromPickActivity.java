/*
 * Screen offering two storage sources: the card button opens FileMediaPickActivity with isLocal
 * false, and the folder button opens it with isLocal true, each click optionally playing a ding.
 * The ring preference is read once on creation and guards both sound setup and playback. Finishing
 * returns to MainActivity when the caller passed activityName "rt".
 */
package com.jaldano.sdrone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaldano.sdrone.R;
import com.jaldano.sdrone.utils.SaveData;
import com.jaldano.sdrone.utils.SoundPlayUtils;

public class FileFromPickActivity extends Activity implements View.OnClickListener{
    private ImageView back,sdCard,folder;
    private boolean isRing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pick);
        initView();
        initData();
        initEvent();
    }

    /**
     * Reuses the shared file-pick layout: the photo and video image views become the card and
     * folder buttons, get new images and are shrunk to 70% size.
     */
    private void initView(){
        back=(ImageView) findViewById(R.id.back);
        sdCard=(ImageView) findViewById(R.id.iv_local_photo);
        folder=(ImageView)findViewById(R.id.iv_local_video);
        folder.setImageResource(R.mipmap.btn_local);
        sdCard.setImageResource(R.mipmap.btn_card);
        folder.setScaleX(0.7f);
        folder.setScaleY(0.7f);
        sdCard.setScaleX(0.7f);
        sdCard.setScaleY(0.7f);
    }

    private void initEvent(){

    }

    private void initData(){
        back.setOnClickListener(this);
        folder.setOnClickListener(this);
        sdCard.setOnClickListener(this);
        // The sound player is set up only when ringing is on; playVoice checks the same flag, so
        // it never plays without this setup.
        isRing = SaveData.getRing();
        if (isRing){
            SoundPlayUtils.init(FileFromPickActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                playVoice();
                finish();
                break;
            case R.id.iv_local_photo:
                Intent   intentVideo=new Intent(FileFromPickActivity.this,FileMediaPickActivity.class);
                intentVideo.putExtra("isLocal",false);
                startActivity(intentVideo);
                playVoice();
                break;
            case R.id.iv_local_video:
                Intent intentPhoto=new Intent(FileFromPickActivity.this,FileMediaPickActivity.class);
                intentPhoto.putExtra("isLocal",true);
                startActivity(intentPhoto);
                playVoice();
                break;
        }
    }

    /**
     * super.finish runs first, then MainActivity is started when activityName is "rt"; any other
     * or absent value just closes the screen.
     */
    @Override
    public void finish() {
        super.finish();
        String activityName=getIntent().getStringExtra("activityName");
        if (activityName!=null&&activityName.equals("rt")){
            startActivity(new Intent(FileFromPickActivity.this,MainActivity.class));
        }
    }

    private void playVoice(){
        if (isRing){
            SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);
        }
    }
}
