/*
 * Plays a video file from the device's SD card through RTSPClient2. The constructor registers on
 * EventBus and hands RTSPClient2 a listener that forwards each playback callback to the view.
 * startPlay asks the device to stream the file; the reply reaches onSocketEvent, which on success
 * builds the RTSP URL and starts the client. onCreate, onStart and onStop pass the surface and
 * lifecycle to the client, with onStop first asking the device to end the stream; dettach
 * unregisters, destroys the client and clears its listener.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.bravador.RTSPClient2;
import com.dormenix.presenter.inter.FileSDVideoPlayView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSDVideoPlayPresenter_Sonix extends BasePresenter<FileSDVideoPlayView> {
    FileSDVideoPlayView fileSDVideoPlayView;
    RTSPClient2 rtspClient2;
    String filename = "";
    String fileUrl;

    public FileSDVideoPlayPresenter_Sonix(FileSDVideoPlayView mView) {
        super(mView);
        fileSDVideoPlayView = mView;
        EventBus.getDefault().register(this);
        rtspClient2 = new RTSPClient2();
        // Each callback passes straight to the view; getCurrentProgress lets the client read the
        // view's current position.
        rtspClient2.setOnRTSPPlayListener(new RTSPClient2.OnRTSPPlayListener() {
            @Override
            public void onLoading() {
                fileSDVideoPlayView.onLoading();
            }

            @Override
            public void onLoadEnd() {
                fileSDVideoPlayView.onLoadEnd("");
            }

            @Override
            public int getCurrentProgress() {
                return fileSDVideoPlayView.getCurrentProgress();
            }

            @Override
            public void onProgress(int progress) {
                fileSDVideoPlayView.onProgress(progress);
            }

            @Override
            public void onPlayEnd() {
                fileSDVideoPlayView.onPlayEnd();
            }

            @Override
            public void onProgressMax(int progressMax) {
                fileSDVideoPlayView.onProgressMax(progressMax);
            }
        });
    }


    public void changeProgress(int progress) {
        rtspClient2.setProgress(progress);
    }

    /**
     * Tells RTSPClient2 that the user is dragging the seek bar.
     */
    public void setSeeking(boolean isSeeking) {
        rtspClient2.setGl_isSeeking(isSeeking);
    }

    /**
     * 获取
     */
    public void startPlay(String fileName) {
        // Kept so onStop can send the finish request for the same file.
        filename = fileName;
        rtDeviceCmdUtils.StreamVideoWithMaks(fileName, 0, 0, null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType == null) {

        } else if (callBackType.equals("socket_send_faile")) {
        } else if (callBackType.equals("socket_connect_faile")) {
        } else if (callBackType.equals("socket_msg_receive")) {

            String receInfo = bundle.getString("socket_msg_receive");
            JSONObject json = null;
            try {
                json = new JSONObject(receInfo);
                String cmd_type = json.getString("type");
                if ("streamvideo_res".equals(cmd_type)) {
                    int status = json.getInt("status");
                    // Any status other than 70144 counts as failure: toast and end loading, and
                    // the client is not started.
                    if (status != 70144) {
                        Toast.makeText(fileSDVideoPlayView.getMyContext(), R.string.file_crash, Toast.LENGTH_SHORT).show();
                        fileSDVideoPlayView.onLoadEnd("");
                    } else {
                        fileUrl = "rtsp://" + Const.ip + "/" + json.getString("rtspname");
                        rtspClient2.startPlay(fileUrl);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void onCreate(SurfaceHolder sh) {
        rtspClient2.onCreate(sh);
    }

    public void onStart() {
        rtspClient2.onStart();
    }

    public void onStop() {
        // The device is told to finish the stream before the client itself stops.
        rtDeviceCmdUtils.StreamVideoFinish(filename, null);
        rtspClient2.onStop();
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
        // The client is destroyed before its listener is cleared.
        rtspClient2.onDestroy();
        rtspClient2.setOnRTSPPlayListener(null);
    }
}
