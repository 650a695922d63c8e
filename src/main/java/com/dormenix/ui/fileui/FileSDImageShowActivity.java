/*
 * Shows one card photo from the phone's photo thumbnail folder. onCreate works out the local file
 * from the last segment of the card path. Once OnServiceConnected gives the presenter its device
 * handle, an existing local file is shown at once, and otherwise the presenter is asked to
 * download it. downLoadImageCallBack then hides the spinner and either decodes the local file into
 * the view or shows a failure toast.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dash.Const;
import com.dormenix.presenter.FileSDImageShowPresenter;
import com.dormenix.presenter.inter.FileSDImageShowView;
import com.dormenix.ui.BaseActivity;
import com.rt_ufo_together.R;

import java.io.File;

/**
 * One photo of the drone's card: the presenter brings it into the phone's photo thumbnail folder,
 * then it shows. The card's path comes from the "filename" extra.
 */
public class FileSDImageShowActivity extends BaseActivity implements FileSDImageShowView {

    ImageView imageView;
    ProgressBar progressBar;
    File photo;
    FileSDImageShowPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sdimage_show);
        imageView = (ImageView) findViewById(R.id.imageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        String fileName = getIntent().getStringExtra("filename");
        // Keeps only the name after the last slash: /DCIM/A/IMG_01.jpg becomes IMG_01.jpg inside
        // PHONE_PIC_THUMBNAIL_PATH. A name with no slash is used whole, because lastIndexOf
        // returns -1 and substring(0) is the whole string.
        photo = new File(Const.PHONE_PIC_THUMBNAIL_PATH, fileName.substring(fileName.lastIndexOf("/") + 1));
        presenter = new FileSDImageShowPresenter(this);
        doBund();
    }

    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        // The presenter asks for nothing, and answers nothing, when the photo is already here.
        if (photo.exists()) {
            // Reuses the success path, so the spinner is hidden and the file decoded exactly as
            // after a download.
            downLoadImageCallBack(true);
        } else {
            // Sends the full card path. downLoadImageCallBack(true) reads photo, so a successful
            // download must write to that same file.
            presenter.downLoadImage(getIntent().getStringExtra("filename"));
        }
    }

    @Override
    public void downLoadImageCallBack(boolean result) {
        progressBar.setVisibility(View.GONE);
        if (result) {
            // decodeFile returns null for a file it cannot decode, which leaves the view empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath()));
        } else {
            Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dettach();
        unBund();
    }
}
