/*
 * Shows the phone's saved photos in a grid. onCreate attaches an adapter whose getView draws each
 * cell's image straight from its file path, then creates the presenter and asks it to load the
 * images. The presenter returns a File list through loadImagesCallBack, which posts to the UI
 * thread and hands the adapter absolute paths made by paths. imageFolder sets the screen title
 * from the presenter, and onDestroy detaches the presenter.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormenix.adapter.FileSDImageAdapter;
import com.dormenix.presenter.FilePhoneImagePresenter;
import com.dormenix.presenter.inter.FilePhoneImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rt_ufo_together.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The photos taken or saved on the phone (Const.PHONE_SNAPSHOT_PATH).
 */
public class FilePhoneImageActivity extends AppCompatActivity implements FilePhoneImageView {

    FileSDImageAdapter myAdapter;
    FilePhoneImagePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sdvideo);
        // Each photo shows from its own file, not from the card's thumbnail folder.
        myAdapter = new FileSDImageAdapter(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageLoader.getInstance().displayImage("file://" + getItem(position),
                        (ImageView) view.findViewById(R.id.imageView), options, null);
                return view;
            }
        };
        ((GridView) findViewById(R.id.gridView)).setAdapter(myAdapter);
        presenter = new FilePhoneImagePresenter(this);
        presenter.loadImages();
    }

    @Override
    public void loadImagesCallBack(final ArrayList<File> imageFiles) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter holds path Strings, not Files, so the list is converted first;
                // notifyDataSetChanged then redraws the grid.
                myAdapter.setFileArrayList(paths(imageFiles));
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns each File into its absolute path, keeping order; an empty list gives an empty list. It
     * is package-visible so FilePhoneVideoActivity can reuse it.
     */
    static ArrayList<String> paths(ArrayList<File> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    @Override
    public void imageFolder(String string) {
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
