/*
 * Lists the phone's saved videos in a grid and opens a tapped one in FilePhoneVideoPlayActivity.
 * The presenter is created and asked to load only after the adapter is attached to the grid. Its
 * File list comes back through loadVideosCallBack, which switches to the UI thread and gives the
 * adapter the absolute paths built by FilePhoneImageActivity.paths. videoFolder sets the title,
 * and onDestroy detaches the presenter.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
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
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(myAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped path goes under the extra key "recpath", the key
                // FilePhoneVideoPlayActivity reads. The String cast holds because the adapter is
                // filled only with the paths from loadVideosCallBack.
                startActivity(new Intent(getApplication(), FilePhoneVideoPlayActivity.class)
                        .putExtra("recpath", (String) myAdapter.getItem(position)));
            }
        });
        presenter = new FilePhoneVideoPresenter(this);
        presenter.loadVideos();
    }

    @Override
    public void loadVideosCallBack(final ArrayList<File> videoFiles) {
        // The adapter is changed only on the UI thread, and the path list is rebuilt on every
        // callback.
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
