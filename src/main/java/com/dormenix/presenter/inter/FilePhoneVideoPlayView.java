/*
 * Playback view for phone videos: the presenter reports loading, end, total and current pts and
 * seek results, and reads a pts value back through getProgressPts.
 */
package com.dormenix.presenter.inter;

public interface FilePhoneVideoPlayView extends BaseView {

    public void playEnd();

    public int getProgressPts();

    public void onLoading();

    public void onLoadEnd();

    public void totalFramePtsCallBack(int totalVideoFramePts);

    public void getCurrentPtsCallBack(double cur);

    public void seekToPtsStatusCallBack(int readStatus);

    public void seetToPtsStart();
}
