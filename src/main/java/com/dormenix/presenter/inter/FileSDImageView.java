/*
 * Callbacks for an image list: list start and result as strings, delete progress, download and
 * thumbnail results, and timeouts.
 */
package com.dormenix.presenter.inter;

import java.util.ArrayList;

public interface FileSDImageView extends BaseView {
    void deleteingFileCallback();

    void getImageListCallBack(ArrayList<String> fileInfos);

    void downLoadImageCallBack(boolean result);

    void getDataTimeOut();

    void downLoadImageThumbnailCallBack();

    void getImageListBegin();
}
