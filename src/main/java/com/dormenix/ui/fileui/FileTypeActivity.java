/*
 * Shows a menu of four buttons, each opening one file browser: storage-card videos, storage-card
 * images, phone videos or phone images. The activity is the click listener for all four and tells
 * them apart by view id.
 */
package com.dormenix.ui.fileui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.rt_ufo_together.R;

/**
 * <pre>
 *     desc   :用于区分几种前后行车文件类型
 *     type   :如1:小存储卡视频,2:小存储卡图片，3:手机视频，4：手机图片
 * </pre>
 */

public class FileTypeActivity extends AppCompatActivity  implements View.OnClickListener {


    Button btnRemoteVideo;
    Button btnRemotePic;
    Button btnPhotoVideo;
    Button btnPhotoPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_type);
        // The buttons are looked up after setContentView; called before it, findViewById would
        // return null.
        btnRemoteVideo=(Button) findViewById(R.id.btn_remoteVideo);
        btnRemotePic=(Button) findViewById(R.id.btn_remotePic);
        btnPhotoVideo=(Button) findViewById(R.id.btn_photoVideo);
        btnPhotoPic=(Button) findViewById(R.id.btn_photoPic);

        btnRemoteVideo.setOnClickListener(this);
        btnRemotePic.setOnClickListener(this);
        btnPhotoVideo.setOnClickListener(this);
        btnPhotoPic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than the four buttons matches no branch and starts nothing.
        int id=v.getId();
        if(id==R.id.btn_remoteVideo){
            startActivity(new Intent(getApplication(), FileSDVideoActivity.class));
        }else if(id==R.id.btn_remotePic){
            startActivity(new Intent(getApplication(), FileSDImageActivity.class));
        }else if(id==R.id.btn_photoVideo){
            startActivity(new Intent(getApplication(), FilePhoneVideoActivity.class));
        }else if(id==R.id.btn_photoPic){
            startActivity(new Intent(getApplication(), FilePhoneImageActivity.class));
        }
    }
}
