/*
 * Receives a list of video File objects and a folder path from its presenter.
 */
package com.dormenix.presenter.inter;

import java.io.File;
import java.util.ArrayList;

public interface FilePhoneVideoView extends BaseView {
    public void loadVideosCallBack(ArrayList<File> videoFiles);

    public void videoFolder(String folderPath);
}
