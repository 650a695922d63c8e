/*
 * Playback view for remote video: the presenter pushes loading, progress, pts and seek results,
 * and reads back the current pts and progress through the two int getters.
 */
package com.dormenix.presenter.inter;

public interface FileSDVideoPlayView extends BaseView {
    int getProgressPts();

    void onLoadEnd(String url);

    void getCurrentPtsCallBack(int ptsFrame);

    void totalFramePtsCallBack(int totalFrame);

    void seetToPtsStart();

    void onPlayEnd();

    void onProgressMax(int length);

    void onProgress(int progress);

    void onLoading();

    void seekToPtsStatusCallBack(int isSuccess);

    int getCurrentProgress();
}
