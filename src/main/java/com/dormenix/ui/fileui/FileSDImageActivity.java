/*
 * Lists the photos on the drone's card in a grid and acts on a tapped one through a dialog. The
 * presenter receives its device handle, rtDeviceCmdUtils, only in OnServiceConnected, so the list
 * is requested there and not in onCreate. getImageListCallBack then fills the adapter on the UI
 * thread. The scroll listener records the visible window on every scroll but hands it to the
 * presenter only when scrolling stops, and downLoadImageThumbnailCallBack redraws the cells.
 * Download, delete and timeout results show as toasts; onStart and onStop forward to the
 * presenter, and onDestroy detaches it and calls unBund.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dormenix.adapter.FileSDImageAdapter;
import com.dormenix.presenter.FileSDImagePresenter;
import com.dormenix.presenter.inter.FileSDImageView;
import com.dormenix.ui.BaseActivity;
import com.rt_ufo_together.R;

import java.util.ArrayList;

/**
 * The photos on the drone's card: a grid whose thumbnails load as it comes to rest; a tap offers
 * viewing the photo, saving it to the phone or deleting it.
 */
public class FileSDImageActivity extends BaseActivity implements FileSDImageView {

    GridView gridView;
    ProgressBar progressBar;
    FileSDImageAdapter myAdapter;
    FileSDImagePresenter presenter;
    /**
     * Last values from onScroll, kept because the idle event carries no positions; first 12, count
     * 9 and total 40 mean cells 12 to 20 of 40 are on screen.
     */
    int gfirstVisibleItem;
    int gvisibleItemCount;
    int gtotalItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sdvideo);
        gridView = (GridView) findViewById(R.id.gridView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        presenter = new FileSDImagePresenter(this);
        myAdapter = new FileSDImageAdapter(this);
        gridView.setAdapter(myAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Cells hold the card's file paths as Strings, and the tapped path drives every
                // dialog action.
                openOptionDialog((String) myAdapter.getItem(position));
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The presenter is told only at rest, using the window saved by the last onScroll,
                // instead of on every scroll step.
                if (scrollState == SCROLL_STATE_IDLE) {
                    presenter.setResetStack(gfirstVisibleItem, gvisibleItemCount, gtotalItemCount);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                gfirstVisibleItem = firstVisibleItem;
                gvisibleItemCount = visibleItemCount;
                gtotalItemCount = totalItemCount;
            }
        });
        doBund();
    }

    /**
     * Offers three choices for one card path. Show opens FileSDImageShowActivity with the path
     * under "filename"; delete and download are handed to the presenter.
     */
    private void openOptionDialog(final String filename) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_mode_title)
                .setPositiveButton(R.string.show_photo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(new Intent(getApplication(), FileSDImageShowActivity.class).putExtra("filename", filename));
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        presenter.deleteFile(filename);
                    }
                })
                .setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        presenter.downLoadImageFile(filename);
                    }
                })
                .show();
    }

    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        // getSDImageList answers whether the request could be made. On true the spinner shows, and
        // getImageListCallBack or getDataTimeOut hides it later; on false a failure toast appears
        // at once.
        if (presenter.getSDImageList()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    public void getImageListBegin() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void getImageListCallBack(final ArrayList<String> fileInfos) {
        // Posted to the UI thread. A null list becomes an empty one, so the adapter never receives
        // null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                myAdapter.setFileArrayList(fileInfos == null ? new ArrayList<String>() : fileInfos);
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void downLoadImageThumbnailCallBack() {
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void downLoadImageCallBack(boolean result) {
        Toast.makeText(this, result ? R.string.download_success : R.string.download_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deleteingFileCallback() {
        Toast.makeText(this, R.string.deleteingfile, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getDataTimeOut() {
        Toast.makeText(this, R.string.overtime, Toast.LENGTH_SHORT).show();
        // Hides the spinner shown by OnServiceConnected or getImageListBegin.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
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
        unBund();
    }
}
