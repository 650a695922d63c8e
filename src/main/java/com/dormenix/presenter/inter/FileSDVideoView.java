/*
 * Callbacks for a video list: whether a card is present, the initial and additional lists of
 * entries as strings, download start, percent and result, thumbnail results, deletion and
 * timeouts.
 */
package com.dormenix.presenter.inter;

import java.util.ArrayList;

public interface FileSDVideoView extends BaseView {
    void getVideoListCallBackReadSDCard();
    void getVideoListCallBackNoSDCard();
    void getVideoListCallBack(ArrayList<String> fileInfos);
    void loadVideoMoreCallBack(ArrayList<String> fileInfos);
    void downLoadVideoCallBack(boolean result);
    void downLoadPercent(int downloadPercent);
    void deleteingFileCallback();
    void downLoadVideoThumbnail(boolean result);

    void getDataTimeOut();

    void loadMoreVideoListCallBack(ArrayList<String> fileInfos);

    void downLoadReadyBegin();

    void downLoadReadyEnd(String filename);

    void getVideoListBegin();
}
