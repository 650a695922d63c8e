/*
 * Live preview screen contract: besides a Context it hands the presenter its WindowManager, Window
 * and a second TextureView, and receives stream facts (resolution and its changes, Wi-Fi signal,
 * cache count, received traffic, fps, saved frame count), recording and card state, photo result,
 * loading start and end, RTSP disconnects and raw data buffers with their length.
 */
package com.dormenix.presenter.inter;

import android.view.TextureView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public interface LivePlayView extends BaseView {

    public WindowManager getMyWindowManager();

    public Window getMyWindow();
    public TextureView getTextTureViewRight();

    public void getResolutionCallBack(int resolution);

    public void resolutionChangeCallBack(int resolution);

    public void getWifiSignalCallBack(int wifiSignal);

    public void getCacheNumCallBack(int cacheNum);

    public void getReceiveTrafficCallBack(int receiveTraffic);

    public void isSDCardRecordCallBack(boolean recordingStatus);

    public void getFpsCallBack(int fps);

    public void getSaveFrameCount(int saveFrameCount);

    /**
     * Reports whether the card took the record command and whether it is now recording.
     */
    public void setRecordStateCallBack(boolean isSuccess,boolean isRecordOn);

    public void tfCardFullCallBack(boolean status);

    public void recordTimeOutListener();

    /**
     * Receives one LayoutParams for the left view and one for the right.
     */
    public void setSpliteCallBack(RelativeLayout.LayoutParams leftParam,RelativeLayout.LayoutParams rightParam);

    public void setTakePicStateCallBack(boolean isTakePicSuc);

    public void loading();

    public void loadEnd(boolean isSvrFinished);

    public void sdCardStateChangeCallBack(boolean isSdCardAdded);

    void rtspDisConnectCallBack();

    void rvsDataCallBack(byte[] data, int len);
}
