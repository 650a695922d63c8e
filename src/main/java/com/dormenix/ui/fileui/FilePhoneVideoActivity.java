package com.dormenix.ui.fileui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.dormenix.adapter.FileSDVideoAdapter;
import com.dormenix.presenter.FilePhoneVideoPresenter;
import com.dormenix.presenter.inter.FilePhoneVideoView;
import com.rt_ufo_together.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos recorded or downloaded to the phone (Const.PHONE_RECORD_PATH).
 */
public class FilePhoneVideoActivity extends AppCompatActivity implements FilePhoneVideoView {

    FileSDVideoAdapter myAdapter;
    FilePhoneVideoPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sdvideo);
        myAdapter = new FileSDVideoAdapter(this);
        ((GridView) findViewById(R.id.gridView)).setAdapter(myAdapter);
        presenter = new FilePhoneVideoPresenter(this);
        presenter.loadVideos();
    }

    @Override
    public void loadVideosCallBack(final ArrayList<File> videoFiles) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myAdapter.setFileArrayList(FilePhoneImageActivity.paths(videoFiles));
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void videoFolder(String string) {
        setTitle(string);
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dettach();
    }
}
