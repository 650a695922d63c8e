/*
 * Lists a storage card's video files in a GridView and lets the user play, delete or download one.
 * onCreate wires the grid to a FileSDVideoAdapter and a FileSDVideoPresenter, then calls doBund().
 * The list is not requested until OnServiceConnected, where the presenter first receives
 * rtDeviceCmdUtils. From then on the presenter answers through the FileSDVideoView callbacks here,
 * which toggle the spinner, replace or append adapter data and drive the download progress dialog.
 * Scroll positions are cached in three fields and passed to the presenter only when scrolling
 * stops; onDestroy detaches the presenter and calls unBund().
 */
package com.dormenix.ui.fileui;

import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.dormenix.adapter.FileSDVideoAdapter;
import com.dormenix.presenter.FileSDVideoPresenter;
import com.dormenix.presenter.inter.FileSDVideoView;
import com.dormenix.ui.BaseActivity;

import java.util.ArrayList;

/**
 * <pre>
 *     component  :如小存储卡视频
 * </pre>
 */
public class FileSDVideoActivity extends BaseActivity implements FileSDVideoView {



    RelativeLayout activityFileSdvideo;
    GridView gridView;
    ProgressBar progressBar;
    FileSDVideoAdapter myAdapter;
    FileSDVideoPresenter presenter;
    /**
     * These hold the last values reported by onScroll. The idle-state handler receives no
     * positions of its own, so it reads them from here.
     */
    int gfirstVisibleItem;
    int gvisibleItemCount;
    int gtotalItemCount;
    /**
     * A new dialog is created on each downLoadReadyEnd. It stays null until the first one, which
     * is why downLoadVideoCallBack checks it before dismissing.
     */
    ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_sdvideo);
        gridView = (GridView) findViewById(R.id.gridView);
        activityFileSdvideo = (RelativeLayout) findViewById(R.id.activity_file_sdvideo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        presenter = new FileSDVideoPresenter(this);
        myAdapter = new FileSDVideoAdapter(this);
        gridView.setAdapter(myAdapter);
        // Listeners are attached before binding. The grid stays empty until the service connects
        // and the presenter delivers a list.
        initListener();
        doBund();
    }

    /**
     * 初始化滚动监听，点击监听
     */
    private void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                openOptionDialog(position);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // Only the idle state is acted on. The presenter gets the positions stored by
                    // the last onScroll, for example first 12, visible 9 and total 30, once per
                    // stop rather than on every scroll frame.
                    case SCROLL_STATE_IDLE: // The view is not scrolling.
                        // 当不滚动时
                        presenter.setResetStack(gfirstVisibleItem, gvisibleItemCount, gtotalItemCount);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times during a fling, so it only stores the values and
                // leaves the work to the idle state.
                gfirstVisibleItem = firstVisibleItem;
                gvisibleItemCount = visibleItemCount;
                gtotalItemCount = totalItemCount;
            }
        });
    }

    /**
     * 用于用户选择对当前选择的文件进行何种操作（播放、删除、下载）
     *
     * @param position 文件在列表中的位置
     */
    private void openOptionDialog(final int position) {
        //如果当前RT车机模式
        if (RTDeviceCmd.getCmdLineType() == 1) {
            // When RTDeviceCmd.getCmdLineType() returns 1, the dialog offers play, delete and
            // download. In any other mode the play button is left out and only delete and download
            // remain.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.select_mode_title)
                    .setMessage("")
                    .setPositiveButton(R.string.rtsp, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The filename is looked up by the captured position when the button
                            // is pressed, so it reflects the adapter list as it stands at that
                            // moment.
                            String filename = myAdapter.getList().get(position);
                            int type = 0;
                            Intent intent;
                            if (type == 0) {
                                // The Sonix player reads the name from the "filename" extra in its
                                // onCreate, so this key must match.
                                intent = new Intent(getApplication(), FileSDVideoPlayActivity_Sonix.class);
                                intent.putExtra("filename", filename);
                            } else if (type == 1) {
                                intent = new Intent(getApplication(), FileSDVideoPlayActivity_Rt.class);
                                intent.putExtra("recpath", filename);
                            } else {
                                intent = new Intent(getApplication(), FileSDVideoPlayActivity_System.class);
                                intent.putExtra("recpath", filename);
                            }
                            startActivity(intent);
                        }
                    })
                    .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Any exception from the list lookup or from deleteFile is printed and
                            // swallowed, so this handler shows the user no error.
                            try {
                                String filename = myAdapter.getList().get(position);
                                presenter.deleteFile(filename);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // This handler opens no progress UI itself; the progress dialog only
                            // appears when downLoadReadyEnd is called.
                            String filename = myAdapter.getList().get(position);
                            presenter.downLoadVideo(filename);
                        }
                    });
            // setCanceledOnTouchOutside(false) is applied to the dialog returned by show(), so
            // tapping outside it does not close it.
            builder.show().setCanceledOnTouchOutside(false);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.select_mode_title)
                    .setMessage("")
                    .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                String filename = myAdapter.getList().get(position);
                                presenter.deleteFile(filename);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String filename = myAdapter.getList().get(position);
                            presenter.downLoadVideo(filename);
                        }
                    });
            builder.show().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 用于显示下载视频的进度条dialog。
     *
     * @param filename 正在下载的文件名
     */
    private void openDownloadProgressDialog(String filename) {
        //dialog用于显示下载进度
        pDialog = new ProgressDialog(this);
        // Set progress dialog title
        pDialog.setTitle(filename + " " + getString(R.string.downloading));
        pDialog.setIndeterminate(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar is determinate, horizontal and has a maximum of 100, so a downLoadPercent value
        // maps straight onto it: 45 shows 45 of 100.
        pDialog.setMax(100);
        // The dialog cannot be cancelled by the back key or an outside touch; it closes only
        // through dismiss in downLoadVideoCallBack.
        pDialog.setCancelable(false);
        // A null number format hides the "current/max" counter text, leaving only the percentage.
        pDialog.setProgressNumberFormat(null);
        pDialog.setCanceledOnTouchOutside(false);
        // Show progress dialog
        pDialog.show();
    }


    /**
     * 远程服务绑定成功后的回调，在此方法中开始获取文件列表
     */
    @Override
    public void OnServiceConnected() {
        // The presenter must receive rtDeviceCmdUtils before getSDVideoList, so the list request
        // has it available.
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        // A false return shows a failure toast. A true return shows the spinner, which stays up
        // until a list, timeout or card-error callback hides it.
        if (!presenter.getSDVideoList()) {
            Toast.makeText(this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取此Activity对象。
     */
    @Override
    public Context getMyContext() {
        return this;
    }


    /**
     * 开始获取此中指定路径文件列表
     */
    @Override
    public void getVideoListBegin() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 获取文件列表成功后的回调
     *
     * @param data 文件列表
     */
    @Override
    public void getVideoListCallBack(ArrayList<String> data) {
        //当进度条显示时关闭进度条显示
        progressBar.setVisibility(View.GONE);
        // An empty list still reaches the clear step below, so entries from an earlier load are
        // removed rather than left on screen.
        if (data.size() == 0) {
            Toast.makeText(getApplication(), R.string.nodata, Toast.LENGTH_SHORT).show();
        }
        //清空旧数据后设置新的列表
        if (myAdapter != null) {
            myAdapter.clearData();
            // A cmd line of 2 selects the two-argument setFileArrayList with true; any other value
            // uses the one-argument form.
            if (presenter.getCmdLine() == 2) {
                myAdapter.setFileArrayList(data, true);
            } else {
                myAdapter.setFileArrayList(data);
            }
            //刷新适配器，更新GridView
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载更多列表数据成功后的回调
     *
     * @param moreList 加载的新的列表数据
     */
    @Override
    public void loadMoreVideoListCallBack(ArrayList<String> moreList) {
        //当进度条显示时关闭进度条显示
        progressBar.setVisibility(View.GONE);
        // Unlike getVideoListCallBack, a null or empty page leaves the current adapter data
        // untouched and only shows the no-data toast.
        if (moreList == null || moreList.size() == 0) {
            Toast.makeText(getApplication(), R.string.nodata, Toast.LENGTH_SHORT).show();
        } else {
            //在前一个列表数据不为空的情况下，追加加载的列表
            if (myAdapter != null) {
                myAdapter.addFileArrayList(moreList);
                //刷新适配器，更新GridView
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 下载准备完成，显示下载进度dialog
     */
    @Override
    public void downLoadReadyEnd(final String filename) {
        // Names containing "http" are cut to the part after the last slash for the dialog title.
        // For example, a value containing http and ending in "/dir/clip.mp4" yields "clip.mp4";
        // other names are shown as given.
        final String finalFilename = filename.contains("http") ? filename.substring(filename.lastIndexOf("/") + 1) : filename;
        // This work is posted with runOnUiThread, as in downLoadReadyBegin, so both methods can be
        // called from a non-UI thread. The list callbacks, by contrast, touch views directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                openDownloadProgressDialog(finalFilename);
            }
        });
    }

    /**
     * 执行删除文件的回调，等待服务器返回信息
     */
    @Override
    public void deleteingFileCallback() {
        Toast.makeText(this, R.string.deleteingfile, Toast.LENGTH_SHORT).show();
    }

    /**
     * 开始下载视频
     */
    @Override
    public void downLoadReadyBegin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 没有内储存卡
     */
    @Override
    public void getVideoListCallBackNoSDCard() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 读取sd卡异常
     */
    @Override
    public void getVideoListCallBackReadSDCard() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 完成下载文件后的回调，isDownLoadSuccess成功时弹出可跳转到手机回放列表页面的dialog
     *
     * @param isDownLoadSuccess 是否下载成功
     */
    @Override
    public void downLoadVideoCallBack(boolean isDownLoadSuccess) {
        // pDialog is still null if no download has reached downLoadReadyEnd, hence the check
        // before dismissing.
        if (pDialog != null)
            pDialog.dismiss();
        if (isDownLoadSuccess) {
            // On success the user gets a prompt that can lead to FilePhoneVideoActivity; on
            // failure only a toast is shown.
            openOptionDialog2(0);
        } else {
            Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is the post-download prompt. Cancel only closes the dialog, and the other button opens
     * FilePhoneVideoActivity; an outside touch does not close it.
     */
    private void openOptionDialog2(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.download_success)
                .setMessage("")
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setNegativeButton(R.string.show_playlist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getMyContext(), FilePhoneVideoActivity.class);
                        startActivity(intent);
                    }
                });
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * 下载进度更新的回调，更新dialog中ProgressBar的状态
     *
     * @param percent 下载百分比
     */
    @Override
    public void downLoadPercent(int percent) {
        pDialog.setProgress(percent);
    }

    /**
     * 更新GridView的UI显示
     *
     * @param isNeedRefresh 是否需要更新
     */
    @Override
    public void downLoadVideoThumbnail(boolean isNeedRefresh) {
        myAdapter.notifyDataSetChanged();
    }

    /**
     * 如果执行过程中各种操作超时
     */
    @Override
    public void getDataTimeOut() {
        // A timeout hides the spinner so the screen does not stay in a loading state after a
        // stalled request.
        Toast.makeText(this, R.string.overtime, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 追加加载的新的列表
     *
     * @param data 更多的网络列表
     */
    @Override
    public void loadVideoMoreCallBack(ArrayList<String> data) {
        //当进度条显示时关闭进度条显示
        progressBar.setVisibility(View.GONE);
        // Unlike loadMoreVideoListCallBack, this needs a non-null list and still appends after the
        // empty-list toast. Appending an empty list leaves the grid as it was.
        if (data.size() == 0) {
            Toast.makeText(getApplication(), R.string.nodata, Toast.LENGTH_SHORT).show();
        }
        //在前一个列表数据不为空的情况下，追加加载的列表
        if (myAdapter != null) {
            myAdapter.addFileArrayList(data);

            //刷新适配器，更新GridView
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 此Activity结束时，释放presenter并解绑service
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached first, then unBund() releases the binding made by doBund() in
        // onCreate.
        presenter.dettach();
        unBund();
    }
}
